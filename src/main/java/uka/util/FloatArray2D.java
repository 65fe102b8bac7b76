/*
 * Fixed-size 2D grid of floats in one flat array with index0 varying fastest, so element (i0,i1)
 * is at i1*size0+i0 and each index1 value selects a contiguous run of size0 floats. The stride
 * getters report that layout, and write and read move whole runs of index1 values to and from the
 * binary streams.
 */
package uka.util;

import java.io.IOException;
import java.io.Serializable;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

/**
 * This class implements two dimensional array-like data structure.
 *
 */
public final class FloatArray2D implements Serializable
{
    private final int size0, size1;
    private final float[] data;

    public FloatArray2D(int[] size) {
	this(size[0],size[1]);
    }

    public FloatArray2D(int size0, int size1) {
	this.size0=size0;
	this.size1=size1;
	int size=size0*size1;
	data=new float[size];
    }

    public float get(int[] index) {
	return get(index[0],index[1]);
    }

    public float get(int index0, int index1) {
	return data[getPosition(index0,index1)];
    }

    public void set(int[] index, float value) {
	set(index[0],index[1],value);
    }

    public void set(int index0, int index1, float value) {
	data[getPosition(index0,index1)]=value;
    }

    public void inc(int index0, int index1, float value) {
	data[getPosition(index0,index1)]+=value;
    }

    public int[] getSize() {
	return new int[]{size0,size1};
    }

    public int getSize0() {
	return size0;
    }

    public int getSize1() {
	return size1;
    }

    protected final int getPosition(int[] index) {
	return getPosition(index[0],index[1]);
    }

    protected final int getPosition(int index0, int index1) {
	// Example: with size0 4, (1,2) is at 2*4+1 = 9; indexes are not range-checked, so an index0 at
	// or past size0 reaches the next column.
	return index1*size0+index0;
    }

    public int[] getStride() {
	return new int[]{getStride0(),getStride1()};
    }

    public int getStride0() {
	return 1;
    }

    public int getStride1() {
	return size0;
    }

    public void write(BinaryOutputStream s, int start1, int stop1) throws IOException {
	// Covers index1 from start1 up to but not including stop1, which is (stop1-start1)*size0
	// floats starting at start1*size0.
	s.writeHugeFloatArray(data,start1*size0,(stop1-start1)*size0);
    }

    public void read(BinaryInputStream s, int start1, int stop1) throws IOException {
	s.readHugeFloatArray(data,start1*size0,(stop1-start1)*size0);
    }
}
