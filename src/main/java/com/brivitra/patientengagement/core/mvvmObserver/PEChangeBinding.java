/*
 * Adapts a typed change listener to a delegated callback, so when the delegate fires with an
 * old/new pair, the listener receives the observer and both values.
 */
package com.brivitra.patientengagement.core.mvvmObserver;

final class PEChangeBinding<Value> extends PEBinding {
    PEDelegated<PEChangeOutputs<Value>> delegate;

    <ObserverType> PEChangeBinding(ObserverType observer, final IPEChangeEventListener<ObserverType, Value> listener) {
        super(observer);
        delegate = new PEDelegated<>();
        delegate.setCallback(observer, new PEDelegated.IPEDelegatedCallback<ObserverType, PEChangeOutputs<Value>>() {
            @Override
            public void invoke(ObserverType observerType, PEChangeOutputs<Value> changeOutputs) {
                // A null payload is still delivered, as old and new both null, rather than being
                // skipped.
                if (changeOutputs == null) {
                    listener.onChanged(observerType, null, null);
                } else {
                    listener.onChanged(observerType, changeOutputs.oldValue, changeOutputs.newValue);
                }
            }
        });
    }

    /**
     * Plain holder for the value pair passed through the delegate; the callback above reads its
     * fields directly.
     */
    static class PEChangeOutputs<OutputValue> {
        OutputValue oldValue;
        OutputValue newValue;

        PEChangeOutputs(OutputValue oldValue, OutputValue newValue) {
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }
}
