/*
 * Makes the sparse map weak by supplying a weak hash bijection as its store.
 */
package uka.util;

public class WeakSparseIDMap extends SparseIDMap {
    public WeakSparseIDMap(IDSpace space) {
        super(space);
    }

    protected IntObjectHashBijection createBijection() {
        return new IntWeakHashBijection(-1);
    }
}
