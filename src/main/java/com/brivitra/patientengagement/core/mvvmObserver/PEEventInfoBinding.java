/*
 * Binds an observer to a listener so that each payload delivered through the delegate reaches
 * listener.onEvent unchanged, null included.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

class PEEventInfoBinding<EventInfo> extends PEBinding {
    final PEDelegated<EventInfo> delegate = new PEDelegated<>();

    <ObserverType> PEEventInfoBinding(ObserverType observer, final IPEEventInfoListener<ObserverType, EventInfo> listener) {
        super(observer);
        delegate.setCallback(observer, new PEDelegated.IPEDelegatedCallback<ObserverType, EventInfo>() {
            @Override
            public void invoke(ObserverType observerType, EventInfo data) {
                listener.onEvent(observerType, data);
            }
        });
    }
}
