package uka.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An array of boolean values which enlarges if necessary, thus
 * the array always can be accessed.
 */
public final class EnlargingBooleanArray implements Serializable {

	public final boolean DEFAULT;

	int length;
	boolean[] array;

	public static final int MIN_SIZE = 16;

	public EnlargingBooleanArray() {
		this(0, false);
	}

	public EnlargingBooleanArray(int length) {
		this(length, false);
	}

	public EnlargingBooleanArray(int length, boolean DEFAULT) {
		this.length = length;
		this.DEFAULT = DEFAULT;
		// The capacity is at least MIN_SIZE, while length is the logical size. Slots from length
		// up to the capacity always hold DEFAULT.
		array = new boolean[(length < MIN_SIZE ? MIN_SIZE : length)];
		if (DEFAULT != false) {
			Arrays.fill(array, 0, array.length, DEFAULT);
		}
	}

	public EnlargingBooleanArray(EnlargingBooleanArray other)
	{
		this(other.size(), other.DEFAULT);
		// Both backing arrays hold at least max(size, MIN_SIZE) slots, so copying
		// this.array.length elements fits.
		System.arraycopy(other.array, 0, this.array, 0, array.length);
	}
	
	public boolean get(int idx) {
		assert idx >= 0 && idx < length: "index out of range: length=" + length + ", idx=" + idx;
		return array[idx];
	}

	public boolean test(int idx) {
		// Indices past the end read DEFAULT without growing the array.
		if (idx < length) {
			return array[idx];
		} else {
			return DEFAULT;
		}
	}

	public boolean set(int idx, boolean obj) {
		// Writing past the end grows length to idx + 1. The return value is the value just stored.
		if (idx >= length) {
			enlarge(idx + 1);
		}
		array[idx] = obj;
		return obj;
	}

	public static void copy(EnlargingBooleanArray src, int srcIndex, EnlargingBooleanArray dst, int dstIndex, int length) {
		// This is a raw copy between backing arrays. It neither checks length nor updates it.
		System.arraycopy(src.array, srcIndex, dst.array, dstIndex, length);
	}

	public boolean add(boolean obj) {
		return set(length, obj);
	}

	public boolean remove(int idx) {
		boolean result = get(idx);
		// The tail shifts left by one, and the vacated last slot is reset to DEFAULT so the slots
		// past length keep holding DEFAULT.
		move(idx + 1, idx, length - idx - 1);
		length--;
		array[length] = DEFAULT;
		return result;
	}

	public boolean pop() {
		assert length > 0;
		length--;
		boolean result = array[length];
		array[length] = DEFAULT;
		return result;
	}

	/**
	 * permute the elements of this array using the given permutation.
	 * NOTE: the initial permutation must be a valid permutation!
	 */
	public void permute(Permutation permutation) {
		int start = Math.min(length, permutation.getStart());
		int stop = Math.min(length, permutation.getStop());
		int cnt = stop - start;
		if (cnt <= 0) {
			return;
		}
		// Values are gathered into tmp so that moves within the range do not overwrite unread
		// values.
		boolean[] tmp = new boolean[cnt];
		for (int n = start; n < stop; n++) {
			tmp[permutation.compute(n) - start] = array[n];
		}
		System.arraycopy(tmp, 0, array, start, cnt);
	}

	public void setSize(int size) {
		if (size > length) {
			enlarge(size);
		} else if (size < length) {
			// Dropped slots are reset to DEFAULT, because enlarge later reuses them without
			// clearing.
			Arrays.fill(array, size, length, DEFAULT);
			length = size;
		}
	}

	public int size() {
		return length;
	}

	public void clear() {
		Arrays.fill(array, 0, length, DEFAULT);
		length = 0;
	}

	/**
	 * move elements within the array.
	 */
	public void move(int moveSrc, int moveDst, int moveLength) {
		assert (moveSrc >= 0 && moveSrc + moveLength <= length);
		assert (moveDst >= 0 && moveDst + moveLength <= length);
		System.arraycopy(array, moveSrc, array, moveDst, moveLength);
	}

	/**
	 * set some bits.
	 * @param start index of first element
	 * @param stop index one after last element to set.
	 * @param value value to set
	 */
	public void fill(int start, int stop, boolean value) {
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
	 * allocate a larger array with size newLength by placing this array
	 * in the new array.
	 * @param newLength the new size of the array.
	 */
	private final void enlarge(int newLength) {
		// Within capacity only length changes; this relies on the slots past length already
		// holding DEFAULT.
		if (newLength <= array.length) {
			length = newLength;
			return;
		}

		// Capacity doubles unless more is requested: 16 with newLength 20 gives 32, and 16 with
		// newLength 100 gives 100.
		int length2 = array.length * 2;
		if (newLength > length2) {
			length2 = newLength;
		}

		boolean[] newarray = new boolean[length2];
		System.arraycopy(array, 0, newarray, 0, length);
		if (DEFAULT != false) {
			Arrays.fill(newarray, length, length2, DEFAULT);
		}
		array = newarray;
		length = newLength;
	}

	/**
	 * iterate over all elements of this array.
	 */
	public BooleanIterator iterator() {
		return new BooleanSequence() {
			int index = 0;

			public boolean hasNext() {
				if (index < length) {
					return true;
				} else {
					return false;
				}
			}

			public boolean next() {
				return get(index++);
			}
		};
	}

	/**
	 * return a regular array of this array
	 */
	public boolean[] toArray(boolean[] a) {
		// The given array is reused only when its length matches exactly.
		if (a == null || a.length != size()) {
			a = new boolean[size()];
		}
		System.arraycopy(array, 0, a, 0, length);
		return a;
	}

	@Override
	public String toString() {
		String returnValue = "";
		for (int i = 0; i < length; i++) {
			returnValue += " " + (array[i]);
		}
		returnValue += "\n";
		return returnValue;
	}
	
  	public void appendTo(ToString s){
		s.append("length", length);
		s.append("array", array);
	}

}
