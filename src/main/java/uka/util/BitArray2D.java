package uka.util;

import java.io.Serializable;

/**
 * Packs booleans 32 to an int along the first dimension; size0 is kept separately because the int
 * array only knows the rounded-up word count.
 */
public class BitArray2D implements Serializable {
	
	private final int size0;
	
	private final IntArray2D data; 
	
	private static final int BITS_PER_VALUE = 32;
	
	/**
	 * Creates a new bit array with the specified size.
	 * @param size0
	 * @param size1
	 */
	public BitArray2D(int size0, int size1) {
		this.size0 = size0;
		// Rounds up to whole words: size0 = 33 gives 2 ints per index1.
		this.data = new IntArray2D(
				(size0 + BITS_PER_VALUE - 1)/BITS_PER_VALUE, size1);
	}

	/**
	 * Gets a bit from the bit array.
	 * @param index0
	 * @param index1
	 * @return the value of the specified bit
	 */
	public boolean get(int  index0, int  index1) {
		
		// A bit reads true when the masked word is non-zero; the mask has only one bit set, so the
		// sign bit works too.
		if((data.get(getIndex(index0), index1) & getMask(index0))!= 0){
			return true;
		}
		return false;
	}

	/**
	 * Sets a single bit in the bit array.
	 * @param index0
	 * @param index1
	 * @param value the value to set
	 */
	public void set(int  index0, int  index1, boolean value) {
		// Read-modify-write of the whole containing int, so the other 31 bits in that word are
		// preserved.
		int superValue = data.get(getIndex(index0), index1);
		if(value){
			superValue |= getMask(index0);
		}
		else{
			superValue &= ~getMask(index0);
		}
		data.set(getIndex(index0),index1, superValue);
	}
	
	/**
	 * Computes the index of the integer in the underlying int array that contains the specified bit
	 * @param index0
	 * @return The index of the integer in the underlying int array 
	 */
	private int getIndex(int index0){
		// Bit 37 lives in word 37 / 32 = 1.
		return index0 / BITS_PER_VALUE;
	}
	
	
	/**
	 * Computes the mask that selects the specified bit in the integer that contains the bit
	 * @param index0
	 * @return The mask that selects the specified bit in the integer that contains the bit  
	 */
	private int getMask(int index0){
		// Bit 37 uses mask 1 << (37 % 32) = 1 << 5. Indices between size0 and the next multiple of
		// 32 are not rejected.
		return 1 << (index0 % BITS_PER_VALUE); 	
	}
	
	// Getting Size ----------
	
	
	/**
	 * @return The size of the bit array
	 */
	public int[] getSize() { return new int[] {size0, data.getSize1()}; }
	
	
	/**
	 * @return The size of the first dimension of the array
	 */
	public int getSize0() { return size0; } 
	
	/**
	 * @return The size of the second dimension of this array
	 */
	public int getSize1() { return data.getSize1(); }
 
}
