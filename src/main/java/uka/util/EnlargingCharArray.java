package uka.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class implements one dimensional array-like data structure, which can
 * grow when data is written at given index.
 *
 */
public final class EnlargingCharArray implements Serializable {
    /**
     * Every backing slot at or beyond length holds DEFAULT, so growing within capacity exposes
     * DEFAULT without any writes. The backing array never has fewer than MIN_SIZE slots.
     */
    public final static int MIN_SIZE = 16;

    public final char DEFAULT;
    int length;
    char[] array;

    public EnlargingCharArray() {
	this(0,(char)0);
    }

    public EnlargingCharArray(int length, char DEFAULT) {
	this.length=length;
	this.DEFAULT=DEFAULT;
	array=new char[(length<MIN_SIZE)?MIN_SIZE:length];
	// New char arrays start as 0, so the fill is needed only for a non-zero DEFAULT.
	if (DEFAULT!=0) Arrays.fill(array,0,array.length,DEFAULT);
    }

    public char get(int idx) {
	assert idx>=0 && idx<length:"index out of range: length="+length+", idx="+idx;
	return array[idx];
    }

    public char set(int idx, char obj) {
	if (idx>=length) enlarge(idx+1);
	array[idx]=obj;
	return obj;
    }


    public int size() {
	return length;
    }

    /** Sets size to 0 */
    public void clear() {
	Arrays.fill(array,0,length,DEFAULT);
	length=0;
    }

    private final void enlarge(int newLength) {
	if (newLength<=array.length) {
	    length=newLength;
	} else {
	    // Capacity at least doubles.
	    int length2=array.length*2;
	    if (newLength>length2) length2=newLength;
	    char[] newarray=new char[length2];
	    System.arraycopy(array,0,newarray,0,length);
	    if (DEFAULT!=0) Arrays.fill(newarray,length,length2,DEFAULT);
	    array=newarray;
	    length=newLength;
	}
    }
}
