/*
 * Gson model for one prescription entry, read from the JSON keys Date, Name and PatientID;
 * UserDataModel keeps a list of these under Latest-Prescription.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class PrescriptionListData {
    /**
     * Kept as the raw string from the JSON; nothing here parses it.
     */
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("PatientID")
    @Expose
    private String patientID;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientID() {
        return patientID;
    }

    public void setPatientID(String patientID) {
        this.patientID = patientID;
    }

}
