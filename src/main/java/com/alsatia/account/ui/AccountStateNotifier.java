package com.alsatia.account.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that a user logged in or out, on the main thread.
 */
public class AccountStateNotifier {
    private static final AccountStateNotifier INSTANCE = new AccountStateNotifier();
    private final List<Listener> mListeners = new ArrayList<>();

    public static AccountStateNotifier getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void notifyLogin() {
        notifyListeners(true);
    }

    public void notifyLogout() {
        notifyListeners(false);
    }

    private void notifyListeners(final boolean login) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Listener> listeners;
                synchronized (AccountStateNotifier.this) {
                    listeners = new ArrayList<>(mListeners);
                }
                for (Listener listener : listeners) {
                    if (login) {
                        listener.onLogin();
                    } else {
                        listener.onLogout();
                    }
                }
            }
        });
    }

    public interface Listener {
        void onLogout();

        void onLogin();
    }
}
