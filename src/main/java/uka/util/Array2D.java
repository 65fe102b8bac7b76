/*
 * Stores a fixed-size two-dimensional grid of object references in one flat array, with the first
 * index varying fastest. Both forms of get and set go through getPosition, and the stride getters
 * describe the same layout.
 */
package uka.util;

import java.io.Serializable;

public final class Array2D implements Serializable {
	
	private final int size0;
	private final int size1;
	
	private final Object[]  data; 
	
	// Construction ----------
	
	public Array2D(final int[] size) {
		this(size[0], size[1]);
	}
	
	public Array2D(final int size0, final int size1) {
		this.size0 = size0;
		this.size1 = size1;
		
		// The flat length is size0*size1, so a zero in either dimension gives an empty array and
		// every access then throws.
		int size = size0*size1;
		this.data  = new Object[size]; 
	}

	// Reading/Writing Data ----------

	public Object get(final int[] index) { return get(index[0], index[1]); }
	public Object get(final int  index0, final int  index1) {
		return data[getPosition(index0, index1)];
	}
	
	public void set(final int[] index, final Object  value) { set(index[0], index[1], value); }
	public void set(final int  index0, final int  index1, final Object  value) {
		data[getPosition(index0, index1)] = value;
	}
	
	// Getting Size and Strides ----------
	
	public int[] getSize() { return new int[] {size0, size1}; }
	public int getSize0() { return size0; } 
	public int getSize1() { return size1; }
	
	protected final int getPosition(final int[] index) { return getPosition(index[0], index[1]); }
	protected final int getPosition(final int  index0, final int  index1) {
		// Example: with size0=3, cell (2,1) maps to 1*3+2=5. Only the flat array bound is checked,
		// so an index0 at or above size0 reaches a cell of the next index1 row.
		return index1 * size0 + index0;
	}
	
	// Getting Strides ----------
	
	public int[] getStride() { return new int[] {getStride0(), getStride1()}; }
	public int getStride0() { return 1;     } 
	public int getStride1() { return size0; }
	
}
