package com.brivitra.patientengagement.core.component;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one component API implementation per key. The library registers them all when it starts.
 */
public final class ComponentAPIProvider {
    private static final ComponentAPIProvider instance = new ComponentAPIProvider();

    private final Map<ComponentAPIKey, IComponentAPI> componentAPIs = new EnumMap<>(ComponentAPIKey.class);

    public static ComponentAPIProvider getInstance() {
        return instance;
    }

    private ComponentAPIProvider() {
    }

    /**
     * Replaces any implementation registered earlier under the key.
     */
    public void registerComponentAPI(ComponentAPIKey key, IComponentAPI componentAPI) {
        componentAPIs.put(key, componentAPI);
    }

    /**
     * Returns null when nothing is registered under the key or the registered object is not of
     * the requested type.
     */
    public <T> T getComponentAPI(ComponentAPIKey key, Class<T> type) {
        IComponentAPI componentAPI = componentAPIs.get(key);
        return type.isInstance(componentAPI) ? type.cast(componentAPI) : null;
    }
}
