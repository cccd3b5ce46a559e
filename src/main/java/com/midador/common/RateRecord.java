package com.midador.common;

/**
 * Values written as one rate table row by insertRate.
 */
public class RateRecord
{
    public String rui;          // rated person id
    public int type;            // rate type
    public String country;      // country
    public String sname;        // screen name
    public int yob;             // year of birth
    public int sex;             // sex
}
