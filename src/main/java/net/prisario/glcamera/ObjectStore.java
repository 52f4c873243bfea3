package net.prisario.glcamera;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    /**
     * A static HashMap with no synchronization; entries stay until taken with clearAfterReading.
     */
    private static final Map<String, Object> store = new HashMap<>();

    /**
     * With clearAfterReading true the entry is removed, so a second take returns null.
     */
    public static Object take(String hash, boolean clearAfterReading) {
        return clearAfterReading ? store.remove(hash) : store.get(hash);
    }

    public static void put(String hash, Object value) {
        store.put(hash, value);
    }

}
