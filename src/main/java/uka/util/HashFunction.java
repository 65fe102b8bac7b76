package uka.util;

/**
 * Equal values must give equal codes. Any int is allowed, because the maps mask off the sign bit.
 */
public interface HashFunction {
    public int getHashCode(Object obj);
}
