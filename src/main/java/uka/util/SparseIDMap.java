package uka.util;

/**
 * Maps objects to IDs from an IDSpace through a hash bijection, so the IDs need not be dense.
 * Objects are compared by identity, as in IDMap.
 */
public class SparseIDMap extends IDConstants {
    protected IDSpace space;
    protected IntObjectHashBijection map;

    public SparseIDMap(IDSpace space) {
        this.space = space;
        map = createBijection();
    }

    protected IntObjectHashBijection createBijection() {
        return new IntObjectHashBijection(-1);
    }

    /**
     * Returns the object's ID, or a new one marked by toggleNew.
     */
    public int getID(Object obj) {
        int id = map.getKey(obj);
        if (id != -1) {
            return id;
        }
        id = space.create();
        map.put(id, obj);
        return toggleNew(id);
    }

    public int findID(Object obj) {
        return map.getKey(obj);
    }

    public Object getObject(int id) {
        return map.getValue(normalizeID(id));
    }

    /**
     * Frees the ID in the space too.
     */
    public void remove(int id) {
        id = normalizeID(id);
        map.removeKey(id);
        space.remove(id);
    }

    public int getSize() {
        return map.size();
    }
}
