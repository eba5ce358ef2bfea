/*
 * RecyclerView holder that only wraps the item view, with no view lookups or binding.
 */
package com.galsavel.pojo;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GenericViewHolder extends RecyclerView.ViewHolder {
    public GenericViewHolder(View itemView) {
        super(itemView);
    }
}
