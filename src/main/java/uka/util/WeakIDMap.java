/*
 * Keeps an id-to-object map whose objects are held only through weak references, so entries do not
 * stop garbage collection. set wraps each object in a Ref registered with a shared reference
 * queue, and get unwraps it. Once a referent is collected, its Ref reaches the queue; pollID and
 * waitForID map it back to an id using the identity hash stored in the Ref. Iterators skip ids
 * whose objects no longer resolve.
 */
package uka.util;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

public class WeakIDMap extends IDMap {
    /**
     * Stores the identity hash at creation, since it cannot be recomputed after the referent is
     * cleared; getIndexForID and getIDForRef rely on it.
     */
    static class Ref extends WeakReference {
        public int hash;

        public Ref(Object obj, ReferenceQueue queue) {
            super(obj, queue);
            hash = System.identityHashCode(obj);
        }
    }
    /**
     * Not serialized, so restoreBeforeReadObject has to create a new queue.
     */
    private transient ReferenceQueue queue;

    public WeakIDMap() {
        initTransient();
    }

    public WeakIDMap(IDSpace space) {
        super(space);
        initTransient();
    }

    private void initTransient() {
        queue = new ReferenceQueue();
    }

    protected void set(int id, Object obj) {
        super.set(id, new Ref(obj, queue));
    }

    protected Object get(int id) {
        Ref ref = (Ref) super.get(id);
        // remove leaves a null slot, which reads as no object.
        return ref == null ? null : ref.get();
    }

    protected int getIndexForID(int id) {
        Ref ref = (Ref) idToObject.test(id);
        if (ref == null) {
            return INVALID_INDEX;
        }
        return getIndexForHash(ref.hash);
    }

    public Iterator getObjects() {
        return getObjects(getUsedIDs());
    }

    public Iterator getObjects(final IntIterator ids) {
        return new Sequence() {
            // Fetched eagerly at construction, so hasNext is true only while a non-null object is
            // pending.
            Object nextValue = prepareNext();

            private Object prepareNext() {
                Object result = null;
                while (ids.hasNext()) {
                    result = WeakIDMap.this.getObject(ids.next());
                    if (result != null) {
                        break;
                    }
                }
                return result;
            }

            public boolean hasNext() {
                if (nextValue != null) {
                    return true;
                }
                return false;
            }

            public Object next() {
                if (nextValue == null) {
                    throw new NoSuchElementException();
                }
                Object result = nextValue;
                nextValue = prepareNext();
                return result;
            }
        };
    }

    /**
     * Skips queued refs that map to no id and returns -1 once the queue is empty, without
     * blocking.
     */
    public int pollID() {
        int id;
        Ref ref;
        do {
            ref = (Ref) queue.poll();
            if (ref == null) {
                return -1;
            }
            id = getIDForRef(ref);
        } while (id == -1);
        return id;
    }

    /**
     * Blocks until a dequeued ref maps to an id.
     */
    public int waitForID() throws InterruptedException {
        int id;
        Ref ref;
        do {
            ref = (Ref) queue.remove();
            id = getIDForRef(ref);
        } while (id == -1);
        return id;
    }

    public int waitForID(long timeout) throws InterruptedException {
        for (;;) {
            // Starts as minus the start time, so adding the end time leaves the elapsed
            // milliseconds.
            long waittime = -System.currentTimeMillis();
            Ref ref = (Ref) queue.remove(timeout);
            waittime += System.currentTimeMillis();
            if (ref == null) {
                return -1;
            }
            int id = getIDForRef(ref);
            if (id != -1) {
                return id;
            }
            // a timeout of 0 waits without limit; otherwise wait only for the remaining time
            if (timeout != 0) {
                // For example, with a timeout of 1000 and an unmatched ref after 300 ms, the next
                // wait is 700 ms.
                timeout -= waittime;
                if (timeout <= 0) {
                    return -1;
                }
            }
        }
    }

    protected int getIDForRef(Ref ref) {
        return rawFindID(ref, ref.hash);
    }

    protected void restoreBeforeReadObject() throws ClassNotFoundException, IOException {
        super.restoreBeforeReadObject();
        initTransient();
    }
}
