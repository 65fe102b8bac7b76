package uka.util;

/** Sequence of {@code char} values (iterator supporting no removes).
 * @see CharIterator
 */
public abstract class CharSequence implements CharIterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
