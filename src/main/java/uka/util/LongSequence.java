package uka.util;

/** Sequence of {@code long} values (iterator supporting no removes).
 * @see LongIterator
 */
public abstract class LongSequence implements LongIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
