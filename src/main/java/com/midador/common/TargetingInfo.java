/*
 * Holds targeting fields, each starting as "*" until it is assigned.
 */
package com.midador.common;

public class TargetingInfo {
    public String country, sex, yearOfBirth, nativeLanguage, targetLanguage;

    public TargetingInfo() {
        country = sex = yearOfBirth = nativeLanguage = targetLanguage = "*";
    }
}
