/*
 * Gson model for one search result: a patient's date, name, ID and prescription text, plus a list
 * of exercises, each with a name and a URL. Every value is kept as the string found under its JSON
 * key.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class SearchPojo {
    @SerializedName("Date")
    @Expose
    private String date;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("PatientID")
    @Expose
    private String patientID;
    @SerializedName("Prescription")
    @Expose
    private String prescription;
    /**
     * Null when the JSON has no Exercise key, so callers must check it before iterating.
     */
    @SerializedName("Exercise")
    @Expose
    private List<ExerciseItem> exercise = null;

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

    public String getPrescription() {
        return prescription;
    }

    public void setPrescription(String prescription) {
        this.prescription = prescription;
    }

    public List<ExerciseItem> getExercise() {
        return exercise;
    }

    public void setExercise(List<ExerciseItem> exercise) {
        this.exercise = exercise;
    }


    /**
     * Has getters only, so its name and URL can only be filled in by Gson from the Name and Url
     * keys.
     */
    public class ExerciseItem {

        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("Url")
        @Expose
        private String url;

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }

}
