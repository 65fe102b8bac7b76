package uka.util;

/** Iterator for {@code double} values.
 */
public interface DoubleIterator {
    /**
     * Like java.util.Iterator, but yields primitive double values.
     */
    boolean hasNext();

    double next();

    void remove();
}
