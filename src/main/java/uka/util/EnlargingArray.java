package uka.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An array of objects that grows automatically when elements are set beyond
 * its current length.
 */
public final class EnlargingArray implements Serializable {

	/** The value of elements that have not been set. */
	public final Object DEFAULT;

	/** The number of elements in this array. */
	int length;

	/** The actual array. */
	Object[] array;

	/** The minimum size of this array. */
	public static final int MIN_SIZE = 16;

	public EnlargingArray() {
		this(0, null);
	}

	/**
	 * Create an instance of this class with <code>null</code> as default
	 * value.
	 * 
	 * @param length
	 *            the initial length of the array.
	 */
	public EnlargingArray(int length) {
		this(length, null);
	}

	/**
	 * Create an instance of this class.
	 * 
	 * @param length
	 *            the initial length of the array.
	 * @param DEFAULT
	 *            the initial value for the array elements.
	 */
	public EnlargingArray(int length, Object DEFAULT) {
		this.length = length;
		this.DEFAULT = DEFAULT;
		// The backing array holds at least MIN_SIZE slots, and every slot from length to its end
		// holds DEFAULT. set, enlarge and setSize rely on that, so any removal must reset the
		// vacated slots.
		array = new Object[(length < MIN_SIZE) ? MIN_SIZE : length];
		if (DEFAULT != null)
			Arrays.fill(array, 0, array.length, DEFAULT);
	}

	/**
	 * Create an instance of this class that is a copy of the argument. The
	 * elements themselves are not copied.
	 * 
	 * @param other
	 *            another instance of this class.
	 */
	public EnlargingArray(EnlargingArray other) {
		this(other.length, other.DEFAULT);
		// Copies the full capacity of the new array, max(MIN_SIZE, other.length). The backing
		// array of other is never shorter because it never shrinks, so its trailing DEFAULT slots
		// come along.
		System.arraycopy(other.array, 0, array, 0, array.length);
	}

	/**
	 * Get an element from the array.
	 * 
	 * @param idx
	 *            the index of the element to get.
	 */
	public Object get(int idx) {
		assert (idx >= 0 && idx < length) : "index out of range: length="
				+ length + ", idx=" + idx;
		return array[idx];
	}

	/**
	 * Get an element from the array or the DEFAULT value if the index is too
	 * big.
	 * 
	 * @param idx
	 *            the index of the element to get.
	 */
	public Object test(int idx) {
		// Indexes at or beyond length yield DEFAULT without enlarging the array.
		return (idx < length) ? array[idx] : DEFAULT;
	}

	/**
	 * Set an element in the array. The array is enlarged if the index is too
	 * big.
	 * 
	 * @param idx
	 *            the index of the element.
	 * @param obj
	 *            the value to set.
	 */
	public Object set(int idx, Object obj) {
		// Setting past the end extends length to idx + 1; the skipped slots already hold DEFAULT.
		if (idx >= length)
			enlarge(idx + 1);
		array[idx] = obj;
		return obj;
	}

	/**
	 * Copy a range of elements from one array to another.
	 * 
	 * @param src
	 *            the source array.
	 * @param srcIndex
	 *            the index of the first element to copy.
	 * @param dst
	 *            the destination array.
	 * @param dstIndex
	 *            the index of the first element to overwrite in <code>dst</code>
	 * @param length
	 *            the number of elements to copy.
	 */
	public static void copy(EnlargingArray src, int srcIndex, EnlargingArray dst, int dstIndex, int length) {
		// This is a raw copy on the backing arrays. Neither length is checked or changed, so the
		// destination range must lie inside the capacity of dst.
		System.arraycopy(src.array, srcIndex, dst.array, dstIndex, length);
	}

	/**
	 * Add an element to the end of the array.
	 * 
	 * @param obj
	 *            the element to add.
	 */
	public Object add(Object obj) {
		return set(length, obj);
	}

	/**
	 * Remove an element from the array and shift the array.
	 * 
	 * @param idx
	 *            the index of the element.
	 */
	public Object remove(int idx) {
		Object result = get(idx);
		move(idx + 1, idx, length - idx - 1);
		length--;
		// The last slot now duplicates its neighbour and is reset to keep the DEFAULT invariant.
		array[length] = DEFAULT;
		return result;
	}

	/**
	 * Remove an element from the end of the array.
	 * 
	 * @return the value of the removed element.
	 */
	public Object pop() {
		assert (length > 0);
		length--;
		Object result = array[length];
		array[length] = DEFAULT;
		return result;
	}

	/**
	 * Permute elements in the array.
	 * 
	 * @param permutation
	 *            the permutation.
	 * @see Permutation
	 */
	public void permute(Permutation permutation) {
		// The range is clipped to length. compute must map each index in the range onto the same
		// range, or tmp is indexed out of bounds or left with gaps.
		int start = Math.min(length, permutation.getStart());
		int stop = Math.min(length, permutation.getStop());
		int cnt = stop - start;
		if (cnt > 0) {
			Object[] tmp = new Object[cnt];
			for (int n = start; n < stop; n++) {
				tmp[permutation.compute(n) - start] = array[n];
			}
			System.arraycopy(tmp, 0, array, start, cnt);
		}
	}

	/**
	 * Set the length of this array. Elements beyond a reduced length are set
	 * to <code>DEFAULT</code>.
	 * 
	 * @param size
	 *            the new size of the array.
	 */
	public void setSize(int size) {
		if (size > length) {
			enlarge(size);
		}
		else {
			if (size < length)
				Arrays.fill(array, size, length, DEFAULT);
			length = size;
		}
	}

	/** Get the length of this array. */
	public int size() {
		return length;
	}

	/**
	 * Make this array empty and fill the elements in the occupied entries with
	 * <code>DEFAULT</code>.
	 */
	public void clear() {
		Arrays.fill(array, 0, length, DEFAULT);
		length = 0;
	}

	/**
	 * Move a range of elements in this array.
	 * 
	 * @param moveSrc
	 *            the index of the first element to move.
	 * @param moveDst
	 *            the index to move the first element to.
	 * @param moveLength
	 *            the number of elements to move.
	 */
	public void move(int moveSrc, int moveDst, int moveLength) {
		assert (moveSrc >= 0 && moveSrc + moveLength <= length);
		assert (moveDst >= 0 && moveDst + moveLength <= length);
		System.arraycopy(array, moveSrc, array, moveDst, moveLength);
	}

	/**
	 * Fill a range of elements in this array. The array is enlarged if the
	 * index is too large.
	 * 
	 * @param start
	 *            the index of the first element to fill.
	 * @param stop
	 *            the index of the last element to fill plus one.
	 * @param value
	 *            the value to set the elements to.
	 */
	public void fill(int start, int stop, Object value) {
		assert (start >= 0 && stop >= 0);
		if (stop <= start)
			return;
		if (stop > length) {
			enlarge(stop);
		}
		Arrays.fill(array, start, stop, value);
	}

	/**
	 * Make room for new elements in the array.
	 * 
	 * @param newLength
	 *            the new length of the array.
	 */
	private final void enlarge(int newLength) {
		if (newLength <= array.length) {
			length = newLength;
			return;
		}
		// Capacity at least doubles. With 16 slots, setSize(20) gives 32, while set(40) asks for
		// 41, more than double, so exactly 41 are allocated.
		int doubledLength = array.length * 2;
		if (newLength > doubledLength)
			doubledLength = newLength;
		Object[] newarray = new Object[doubledLength];
		System.arraycopy(array, 0, newarray, 0, length);
		if (DEFAULT != null)
			Arrays.fill(newarray, length, doubledLength, DEFAULT);
		array = newarray;
		length = newLength;
	}

	/**
	 * Get an iterator for this array.
	 */
	public Iterator iterator() {
		return new Sequence() {

			int index = 0;

			public boolean hasNext() {
				return index < length;
			}

			public Object next() {
				return get(index++);
			}
		};
	}

	/**
	 * Copy this array to another array.
	 * 
	 * @param a
	 *            the target array. If it is <code>null</code> or its length
	 *            differs from the size of this array, a new array of that size
	 *            is used.
	 * @return <b>a</b> or a new array, if the length of <b>a</b> does not fit.
	 */
	public Object[] toArray(Object[] a) {
		// A larger array is replaced as well; only an exact size match is filled in place.
		if (a == null || a.length != size()) {
			a = new Object[size()];
		}
		System.arraycopy(array, 0, a, 0, length);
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
		s.append("array", array);
	}
}
