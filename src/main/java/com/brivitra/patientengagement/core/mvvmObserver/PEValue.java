package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A value a view model holds and views observe; observers are told of each change with the old
 * and the new value.
 */
public class PEValue<Value> {
    private final List<PEChangeBinding<Value>> bindings = new ArrayList<>();
    private Value value;

    public PEValue(Value value) {
        this.value = value;
    }

    public Value get() {
        return value;
    }

    /**
     * Tells the observers only when the value is not equal to the current one.
     */
    public void set(Value newValue) {
        Value oldValue = value;
        value = newValue;
        if (oldValue == null ? newValue == null : oldValue.equals(newValue)) {
            return;
        }
        for (PEChangeBinding<Value> binding : new ArrayList<>(bindings)) {
            if (binding.isBound()) {
                binding.delegate.invoke(new PEChangeBinding.PEChangeOutputs<>(oldValue, newValue));
            }
        }
    }

    /**
     * Replaces the binding this observer made before.
     */
    public <ObserverType> void observe(ObserverType observer, IPEChangeEventListener<ObserverType, Value> listener) {
        PEBindingManager.prune(bindings, observer);
        bindings.add(new PEChangeBinding<>(observer, listener));
    }
}
