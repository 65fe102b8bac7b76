package uka.util;

/** Interface for hash functions on {@code double} values.<br>
 * Values that are equal to each other have to return the same hash code.
 */
public interface DoubleHashFunction {
    /** Return a hash code for a given value.
     *
     * @param obj - a value to be hashed.
     * @return A hash code.
     */
    abstract public int getHashCode(double obj); 
}
