package uka.util;

import java.io.IOException;
import java.io.Serializable;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

/**
 * Elements are stored in one flat array, with the first index varying fastest. Whole ranges of the
 * second index are therefore contiguous, which the slice read and write depend on.
 */
public final class IntArray2D implements Serializable {

// instance constants ..........................................................

/** The first dimension of this array. */
private final int size0;

/** The second dimension of this array. */
private final int size1;

// instance variables ..........................................................
private final int[] data;

/** Construct a new array with the given size. */
public IntArray2D(int[] size) {
	// size must hold at least two elements; only the first two are used.
	this(size[0], size[1]);
}

/** Construct a new array with the given size. */
public IntArray2D(int size0, int size1)
{
	this.size0 = size0;
	this.size1 = size1;
	// size0 * size1 must fit in an int.
	final int size = size0*size1;
	this.data = new int[size];
}

// get/set .....................................................................

/** Get the element at index.
    @param index Indices of the element.
    @return element at index.
 */
public int get(final int[] index) {
	return get(index[0], index[1]);
}

/** Get the element at index.
    @param index0 First index of the element.
    @param index1 Second index of the element.
    @return element at index.
 */
public int get(final int index0, final int index1) {
	return data[getPosition(index0, index1)];
}

/** Assign value to the element index.
    @param index Index of the element.
    @param value The value.
 */
public void set(final int[] index, final int value) {
	set(index[0], index[1], value);
}

/** Assign value to the element index.
    @param index0 First index of the element.
    @param index1 Second index of the element.
    @param value The value.
 */
public void set(final int index0, final int index1, final int value) {
	data[getPosition(index0, index1)] = value;
}

/** Add value to the element index.
    @param index0 First index of the element.
    @param index1 Second index of the element.
    @param value The value to add to the target.
 */
public void inc(final int index0, final int index1, final int value) {
	data[getPosition(index0, index1)] += value;
}

/** Return the size of this array.
    @return The size of this array.
 */
public int[] getSize() {
	// A new array is returned on each call, so callers may modify it freely.
	return new int[] {size0, size1};
}

/** Return the size of this array in the first dimension.
    @return The size of the first dimension.
 */
public int getSize0() {
	return size0;
}

/** Return the size of this array in the second dimension.
    @return The size of the second dimension.
 */
public int getSize1() {
	return size1;
}

// element positions ...........................................................

/** Returns the array position of the point denoted by <tt>index</tt>.
    @param index The 2-dimensional coordinates of the point. 
 */
protected final int getPosition(final int[] index) {
	return getPosition(index[0], index[1]);
}

/** Returns the array position of the point denoted by <tt>index0</tt> and <tt>index1</tt>.
    @param index0 First coordinate of the point.
    @param index1 Second coordinate of the point.
 */
protected final int getPosition(final int index0, final int index1) {
	// Neither index is checked against its own dimension, so an overflowing index0 lands in the
	// next row. With size0 3, position (2,1) is 5, and (3,0) aliases (0,1) at position 3.
	return index1*size0+index0;
}

/** Returns the elements stride in each dimension.
    @return The strides.
 */
public int[] getStride() { return new int[] {getStride0(), getStride1()}; }

/** Returns the elements stride in the first dimension.
    @return The stride.
 */
public int getStride0() { return 1; }

/** Returns the elements stride in the second dimension.
    @return The stride.
 */
public int getStride1() { return size0; }

// load/store ..................................................................

/** Write a slice to an output stream.
    @param stream The output stream.
    @param start1 Start index in the second dimension.
    @param stop1 Exclusive stop index in the second dimension.
 */
public void write(BinaryOutputStream stream, int start1, int stop1)
throws IOException {
	// Covers whole rows start1 up to stop1. With size0 4, start1 2 and stop1 5, that is 12 ints
	// starting at position 8.
	stream.writeHugeIntArray(data, start1*size0, (stop1-start1)*size0);
}

/** Read a slice from an input stream.
    @param stream The input stream.
    @param start1 Start index in the second dimension.
    @param stop1 Exclusive stop index in the second dimension.
 */
public void read(BinaryInputStream stream, int start1, int stop1)
throws IOException {
	// Must use the same size0 and slice bounds as the matching write, or the data shifts between
	// rows.
	stream.readHugeIntArray(data, start1*size0, (stop1-start1)*size0);
}

}
