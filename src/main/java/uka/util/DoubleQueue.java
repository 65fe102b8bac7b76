package uka.util;

import java.io.Serializable;

/**
 * Dynamic queue of double values, stored without wrapper objects.
 */
public final class DoubleQueue extends DoubleSequence implements
		Serializable, Printable {
	/**
	 * The minimum number of free slots before the start of the queue that
	 * are required before writing wraps around to the beginning of the array.
	 */
	public static final int MIN_FREE = 8;

	/**
	 * The index in {@link #data the array that stores this queue} to which the
	 * next element is written.
	 */
	int writePos = 0;

	/**
	 * The index in {@link #data the array that stores this queue} from which
	 * the next element should be read.
	 */
	int readPos = 0;

	/** The array for storing the queue. */
	private final EnlargingDoubleArray data = new EnlargingDoubleArray();

	/**
	 * Removes the first element from the queue and returns it.
	 * 
	 * @return the element
	 */
	public double read() {
		assert !isEmpty() : "remove from empty queue";
		double result = data.get(readPos++);
		// Once the queue drains, both positions restart at 0, so later writes append from the
		// start instead of wrapping.
		if (readPos == writePos) {
			writePos = 0;
			readPos = 0;
		}
		else if (readPos >= data.size()) {
			readPos = 0;
		}
		return result;
	}

	/**
	 * Returns the top element of this queue (does not remove the element).<br/>
	 * The short form <b><code>queue.top()</code></b> represents <b><code>queue.get(0)</code></b>
	 * returns the element in this queue.<br/>
	 * In other words, calls: <b><code>queue.top()</code></b> is equivalent to <b><code>queue.get(0)</code></b><br/>
	 *
	 * @return Top element in this queue. 
	 */
	public double top() {
		assert !isEmpty() : "empty queue has no top";
		return data.get(readPos);
	}

	/**
	 * Returns an element from this queue (does not remove the element).<br/>
	 * The short form <b><code>queue.top()</code></b> represents <b><code>queue.get(0)</code></b> returns the element in this queue (index: 0).<br/>
	 * This method's implementation itself does not perform any removal on this queue.
	 * 
	 * @param index
	 *            the position of the element, counted from the first element.
	 * @return Element at index "index".<br/>
	 * 		   Remember that index zero represent the first element in the queue.
	 */
	public double get(int index) {
		assert index < size() : "no element at index " + index + ", queue has only " + size() + " elements";
		int pos = readPos + index;
		// readPos > writePos means the contents wrap, so positions past the array end continue at
		// index 0.
		if ((readPos > writePos) && (pos >= data.size()))
			return data.get(pos - data.size());
		return data.get(pos);
	}

	/**
	 * Writes an element.
	 * 
	 * @param value
	 *            the element to write
	 */
	public void write(double value) {
		data.set(writePos++, value);
		// readPos == writePos would read as empty, so a write that catches up with readPos grows
		// the array at once. For example, 16 slots with readPos 5 become 24, the 11 elements from
		// 5 move to 13, and readPos becomes 13.
		if (writePos == readPos) {
			// the buffer is full: grow it and move the elements after readPos to the end
			int oldSize = data.size();
			int incSize = data.size() / 2;

			data.setSize(data.size() + incSize);

			data.move(readPos, readPos + incSize, oldSize - readPos);

			readPos += incSize;
		}
		else if (writePos == data.size()) {
			int free = readPos;
			int used = writePos - readPos;
			// Wrap to the front only when more than MIN_FREE slots are free there and they
			// outnumber the stored elements; otherwise the next write appends and the array grows.
			if (free > MIN_FREE && free > used)
				writePos = 0;
		}
	}

	/**
	 * @return <code>true</code> if this queue is empty.
	 */
	public boolean isEmpty() {
		return (readPos == writePos);
	}

	/**
	 * Returns the number of elements stored in this queue.
	 * 
	 * @return Number of elements in the queue. This number is always greater
	 *         than or equal to zero.
	 */
	public int size() {
		if (readPos <= writePos)
			return writePos - readPos;
		return writePos + (data.size() - readPos);
	}

	public boolean hasNext() {
		return !isEmpty();
	}

	public double next() {
		return read();
	}

	public void clear() {
		writePos = 0;
		readPos = 0;
		data.clear();
	}

	public void appendTo(ToString s) {
		s.append("writePos", writePos);
		s.append("readPos", readPos);
		s.append("data", data);
	}
}
