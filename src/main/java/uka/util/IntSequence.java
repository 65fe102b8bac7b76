package uka.util;

/** Sequence of {@code int} values (iterator supporting no removes).
 * @see IntIterator
 */
public abstract class IntSequence implements IntIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
