package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told of an event without payload; gets the observer it was bound for.
 */
public interface IPEEventListener<ObserverType> {
    void onEvent(ObserverType observer);
}
