/*
 * Maps a boolean to an int hash code for hash-based lookups.
 */
package uka.util;

public interface BooleanHashFunction {
	int getHashCode(boolean data);
}
