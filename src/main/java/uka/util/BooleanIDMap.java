package uka.util;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Map that stores boolean elements
 */
public class BooleanIDMap
         extends IDConstants
         implements Serializable, Printable
{

    // Hash Table
    //   hashCapacity = 3 * hashSize
    //   hashSize     is prime
    //
    // The hash chains all terminate in -1, the end-of-chain marker.
    // Unused entries of chainID are marked with -2.

    protected static final int INVALID_INDEX = -1;

    protected IDSpace            space;
    protected EnlargingBooleanArray  idToObject;
    
    /**
     * Transient fields are rebuilt by init() on deserialization; only space and the live ID/value
     * pairs are written.
     */
    private   transient BooleanHashFunction hashFunction;

    private   transient int            size;
    private   transient int[]          hashToID;
    private   transient EnlargingIntArray   chainID;
    private   transient int            hashCapacity;
    private   transient int            hashSize;

    
    // Construction -------------------------------------------------------------

    public BooleanIDMap() { this(new DenseIDSpace()); }
    public BooleanIDMap(IDSpace space) {
    	this.space = space;
    	init();
    }

    private static int computeHashCapacity(int hashSize) {
        // The table grows once size reaches three times the bucket count, so chains average at
        // most about three entries.
        return 3*hashSize;
    }

    private static int computeHashSize(int size) {
        return Primes.nextPrime(size);
    }

    private void init() {
    	this.hashFunction = DefaultHashFunctions.getInstanceBoolean();
    	
        this.idToObject   = new EnlargingBooleanArray();

        // -2 matches the unused marker that isUsed and dump test for.
        this.chainID = new EnlargingIntArray(0, -2);
        
        this.size = 0;
        
        this.hashSize     = computeHashSize(10);
        this.hashCapacity = computeHashCapacity(hashSize);
        this.hashToID     = new int[hashSize];

        // Every bucket starts empty, with -1 as the end-of-chain marker.
        Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);
    }

    // Attributes ------------------------

    /**
     * Gets the number of elements in the map
     * @return number of elements in the map
     */
    public int getSize() { return size; }

    /**
     * Clears all elements out of the map
     */
    public void clear() {
        Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);
        chainID.clear();
        idToObject.clear();
        // The IDSpace is cleared as well, but hashSize keeps its grown value.
        space.clear();
        size     = 0;
    }

    // Creating a Permanent Value ------------------------------------------

    /**
     * Gets the ID associated with a specified element.
     * If no ID is assigned yet, this method will add the element to the map and return a new ID for the element.
     * @return ID of object
     * @param obj object to get ID of
     */      
    
    public int getID(final boolean obj) {

        // Get Hash
        final int hash  = getHash(obj);
        int       index = getIndexForHash(hash);

        // Find in Map
        int id = findIDInternal(obj, index);
        // A value that is already present returns its ID; nothing is added.
        if ( id != INVALID_INDEX ) return id;

        // Grow Hash Table
        if ( size >= hashCapacity ) {
            // Growth comes before the insert and changes hashSize, so the bucket index has to be
            // recomputed for the new table.
            growHashtable();
            index = getIndexForHash(hash);
        }

        // Add to Map
        id = space.create();
        set(id, obj);
        // The value must already be stored here, because getIndexForID reads it back to locate the
        // bucket during later rehashes and removals.
        hashInsert(index, id);
        ++size;

        // Done
        return toggleNew(id);
    }
    
    /**
     * Returns a list of IDs that have been used in the map
     * @return List of IDs that have been used in the map
     */
    public IntIterator getUsedIDs() {
    	// Walks space.getUsedIDs() but yields only IDs that isUsed accepts, keeping one ID ready
    	// in advance; -1 there means the walk is exhausted.
    	return new IntSequence() {
			IntIterator ids;
			int id;
			{
				ids = space.getUsedIDs();
				id = getNext();
			}
			
			private int getNext() {
				int id;

				do {
					if (!ids.hasNext()) return INVALID_INDEX;
					id = ids.next();
				} while (!isUsed(id));
				
				return id;
			}
			
			/* (non-Javadoc)
			 * @see uka.util.IntSequence#hasNext()
			 */
			public boolean hasNext() {
				if (id != INVALID_INDEX) return true;
				return false;
			}

			/* (non-Javadoc)
			 * @see uka.util.IntSequence#next()
			 */
			public int next() {
				int result = id;
				
				id = getNext();
				
				return result;
			}
    	};
    }
    
    public BooleanIterator getObjects() {
    	return new BooleanSequence() {

			IntIterator id;
			{
				id = getUsedIDs();
			}
			
			/* (non-Javadoc)
			 * @see uka.util.BooleanSequence#hasNext()
			 */
			public boolean hasNext() {
				return id.hasNext();
			}

			/* (non-Javadoc)
			 * @see uka.util.BooleanSequence#next()
			 */
			public boolean next() {
				return getObject(id.next());
			}
    	};
    }
    
    // Getting a Permanent Value ---------------------------------------

    /**
     * Finds a permanent value in the map and gets its id.
     * @param obj object to be found
     * @return id of object, or -1 if not found
     */
    public int findID(final boolean obj) {

        // Find Index in Hash Table
        final int hash  = getHash(obj);
        final int index = getIndexForHash(hash);

        // Get ID
        return findIDInternal(obj, index);
    }
    
    /**
     * Finds a permanent value in the map and gets its id.
     * @param index hash index
     * @param obj object to be found
     * @return id of object, or -1 if not found
     */
    private int findIDInternal(final boolean obj, int index) {

        //Follow chain, searching for perm value
        int id = hashToID[index];
        while ( id != INVALID_INDEX ) {
            // A -2 met inside a chain means an unused ID was linked into a bucket.
            assert(id != -2) : "improperly terminated chain";
            // Compares through get(id), which subclasses may override; rawFindID reads idToObject
            // directly instead.
            if ( get(id) == obj ) return id;
            id = chainID.get(id);
        }
        
        return INVALID_INDEX;
    }

    /**
     * Finds a value in the map for an already computed hash code,
     * reading the stored values directly.
     * @param obj object to be found
     * @param hash hash code of the truth value
     * @return id of object, or -1 if not found
     */
    protected final int rawFindID(boolean obj, final int hash) {

        // Find Index in Hash Table
        final int index = getIndexForHash(hash);

        // Follow chain, searching for perm value
        int id = hashToID[index];
        while ( id != INVALID_INDEX ) {
            assert(id != -2) : "improperly terminated chain";
            if ( idToObject.get(id) == obj ) return id;
            id = chainID.get(id);
        }
        return INVALID_INDEX;
    }

    // -----------------------------------------------------------------

    public void dump() {

        System.out.println("hashToID[]:");
        for ( int n=0; n<hashSize; ++n ) {
            if ( hashToID[n] != INVALID_INDEX ) {
                System.out.println(n + "->" + hashToID[n]);
            }
        }
        System.out.println();

        System.out.println("chainID:");
        for ( int n=0; n<chainID.size(); ++n ) {
            if ( chainID.get(n) != -2 ) {
                System.out.println(n + "->" + chainID.get(n));
            }
        }
        System.out.println();

        System.out.println("idToObject[]:");
        for ( int n=0; n<idToObject.size(); ++n ) {
        	boolean obj = idToObject.get(n);
            if ( chainID.get(n) == -2 ) {
                if(obj) {
                    System.out.println(n + "-> ERROR(" + obj + ")");
                }
            } else {
                final int hash  = getHash(obj);
                final int index = getIndexForHash(hash);
                System.out.println(n + "->" +
                                   "(" + obj + ", " +
                                   "hash=" + hash + ", " +
                                   "index=" + index + ")");
            }
        }
        System.out.println();
    }

    // Manual Creation of an ID -----------------------------------------------

    /**
     * Manual creation of an ID.
     * <P>
     * PRE:  The ID must not already be used.
     * @param id ID to be used as entry
     * @param obj object associated with the given ID
     */
    public void setObject(int id, final boolean obj) {

        // Must not already be used
    	assert(!isUsed(id));

        // Check Hash Table
        if ( size >= hashCapacity ) growHashtable();

        // Normalize
		id = normalizeID(id);

        // Compute Hash
        final int hash  = getHash(obj);
        final int index = getIndexForHash(hash);

        // Create
        space.create(id);

        // Set
        set(id, obj);

        // Insert into Hash Chain
        hashInsert(index, id);
        ++size;
    }

    /**
     * Manual re-creation of an ID.
     * <P>
     * PRE:  The ID must already be used.
     * @param id ID to be used as entry
     * @param obj object associated with the given ID
     */
    public void resetObject(int id, final boolean  obj) {

        // Must already be used
        assert(isUsed(id));

        // Normalize
        id = normalizeID(id);

        // Remove It
        hashRemove(id);

        // Compute Hash
        final int hash  = getHash(obj);
        final int index = getIndexForHash(hash);

        // Set
        set(id, obj);

        // Insert into Hash Chain
        hashInsert(index, id);
    }

    // Direct data access

    protected void set(int id, boolean  obj) { idToObject.set(id, obj); }

    // Basic Help Routines ----------------------------------------------------

    public final boolean  isUsed(int id) {
        id = normalizeID(id);
        if ( (id >= 0) && (id < chainID.size()) && (chainID.get(id) != -2) ) return true;
        return false;
    }

    public boolean  getObject(int id) { return get(normalizeID(id)); }

    // Direct data access (to be overwritten by derived classes)

    protected boolean  get(int id) { return idToObject.get(id); }

    protected final int getHash(boolean obj) { return hashFunction.getHashCode(obj); }

    protected final int getIndexForHash(int hash) {
        // Clearing the sign bit keeps the bucket non-negative: hash -5 becomes 2147483643, which
        // is bucket 8 when hashSize = 11.
        return (hash & 0x7FFFFFFF) % hashSize;
    }

    protected int getIndexForID(int id) {
        // Returns -1 for unused IDs so growHashtable can skip IDs the space reports but the table
        // does not hold.
        if ( chainID.test(id) == -2 ) return INVALID_INDEX;
        return getIndexForHash(getHash(get(id)));
    }

    // Operations on Hash Data Structure --------------------------------------

    private void growHashtable() {
        // Grow
        hashSize     = computeHashSize(2 * hashSize);
        hashCapacity = computeHashCapacity(hashSize);
        hashToID     = new int[hashSize];
        Arrays.fill(hashToID, 0, hashSize, INVALID_INDEX);

        // Re-Insert
        final IntIterator ids = space.getUsedIDs();
        while ( ids.hasNext() ) {
        	int id = ids.next();
            final int index = getIndexForID(id);
            if ( index == INVALID_INDEX ) continue;
            hashInsert(index, id);
        }
    }

    private void hashInsert(final int index, final int id) {
        // Pushes id onto the front of the bucket in O(1); the newest entry is found first.
        chainID.set(id, hashToID[index]);
        hashToID[index] = id;
    }

    private void hashRemove(final int id) {
        // Find
        final int index = getIndexForID(id);
        assert(index != INVALID_INDEX ) : "removing unused identifier: id=" + id;
        int currentID = hashToID[index];
        // The head case has to be handled separately because there is no predecessor whose link
        // can be rewritten.
        if ( currentID == id ) {
            // Head
            hashToID[index] = chainID.get(id);
        } else {
            // Remove
            int prevID;
            do {
                // Advance
                prevID = currentID;
                currentID = chainID.get(currentID);
                assert(currentID != INVALID_INDEX);
            } while ( currentID != id );
            // Bypasses id by pointing its predecessor at id's successor.
            chainID.set(prevID, chainID.get(id));
        }
        // Clear
        chainID.set(id, -2);
    }

    /**
     * Removes an ID from the table.
     *
     * <P>
     * PRE:  The ID must be used.
     * <P>
     * Removal is an atomic operation in this code, and there is no
     * temporal state that has a removed ID is the table.
     * @param id id of the object to be removed
     */
    public void remove(int id) {
        
        // Must be used
        assert(isUsed(id));

        // Normalize
        id = normalizeID(id);

        // Removing ID from IDSpace
        space.remove(id);
        
        // Remove Hash Key
        hashRemove(id);
        
        // Clear
        idToObject.set(id, false);
        
        --size;
    }

    // ----------------------------------------------------------------

    private void writeObject(java.io.ObjectOutputStream out)
        throws IOException
    {
        // Format: the space, then an (id, value) pair for each live ID, ending with -1. This
        // relies on live IDs never being -1.
        out.writeObject(space);
        int cnt = idToObject.size();
        for ( int id=0; id<cnt; ++id ) {
            if ( chainID.get(id) == -2 ) {
                continue;
            }
            boolean obj = get(id);
            out.writeInt(id);
            out.writeBoolean(obj);
        }
        out.writeInt(-1);
    }

    /**
     * Protected hook so subclasses can reset their own state before entries are read; it must
     * rebuild the transient fields first.
     */
    protected void restoreBeforeReadObject()
        throws ClassNotFoundException, IOException
    {
        init();
    }

    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        restoreBeforeReadObject();
        space = (IDSpace)in.readObject();
        for(;;) {
            final int id = in.readInt();
            if ( id == -1 ) break;
            final boolean obj = in.readBoolean();
            // Stored IDs are reinserted as-is, without normalizeID.
            final int index = getIndexForHash(getHash(obj));
            set(id, obj);
            hashInsert(index, id);
            ++size;
        }
    }
    
    // ----------------------------------------------------------------

    public void appendTo(final ToString s) {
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
