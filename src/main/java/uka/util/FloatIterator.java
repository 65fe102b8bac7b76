package uka.util;

/**
 * Counterpart of java.util.Iterator for primitive float values, so iterating needs no boxing.
 * hasNext, next and remove follow the same contract as java.util.Iterator.
 */
public interface FloatIterator {

    /**
     * Returns <tt>true</tt> if the iteration has more elements. (In other
     * words, returns <tt>true</tt> if <tt>next</tt> would return an element
     * rather than throwing an exception.)
     *
     * @return <tt>true</tt> if the iterator has more elements.
     */
    boolean hasNext();

    /**
     * Returns the next element in the iteration.  Calling this method
     * repeatedly until the {@link #hasNext()} method returns false will
     * return each element in the underlying collection exactly once.
     *
     * @return the next element in the iteration.
     */
    float next();

    /**
     * Removes from the underlying collection the last element returned by the
     * iterator (optional operation).  This method can be called only once
     * per call to <tt>next</tt>.  The behavior of an iterator is unspecified
     * if the underlying collection is modified while the iteration is in
     * progress in any way other than by calling this method.
     *
     * @throws UnsupportedOperationException if the <tt>remove</tt> operation
     * 		is not supported by this Iterator.
     *
     * @throws IllegalStateException if the next method has not
     * 		yet been called, or the remove method has already
     * 		been called after the last call to next method.
     */
    void remove();
}
