package uka.util;

import java.io.Serializable;

/** Queue storing elements as <code>int</code>. Reading elements from
 * the queue is only possible in the order in which they have been
 * enqueued. This class uses an internal buffer for storing the
 * elements queued. Where possible the data is circulated within the
 * buffer; when the buffer gets full it is enlarged.
 */

public final class IntQueue implements Serializable {

    /**
     * If there are more than {@link #MIN_FREE} free entries in front
     * of the used area and this free area is bigger than the used
     * area, writing continues at the start of the buffer.
     */
    public static final int MIN_FREE = 8;

    /**
     * Index in the internal buffer where new elements are added.
     */
    int writePos = 0;

    /**
     * Index in the internal buffer from which elements are read.
     */
    int readPos = 0;
    
    /**
     * Data which is stored in the queue is kept in an enlarging
     * int array.
     */
    private final EnlargingIntArray data = new EnlargingIntArray();

    /**
     * Read a element from the queue.
     */
    public int read() {
	assert ! isEmpty() : "remove from empty queue";
	int result = data.get(readPos++);
	// Draining the queue rewinds both positions, so later writes start at the front of the buffer.
	if (readPos == writePos) {
	    writePos = 0;
	    readPos = 0;
	} else if (readPos >= data.size()) 
	    readPos = 0;
	return result;
    }

    /**
     * Insert a new element into the queue.
     */
    public void write(int value) {
	data.set(writePos++, value);
	if (writePos == readPos) {
	    // writeptr has reached readptr, so the array is full
	    int oldSize = data.size();
	    int incSize = data.size()/2;
	    // Increase the size of the array
	    data.setSize(data.size()+incSize);
	    data.move(readPos, readPos+incSize, oldSize-readPos);
	    readPos+=incSize;
	}
	else if (writePos == data.size()) {
	    // writeptr has reached the end of the array. Circulate
	    // if enough space is free at its start.
	    int free = readPos;
	    int used = writePos - readPos;
	    // Wraps only when the free front is larger than MIN_FREE and larger than the used part;
	    // otherwise the buffer keeps growing at the end.
	    if (free > MIN_FREE && free > used) {
		writePos = 0;
	    }
	}
    }


    /**
     * Checks whether the queue is empty.
     */
    public boolean isEmpty() {
	if (readPos == writePos) 
	    return true; 
	else 
	    return false;
    }

    public void clear() {
	writePos = 0;
	readPos  = 0;
	data.clear();
    }
}
