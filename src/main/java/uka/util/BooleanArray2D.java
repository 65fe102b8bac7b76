/*
 * Stores a fixed-size two-dimensional grid of booleans in one flat array, with the first index
 * varying fastest. It can also write or read a band of whole index1 rows through a binary stream.
 * Each row is size0 contiguous entries, so such a band is one contiguous slice of the array.
 */
package uka.util;

import java.io.IOException;
import java.io.Serializable;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

public final class BooleanArray2D implements Serializable {
	
	private final int size0;
	private final int size1;
	
	private final boolean[]  data; 
	
	// Construction ----------
	
	public BooleanArray2D(final int[] size) {
		this(size[0], size[1]);
	}
	
	public BooleanArray2D(final int size0, final int size1) {
		this.size0 = size0;
		this.size1 = size1;
		
		int size = size0*size1;
		this.data  = new boolean[size]; 
	}

	// Reading/Writing Data ----------

	public boolean get(final int[] index) { return get(index[0], index[1]); }
	public boolean get(final int  index0, final int  index1) {
		return data[getPosition(index0, index1)];
	}
	
	public void set(final int[] index, final boolean  value) { set(index[0], index[1], value); }
	public void set(final int  index0, final int  index1, final boolean  value) {
		data[getPosition(index0, index1)] = value;
	}
	
	// Getting Size and Strides ----------
	
	public int[] getSize() { return new int[] {size0, size1}; }
	public int getSize0() { return size0; } 
	public int getSize1() { return size1; }
	
	protected final int getPosition(final int[] index) { return getPosition(index[0], index[1]); }
	protected final int getPosition(final int  index0, final int  index1) {
		// Example: with size0=4, cell (1,2) maps to 2*4+1=9.
		return index1 * size0 + index0;
	}
	
	// Getting Strides ----------
	
	public int[] getStride() { return new int[] {getStride0(), getStride1()}; }
	public int getStride0() { return 1;     } 
	public int getStride1() { return size0; }
	
	// Reading/Writing Data ----------

	public void write(BinaryOutputStream s, int start1, int stop1) throws IOException {
		// Rows start1 up to but not including stop1 are sent; with size0=4, start1=1 and stop1=3
		// this gives offset 4 and length 8.
		s.writeHugeBooleanArray(data, start1*size0, (stop1-start1)*size0);
	}

	public void read(BinaryInputStream s, int start1, int stop1) throws IOException {
		// This fills the same slice that write sends, so both sides must use the same size0 and
		// row range.
		s.readHugeBooleanArray(data, start1*size0, (stop1-start1)*size0);
	}
	
}
