package com.midador.practice;

/**
 * Holds ChatTask's rui as key and the loaded chat text as value. Both can be null.
 */
class ChatResult {
    String key;
    String value;
    
    public ChatResult(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
