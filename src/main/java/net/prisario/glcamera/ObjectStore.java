/*
 * Keeps objects in one static map keyed by string; take either removes or only reads the entry,
 * returning null for unknown keys.
 */
package net.prisario.glcamera;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    private static final Map<String, Object> store = new HashMap<>();

    public static Object take(String key, boolean clearAfterReading) {
        return clearAfterReading ? store.remove(key) : store.get(key);
    }

    public static void put(String key, Object value) {
        store.put(key, value);
    }

}
