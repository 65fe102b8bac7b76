package uka.util;

import java.io.Serializable;

/**
 * A two dimensional array of boolean values which enlarges if necessary, thus
 * the array always can be accessed.
 *   
 */
public class EnlargingBitArray2D implements Serializable
{
	/** the current size of the first dimension */
	private int size0;
	/** the underlying array */
	private final EnlargingIntArray2D data;
	/** the number of bits one int element capsulates */
	private static final int BITS_PER_VALUE = 32;

	/**
	 * create a new EnlargingArray of single bits of the specified sizes.
	 * all bits are initialized to false.
	 */
	public EnlargingBitArray2D(int size0, int size1) {
		this.size0 = size0;
		// Bits are packed 32 to an int along the first dimension, so size0 40 needs 2 ints.
		this.data = new EnlargingIntArray2D(getDataSize0(size0), size1);
	}

	/**
	 * get the value of the specified element of the array.
	 */
	public boolean get(int index0, int index1) {
		// index0 / 32 picks the int and index0 % 32 picks the bit. For index0 37 that is int 1,
		// mask 1 << 5.
		if ((data.test(getIndex(index0), index1) & getMask(index0)) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * change the value of the specified element of the array.
	 */
	public void set(int index0, int index1, boolean value) {
		// The whole int is read, one bit is changed, and the int is written back. The write may
		// enlarge data.
		int superValue = data.test(getIndex(index0), index1);
		if (value) {
			superValue |= getMask(index0);
		} else {
			superValue &= ~getMask(index0);
		}
		data.set(getIndex(index0), index1, superValue);
		if (index0 >= size0) size0 = index0 + 1;
	}

	/**
	 * change the size of the array. if the array becomes truncated, unused bits
	 * are filled with false.
	 */
	public void setSize(int newSize0, int newSize1) {
		data.setSize(getDataSize0(newSize0), newSize1);
		//if we truncate the array, empty the unused bits for a later enlargement
		if (newSize0 < size0) {
			// Bits past newSize0 in the last int are cleared so a later enlargement reads them as
			// false. For newSize0 37 the mask is -1 >>> 27 = 0x1F, which keeps bits 0 to 4. A
			// multiple of 32 leaves nothing to clear.
			int clearSize0 = BITS_PER_VALUE - newSize0 % BITS_PER_VALUE;
			int bitsToClear = clearSize0 % BITS_PER_VALUE;
			if (bitsToClear > 0) {
				int mask = -1 >>> bitsToClear;
				int idx0 = data.getSize0() - 1;//last element
				for (int idx1 = 0, size1 = data.getSize1(); idx1 < size1; idx1++) {
					data.set(idx0, idx1, data.get(idx0, idx1) & mask);
				}
			}
		}
		size0 = newSize0;
	}

	private int getIndex(int index0) {
		return index0 / BITS_PER_VALUE;
	}

	private int getMask(int index0) {
		return 1 << (index0 % BITS_PER_VALUE);
	}

	private int getDataSize0(int size0) {
		// Ceiling division: 0 gives 0, 32 gives 1, and 33 gives 2.
		return (size0 + BITS_PER_VALUE - 1) / BITS_PER_VALUE;
	}

	public int getSize0() {
		return size0;
	}

	public int getSize1() {
		return data.getSize1();
	}
}
