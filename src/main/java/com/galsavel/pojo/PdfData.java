/*
 * Holds one PDF string and one date in static fields, so the whole process shares a single pair
 * and each setter call replaces the previous value.
 */
package com.galsavel.pojo;

import android.support.annotation.Keep;

@Keep
public class PdfData {
    static String pdfData;
    static String date;

    public static void setPdfData(String pdfData){
        PdfData.pdfData=pdfData;
    }
    public static String getPdfData(){
        return pdfData;
    }

    public static void setDate(String date) {
        PdfData.date = date;
    }

    public static String getDate(){
        return date;
    }
}
