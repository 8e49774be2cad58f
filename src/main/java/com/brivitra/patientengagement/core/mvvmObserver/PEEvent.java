package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * An event without payload that a view model fires and views observe.
 */
public class PEEvent {
    private final List<PEEventInfoBinding<Void>> bindings = new ArrayList<>();

    /**
     * Replaces the binding this observer made before.
     */
    public <ObserverType> void observe(ObserverType observer, final IPEEventListener<ObserverType> listener) {
        PEBindingManager.prune(bindings, observer);
        bindings.add(new PEEventInfoBinding<>(observer, new IPEEventInfoListener<ObserverType, Void>() {
            @Override
            public void onEvent(ObserverType observer, Void info) {
                listener.onEvent(observer);
            }
        }));
    }

    public void fire() {
        for (PEEventInfoBinding<Void> binding : new ArrayList<>(bindings)) {
            if (binding.isBound()) {
                binding.delegate.invoke(null);
            }
        }
    }
}
