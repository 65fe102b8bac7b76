package uka.util;

import java.io.IOException;
import java.io.Serializable;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

/**
 * Implementation of an fast {@code double[size0,size1]} 2-dimensional array.
 */
public final class DoubleArray2D implements Serializable {
    private final int size0;
    private final int size1;
    private final double[] data;

    /**
     * Construct a {@code size[0],size[1]} array.
     * 
     * @param size Size of the array.
     */
    public DoubleArray2D(int size[]) {
        this(size[0], size[1]);
    }

    /**
     * Construct a {@code size0,size1} array.
     * 
     * @param size0 Size of the 1st dimension of the array. 
     * @param size1 Size of the 2nd dimension of the array. 
     */
    public DoubleArray2D(int size0, int size1) {
        this.size0 = size0;
        this.size1 = size1;
        // size0 * size1 must fit in an int. A negative product makes the array allocation throw.
        int size = size0 * size1;
        data = new double[size];
    }

    /**
     * Get the element at the specified position.
     * 
     * @param index 2-D index of the element.
     * @return The value of the element at given position.
     */
    public double get(int index[]) {
        return get(index[0], index[1]);
    }

    /**
     * Get the element at the specified position.
     * 
     * @param index0 0th (row) index of the element. 
     * @param index1 1st (column) index of the element. 
     * @return The value of the element at given position.
     */
    public double get(int index0, int index1) {
        return data[getPosition(index0, index1)];
    }

    /**
     * Set the element at the specified position.
     * 
     * @param index 2-D index of the element.
     * @param value new value of the element.
     */
    public void set(int index[], double value) {
        set(index[0], index[1], value);
    }

    /**
     * Set the element at the specified position.
     * 
     * @param index0 0th (row) index of the element. 
     * @param index1 1st (column) index of the element. 
     * @param value new value of the element.
     */
    public void set(int index0, int index1, double value) {
        data[getPosition(index0, index1)] = value;
    }


    /**
     * Adds to the stored value instead of replacing it.
     */
    public void inc(int index0, int index1, double value) {
        data[getPosition(index0, index1)] += value;
        
    }

    /**
     * Get the size of each of the two dimensions.
     * 
     * @return Size of each of the two dimensions.
     */
    public int[] getSize() {
        return new int[] { size0, size1 };
    }

    /**
     * Get the size of the 1st dimension.
     * 
     * @return Size of the 1st dimension.
     */
    public int getSize0() {
        return size0;
    }

    /**
     * Get the size of the 2nd dimension.
     * 
     * @return Size of the 2nd dimension.
     */
    public int getSize1() {
        return size1;
    }

    /**
     * Get the 1D-index of the element at specified position.
     * 
     * @param index 2-D index of the element.
     * @return 1-D index of the element.
     */
    protected final int getPosition(int index[]) {
        return getPosition(index[0], index[1]);
    }

    /**
     * Get the 1D-index of the element at specified position.
     * 
     * @param index0 0th (row) index of the element. 
     * @param index1 1st (column) index of the element. 
     * @return 1-D index of the element.
     */
    protected final int getPosition(int index0, int index1) {
        // Column-major layout: index0 varies fastest. With size0 = 3, element (1, 2) sits at 2 * 3
        // + 1 = 7. The indices are not checked one by one, so an index0 past size0 silently lands
        // in the next column.
        return index1 * size0 + index0;
    }

    /**
     * Get stride of each of the two dimensions.
     * 
     * @return An array with two elements - stride of each dimension. 
     */
    public int[] getStride() {
        return new int[] { getStride0(), getStride1() };
    }

    /**
     * Get stride of the 0th dimension.
     * 
     * @return Dimension of the 0th stride.
     */
    public int getStride0() {
        return 1;
    }

    /**
     * Get stride of the 1st dimension.
     * 
     * @return Dimension of the 1st stride.
     */
    public int getStride1() {
        // Moving one step in index1 skips a whole column of size0 elements.
        return size0;
    }

    
    public void write(BinaryOutputStream s, int start1, int stop1) throws IOException {

        // Whole columns start1 to stop1 - 1 are contiguous in column-major order. With size0 = 4,
        // start1 = 2 and stop1 = 5, this writes 12 values from offset 8.
        s.writeHugeDoubleArray(data, start1 * size0, (stop1-start1)*size0);

    }
    
    public void read(BinaryInputStream s, int start1, int stop1) throws IOException {

        // Must be given the same column range and sizes that the matching write used, or values
        // land in the wrong cells.
        s.readHugeDoubleArray(data, start1*size0, (stop1-start1)*size0);

    }

}
