package uka.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/** Maps unique identifiers to objects.  Each object has an
 * identifier.  Identifiers are handed out by the instance, they are
 * not choosen by callers.
 * <p>
 * The map's main capability is <code>getID</code> that assigns an
 * unique identifier to a given object.  The reverse lookup
 * <code>getObject</code> is implemented by simply indexing an array
 * of objects.
 * <p>
 * The purpose of this data structure is to have fixed length
 * identifiers if the mapped objects may vary.
 * @see IDSet
 * @see IDSpace
 * @see IDConstants
 * @see ShortSet
 */
public class ShortIDMap extends IDConstants
    implements Serializable, Printable
{


    // --------------------------------------------------------------
    //
    // DATA STRUCTURES
    //
    // --------------------------------------------------------------


    /* This is the set of possible identifiers in the map.  A valid
     * identifier must be in the space, normalizing it to idMin has no
     * effect.
     */
    protected IDSpace space;

    /* Array containing objects stored in the map.  It is indexed by
     * 'id'.  In contrast to 'chainID' the size of this array will
     * only grow when a new ID with a higher ordinal is requested
     */
    protected EnlargingShortArray idToObject;


    // Hashtable stuff

    /* Array for retrieving an identifier given an object's hashcode.
     * It is indexed by 'hashcode' modulo 'hashSize'.  A value of -1
     * terminates a chain.
     */
    private transient int[] hashToID;

    /* Array used for collision chaining.  It is indexed by
     * 'id'.  A value of -2 marks an unused identifier.
     */
    private transient EnlargingIntArray chainID;


    /**
     * Returned by getIndexForID for an identifier whose chainID entry is -2, i.e. one that is not
     * hashed.
     */
    protected static final int INVALID_INDEX = -1;



    // --------------------------------------------------------------
    //
    // OPERATIONS
    //
    // --------------------------------------------------------------

    /** Create new instance. Identifiers are distributed over a dense
     * ID space.
     */
    public ShortIDMap () {
	this(new DenseIDSpace());
    }

    /** Map takes ownership of the IDSpace and assumes sole access.
     */
    public ShortIDMap (IDSpace space) {
	this.space = space;
	init();
    }

    private transient int size;
    private transient int hashSize;
    private transient int hashCapacity;

    private static final int computeHashCapacity (int hashSize)
    {
	// Allows chains to average three entries per bucket before growing; for example a hashSize of
	// 11 gives a capacity of 33.
	return 3 * hashSize;
    }

    private static int computeHashSize (int size)
    {
	return Primes.nextPrime(size);
    }

    private transient ShortHashFunction hashFunction;

    private void init ()
    {
	hashFunction = DefaultHashFunctions.getInstanceShort();

        // Array of mapped objects, indexed by identifier
	// Use short array
        idToObject = new EnlargingShortArray();
        
	// Use int array
	chainID = new EnlargingIntArray(0,-2);

	// Hashtable stuff
	size = 0;
	// hashSize and hashCapacity must always be recomputed together, because getID and setObject
	// compare size with hashCapacity.
	hashSize = computeHashSize(10);
	hashCapacity = computeHashCapacity(hashSize);

        hashToID = new int[hashSize];
        // -1 marks an empty bucket; findIDInternal and rawFindID stop at it.
        Arrays.fill(hashToID, 0, hashSize, -1);
    }

    public int getSize () {
	return size;
    }

    public void clear () {
        // The whole hashToID is reset, but its size stays as grown, so a cleared map keeps its
        // larger table.
        Arrays.fill(hashToID, 0, hashSize, -1);
	chainID.clear();
	idToObject.clear();
	space.clear();
	size = 0;
    }

    public int getID (short obj)
    {
	int hash  = getHash(obj);
	int index = getIndexForHash(hash);
	// Looking up first makes repeated calls with an equal value return the same identifier.
	int id = findIDInternal(obj, index);
	if (id != -1) {
	    return id;
	}
    	// The table is grown before the identifier is created, and the bucket index must be
    	// computed again because hashSize has changed.
    	if (size >= hashCapacity) {
    	    // TODO: Use NON-linear function for grow
    	    growHashtable();
	    // Start over
	    index = getIndexForHash(hash);
    	}
	id = space.create();
	set(id, obj);
	hashInsert(index, id);
	size ++;
	// Identifiers that are found are returned as they are; only newly created ones pass through
	// toggleNew.
	return toggleNew(id);
    }

    public IntIterator getUsedIDs () {
	// Fetches one identifier ahead; -1 is the end marker, so hasNext is only a comparison.
	return new IntSequence()
	{
		IntIterator ids;
		int id;
		{
		    ids = space.getUsedIDs();
		    id = getNext();
		}
		private int getNext () {
		    while (ids.hasNext()) {
			int id = ids.next();
			// Skips identifiers the space reports that have no chain entry in this map.
			if (isUsed(id))
			    return id;
		    }
		    return -1;
		}
		public boolean hasNext () {
		    if (id != -1)
			return true;
		    return false;
		}
		public int next () {
		    int result = id;
		    id = getNext();
		    return result;
		}
	    };
    }

    public ShortIterator getObjects ()
    {
	return new ShortSequence()
	    {
		IntIterator id;
		{
		    id = getUsedIDs();
		}
		public boolean hasNext ()
		{
		    return id.hasNext();
		}
		public short next ()
		{
		    return getObject(id.next());
		}
	    };
    }

    public int findID (short obj)
    {
	int index = getIndexForHash(getHash(obj));
	return findIDInternal(obj, index);
    }

    /**
     * Walks a single bucket chain; -2 inside a chain would mean a freed identifier is still
     * linked.
     */
    private int findIDInternal (short obj, int index)
    {
        int id = hashToID[index];
        while (id != -1) {
	    // Assert ID is not invalid
	    assert id != -2 : "improperly terminated chain";
            if (get(id) == obj)
		return id;
            id = chainID.get(id);
        }
        return -1;
    }

    /** Returns ID of given object using a specific hash code.  This
     * method does not modify any data.
     */
    protected final int rawFindID (short obj, int hash)
    {
	int index = getIndexForHash(hash);
        int id = hashToID[index];
	while (id != -1) {
	    // Assert ID is not invalid
	    assert id != -2 : "improperly terminated chain";
	    if (idToObject.get(id) == obj)
		return id;
	    id = chainID.get(id);
	}
	return -1;
    }

    public void dump ()
    {
	System.out.println("hashToID[]:");
	for (int n = 0; n < hashSize; n++) {
	    if (hashToID[n] != -1) {
		System.out.println(n+"->"+hashToID[n]);
	    }
	}
	System.out.println();
	System.out.println("chainID:");
	for (int n = 0; n < chainID.size(); n++) {
	    if (chainID.get(n) != -2) {
		System.out.println(n+"->"+chainID.get(n));
	    }
	}
	System.out.println();
	System.out.println("idToObject[]:");
	for (int n = 0; n < idToObject.size(); n++) {
	    short obj = idToObject.get(n);
	    // remove resets freed slots to 0, so a freed slot holding any other value is reported as
	    // an error.
	    if (chainID.get(n) == -2) {
		if (obj != 0)
		    System.out.println(n+"-> ERROR("+obj+")");
	    } else {
		int hash  = getHash(obj);
		int index = getIndexForHash(hash);
		System.out.println(n+"->("+obj+", hash="+hash+", index="+index+")");
	    }
	}
	System.out.println();
    }

    /** Use this method to migrate an identifier manager.  Only valid
     * {@code id} may be migrated.  Call {@link #setObject} starting
     * at {@link IDConstants#IDMIN}.
     */
    public void setObject (int id, short obj)
    {
	// Grows before computing the index, so the index refers to the new hashSize.
	assert !isUsed(id);
	if (size >= hashCapacity)
	    growHashtable();
	id = normalizeID(id);
	int index = getIndexForHash(getHash(obj));
	space.create(id);
	set(id, obj);
	hashInsert(index, id);
	size ++;
    }

    /**
     * reset the associated object for an ID to a new object.
     * The ID may be used prior to calling this method and
     * must be used after calling this method.
     * @param id the ID
     * @param obj the new objects that should be associated with the ID
     */
    public void resetObject (int id, short obj) {
	assert isUsed(id);
	id = normalizeID(id);
	// Must unlink while the old object is still stored, because hashRemove finds the bucket by
	// hashing get(id).
	hashRemove(id); // remove the old entry from the hashtable

	int index = getIndexForHash(getHash(obj));
	set(id, obj);
	hashInsert(index, id);
    }

    protected void set (int id, short obj)
    {
        idToObject.set(id, obj);
    }

    public final boolean isUsed (int id)
    {
	id = normalizeID(id);
	// The ID is used if the 'chainID' array exists and contains a valid
	// value at index 'id'
	if (id >= 0 && id < chainID.size() && chainID.get(id) != -2)
	    return true;
	return false;
    }

    public short getObject (int id)
    {
	return get(normalizeID(id));
    }
    
    protected short get (int id)
    {
        return idToObject.get(id);    
    }
    

    // --------------------------------------------------------------
    //
    // HASHTABLE STUFF
    //
    // --------------------------------------------------------------


    protected final int getHash (short obj)
    {
	return hashFunction.getHashCode(obj);
    }

    protected final int getIndexForHash (int hash)
    {
	// Clearing the sign bit keeps the index non-negative; a hash of -1 becomes Integer.MAX_VALUE %
	// hashSize.
	return ((hash & Integer.MAX_VALUE) % hashSize);
    }

    protected int getIndexForID (int id)
    {
	if (chainID.test(id) == -2)
	    return INVALID_INDEX;
	return getIndexForHash(getHash(get(id)));
    }

    private void growHashtable ()
    {
	// Roughly doubles the bucket count. Every chain is rebuilt from the space's used identifiers,
	// and hashInsert overwrites the old chainID links.
	hashSize = computeHashSize(2*hashSize);
	hashCapacity = computeHashCapacity(hashSize);
        hashToID     = new int[hashSize];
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

    private void hashInsert (int index, int id)
    {
        // Prepends to the chain, so the newest identifier is found first.
        chainID.set(id, hashToID[index]);
        hashToID[index] = id;
    }

    private void hashRemove (int id)
    {
	int index = getIndexForID(id);
	// Assert id is currently used
	assert index != INVALID_INDEX : "removing unused identifier: id="+id;

	// The bucket head is unlinked directly; otherwise the predecessor is found by walking the
	// chain.
	int currentID = hashToID[index];
	if (currentID == id) {
	    // No collision chaining since 'id' is first element in chain
	    hashToID[index] = chainID.get(id);
	}
	else {
	    // At least one element precedes 'id' in 'index's chain
	    int prevID;
	    do {
		prevID = currentID;
		currentID = chainID.get(currentID);
		// If there is no object with id 'id' currently hashed to
		// 'index' then the following assertion will fail
		assert currentID != -1;
	    }
	    while (currentID != id);
	    chainID.set(prevID, chainID.get(id));
	}
	// -2 marks the identifier as unused, which isUsed and writeObject rely on.
	chainID.set(id, -2);
    }

    /**
     * remove the object with id 'id' from the map.
     * This causes the ID to be treated as available.
     */
    public void remove (int id)
    {
	assert isUsed(id);
	id = normalizeID(id);
	space.remove(id);
	// Runs before the slot is zeroed, since hashRemove needs the stored object to locate the
	// bucket.
	hashRemove(id);
	idToObject.set(id, (short)0);
	size --;
    }

    /**
     * Stream layout: the space, then an (int id, short value) pair for each used slot, ended by
     * -1.
     */
    private void writeObject (ObjectOutputStream out) throws IOException
    {
	out.writeObject(space);
	int cnt = idToObject.size();
	for (int id = 0; id < cnt; id ++) {
	    if (chainID.get(id) == -2)
		continue;
	    short obj = get(id);
	    out.writeInt(id);
	    out.writeShort(obj);
	}
	out.writeInt(-1);
    }

    protected void restoreBeforeReadObject() throws ClassNotFoundException, IOException {
        init();
    }

    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException
    {
	// Transient tables are null after deserialization and must exist before entries are inserted.
	restoreBeforeReadObject();
	space = (IDSpace)in.readObject();
	for(;;) {
	    int id = in.readInt();
	    // -1 is the terminator written by writeObject.
	    if (id == -1)
		break;

	    short obj = in.readShort();
	    int index = getIndexForHash(getHash(obj));
	    set(id, obj);
	    hashInsert(index, id);
	    size ++;
	}
    }


    public void appendTo (ToString s) {
	s.append("size",         size);
	s.append("hashSize",     hashSize);
	s.append("hashCapacity", hashCapacity);
	s.append("space",        space);

        IntIterator ids = getUsedIDs();
	while (ids.hasNext()) {
	    int id = ids.next();
	    s.append("key_"+id, id);
	    s.append("value_"+id, getObject(id));
	}
    }


}
