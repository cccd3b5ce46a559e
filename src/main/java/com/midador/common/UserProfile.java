/*
 * Plain holder for profile fields, all null until assigned; AppPrefs stores it as JSON.
 */
package com.midador.common;

public class UserProfile {
    public String email, country, sex, yearOfBirth;
}
