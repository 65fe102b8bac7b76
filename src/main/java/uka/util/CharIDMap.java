package uka.util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Maps chars to int IDs in both directions. idToObject is indexed by ID. Each bucket of hashToID
 * holds the head of a chain linked through chainID, and IDs themselves come from space.
 */
public class CharIDMap extends IDConstants implements Serializable,
		Printable {

	// -------------------------------------------------------------------------
	// constants
	// -------------------------------------------------------------------------

	protected static final int INVALID_INDEX = -1;

	// -------------------------------------------------------------------------
	// fields
	// -------------------------------------------------------------------------
	protected IDSpace space;

	protected EnlargingCharArray idToObject;

	/**
	 * Fields marked transient are rebuilt by init and readObject rather than serialized.
	 */
	private transient CharHashFunction hashFunction;

	private transient int size;

	private transient int[] hashToID;

	// -1 terminates a chain, -2 marks an unused ID
	private transient EnlargingIntArray chainID;

	private transient int hashCapacity;

	private transient int hashSize;

	// =========================================================================
	// Construction
	// =========================================================================

	public CharIDMap() {
		this(new DenseIDSpace());
	}

	public CharIDMap(final IDSpace space) {
		this.space = space;
		init();
	}

	// =========================================================================
	// Initialization
	// =========================================================================

	private static int computeHashCapacity(final int hashSize) {
		// Up to three entries per bucket on average before the table grows.
		return 3 * hashSize;
	}

	private static int computeHashSize(final int size) {
		return Primes.nextPrime(size);
	}

	private void init() {
		hashFunction = DefaultHashFunctions.getInstanceChar();
		idToObject = new EnlargingCharArray();
		chainID = new EnlargingIntArray(0, -2);
		size = 0;
		hashSize = computeHashSize(10);
		hashCapacity = computeHashCapacity(hashSize);
		hashToID = new int[hashSize];
		// -1 marks an empty bucket.
		Arrays.fill(hashToID, 0, hashSize, -1);
	}

	// =========================================================================
	// Size
	// =========================================================================

	public int getSize() {
		return size;
	}

	public void clear() {
		// make each slot of the hash table empty
		Arrays.fill(hashToID, 0, hashSize, -1);
		// remove elements from the save (for chain ID)
		chainID.clear();
		// remove elements from the save (for values)
		idToObject.clear();
		// remove all elements of the save for IDs
		space.clear();
		// it is empty now
		size = 0;
	}

	// =========================================================================
	// Mapping
	// =========================================================================

	/**
	 * Find or create ID for a given object.
	 */
	public int getID(final char obj) {
		int hash = getHash(obj);
		int index = getIndexForHash(hash);
		int id = findIDInternal(obj, index);
		// An existing ID is returned unchanged. Only a newly created one passes through toggleNew.
		if (id != -1)
			return id;
		// enlarge hash table if it is to full
		if (size >= hashCapacity) {
			// Grow first, so the new entry goes straight into the enlarged table. growHashtable
			// reinserts only IDs that are already bound.
			growHashtable();
			// Bucket index depends on hashSize, so it must be recomputed after growth.
			index = getIndexForHash(hash);
		}
		// create new ID
		id = space.create();
		set(id, obj);
		hashInsert(index, id);
		size++;
		return toggleNew(id);
	}

	/**
	 * Get an iterator for all IDs which are used for mapping an object.
	 */
	public IntIterator getUsedIDs() {
		return new IntSequence() {
			IntIterator ids;

			int id;

			{
				ids = space.getUsedIDs();
				// The next ID is fetched ahead of time so hasNext can answer without consuming
				// anything. -1 means exhausted.
				id = getNext();
			}

			private int getNext() {
				while (true) {
					if (!ids.hasNext())
						return -1;
					int id = ids.next();
					// IDs the space reports but chainID marks unused are skipped.
					if (isUsed(id))
						return id;
				}
			}

			@Override
			public boolean hasNext() {
				if (id != -1)
					return true;
				return false;
			}

			@Override
			public int next() {
				int result = id;
				id = getNext();
				return result;
			}

		};
	}

	/**
	 * Get an iterator for all objects which are mapped.
	 */
	public CharIterator getObjects() {
		return new CharSequence() {
			IntIterator id = getUsedIDs();

			@Override
			public boolean hasNext() {
				return id.hasNext();
			}

			@Override
			public char next() {
				return getObject(id.next());
			}
		};
	}

	/**
	 * Find existing ID for a given object. Returns an invalid ID if this object
	 * is not known.
	 */
	public int findID(final char obj) {
		int index = getIndexForHash(getHash(obj));
		return findIDInternal(obj, index);
	}

	private int findIDInternal(final char obj, final int index) {
		int id = hashToID[index];
		while (id != -1) {
			assert id != -2 : "improperly terminated chain";
			if (get(id) == obj) {
				return id;
			}
			id = chainID.get(id);
		}
		return -1;
	}

	/**
	 * Takes a precomputed hash and reads idToObject directly, bypassing the overridable get.
	 */
	protected final int rawFindID(final char obj, final int hash) {
		int index = getIndexForHash(hash);
		int id = hashToID[index];
		while (id != -1) {
			assert id != -2 : "improperly terminated chain";
			if (idToObject.get(id) == obj) {
				return id;
			}
			id = chainID.get(id);
		}
		return -1;
	}

	public void dump() {
		System.out.println("hashToID[]:");
		for (int n = 0; n < hashSize; n++) {
			if (hashToID[n] != -1)
				System.out.println(n + "->" + hashToID[n]);
		}
		System.out.println();
		System.out.println("chainID:");
		for (int n = 0; n < chainID.size(); n++) {
			if (chainID.get(n) != -2)
				System.out.println(n + "->" + chainID.get(n));
		}
		System.out.println();
		System.out.println("idToObject[]:");
		for (int n = 0; n < idToObject.size(); n++) {
			char obj = idToObject.get(n);
			if (chainID.get(n) == -2) {
				// Unused slots are expected to hold 0 because remove zeroes them, so any other
				// value is reported.
				if (obj != 0) // not null or what ever for object type
					System.out.println(n + "-> ERROR(" + obj + ")");
			} else {
				int hash = getHash(obj);
				int index = getIndexForHash(hash);
				System.out.println(n + "->(" + obj + ", hash=" + hash
						+ ", index=" + index + ")");
			}
		}
		System.out.println();
	}

	/**
	 * Bind ID to an object, invalidates all iterators. The ID must be unused.
	 */
	public void setObject(int id, final char obj) {
		// The ID must be unbound, and space.create(id) claims exactly this ID.
		assert (!isUsed(id));
		// enlarge hash table if it is to full
		if (size >= hashCapacity) {
			growHashtable();
		}
		id = normalizeID(id);
		// create new ID
		int index = getIndexForHash(getHash(obj));
		space.create(id);
		set(id, obj);
		hashInsert(index, id);
		size++;
	}

	public void resetObject(int id, final char obj) {
		// must be used ID
		assert (isUsed(id));
		id = normalizeID(id);
		// Unlink before overwriting the value, because hashRemove finds the bucket from the
		// currently stored char.
		hashRemove(id);
		int index = getIndexForHash(getHash(obj));
		set(id, obj);
		hashInsert(index, id);
	}

	protected void set(final int id, final char obj) {
		idToObject.set(id, obj);
	}

	public final boolean isUsed(int id) {
		id = normalizeID(id);
		// IDs outside chainID's range count as unused.
		if ((id >= 0) && (id < chainID.size()))
			if (chainID.get(id) != -2)
				return true;
		return false;
	}

	/**
	 * Get object for which given ID is bound. An undefined result if ID is not
	 * used.
	 */
	public char getObject(final int id) {
		return get(normalizeID(id));
	}

	protected char get(final int id) {
		return idToObject.get(id);
	}

	// =========================================================================
	// Hashing
	// =========================================================================

	protected final int getHash(final char obj) {
		return hashFunction.getHashCode(obj);
	}

	protected final int getIndexForHash(final int hash) {
		// Masking the sign bit keeps the index nonnegative. For example, with hashSize 13, hash -1
		// becomes 2147483647 % 13 = 10.
		return (hash & 0x7fffffff) % hashSize;
	}

	protected int getIndexForID(final int id) {
		if (chainID.test(id) == -2)
			return INVALID_INDEX;
		return getIndexForHash(getHash(get(id)));
	}

	private void growHashtable() {
		// Next prime at or above twice the old size. Every chain is rebuilt because bucket indexes
		// change.
		hashSize = computeHashSize(2 * hashSize);
		hashCapacity = computeHashCapacity(hashSize);
		hashToID = new int[hashSize];
		Arrays.fill(hashToID, 0, hashSize, -1);
		IntIterator ids = space.getUsedIDs();
		while (ids.hasNext()) {
			int id = ids.next();
			int index = getIndexForID(id);
			if (index == INVALID_INDEX)
				continue;
			hashInsert(index, id);
		}
	}

	private void hashInsert(final int index, final int id) {
		// New IDs are inserted at the chain head, so a chain lists IDs newest first.
		chainID.set(id, hashToID[index]);
		hashToID[index] = id;
	}

	private void hashRemove(final int id) {
		int index = getIndexForID(id);
		assert index != INVALID_INDEX : "removing unused identifier: id=" + id;
		int currentID = hashToID[index];
		if (currentID == id) {
			// The ID was the bucket head, so its successor becomes the new head.
			hashToID[index] = chainID.get(id);
		} else {
			while (true) {
				int prevID = currentID;
				currentID = chainID.get(currentID);
				// The ID must be present in its bucket's chain.
				assert currentID != -1;
				if (currentID == id) {
					chainID.set(prevID, chainID.get(id));
					break;
				}
			}
		}
		// Mark unused only after unlinking, since the chain link was still needed above.
		chainID.set(id, -2);
	}

	// =========================================================================
	// Remove
	// =========================================================================

	/**
	 * Invalidate object for which given ID is bound. The ID must be used.
	 */
	public void remove(int id) {
		assert (isUsed(id));
		id = normalizeID(id);
		space.remove(id);
		// Must run before the value is zeroed, because getIndexForID rehashes the stored char.
		hashRemove(id);
		idToObject.set(id, (char) 0);
		size--;
	}

	// ==========================================================================
	// Serializable
	// ==========================================================================

	private void writeObject(final java.io.ObjectOutputStream out)
			throws IOException {
		// write the space, then all used elements of idToObject
		out.writeObject(space);
		int cnt = idToObject.size();
		for (int id = 0; id < cnt; id++)
			if (chainID.get(id) != -2) {
				char obj = get(id);
				out.writeInt(id);
				out.writeChar(obj);
			}
		// -1 ends the id/char pairs and is what readObject stops on. The hash table itself is not
		// written but rebuilt from the values.
		out.writeInt(-1);
	}

	protected void restoreBeforeReadObject() throws ClassNotFoundException,
			IOException {
		// init recreates the transient table and default helpers. space is then replaced by the
		// serialized one.
		init();
	}

	private void readObject(final java.io.ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		restoreBeforeReadObject();
		// 1. read space
		space = (IDSpace) in.readObject();
		// 2. read elements for idToObject
		while (true) {
			int id = in.readInt();
			if (id == -1)
				break;
			char obj = in.readChar();
			// Entries are rehashed with the current hash function rather than restored from stored
			// buckets.
			int index = getIndexForHash(getHash(obj));
			set(id, obj);
			hashInsert(index, id);
			size++;
		}
	}

	// =========================================================================
	// Printable
	// =========================================================================

	@Override
	public void appendTo(final ToString s) {
		s.append("size", size);
		s.append("hashSize", hashSize);
		s.append("hashCapacity", hashCapacity);
		s.append("space", space);
		IntIterator ids = getUsedIDs();
		while (ids.hasNext()) {
			int id = ids.next();
			s.append("key_" + id, id);
			s.append("value_" + id, getObject(id));
		}
	}
}
