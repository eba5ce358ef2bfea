/*
 * Holds one chat message as plain fields with getters and setters and no logic of its own. The
 * @SerializedName values map the capitalised JSON keys onto the camel-case fields, and @Keep stops
 * code shrinking from removing or renaming the class and its members, so that reflection-based
 * mapping can still find them.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One chat message. Gson fills it from the "Messages" entries; a "Date" row of ChatAdapter uses
 * only user and date.
 */
@Keep
public class MessagePojo {
    private String patientID;
    @SerializedName("User")
    @Expose
    private String user;
    /**
     * dd-MM-yyyy HH:mm
     */
    @SerializedName("Timestamp")
    @Expose
    private String timestamp;
    @SerializedName("MessageID")
    @Expose
    private String messageID;
    @SerializedName("Message")
    @Expose
    private String message;
    /**
     * yyyy-MM-dd, the day the message belongs to.
     */
    private String date;

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * This keeps the full time of the message, while getDate keeps only the day, in a different
     * field order.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
