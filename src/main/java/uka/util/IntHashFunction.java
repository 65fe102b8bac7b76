/*
 * Hashes int keys; IntIDMap masks the sign bit, then reduces modulo table size.
 */
package uka.util;

public interface IntHashFunction
{
	public int                      getHashCode(int x);
}
