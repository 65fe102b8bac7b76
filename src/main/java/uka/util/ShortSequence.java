package uka.util;

import java.util.NoSuchElementException;

/** Sequence of {@code short} values (iterator supporting no removes).
 * @see ShortIterator
 */
public abstract class ShortSequence implements ShortIterator {

    /**
     * Shared empty iterator; next always throws NoSuchElementException.
     */
    public static final ShortIterator EMPTY = new ShortSequence() {
	    public boolean hasNext () {
		return false;
	    }
	    public short next () {
		throw new NoSuchElementException();
	    }
	};

    /**
     * Sequences never support removal.
     */
    public final void remove () {
	throw new UnsupportedOperationException();
    }


}
