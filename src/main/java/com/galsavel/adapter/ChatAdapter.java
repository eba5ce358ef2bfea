/*
 * Renders a chat as a list whose rows come in three layouts: doctor message, system message and
 * date header. getItemViewType maps each message's user string to type 0, 1 or 2.
 * onCreateViewHolder inflates the layout and holder for that type. onBindViewHolder fills the
 * holder, reformatting the stored date strings through Neuro_Utils and unescaping Java escape
 * sequences in the message text. The adapter keeps the caller's list by reference, so the list
 * owner must notify the adapter after changing it.
 */
package com.galsavel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavel.R;
import com.galsavel.pojo.MessagePojo;
import com.galsavel.utility.Neuro_Utils;

import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private ArrayList<MessagePojo> messages;

  Context context;

  public ChatAdapter(ArrayList<MessagePojo> messages, Context context) {
    this.messages = messages;
    this.context = context;
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Switching on a String throws NullPointerException if getUser returns null; any user value
    // other than the three listed maps to -1.
    switch (messages.get(position).getUser()) {
      case "Doctor":
        return 0;
      case "System":
        return 1;
      case "Date":
        return 2;
      default:
        return -1;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // The case numbers here must match those returned by getItemViewType, because RecyclerView
    // passes that value in as viewType.
    switch (viewType) {
      case 0:
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_view_doctor, parent, false);
        return new DoctorMessageViewHolder(view);
      case 1:
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_view_system, parent, false);
        return new SystemMessageViewHolder(view1);
      case 2:
        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_date_view, parent, false);
        return new DateHeaderViewHolder(view2);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    final MessagePojo messagePojo = messages.get(position);
    if (messagePojo != null) {

      // The type is recomputed for each branch, and a type of -1 matches none of them. Date
      // headers turn a year-month-day string into day, short month name and year.
      if (getItemViewType(position) == 2) {
        ((DateHeaderViewHolder) holder).dateText.setText(Neuro_Utils.convertStringDateToStringDate(messagePojo.getDate(), "yyyy-MM-dd", "dd MMM yyyy"));

      } else if (getItemViewType(position) == 1) {

        ((SystemMessageViewHolder) holder).dateText.setText(Neuro_Utils.convertStringDateToStringDate(messagePojo.getTimestamp(), "dd-MM-yyyy HH:mm", "hh:mm a"));
        ((SystemMessageViewHolder) holder).messageText.setText(StringEscapeUtils.unescapeJava(messagePojo.getMessage()));
      } else if (getItemViewType(position) == 0) {

        ((DoctorMessageViewHolder) holder).dateText.setText(Neuro_Utils.convertStringDateToStringDate(messagePojo.getTimestamp(), "dd-MM-yyyy HH:mm", "hh:mm a"));
        ((DoctorMessageViewHolder) holder).messageText.setText(StringEscapeUtils.unescapeJava(messagePojo.getMessage()));
      }

    }
  }

  /**
   * Looks up the doctor row's two text views once per inflated view, so binding does not search
   * the view tree again.
   */
  public static class DoctorMessageViewHolder extends RecyclerView.ViewHolder {
    TextView dateText;
    TextView messageText;

    public DoctorMessageViewHolder(View view) {
      super(view);

      dateText = view.findViewById(R.id.textView_date);
      messageText = view.findViewById(R.id.textView_message);
    }
  }

  /**
   * Same lookups as the doctor holder, using the ids from the system-message layout.
   */
  public static class SystemMessageViewHolder extends RecyclerView.ViewHolder {
    TextView dateText;
    TextView messageText;

    public SystemMessageViewHolder(View view) {
      super(view);

      dateText = view.findViewById(R.id.textView_date);
      messageText = view.findViewById(R.id.textView_message);
    }
  }

  /**
   * A date header has only one text view, which holds the formatted day.
   */
  public static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
    TextView dateText;

    public DateHeaderViewHolder(View view) {
      super(view);

      dateText = view.findViewById(R.id.textView_date);

    }
  }
}
