package com.midador.practice;

/**
 * Holds ChatTask's description and the loaded chat text. Both can be null.
 */
class ChatResult {
    String description;
    String chatText;
    
    public ChatResult(String description, String chatText) {
        this.description = description;
        this.chatText = chatText;
    }
}
