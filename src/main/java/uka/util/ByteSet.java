package uka.util;

import java.io.Serializable;

/**
 * Set of bytes stored as IDs in a ByteIDMap. IDs freed by remove are queued here and handed back
 * out by later adds.
 */
public class ByteSet implements Serializable {

	// always unique (we store each byte only once)
	ByteIDMap map = new ByteIDMap();

	// freed IDs can be reused
	IntQueue unusedIDs = new IntQueue();

	/**
	 * Inserts a byte into this set; returns false if it was already in set
	 */
	public boolean add(final byte value) {
		if (contains(value))
			return false;
		// With no freed ID, getID creates a fresh one and its return value is not needed.
		// Otherwise a queued ID is bound again, since it was released by remove.
		if (unusedIDs.isEmpty()) {
			map.getID(value);
		} else
			map.setObject(unusedIDs.read(), value);
		return true;
	}

	public boolean isEmpty() {
		if (map.getSize() == 0)
			return true;
		return false;
	}

	public int getSize() {
		return map.getSize();
	}

	/**
	 * Returns true if byte is in set, otherwise false
	 */
	public boolean contains(final byte value) {
		if (map.findID(value) != -1)
			return true;
		return false;
	}

	/**
	 * Removes a byte from this set; may invalidate all iterator; remove returns
	 * true if byte was in set, false if it wasn't in set
	 */
	public boolean remove(final byte value) {
		int id = map.findID(value);
		if (id == -1)
			return false;
		map.remove(id);
		// Queue the ID so the next add reuses it instead of creating a new one.
		unusedIDs.write(id);
		return true;
	}

	/**
	 * Removes all values
	 */
	public void clear() {
		map.clear();
		// Queued IDs belong to the old contents, so the queue is emptied together with the map.
		unusedIDs.clear();
	}

	public EnlargingByteArray toArray(EnlargingByteArray array) {
		array.clear();
		IntIterator ids = map.getUsedIDs();
		while (ids.hasNext()) {
			int id = ids.next();
			array.add(map.getObject(id));
		}
		return array;
	}

	public ByteIterator iterator() {
		return map.getObjects();

	}

	/**
	 * Stores set as array into given array
	 *
	 * @param array
	 *            array for storing result
	 * @return array
	 */
	public byte[] toArray(byte[] array) {
		return toArray(new EnlargingByteArray()).toArray(array);
	}

}
