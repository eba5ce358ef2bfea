/*
 * Keeps a local SQLite store of patients and their chat messages in two tables, patient_table and
 * chat_table, linked only by a shared patient_id text column. Each public method gets the database
 * from SQLiteOpenHelper, runs one insert, update, delete or query, and most close the handle
 * before returning. Write methods turn the SQLite result into a positive row id or row count, or
 * -1 when nothing was written. Messages are grouped by a stored day string: getMessageDates lists
 * a patient's distinct days, getMessages returns one day's rows in time order, and
 * getLastMessageId gives the highest message_id stored.
 */
package com.galsavel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.MessagePojo;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; onCreate runs only when no database file exists yet, and a
     * higher value here would send existing installs through onUpgrade instead.
     */
    private static final int databaseVersion = 1;
    private static final String databaseName = "GalsaVelDatabase";
    private static final String tablePatient = "patient_table";
    private static final String tableMessages = "chat_table";
    /**
     * INTEGER PRIMARY KEY makes this the SQLite rowid, so inserts that omit it get the next id,
     * starting at 1.
     */
    private static final String keyID = "id";
    /**
     * Shared by both tables: it holds the prescribed date in patient_table and the message
     * timestamp in chat_table.
     */
    private static final String key_dateTimeStamp = "dateTimeStamp";
    private static final String key_date = "date";
    /**
     * Links a message to its patient; nothing makes it unique, so every lookup by it may match
     * several rows.
     */
    private static final String patientKeyID = "patient_id";
    private static final String patientKeyName = "NAME";
    private static final String patientKeyEmail = "email";
    private static final String patientKeyUnreadCount = "msg_unread_count";
    private static final String patientKeyUpdateDate = "chat_updated_at";
    private static final String chatKeyMessage = "message";
    private static final String chatKeyMessageId = "message_id";
    private static final String chatKeyMessageUser = "user_type";
    private String logTag = "DatabaseHandler";

    public DatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DATE and DATETIME columns get NUMERIC affinity in SQLite, so values that look like
        // numbers are stored as numbers and other date strings stay as text.
        String CREATE_Patient_TABLE = "CREATE TABLE " + tablePatient + "(" + keyID + " INTEGER PRIMARY KEY," +
                patientKeyID + " TEXT," +
                key_dateTimeStamp + " DATE," +
                patientKeyName + " TEXT," +
                patientKeyUpdateDate + " DATETIME," +
                patientKeyUnreadCount + " TEXT," +
                patientKeyEmail + " TEXT" + ")";

        db.execSQL(CREATE_Patient_TABLE);
        // message_id is declared INT, giving it INTEGER affinity so a numeric id is stored as an
        // integer, which lets MAX in getLastMessageId compare ids as numbers.
        String CREATE_Message_TABLE = "CREATE TABLE " + tableMessages + "(" + keyID + " INTEGER PRIMARY KEY," +
                patientKeyID + " TEXT," +
                chatKeyMessageId + " INT," +
                chatKeyMessage + " TEXT," +
                key_dateTimeStamp + " DATE," +
                key_date + " DATE," +
                chatKeyMessageUser + " TEXT" + ")";

        db.execSQL(CREATE_Message_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Adds a new row without checking for an existing patient_id, so calling it twice for one
     * patient leaves two rows, and getPatient and getChatUpdateDate then read only the first.
     */
    public long insertPatient(DBCommonModalPatient dbCommonModalPatient) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(patientKeyID, dbCommonModalPatient.getPatientId());
        valuesPatient.put(key_dateTimeStamp, dbCommonModalPatient.getPatientPrescribedDate());
        valuesPatient.put(patientKeyName, dbCommonModalPatient.getPatientName());
        valuesPatient.put(patientKeyUpdateDate, dbCommonModalPatient.getPatientChatUpdateDate());
        valuesPatient.put(patientKeyUnreadCount, dbCommonModalPatient.getMessageUnreadCount());
        valuesPatient.put(patientKeyEmail, dbCommonModalPatient.getDocEmail());
        // insert returns the new rowid, or -1 when SQLite reports an error; since rowids here
        // start at 1, the check below passes only real ids through.
        long response = db.insert(tablePatient, null, valuesPatient);
        db.close();
        if (response > 0) {
            Log.i(logTag, "Record Inserted");
            return response;
        } else
            return -1;

    }

    /**
     * Stores one chat message; the id column is left to SQLite and the result is the new row id or
     * -1.
     */
    public long insertMessage(MessagePojo message) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(patientKeyID, message.getPatientID());
        valuesPatient.put(key_dateTimeStamp, message.getTimestamp());
        valuesPatient.put(chatKeyMessage, message.getMessage());
        valuesPatient.put(chatKeyMessageId, message.getMessageID());
        valuesPatient.put(chatKeyMessageUser, message.getUser());
        valuesPatient.put(key_date, message.getDate());
        long response = db.insert(tableMessages, null, valuesPatient);
        db.close();
        if (response > 0) {
            Log.i(logTag, "Record Inserted");
            return response;
        } else
            return -1;
    }

    /**
     * Rewrites id, prescribed date, name and email on every row with this patient_id but never
     * touches the unread count. Returns the number of rows changed, or -1 when no row matches: an
     * id that was never inserted gives an update count of 0 and so -1.
     */
    public long updatePatient(DBCommonModalPatient dbCommonModalPatient) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(patientKeyID, dbCommonModalPatient.getPatientId());
        valuesPatient.put(key_dateTimeStamp, dbCommonModalPatient.getPatientPrescribedDate());
        valuesPatient.put(patientKeyName, dbCommonModalPatient.getPatientName());
        // A null, empty or whitespace-only date such as "  " is left out of the update, so an
        // existing chat_updated_at is kept rather than cleared.
        if (dbCommonModalPatient.getPatientChatUpdateDate() != null && dbCommonModalPatient.getPatientChatUpdateDate().trim().length() > 0)
            valuesPatient.put(patientKeyUpdateDate, dbCommonModalPatient.getPatientChatUpdateDate());
        valuesPatient.put(patientKeyEmail, dbCommonModalPatient.getDocEmail());

        long response = db.update(tablePatient, valuesPatient, patientKeyID + " = ?", new String[]{String.valueOf(dbCommonModalPatient.getPatientId())});
        db.close();
        if (response > 0) {
            Log.i(logTag, "Record Updated");
            return response;
        } else
            return -1;
    }

    /**
     * The count is written into a TEXT column, so "3" is stored as the string "3"; returns rows
     * changed, or -1 when the patient is unknown.
     */
    public long updateUnreadCount(String patientID, String unreadCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(patientKeyUnreadCount, unreadCount);
        long response = db.update(tablePatient, valuesPatient, patientKeyID + " = ?", new String[]{patientID});
        db.close();
        if (response > 0) {
            Log.i(logTag, "Patient message unread count Updated");
            return response;
        } else
            return -1;

    }

    /**
     * Sets chat_updated_at, the column that sort mode 3 of getPatientsSorted orders by.
     */
    public long updateChatUpdateDate(String patientID, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(patientKeyUpdateDate, date);
        long response = db.update(tablePatient, valuesPatient, patientKeyID + " = ?", new String[]{patientID});
        db.close();
        if (response > 0) {
            Log.i(logTag, "Patient Chat Date Updated");
            return response;
        } else
            return -1;
    }

    /**
     * Writes into dateTimeStamp, the column getPatient returns as the prescribed date and sort
     * mode 0 orders by.
     */
    public long updatePrescribedDate(String patientID, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesPatient = new ContentValues();
        valuesPatient.put(key_dateTimeStamp, date);
        long response = db.update(tablePatient, valuesPatient, patientKeyID + " = ?", new String[]{patientID});
        db.close();
        if (response > 0) {
            Log.i(logTag, "Prescription Date Updated");
            return response;
        } else
            return -1;
    }

    /**
     * Reads chat_updated_at from the first row with this patient_id, or null when none has it.
     */
    public String getChatUpdateDate(String patientID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tablePatient,
                new String[]{patientKeyUpdateDate},
                patientKeyID + "=?",
                new String[]{patientID}, null, null, null, null);
        String patientUpdateDate = null;
        // moveToFirst is false on an empty result, so an unknown patient leaves the value null.
        if (cursor != null && cursor.moveToFirst())
            patientUpdateDate = cursor.getString(cursor.getColumnIndex(patientKeyUpdateDate));
        cursor.close();
        db.close();
        return patientUpdateDate;
    }

    /**
     * Returns null when no row has this patient_id; with duplicate ids only the first row found is
     * mapped.
     */
    public DBCommonModalPatient getPatient(String patientID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tablePatient, new String[]{patientKeyID,
                        patientKeyEmail,
                        patientKeyUnreadCount,
                        patientKeyUpdateDate,
                        key_dateTimeStamp,
                        patientKeyName},
                patientKeyID + "=?",
                new String[]{patientID}, null, null, null, null);
        DBCommonModalPatient dbCommonModalPatient = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            dbCommonModalPatient = new DBCommonModalPatient();
            dbCommonModalPatient.setPatientId(cursor.getString(cursor.getColumnIndex(patientKeyID)));
            dbCommonModalPatient.setDocEmail(cursor.getString(cursor.getColumnIndex(patientKeyEmail)));
            dbCommonModalPatient.setMessageUnreadCount(cursor.getString(cursor.getColumnIndex(patientKeyUnreadCount)));
            dbCommonModalPatient.setPatientChatUpdateDate(cursor.getString(cursor.getColumnIndex(patientKeyUpdateDate)));
            dbCommonModalPatient.setPatientPrescribedDate(cursor.getString(cursor.getColumnIndex(key_dateTimeStamp)));
            dbCommonModalPatient.setPatientName(cursor.getString(cursor.getColumnIndex(patientKeyName)));

        }
        cursor.close();
        db.close();

        return dbCommonModalPatient;
    }

    /**
     * sort 0 orders by prescribed date newest first, 1 by patient_id, 3 by chat update time newest
     * first, and every other value, 2 included, by name.
     */
    public ArrayList<DBCommonModalPatient> getPatientsSorted(int sort) {
        ArrayList<DBCommonModalPatient> userArrayList = new ArrayList<>();
        String selectQuery = "";

        switch (sort) {
            case 0:
                // date() parses only SQLite time strings such as YYYY-MM-DD; anything else becomes
                // NULL, and SQLite puts NULLs after every real date in DESC order.
                selectQuery = "SELECT  * FROM " + tablePatient + " ORDER BY  " + "date(" + key_dateTimeStamp + ") DESC";
                break;
            case 1:
                // patient_id is TEXT, so this compares as strings: "10" sorts before "9".
                selectQuery = "SELECT  * FROM " + tablePatient + " ORDER BY  " + patientKeyID + " ASC";
                break;
            case 3:
                // 'localtime' treats the stored value as UTC and shifts it to device time before
                // comparing; unparsable values become NULL and sort last.
                selectQuery = "SELECT  * FROM " + tablePatient + " ORDER BY  " + "datetime(" + patientKeyUpdateDate + " , 'localtime') DESC";
                break;
            default:
                selectQuery = "SELECT  * FROM " + tablePatient + " ORDER BY  " + patientKeyName + " ASC";

        }


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (!cursor.isClosed()) {
            // moveToFirst fails on an empty table, so the empty list is returned.
            if (cursor.moveToFirst()) {
                do {
                    DBCommonModalPatient dbCommonModalPatient = new DBCommonModalPatient();
                    dbCommonModalPatient.setPatientId(cursor.getString(cursor.getColumnIndex(patientKeyID)));
                    dbCommonModalPatient.setDocEmail(cursor.getString(cursor.getColumnIndex(patientKeyEmail)));
                    dbCommonModalPatient.setMessageUnreadCount(cursor.getString(cursor.getColumnIndex(patientKeyUnreadCount)));
                    dbCommonModalPatient.setPatientChatUpdateDate(cursor.getString(cursor.getColumnIndex(patientKeyUpdateDate)));
                    dbCommonModalPatient.setPatientPrescribedDate(cursor.getString(cursor.getColumnIndex(key_dateTimeStamp)));
                    dbCommonModalPatient.setPatientName(cursor.getString(cursor.getColumnIndex(patientKeyName)));
                    userArrayList.add(dbCommonModalPatient);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        return userArrayList;
    }

    /**
     * Matches date exactly as stored. All rows share that day, so the dd-MM-yyyy HH:mm timestamps
     * order them by time as text, and the row id orders messages of the same minute.
     */
    public ArrayList<MessagePojo> getMessages(int sort, String patientId, String date) {
        ArrayList<MessagePojo> messages = new ArrayList<>();


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(tableMessages,
                null,
                patientKeyID + "=? AND " + key_date + "=?",
                new String[]{patientId, date}, null, null,
                key_dateTimeStamp + " ASC, " + keyID + " ASC");
        // A new cursor sits before the first row, so this first moveToNext lands on row one just
        // as moveToFirst would; an empty result skips the loop.
        if (cursor.moveToNext()) {
            do {
                MessagePojo message = new MessagePojo();
                message.setPatientID(cursor.getString(cursor.getColumnIndex(patientKeyID)));
                message.setMessage(cursor.getString(cursor.getColumnIndex(chatKeyMessage)));
                // message_id is read back as a string even though it is stored with integer
                // affinity.
                message.setMessageID(cursor.getString(cursor.getColumnIndex(chatKeyMessageId)));
                message.setTimestamp(cursor.getString(cursor.getColumnIndex(key_dateTimeStamp)));
                message.setUser(cursor.getString(cursor.getColumnIndex(chatKeyMessageUser)));
                message.setDate(cursor.getString(cursor.getColumnIndex(key_date)));
                messages.add(message);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return messages;
    }

    /**
     * Builds one entry per distinct day on which a patient has messages; each entry carries only
     * the date and the user value "Date", with no message text.
     */
    public ArrayList<MessagePojo> getMessageDates(String patientId) {
        ArrayList<MessagePojo> messagePojos = new ArrayList<>();


        SQLiteDatabase db = this.getWritableDatabase();
        // The leading true makes this SELECT DISTINCT, so ten messages on the same day yield one
        // date row.
        Cursor cursor = db.query(true,
                tableMessages,
                new String[]{key_date},
                patientKeyID + "=?",
                new String[]{patientId},
                null,
                null,
                "date(" + key_date + ") ASC", null);
        if (cursor.moveToFirst()) {
            do {
                MessagePojo messagePojo = new MessagePojo();
                messagePojo.setDate(cursor.getString(0));
                messagePojo.setUser("Date");
                messagePojos.add(messagePojo);
                Log.e(logTag, cursor.getString(0) + "");
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return messagePojos;
    }

    /**
     * Returns the highest message_id stored for this patient, or 0 when there is none.
     */
    public int getLastMessageId(String PatientId) {
        int check = 0;


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(tableMessages,
                new String[]{"MAX(" + chatKeyMessageId + ")"},
                patientKeyID + "=?",
                new String[]{PatientId}, null, null, null);
        // An aggregate query always yields exactly one row; with no messages MAX is NULL, and
        // Android's cursor reads NULL as 0 from getInt, so a new patient gives 0.
        if (cursor.moveToFirst())
            check = cursor.getInt(0);
        cursor.close();
        db.close();

        return check;

    }

    /**
     * True when at least one row has this patient_id; the cursor is closed in either branch.
     */
    public boolean hasPatient(String patientId) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(tablePatient, null,
                patientKeyID + "=?",
                new String[]{patientId}, null, null, null);
        boolean hasPatient;
        if (cursor.getCount() > 0) {
            hasPatient = true;
            cursor.close();
        } else {
            hasPatient = false;
            cursor.close();
        }
        return hasPatient;
    }

    /**
     * Deletes every row of both tables but keeps the schema; without AUTOINCREMENT the next
     * inserted row gets id 1 again.
     */
    public void clearAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tablePatient, null, null);
        db.delete(tableMessages, null, null);
    }


}
