package com.brivitra.patientengagement.core.mvvmObserver;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the bindings of each observer. Registering an observer ends the bindings it made before,
 * so a view that binds again does not stack listeners; a LifecycleOwner's bindings end when it is
 * destroyed.
 */
public final class PEBindingManager {
    private static final Map<Object, List<PEBinding>> bindingsByObserver = new WeakHashMap<>();

    private PEBindingManager() {
    }

    public static void register(final Object observer) {
        boolean known = bindingsByObserver.containsKey(observer);
        unregister(observer);
        bindingsByObserver.put(observer, new ArrayList<PEBinding>());
        if (!known && observer instanceof LifecycleOwner) {
            ((LifecycleOwner) observer).getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        unregister(observer);
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    static void unregister(Object observer) {
        List<PEBinding> bindings = bindingsByObserver.remove(observer);
        if (bindings != null) {
            for (PEBinding binding : bindings) {
                binding.unbind();
            }
        }
    }

    static void add(Object observer, PEBinding binding) {
        List<PEBinding> bindings = bindingsByObserver.get(observer);
        if (bindings == null) {
            bindings = new ArrayList<>();
            bindingsByObserver.put(observer, bindings);
        }
        bindings.add(binding);
    }

    /**
     * Drops the ended bindings of an observable, and the one the observer made before.
     */
    static <B extends PEBinding> void prune(List<B> bindings, Object observer) {
        Iterator<B> iterator = bindings.iterator();
        while (iterator.hasNext()) {
            B binding = iterator.next();
            if (!binding.isBound() || binding.getObserver() == observer) {
                binding.unbind();
                iterator.remove();
            }
        }
    }
}
