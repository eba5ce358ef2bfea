/*
 * Generic single-method callback that hands one result of type T onward.
 */
package com.galsavel.listener;

public interface ResultCallback<T> {
    void onResult(T t);
}
