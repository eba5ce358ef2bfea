/*
 * Asks for more items once a downward scroll brings the last visible position within ten items of
 * the adapter's end. The layout manager given at construction supplies the item count and last
 * visible position. The loading flag blocks further requests until resetLoading is called, so the
 * caller must reset it after each load finishes.
 */
package com.galsavel.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean loading;
    private int visibleThreshold = 10, lastVisibleItem, totalItemCount;
    private RecyclerView.LayoutManager layoutManager;
    private StringCallback loadMoreListener;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Returns the largest entry, for example [3, 7, 5] gives 7; an empty array gives 0.
     */
    public int findMaxValue(int[] arr) {
        int high = 0;
        for (int i = 0; i < arr.length; i++) {
            if (i == 0) {
                high = arr[i];
            } else {
                if (arr[i] > high) {
                    high = arr[i];
                }
            }
        }
        return high;
    }

    public void resetLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // Upward and purely horizontal scrolls never trigger a load.
        if (dy <= 0) return;
        totalItemCount = layoutManager.getItemCount();

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItems = ((StaggeredGridLayoutManager) layoutManager)
                    .findLastVisibleItemPositions((int[]) null);
            lastVisibleItem = findMaxValue(lastVisibleItems);
        } else
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        } else
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        }
        // With 50 items and position 40 last visible, 50 <= 40 + 10 so a load is requested; at
        // position 39 it is not.
        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            // End has been reached
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore("");
            }
            // Set even with no listener, so nothing fires again until resetLoading.
            loading = true;
        }
    }

    public void setLoadMoreListener(StringCallback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }
}
