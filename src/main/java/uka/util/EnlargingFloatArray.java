/*
 * Keeps a growable list of floats in a backing array of at least 16 slots, plus a logical length,
 * with every slot past the length holding DEFAULT. set, add and fill lengthen the list through
 * enlarge, which at least doubles the capacity when needed. remove, pop, setSize and clear shorten
 * it and restore DEFAULT in the freed slots. get and the iterator cover only indices below the
 * length; test answers DEFAULT beyond it.
 */
package uka.util;

import java.io.Serializable;
import java.util.Arrays;

final public class EnlargingFloatArray implements Serializable 
{
    /**
     * Capacity is this array's length, at least MIN_SIZE; slots at and above length hold DEFAULT.
     */
    float[] array;                   
    int length;
    public final float DEFAULT;
    public static final int MIN_SIZE = 16;
    
    public EnlargingFloatArray()
    {
        this(0, 0);
    }
    public EnlargingFloatArray(int length)
    {
        this(length, 0);
    }
    public EnlargingFloatArray(int length, float DEFAULT) 
    { 
        this.length = length;
        this.DEFAULT = DEFAULT;
        // Requests below MIN_SIZE still get 16 slots; length 3 gives size 3 on 16 slots.
        array = new float[length < MIN_SIZE ? MIN_SIZE : length]; 
        if (DEFAULT != 0)
            Arrays.fill(array, 0, array.length, DEFAULT);
    }
    public EnlargingFloatArray(EnlargingFloatArray other)
    {
        this(other.size(), other.DEFAULT);
        System.arraycopy(other.array, 0, array, 0, array.length);
    }
    public float get(int idx)
    {
        assert idx >= 0 && idx < length : "index out of range: length=" + length + ", idx=" + idx;
        return array[idx];
    }
    public float test(int idx)
    {
        if (idx < length) return array[idx];
        return DEFAULT;
    }
    
    public float set(int idx, float obj)
    {
        if (idx >= length)
            enlarge(idx + 1);
        array[idx] = obj; 
        return obj; 
    }
    
    static public void copy(EnlargingFloatArray src, int srcIndex, 
                            EnlargingFloatArray dst, int dstIndex, int length)
    {
        // Copies between the raw backing arrays without checking or updating either length, so the
        // target should already lie within dst's size.
        System.arraycopy(src.array, srcIndex, dst.array, dstIndex, length);
    }

    public float add(float obj) { return set(length, obj); }
    public float remove(int idx)
    {
        float result = get(idx);
        move(idx + 1, idx, length - idx - 1);
        --length;
        array[length] = DEFAULT;
        return result;
    }
    public float pop()
    {
        assert length > 0;
        --length;
        float result = array[length];
        array[length] = DEFAULT;
        return result;
    }
    public void permute(Permutation permutation)
    {
        int start = Math.min(length, permutation.getStart());
        int stop = Math.min(length, permutation.getStop());
        int cnt = stop - start;
        if (cnt > 0)
        {
            float[] tmp = new float[cnt];
            for (int n = start; n < stop; ++n)
            {
                // compute must send each index of the clipped range to a distinct index inside it,
                // or tmp overflows or leaves slots written back as 0.
                tmp[permutation.compute(n) - start] = array[n];
            }
            System.arraycopy(tmp, 0, array, start, cnt);
        }
    }
    public void setSize(int size)
    {
        if (size > length)
            enlarge(size);
        else
        {
            if (size < length)
                Arrays.fill(array, size, length, DEFAULT);
            length = size;
        }
    }
    public int size() { return length; }

    public void clear() { Arrays.fill(array, 0, length, DEFAULT); length = 0; }

    public void move(int moveSrc, int moveDst, int moveLength)
    {
        assert moveSrc >= 0 && moveSrc + moveLength <= length;
        assert moveDst >= 0 && moveDst + moveLength <= length;
        System.arraycopy(array, moveSrc, array, moveDst, moveLength);
    }
    
    public void fill(int start, int stop, float value)
    {
        assert start >= 0 && stop >= 0;
        if (stop <= start)
            return;
        if (stop > length)
            enlarge(stop);
        java.util.Arrays.fill(array, start, stop, value);
    }
    
    final private void enlarge(int newLength)
    {
        if (newLength <= array.length)
        {
            length = newLength;
        }
        else
        {
            // Capacity at least doubles, else becomes newLength: 16 slots with enlarge(40) become
            // 40.
            int length2 = array.length * 2;
            if (newLength > length2)
                length2 = newLength;
            float[] newarray = new float[length2];
            System.arraycopy(array, 0, newarray, 0, length);
            if (DEFAULT != 0)
                Arrays.fill(newarray, length, length2, DEFAULT);
            array = newarray;
            length = newLength;
        }
    }

    public FloatIterator iterator()
    {
        return new FloatSequence()
        {
            int index = 0;
            public boolean hasNext()
            { if (index < EnlargingFloatArray.this.length) return true; else return false; }
            public float next() 
            { return EnlargingFloatArray.this.get(index++); }
        };
    }

    public float[] toArray(float[] a)
    {
        if (a == null || a.length != size())
            a = new float[size()];
        System.arraycopy(array, 0, a, 0, length);
        return a;
    }
    
    public String toString()
    {
        String returnValue = "";
        for (int i = 0; i < length; ++i)
        {
            returnValue += " " + array[i];
        }
        returnValue += "\n";
        return returnValue;
    }
    public void appendTo(ToString s)
    {
        s.append("length", length);
        // Passes the whole backing array, spare capacity included.
        s.append("array", array);
    }
}
