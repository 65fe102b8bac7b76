package uka.util;

import java.util.Arrays;

public class IntIDMap extends IDConstants implements java.io.Serializable, Printable {

  // class-level constants ..........................................................................................

  protected final static int INVALID_INDEX = -1;



  // instance variables .............................................................................................

  /** The space from which the IDs were assigned. */
  protected IDSpace space;

  /** Map between IDs and values. */
  protected EnlargingIntArray idToObject;



  // temporary instance variables ...................................................................................
  // (ie, need not be saved/restored.
  // note: constructor and deserialization both call init() so that the state is up to date
  //

  /** Hash-function. */
  private transient IntHashFunction hashFunction;

  /** Number of entries in the table. */
  private transient int size;

  /** Map between hashcode and ID. */
  private transient int[] hashToID;

  /** Map from ID to the "next ID" in a hash chain.
      Each list ends with -1.
      For an ID x which is *not* in any hash list, chainID.get(x) == -2.
  */
  private transient EnlargingIntArray chainID;

  /** Current max size of the table. */
  private transient int hashCapacity;

  /** Current size of the table. */
  private transient int hashSize;




  // initialization .................................................................................................

  /** Non-sparse ID space. */
  public IntIDMap() {
	// The dense space is the default; any other IDSpace must be passed to the second constructor.
	this(new DenseIDSpace());
  }

  /**
   * init() does not touch the space, so IDs it already holds are never chained. getUsedIDs skips
   * them because their chainID entry reads -2.
   */
  public IntIDMap(IDSpace newSpace) {
	space = newSpace;
	init();
  }

  /** Used internally to recompute the hashcapacity based on the hashsize. */
  private static int computeHashCapacity(int hashSize) {
	// Buckets average up to three entries. With hashSize 11, growth happens when the 34th key
	// arrives.
	return 3 * hashSize;
  }

  /** Used internally to recompute the hashsize. */
  private static int computeHashSize(int size) {
	return Primes.nextPrime(size);
  }

  /** Re-initialize everything.
      This is not only done on construction, but also during deserialization.
      In the last case, it is called before the serialized fields are
      read; this ensures that we are always in a consistent state.
  */
  private void init() {
	hashFunction = DefaultHashFunctions.getInstanceInt();

	idToObject = new EnlargingIntArray();
	// -2 is the "not in any chain" marker that isUsed, dump, growHashtable and writeObject rely
	// on.
	chainID = new EnlargingIntArray(0, -2);

	size = 0;

	hashSize = computeHashSize(10);
	hashCapacity = computeHashCapacity(hashSize);

	hashToID = new int[hashSize];
  
	// -1 (INVALID_INDEX) marks an empty bucket and also ends every chain walk.
	Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);
  }

  /** Return the size of the map. */
  public int getSize() {
	return size;
  }

  /** Resets the collection to be (almost) empty.
      Any further space will be re-asigned.
  */
  public void clear() {
	// The table keeps its grown hashSize; only its contents are reset.
	Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);
	chainID.clear();
	idToObject.clear();

	space.clear();

	size = 0;
  }

  /** Returns an ID for the key.
      If the key is used for the first time, a new ID is assigned.
      Otherwise, the previously assigned ID is returned. (but see the note
      on toggleNew)
  */
  public int getID(int key) {
	int hash = getHash(key);
	int index = getIndexForHash(hash);

	// Keys are ints compared by value, so equal keys always share one ID.
	int old = findIDInternal(key, index);
	if (old != INVALID_INDEX) {
	  return old;
	}

	// not present: allocate new id and insert it now.
	if (size >= hashCapacity) {
	  growHashtable();
	  // hashSize has changed, so the index computed above is stale.
	  index = getIndexForHash(hash);
	}

	int newID = space.create();
	set(newID, key);
	hashInsert(index, newID);
	size++;

	return toggleNew(newID);
  }

  /** Get a sequence of all IDs currently used in the hash */
  public IntIterator getUsedIDs() {
	// Filters through isUsed, because the space may hold IDs that were never entered into the
	// hash.
	return new IntSequence() {
	  IntIterator ids;
	  int id;

	  /** initialize the sequence with the first element */
	  { ids = space.getUsedIDs();
		// Look-ahead: id holds the next ID to return, or INVALID_INDEX once the sequence is
		// exhausted.
		id = getNext();
	  }

	  private int getNext() {
		while (ids.hasNext()) {
		  int x = ids.next();
		  if (isUsed(x)) {
			return x;
		  }
		}
		return INVALID_INDEX;
	  }

	  public boolean hasNext() {
		if (id != INVALID_INDEX) {
		  return true;
		} else {
		  return false;
		}
	  }

	  // Calling next() past the end returns INVALID_INDEX instead of throwing.
	  public int next() {
		int result = id;
		id = getNext();
		return result;
	  }
	};
  }

  /** Get a sequence of the values currently in this Map. */
  public IntIterator getObjects() {
	return new IntSequence() {
	  IntIterator id;

	  { id = getUsedIDs();
	  }

	  public boolean hasNext() {
		return id.hasNext();
	  }

	  public int next() {
		return getObject(id.next());
	  }
	};
  }

  /**
  * Returns the ID of an equal key, or INVALID_INDEX if none exists.
  */
  public int findID(int key) {
	int index = getIndexForHash(getHash(key));
	return findIDInternal(key, index);
  }

  /**
   * index must have been computed with the current hashSize.
   */
  private int findIDInternal(int key, int index) {
	int id = hashToID[index];

	while (id != INVALID_INDEX) {
	  assert(id != -2) : "improperly terminated chain";
	  int entry = get(id);
	  if (entry == key) {
		return id;
	  }
	  id = chainID.get(id);
	}

	return INVALID_INDEX;
  }

  /** Compute id for key, given a specific (potentially
      faked) hash-code.
  */
  protected final int rawFindID(int key, int hashCode) {
	// If hashCode differs from the hash used at insertion, another bucket is searched and the
	// result is INVALID_INDEX.
	int index = getIndexForHash(hashCode);
	int id = hashToID[index];
	while (id != INVALID_INDEX) {
	  assert(id != -2) : "improperly terminated chain";
	  // Reads idToObject directly, bypassing any override of get().
	  if (idToObject.get(id) == key) {
		return id;
	  }
	  id = chainID.get(id);
	}

	return INVALID_INDEX;
  }

  /** Print the state of this Map to System.out. */
  public void dump() {
	System.out.println("hashToID[]:");
	for (int n=0; n<hashSize; n++) {
	  if (hashToID[n] != INVALID_INDEX) {
		System.out.println(n + "->" + hashToID[n]);
	  }
	}
	System.out.println();

	System.out.println("chainID:");
	for (int n=0; n<chainID.size(); n++) {
	  if (chainID.get(n) != -2) {
		System.out.println(n + "->" + chainID.get(n));
	  }
	}
	System.out.println();

	System.out.println("idToObject[]:");
	for (int n=0; n<idToObject.size(); n++) {
	  int o = idToObject.get(n);
	  if (chainID.get(n) == -2) {
		// remove() writes 0 into the slot, so a free ID holding any other value is flagged.
		if (o != 0) {
		  System.out.println(n + "-> ERROR(" + o + ")");
		}
	  } else {
		int hash = getHash(o);
		int index = getIndexForHash(hash);
		System.out.println(n + "->(" + o + ", hash=" + hash + ", index=" + index + ")");
	  }
	}
	System.out.println();
  }

  /** Add a (key, id) pair to the Map. */
  public void setObject(int newID, int key) {
	assert(!isUsed(newID));
	// Growth runs before the index below is computed, so that index matches the new hashSize.
	if (size >= hashCapacity) {
	  growHashtable();
	}

	newID = normalizeID(newID);
	int index = getIndexForHash(getHash(key));
	// Registers the caller's chosen ID, whereas getID lets the space pick one.
	space.create(newID);
	set(newID, key);
	hashInsert(index, newID);
	size++;
  }

  /** Reset the key of an existing ID.
      ID must currently be in use; key must be a new key.
  */
  public void resetObject(int id, int key) {
	assert(isUsed(id));
	id = normalizeID(id);
	// This must run before set(), because hashRemove finds the bucket by hashing the value still
	// stored under id.
	hashRemove(id);
	int index = getIndexForHash(getHash(key));
	set(id, key);
	// The space and size stay unchanged; only the chain membership moves.
	hashInsert(index, id);
  }

  /** Assign a new value to an existing identifier. */
  protected void set(int id, int obj) {
	idToObject.set(id, obj);
  }

  /** Return whether identifier id currently maps to a value in this Map. */
  public final boolean isUsed(int id) {
	id = normalizeID(id);
	// chainID alone decides. IDs beyond its end count as unused.
	return
	  (id >=0) &&
	  (id < chainID.size()) &&
	  (chainID.get(id) != -2);
  }

  /** Map identifier id to a value. */
  public int getObject(int id) {
	return get(normalizeID(id));
  }

  /** Map identifier id to a value. */
  protected int get(int id) {
	return idToObject.get(id);
  }

  /** Compute the hashcode for key. */
  protected final int getHash(int key) {
	return hashFunction.getHashCode(key);
  }

  /** Compute the index into the hash-table for hashCode. */
  protected final int getIndexForHash(int hash) {
	// The mask clears the sign bit. With hashSize 11, hash -5 becomes 2147483643, giving index 8.
	return (hash & 0x7fffffff) % hashSize;
  }

  /** Compute the index into the hash-table for id.
      Return INVALID_INDEX if id is not in any hash chain.
  */
  protected int getIndexForID(int id) {
	if (chainID.test(id) == -2) {
	  return INVALID_INDEX;
	}
	return getIndexForHash(getHash(get(id)));
  }





  /** Increase the size of the hashtable and rebuild the hash chains
      (with the new hashcapacity).
  */
  private void growHashtable() {
	hashSize = computeHashSize((2 * hashSize));
	hashCapacity = computeHashCapacity(hashSize);

	hashToID = new int[hashSize];
	Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);

	// in each entry, relink hash lists
	IntIterator ids = space.getUsedIDs();
	while (ids.hasNext()) {
	  int id = ids.next();
	  // hashInsert never writes -2, so the marker still separates chained from unchained IDs
	  // during the relink.
	  int index = getIndexForID(id);
	  if (index == INVALID_INDEX) continue; // skip IDs that are not in a hash chain
	  hashInsert(index, id);
	}
  }


  /** Insert id into the hash chain for index.
      Update {chainID, hashToID} as appropriate.
      Make sure to restore the invariants.
  */
  private void hashInsert(int index, int id) {
	// insert id into the list
	chainID.set(id, hashToID[index]);
	// The new ID becomes the chain head, so insertion takes constant time and the newest entry is
	// found first.
	hashToID[index] = id;
  }

  /** Remove id from the hash chain to which it belongs.
      Update {chainID, hashToID} as appropriate.
      Restore the invariants.
   */
  private void hashRemove(int id) {
	// The bucket comes from rehashing the stored value, so that value must be unchanged since
	// insertion.
	int index = getIndexForID(id);
	assert(index != INVALID_INDEX) : "removing unused identifier: id=" + id;

	int current = hashToID[index];
	if (current == id) {
	  // first one? (the order within the chain is no longer important,
	  // so we can handle specially).
	  hashToID[index] = chainID.get(id);
	} else {
	  int prev;

	  // else somewhere deeper in the chain. probably rare
	  do {
		prev = current;
		current = chainID.get(current);

		// Reaching the chain's end without meeting id means id was never in this bucket.
		assert(current != INVALID_INDEX);
	  } while (current != id);

	  chainID.set(prev, chainID.get(id));
	}

	chainID.set(id, -2);	// id is now a free id.
  }



  /** Remove a key-id pair. */
  public void remove(int id) {
	assert(isUsed(id));
	id = normalizeID(id);
	space.remove(id);
	// This must precede zeroing the slot, since hashRemove rehashes the stored value.
	hashRemove(id);

	// release the old data
	idToObject.set(id, 0);
	size--;
  }




  // Load/Store  ....................................................................................................

  /** Writes the ID space followed by all (id, value) pairs,
      terminated by INVALID_INDEX.
  */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
	out.writeObject(space);

	// we must iterate over all pairs and write them out
	// by scanning over chainID: for each id in the hash there must
	// be an entry != -2
	// Note that we can't iterate over *all* ids in the IDSpace: this would
	// also include the IDs which are *not* used in the hash.
	// For this reason we use chainID.

	// Note: we must restore the "pairs" through set() in exactly
	// the way they were added to the table.
	// since we use a deterministic algorithm, it is sufficient
	// to save them in an arbitrary order, as long as that order is
	// deterministic.

	int cnt = idToObject.size();
	// Pairs are written in ascending ID order, covering chained IDs only.
	for (int id=0; id<cnt; id++) {
	  if (chainID.get(id) != -2) {
		int obj = get(id);
		out.writeInt(id);
		// After the space, the stream holds alternating id and value ints.
		out.writeInt(obj);
	  }
	}
	// Written IDs are never negative, so -1 unambiguously ends the list.
	out.writeInt(INVALID_INDEX);
  }

  /** Re-initialize all transient members to a reasonable value. */
  protected void restoreBeforeReadObject() throws ClassNotFoundException, java.io.IOException {
	init();
  }

  /**
   * There is no defaultReadObject. All fields come from the explicit writes of writeObject, read
   * back in the same order.
   */
  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
	// prepare state
	restoreBeforeReadObject();

	// read the normal members
	space = (IDSpace) in.readObject();

	// successively add all (id,obj) pairs.
	// if the loading in writeObject is deterministic, there is a chance
	// that we can restore the original hash table exactly.
	int id;
	int obj;

	// Pairs are chained without growth checks. The next getID or setObject grows the table if size
	// exceeds hashCapacity.
	while ((id = in.readInt()) != INVALID_INDEX) {
	  obj = in.readInt();

	  int index = getIndexForHash(getHash(obj));
	  set(id, obj);
	  hashInsert(index, id);
	  size++;
	}
  }

  public void appendTo(ToString s) {
	s.append("size", size);
	s.append("hashSize", hashSize);
	s.append("hashCapacity", hashCapacity);
	s.append("space", space);
	// Lists only the IDs that the map holds, not every ID the space reports.
	IntIterator ids = getUsedIDs();
	while (ids.hasNext()) {
	  int id = ids.next();
	  s.append("key_"+id, id);
	  s.append("value_"+id, getObject(id));
	}
  }

}
