package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * An event with a payload that a view model fires and views observe.
 */
public class PEEventInfo<EventInfo> {
    private final List<PEEventInfoBinding<EventInfo>> bindings = new ArrayList<>();

    /**
     * Replaces the binding this observer made before.
     */
    public <ObserverType> void observe(ObserverType observer, IPEEventInfoListener<ObserverType, EventInfo> listener) {
        PEBindingManager.prune(bindings, observer);
        bindings.add(new PEEventInfoBinding<>(observer, listener));
    }

    public void fire(EventInfo info) {
        for (PEEventInfoBinding<EventInfo> binding : new ArrayList<>(bindings)) {
            if (binding.isBound()) {
                binding.delegate.invoke(info);
            }
        }
    }
}
