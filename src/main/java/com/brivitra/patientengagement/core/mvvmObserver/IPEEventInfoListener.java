package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told of an event with its payload; gets the observer it was bound for.
 */
public interface IPEEventInfoListener<ObserverType, EventInfo> {
    void onEvent(ObserverType observer, EventInfo info);
}
