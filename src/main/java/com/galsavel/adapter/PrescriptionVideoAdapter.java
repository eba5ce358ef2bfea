/*
 * Lists exercise videos by name and passes the URL of a tapped row to an optional
 * OnVideoClickListener set through setListener. Until a listener is set, taps do nothing.
 */
package com.galsavel.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavel.R;
import com.galsavel.pojo.SearchPojo;

import java.util.ArrayList;

public class PrescriptionVideoAdapter extends RecyclerView.Adapter {
  Activity activity;
  ArrayList<SearchPojo.ExerciseItem> videos;

  OnVideoClickListener listener;

  /**
   * Receives the URL of the clicked video, read from the list at the moment of the tap.
   */
  public interface OnVideoClickListener {
    void onVideoClick(String url);
  }

  public PrescriptionVideoAdapter(
      Activity activity, ArrayList<SearchPojo.ExerciseItem> videoList) {

    this.activity = activity;
    videos = videoList;
  }

  @Override
  public int getItemCount() {
    return videos.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindVideo((PrescriptionViewHolder) holder, position);
  }

  /**
   * The listener is read at click time, so one set after rows are bound still receives their
   * clicks.
   */
  public void setListener(OnVideoClickListener listener) {
    this.listener = listener;
  }

  public void bindVideo(PrescriptionViewHolder holder, final int position) {

    // Only getName is shown. getUrl is read when the row is clicked.
    holder.nameText.setText(videos.get(position).getName());

    // The position is captured at bind time, but the item is looked up on click. If the list
    // changes without a rebind, the click reads whatever item then sits at that index.
    holder.container.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (listener != null) listener.onVideoClick(videos.get(position).getUrl());
          }
        });
  }

  public PrescriptionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

    // Inflates with the adapter's activity rather than the parent's context.
    View view =
        LayoutInflater.from(activity).inflate(R.layout.prescriptionvideoadapter, parent, false);
    return new PrescriptionViewHolder(view);
  }

  public static class PrescriptionViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    LinearLayout container;

    public PrescriptionViewHolder(View view) {
      super(view);
      nameText = view.findViewById(R.id.txtVideoName);
      container = view.findViewById(R.id.prescriptionAdapterLinear);
    }
  }
}
