/*
 * Lists patients with a loading row for paging. A null entry in the list stands for the loading
 * row and gets view type 1. Real patients get type 0 and are bound through PatientViewHolder.
 * showLoading appends the null placeholder, and hideLoading removes it only when it is the last
 * entry. Both methods change the caller's list directly.
 */
package com.galsavel.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavel.R;
import com.galsavel.pojo.DBCommonModalPatient;
import com.galsavel.pojo.GenericViewHolder;
import com.galsavel.pojo.PatientViewHolder;

import java.util.List;

public class PaginatedAdapter extends RecyclerView.Adapter {
    Context context;
    List<DBCommonModalPatient> patients;

    public PaginatedAdapter(List<DBCommonModalPatient> patients, Context context) {
        this.patients = patients;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (patients.get(position) == null) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_list, parent, false);

            return new PatientViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading, parent, false);

            return new GenericViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Loading rows use GenericViewHolder and need no binding.
        if (holder instanceof PatientViewHolder) {

            final DBCommonModalPatient patient = patients.get(position);

            ((PatientViewHolder) holder).bind(context, patient);

        }
    }

    /*
     * Append a null placeholder item that is shown as a loading row at the bottom of the list
     * */
    public void showLoading() {
        (new Handler()).post(new Runnable() {
            // The Handler belongs to the calling thread's looper, so the insert runs on a later
            // turn of that loop rather than inside the current call.
            @Override
            public void run() {
                patients.add(null);
                // The new null is the last index; with 20 patients it lands at index 20.
                notifyItemInserted(patients.size() - 1);
            }
        });
    }

    /*
     * Remove the loading row at the bottom of the list, if present
     * */
    public void hideLoading() {

        // This runs at once, so a placeholder whose posted insert has not yet run is not found
        // here.
        int position = getItemCount();

        if (position > 0) {
            if (getItemViewType(position - 1) == 1) {
                patients.remove(patients.size() - 1);
                // After the removal the size equals the old last index, so with 21 entries index
                // 20 is removed and position 20 is notified.
                notifyItemRemoved(patients.size());
            }
        }
    }

}
