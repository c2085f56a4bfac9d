// Stand-in for the host program's class: settings in memory, keyed by group and name.
package com.mathworks.services.settings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Setting<T> {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, List<SettingAdapter>> LISTENERS = new ConcurrentHashMap<>();
    private final Class<T> type;
    private final String key;

    public Setting(final SettingPath group, final Class<T> type, final String name) {
        this.type = type;
        key = group + "/" + name;
    }

    public T get() throws SettingNotFoundException, SettingTypeException {
        final Object value = VALUES.get(key);
        if (value == null) {
            throw new SettingNotFoundException(key + " is not set");
        }
        if (!type.isInstance(value)) {
            throw new SettingTypeException(key + " is not a " + type.getSimpleName());
        }
        return type.cast(value);
    }

    /** The host's side: sets the value and tells the listeners. */
    public void set(final T value) {
        VALUES.put(key, value);
        for (SettingAdapter listener : listeners()) {
            listener.settingChanged(new SettingChangeEvent(this));
        }
    }

    public void addListener(final SettingAdapter listener) {
        listeners().add(listener);
    }

    public void removeListener(final SettingAdapter listener) {
        listeners().remove(listener);
    }

    private List<SettingAdapter> listeners() {
        return LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }
}
