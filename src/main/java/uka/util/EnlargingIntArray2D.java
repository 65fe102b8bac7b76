package uka.util;

import java.io.Serializable;

/**
 * Variable sized array of int primitives with two dimensions.
 */
public class EnlargingIntArray2D implements Serializable {
	/**
	 * Element (index0, index1) sits at index1 * stride0 + index0, so runs along dimension 0 are
	 * contiguous. setSize keeps stride0 >= size0 and stride1 >= size1, and data.size() equals
	 * stride0 * stride1.
	 */
	private int stride0, stride1;
	private int size0, size1;
	private final EnlargingIntArray data;

	/**
	 * The strides start equal to the sizes, with no spare room.
	 */
	public EnlargingIntArray2D(int size0, int size1) {
        this.stride0 = this.size0 = size0;
        this.stride1 = this.size1 = size1;
		this.data = new EnlargingIntArray(getDataSize(stride0, stride1));
	}

	/**
	 * Constructs an EnlargingIntArray2D as copy of another one.
	 * 
	 * @param other
	 *            the array to copy.
	 */
	public EnlargingIntArray2D(EnlargingIntArray2D other) {
		// The copy has strides equal to the sizes, so any slack in other is not carried over.
		this(other.getSize0(), other.getSize1());
		copy(other, 0, 0, this, 0, 0, this.size0, this.size1);
	}

    /**
     * Returns 0 rather than failing for indices outside the logical size. The data array is built
     * with a default of 0.
     */
    public int test(int index0, int index1) {
        return isValidIndex(index0, index1) ? get(index0, index1) : 0;
    }

	/**
	 * @param index0
	 *            The first index.
	 * @param index1
	 *            The second index.
	 * @return The element under these indices.
	 */
	public int get(int index0, int index1) {
		assert isValidIndex(index0, index1);
		return data.get(getPosition(index0, index1));
	}

	/**
	 * Assigns an int value to the element under the given indices in the
	 * internal array.
	 * 
	 * The array grows if the indices lie outside of its current size.
	 * 
	 * @param index0
	 *            The first index.
	 * @param index1
	 *            The second index.
	 * @param value
	 *            The int value.
	 * @return The int value.
	 */
	public int set(int index0, int index1, int value) {
		if (index0 >= this.size0 || index1 >= this.size1) {
			setSize(Math.max(index0 + 1, this.size0), Math.max(index1 + 1,
					this.size1));
		}
		assert isValidIndex(index0, index1);
		int result = data.set(getPosition(index0, index1), value);
		// setSize has already sized data to cover every position, so data.set never grows it.
		assert data.size() == getDataSize(stride0, stride1);
		return result;
	}

	/**
	 * Fills the array in the range [start0, stop0) x [start1, stop1) with the
	 * given value.
	 * 
	 * @param start0
	 *            The start index of dimension 0.
	 * @param stop0
	 *            The stop index of dimension 0.
	 * @param start1
	 *            The start index of dimension 1.
	 * @param stop1
	 *            The stop index of dimension 1.
	 * @param value
	 *            The value to fill with.
	 */
	public void fill(int start0, int start1, int stop0, int stop1, int value) {
		assert start0 >= 0 && start1 >= 0 && stop0 >= 0 && stop1 >= 0 : "negative bounds: start0="
				+ start0
				+ ", start1="
				+ start1
				+ ", stop0="
				+ stop0
				+ ", stop1=" + stop1;
		// Empty or inverted ranges return before any growth.
		int cnt0 = stop0 - start0;
		int cnt1 = stop1 - start1;
		if (cnt0 <= 0 || cnt1 <= 0) {
			return;
		}
		if (stop0 > size0 || stop1 > size1) {
			setSize(Math.max(stop0, size0), Math.max(stop1, size1));
		}
		// Since stride0 >= size0 >= stop0, the else branch runs only when cnt0 equals stride0,
		// that is, for whole rows starting at 0. Those rows are contiguous and are filled in one
		// call that ends at stop1 * stride0. Otherwise each index1 row is filled separately so the
		// slack between size0 and stride0 is skipped.
		if (cnt0 < stride0) {
			for (int index1 = start1; index1 < stop1; ++index1) {
				int startPos = getPosition(start0, index1);
				data.fill(startPos, startPos + cnt0, value);
			}
		} else {
			data.fill(getPosition(start0, start1), getPosition(stop0, stop1 - 1), value);
		}
		assert data.size() == getDataSize(stride0, stride1);
	}

	/**
	 * Changes the size of the array to the specified size.
	 * 
	 * The new elements of the array will be 0.
	 * 
	 * @param newSize0
	 *            The new dim 0 size.
	 * @param newSize1
	 *            The new dim 1 size.
	 */
	public void setSize(int newSize0, int newSize1) {
		// Strides grow to at least double and shrink only once the size is at most half the
		// stride. With stride0 8: newSize0 9 gives 16, 20 gives 20, 5 keeps 8, and 4 gives 4.
		int newStride0 = stride0, newStride1 = stride1;
		if (newSize0 > stride0) {
			newStride0 = Math.max(newSize0, 2 * stride0);
		} else if (newSize0 <= stride0 / 2) {
			newStride0 = newSize0;
		}
		if (newSize1 > stride1) {
			newStride1 = Math.max(newSize1, 2 * stride1);
		} else if (newSize1 <= stride1 / 2) {
			newStride1 = newSize1;
		}

		int newDataSize = getDataSize(newStride0, newStride1);
		// Data is grown before the moves so that their destinations exist, and shrunk only
		// afterwards so that no row is cut off before it has been moved.
		if (newDataSize > this.data.size()) {
			this.data.setSize(newDataSize);
		}

		// Only stride0 enters the position, so a change of stride1 alone needs no moves.
		if (newStride0 != this.stride0) {
			int moveLength = this.size0;
			if (newStride0 > this.stride0) {
				/*
				 * Move backwards when the new value of stride0 is greater than
				 * the old one.
				 */
				for (int start1 = Math.min(this.size1, newSize1) - 1; start1 >= 0; --start1) {
					// Rows move to higher positions, so moving the early rows first would
					// overwrite later rows before they are read. When stride0 grows from 4 to 8,
					// row 1 moves from 4 to 8, where row 2 still lies.
					int moveSrc = getPosition(0, start1);
					int moveDst = getPosition(newStride0, newStride1, 0, start1);

					data.move(moveSrc, moveDst, moveLength);
				}
			} else {
				// Rows move to lower positions, so going from the first row leaves later rows
				// intact until they are moved.
				for (int start1 = 0; start1 < this.size1; ++start1) {
					int moveSrc = getPosition(0, start1);
					int moveDst = getPosition(newSize0, newSize1, 0, start1);
					data.move(moveSrc, moveDst, moveLength);
				}
			}
		}

		if (newDataSize < data.size()) {
			data.setSize(newDataSize);
		}

		// The fields are updated before the fill so that it computes positions with the new
		// strides.
		int oldSize0 = this.size0;
		int oldSize1 = this.size1;
		this.stride0 = newStride0;
		this.stride1 = newStride1;
		this.size0 = newSize0;
		this.size1 = newSize1;

		if (oldSize0 < newStride0) {
			this.fill(oldSize0, 0, newSize0, newSize1, 0);
		}
		this.fill(0, oldSize1, newSize0, newSize1, 0);

		assert data.size() == getDataSize(stride0, stride1);
	}

	/**
	 * Clears the array and sets the sizes of all dimensions to 0.
	 */
	public void clear() {
		// Zero strides let the next setSize take the requested sizes directly as strides.
		this.stride0 = 0;
		this.size0 = 0;
		this.stride1 = 0;
		this.size1 = 0;
		data.clear();
	}

	/**
	 * Checks if the index requisite for accessing the stored elements are in
	 * range.
	 * 
	 * @param index0
	 *            the index of the first dimension.
	 * @param index1
	 *            the index of the second dimension.
	 * @return <tt>true</tt> if <tt>0 <= index0 < size0</tt> and
	 *         <tt>0 <= index1 < size1</tt>.
	 */
	public boolean isValidIndex(int index0, int index1) {
		return index0 >= 0 && index0 < size0 && index1 >= 0 && index1 < size1;
	}

	/**
	 * @return the size of the first dimension of the rectangular logical array.
	 */
	public int getSize0() {
		return this.size0;
	}

	/**
	 * @return the size of the second dimension of the rectangular logical
	 *         array.
	 */
	public int getSize1() {
		return this.size1;
	}

	/**
	 * Applies a permutation to the first dimension of the array, starting from
	 * the start index and ending at the stop index.
	 * 
	 * @param permutation
	 *            the permutation to be applied.
	 */
	public void permute0(Permutation permutation) {
		int start0 = Math.min(this.size0, permutation.getStart());
		int stop0 = Math.min(this.size0, permutation.getStop());
		int cnt0 = stop0 - start0;
		if (cnt0 <= 0)
			return;
		// Rows of the range are gathered in a temporary array and copied back, so the permutation
		// must map [start0, stop0) onto itself. Each copy moves one element per index1.
		EnlargingIntArray2D tmp = new EnlargingIntArray2D(cnt0, this.size1);
		for (int src0 = start0; src0 < stop0; ++src0) {
			int dst0 = permutation.compute(src0);
			copy(this, src0, 0, tmp, dst0 - start0, 0, 1, this.size1);
		}
		copy(tmp, 0, 0, this, start0, 0, cnt0, this.size1);
	}

	/**
	 * Applies a permutation to the second dimension of the array, starting from
	 * the start index and ending at the stop index.
	 * 
	 * @param permutation
	 *            the permutation to be applied.
	 */
	public void permute1(Permutation permutation) {
		int start1 = Math.min(this.size1, permutation.getStart());
		int stop1 = Math.min(this.size1, permutation.getStop());
		int cnt1 = stop1 - start1;
		if (cnt1 <= 0)
			return;
		// Same approach for dimension 1. Each copy moves one contiguous run of size0 elements.
		EnlargingIntArray2D tmp = new EnlargingIntArray2D(this.size0, cnt1);
		for (int src1 = start1; src1 < stop1; ++src1) {
			int dst1 = permutation.compute(src1);
			copy(this, 0, src1, tmp, 0, dst1 - start1, this.size0, 1);
		}
		copy(tmp, 0, 0, this, 0, start1, this.size0, cnt1);
	}

	/**
	 * Copies a block of <tt>length0</tt> x <tt>length1</tt> elements from the
	 * source array to the destination array.
	 * 
	 * @param srcIndex0
	 *            The source index of dimension 0.
	 * @param srcIndex1
	 *            The source index of dimension 1.
	 * @param dstIndex0
	 *            The destination index of dimension 0.
	 * @param dstIndex1
	 *            The destination index of dimension 1.
	 * @param length0
	 *            The number of elements to copy in dimension 0.
	 * @param length1
	 *            The number of elements to copy in dimension 1.
	 */
	public static void copy(EnlargingIntArray2D src, int srcIndex0, int srcIndex1,
			EnlargingIntArray2D dst, int dstIndex0, int dstIndex1,
			int length0, int length1) {
		// Copies one contiguous run of length0 elements per index1 step. The sizes of neither side
		// are checked or updated.
		for (int index1 = 0; index1 < length1; ++index1) {
			EnlargingIntArray.copy(src.data, src.getPosition(srcIndex0, srcIndex1 + index1),
					dst.data, dst.getPosition(dstIndex0, dstIndex1 + index1), length0);
		}
	}

	/**
	 * Computes the corresponding position in internal the array for a given set
	 * of indices.
	 * 
	 * @param stride0
	 *            the stride of dimension 0.
	 * @param stride1
	 *            the stride of dimension 1.
	 * @param index0
	 *            the index of dimension 0.
	 * @param index1
	 *            the index of dimension 1.
	 * @return The corresponding position
	 */
	protected static int getPosition(int stride0, int stride1, int index0, int index1) {
        // stride1 does not affect the position; it only enters getDataSize. With stride0 4, (1, 2)
        // maps to 9.
        return index1 * stride0 + index0;
	}
	
	protected static int getDataSize(int stride0, int stride1) {
		return stride0 * stride1;
	}

	protected final int getPosition(int index0, int index1) {
		return getPosition(stride0, stride1, index0, index1);
	}

	public String toString() {
		String returnValue = "";
		for (int i = 0; i < size0; i++) {
			for (int j = 0; j < size1; j++) {
				returnValue += " " + data.get(getPosition(i, j));
			}
			returnValue += "\n";
			returnValue += "\n";
		}
		returnValue += "\n";
		return returnValue;
	}
}
