package uka.util;

/** Sequence of {@code float} values (iterator supporting no removes).
 * @see FloatIterator
 */
public abstract class FloatSequence implements FloatIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
