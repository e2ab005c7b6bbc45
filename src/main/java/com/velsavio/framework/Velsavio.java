package com.velsavio.framework;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's link to Android: the running Activity, the listeners of its lifecycle, and the
 * queue of work for Android's threads.
 */
public final class Velsavio {
    private static Activity activity;
    private static final List<AbstractActivityListener> listeners = new ArrayList<>();

    private Velsavio() {
    }

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity velsavioActivity) {
        activity = velsavioActivity;
    }

    public static void addListener(AbstractActivityListener listener) {
        listeners.add(listener);
    }

    static void onStop() {
        for (AbstractActivityListener listener : new ArrayList<>(listeners)) {
            listener.onStop();
        }
    }

    /** Runs the task on the thread the context names: Android's UI thread for AndroidUi. */
    public static void queueEvent(ThreadingContext context, Runnable task) {
        if (context == ThreadingContext.AndroidUi) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
