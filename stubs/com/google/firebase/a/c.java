// Stand-in for Firebase's Subscriber, under the name its callers use: registers a handler for
// the events of one type, run on the given executor.
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface c {
    <T> void a(Class<T> type, Executor executor, b_2<? super T> handler);
}
