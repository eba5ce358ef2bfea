/*
 * Plain holder for one patient entry as the patient list shows it, with every value, dates and
 * unread count included, kept as a string. PatientViewHolder reads it for binding and turns it
 * into JSON with Gson for the chat screen, and NotificationReceiver rebuilds it from such JSON. It
 * has no SerializedName annotations, so Gson uses the field names as JSON keys, and renaming a
 * field changes that JSON.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

@Keep
public class DBCommonModalPatient {

    public String patientId;
    public String patientName;
    public String patientChatUpdateDate;
    public String docEmail;
    public String docPhone;
    public String docName;
    /**
     * PatientViewHolder parses this as dd-MM-yyyy for display, but passes it unchanged to the PDF
     * screen.
     */
    public String patientPrescribedDate;
    /**
     * Kept as text; the holder trims it and parses it as an integer to pick the chat button
     * colour.
     */
    public String messageUnreadCount;

    public String getDocEmail() {
        return docEmail;
    }

    public void setDocEmail(String docEmail) {
        this.docEmail = docEmail;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocPhone() {
        return docPhone;
    }

    public void setDocPhone(String docPhone) {
        this.docPhone = docPhone;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getMessageUnreadCount() {
        return messageUnreadCount;
    }

    public void setMessageUnreadCount(String messageUnreadCount) {
        this.messageUnreadCount = messageUnreadCount;
    }

    public String getPatientChatUpdateDate() {
        return patientChatUpdateDate;
    }

    public void setPatientChatUpdateDate(String patientChatUpdateDate) {
        this.patientChatUpdateDate = patientChatUpdateDate;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientPrescribedDate() {
        return patientPrescribedDate;
    }

    public void setPatientPrescribedDate(String patientPrescribedDate) {
        this.patientPrescribedDate = patientPrescribedDate;
    }
}
