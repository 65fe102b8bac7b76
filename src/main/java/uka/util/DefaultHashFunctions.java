package uka.util;

import java.io.Serializable;

/**
 * Shared hash functions used by the maps and sets unless a caller gives its own. Objects hash by
 * identity, as IDMap compares them with ==; values hash by value, and values equal under == (0.0
 * and -0.0) give equal codes.
 */
public final class DefaultHashFunctions {

    private static final class Default implements HashFunction, IntHashFunction, ShortHashFunction,
	ByteHashFunction, BooleanHashFunction, CharHashFunction, DoubleHashFunction, FloatHashFunction,
	Serializable {
	public int getHashCode(Object obj) {
	    return System.identityHashCode(obj);
	}
	public int getHashCode(int x) {
	    return x;
	}
	public int getHashCode(short x) {
	    return x;
	}
	public int getHashCode(byte x) {
	    return x;
	}
	public int getHashCode(boolean x) {
	    return x ? 1231 : 1237;
	}
	public int getHashCode(char x) {
	    return x;
	}
	public int getHashCode(double x) {
	    long bits = Double.doubleToLongBits(x == 0 ? 0.0 : x);
	    return (int) (bits ^ (bits >>> 32));
	}
	public int getHashCode(float x) {
	    return Float.floatToIntBits(x == 0 ? 0.0f : x);
	}
    }

    private static final Default INSTANCE = new Default();

    public static HashFunction getInstance() {
	return INSTANCE;
    }

    public static IntHashFunction getInstanceInt() {
	return INSTANCE;
    }

    public static ShortHashFunction getInstanceShort() {
	return INSTANCE;
    }

    public static ByteHashFunction getInstanceByte() {
	return INSTANCE;
    }

    public static BooleanHashFunction getInstanceBoolean() {
	return INSTANCE;
    }

    public static CharHashFunction getInstanceChar() {
	return INSTANCE;
    }

    public static DoubleHashFunction getInstanceDouble() {
	return INSTANCE;
    }

    public static FloatHashFunction getInstanceFloat() {
	return INSTANCE;
    }
}
