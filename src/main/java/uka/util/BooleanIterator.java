/*
 * Iterates over primitive boolean values through hasNext, next and remove.
 */
package uka.util;

public interface BooleanIterator {
	boolean hasNext();
	boolean next();
	void    remove();
}
