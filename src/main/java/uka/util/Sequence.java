package uka.util;

/** Sequence of {@code Object} values (iterator supporting no removes).
 * @see Iterator
 */
public abstract class Sequence implements Iterator {

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
