package uka.util;

/** Iterator over {@code int} values.
 * @see IntSequence
 */
public interface IntIterator {

    /** Tests whether this iterator has more elements remaining.
     */
    boolean hasNext ();
    
    /** Returns next element.
     */
    int next ();

    /** Removes the last element returned from the underlying iterated
     * collection.  The behavior of the iterator is unspecified if the
     * underlying collection is modified while the iteration is in
     * progress in any other way.
     */
    void remove ();

}
