package com.brivitra.patientengagement.core.mvvmObserver;

import java.lang.ref.WeakReference;

/**
 * Calls a callback with its observer, held weakly: once the observer is gone, invoke does nothing.
 */
final class PEDelegated<T> {
    private WeakReference<Object> observer;
    private IPEDelegatedCallback<Object, T> callback;

    @SuppressWarnings("unchecked")
    <O> void setCallback(O observer, IPEDelegatedCallback<O, T> callback) {
        this.observer = new WeakReference<Object>(observer);
        this.callback = (IPEDelegatedCallback<Object, T>) callback;
    }

    void invoke(T data) {
        Object target = observer == null ? null : observer.get();
        if (target != null && callback != null) {
            callback.invoke(target, data);
        }
    }

    interface IPEDelegatedCallback<O, T> {
        void invoke(O observer, T data);
    }
}
