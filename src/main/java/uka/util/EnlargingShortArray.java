/*
 * Stores a growable sequence of shorts. A backing array of at least MIN_SIZE slots holds the
 * elements, and length counts how many of them are in use. Writes past length through set, add or
 * fill grow the sequence through enlarge, which doubles the capacity or jumps straight to the size
 * needed. Slots past length are expected to hold DEFAULT so that later growth exposes default
 * values, and remove, pop, setSize and clear write DEFAULT back into the slots they release.
 */
package uka.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class implements one dimensional array-like data structure, which can
 * grow when data is written at given index.
 *
 */
public final class EnlargingShortArray implements Serializable {
    /**
     * Smallest capacity ever allocated, so even a zero-length array starts with 16 slots.
     */
    public final static int MIN_SIZE = 16;

    /**
     * Value reported for indexes at or past length and written into released or newly allocated
     * slots; it is fixed once the array is constructed.
     */
    public final short DEFAULT;
    int length;
    short[] array;

    public EnlargingShortArray() {
	this(0,(short)0);
    }

    public EnlargingShortArray(int length) {
	this(length,(short)0);
    }

    public EnlargingShortArray(int length, short DEFAULT) {
	this.length=length;
	this.DEFAULT=DEFAULT;
	// Capacity is max(length, MIN_SIZE); a nonzero DEFAULT has to be filled in because Java
	// zero-fills new arrays.
	array=new short[(length<MIN_SIZE)?MIN_SIZE:length];
	if (DEFAULT!=0) Arrays.fill(array,0,array.length,DEFAULT);
    }

    public EnlargingShortArray(EnlargingShortArray other) {
	this(other.size(),other.DEFAULT);
	// Copies this array's whole capacity rather than only the used part, so slots past length
	// carry over too.
	System.arraycopy(other.array,0,array,0,array.length);
    }

    public short get(int idx) {
	assert idx>=0 && idx<length:"index out of range: length="+length+", idx="+idx;
	return array[idx];
    }

    /**
     * Indexes at or past length yield DEFAULT instead of failing; a negative index still throws.
     */
    public short test(int idx) {
	if (idx<length) return array[idx];
	return DEFAULT;
    }

    public short set(int idx, short obj) {
	// Growing makes length idx+1, e.g. set(20, v) on length 5 gives length 21, with slots 5..19
	// reading DEFAULT.
	if (idx>=length) enlarge(idx+1);
	array[idx]=obj;
	return obj;
    }

    public static void copy(EnlargingShortArray src, int srcIndex,
			    EnlargingShortArray dst, int dstIndex,
			    int length) {
	// Works on the backing arrays directly and changes neither length.
	System.arraycopy(src.array,srcIndex,dst.array,dstIndex,length);
    }

    public short add(short obj) {
	return set(length,obj);
    }

    public short remove(int idx) {
	short result=get(idx);
	// Shifts the tail down by one: removing index 1 from [a,b,c] moves c to index 1, then the
	// vacated slot 2 is reset to DEFAULT.
	move(idx+1,idx,length-idx-1);
	length--;
	array[length]=DEFAULT;
	return result;
    }

    public short pop() {
	assert length>0;
	length--;
	short result=array[length];
	array[length]=DEFAULT;
	return result;
    }

    /**
     * Only indexes in [start, stop) clipped to length take part, and compute(n) must land in that
     * same range; the temporary buffer keeps a write from overwriting an element not yet read.
     */
    public void permute(Permutation permutation) {
	int start=Math.min(length,permutation.getStart());
	int stop=Math.min(length,permutation.getStop());
	int cnt=stop-start;
	if (cnt>0) {
	    short[] tmp=new short[cnt];
	    for (int n=start;n<stop;n++) {
		tmp[permutation.compute(n)-start]=array[n];
	    }
	    System.arraycopy(tmp,0,array,start,cnt);
	}
    }

    public void setSize(int size) {
	if (size>length) {
	    enlarge(size);
	} else {
	    if (size<length) Arrays.fill(array,size,length,DEFAULT);
	    length=size;
	}
    }

    public int size() {
	return length;
    }

    /** Sets size to 0 */
    public void clear() {
	Arrays.fill(array,0,length,DEFAULT);
	length=0;
    }

    public void move(int moveSrc, int moveDst, int moveLength) {
	assert moveSrc>=0 && moveSrc+moveLength<=length;
	assert moveDst>=0 && moveDst+moveLength<=length;
	System.arraycopy(array,moveSrc,array,moveDst,moveLength);
    }

    public void fill(int start, int stop, short value) {
	assert start>=0 && stop>=0;
	if (stop<=start) return;
	if (stop>length) enlarge(stop);
	Arrays.fill(array,start,stop,value);
    }

    /**
     * Within capacity only length changes; otherwise the new capacity is max(2*old, newLength),
     * e.g. 16 with newLength 20 gives 32 and with 40 gives 40.
     */
    private final void enlarge(int newLength) {
	if (newLength<=array.length) {
	    length=newLength;
	} else {
	    int length2=array.length*2;
	    if (newLength>length2) length2=newLength;
	    short[] newarray=new short[length2];
	    // Only the used prefix is copied; the rest of the new array is zero or DEFAULT.
	    System.arraycopy(array,0,newarray,0,length);
	    if (DEFAULT!=0) Arrays.fill(newarray,length,length2,DEFAULT);
	    array=newarray;
	    length=newLength;
	}
    }

    public ShortIterator iterator() {
	return new ShortSequence() {
		int index=0;

		public boolean hasNext() {
		    // Reads the live length, so elements appended during iteration are also visited.
		    if (index<EnlargingShortArray.this.length) {
			return true;
		    } else {
			return false;
		    }
		}

		public short next() {
		    return EnlargingShortArray.this.get(index++);
		}
	    };
    }

    public short[] toArray(short[] a) {
	// The caller's array is reused only when its length equals size() exactly.
	if (a==null || a.length!=size()) {
	    a=new short[size()];
	}
	System.arraycopy(array, 0, a, 0, length);
	return a;
    }
    
    public String toString() {
	String returnValue = "";
	for(int i = 0; i < this.length; i++){
	    returnValue += " " + this.array[i];
	}
	returnValue += "\n";
	return returnValue;
    }
    
    public void appendTo(ToString s) {
	s.append("length", length);
	s.append("array", array);

    }
}
