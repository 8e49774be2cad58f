package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

/**
 * One listener bound to an observable for an observer. The observer is held weakly; the binding
 * ends when the observer is registered again or destroyed.
 */
abstract class PEBinding {
    private final WeakReference<Object> observer;
    private boolean bound = true;

    PEBinding(Object observer) {
        this.observer = new WeakReference<>(observer);
        PEBindingManager.add(observer, this);
    }

    Object getObserver() {
        return observer.get();
    }

    boolean isBound() {
        return bound && observer.get() != null;
    }

    void unbind() {
        bound = false;
    }
}
