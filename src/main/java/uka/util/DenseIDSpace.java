package uka.util;

import java.io.Serializable;

/**
 * Implements an ID space that hands out consecutive IDs starting at 0.
 * Removing the most recently created identifier makes it available again.
 */
public class DenseIDSpace implements IDSpace, Serializable, Printable {
    private int nextID = 0;

    public int create() {
        return nextID++;
    }

    /**
     * Raises nextID past id, so every lower ID also counts as used from then on.
     */
    public void create(int id) {
        if(id >= nextID) {
            nextID = id + 1;
        }
    }

    /**
     * Only the most recently created ID is reclaimed. Removing any lower ID leaves it counted as
     * used.
     */
    public void remove(int id) {
        if(id == nextID - 1) {
            nextID = id;
        }
    }

    public IntIterator getUsedIDs() {
        return new IntSequence() {
            int id = 0;
            public boolean hasNext() { if(this.id < nextID) return true; return false; }
            public int next() { return id++; }
        };
    }

    public boolean isUsed(int id) {
        if(id < nextID) return true; return false;
    }

    public void clear() {
        nextID = 0;
    }
    
    public void appendTo(ToString s) {
        s.append("nextID", nextID);
    }
}
