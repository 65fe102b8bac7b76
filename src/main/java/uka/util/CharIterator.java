/*
 * Declares iteration over primitive char values, shaped like java.util.Iterator without boxing.
 */
package uka.util;

public interface CharIterator {

	boolean hasNext();

	char next();

	void remove();
}
