/*
 * Gson model for a user record: name, email, phone, token and aeskey strings, plus the user's
 * latest prescriptions as a list of PrescriptionListData. Each field is read from the JSON key
 * named in its annotation, and the setters let code set the same values.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class UserDataModel {
    @SerializedName("aeskey")
    @Expose
    private String aeskey;
    @SerializedName("Email")
    @Expose
    private String email;
    /**
     * A hyphenated key cannot be a Java name, so this annotation alone links it to the field; the
     * field stays null when the key is missing.
     */
    @SerializedName("Latest-Prescription")
    @Expose
    private ArrayList<PrescriptionListData> latestPrescription = null;
    @SerializedName("Name")
    @Expose
    private String name;
    @SerializedName("Phone")
    @Expose
    private String phone;
    @SerializedName("token")
    @Expose
    private String token;

    public String getAeskey() {
        return aeskey;
    }

    public void setAeskey(String aeskey) {
        this.aeskey = aeskey;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<PrescriptionListData> getLatestPrescription() {
        return latestPrescription;
    }

    public void setLatestPrescription(ArrayList<PrescriptionListData> latestPrescription) {
        this.latestPrescription = latestPrescription;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
