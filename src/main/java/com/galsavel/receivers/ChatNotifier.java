/*
 * One eagerly created, app-wide Observable that chat observers register with through getInstance.
 */
package com.galsavel.receivers;

import java.util.Observable;

public class ChatNotifier extends Observable {
    private static ChatNotifier instance = new ChatNotifier();

    private ChatNotifier(){

    }

    public static ChatNotifier getInstance() {
        return instance;
    }
}
