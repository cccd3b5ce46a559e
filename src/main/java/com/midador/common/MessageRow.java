/*
 * Plain holder for one stored chat entry; its public fields stay null or zero until readMessageAt
 * assigns them.
 */
package com.midador.common;

/**
 * One row of queryMessagesByPerson, as filled by readMessageAt.
 */
public class MessageRow {
    public long rowId;          // row id of the entry
    public String msg;          // Chat entry body
    public int kind;            // kind of entry
    public long time;           // timestamp
}
