/*
 * Gson model for a payload that pairs a patient ID with that patient's messages, read from the
 * JSON keys PatientID and Messages.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class MessageListModel {

    /**
     * Stays null when the payload has no Messages key, so check it before iterating.
     */
    @SerializedName("Messages")
    @Expose
    private ArrayList<MessagePojo> messages = null;

    @SerializedName("PatientID")
    @Expose
    private String patientID;

    public ArrayList<MessagePojo> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<MessagePojo> messages) {
        this.messages = messages;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

}
