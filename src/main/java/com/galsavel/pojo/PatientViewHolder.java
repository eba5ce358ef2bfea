/*
 * Binds one patient card in a RecyclerView and routes its taps to other screens. The constructor
 * finds the card, three buttons and three text views once. bind fills the text, picks the chat
 * button colour from the unread count and attaches click listeners for that patient. The card and
 * the Rx button open the prescription PDF and the report button opens the report PDF, both through
 * openPdf; the chat button opens the chat through openChat.
 */
package com.galsavel.pojo;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.activities.ChatActivity;
import com.galsavel.activities.PdfActivity;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.StaticData;

public class PatientViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public ImageButton chatButton;
    public ImageButton rxButton;
    public ImageButton reportButton;
    public TextView patientIdView;
    public TextView prescribedDateView;
    public TextView patientNameView;

    /**
     * Each id must exist in the item layout; a missing one leaves its field null, and bind then
     * fails when it uses that field.
     */
    public PatientViewHolder(View view) {
        super(view);
        chatButton = view.findViewById(R.id.imagebutton_chat_view);
        rxButton = view.findViewById(R.id.imagebutton_rx_view);
        reportButton = view.findViewById(R.id.imagebutton_report_view);
        patientIdView = view.findViewById(R.id.textView_patient_id);
        patientNameView = view.findViewById(R.id.textView_patient_name);
        prescribedDateView = view.findViewById(R.id.textView_prescribed_date);
        cardView = view.findViewById(R.id.patient_cardview);

    }

    /**
     * Called on every binding; the new listeners replace the old ones, so a recycled holder acts
     * on the patient it last bound.
     */
    public void bind(final Context context, final DBCommonModalPatient patient) {

        patientIdView.setText(patient.getPatientId());
        patientNameView.setText(patient.getPatientName());
        // The date must be in dd-MM-yyyy and is shown as dd MMM yyyy, with the month abbreviated
        // in words. Visibility is set in both branches because holders are recycled.
        if (patient.getPatientPrescribedDate() != null) {
            prescribedDateView.setVisibility(View.VISIBLE);
            prescribedDateView.setText(Neuro_Utils.convertStringDateToStringDate(patient.getPatientPrescribedDate(), "dd-MM-yyyy", "dd MMM yyyy"));
        } else {
            prescribedDateView.setVisibility(View.GONE);
        }

        // A null or blank count turns the chat button blue. Otherwise the trimmed count must be a
        // decimal integer for parseInt: above zero turns it red, zero or less blue.
        if (patient.getMessageUnreadCount() != null && patient.getMessageUnreadCount().trim().length() > 0) {
            if (Integer.parseInt(patient.getMessageUnreadCount().trim()) > 0) {
                chatButton.setBackgroundResource(R.drawable.button_bg_red);
            } else {
                chatButton.setBackgroundResource(R.drawable.button_bg_blue);
            }
        } else {
            chatButton.setBackgroundResource(R.drawable.button_bg_blue);
        }

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 1 selects the prescription view in openPdf, the same as the Rx button.
                openPdf(patient, 1, context);

            }
        });


        rxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPdf(patient, 1, context);
            }
        });


        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openChat(patient, context);

            }
        });


        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 2 selects the report view.
                openPdf(patient, 2, context);


            }
        });


    }

    /**
     * Type 1 sets FROM to GET_PRESCRIPTION and type 2 sets it to GET_REPORT; any other number adds
     * no FROM extra. The date is sent as stored, in dd-MM-yyyy, not in the dd MMM yyyy display
     * form.
     */
    public void openPdf(DBCommonModalPatient patient, int type, Context context) {

        Intent intent = new Intent(context, PdfActivity.class);
        switch (type) {
            case 1:
                intent.putExtra("FROM", "GET_PRESCRIPTION");
                break;
            case 2:
                intent.putExtra("FROM", "GET_REPORT");
                break;
        }

        intent.putExtra("Date", patient.getPatientPrescribedDate());
        intent.putExtra("patientID", patient.getPatientId());
        context.startActivity(intent);

    }

    /**
     * The whole patient is sent as Gson JSON under StaticData.PATIENT_DATA, the same key
     * NotificationReceiver reads its patient JSON from.
     */
    public void openChat(DBCommonModalPatient patient, Context context) {

        String patientData = new Gson().toJson(patient, DBCommonModalPatient.class);
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(StaticData.PATIENT_DATA, patientData);
        intent.putExtra("FROM", "CHAT");
        context.startActivity(intent);
    }

}
