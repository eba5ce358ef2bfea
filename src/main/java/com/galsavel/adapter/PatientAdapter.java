/*
 * Shows one card per patient with ID, name, an optional prescribed date and three buttons. The
 * chat button is red when the unread count parses above zero and blue otherwise. Tapping the card
 * or the rx button opens PdfActivity for a prescription, and the report button opens it for a
 * report. The chat button opens ChatActivity with the patient serialized to JSON by Gson. Every
 * row uses one layout, so the adapter overrides only delegate to inflateViewHolder and
 * bindPatient.
 */
package com.galsavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galsavel.R;
import com.galsavel.activities.ChatActivity;
import com.galsavel.activities.PdfActivity;
import com.galsavel.database.DatabaseHelper;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.utility.Neuro_Utils;
import com.galsavel.utility.StaticData;

import java.util.ArrayList;

import org.json.JSONObject;

public class PatientAdapter extends RecyclerView.Adapter {

  Context context;
  private ArrayList<DBCommonModalPatient> patients;
  JSONObject jsonObject = null;
  private String emptyString = "";
  private DatabaseHelper helper;
  private LayoutInflater inflater;
  private String className = getClass().getSimpleName();
  Neuro_Utils utils;

  public PatientAdapter(Context context, ArrayList<DBCommonModalPatient> patients) {

    this.context = context;
    this.patients = patients;
    // Built once from the constructor context and reused for every row in inflateViewHolder.
    inflater = (LayoutInflater) LayoutInflater.from(context);
    utils = new Neuro_Utils(context);
    helper = new DatabaseHelper(context);
  }

  @Override
  public int getItemCount() {
    return patients.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because inflateViewHolder returns only PatientRowViewHolder.
    bindPatient((PatientRowViewHolder) holder, position);
  }

  public void bindPatient(PatientRowViewHolder holder, int position) {

    // The listeners below capture this final patient at bind time; when a holder is recycled,
    // rebinding replaces them with listeners for the new patient.
    final DBCommonModalPatient patient = patients.get(position);

    holder.patientIdText.setText(patient.getPatientId());
    holder.patientNameText.setText(patient.getPatientName());

    // VISIBLE is set again because a recycled holder may come from a row that hid the view. GONE
    // frees the space when there is no date. The stored day-month-year digits are shown as day,
    // short month name and year.
    if (patient.getPatientPrescribedDate() != null) {
      holder.prescribedDateText.setVisibility(View.VISIBLE);
      holder.prescribedDateText.setText(Neuro_Utils.convertStringDateToStringDate(patient.getPatientPrescribedDate(), "dd-MM-yyyy", "dd MMM yyyy"));
    } else {
      holder.prescribedDateText.setVisibility(View.GONE);
    }
    // A missing or blank count turns the button blue. A non-numeric count makes Integer.parseInt
    // throw.
    if (patient.getMessageUnreadCount() != null && patient.getMessageUnreadCount().trim().length() > 0) {
      // The count is trimmed before parsing, so " 3 " counts as 3 and turns the button red, while
      // "0" keeps it blue.
      if (Integer.parseInt(patient.getMessageUnreadCount().trim()) > 0) {
        holder.chatButton.setBackgroundResource(R.drawable.button_bg_red);
      } else {
        holder.chatButton.setBackgroundResource(R.drawable.button_bg_blue);
      }
    } else {
      holder.chatButton.setBackgroundResource(R.drawable.button_bg_blue);
    }

    // The card and the rx button both request a prescription (mode 1).
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPdf(patient, 1);
      }
    });

    holder.rxButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPdf(patient, 1);
      }
    });

    holder.chatButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openChat(patient);
      }
    });

    holder.reportButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mode 2 makes openPdf request a report instead.
        openPdf(patient, 2);
      }
    });
  }

  /**
   * ChatActivity receives the whole patient as JSON under StaticData.PATIENT_DATA. It has to read
   * that JSON back as DBCommonModalPatient to get the fields. The FROM extra is set to "CHAT".
   */
  public void openChat(DBCommonModalPatient patient) {

    Gson gson = new Gson();
    String json = gson.toJson(patient, DBCommonModalPatient.class);

    Intent intent = new Intent(context, ChatActivity.class);
    intent.putExtra(StaticData.PATIENT_DATA, json);
    intent.putExtra("FROM", "CHAT");
    context.startActivity(intent);
  }

  public void openPdf(DBCommonModalPatient patient, int from) {

    Intent intent = new Intent(context, PdfActivity.class);

    // A mode other than 1 or 2 sends no FROM extra.
    switch (from) {
      case 1:
        intent.putExtra("FROM", "GET_PRESCRIPTION");
        break;
      case 2:
        intent.putExtra("FROM", "GET_REPORT");
        break;
    }

    // Date and ID are sent in both modes, and the date may be null.
    intent.putExtra("Date", patient.getPatientPrescribedDate());
    intent.putExtra("patientID", patient.getPatientId());
    context.startActivity(intent);
  }

  /**
   * viewType is ignored because every row uses the same patient layout.
   */
  public PatientRowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

    View view = inflater.inflate(R.layout.item_patient_list, parent, false);
    return new PatientRowViewHolder(view);
  }

  /**
   * The fields are public so bindPatient, outside the holder, can fill and wire them.
   */
  public static class PatientRowViewHolder extends RecyclerView.ViewHolder {

    public TextView patientNameText;
    public TextView patientIdText;
    public TextView prescribedDateText;

    public ImageButton chatButton;
    public ImageButton rxButton;
    public ImageButton reportButton;

    public CardView cardView;

    public PatientRowViewHolder(View view) {
      super(view);

      chatButton = view.findViewById(R.id.imagebutton_chat_view);
      rxButton = view.findViewById(R.id.imagebutton_rx_view);
      reportButton = view.findViewById(R.id.imagebutton_report_view);

      patientIdText = view.findViewById(R.id.textView_patient_id);
      patientNameText = view.findViewById(R.id.textView_patient_name);
      prescribedDateText = view.findViewById(R.id.textView_prescribed_date);

      cardView = view.findViewById(R.id.patient_cardview);
    }
  }
}
