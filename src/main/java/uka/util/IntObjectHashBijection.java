package uka.util;

import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * One-to-one map between int keys and objects; objects are compared by identity.
 */
public class IntObjectHashBijection {
    /** Returned by getKey for an object that is not mapped. */
    protected final int noKey;
    private final HashMap<Integer, Object> values = new HashMap<>();
    private final IdentityHashMap<Object, Integer> keys = new IdentityHashMap<>();

    public IntObjectHashBijection(int noKey) {
        this.noKey = noKey;
    }

    /** Maps key and value to each other, dropping their earlier partners. */
    public void put(int key, Object value) {
        removeKey(key);
        Integer old = keys.put(value, key);
        if (old != null) {
            values.remove(old);
        }
        values.put(key, value);
    }

    public Object getValue(int key) {
        return values.get(key);
    }

    public int getKey(Object value) {
        Integer key = keys.get(value);
        return key == null ? noKey : key;
    }

    public void removeKey(int key) {
        Object value = values.remove(key);
        if (value != null) {
            keys.remove(value);
        }
    }

    public int size() {
        return values.size();
    }
}
