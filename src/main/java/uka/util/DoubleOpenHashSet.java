package uka.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;

/**
 * &quot;Open&quot; hash set implementation using double as key type. This set is
 * initialized with a minimal capacity of 11 slots. When the number of used
 * slots reaches the limit given by the load factor, the table is rehashed and,
 * if necessary, enlarged according to the growth policy to the next prime
 * number.<br/>
 * <br/>
 * Initially, there is only one function for computing the hash of a key: the
 * default hash function {@link uka.util.DefaultHashFunctions#
 * getInstanceDouble}. The constructor, however, allows one to supply a hash
 * function.<br/>
 * <br/>
 * For details on the run-time costs of the methods defined in this class see
 * the method descriptions.
 * 
 * @see uka.util.DoubleHashFunction
 */
public class DoubleOpenHashSet implements Printable, Cloneable, Serializable {

	/**
	 * Selects the rule ensureCapacity uses to compute a new length; any value other than
	 * GROWTH_POLICY_RELATIVE is handled by the chunk rule.
	 */
	private static final int GROWTH_POLICY_RELATIVE = 0;
	private static final int GROWTH_POLICY_ABSOLUTE = 1;
	private static final int DEFAULT_GROWTH_POLICY = GROWTH_POLICY_RELATIVE;

	public static final double DEFAULT_GROWTH_FACTOR = 1.0d;
	public static final int DEFAULT_GROWTH_CHUNK = 10;
	public static final int DEFAULT_CAPACITY = 11;
	public static final double DEFAULT_LOAD_FACTOR = 0.75d;

	/**
	 * The function used for computing hash codes of keys. Note that this field
	 * must be serializable otherwise the whole hash set is not serializable!
	 */
	private DoubleHashFunction keyhash;

	/**
	 * The number of elements in this set. Used for
	 * {@link #size()}.
	 */
	private int size;

	/**
	 * The array for storing the elements of this set. Element
	 * <code>data[i]</code> should only be accessed if <code>states[i] ==
	 * OCCUPIED</code>.
	 */
	private transient double data[];

	/**
	 * The array for storing the states of the elements in the bucket array. The
	 * possible states are <code>EMPTY</code>, <code>OCCUPIED</code> or
	 * <code>REMOVED</code>. The state is also used to decide whether or not an
	 * element has been deleted.
	 */
	private transient byte[] states;

	/**
	 * Slot states. EMPTY must be 0 so that freshly allocated and cleared state arrays read as
	 * empty; REMOVED keeps probe chains intact after a deletion.
	 */
	private static final byte EMPTY = 0;
	private static final byte OCCUPIED = 1;
	private static final byte REMOVED = 2;

	/**
	 * The number of slots that are not empty, i.e. that are occupied or hold a
	 * removed element. This number is always greater or equal than
	 * {@link #size}.
	 */
	private transient int used;

	/**
	 * Either {@link #GROWTH_POLICY_RELATIVE} or {@link #GROWTH_POLICY_ABSOLUTE}.
	 */
	private int growthPolicy;

	/**
	 * The growth factor used for growing the array <a href="#data">data</a>
	 * using the {@link #GROWTH_POLICY_RELATIVE relative growth policy}. If the
	 * current length of the array is <code>N</code>, then the new length of the
	 * array will be <code>N+N*growthFactor</code>. For a growth factor of
	 * <code>0.5</code>, the table will grow by a factor of <code>1.5</code>.
	 */
	private double growthFactor;

	/**
	 * The absolute growth chunk size. The table size is increased by this value
	 * if this policy is selected.
	 */
	private int growthChunk;

	/**
	 * The fraction of the table that has to used for storing elements before
	 * the table must be expanded.
	 */
	private double loadFactor;

	/**
	 * The number of used slots at which the bucket array is rehashed and, if
	 * necessary, resized to a greater prime number.
	 */
	private int expandAt;

	/**
	 * Creates a new hash set with the specified hash function,
	 * capacity and load factor.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param capacity
	 *            The initial number of slots computed as the first prime number
	 *            larger than the capacity specified.
	 * @param growthPolicy
	 *            One of the defined {@link #GROWTH_POLICY_RELATIVE} or
	 *            {@link #GROWTH_POLICY_ABSOLUTE}.
	 * @param growthFactor
	 *            The factor the originally size of the table is increased by
	 *            using the {@link #GROWTH_POLICY_RELATIVE policy}.
	 * @param growthChunk
	 *            The absolute number the originally size of the table is
	 *            increased by using the {@link #GROWTH_POLICY_ABSOLUTE policy}.
	 * @param loadFactor
	 *            The fraction of the table that may be used before the table
	 *            is rehashed; must be greater than 0.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>capacity</code> is less than 0.
	 * @throws IllegalArgumentException
	 *             If <code>growthFactor</code> is less or equal to 0.
	 * @throws IllegalArgumentException
	 *             If <code>growthChunk</code> is less or equal to 0.
	 * @throws IllegalArgumentException
	 *             If <code>loadFactor</code> is less or equal to 0.
	 */
	private DoubleOpenHashSet(DoubleHashFunction keyhash, int capacity,
			int growthPolicy, double growthFactor, int growthChunk,
			double loadFactor) {
		// Check parameters
		if (keyhash == null) {
			throw new IllegalArgumentException("hash function");
		}
		if (capacity < 0) {
			throw new IllegalArgumentException("capacity=" + capacity);
		}
		if (growthFactor <= 0.0d) {
			throw new IllegalArgumentException("growthFactor="
					+ growthFactor);
		}
		if (growthChunk <= 0) {
			throw new IllegalArgumentException("growthChunk="
					+ growthChunk);
		}
		if (loadFactor <= 0.0d) {
			throw new IllegalArgumentException("loadFactor=" + loadFactor);
		}

		// Initialize internal fields
		this.keyhash = keyhash;
		// Probing takes the step modulo length - 2, so it assumes a table length of at least 3.
		capacity = Primes.nextPrime(capacity);
		this.data = new double[capacity];
		this.states = new byte[capacity];
		this.size = 0;
		// The threshold applies to used slots, not to size. With 11 slots and the default 0.75 it
		// is round(8.25) = 8.
		this.expandAt = (int) Math.round(loadFactor * capacity);
		this.used = 0;

		this.growthPolicy = growthPolicy;
		this.growthFactor = growthFactor;
		this.growthChunk = growthChunk;
		this.loadFactor = loadFactor;
	}

	private DoubleOpenHashSet(int capacity, int growthPolicy,
			double growthFactor, int growthChunk, double loadFactor) {
		this(DefaultHashFunctions.getInstanceDouble(), capacity,
				growthPolicy, growthFactor, growthChunk, loadFactor);
	}

	/**
	 * Creates a new hash set with the default capacity (
	 * <code>11</code>), load factor (<code>0.75</code>), growth policy
	 * (<code>
	 * {@link uka.util.DoubleOpenHashSet#GROWTH_POLICY_RELATIVE}</code>), growth
	 * factor (<code>1.0</code>), growth chunk (<code>10</code>) and the default
	 * hash function {@link uka.util.DefaultHashFunctions#getInstanceDouble}.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 */
	public DoubleOpenHashSet() {
		this(DEFAULT_CAPACITY);
	}

	/**
	 * Creates a new hash set with the default
	 * capacity ({@link #DEFAULT_CAPACITY}), load factor ({@link #
	 * DEFAULT_LOAD_FACTOR}), growth policy ({@link #GROWTH_POLICY_RELATIVE}),
	 * growth factor ({@link #DEFAULT_GROWTH_FACTOR}), growth chunk ({@link #
	 * DEFAULT_GROWTH_CHUNK}) and the default hash function ({@link uka.util.
	 * DefaultHashFunctions#getInstanceDouble}) and inserts the values stored
	 * in the array <code>a</code>.
	 * This method takes O(<code>a.length</code>) time.
	 * 
	 * @param a
	 *            The array of values to be inserted into this set.
	 */
	public DoubleOpenHashSet(double[] a) {
		// Elements are added one at a time, so duplicates in a are stored once and the table grows
		// as needed.
		this();
		for (int i = 0; i < a.length; i++) {
			add(a[i]);
		}
	}

	/**
	 * Creates a new hash set with the provided
	 * <code>capacity</code>, the default load factor ({@link #
	 * DEFAULT_LOAD_FACTOR}), growth policy ({@link #GROWTH_POLICY_RELATIVE}),
	 * growth factor ({@link #DEFAULT_GROWTH_FACTOR}), growth chunk ({@link #
	 * DEFAULT_GROWTH_CHUNK}) and the default hash function ({@link uka.util.DefaultHashFunctions#getInstanceDouble}).<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param capacity
	 *            The capacity of the table.
	 * @see #DoubleOpenHashSet(DoubleHashFunction)
	 */
	public DoubleOpenHashSet(int capacity) {
		this(capacity, DEFAULT_LOAD_FACTOR);
	}

	/**
	 * Creates a new hash set with the default
	 * capacity ({@link #DEFAULT_CAPACITY}), the provided load factor, the
	 * default growth policy ({@link #GROWTH_POLICY_RELATIVE}), the default
	 * growth factor ({@link #DEFAULT_GROWTH_FACTOR}), the default growth chunk
	 * ({@link #DEFAULT_GROWTH_CHUNK}) and the default hash function ( {@link
	 * uka.util.DefaultHashFunctions#getInstanceDouble}).<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param loadFactor
	 *            The load factor of the set.
	 * @see #loadFactor
	 * @see #DoubleOpenHashSet(DoubleHashFunction)
	 */
	public DoubleOpenHashSet(double loadFactor) {
		this(DEFAULT_CAPACITY, loadFactor);
	}

	/**
	 * Creates a new hash set with the provided capacity, load factor, the
	 * default growth policy ({@link #GROWTH_POLICY_RELATIVE}), the default
	 * growth factor ({@link #DEFAULT_GROWTH_FACTOR}), the default growth chunk
	 * ({@link #DEFAULT_GROWTH_CHUNK}) and the default hash function ( {@link
	 * uka.util.DefaultHashFunctions#getInstanceDouble}).<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @see #DoubleOpenHashSet(DoubleHashFunction)
	 */
	public DoubleOpenHashSet(int initialCapacity, double loadFactor) {
		this(initialCapacity, DEFAULT_GROWTH_POLICY, DEFAULT_GROWTH_FACTOR,
				DEFAULT_GROWTH_CHUNK, loadFactor);
	}

	/**
	 * Creates a new hash set with the provided
	 * capacity, load factor, the {@link #DEFAULT_GROWTH_POLICY}, the provided
	 * growth factor, the default growth chunk ({@link #
	 * DEFAULT_GROWTH_CHUNK}) and the default hash function ({@link uka.util.
	 * DefaultHashFunctions#getInstanceDouble}).<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @param growthFactor
	 *            The factor the originally size of the table is increased by
	 *            using the {@link #GROWTH_POLICY_RELATIVE policy}.
	 * @see #DoubleOpenHashSet(DoubleHashFunction)
	 */
	public DoubleOpenHashSet(int initialCapacity, double loadFactor,
			double growthFactor) {
		this(initialCapacity, DEFAULT_GROWTH_POLICY, growthFactor,
				DEFAULT_GROWTH_CHUNK, loadFactor);
	}

	/**
	 * Creates a new hash set with the provided
	 * capacity, load factor, {@link #GROWTH_POLICY_ABSOLUTE}, growth chunk and
	 * the default hash function ({@link uka.util.DefaultHashFunctions#
	 * getInstanceDouble}).<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param initialCapacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @param growthChunk
	 *            The absolute number the originally size of the table is
	 *            increased by using the {@link #GROWTH_POLICY_ABSOLUTE
	 *            ABSOLUTE} policy.
	 * @see #DoubleOpenHashSet(DoubleHashFunction)
	 */
	public DoubleOpenHashSet(int initialCapacity, double loadFactor,
			int growthChunk) {
		this(initialCapacity, GROWTH_POLICY_ABSOLUTE, DEFAULT_GROWTH_FACTOR,
				growthChunk, loadFactor);
	}

	/**
	 * Creates a new hash set with the default capacity, load factor, growth
	 * policy, growth factor and growth chunk and the provided hash function.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash) {
		this(keyhash, DEFAULT_CAPACITY);
	}

	/**
	 * Creates a new hash set with the given
	 * <code>keyhash</code> function, the provided capacity, the default load
	 * factor, default growth policy, growth factor and growth chunk.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param capacity
	 *            The initial capacity of the set.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>capacity</code> is less than 0.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash, int capacity) {
		this(keyhash, capacity, DEFAULT_LOAD_FACTOR);
	}

	/**
	 * Creates a new hash set with the given
	 * <code>keyhash</code> function, the default capacity, the provided load
	 * factor, default growth policy, growth factor and growth chunk.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>loadFactor</code> is less or equal to 0.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash, double loadFactor) {
		this(keyhash, DEFAULT_CAPACITY, loadFactor);
	}

	/**
	 * Creates a new hash set with the given
	 * <code>keyhash</code> function, the provided capacity, provided load
	 * factor and the default growth policy, growth factor and growth chunk.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param capacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>capacity</code> is less than 0.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash, int capacity,
			double loadFactor) {
		this(keyhash, capacity, DEFAULT_GROWTH_POLICY, DEFAULT_GROWTH_FACTOR,
				DEFAULT_GROWTH_CHUNK, loadFactor);
	}

	/**
	 * Creates a new hash set with the given
	 * <code>keyhash</code> function, the provided capacity, the provided load
	 * factor, the default growth policy and the provided growth factor.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param capacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @param growthFactor
	 *            The factor the originally size of the table is increased by
	 *            using the {@link #GROWTH_POLICY_RELATIVE policy}.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>capacity</code> is less than 0.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash, int capacity,
			double loadFactor, double growthFactor) {
		this(keyhash, capacity, DEFAULT_GROWTH_POLICY, growthFactor,
				DEFAULT_GROWTH_CHUNK, loadFactor);
	}

	/**
	 * Creates a new hash set with the given
	 * <code>keyhash</code> function, the provided capacity, the provided load
	 * factor, a growth policy and growth chunk.<br/>
	 * <br/>
	 * This method takes O(1) time.
	 * 
	 * @param keyhash
	 *            The hash function.
	 * @param capacity
	 *            The initial capacity of the set.
	 * @param loadFactor
	 *            The load factor of the set.
	 * @param growthChunk
	 *            The absolute number the originally size of the table is
	 *            increased by using the {@link #GROWTH_POLICY_ABSOLUTE
	 *            ABSOLUTE} policy.
	 * @throws IllegalArgumentException
	 *             If <code>keyhash</code> is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             If <code>capacity</code> is less than 0.
	 */
	public DoubleOpenHashSet(DoubleHashFunction keyhash, int capacity,
			double loadFactor, int growthChunk) {
		this(keyhash, capacity, GROWTH_POLICY_ABSOLUTE, DEFAULT_GROWTH_FACTOR,
				growthChunk, loadFactor);
	}

	/**
	 * Checks whether the hash set is full. If so, the table will be
	 * reorganised. The method takes O(table size) if the table has to be
	 * extended. Otherwise, it takes only O(1) time.
	 */
	private void ensureCapacity() {
		// Runs before every insertion and returns at once while one more used slot stays below
		// expandAt. With expandAt 8, an add that finds used at 7 goes on to rehash.
		if (used + 1 < expandAt) {
			return;
		}
		int newcapacity;
		// Only live elements decide growth. If size + 1 stays below expandAt, REMOVED slots pushed
		// used to the threshold, and a same-size rehash reclaims them.
		if (size + 1 >= expandAt) {
			// the table is too small for one more element, so it has to grow
			if (growthPolicy == GROWTH_POLICY_RELATIVE) {
				// With the default factor 1.0, 11 slots become 22 before rounding to a prime. The
				// cast truncates, so a small factor can yield no growth: 11 * 1.05 = 11.55 gives
				// 11.
				newcapacity = (int) (data.length * (1d + growthFactor));
			} else {
				newcapacity = data.length + growthChunk;
			}
			// Makes sure the new table holds size + 1 under the load factor even when the policy
			// grows too little. For example, size + 1 = 9 at load factor 0.75 needs ceil(12) = 12
			// slots.
			if (newcapacity * loadFactor < (size + 1)) {
				newcapacity = (int) Math.ceil((size + 1) / loadFactor);
			}
			newcapacity = Primes.nextPrime(newcapacity);
			// expandAt is recomputed only when the length changes; a same-size rehash keeps it.
			expandAt = (int) Math.round(loadFactor * newcapacity);
		} else {
			// only removed entries fill the table; rehash with the same size
			newcapacity = data.length;
		}

		// rehash into the new table
		double[] newdata = new double[newcapacity];
		byte[] newstates = new byte[newcapacity];
		// used restarts from the live count, so after the rehash used equals size and no REMOVED
		// slots remain.
		used = 0;
		for (int i = 0; i < data.length; i++) {
			if (states[i] == OCCUPIED) {
				used++;
				double v = data[i];
				// The hash is made non-negative so that h % length can be used as an index.
				int h = keyhash.getHashCode(v) & 0x7fffffff;
				int n = h % newcapacity;

				// handle collisions
				if (newstates[n] == OCCUPIED) {
					// The new table receives only distinct OCCUPIED entries, so this probe needs
					// no equality test and stops at the first EMPTY slot. The step 1 + h % (length
					// - 2) lies in 1..length-2. With a prime length it is coprime to the length,
					// so the walk can reach every slot.
					int c = 1 + h % (newcapacity - 2);
					do {
						n -= c;
						if (n < 0) {
							n += newcapacity;
						}
					} while (newstates[n] != EMPTY);
				}
				newstates[n] = OCCUPIED;
				newdata[n] = v;
			}
		}
		data = newdata;
		states = newstates;
	}

	/**
	 * Adds the given element to the set if it is
	 * not already in the hash table. The method takes O(1) time in the average
	 * case if the hash function disperses the keys evenly throughout the hash
	 * table. The run-time costs are driven by the time it takes to compute the
	 * hash value, by the clustering caused by the hash function, by the load
	 * factor and by the methods for extending the table. The method takes
	 * O(table capacity) time in the worst case if the table has been completely
	 * filled, so that the {@link #ensureCapacity() ensure capacity method} has
	 * to expand the table.
	 * 
	 * @param v
	 *            The element to add.
	 * @return <code>true</code> if the element has been added, i.e. it was not
	 *         already in this set.
	 * @see #used
	 */
	public boolean add(double v) {
		// Capacity is checked before the lookup, so a rehash may happen even when v turns out to
		// be present. The probe below relies on reaching an EMPTY slot to stop.
		ensureCapacity();
		// Values are compared with ==. NaN never equals itself, so every add(NaN) stores a new
		// entry. 0.0 and -0.0 compare equal when they meet on the same probe chain.
		int h = keyhash.getHashCode(v) & 0x7fffffff;
		int i = h % data.length;
		int firstUnusedSlot;
		if (states[i] != EMPTY) {
			if (states[i] == OCCUPIED) {
				// value already in the hash table
				if (data[i] == v) {
					return false;
				}
				firstUnusedSlot = -1;
			} else {
				// A REMOVED home slot is remembered for reuse, but the search must continue
				// because v may be stored further along the chain.
				firstUnusedSlot = i;
			}

			// set to use secondary hash function
			int c = 1 + h % (data.length - 2);
			do {
				i -= c;
				if (i < 0) {
					i += data.length;
				}
				if (states[i] == OCCUPIED) {
					if (data[i] == v) {
						return false;
					}
				} else {
					// Keep the first free slot seen; reaching an EMPTY slot proves v is absent.
					if (firstUnusedSlot < 0) {
						firstUnusedSlot = i;
					}
					if (states[i] == EMPTY) {
						break;
					}
				}
			} while (true);
		} else {
			firstUnusedSlot = i;
		}

		// add element
		if (states[firstUnusedSlot] == EMPTY) {
			used++;
		}
		states[firstUnusedSlot] = OCCUPIED;
		data[firstUnusedSlot] = v;
		size++;
		return true;
	}

	/**
	 * Creates a cursor for iterating over all entries in this set.
	 */
	public DoubleIterator iterator() {
		return new DoubleIterator() {
			// Starts at the first OCCUPIED slot; a position equal to data.length means the cursor
			// is exhausted.
			int nextEntry = nextEntry(0);

			int lastEntry = -1;

			int nextEntry(int index) {
				while ((index < data.length) && (states[index] != OCCUPIED)) {
					index++;
				}
				return index;
			}

			public boolean hasNext() {
				return (nextEntry < data.length);
			}

			public double next() {
				if (!hasNext())
					throw new NoSuchElementException();
				lastEntry = nextEntry;
				nextEntry = nextEntry(nextEntry + 1);
				return data[lastEntry];
			}

			public void remove() {
				if (lastEntry == -1)
					throw new NoSuchElementException();
				// Like remove(double), this marks the slot REMOVED and leaves used unchanged.
				// lastEntry is reset, so a second remove() without next() throws.
				states[lastEntry] = REMOVED;
				size--;
				lastEntry = -1;
			}
		};
	}

	/**
	 * Does nothing.
	 */
	public void trimToSize() {
		// ignore
	}

	/*
	 * Creates a clone of this object. This method takes
	 * O( <a href="#data">table size</a>) time.
	 */
	public Object clone() {
		try {
			// super.clone copies the fields, so the hash function object is shared. Only the two
			// arrays are copied, which keeps the tables of the clones independent.
			DoubleOpenHashSet c = (DoubleOpenHashSet) super.clone();
			c.data = new double[data.length];
			System.arraycopy(data, 0, c.data, 0, data.length);

			c.states = new byte[data.length];
			System.arraycopy(states, 0, c.states, 0, states.length);
			return c;
		} catch (CloneNotSupportedException e) {
			// Should not happen.
			throw new AssertionError("clone failed");
		}
	}

	/**
	 * Returns the number of entries in this hash set.
	 */
	public int size() {
		return size;
	}

	/**
	 * Checks whether the hash set is empty, i.e. whether there are elements
	 * stored in this set or not This method takes O(1) time.
	 * @return <code>true</code> if this collection contains
	 *         no elements.
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * Removes all the entries from this set.<br/>
	 * <br/>
	 * This method takes O( <a href="#data">table size</a>) time.
	 */
	public void clear() {
		size = 0;
		used = 0;

		// data is left as is because its values are never read without an OCCUPIED state. Capacity
		// and expandAt are kept.
		Arrays.fill(states, EMPTY);
	}

	/**
	 * Checks whether the given element is present in this set. If
	 * the hash function according to which this set has been built distributes
	 * the keys over the hash table evenly, then this method takes O(1) time in
	 * the average case. The time actually depends of the calculation of the
	 * hash code (which is done by the <a
	 * href="#keyhash">hash function</a>) , on the clustering in the hash table
	 * and on the table's load factor. Clustering can be reduced by choosing a
	 * suitable hash function. The smaller the load factor, the shorter is the
	 * average access time. The method takes O(table capacity) time in the worst
	 * case if all keys are mapped to the same hash value.
	 * 
	 * @param v
	 *            The element to look for.
	 * @return <code>true</code> if <code>v</code> is present in this set.
	 */
	public boolean contains(double v) {
		// The probe must match add: start at h % length, then step back by 1 + h % (length - 2),
		// passing over REMOVED slots and stopping at the first EMPTY one.
		int h = keyhash.getHashCode(v) & 0x7fffffff;
		int i = h % data.length;
		if (states[i] != EMPTY) {
			if (states[i] == OCCUPIED && data[i] == v) {
				return true;
			}

			int c = 1 + h % (data.length - 2);
			do {
				i -= c;
				if (i < 0) {
					i += data.length;
				}
				if (states[i] == EMPTY) {
					return false;
				}
			} while (states[i] != OCCUPIED || data[i] != v);
			return true;
		}
		return false;
	}

	/**
	 * Removes the given element from the set. If the hash function
	 * according to which this set has been built distributes the keys over the
	 * hash table evenly, then this method takes O(1) time in the average case.
	 * The time actually depends of the calculation of the hash code (which is
	 * done by the <a href="#keyhash">hash function</a>) , on the clustering in
	 * the hash table and on the table's load factor. Clustering can be reduced
	 * by choosing a suitable hash function. The smaller the load factor, the
	 * shorter is the average access time. The method takes O(table capacity)
	 * time in the worst case if all keys are mapped to the same hash value.
	 * 
	 * @param v
	 *            The element to be removed.
	 * @return <code>true</code> if <code>v</code> was present in this set and
	 *         has been removed.
	 */
	public boolean remove(double v) {
		int h = keyhash.getHashCode(v) & 0x7fffffff;
		int i = h % data.length;
		if (states[i] != EMPTY) {
			if (states[i] == OCCUPIED && data[i] == v) {
				// The slot is marked REMOVED, not EMPTY, because an EMPTY slot here would end the
				// probe for values stored further along this chain. used stays unchanged until the
				// next rehash.
				states[i] = REMOVED;
				size--;
				return true;
			}

			int c = 1 + h % (data.length - 2);
			do {
				i -= c;
				if (i < 0) {
					i += data.length;
				}
				if (states[i] == EMPTY) {
					return false;
				}
			} while (states[i] != OCCUPIED || data[i] != v);
			states[i] = REMOVED;
			size--;
			return true;
		}
		return false;
	}

	/**
	 * Copies all elements in this set to an array. If <code>a</code> is
	 * <code>null</code> or smaller than {@link #size()}, a new array of that
	 * size is created.
	 * 
	 * @param a
	 *            array for the output.
	 * @return the array holding the elements of this set.
	 */
	public double[] toArray(double[] a) {
		// A larger array is filled from index 0, and its entries from size onwards are left
		// untouched. The order follows the table slots.
		if (a == null || a.length < size) {
			a = new double[size];
		}
		int p = 0;
		for (int i = 0; i < data.length; i++) {
			if (states[i] == OCCUPIED) {
				a[p++] = data[i];
			}
		}
		return a;
	}

	public EnlargingDoubleArray toArray(EnlargingDoubleArray a) {
		// The target is cleared first, so it ends up holding exactly the elements of this set.
		a.clear();
		for (int i = 0; i < data.length; i++) {
			if (states[i] == OCCUPIED) {
				a.add(data[i]);
			}
		}

		return a;
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		// defaultWriteObject covers keyhash, size, the growth settings, loadFactor and expandAt.
		// The transient table is written as its length followed by the size live values.
		s.defaultWriteObject();

		// write size of bucket table first
		s.writeInt(data.length);

		// Write out each element
		for (DoubleIterator i = iterator(); i.hasNext();) {
			double x = i.next();
			s.writeDouble(x);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		s.defaultReadObject();

		// Restoring the same length keeps the deserialized expandAt consistent with the table.
		data = new double[s.readInt()];
		states = new byte[data.length];
		// Reinsertion creates no REMOVED slots, so used equals size. Exactly size values are read,
		// matching writeObject, and they are distinct, so no equality check is made.
		used = size;

		// Read in each element
		for (int n = 0; n < size; n++) {
			double v = s.readDouble();
			int h = keyhash.getHashCode(v) & 0x7fffffff;
			int i = h % data.length;
			if (states[i] == OCCUPIED) {
				// handle collisions
				int c = 1 + h % (data.length - 2);
				do {
					i -= c;
					if (i < 0) {
						i += data.length;
					}
				} while (states[i] != EMPTY);
			}
			states[i] = OCCUPIED;
			data[i] = v;
		}
	}

	/**
	 * Generates a string representation of the object. The elements of this
	 * collections <em>may</em> be sorted. This method takes O(n) time where n
	 * is the size of this set.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append('[');
		for (DoubleIterator i = iterator(); i.hasNext();) {
			// A length above 1 means an element already follows the opening bracket.
			if (s.length() > 1)
				s.append(',');
			s.append(i.next());
		}
		s.append(']');
		return s.toString();
	}

	public void appendTo(ToString s) {
		s.append("size", size);
		s.append("capacity", data.length);
		s.append("used", used);
		s.append("growthPolicy", growthPolicy);
		s.append("growthFactor", growthFactor);
		s.append("growthChunk", growthChunk);
		s.append("loadFactor", loadFactor);
		s.append("expandAt", expandAt);
		// All non-EMPTY slots are listed, REMOVED ones included, so the output shows the table
		// layout.
		for (int n = 0; n < data.length; n++) {
			if (states[n] == EMPTY)
				continue;
			final int index = n;
			s.append("bucket", new ToString.Struct() {
				public void appendTo(ToString s) {
					s.append("index", index);
					s.append("state", toStringState(states[index]));
					if (states[index] == OCCUPIED) {
						s.append("value", data[index]);
					}
				}
			});
		}
	}

	private String toStringState(int state) {
		switch (state) {
		case EMPTY:
			return "EMPTY";
		case OCCUPIED:
			return "OCCUPIED";
		case REMOVED:
			return "REMOVED";
		default:
			return "UNKNOWN";
		}
	}
}
