package uka.util;

/** Sequence of {@code byte} values (iterator supporting no removes).
 * @see ByteIterator
 */
public abstract class ByteSequence implements ByteIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
