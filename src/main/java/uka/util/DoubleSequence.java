package uka.util;

import java.util.NoSuchElementException;

/**
 * An abstract double iterator, implementing the remove() method, which is not supported by default.<br/>
 * This makes it easier to implement iterators.
 */
public abstract class DoubleSequence implements DoubleIterator {
	/**
	 * Shared iterator over nothing; next() always throws NoSuchElementException.
	 */
	public static final DoubleIterator EMPTY = new DoubleSequence() {
		public boolean hasNext() {
			return false;
		}

		public double next() {
			throw new NoSuchElementException();
		}
	};

	/**
	 * Final, so no subclass can support removal.
	 */
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
