/*
 * Keeps a growable 2D grid of shorts in one flat EnlargingShortArray with index0 varying fastest,
 * so cell (i0,i1) sits at stride0*i1+i0. size0 and size1 are the logical extents, while stride0
 * and stride1 are the allocated ones. setSize does all reshaping: it grows the flat store, moves
 * each index1 column to its new offset when stride0 changes, shrinks the store, then zero-fills
 * the newly exposed cells. set and fill call setSize before writing, and each of set, fill and
 * setSize asserts that the flat store's size equals stride0*stride1.
 */
package uka.util;

import java.io.Serializable;

/**
 * This class implements two dimensional array-like data structure, which can
 * grow when data is written at given index.
 *
 */
public class EnlargingShortArray2D implements Serializable 
{
    private int stride0,stride1;
    private int size0,size1;
    private final EnlargingShortArray data;

    /** Create array of given size */
    public EnlargingShortArray2D(int size0, int size1) {
	this.stride0=size0;
	this.size0=size0;
	this.stride1=size1;
	this.size1=size1;
	// Initially stride equals size, so the flat store is exactly size0*size1 long.
	data=new EnlargingShortArray(getDataSize(stride0,stride1));
    }

    public EnlargingShortArray2D(EnlargingShortArray2D other) {
	this(other.getSize0(),other.getSize1());
	// Copies only the logical region, column by column.
	copy(other,0,0,this,0,0,size0,size1);
    }

    public short test(int index0, int index1) {
	if (isValidIndex(index0,index1)) {
	    return get(index0,index1);
	} else {
	    // Any out-of-range index, negative ones included, reads as 0.
	    return 0;
	}
    }

    public short get(int index0, int index1) {
	assert isValidIndex(index0,index1);
	return data.get(getPosition(index0,index1));
    }

    /** Set value. Enlarge array if necessary. */
    public short set(int index0, int index1, short value) {
	if (index0>=size0 || index1>=size1) {
	    // Each dimension grows only as far as needed, e.g. a 3x2 grid written at (5,0) becomes
	    // 6x2.
	    setSize(Math.max(index0+1,size0),Math.max(index1+1,size1));
	}
	assert isValidIndex(index0,index1);
	short result=data.set(getPosition(index0,index1),value);
	assert data.size()==getDataSize(stride0,stride1);
	return result;
    }

    /** Fill given 2d range by value. Enlarge array if necessary. */
    public void fill(int start0, int start1, int stop0, int stop1, short value) {
	assert start0>=0 && start1>=0 && stop0>=0 && stop1>=0:"negative bounds: start0="+start0+", start1="+start1+", stop0="+stop0+", stop1="+stop1;
	int cnt0=stop0-start0;
	int cnt1=stop1-start1;
	if (cnt0<=0 || cnt1<=0) return;
	if (stop0>size0 || stop1>size1) {
	    setSize(Math.max(stop0,size0),Math.max(stop1,size1));
	}
	// set block by block or linewise:
	if (cnt0<stride0) {
	    for (int index1=start1; index1<stop1; index1++) {
		int startPos=getPosition(start0,index1);
		data.fill(startPos,startPos+cnt0,value);
	    }
	} else {
	    data.fill(getPosition(start0,start1),getPosition(stop0,stop1-1),value);
	}
	assert data.size()==getDataSize(stride0,stride1);
    }

    /** Set size.
     * If enlarging, additional elements are filled with 0s.
     * If shrinking, unneeded elemets are discarded.
     */
    public void setSize(int newSize0, int newSize1) {
	// Stride grows to at least double, drops to the exact size at half or below, and otherwise
	// stays, e.g. with stride0 4: newSize0 5 gives 8, 2 gives 2, 3 keeps 4.
	int newStride0=stride0;
	int newStride1=stride1;
	if (newSize0>stride0) {
	    newStride0=Math.max(newSize0,2*stride0);
	} else if (newSize0<=stride0/2) {
	    newStride0=newSize0;
	}
	if (newSize1>stride1) {
	    newStride1=Math.max(newSize1,2*stride1);
	}
	else if (newSize1<=stride1/2) {
	    newStride1=newSize1;
	}
	int newDataSize=getDataSize(newStride0,newStride1);

	// Growing first gives the column moves below room for their destinations.
	if (newDataSize>data.size()) {
	    data.setSize(newDataSize);
	}
	if (newStride0!=stride0) {
	    // shift data:
	    int blockSize=size0;
	    int start0=0;
	    if (newStride0>stride0) {
		// Columns move to higher offsets here, so going from the last column down moves each one
		// before anything is written over its old place.
		for (int start1=Math.min(size1,newSize1)-1; start1>=0; start1--) {
		    int moveSrc=getPosition(start0,start1);
		    int moveDst=getPosition(newStride0,newStride1,start0,start1);
		    data.move(moveSrc,moveDst,blockSize);
		}
	    } else {
		// In this branch newStride0 equals newSize0 and columns move to lower offsets, so
		// ascending order reads each column before an earlier one is written over it.
		for (int start1=0; start1<size1; start1++) {
		    int moveSrc=getPosition(start0,start1);
		    int moveDst=getPosition(newSize0,newSize1,start0,start1);
		    data.move(moveSrc,moveDst,blockSize);
		}
	    }
	}
	// Shrinking waits until after the moves so no column is cut off before it is relocated.
	if (newDataSize<data.size()) {
	    data.setSize(newDataSize);
	}
	int oldSize0=size0;
	int oldSize1=size1;
	stride0=newStride0;
	stride1=newStride1;
	size0=newSize0;
	size1=newSize1;
	if (oldSize0<newStride0) {
	    // Zeroes the slots from the old size0 up to the new size0 in every column, which may
	    // still hold earlier values.
	    fill(oldSize0,0,newSize0,newSize1,(short)0);
	}
	// Zeroes every cell of the columns from the old size1 up to the new size1.
	fill(0,oldSize1,newSize0,newSize1,(short)0);
	assert data.size()==getDataSize(stride0,stride1);
    }

    /** Sets size to 0 */
    public void clear() {
	// Strides drop to 0, so the next growth uses the requested sizes directly since max(newSize,
	// 0) is newSize.
	stride0=0;
	size0=0;
	stride1=0;
	size1=0;
	data.clear();
    }

    public boolean isValidIndex(int index0, int index1) {
	if (index0>=0 && index0<size0 && index1>=0 && index1<size1) {
	    return true;
	} else {
	    return false;
	}
    }

    public int getSize0() {
	return size0;
    }

    public int getSize1() {
	return size1;
    }

    public void permute0(Permutation permutation) {
	int start0=Math.min(size0,permutation.getStart());
	int stop0=Math.min(size0,permutation.getStop());
	int cnt0=stop0-start0;
	if (cnt0>0) {
	    // Rows in the clipped range are gathered into a cnt0-by-size1 scratch grid at their
	    // permuted places and then copied back in one block, so no row is overwritten before it is
	    // read.
	    EnlargingShortArray2D tmp=new EnlargingShortArray2D(cnt0,size1);
	    for (int src0=start0;src0<stop0;src0++) {
		int dst0=permutation.compute(src0);
		EnlargingShortArray2D.copy(this,src0,0,tmp,dst0-start0,0,1,size1);
	    }
	    EnlargingShortArray2D.copy(tmp,0,0,this,start0,0,cnt0,size1);
	}
    }

    public void permute1(Permutation permutation) {
	int start1=Math.min(size1,permutation.getStart());
	int stop1=Math.min(size1,permutation.getStop());
	int cnt1=stop1-start1;
	if (cnt1>0) {
	    EnlargingShortArray2D tmp=new EnlargingShortArray2D(size0,cnt1);
	    for (int src1=start1;src1<stop1;src1++) {
		int dst1=permutation.compute(src1);
		EnlargingShortArray2D.copy(this,0,src1,tmp,0,dst1-start1,size0,1);
	    }
	    EnlargingShortArray2D.copy(tmp,0,0,this,0,start1,size0,cnt1);
	}
    }

    /**
     * Copies one contiguous run of length0 cells per column; dst is not grown, so the target
     * region must already fit within it.
     */
    public static void copy(EnlargingShortArray2D src,int srcIndex0, int srcIndex1,
			    EnlargingShortArray2D dst,int dstIndex0, int dstIndex1,
			    int length0, int length1) {
	for (int index1=0; index1<length1; index1++) {
	    EnlargingShortArray.copy(src.data,src.getPosition(srcIndex0,srcIndex1+index1),dst.data,dst.getPosition(dstIndex0,dstIndex1+index1),length0);
	}
    }

    protected static int getPosition(int stride0, int stride1,
				     int index0,  int index1) {
	// Example: with stride0 8, cell (2,3) is at 8*3+2 = 26.
	return stride0*index1+index0;
    }

    protected static int getDataSize(int stride0, int stride1) {
	return stride0*stride1;
    }

    protected final int getPosition(int index0, int index1) {
	return getPosition(stride0,stride1,index0,index1);
    }
    
    public String toString() {
	String returnValue = "";
	// Outer loop is index0, so each printed line lists one index0 across all index1 values,
	// followed by an empty line.
	for(int i = 0; i < this.size0; i++){
	    for(int j = 0; j < this.size1; j++){
		returnValue += " " + this.data.get(this.getPosition(i, j));
	    }
	    returnValue += "\n";
	    returnValue += "\n";
	}
	returnValue += "\n";
	return returnValue;
    }
}
