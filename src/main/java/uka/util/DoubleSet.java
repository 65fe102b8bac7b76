/*
 * Stores a set of doubles in a DoubleIDMap: remove frees a value's ID into a queue, and add reuses
 * a queued ID through setObject before it falls back to getID.
 */
package uka.util;

import java.io.Serializable;

public class DoubleSet implements Serializable {
	DoubleIDMap map = new DoubleIDMap();

	IntQueue unusedIDs = new IntQueue();

	public boolean add(double value) {
		// Checking first keeps one value from being stored under two IDs.
		if (contains(value))
			return false;
		if (unusedIDs.isEmpty()) {
			map.getID(value);
		}
		else {
			map.setObject(unusedIDs.read(), value);
		}

		return true;
	}

	public boolean isEmpty() {
		return map.getSize() == 0;
	}

	public int getSize() {
		return map.getSize();
	}

	public boolean contains(double value) {
		if (map.findID(value) != -1)
			return true;
		return false;
	}

	public boolean remove(double value) {
		int id = map.findID(value);
		if (id == -1)
			return false;

		map.remove(id);
		// The freed ID waits here until a later add takes it, in first-in-first-out order.
		unusedIDs.write(id);

		return true;
	}

	public void clear() {
		map.clear();
		unusedIDs.clear();
	}

	public EnlargingDoubleArray toArray(EnlargingDoubleArray a) {
		a.clear();
		for (IntIterator ids = map.getUsedIDs(); ids.hasNext();) {
			int id = ids.next();
			a.add(map.getObject(id));
		}

		return a;
	}

	public DoubleIterator iterator() {
		return map.getObjects();
	}

	public double[] toArray(double[] a) {
		return toArray(new EnlargingDoubleArray()).toArray(a);
	}
}
