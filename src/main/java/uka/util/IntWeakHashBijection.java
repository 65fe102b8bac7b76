package uka.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * IntObjectHashBijection holding its objects weakly. An entry whose object has been collected is
 * dropped, so getValue gives null and size() no longer counts it.
 */
public class IntWeakHashBijection extends IntObjectHashBijection {
    /**
     * Keeps the key and the identity hash, so the entry can still be found after the referent is
     * cleared. Two Refs are equal when they are the same or hold the same live object.
     */
    static class Ref extends WeakReference<Object> {
        final int key;
        final int hash;

        Ref(Object obj, int key, ReferenceQueue<Object> queue) {
            super(obj, queue);
            this.key = key;
            hash = System.identityHashCode(obj);
        }

        public int hashCode() {
            return hash;
        }

        public boolean equals(Object other) {
            Object obj = get();
            return other == this || obj != null && obj == ((Ref) other).get();
        }
    }

    private final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private final HashMap<Integer, Ref> values = new HashMap<>();
    private final HashMap<Ref, Integer> keys = new HashMap<>();

    public IntWeakHashBijection(int noKey) {
        super(noKey);
    }

    /** Drops the entries whose objects have been collected. */
    private void expunge() {
        Ref ref;
        while ((ref = (Ref) queue.poll()) != null) {
            if (values.get(ref.key) == ref) {
                values.remove(ref.key);
                keys.remove(ref);
            }
        }
    }

    public void put(int key, Object value) {
        removeKey(key);
        Ref ref = new Ref(value, key, queue);
        // An equal Ref already in keys would be kept by put, so it is removed first.
        Integer old = keys.remove(ref);
        if (old != null) {
            values.remove(old);
        }
        keys.put(ref, key);
        values.put(key, ref);
    }

    public Object getValue(int key) {
        expunge();
        Ref ref = values.get(key);
        return ref == null ? null : ref.get();
    }

    public int getKey(Object value) {
        expunge();
        Integer key = keys.get(new Ref(value, noKey, null));
        return key == null ? noKey : key;
    }

    public void removeKey(int key) {
        expunge();
        Ref ref = values.remove(key);
        if (ref != null) {
            keys.remove(ref);
        }
    }

    public int size() {
        expunge();
        return values.size();
    }
}
