package uka.util;

import java.io.Serializable;

public class EnlargingBooleanArray2D implements Serializable
{


	/**
	 * number of elements in the first dimension of the underlying
	 * {@link EnlargingBooleanArray}. this array will be enlarged if a larger array
	 * is needed. on the other hand it will be truncated if the array becomes
	 * smaller, i.e. {@code size0 <= stride0}.
	 */
	private int stride0;
	/**
	 * stride of the second dimension of the underlying {@link EnlargingBooleanArray}.
	 */
	private int stride1;

	/**
	 * size of the first dimension. the size0 is neccessarily less or equal stride0.
	 */
	private int size0;
	/**
	 * size of the second dimension. the size1 is neccessarily less or equal stride1.
	 */
	private int size1;

	/**
	 * the underlying array
	 */
	private final EnlargingBooleanArray data;

	/**
	 * allocate a new array with the fixed sizes
	 */
	public EnlargingBooleanArray2D(int size0, int size1) {
		// Strides start equal to the sizes, so the backing array holds exactly size0 * size1
		// slots; (3, 4) gives 12.
		this.stride0 = this.size0 = size0;
		this.stride1 = this.size1 = size1;
		this.data = new EnlargingBooleanArray(getDataSize(stride0, stride1));
	}

	/**
	 * create a copy of the specified array
	 */
	public EnlargingBooleanArray2D(EnlargingBooleanArray2D other) {
		this(other.getSize0(), other.getSize1());
		copy(other, 0, 0, this, 0, 0, size0, size1);
	}

	/**
	 * Negative or out-of-range indices yield false, the same value as a stored false.
	 */
	public boolean test(int index0, int index1) {
		if (isValidIndex(index0, index1)) {
			return get(index0, index1);
		} else {
			return false;
		}
	}

	/**
	 * get the value for the specified indices.
	 * the indices must be valid.
	 */
	public boolean get(int index0, int index1) {
		assert isValidIndex(index0, index1);
		return data.get(getPosition(index0, index1));
	}

	/** 
	 * change the element at position <code>{index0, index1}</code> to <code>value</code>.
	 * If the array is too small, enlarge it.
	 */
	public boolean set(int index0, int index1, boolean value) {
		// This check only grows the array. A negative index is caught only by the assertion below.
		if (index0 >= size0 || index1 >= size1) {
			setSize(Math.max(index0 + 1, size0), Math.max(index1 + 1, size1));
		}
		assert isValidIndex(index0, index1);
		boolean result = data.set(getPosition(index0, index1), value);
		assert data.size() == getDataSize(stride0, stride1);
		return result;
	}

	/**
	 * fill a region of the array.
	 * if the array is too small, enlarge it. 
	 */
	public void fill(int start0, int start1, int stop0, int stop1, boolean value) {
		assert start0 >= 0 && start1 >= 0 && stop0 >= 0 && stop1 >= 0
		: "negative bounds: start0=" + start0 + ", start1=" + start1 + ", stop0=" + stop0 + ", stop1=" + stop1;
		int cnt0 = stop0 - start0;
		int cnt1 = stop1 - start1;
		// Empty or inverted ranges return before any enlargement.
		if (cnt0 <= 0 || cnt1 <= 0) {
			return;
		}
		if (stop0 > size0 || stop1 > size1) {
			setSize(Math.max(stop0, size0), Math.max(stop1, size1));
		}
		// Index0 is contiguous in the linear layout, so each column is a separate run of cnt0
		// slots starting at stride0 * index1.
		if (cnt0 < stride0) {
			//fill the array in chunks
			for (int index1 = start1; index1 < stop1; index1++) {
				int startPos = getPosition(start0, index1);
				data.fill(startPos, startPos + cnt0, value);
			}
		} else {
			// Here the range spans the whole stride, so adjacent columns form one run.
			data.fill(getPosition(start0, start1), getPosition(stop0, stop1 - 1), value);
		}
		assert data.size() == getDataSize(stride0, stride1);
	}

	/**
	 * change the size of the array. if a size is too large decrease the size,
	 * if it is too small enlarge it.
	 */
	public void setSize(int newSize0, int newSize1) {
		//find the new stride
		int newStride0 = stride0;
		int newStride1 = stride1;
		// A stride grows to at least double its old value and shrinks only when the new size is at
		// most half of it. Stride 4 with new size 5 becomes 8, and with 20 becomes 20. Stride 8
		// with new size 5 stays 8.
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

		//enlarge the data array if necessary
		if (newDataSize > data.size()) {
			data.setSize(newDataSize);
		}
		//move data accordingly
		if (newStride0 != stride0) {
			//stride0 changes; when enlarging, do the array move from back
			//to front, because old and new arrays _may_ overlap.
			int blockSize = size0;
			int start0 = 0;
			if (newStride0 > stride0) {
				// A larger stride0 moves columns to higher offsets. Going from the last column
				// back keeps unmoved columns intact. From stride 2 to 4, column 1 moves from 2 to
				// 4.
				for (int start1 = Math.min(size1, newSize1) - 1; start1 >= 0; start1--) {
					int moveSrc = getPosition(start0, start1);
					int moveDst = getPosition(newStride0, newStride1, start0, start1);
					data.move(moveSrc, moveDst, blockSize);
				}
			} else {
				//newStride0 < stride0
				for (int start1 = 0; start1 < size1; start1++) {
					int moveSrc = getPosition(start0, start1);
					int moveDst = getPosition(newSize0, newSize1, start0, start1);
					data.move(moveSrc, moveDst, blockSize);
				}
			}
		}
		//remove unused positions
		if (newDataSize < data.size()) {
			data.setSize(newDataSize);
		}

		//set new values
		int oldSize0 = size0;
		int oldSize1 = size1;
		stride0 = newStride0;
		stride1 = newStride1;
		size0 = newSize0;
		size1 = newSize1;

		//fill the newly allocated positions with false
		if (oldSize0 < newStride0) {
			fill(oldSize0, 0, newSize0, newSize1, false);
		}
		fill(0, oldSize1, newSize0, newSize1, false);

		assert data.size() == getDataSize(stride0, stride1);
	}

	/**
	 * delete all elements and reset the sizes to 0
	 */
	public void clear() {
		// With strides at 0, the next growth takes the requested size directly, because 2 * 0 is
		// 0.
		stride0 = 0;
		size0 = 0;
		stride1 = 0;
		size1 = 0;
		data.clear();
	}

	public boolean isValidIndex(int index0, int index1) {
		if (index0 < 0 || index0 >= size0 || index1 < 0 || index1 >= size1) {
			return false;
		}
		return true;
	}

	public int getSize0() {
		return size0;
	}

	public int getSize1() {
		return size1;
	}

	/**
	 * permute the elements of the first dimension.
	 * the elements in the second dimension remain.
	 * NOTE: the initial permutation must be a valid permutation!
	 */
	public void permute0(Permutation permutation) {
		// The range is clamped to size0. Rows are gathered into tmp so that rows not yet read are
		// not overwritten.
		int start0 = Math.min(size0, permutation.getStart());
		int stop0 = Math.min(size0, permutation.getStop());
		int cnt0 = stop0 - start0;
		if (cnt0 <= 0) {
			return;
		}
		EnlargingBooleanArray2D tmp = new EnlargingBooleanArray2D(cnt0, size1);
		for (int src0 = start0; src0 < stop0; src0++) {
			int dst0 = permutation.compute(src0);
			// compute must map into [start, stop); dst0 - start0 is the row offset inside tmp.
			copy(this, src0, 0, tmp, dst0 - start0, 0, 1, size1);
		}
		copy(tmp, 0, 0, this, start0, 0, cnt0, size1);
	}

	/**
	 * permute the elements of the second dimension.
	 * the elements in the first dimension remain.
	 * NOTE: the initial permutation must be a valid permutation!
	 */
	public void permute1(Permutation permutation) {
		int start1 = Math.min(size1, permutation.getStart());
		int stop1 = Math.min(size1, permutation.getStop());
		int cnt1 = stop1 - start1;
		if (cnt1 <= 0) {
			return;
		}
		EnlargingBooleanArray2D tmp = new EnlargingBooleanArray2D(size0, cnt1);
		for (int src1 = start1; src1 < stop1; src1++) {
			int dst1 = permutation.compute(src1);
			copy(this, 0, src1, tmp, 0, dst1 - start1, size0, 1);
		}
		copy(tmp, 0, 0, this, 0, start1, size0, cnt1);
	}

	public static void copy(EnlargingBooleanArray2D src, int srcIndex0, int srcIndex1,
	                        EnlargingBooleanArray2D dst, int dstIndex0, int dstIndex1,
	                        int length0, int length1) 
	{
		// Each column is a contiguous run of length0 in both arrays.
		for (int index1 = 0; index1 < length1; index1++) {
			EnlargingBooleanArray.copy(src.data, src.getPosition(srcIndex0, srcIndex1 + index1),
			                    dst.data, dst.getPosition(dstIndex0, dstIndex1 + index1), length0);
		}
	}

	/**
	 * array index in the linear array representation. the index is transposed, i.e.
	 * compute j * stride0 + i.
	 */
	protected static int getPosition(int stride0, int stride1, int index0, int index1) {
		// With stride0 5, index (2, 3) maps to 3 * 5 + 2 = 17.
		return index1 * stride0 + index0;
	}

	/**
	 * the size the underlying array should have.
	 */
	protected static int getDataSize(int stride0, int stride1) {
		return stride0 * stride1;
	}

	/**
	 * array index in the linear array representation.
	 */
	protected final int getPosition(int index0, int index1) {
		return getPosition(stride0, stride1, index0, index1);
	}


	@Override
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
