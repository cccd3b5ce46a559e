/*
 * Plain mutable data holder with public fields and no behaviour; each reader fills only the fields
 * it knows, so unset strings stay null and unset numbers stay zero.
 */
package com.midador.common;

/**
 * One person row: a member of the list, a chat partner or a stored message, as read from the
 * server (AppUtils.parseUser) or from the person table.
 */
public class ChatMessage {
    public long rowId;          // row id of the entry
    public String rui;          // encoded person id
    public String screenName;   // screen name
    public String country;      // country code
    public int sex;             // 0 female, 1 male
    public int yob;             // year of birth
    public String greeting;     // greeting text
    /**
     * Several codes share one string; how they are joined is decided by whoever fills it, not
     * here.
     */
    public String nativeLangs;  // native language codes, joined
    public String targetLangs;  // target language codes, joined
    public int status;          // online status
    public int listTag;         // list tag of the row
    /**
     * Kept as the server's string, unlike ts1 to ts3, which are stored as long values.
     */
    public String latestTs;     // latest active time from the server
    public int tzOffset;        // time zone offset
    public int vovi;
    public String sessionHandle; // session handle
    public String message;      // message body
    public int kind;            // kind of entry
    public int dur;             // session duration
    public int reason;          // session reason
    public long ts1;            // timestamp 1
    public long ts2;            // timestamp 2
    public long ts3;            // timestamp 3
    public int rateType;        // rate type of the person
}
