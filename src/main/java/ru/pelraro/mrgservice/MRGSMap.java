package ru.pelraro.mrgservice;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of JSON-like values: nested maps are MRGSMap, nested lists MRGSList.
 */
public class MRGSMap extends HashMap<Object, Object> {

    public MRGSMap() {
        super();
    }

    public MRGSMap addObject(Object key, Object value) {
        put(key, value);
        return this;
    }

    public Object valueForKey(Object key) {
        return get(key);
    }

    public Object objectForKey(Object key) {
        return get(key);
    }

    /**
     * The stored value, or defaultValue when the key is absent or holds null.
     */
    public Object get(Object key, Object defaultValue) {
        // A key holding null gives defaultValue, the same as a missing key.
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Follows the keys through nested maps; null when a step is missing or not a map.
     */
    public Object getFromPath(Object... path) {
        // An empty path returns this map itself, and a step through a non-map value gives null.
        // Example: ("a", "b") on {"a": 1} is null.
        Object current = this;
        for (Object key : path) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(key);
        }
        return current;
    }

    public String asJsonString() {
        return MRGSJson.stringWithMap(this);
    }
}
