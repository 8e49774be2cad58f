/*
 * Broadcasts the outcome of a session start to listeners. startSession always publishes false
 * through onSessionEvent, which stores it as lastEvent and hands it to every queued listener.
 * addListener either queues a listener or calls it at once with the stored outcome. All shared
 * state sits behind the class lock, and listeners are always called outside it. Calling
 * resetSessionState before the next start makes listeners added later wait again instead of
 * hearing the old outcome.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the web page whether a natively managed web session was started for it. The library keeps
 * no such session: every start reports failure and no session is ever active, so the page signs
 * in with a login token and clears its own cookies.
 */
final class WebSessionManager {

    interface IWebSessionEventListener {
        void onSessionEvent(boolean success);
    }

    /**
     * Holds the listeners still waiting for an event. Each one is removed as it is notified, so no
     * listener hears two events.
     */
    private static final List<IWebSessionEventListener> listeners = new ArrayList<>();
    /**
     * The last event since the reset, or null when none has come yet.
     */
    private static Boolean lastEvent;

    private WebSessionManager() {
    }

    /**
     * Forgets the last event, so listeners added from now on wait for the next one.
     */
    static synchronized void resetSessionState() {
        lastEvent = null;
    }

    static void startSession(Context context, UserContext userContext, PatientContext patientContext) {
        // The contexts are never read, so failure is published even when they are null.
        onSessionEvent(false);
    }

    /**
     * A listener hears one event: the last one since the reset at once if there was one, else the
     * next one.
     */
    static void addListener(IWebSessionEventListener listener) {
        Boolean event;
        // The check and the add share the lock that onSessionEvent takes. A listener therefore
        // can't be queued just after the list was drained and then miss the event.
        synchronized (WebSessionManager.class) {
            event = lastEvent;
            if (event == null) {
                listeners.add(listener);
                return;
            }
        }
        // The listener is called after the lock is released, so other threads are not blocked
        // while listener code runs.
        listener.onSessionEvent(event);
    }

    /**
     * Waiting listeners are dropped without being notified. lastEvent is kept, so a listener added
     * later still hears it at once.
     */
    static synchronized void clearListener() {
        listeners.clear();
    }

    static boolean isSessionActive(UserContext userContext) {
        return false;
    }

    static boolean isSessionActive(UserContext userContext, PatientContext patientContext) {
        return false;
    }

    static void endSession(Context context, UserContext userContext, PatientContext patientContext) {
        // No session is ever active, so there is none to end.
    }

    private static void onSessionEvent(boolean success) {
        List<IWebSessionEventListener> waiting;
        synchronized (WebSessionManager.class) {
            lastEvent = success;
            // The copy and the clear happen under one lock. A listener added while the loop below
            // runs either gets lastEvent at once or waits for the next event, never both.
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (IWebSessionEventListener listener : waiting) {
            listener.onSessionEvent(success);
        }
    }
}
