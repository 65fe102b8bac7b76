package uka.util;

/**
 * This interface defines a mapping between all objects of a class to integer
 * hash values.
 * @see java.lang.Object#hashCode()
 *
 */
public interface FloatHashFunction {
    /**
     * Equal values must give equal codes. Any int is allowed, because FloatIDMap masks off the
     * sign bit.
     */
    public int getHashCode(float obj);
}
