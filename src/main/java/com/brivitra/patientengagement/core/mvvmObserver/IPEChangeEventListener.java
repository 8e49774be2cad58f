package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * Told when an observed value changes; gets the observer it was bound for.
 */
public interface IPEChangeEventListener<ObserverType, Value> {
    void onChanged(ObserverType observer, Value oldValue, Value newValue);
}
