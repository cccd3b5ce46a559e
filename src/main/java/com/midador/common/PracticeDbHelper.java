/*
 * Keeps a local SQLite store of person rows and rate rows, reached through one shared helper whose
 * opens and closes are counted. getInstance opens the writable database once and keeps it in a
 * static field that every query and update method uses, so getInstance must be called before any
 * of them. Person rows carry a list tag: inserts with tag 2 also fill session columns, and message
 * inserts always use tag 3 and then blank the profile fields of earlier rows of the same person.
 * Read queries left-join the rate table on person id to add the rate type, and the read methods
 * turn cursor rows into ChatMessage, MessageRow or PersonRow objects.
 */
package com.midador.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class PracticeDbHelper extends SQLiteOpenHelper
{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the file's old version, so each new
     * version needs its own step there.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "practice.db";
    
    /**
     * Shared by all callers and set only by openInstance, so it stays null until the first
     * successful getInstance.
     */
    private static SQLiteDatabase database;     // Gets initialized at first open
    private static PracticeDbHelper instance;
    /**
     * Rises on every getInstance and falls on every close; the database is released only when it
     * drops to zero or below, so each getInstance needs exactly one matching close.
     */
    private static int openCount = 0;
    
    private static final String T_PERSON = "person";
    private static final String T_RATE = "rate";
    
    /**
     * SQLite's implicit row key: neither table declares a primary key, so this is the value insert
     * returns and the key the row-based methods match on.
     */
    private static final String C_ROWID = "rowid";
    
    // Columns of the PERSON Table
    private static final String C_PERSON_ID = "person_id";
    private static final String C_COUNTRY = "country";
    private static final String C_SEX = "sex";
    private static final String C_YOB = "yob";
    private static final String C_SNAME = "sname";
    private static final String C_GREETING = "greeting";
    private static final String C_NLS = "nls";
    private static final String C_TLS = "tls";
    private static final String C_STATUS = "status";
    private static final String C_LATEST_TIMESTAMP = "latest_ts";
    private static final String C_LTAG = "ltag";
    private static final String C_TZ_OFFSET = "tzoffset";
    private static final String C_MESSAGE = "msg";
    private static final String C_VOVI = "vovi";

    // Session fields are below
    private static final String C_SES_HANDLE = "ses_handle";
    private static final String C_SES_KIND = "kind";
    private static final String C_SES_DUR = "dur";
    private static final String C_SES_REASON = "reason";
    private static final String C_PS_TIMESTAMP1 = "ts1";
    private static final String C_PS_TIMESTAMP2 = "ts2";
    private static final String C_PS_TIMESTAMP3 = "ts3";

    // Columns of the RATE Table
    private static final String C_RATE_UI = "rui";
    private static final String C_RATE_TYPE = "type";
    
    /**
     * Used only by onCreate on a new file. Keep its column list identical to
     * SQL_CREATE_TABLE_PERSON_IF_NOT_EXISTS.
     */
    private static final String SQL_CREATE_TABLE_PERSON =
            "CREATE TABLE " + T_PERSON + " ("
            + C_PERSON_ID + " text, "   // 0
            + C_LATEST_TIMESTAMP + " text, "   // 1
            + C_COUNTRY + " text, "             // 2
            + C_SEX + " integer, "           // 3
            
            + C_YOB + " integer, "           // 4
            + C_SNAME + " text, "            // 5
            + C_GREETING + " text, "            // 6
            + C_NLS + " text, "              // 7
            
            + C_TLS + " text, "              // 8
            + C_LTAG + " integer, "          // 9
            + C_STATUS + " integer, "        // 10
            + C_TZ_OFFSET + " integer, "     // 11

            + C_MESSAGE + " text, "           // 12
            + C_VOVI + " integer, "           // 13
            + C_SES_HANDLE + " text, "        // 14
            + C_SES_KIND + " integer, "       // 15
            
            + C_SES_DUR + " integer, "       // 16
            + C_SES_REASON + " integer, "    // 17
            + C_PS_TIMESTAMP1 + " integer, "      // 18
            + C_PS_TIMESTAMP2 + " integer, "      // 19

            + C_PS_TIMESTAMP3 + " integer)"        // 20
        ;
    
    /**
     * Used by createTables during an upgrade; IF NOT EXISTS turns it into a no-op when the table
     * is already in the file.
     */
    private static final String SQL_CREATE_TABLE_PERSON_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + T_PERSON + " ("
            + C_PERSON_ID + " text, "   // 0
            + C_LATEST_TIMESTAMP + " text, "   // 1
            + C_COUNTRY + " text, "             // 2
            + C_SEX + " integer, "           // 3
            
            + C_YOB + " integer, "           // 4
            + C_SNAME + " text, "            // 5
            + C_GREETING + " text, "            // 6
            + C_NLS + " text, "              // 7
            
            + C_TLS + " text, "              // 8
            + C_LTAG + " integer, "          // 9
            + C_STATUS + " integer, "        // 10
            + C_TZ_OFFSET + " integer, "     // 11

            + C_MESSAGE + " text, "           // 12
            + C_VOVI + " integer, "           // 13
            + C_SES_HANDLE + " text, "        // 14
            + C_SES_KIND + " integer, "       // 15
            
            + C_SES_DUR + " integer, "       // 16
            + C_SES_REASON + " integer, "    // 17
            + C_PS_TIMESTAMP1 + " integer, "      // 18
            + C_PS_TIMESTAMP2 + " integer, "      // 19

            + C_PS_TIMESTAMP3 + " integer)"        // 20
        ;
    

    /**
     * Keep in step with SQL_CREATE_TABLE_RATE_IF_NOT_EXISTS.
     */
    private static final String SQL_CREATE_TABLE_RATE =
            "CREATE TABLE " + T_RATE + " ("
            + C_RATE_UI + " text, "   // 0
            + C_COUNTRY + " text, "             // 1
            + C_SEX + " integer, "           // 2
            + C_YOB + " integer, "           // 3
            
            + C_SNAME + " text, "            // 4
            + C_RATE_TYPE + " integer)";     // 5
    
    /**
     * Same role as the person variant above: an upgrade step that leaves an existing rate table
     * alone.
     */
    private static final String SQL_CREATE_TABLE_RATE_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + T_RATE + " ("
            + C_RATE_UI + " text, "   // 0
            + C_COUNTRY + " text, "             // 1
            + C_SEX + " integer, "           // 2
            + C_YOB + " integer, "           // 3
            
            + C_SNAME + " text, "            // 4
            + C_RATE_TYPE + " integer)";     // 5

    

    /**
     * The rowid is named explicitly because SELECT * leaves out SQLite's implicit rowid. The left
     * outer join keeps persons with no rate row, giving them a NULL type. A person with several
     * rate rows appears once per match. latest_ts is a text column, so the newest-first order
     * compares text, not numbers.
     */
    private static final String Q_ACTIVE_PS = "SELECT PERSON." + C_ROWID 
            + ", PERSON.*"
            + ", RATE." + C_RATE_TYPE
            + " FROM " + T_PERSON + " PERSON"
            + " LEFT OUTER JOIN " + T_RATE + " RATE"
            + " ON PERSON." + C_PERSON_ID + " = "
            + "RATE." + C_RATE_UI
            + " where PERSON." + C_LTAG + " = ?"
            + " and PERSON." + C_STATUS + " = ?"
            + " order by PERSON." + C_LATEST_TIMESTAMP + " desc";

    /**
     * Grouping by person_id gives one row per person id even when it has many rows. With max(ts1)
     * in the select list SQLite takes the other columns from each group's newest row.
     */
    private static final String Q_PERSONS_BY_TAG = "SELECT PERSON." + C_ROWID 
            + ", PERSON.*"
            + ", RATE." + C_RATE_TYPE
            + ", max(PERSON." + C_PS_TIMESTAMP1 + ")"
            + " FROM " + T_PERSON + " PERSON"
            + " LEFT OUTER JOIN " + T_RATE + " RATE"
            + " ON PERSON." + C_PERSON_ID
            + " = RATE." + C_RATE_UI
            
            + " where PERSON." + C_LTAG + " = ?"
            + " group by PERSON." + C_PERSON_ID
            + " order by PERSON." + C_PS_TIMESTAMP1 + " desc";

    /**
     * Only the ts1 of the newest matching row comes back; with no match the cursor is empty.
     */
    private static final String Q_LATEST_TS_P = "SELECT " + C_PS_TIMESTAMP1
            + " FROM " + T_PERSON
            + " where " + C_PERSON_ID + " = ?"
            + " and " + C_LTAG + " = ?"
            + " and " + C_SES_KIND + " = ?"
            + " order by " + C_PS_TIMESTAMP1 + " desc LIMIT 1";

    /**
     * Finds the single newest row for a kind and tag, as rowid plus person id.
     */
    private static final String Q_PERSON_ROWID = "SELECT " + C_ROWID
            + ", " + C_PERSON_ID
            + " FROM " + T_PERSON
            + " where " + C_SES_KIND + " = ?"
            + " and " + C_LTAG + " = ?"
            + " order by " + C_PS_TIMESTAMP1 + " desc LIMIT 1";

    /**
     * count(*) always yields exactly one row, so LIMIT 1 does not change the result; a count above
     * zero means the handle exists.
     */
    private static final String Q_HANDLE_EXISTS = "SELECT count(*) FROM " + T_PERSON
            + " where " + C_PERSON_ID + " = ?" + " and " + C_SES_HANDLE + " = ?"
            + " and " + C_LTAG + " = ?" + " LIMIT 1";

    /**
     * Looks up one person row by rowid, with the rate type added by the same join as the list
     * queries.
     */
    private static final String Q_PERSON_AND_RATE = "SELECT PERSON." + C_ROWID 
            + ", PERSON.*"
            + ", RATE." + C_RATE_TYPE
            + " FROM " + T_PERSON + " PERSON"
            + " LEFT OUTER JOIN " + T_RATE + " RATE"
            + " ON PERSON." + C_PERSON_ID + " = "
            + "RATE." + C_RATE_UI
            + " where PERSON." + C_ROWID + " = ?"
            + " LIMIT 1";

    /**
     * Counts the rows of one kind and tag; as with the other count queries, one row always comes
     * back.
     */
    private static final String Q_REQUEST_COUNT = "SELECT count(*) FROM " + T_PERSON + " where "
            + C_SES_KIND + " = ?"
            + " and " + C_LTAG + " = ?" + " LIMIT 1";

    /**
     * Any rate row for the person with a type below zero makes the count positive.
     */
    private static final String Q_NEGATIVE_RATE_COUNT = "SELECT count(*) FROM " + T_RATE
            + " where " + C_RATE_UI + " = ?"
            + " and " + C_RATE_TYPE + " < 0"
            + " LIMIT 1";

    // Messages of one person, oldest first
    private static final String Q_MESSAGES = "SELECT " + C_ROWID
            + ", " + C_MESSAGE
            + ", " + C_SES_KIND
            + ", " + C_PS_TIMESTAMP1
            + " FROM " + T_PERSON
            + " where " + C_PERSON_ID + " = ?"
            + " and " + C_LTAG + " = ?"
            + " order by " + C_PS_TIMESTAMP1 + " asc";
    
    
    /**
     * The Context is only used when no instance exists yet; later calls return the existing helper
     * and just add to the open count.
     */
    public static final PracticeDbHelper getInstance(Context ct)
    {
        openCount++;
        openInstance(ct);
        return instance;
    }
    
    /**
     * Opens the writable database only when no instance exists. A SQLiteException is rethrown
     * unchecked, carrying only its text and not the exception as cause, and the next call tries
     * again.
     */
    private static void openInstance(Context ct) 
    {
        // Opening happens at most once until close nulls the instance or an open fails.
        if (instance == null)
        {
            instance = new PracticeDbHelper(ct);
            
            try {
                // On a new file or an older version this call runs onCreate or onUpgrade before it
                // returns.
                database = instance.getWritableDatabase();
            } catch (SQLiteException e) {
                // Clearing the instance lets the next getInstance build a fresh helper and try
                // again.
                instance = null;
                throw new RuntimeException(e.toString()); 
            }
        }
    }
    
    /**
     * Building a helper directly does not set the shared database field, which the data methods
     * rely on; only getInstance does that.
     */
    public PracticeDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
       
    /**
     * Called once, inside getWritableDatabase, when the file has no schema yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_TABLE_PERSON);
        db.execSQL(SQL_CREATE_TABLE_RATE);
    }

    /**
     * Drops tables named only here, then calls onCreate. Its plain CREATE TABLE throws if person
     * or rate already exists in the file.
     */
    public void dropTables(SQLiteDatabase db)
    {
        db.execSQL("DROP TABLE IF EXISTS list_row");
        db.execSQL("DROP TABLE IF EXISTS chat_room");
        db.execSQL("DROP TABLE IF EXISTS chat_message");
        db.execSQL("DROP TABLE IF EXISTS relation");
        db.execSQL("DROP TABLE IF EXISTS notice");

        onCreate(db);
    }
    
    public void createTables(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_TABLE_PERSON_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TABLE_RATE_IF_NOT_EXISTS);
    }

    /**
     * Steps run in order on the same db. Example: from version 2, the tables are dropped and
     * recreated and oldVersion becomes 3, then 3 < 4 runs createTables, whose IF NOT EXISTS
     * statements find the tables and do nothing. From version 3, only createTables runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (oldVersion < 3)
        {
            dropTables(db);
            // Records that the first step is done, so the next check reads as starting from
            // version 3.
            oldVersion = 3;
        }
        
        if (oldVersion < 4)
        {
            createTables(db);
        }
    }
    
    /**
     * Nulls only the profile columns. person_id, ltag, message, the session columns and ts1 to ts3
     * stay, so a blanked row still shows up in message queries. A null country is what
     * resetPersonsBefore uses to skip rows that are already blank.
     */
    private ContentValues blankPersonValues()
    {
        ContentValues values = new ContentValues();
        values.put(C_COUNTRY, (String) null);
        values.put(C_SEX, (String) null);
        values.put(C_YOB, (String) null);
        
        values.put(C_SNAME, (String) null);
        values.put(C_GREETING, (String) null);
        values.put(C_NLS, (String) null);
        
        values.put(C_TLS, (String) null);
        values.put(C_STATUS, (String) null);
        values.put(C_LATEST_TIMESTAMP, (String) null);
        values.put(C_TZ_OFFSET, (String) null);
        values.put(C_VOVI, (String) null);
        
        return values;
        
    }
    
    /**
     * Only the non-null arguments are written. If all five are null the values are empty and
     * Android's update rejects them with an IllegalArgumentException. It updates every row of the
     * person whose nls is not null, which are the rows still holding profile data. Returns true
     * when at least one row changed.
     */
    public boolean updatePersonDetails(String from, String sname, String greeting, 
            String nls, String tls, String timestampStr, int tag)
    {
        boolean result = false;
        
        ContentValues values = new ContentValues();
        
        if (sname != null)
            values.put(C_SNAME, sname);
        
        if (greeting != null)
            values.put(C_GREETING, greeting);
        
        if (nls != null)
            values.put(C_NLS, nls);
        
        if (tls != null)
            values.put(C_TLS, tls);

        if (timestampStr != null)
            values.put(C_LATEST_TIMESTAMP, timestampStr);

        // Rows blanked by blankPersonValues have a null nls, so they stay blank here.
        int rtc = database.update(T_PERSON, values,
                C_PERSON_ID + " = ?" + " and " + C_NLS + " is not null",
                new String[] { from });
        
        if (rtc > 0)
            result = true;
        
        return result;
    }

    /**
     * Blanks rows whose ts1 is strictly below timestamp. Example: rows with ts1 100 and 200 and
     * timestamp 300 are both blanked, while a row with ts1 300 is kept. That is how
     * insertPersonMessage keeps its just-inserted row. Rows with a null country are skipped as
     * already blank.
     */
    public void resetPersonsBefore(String person_id, long timestamp, int tag)
    {
        ContentValues values = blankPersonValues();
        database.update(T_PERSON, values,
                C_COUNTRY + " is not null" + " and " + C_PERSON_ID + " = ?" + " and " + C_LTAG + " = ?"
                + " and " + C_PS_TIMESTAMP1 + " < ?",
                new String[] { person_id, String.valueOf(tag), String.valueOf(timestamp) });
    }
    
    /**
     * Blanks exactly one row by rowid, whatever its tag or timestamp; a rowid that matches nothing
     * changes nothing.
     */
    public void clearPersonByRowId(long row_id)
    {
        ContentValues values = blankPersonValues();
        database.update(T_PERSON, values,
                C_ROWID + " = ?", new String[] { String.valueOf(row_id) });
    }

    
    /**
     * Deletes every row of the person under that tag, including message rows when the tag is 3;
     * true when at least one row went.
     */
    public boolean deletePersonByIdAndTag(String personId, int ltag)
    {
        int dc = database.delete(T_PERSON, C_PERSON_ID + " = ?" + " and " + C_LTAG 
                + " = ?", 
                new String[] { personId, String.valueOf(ltag) });
        return (dc > 0);
    }

    /**
     * Same query as deletePersonByIdAndTag: every row of the person under the tag is deleted, and
     * the result is true when at least one went.
     */
    public boolean removePersonByIdAndTag(String personId, int ltag)
    {
        int dc = database.delete(T_PERSON, C_PERSON_ID + " = ?" + " and " + C_LTAG 
                + " = ?", 
                new String[] { personId, String.valueOf(ltag) });
        return (dc > 0);
    }

    /**
     * Deletes all rows of one tag, whatever the person; false when the tag had no rows.
     */
    public boolean deletePersonsByTag(int ltag)
    {
        int dc = database.delete(T_PERSON, C_LTAG + " = ?", 
                new String[] { String.valueOf(ltag) });
        return (dc > 0);
    }

    /**
     * Deletes one row by rowid; rate rows for that person are left in place.
     */
    public boolean deletePersonByRowId(long row_id)
    {
        int dc = database.delete(T_PERSON, C_ROWID + " = ?", 
                new String[] { String.valueOf(row_id) });
        return (dc > 0);
    }

    /**
     * Sets the kind and moves ts1 together on one row, which changes its place in every
     * ts1-ordered query.
     */
    public boolean updatePersonKindTs(long row_id, int kind, long timestamp)
    {
        ContentValues values = new ContentValues();
        values.put(C_SES_KIND, kind);
        values.put(C_PS_TIMESTAMP1, timestamp);

        int count = database.update(T_PERSON, 
                values, C_ROWID + " = ?", 
                new String[] { String.valueOf(row_id) });

        return (count > 0);
    }
    
    /**
     * Moves all of the person's tag 3 rows from kind 102 to kind 103; rows of any other kind are
     * untouched.
     */
    public boolean markPersonKind(String from)
    {
        ContentValues values = new ContentValues();
        values.put(C_SES_KIND, 103);

        int count = database.update(T_PERSON, 
                values,
                C_PERSON_ID + " = ?" + " and " + C_SES_KIND + " = ?" + " and " + C_LTAG + " = ?", 
                new String[] { from, String.valueOf(102), String.valueOf(3) });
        
        return (count > 0);
    }

    /**
     * Tag 3 rows of kind 100 whose ts1 is more than 10000 units before now become kind -100.
     * Example: now = 50000 matches rows with ts1 below 40000.
     */
    public boolean expireOldEntries(String from, long now)
    {
        ContentValues values = new ContentValues();
        values.put(C_SES_KIND, -100);

        int count = database.update(T_PERSON, 
                values,
                C_PERSON_ID + " = ?" + " and " + C_SES_KIND + " = ?" + " and " + C_LTAG + " = ?" + " and " + C_PS_TIMESTAMP1 + " < ?", 
                new String[] { from, String.valueOf(100), String.valueOf(3),
                String.valueOf(now - 10000L) });
        
        return (count > 0);
    }

    /**
     * Renames every rate row for that person id; true when at least one existed.
     */
    public boolean updateRateName(String rui, String sname)
    {
        ContentValues values = new ContentValues();
        values.put(C_SNAME, sname);
        
        int count = database.update(T_RATE, values,
                C_RATE_UI + " = ?", new String[] { rui });

        return (count > 0);
    }

    /**
     * Removes all rate rows for the person; the person rows stay, and the joins then give them a
     * NULL type.
     */
    public boolean deleteRateByPerson(String rui)
    {
        int dc = database.delete(T_RATE, C_RATE_UI + " = ?", new String[] { rui });
        return (dc > 0);
    }

    /**
     * Only tag 3 rows are searched, so a handle stored under tag 2 is not found.
     */
    public boolean hasSessionHandle(String from, String handle)
    {
        boolean result = false;
        
        int count = 0;
        Cursor cursor = database.rawQuery(Q_HANDLE_EXISTS, 
                new String[] { from, handle, String.valueOf(3) });
        
        // count(*) always gives one row, so moveToFirst only fails if the query itself returned
        // nothing.
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);   // First column of the single row
        }
        
        cursor.close();
        
        if (count > 0)
            result = true;
        
        return result;
    }

    /**
     * True when any rate row for the person has a negative type.
     */
    public boolean hasNegativeRate(String rui)
    {
        boolean result = false;
        
        int count = 0;
        Cursor cursor = database.rawQuery(Q_NEGATIVE_RATE_COUNT, 
                new String[] { rui });
        
        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);   // First column of the single row
        }
        
        cursor.close();
        
        if (count > 0)
            result = true;
        
        return result;
    }

    /**
     * Returns the newest ts1 among the person's tag 3 rows of kind 100, or -1 when there is none.
     */
    public long getLastTs(String from)
    {
        long result = -1L;
        Cursor cursor = database.rawQuery(Q_LATEST_TS_P, 
                new String[] { from, String.valueOf(3), String.valueOf(100) });
        
        if (cursor.moveToFirst())
        {
            result = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP1));
        }
        
        cursor.close();
        
        return result;
    }

    /**
     * Counts tag 3 rows of kind 102 across all persons.
     */
    public int countPersonsOfKind()
    {
        int count = 0;
        Cursor cursor = database.rawQuery(Q_REQUEST_COUNT, 
                new String[] { String.valueOf(102), String.valueOf(3) });

        if (cursor.moveToFirst())
        {
            count = cursor.getInt(0);   // First column of the single row
        }
        
        cursor.close();

        return count;
    }

    /**
     * Returns null when no tag 3 row of kind 102 exists; otherwise the rowid and person id of the
     * one with the highest ts1.
     */
    public PersonRow findLatestPersonOfKind()
    {
        PersonRow result = null;

        Cursor cursor = database.rawQuery(Q_PERSON_ROWID, 
                new String[] { String.valueOf(102),
                String.valueOf(3) });

        if (cursor.moveToFirst())
        {
            result = new PersonRow();
            
            result.rowId = cursor.getLong(cursor.getColumnIndex(C_ROWID));
            result.personId = cursor.getString(cursor.getColumnIndex(C_PERSON_ID));
        }
        
        cursor.close();

        return result;
    }

    
    /**
     * Only rowId is bound into the query. Returns null when no row has that rowid; otherwise every
     * column is read through readPersonFull.
     */
    public ChatMessage findPersonByRowId(long rowId, int ltag)
    {
        ChatMessage result = null;

        Cursor cursor = database.rawQuery(Q_PERSON_AND_RATE, 
                new String[] { String.valueOf(rowId) });

        if (cursor.moveToFirst())
        {
            result = readPersonFull(cursor);
        }
        
        cursor.close();

        return result;
    }

    /**
     * Tag 1 rows with status 1, newest latest_ts first. The caller owns the returned cursor and
     * must close it.
     */
    public Cursor queryActivePersons()
    {
        return database.rawQuery(Q_ACTIVE_PS,
                new String[] { String.valueOf(1), String.valueOf(1) });
    }
    
    /**
     * One row per person id for the tag, ordered by ts1 descending. The caller must close the
     * cursor.
     */
    public Cursor queryPersonsByTag(int tag)
    {
        return database.rawQuery(Q_PERSONS_BY_TAG,
                new String[] { String.valueOf(tag) });
    }


    /**
     * Every tag 3 row of the person, oldest ts1 first, as read by readMessageAt. The caller must
     * close the cursor.
     */
    public Cursor queryMessagesByPerson(String person_id)
    {
        return database.rawQuery(Q_MESSAGES,
                new String[] { person_id, String.valueOf(3) });
    }

    
    /**
     * Null both when no row has that rowid and when the row's handle column is empty.
     */
    public String getSessionHandle(long rowId)
    {
        String result = null;
        Cursor cursor = database.rawQuery("SELECT " + C_SES_HANDLE
                + " FROM " + T_PERSON
                + " where " + C_ROWID + " = ?" + " LIMIT 1",
            new String[] { String.valueOf(rowId) });

        if (cursor.moveToFirst())
        {
            result = cursor.getString(cursor.getColumnIndex(C_SES_HANDLE));
        }
        
        cursor.close();

        return result;
    }

    /**
     * Writes the new rowid back into m.rowId as well as returning it; insert gives -1 on failure.
     * With any tag other than 2 the session columns and ts1 stay NULL.
     */
    public long insertPerson(ChatMessage m, int tag)
    {
        ContentValues values = new ContentValues();
        
        values.put(C_PERSON_ID, m.rui);
        values.put(C_COUNTRY, m.country);
        values.put(C_SEX, m.sex);
        values.put(C_YOB, m.yob);
        
        values.put(C_SNAME, m.screenName);
        values.put(C_GREETING, m.greeting);
        values.put(C_NLS, m.nativeLangs);
        values.put(C_TLS, m.targetLangs);
        
        values.put(C_STATUS, m.status);
        values.put(C_LTAG, tag);
        values.put(C_LATEST_TIMESTAMP, m.latestTs);
        values.put(C_TZ_OFFSET, m.tzOffset);
        
        values.put(C_VOVI, m.vovi);

        if (tag == 2)       // Session person
        {
            values.put(C_SES_HANDLE, m.sessionHandle);
            values.put(C_SES_KIND, m.kind);
            
            // A new session row starts with duration and reason at 0, and ts2 and ts3 at -1.
            values.put(C_SES_DUR, 0);
            values.put(C_SES_REASON, 0);
            values.put(C_PS_TIMESTAMP1, m.ts1);
            values.put(C_PS_TIMESTAMP2, -1);
            
            values.put(C_PS_TIMESTAMP3, -1);
        }

        // Insert the new row, returning the primary key value of the new row
        m.rowId = database.insert(T_PERSON, null, values);

        return m.rowId;
    }

    /**
     * Always stores under tag 3 and copies the full profile from m onto the new row.
     */
    public long insertPersonMessage(ChatMessage m, String body, String handle, long tstamp, int kind, long rowId)
    {
        ContentValues values = new ContentValues();
        
        values.put(C_PERSON_ID, m.rui);
        values.put(C_COUNTRY, m.country);
        values.put(C_SEX, m.sex);
        values.put(C_YOB, m.yob);
        
        values.put(C_SNAME, m.screenName);
        values.put(C_GREETING, m.greeting);
        values.put(C_NLS, m.nativeLangs);
        values.put(C_TLS, m.targetLangs);
        
        values.put(C_STATUS, m.status);
        values.put(C_LTAG, 3);
        values.put(C_LATEST_TIMESTAMP, m.latestTs);
        values.put(C_TZ_OFFSET, m.tzOffset);
        
        values.put(C_VOVI, m.vovi);
        values.put(C_MESSAGE, body);
        values.put(C_SES_HANDLE, handle);
        values.put(C_SES_KIND, kind);
        
        values.put(C_PS_TIMESTAMP1, tstamp);

        // Insert the new row, returning the primary key value of the new row
        long id = database.insert(T_PERSON, null, values);
        // insert returns -1 on failure, and then no older row is touched.
        if (id > -1L)
        {
            if (rowId > -1L)    // Clear the person fields of the previous row
                clearPersonByRowId(rowId);
            else                // Clear the person fields of older rows
                resetPersonsBefore(m.rui, tstamp, 3);
        }

        return id;
    }
    
    /**
     * Returns the new rate rowid, or -1 when the insert fails; nothing stops duplicate rows for
     * one person.
     */
    public long insertRate(RateRecord r)
    {
        ContentValues values = new ContentValues();
        values.put(C_RATE_UI, r.rui);
        values.put(C_RATE_TYPE, r.type);
        values.put(C_COUNTRY, r.country);
        values.put(C_SNAME, r.sname);
        
        values.put(C_YOB, r.yob);
        values.put(C_SEX, r.sex);

        // Insert the new row, returning the primary key value of the new row
        return database.insert(T_RATE, null, values);
    }

    /**
     * Empties both tables but keeps their schema.
     */
    public void clearAll()
    {
        database.execSQL("DELETE FROM " + T_PERSON);
        database.execSQL("DELETE FROM " + T_RATE);
    }
    
    /**
     * Empties the rate table only, so every person row's joined type becomes NULL.
     */
    public void deleteAllRates()
    {
        database.execSQL("DELETE FROM " + T_RATE);
    }
    

    /**
     * Moves the cursor as a side effect. Returns -1 when the position is out of range, and the
     * cursor must include a rowid column.
     */
    public long getRowIdAt(Cursor cursor, int position) 
    {
        long result = -1L;
        
        if (cursor.moveToPosition(position))
        {
            result = cursor.getLong(cursor.getColumnIndex(C_ROWID));
        }
            
        return result;
    }
    
    /**
     * Also moves the cursor; returns null when the position is out of range.
     */
    public String getPersonIdAt(Cursor cursor, int position) 
    {
        String result = null;
        
        if (cursor.moveToPosition(position))
        {
            result = cursor.getString(cursor.getColumnIndex(C_PERSON_ID));
        }
            
        return result;
    }
    
    /**
     * Null when pos is out of range; otherwise tag 2 reads the session timestamps and any other
     * tag reads the message.
     */
    public ChatMessage readPersonAt(Cursor cursor, int pos, int tag)
    {
        ChatMessage result = null;
        
        if (cursor.moveToPosition(pos))
        {
            result = readPersonSummary(cursor, tag);
        }
        
        return result;
    }

    /**
     * Expects a cursor from queryMessagesByPerson, which selects exactly these four columns by
     * name.
     */
    public MessageRow readMessageAt(Cursor cursor, int position)
    {
        MessageRow result = null;
        
        if (cursor.moveToPosition(position))
        {
            result = new MessageRow();
            
            result.rowId = cursor.getLong(cursor.getColumnIndex(C_ROWID));
            result.msg = cursor.getString(cursor.getColumnIndex(C_MESSAGE));
            result.kind = cursor.getInt(cursor.getColumnIndex(C_SES_KIND));
            result.time = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP1));
        }
        
        return result;
    }

    /**
     * Needs the joined type column, so it only works on the list query cursors. It leaves rowId
     * unset.
     */
    private ChatMessage readPersonSummary(Cursor cursor, int tag)
    {
        ChatMessage result = new ChatMessage();
        
        result.rui = cursor.getString(cursor.getColumnIndex(C_PERSON_ID));
        result.country = cursor.getString(cursor.getColumnIndex(C_COUNTRY));
        result.sex = cursor.getInt(cursor.getColumnIndex(C_SEX));
        result.yob = cursor.getInt(cursor.getColumnIndex(C_YOB));
        
        result.screenName = cursor.getString(cursor.getColumnIndex(C_SNAME));
        result.kind = cursor.getInt(cursor.getColumnIndex(C_SES_KIND));
        result.ts1 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP1));
        
        if (tag == 2)
        {
            result.ts2 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP2));
            result.ts3 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP3));
        }
        else
        {
            result.message = cursor.getString(cursor.getColumnIndex(C_MESSAGE));
        }
        
        // Reads the joined rate type, which is NULL for persons without a rate row.
        result.rateType = cursor.getInt(cursor.getColumnIndex(C_RATE_TYPE));
        
        return result;
    }
    
    /**
     * Reads profile columns and the rate type; status, list tag and the session columns are left
     * at their ChatMessage defaults.
     */
    public ChatMessage readPerson(Cursor cursor)
    {
        ChatMessage result = new ChatMessage();
        
        result.rowId = cursor.getLong(cursor.getColumnIndex(C_ROWID));
        result.rui = cursor.getString(cursor.getColumnIndex(C_PERSON_ID));
        result.country = cursor.getString(cursor.getColumnIndex(C_COUNTRY));
        result.sex = cursor.getInt(cursor.getColumnIndex(C_SEX));
        result.yob = cursor.getInt(cursor.getColumnIndex(C_YOB));
        
        result.screenName = cursor.getString(cursor.getColumnIndex(C_SNAME));
        result.greeting = cursor.getString(cursor.getColumnIndex(C_GREETING));
        result.nativeLangs = cursor.getString(cursor.getColumnIndex(C_NLS));
        result.targetLangs = cursor.getString(cursor.getColumnIndex(C_TLS));
        
        result.latestTs = cursor.getString(cursor.getColumnIndex(C_LATEST_TIMESTAMP));
        result.rateType = cursor.getInt(cursor.getColumnIndex(C_RATE_TYPE));
        result.tzOffset = cursor.getInt(cursor.getColumnIndex(C_TZ_OFFSET));
        result.vovi = cursor.getInt(cursor.getColumnIndex(C_VOVI));
        
        return result;
    }


    
    /**
     * Positions the cursor and reads it with readPerson, not readPersonFull; null when pos is out
     * of range.
     */
    public ChatMessage readPersonFullAt(Cursor cursor, int pos)
    {
        ChatMessage result = null;
        
        if (cursor.moveToPosition(pos))
        {
            result = readPerson(cursor);
        }
        
        return result;
    }

    /**
     * Reads every person column plus the joined type, so the cursor must come from a query that
     * selects both rowid and the rate table's type, like Q_PERSON_AND_RATE.
     */
    public ChatMessage readPersonFull(Cursor cursor)
    {
        ChatMessage msg = new ChatMessage();
        
        msg.rowId = cursor.getLong(cursor.getColumnIndex(C_ROWID));
        msg.rui = cursor.getString(cursor.getColumnIndex(C_PERSON_ID));
        msg.country = cursor.getString(cursor.getColumnIndex(C_COUNTRY));
        msg.sex = cursor.getInt(cursor.getColumnIndex(C_SEX));
        msg.yob = cursor.getInt(cursor.getColumnIndex(C_YOB));
        
        msg.screenName = cursor.getString(cursor.getColumnIndex(C_SNAME));
        msg.greeting = cursor.getString(cursor.getColumnIndex(C_GREETING));
        msg.nativeLangs = cursor.getString(cursor.getColumnIndex(C_NLS));
        msg.targetLangs = cursor.getString(cursor.getColumnIndex(C_TLS));
        
        msg.status = cursor.getInt(cursor.getColumnIndex(C_STATUS));
        msg.latestTs = cursor.getString(cursor.getColumnIndex(C_LATEST_TIMESTAMP));
        msg.listTag = cursor.getInt(cursor.getColumnIndex(C_LTAG));
        
        msg.tzOffset = cursor.getInt(cursor.getColumnIndex(C_TZ_OFFSET));
        msg.vovi = cursor.getInt(cursor.getColumnIndex(C_VOVI));
        msg.kind = cursor.getInt(cursor.getColumnIndex(C_SES_KIND));
        msg.dur = cursor.getInt(cursor.getColumnIndex(C_SES_DUR));
        
        msg.reason = cursor.getInt(cursor.getColumnIndex(C_SES_REASON));
        msg.ts1 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP1));
        msg.ts2 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP2));
        msg.ts3 = cursor.getLong(cursor.getColumnIndex(C_PS_TIMESTAMP3));
        
        msg.rateType = cursor.getInt(cursor.getColumnIndex(C_RATE_TYPE));
        
        return msg;
    }


    
    /**
     * Example: two getInstance calls and one close leave the count at 1 and the database open.
     * Only when the count reaches zero is the helper closed and the instance cleared, so the next
     * getInstance reopens it.
     */
    @Override
    public synchronized void close()
    {
        openCount--;
        if (openCount <= 0)
        {
            super.close();
            instance = null;
        }
    }
}
