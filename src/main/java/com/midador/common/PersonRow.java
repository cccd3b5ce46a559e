package com.midador.common;

/**
 * Result of findLatestPersonOfKind.
 */
public class PersonRow {
    public long rowId;          // row id of the person entry
    public String personId;     // person id
}
