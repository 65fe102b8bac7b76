/*
 * Stores a two-dimensional float grid in one EnlargingFloatArray, row by row, with each index1 row
 * occupying stride0 slots and the sizes never exceeding the strides. set and fill enlarge the grid
 * through setSize. setSize chooses strides, grows the flat array, relocates rows if stride0
 * changed, trims the flat array, and zeroes newly visible cells. get asserts bounds and test
 * returns 0 outside. permute0 and permute1 reorder one dimension via a temporary grid and the
 * static copy.
 */
package uka.util;

import java.io.Serializable;

public class EnlargingFloatArray2D implements Serializable
{
    private int stride0;
    private int stride1;
    private int size0;
    private int size1;
    
    /**
     * Always sized to stride0 * stride1, as asserted after set, fill and setSize; its DEFAULT is
     * 0.
     */
    private final EnlargingFloatArray data;

    public EnlargingFloatArray2D(int size0, int size1)
    { 
        this.stride0 = this.size0 = size0;
        this.stride1 = this.size1 = size1;
        this.data = new EnlargingFloatArray(getDataSize(stride0, stride1)); 
    }
    public EnlargingFloatArray2D(EnlargingFloatArray2D other)
    {
        this(other.getSize0(), other.getSize1());
        copy(other, 0, 0, this, 0, 0, size0, size1);
    }

    public float test(int index0, int index1)
    {
        if(this.isValidIndex(index0, index1))
            return this.get(index0, index1);
        else
            return 0;
    }
    public float get(int index0, int index1)
    {
        assert this.isValidIndex(index0, index1);
        return data.get(getPosition(index0, index1));
    }
    public float set(int index0, int index1, float value)
    {
        if (index0 >= this.size0 || index1 >= this.size1)
            this.setSize(Math.max(index0 + 1, this.size0), Math.max(index1 + 1, this.size1));
        assert this.isValidIndex(index0, index1);
        float result = data.set(getPosition(index0, index1), value);
        assert data.size() == getDataSize(stride0, stride1); 
        return result;
    }
    
    public void fill(int start0, int start1, int stop0, int stop1, float value)
    {
        assert start0 >= 0 && start1 >= 0 && stop0 >= 0 && stop1 >= 0 :
            "negative bounds: start0=" + start0 + ", start1=" + start1 + ", stop0=" + stop0 + ", stop1=" + stop1;
        int cnt0 = stop0 - start0;
        int cnt1 = stop1 - start1;
        if (cnt0 <= 0 || cnt1 <= 0)
            return;
        if (stop0 > size0 || stop1 > size1)
            setSize(Math.max(stop0, size0),
                    Math.max(stop1, size1));

        // setSize guarantees stop0 <= stride0, so cnt0 equals stride0 only for complete rows.
        // Partial rows are filled row by row.
        if (cnt0 < stride0)
        {
            for (int index1 = start1; index1 < stop1; ++index1)
            {
                int start = getPosition(start0, index1);
                data.fill(start, start + cnt0, value);
            }
        }
        else
        {
            // Complete rows are contiguous: with stride0 5, rows 0 to 1 fill slots 0 up to 1*5 + 5
            // = 10.
            data.fill(getPosition(start0, start1), getPosition(stop0, stop1 - 1), value);
        }
        assert data.size() == getDataSize(stride0, stride1); 
    }
    public void setSize(int newSize0, int newSize1)
    {
        int newStride0 = stride0;
        int newStride1 = stride1;
        // Growth takes the larger of the new size and twice the stride. Shrinking to half or less
        // sets the stride to the new size, and other sizes keep it. With stride 4, size 5 gives 8,
        // size 2 gives 2 and size 3 keeps 4.
        if (newSize0 > stride0)
            newStride0 = Math.max(newSize0, 2 * stride0);
        else if (newSize0 <= stride0 / 2)
            newStride0 = newSize0;
        if (newSize1 > stride1)
            newStride1 = Math.max(newSize1, 2 * stride1);
        else if (newSize1 <= stride1 / 2)
            newStride1 = newSize1;
        int newDataSize = getDataSize(newStride0, newStride1);

        // Grow data before moving rows so destinations exist; shrinking waits until the moves
        // finish.
        if (newDataSize > data.size())
            data.setSize(newDataSize);

	// Positions depend only on stride0, so a changed stride1 only adds or drops trailing rows,
	// while a changed stride0 relocates each row.
	if (newStride0 != stride0)
	{
	    int blockSize = size0;
	    // Rows spread out, so moving from the last row downward never overwrites a row still
	    // waiting to move.
	    if (newStride0 > stride0)
		for (int start1 = Math.min(size1, newSize1) - 1; start1 >= 0; --start1)
		{
		    // The fields still hold the old layout, so sources use them and destinations use the
		    // new strides.
		    int moveSrc = getPosition(0, start1);
		    int moveDst = getPosition(newStride0, newStride1, 0, start1);
		    data.move(moveSrc, moveDst, blockSize);
		}
	    else
		for (int start1 = 0; start1 < size1; ++start1)
		{
		    // Rows pack together and each destination lies below its source, so ascending order is
		    // overlap-free.
		    int moveSrc = getPosition(0, start1);
		    int moveDst = getPosition(newSize0, newSize1, 0, start1);
		    data.move(moveSrc, moveDst, blockSize);
		}
	}
	if (newDataSize < data.size())
	{
	    data.setSize(newDataSize);
	}
	int oldSize0 = size0;
	int oldSize1 = size1;
	stride0 = newStride0;
	stride1 = newStride1;
	size0 = newSize0;
	size1 = newSize1;
        // Zeroes each row from the old size0 up to the new size0, and the rows from the old size1,
        // so cells exposed by growth and leftovers of moved rows read as 0.
        if (oldSize0 < newStride0)
            fill(oldSize0, 0, newSize0, newSize1, 0);
        fill(0, oldSize1, newSize0, newSize1, 0);
        assert data.size() == getDataSize(stride0, stride1); 
    }
    public void clear() 
    { 
        // Zero sizes and strides match data's emptied size of 0.
        stride0 = size0 = 0;
	stride1 = size1 = 0;
	data.clear(); 
    }
    public boolean isValidIndex(int index0, int index1)
    { 
        return index0 >= 0 && index0 < size0 &&
            index1 >= 0 && index1 < size1; 
    }
    public int getSize0() { return size0; }
    public int getSize1() { return size1; }
    
    public void permute0(Permutation permutation)
    {
        int start0 = Math.min(size0, permutation.getStart());
        int stop0 = Math.min(size0, permutation.getStop());
        int cnt0 = stop0 - start0;
        if (cnt0 <= 0)
            return;

        EnlargingFloatArray2D tmp = new EnlargingFloatArray2D(cnt0, size1);
        for (int src0 = start0; src0 < stop0; ++src0)
        {
            int dst0 = permutation.compute(src0);
            // Copies the slice at index0 src0, over all rows, into tmp at dst0 - start0; tmp is
            // then written back over [start0, stop0).
            copy(this, src0, 0, tmp, dst0 - start0, 0, 1, size1);
        }
        copy(tmp, 0, 0, this, start0, 0, cnt0, size1);
    }
    
    public void permute1(Permutation permutation)
    {
        int start1 = Math.min(size1, permutation.getStart());
        int stop1 = Math.min(size1, permutation.getStop());
        int cnt1 = stop1 - start1;
        if (cnt1 <= 0)
            return;
        EnlargingFloatArray2D tmp = new EnlargingFloatArray2D(size0, cnt1);
        for (int src1 = start1; src1 < stop1; ++src1)
        {
            int dst1 = permutation.compute(src1);
            copy(this, 0, src1, tmp, 0, dst1 - start1, size0, 1);
        }
        copy(tmp, 0, 0, this, 0, start1, size0, cnt1);
    }

    public static void copy(EnlargingFloatArray2D src, int srcIndex0, int srcIndex1, 
                            EnlargingFloatArray2D dst, int dstIndex0, int dstIndex1, int length0, int length1)
    {
        // Copies length0 consecutive values in each row; no size is checked or grown, so both
        // rectangles must already fit their grids.
        for(int index1 = 0; index1 < length1; ++index1)
            EnlargingFloatArray.copy(src.data, src.getPosition(srcIndex0, srcIndex1 + index1),
                                      dst.data, dst.getPosition(dstIndex0, dstIndex1 + index1),
                                      length0);
    }
    // index0 runs fastest; each index1 row occupies stride0 consecutive slots
    protected static int getPosition(int stride0, int stride1,
                                     int index0, int index1)
    {
        // With stride0 3, cell (2, 1) sits at 1*3 + 2 = 5; stride1 is unused.
        return index1 * stride0 + index0;
    }
    protected static int getDataSize(int stride0, int stride1) { return stride0 * stride1; }
    protected final int getPosition(int index0, int index1) 
    {
        return getPosition(stride0, stride1, index0, index1);
    }
    
    public String toString()
    {
        String returnValue = "";
        for(int i = 0; i < size0; ++i)
        {
            for(int j = 0; j < size1; ++j)
            {
                // Each output line lists one index0 over all index1, followed by a blank line.
                returnValue += " " + data.get(getPosition(i, j));
            }
            returnValue += "\n";
            returnValue += "\n";
        }
        returnValue += "\n";
        return returnValue;
    }
}
