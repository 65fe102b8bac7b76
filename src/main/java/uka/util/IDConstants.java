package uka.util;

/**
 * Base class of the ID maps. getID returns a newly created ID marked by toggleNew, so a caller can
 * tell it from a found one; every method taking an ID normalizes it first.
 */
public class IDConstants {
    /** The least ID. */
    public static final int IDMIN = 0;

    /** Marks a new ID as negative; -1 stays "no ID", and toggling twice gives the ID back. */
    public static int toggleNew(int id) {
        return -2 - id;
    }

    /** Undoes the mark of toggleNew. */
    public static int normalizeID(int id) {
        return id < -1 ? toggleNew(id) : id;
    }
}
