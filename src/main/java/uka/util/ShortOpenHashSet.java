/*
 * Stores a set of short values in a hash table with open addressing: each value's hash gives a
 * start slot and a step, and probing moves backwards by that step, wrapping past zero, until it
 * finds a match or an EMPTY slot. A parallel states array marks each slot EMPTY, OCCUPIED or
 * REMOVED, and removal leaves a REMOVED marker so later probes still pass through that slot. add
 * calls ensureCapacity first, which rebuilds the table once the count of non-EMPTY slots would
 * reach expandAt, either growing it or only discarding the markers. The iterator, both toArray
 * methods, toString and serialization scan slots in index order, so values come out in table
 * order, not insertion order.
 */
package uka.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/** Set of short values.  Implementation using open addressing.
 */
public class ShortOpenHashSet
    implements Printable, Cloneable, Serializable {


    // --------------------------------------------------------------
    //  DIMENSION STRATEGY 
    // --------------------------------------------------------------


    // growthPolicy
    private static final int GROWTH_POLICY_RELATIVE = 0;
    /**
     * With RELATIVE, capacity grows by data.length * growthFactor; with ABSOLUTE, by growthChunk.
     */
    private static final int GROWTH_POLICY_ABSOLUTE = 1;

    /** This value selects the default strategy for dimensioning.
     */
    private static final int DEFAULT_GROWTH_POLICY = GROWTH_POLICY_RELATIVE;

    /**
     * A growth factor of 1.0 makes a relative grow double the capacity before it is raised by
     * Primes.nextPrime.
     */
    public static final double DEFAULT_GROWTH_FACTOR = 1.0;
    
    public static final int DEFAULT_GROWTH_CHUNK = 10;

    public static final int DEFAULT_CAPACITY = 11;

    public static final double DEFAULT_LOAD_FACTOR = 0.75;


    /** The hash function.
     */
    private ShortHashFunction keyhash;

    /** The number of values in this collection.
     */
    private int size;


    // --------------------------------------------------------------
    //  DATA STRUCTURES 
    // --------------------------------------------------------------


    private transient short[] data;

    /**
     * Parallel to data: data[i] holds a value only while states[i] is OCCUPIED; in other slots it
     * may keep a stale value that is never read.
     */
    private transient byte[] states;
    private static final byte EMPTY    = 0;
    private static final byte OCCUPIED = 1;
    private static final byte REMOVED  = 2;

    /**
     * Counts slots that are not EMPTY, so both OCCUPIED and REMOVED slots; it differs from size by
     * the number of REMOVED markers.
     */
    private transient int used;

    private int growthPolicy;
    private double growthFactor;
    private int growthChunk;
    private double loadFactor;

    /**
     * Threshold on used that triggers a rebuild, computed as round(loadFactor * capacity); for
     * example, a capacity of 11 with load factor 0.75 gives round(8.25) = 8.
     */
    private int expandAt;


    // --------------------------------------------------------------
    //  CONSTRUCTORS 
    // --------------------------------------------------------------


    private ShortOpenHashSet (ShortHashFunction keyhash, int capacity, int growthPolicy, double growthFactor, int growthChunk, double loadFactor)
    {
	// The checks reject a null hash function, a negative capacity and non-positive growth or load
	// factors; growthPolicy is stored as given.
	if (keyhash == null)
	    throw new IllegalArgumentException("hash function");
	if (capacity < 0)
	    throw new IllegalArgumentException("capacity="+capacity);
	if (growthFactor <= 0.0)
	    throw new IllegalArgumentException("growthFactor="+growthFactor);
	if (growthChunk <= 0)
	    throw new IllegalArgumentException("growthChunk="+growthChunk);
	if (loadFactor <= 0)
	    throw new IllegalArgumentException("loadFactor="+loadFactor);

	this.keyhash = keyhash;
	// The requested capacity is raised with Primes.nextPrime before the arrays are sized, and
	// expandAt is derived from that final length.
	capacity = Primes.nextPrime(capacity);
	data   = new short[capacity];
	states = new byte [capacity];
	size = 0;
	expandAt = (int)Math.round(loadFactor * capacity);
	used = 0;
	this.growthPolicy = growthPolicy;
	this.growthFactor = growthFactor;
	this.growthChunk = growthChunk;
	this.loadFactor = loadFactor;
    }

    private ShortOpenHashSet (int capacity, int growthPolicy, double growthFactor, int growthChunk, double loadFactor)
    {
	this(DefaultHashFunctions.getInstanceShort(), capacity, growthPolicy, growthFactor, growthChunk, loadFactor);
    }

    public ShortOpenHashSet ()
    {
	this(DEFAULT_CAPACITY);
    }

    public ShortOpenHashSet (short[] a)
    {
	this();
	for (int i = 0; i < a.length; i++) {
	    // Goes through add, so duplicates in the array are stored once.
	    add(a[i]);
	}
    }

    public ShortOpenHashSet (int capacity)
    {
	this(capacity, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, DEFAULT_LOAD_FACTOR);
    }

    public ShortOpenHashSet (double loadFactor) {
	this(DEFAULT_CAPACITY, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, loadFactor);
    }


    public ShortOpenHashSet (int capacity, double loadFactor)
    {
	this(capacity, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, loadFactor);
    }

    public ShortOpenHashSet (int capacity, double loadFactor, double growthFactor)
    {
	this(capacity, GROWTH_POLICY_RELATIVE, growthFactor, DEFAULT_GROWTH_CHUNK, loadFactor);
    }

    /**
     * An int third argument selects this overload and the ABSOLUTE policy, while a double picks
     * the RELATIVE one above.
     */
    public ShortOpenHashSet (int capacity, double loadFactor, int growthChunk)
    {
	this(capacity, GROWTH_POLICY_ABSOLUTE, DEFAULT_GROWTH_FACTOR, growthChunk, loadFactor);
    }

    public ShortOpenHashSet (ShortHashFunction keyhash)
    {
	this(keyhash, DEFAULT_CAPACITY, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, DEFAULT_LOAD_FACTOR);
    }

    public ShortOpenHashSet (ShortHashFunction keyhash, int capacity)
    {
	this(keyhash, capacity, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, DEFAULT_LOAD_FACTOR);
    }


    public ShortOpenHashSet (ShortHashFunction keyhash, double loadFactor) {
	this(keyhash, DEFAULT_CAPACITY, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, loadFactor);
    }


    public ShortOpenHashSet (ShortHashFunction keyhash, int capacity, double loadFactor) {
	this(keyhash, capacity, GROWTH_POLICY_RELATIVE, DEFAULT_GROWTH_FACTOR, DEFAULT_GROWTH_CHUNK, loadFactor);
    }

    public ShortOpenHashSet (ShortHashFunction keyhash, int capacity, double loadFactor, double growthFactor)
    {
	this(keyhash, capacity, GROWTH_POLICY_RELATIVE, growthFactor, DEFAULT_GROWTH_CHUNK, loadFactor);
    }

    public ShortOpenHashSet (ShortHashFunction keyhash, int capacity, double loadFactor, int growthChunk)
    {
	this(keyhash, capacity, GROWTH_POLICY_ABSOLUTE, DEFAULT_GROWTH_FACTOR, growthChunk, loadFactor);
    }


    // --------------------------------------------------------------
    // General Operations
    // --------------------------------------------------------------


    private void ensureCapacity ()
    {
	// The count is taken before inserting, so used + 1 is the worst case after this add.
	if (used + 1 >= expandAt) {
	    int newcapacity;
	    // If live values alone stay under the threshold, most of the used slots are REMOVED
	    // markers; rebuilding at the same length clears them, and expandAt stays the same.
	    if (size + 1 < expandAt) {
		// rehash but don't grow
		newcapacity = data.length;
	    } else {
		// grow
		if (growthPolicy == GROWTH_POLICY_RELATIVE) {
		    newcapacity = (int)(data.length * (1.0 + growthFactor));
		} else {
		    newcapacity = data.length + growthChunk;
		}
		// Makes sure the new table can hold size + 1 values under the load factor even when the
		// chunk or factor is small; for example, with load factor 0.75 and size + 1 = 30,
		// newcapacity becomes ceil(40.0) = 40 before the prime step.
		if (newcapacity * loadFactor < size + 1) {
		    newcapacity = (int)Math.ceil((size + 1) / loadFactor);
		}

		newcapacity = Primes.nextPrime(newcapacity);
		expandAt = (int)Math.round(loadFactor * newcapacity);
	    }

	    short v;
	    int h, i, c, n;
	    short[] newdata   = new short[newcapacity];
	    byte[]  newstates = new byte [newcapacity];
	    // Only OCCUPIED slots are copied, so used is recounted here and equals size after the
	    // rebuild.
	    used = 0;
	    for (i = 0; i < data.length; i++) {
		if (states[i] == OCCUPIED) {
		    used ++;
		    v = data[i];
		    // The sign bit is masked off so the modulo gives a non-negative slot.
		    h = keyhash.getHashCode(v) & 0x7fffffff;
		    n = h % newcapacity;
		    // The new arrays hold no REMOVED slots, so only OCCUPIED needs to be tested before
		    // probing onward to an EMPTY one.
		    if (newstates[n] == OCCUPIED) {
			c = 1 + (h % (newcapacity - 2));
			do {
			    n -= c;
			    if (n < 0)
				n += newcapacity;
			} while (newstates[n] != EMPTY);
		    }
		    newstates[n] = OCCUPIED;
		    newdata[n]   = v;
		} //end if OCCUPIED
	    } // end for all entries in data
	    data   = newdata;
	    states = newstates;
	} // end if need to realloc and rehash

    }

    public boolean add (short v)
    {
	ensureCapacity();

	int h, i, firstUnusedSlot, c;
	h = keyhash.getHashCode(v) & 0x7fffffff;
	// The first probe is at h modulo the length; later probes step back by c = 1 + h % (length -
	// 2), so values sharing a start slot usually take different paths.
	i = h % data.length;
	if (states[i] != EMPTY) {
	    if (states[i] == OCCUPIED) {
		// maybe no duplicate ?
		if (data[i] == v)
		    return false;
		// collision: rehashing
		firstUnusedSlot = -1;
	    } else {
		// current slot is a REMOVED slot
		firstUnusedSlot = i;
	    }
	    // rehashing
	    c = 1 + h % (data.length - 2);
	    // The loop runs until it reaches an EMPTY slot so that a copy of v further along the chain
	    // is found; it remembers the first REMOVED or EMPTY slot seen so that slot can be reused.
	    do {
		i -= c;
		if (i < 0)
		    i += data.length;
		if (states[i] == OCCUPIED) {
		    if (data[i] == v)
			return false;
		    // continue rehash loop
		} else {
		    if (firstUnusedSlot < 0) // first unused slot?
			firstUnusedSlot = i; // save this slot
		    if (states[i] == EMPTY) {
			// do not continue rehash, object was not found
			break;
		    }
		}
	    } while (true);
	} else {
	    // no collision
	    firstUnusedSlot = i;
	}
	// Reusing a REMOVED slot does not raise used, because that slot was already counted as not
	// EMPTY.
	if (states[firstUnusedSlot] == EMPTY)
	    used ++;
	states[firstUnusedSlot] = OCCUPIED;
	data  [firstUnusedSlot] = v;
	size ++;
	return true;
    }

    public ShortIterator iterator () {
	return new ShortIterator() {

		// Starts at the first OCCUPIED slot; data.length here means the iteration is over.
		int nextEntry = nextEntry(0);
		int lastEntry = -1;

		// Find next used entry starting at index.
		int nextEntry (int index) {
		    while (index < data.length && states[index] != OCCUPIED)
			index++;
		    return index;
		}
		
		public boolean hasNext () {
		    return (nextEntry < data.length);
		}
		
		public short next () {
		    if (! hasNext())
			throw new NoSuchElementException();
		    lastEntry = nextEntry;
		    nextEntry = nextEntry(nextEntry + 1);
		    return data[lastEntry];
		}
		
		public void remove () {
		    // lastEntry is reset after each remove, so a second remove without a next in between
		    // throws.
		    if (lastEntry == -1)
			throw new NoSuchElementException();
		    // Leaves a REMOVED marker so probe chains through this slot stay intact; used is not
		    // lowered, so later adds may trigger a rebuild that drops it.
		    states[lastEntry] = REMOVED;
		    size--;
		    lastEntry = -1;
		}
	    };
    }

    public void trimToSize () {
    }

    public Object clone ()
    {
	try {
	    // super.clone copies the fields, including the shared hash function; the two arrays are
	    // copied so the clone and the original do not share slots.
	    ShortOpenHashSet c = (ShortOpenHashSet)super.clone();
	    c.data = new short[data.length];
	    System.arraycopy(data, 0, c.data, 0, data.length);
	    c.states = new byte[data.length];
	    System.arraycopy(states, 0, c.states, 0, states.length);
	    return c;
	}
	catch (CloneNotSupportedException e)
	    {
		// Should NEVER happen
		throw new AssertionError("clone failed");
	    }
    }

    public int size ()
    {
	return size;
    }

    public boolean isEmpty ()
    { 
	if (size() == 0) 
	    return true; 
	else 
	    return false; 
    }

    public void clear ()
    {
	size = 0; 
	used = 0; 
	// Only states is reset; data keeps old values, which are unreachable once every slot is EMPTY.
	Arrays.fill(states, EMPTY);
    }

    public boolean contains (short v)
    {
	int h, i, c;
	h = keyhash.getHashCode(v) & 0x7fffffff;
	i = h % data.length;
	// An EMPTY start slot means no chain begins here, so the value is absent at once.
	if (states[i] != EMPTY) {
	    if (states[i] == OCCUPIED && data[i] == v)
		return true;
	    // collision: rehashing
	    c = 1 + (h % (data.length - 2));
	    do {
		i -= c;
		if (i < 0)
		    i += data.length;
		// A REMOVED slot does not stop the search, since the value may have been placed past it
		// before the removal.
		if (states[i] == EMPTY) {
		    break;
		} else if (states[i] == OCCUPIED && data[i] == v) {
		    return true;
		}
	    } while (true);
	}
	return false;
    }

    public boolean remove (short v)
    {
	int h, i, c;
	h = keyhash.getHashCode(v) & 0x7fffffff;
	i = h % data.length;
	if (states[i] != EMPTY) {
	    // Removal only relabels the slot; used is not changed and the chain stays walkable for the
	    // values behind it.
	    if (states[i] == OCCUPIED && data[i] == v) {
		states[i] = REMOVED;
		size --;
		return true;
	    }
	    // collision
	    c = 1 + (h % (data.length - 2));
	    do {
		i -= c;
		if (i < 0)
		    i += data.length;
		if (states[i] == EMPTY) {
		    break;
		} else if (states[i] == OCCUPIED && data[i] == v) {
		    states[i] = REMOVED;
		    size --;
		    return true;
		}
	    } while (true);
	}
	return false;
    }


    public short[] toArray (short[] a)
    {
	// A given array that is large enough is filled from index 0; entries past size keep their old
	// contents.
	if (a == null || a.length < size)
	    a = new short[size];
	int n, p;
	p = 0;
	for (n = 0; n < data.length; n++)
	    if (states[n] == OCCUPIED)
		a[p++] = data[n];
	return a;
    }

    public EnlargingShortArray toArray (EnlargingShortArray a)
    {
	// The target is cleared first, so it ends up holding exactly the current values.
	a.clear();
	for (int i = 0; i < data.length; i++) {
	    if (states[i] == OCCUPIED)
		a.add(data[i]);
	}
	return a;
    }

    // --------------------------------------------------------------
    // Serialization
    // --------------------------------------------------------------

    private void writeObject(ObjectOutputStream s)
        throws IOException {
        // Writes the non-transient fields, including size, the growth settings, loadFactor and
        // expandAt; the table itself is transient and is written below as its length followed by
        // each OCCUPIED value.
        s.defaultWriteObject();
        s.writeInt(data.length);
        for (ShortIterator i=iterator(); i.hasNext();) {
	    short x = i.next();
            s.writeShort(x);
        }
    }

    private void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException 
    {
        s.defaultReadObject();

        // The table is rebuilt at the written length, and readObject reads exactly size values,
        // matching the count that writeObject wrote.
        int capacity = s.readInt();
        data   = new short[capacity];
	states = new byte [capacity];

    	// The restored table has no REMOVED slots, so every occupied
	// slot counts as used
	used = size;

	short v;
	int n, i, h, c;
        for (n = 0; n < size; ++n) {
	    v = s.readShort();
	    h = keyhash.getHashCode(v) & 0x7fffffff;
	    i = h % data.length;
	    if (states[i] == OCCUPIED) {
		c = 1 + (h % (data.length - 2));
		do {
		    i -= c;
		    if (i < 0)
			i += data.length;
		} while (states[i] != EMPTY);
	    }
	    states[i] = OCCUPIED;
	    data  [i] = v;
        }
    }

    public String toString ()
    {
	StringBuffer s = new StringBuffer();
	s.append('[');
	for (ShortIterator i = iterator(); i.hasNext();) {
	    // After the opening bracket the buffer has length 1, so a comma goes before every element
	    // except the first.
	    if (s.length() > 1)
		s.append(',');
	    s.append(i.next());
	}
	s.append(']');
	return s.toString();
    }


    // --------------------------------------------------------------
    // PRINTABLE
    // --------------------------------------------------------------

    public void appendTo (ToString s) 
    {

	s.append("size",         size);
	s.append("capacity",     data.length);
	s.append("used",         used);
	s.append("growthPolicy", growthPolicy);
	s.append("growthFactor", growthFactor);
	s.append("growthChunk",  growthChunk);
	s.append("loadFactor",   loadFactor);
	s.append("expandAt",     expandAt);

	for (int n = 0; n < data.length; n++) {
	    // EMPTY slots are skipped; REMOVED slots are listed with their state but without a value.
	    if (states[n] != EMPTY) {
		final int index = n;
		s.append("bucket",
			 new ToString.Struct() {
				 public void appendTo (ToString s) {
				     s.append("index", index);
				     s.append("state", toStringState(states[index]));
				     if (states[index] == OCCUPIED)
					 s.append("value", data[index]);
				 }
			     });

	    }
	}
    }

    /**
     * Takes an int so a byte state can be passed in directly; any code outside the three known
     * states prints as UNKNOWN.
     */
    private String toStringState(int state) {
	switch(state) {
	case OCCUPIED : return "OCCUPIED";
	case REMOVED  : return "REMOVED";
	case EMPTY    : return "EMPTY";
	default       : return "UNKNOWN";
	}
    }

}
