/*
 * Declares a hash-code function over primitive char values, taking them unboxed.
 */
package uka.util;

public interface CharHashFunction {
	
	int getHashCode(char obj);
}
