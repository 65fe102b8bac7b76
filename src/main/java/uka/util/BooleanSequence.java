package uka.util;

/** Sequence of {@code boolean} values (iterator supporting no removes).
 * @see BooleanIterator
 */
public abstract class BooleanSequence implements BooleanIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
