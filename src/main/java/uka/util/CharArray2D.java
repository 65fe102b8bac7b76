package uka.util;

import java.io.IOException;
import java.io.Serializable;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

/**
 * An efficient two dimensional array for char values. It uses a
 * one-dimensional char array.
 *
 */
public final class CharArray2D implements Serializable {

	/**
	 * Size of first dimension.
	 */
	private final int size0;

	/**
	 * Size of second dimension.
	 */
	private final int size1;

	/**
	 * Array for data.
	 */
	private final char[] data;

	/**
	 * Constructor which allocates a two dimensional array for <code>size[0]</code>
   * rows and <code>size[1]</code> columns.
	 */
	public CharArray2D(final int[] size) {
    // Only the first two entries of size are read. A shorter array throws
    // ArrayIndexOutOfBoundsException.
    this(size[0], size[1]);
	}

	/**
	 * Constructor which allocates a two dimensional array for 
   * <code>size0</code> rows and <code>size1</code> columns.
	 */
	public CharArray2D(final int size0, final int size1) {

    /** Store for internal use. */
    this.size0 = size0;
    this.size1 = size1;

    /** Allocate data array. */
    final int size = size0 * size1;
    this.data = new char[size];
	}

	
  /**
   * Get data value.
   * @param index Assumed to have length 2, index of value.
   * @return data value.
   */
  public char get(final int[] index) {
    return get(index[0], index[1]);
  }

	/**
	 * Get data value.
	 * 
	 * @param index0 First index.
	 * @param index1 Second index.
	 * @return data value.
	 */
	public char get(final int index0, final int index1) {
		return data[getPosition(index0, index1)];
	}

	/**
	 * Set data value.
   * @param index Assumed to have length 2, index of value.
   * @param value The value.
   */
	public void set(final int[] index, final char value) { set(index[0], index[1], value); }

  /**
	 * Set data value.
	 * 
	 * @param index0 First index.
	 * @param index1 Second index.
	 * @param value The value.
   */
	public void set(final int index0, final int index1, final char value) {
		data[getPosition(index0, index1)] = value;
	}

	/**
   * Increment data value.
   * @param index0 First index.
   * @param index1 Second index.
   * @param value The value.
   */
  public void inc(final int index0, final int index1, final char value) {
    // Compound assignment narrows to char, so the sum wraps modulo 65536. For example, 65535 + 2
    // stores 1.
    data[getPosition(index0, index1)] += value;    
  }
  
	/**
	 * Get size.
	 * 
	 * @return Size
	 */
	public int[] getSize() {
		// A new array is returned on each call, so callers may change it freely.
		return new int[] { size0, size1 };
	}
	
	/**
   * Get size.
   * 
   * @return Size[0]
   */
  public int getSize0() {
    return size0;
  }
  
  /**
   * Get size.
   * 
   * @return Size[1]
   */
  public int getSize1() {
    return size1;
  }

	/**
   * Compute position in <code>data</code> array.
   * @param index Index (assumed to have length 2).
   * @return Computed position.
   */
  protected final int getPosition(final int[] index) {
    return getPosition(index[0], index[1]);
  }

  /**
   * Compute position in <code>data</code> array.
   * @param index0 First index.
   * @param index1 Second index.
   * @return Computed position.
   */
  protected final int getPosition(final int index0, final int index1) {
    // Layout is column-major: index0 varies fastest. For example, with size0 = 4, (1, 2) maps to
    // 2*4 + 1 = 9. Indices are not checked one by one. An index0 of size0 or more spills into the
    // next column, and only a position outside data throws.
    return index1 * size0 + index0;
  }

  /**
   * Get array stride vector.
   * @return Stride vector.
   */
  public int[] getStride() {
    return new int[] {getStride0(), getStride1()};
  }
  
  /**
   * Get stride in first dimension.
   * @return Stride.
   */
  public int getStride0() {
    // Matches getPosition: adjacent index0 values are neighbours in data.
    return 1;
  }
  
  /**
   * Get stride in second dimension.
   * @return Stride.
   */
  public int getStride1() {
    // Moving index1 by one skips a whole column of size0 chars.
    return size0;
  }

  
  /**
   * Write data to stream.
   * 
   * @param out stream (assumed to be non-{@code null})
   * @throws IOException 
   */
  public void write(final BinaryOutputStream out, final int first1, final int stop1) 
    throws IOException 
  {
    // Transfers whole columns first1 (inclusive) to stop1 (exclusive). For example, size0 = 4,
    // first1 = 2, stop1 = 5 gives offset 8 and 12 chars. read must be called with the same range.
    out.writeHugeCharArray(this.data, first1 * size0, (stop1 - first1) * size0);
  }

  /**
   * Read data from stream.
   * 
   * @param in stream (assumed to be non-{@code null})
   * @throws IOException 
   */
  public void read(final BinaryInputStream in, final int first1, final int stop1) 
    throws IOException 
  {
    // Overwrites the same column range that write produced. The array must already have this
    // shape.
    in.readHugeCharArray(this.data, first1 * size0, (stop1 - first1) * size0);
  }

}
