package uka.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 
 * Variable sized array for long primitives.
 * 
 */
public final class EnlargingLongArray implements Serializable {

	/**
	 * Contains the time efficiently reallocated array.
	 */
	long[] array;
	/**
	 * The value of elements that have not been set.
	 */
	final public long DEFAULT;

	/**
	 * Logical size; the capacity is array.length. remove, pop, setSize and clear reset slots from
	 * length up to the capacity to DEFAULT, so enlarge can expose those slots without refilling
	 * them.
	 */
	int length;

	public static final int MIN_SIZE = 16;

	/**
	 * Constructs an EnlargingLongArray initialially of size 0.
	 */
	public EnlargingLongArray() {
		this(0);
	}

	/**
	 * Constructs an EnlargingLongArray with initial size <code>length</code>.
	 */
	public EnlargingLongArray(int length) {
		this(length, 0L);
	}

	/**
	 * Constructs an EnlargingLongArray with initial size <code>length</code>
	 * and a default value.
	 */
	public EnlargingLongArray(int length, long DEFAULT) {
		this.length = length;
		this.DEFAULT = DEFAULT;
		// The capacity is at least MIN_SIZE even for size 0, so the first adds do not reallocate.
		this.array = new long[length < MIN_SIZE ? MIN_SIZE : length];
		// A new long array is already all zero, so the fill is only needed for a nonzero DEFAULT.
		if(DEFAULT != 0L) {
			Arrays.fill(this.array, 0, this.array.length, DEFAULT);
		}
	}

	/**
	 * Constructs an EnlargingLongArray as copy of another one.
	 * 
	 * @param other The array to copy.
	 */
	public EnlargingLongArray(EnlargingLongArray other) {
		this(other.size(), other.DEFAULT);
		// Copies the whole new capacity, not just size(). The source capacity is never smaller,
		// because it is also at least MIN_SIZE and at least its own size.
		System.arraycopy(other.array, 0, this.array, 0, this.array.length);
	}

	/**
	 * Returns an element of the internal array.
	 * 
	 * The accessed element has to exist.
	 * 
	 * @param idx
	 *            The index.
	 * @return The element.
	 */
	public long get(int idx) {
		assert idx >= 0 && idx < length : "index out of range: length=" + length
				+ ", idx=" + idx;
		return array[idx];
	}

	/**
	 * Unlike get, an index at or beyond the size yields DEFAULT instead of failing, and the array
	 * does not grow.
	 */
	public long test(int idx) {
		return idx < length ? array[idx] : DEFAULT;
	}

	/**
	 * Assigns an long value to an element in the internal array.
	 * 
	 * @param idx
	 *            The element index.
	 * @param obj
	 *            The value.
	 * @return The value.
	 */
	public long set(int idx, long obj) {
		// Writing past the end grows the size to idx + 1. Skipped slots read as DEFAULT.
		if (idx >= length) {
			enlarge(idx + 1);
		}
		array[idx] = obj;
		return obj;
	}

	/**
	 * Works on the internal arrays directly, so neither length is checked or changed. Overlapping
	 * ranges within one array are copied as if through a temporary buffer.
	 */
	public static void copy(EnlargingLongArray src, int srcIndex,
			EnlargingLongArray dst, int dstIndex, int length) {
		System.arraycopy(src.array, srcIndex, dst.array, dstIndex, length);
	}

	/**
	 * Adds a long value to the end of the internal array.
	 * 
	 * @param obj
	 *            The value.
	 * @return The value.
	 */
	public long add(long obj) {
		return set(length, obj);
	}

	/**
	 * Removes an element from the array and shift all the subsequent elements
	 * backward on element.
	 * 
	 * This operation is accomplished by an arraycopy operation.
	 * 
	 * @param idx
	 *            the index of the element to remove.
	 * @returns the old value stored at <code>idx</code>.
	 */
	public long remove(int idx) {
		long result = get(idx);
		// The limits for src_index and dst_index are 0 and length - 1,
		// hence a move of length - idx - 1.
		move(idx + 1, idx, length - idx - 1);
		--length;
		// Keeps the vacated slot at DEFAULT so that later growth can expose it as is.
		array[length] = DEFAULT;
		return result;
	}

	/**
	 * Removes the element under the logical end of the array and decrement the
	 * index.
	 * 
	 * @return the value stored in the last element of the array.
	 */
	public long pop() {
		assert length > 0;
		--length;
		long result = array[length];
		// Keeps the vacated slot at DEFAULT so that later growth can expose it as is.
		array[length] = DEFAULT;
		return result;
	}

	/**
	 * Applies a permutation to the array, starting from the start index and
	 * ending at the stop index.
	 * 
	 * @param permutation
	 *            the permutation to be applied.
	 */
	public void permute(Permutation permutation) {
		// Only the part of the permutation's range inside the current size is permuted. compute
		// must map each index in [start, stop) back into that range, or tmp is indexed out of
		// bounds. For example, start 2 and stop 5 give tmp indices 0 to 2.
		int start = Math.min(length, permutation.getStart());
		int stop = Math.min(length, permutation.getStop());
		int cnt = stop - start;
		if (cnt <= 0)
			return;
		long[] tmp = new long[cnt];
		for (int n = start; n < stop; ++n) {
			tmp[permutation.compute(n) - start] = array[n];
		}
		System.arraycopy(tmp, 0, array, start, cnt);
	}

	/**
	 * Changes the size of the array.
	 * 
	 * When the array grows the new elements are set to the default value.
	 * 
	 * @param size
	 *            the new size.
	 */
	public void setSize(int size) {
		if (size > length) {
			enlarge(size);
		} else {
			if (size < length) {
				// Resets the dropped tail to DEFAULT before the size shrinks.
				Arrays.fill(array, size, length, DEFAULT);
			}
			length = size;
		}
	}

	/**
	 * Returns the current size of the array.
	 * 
	 * The size is not related to any capacities of the internal buffer.
	 * 
	 * @return The size.
	 */
	public int size() {
		return length;
	}

	/**
	 * Clears the array and sets its size back to 0.
	 */
	public void clear() {
		Arrays.fill(array, 0, length, DEFAULT);
		length = 0;
	}

	/**
	 * Copies <tt>moveLength</tt> elements of the internal array from source
	 * index to destination index.
	 * 
	 * @param moveSrc
	 *            The source index.
	 * @param moveDst
	 *            The destination index.
	 * @param moveLength
	 *            The number of elements to move.
	 */
	public void move(int moveSrc, int moveDst, int moveLength) {
		assert moveSrc >= 0 && moveSrc + moveLength <= length;
		assert moveDst >= 0 && moveDst + moveLength <= length;
		System.arraycopy(array, moveSrc, array, moveDst, moveLength);
	}

	/**
	 * Fills the array in the range [start, stop) with the given value.
	 * 
	 * @param start
	 *            The start index.
	 * @param stop
	 *            The stop index.
	 * @param value
	 *            The value.
	 */
	public void fill(int start, int stop, long value) {
		assert start >= 0 && stop >= 0;
		if (stop <= start) {
			return;
		}
		if (stop > length) {
			enlarge(stop);
		}
		Arrays.fill(array, start, stop, value);
	}

	/**
	 * Callers only pass a newLength larger than the size. Within the capacity only the size
	 * changes, because those slots already hold DEFAULT.
	 */
	private final void enlarge(int newLength) {
		if (newLength <= array.length) {
			length = newLength;
		} else {
			// length2 is the new capacity: double the old one, or newLength if that is larger.
			// Capacity 16 with newLength 17 gives 32; with newLength 40 it gives 40.
			int length2 = 2 * array.length;
			if (newLength > length2) {
				length2 = newLength;
			}
			long[] newarray = new long[length2];
			// Only the first this.length slots hold values. The new tail must read as DEFAULT,
			// which needs an explicit fill only when DEFAULT is nonzero.
			System.arraycopy(array, 0, newarray, 0, this.length);
			if(DEFAULT != 0L) {
				Arrays.fill(newarray, this.length, newarray.length, DEFAULT);
			}
			this.array = newarray;
			this.length = newLength;
		}
	}

	/**
	 * Iterates over the elements of the array.
	 */
	public LongIterator iterator() {
		return new LongSequence() {

			int index = 0;

			public boolean hasNext() {
				// Reads the size on each call, so values added during iteration are visited.
				return index < EnlargingLongArray.this.length;
			}

			public long next() {
				// The index is only checked by get() when assertions are enabled.
				return EnlargingLongArray.this.get(index++);
			}
		};
	}

	/**
	 * Composes and return a normal array with the values of the
	 * EnlargingLongArray.
	 * 
	 * If <tt>a</tt> is null or its size differs from the object's
	 * <tt>size</tt>, another long array will be allocated; <tt>a</tt> will
	 * be returned otherwise.
	 * 
	 * @param a
	 *            The array to fill or null.
	 * @return The composed array.
	 */
	public long[] toArray(long[] a) {
		// A passed array of exactly the right size is overwritten and returned; otherwise a new
		// one is allocated.
		if (a == null || a.length != size()) {
			a = new long[size()];
		}
		System.arraycopy(this.array, 0, a, 0, this.length);
		return a;
	}

	public String toString() {
		String returnValue = "";
		for (int i = 0; i < length; i++) {
			returnValue += " " + array[i];
		}
		returnValue += "\n";
		return returnValue;
	}

	public void appendTo(ToString s) {
		s.append("length", length);
		// Passes the whole internal array, including the slots beyond length.
		s.append("array", array);
	}

}
