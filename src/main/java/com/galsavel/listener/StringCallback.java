/*
 * One-method callback; EndlessScrollListener calls it with an empty string to request more items.
 */
package com.galsavel.listener;

public interface StringCallback {
    void onLoadMore(String string);
}
