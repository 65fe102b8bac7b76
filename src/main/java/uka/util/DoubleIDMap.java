package uka.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Map from object to identifier (ID) with automatic assignment of IDs for
 * unknown objects.
 *
 * A {@code DoubleIDMap} maps objects to integer identifiers (IDs). You can get
 * the object from an ID and vice versa. 
 * The values are hashed for performance. The hash function is taken from
 * {@link uka.util.DefaultHashFunctions}.
 */
public class DoubleIDMap extends IDConstants implements Serializable, Printable {
    protected static final int INVALID_INDEX = -1;

    protected IDSpace space; // must be Serializable
    protected EnlargingDoubleArray idToObject; // written element-wise by writeObject

    private transient DoubleHashFunction hashFunction;
    private transient int size;
    private transient int[] hashToID; // hash index -> first ID of the chain, -1 if empty
    private transient EnlargingIntArray chainID; // ID -> next ID in the chain, -1 at the end, -2 if unused
    private transient int hashCapacity; // maximal number of identifiers before rehashing
    private transient int hashSize; // size of the hash table

    public DoubleIDMap() {
        this(new DenseIDSpace());
    }

    /**
     * Construct hash table for the objects with given IDSpace.
     *
     * @param space - ID space used by the hashtable.
     */
    public DoubleIDMap(IDSpace space) {
        this.space = space;
        init();
    }

    /**
     * Return the capacity of the hashtable.
     */
    private static int computeHashCapacity(int hashSize) {
        // Allows chains to average three entries before the table grows.
        return 3 * hashSize;
    }

    /**
     * Return a prime hash table size for the given size.
     */
    private static int computeHashSize(int size) {
        return Primes.nextPrime(size);
    }

    /**
     * Initializes the internal tables of the map. Called from within the
     * constructor or from within {@code restoreBeforeReadObject()}.
     */
    private void init() {
        hashFunction = DefaultHashFunctions.getInstanceDouble();
        idToObject = new EnlargingDoubleArray();
        // Slots never written read as -2, so IDs beyond any insert count as unused.
        chainID = new EnlargingIntArray(0, -2);
        size = 0;
        hashSize = computeHashSize(10);
        hashCapacity = computeHashCapacity(hashSize);
        hashToID = new int[hashSize];
        Arrays.fill(hashToID, 0, hashSize, -1);
    }

    /**
     * Get the number of mapped elements.
     *
     * @return number of elements mapped.
     */
    public int getSize() {
        return size;
    }

    /**
     * Remove all elements from the mapping.
     */
    public void clear() {
        Arrays.fill(hashToID, 0, hashSize, -1);
        chainID.clear();
        idToObject.clear();
        space.clear();
        size = 0;
    }

    /**
     * Look up the identifier of the given object. If the object has not been
     * seen before a new identifier is allocated.
     *
     * @param obj - value for which an identifier should be returned.
     * @return integer identifier for the given object. If the object has
     * been seen before, the already created identifier is returned.
     */
    public int getID(double obj) {
        int hash = getHash(obj);
        int index = getIndexForHash(hash);
        int id = findIDInternal(obj, index);
        if (id != -1)
            return id;

        // Grow before inserting. The bucket index depends on hashSize, so it must be recomputed
        // after growing.
        if (size >= hashCapacity) { // rehash
            growHashtable();
            index = getIndexForHash(hash);
        }

        id = space.create();
        set(id, obj);

        hashInsert(index, id);
        size++;
        // Only a newly created ID goes through toggleNew. An ID that was found is returned as is.
        return toggleNew(id);
    }

    /**
     * Get {@link uka.util.IntIterator} that allow you to iterate over all used
     * identifiers.
     *
     * @return {@link uka.util.IntIterator} for iterating through all used
     * identifiers.
     */
    public IntIterator getUsedIDs() {
        return new IntSequence() {
            IntIterator ids;
            int id;

            {
                ids = space.getUsedIDs();
                id = getNext();
            }

            // Look-ahead: id holds the next result, or -1 when done. IDs the space reports but the
            // map does not hold are skipped.
            private int getNext() {
                for (;;) {
                    if (!ids.hasNext())
                        return -1;
                    int id = ids.next();
                    if (isUsed(id))
                        return id;
                }

            }

            public boolean hasNext() {
                if (id != -1)
                    return true;
                return false;
            }

            public int next() {
                int result = id;
                id = getNext();
                return result;
            }
        };
    }

        
    /**
     * Get {@link uka.util.DoubleIterator} that allows you to iterate over all
     * used elements. 
     *
     * @return iterator for iterating through all used elements.
     */
    public DoubleIterator getObjects() {
        return new DoubleSequence() {
            IntIterator id;

            {
                id = getUsedIDs();
            }

            public boolean hasNext() {
                return id.hasNext();
            }

            public double next() {
                return getObject(id.next());
            }
        };
    }
    
    /**
     * Find the identifier of the given object. If the object has not been seen
     * before, -1 is returned.
     *
     * @return an integer identifier for the given object or -1 if object
     * has not been seen before.
     */
    public int findID(double obj) {
        int index = getIndexForHash(getHash(obj));
        return findIDInternal(obj, index);
    }
    
    /**
     * Search for the ID - auxiliary method.
     */
    private int findIDInternal(double obj, int index) {
        for (int id = hashToID[index]; id != -1; id = chainID.get(id)) {
            assert (id != -2) : "improperly terminated chain";
            // Values match by ==, so 0.0 and -0.0 are equal here, while NaN never matches a stored
            // entry.
            if (get(id) == obj)
                return id;
        }
        return -1;
    }

    /**
     * Find the identifier of the given object using the given hash. If the
     * object has not been seen before -1 is returned.
     *
     * @return an integer identifier for the given object or -1 if
     * not found.
     */
    protected final int rawFindID(double obj, int hash) {
        int index = getIndexForHash(hash);
        for (int id = hashToID[index]; id != -1; id = chainID.get(id)) {
            assert (id != -2) : "improperly terminated chain";
            // The caller's hash must come from the same hash function, or the search walks the
            // wrong chain. This reads idToObject directly, bypassing any override of get.
            if (idToObject.get(id) == obj)
                return id;
        }
        return -1;
    }

    /**
     * Write the content of the table to {@code System.out}. For debugging.
     */
    public void dump() {
        System.out.println("hashToID[]:");
        for (int n = 0; n < hashSize; n++)
            if (hashToID[n] != -1)
                System.out.println(n + "->" + hashToID[n]);
        System.out.println();

        System.out.println("chainID:");
        for (int n = 0; n < chainID.size(); n++)
            if (chainID.get(n) != -2)
                System.out.println(n + "->" + chainID.get(n));
        System.out.println();

        System.out.println("idToObject[]:");

        for (int n = 0; n < idToObject.size(); n++) {
            double obj = idToObject.get(n);
            // An unused slot is expected to hold 0, since remove zeroes it.
            if (chainID.get(n) == -2) {
                if (obj != 0)
                    System.out.println(n + "-> ERROR(" + obj + ")");
                continue;
            }
            int hash = getHash(obj);
            int index = getIndexForHash(hash);
            System.out.println(n + "->(" + obj + ", hash=" + hash + ", index=" + index + ")");
        }
        System.out.println();
    }

    /**
     * Associate identifier with an object.
     *
     * @param id - integer identifier which should be associated with given
     * object obj.
     * @param obj - object to be associated with identifier id.
     */
    public void setObject(int id, double obj) {
        assert (!isUsed(id));

        // Grow before computing the index, because the index depends on the new hashSize.
        if (size >= hashCapacity)
            growHashtable();

        id = normalizeID(id);
        int index = getIndexForHash(getHash(obj));

        // The ID space may now report IDs below id as used even though the map holds nothing for
        // them. getUsedIDs and growHashtable skip those IDs.
        space.create(id);
        set(id, obj);
        hashInsert(index, id);
        size++;
    }

    /**
     * Change value of the object associated with given identifier.
     *
     * @param id - integer identifier specifying the object.
     * @param obj - object to be associated with id.
     */
    public void resetObject(int id, double obj) {
        assert (isUsed(id));

        id = normalizeID(id);

        // Unlink before overwriting the value. hashRemove finds the bucket from the stored value,
        // so setting first would search the wrong chain.
        hashRemove(id);

        int index = getIndexForHash(getHash(obj));

        set(id, obj);

        hashInsert(index, id);
    }

    /**
     * Set the value of the object associated with the given identifier.
     *
     * NOTE: Auxiliary method - for internal use only.
     *
     * @param id - integer identifier specifying the object.
     * @param obj - object to be associated with id.
     */
    protected void set(int id, double obj) {
        idToObject.set(id, obj);
    }

    /**
     * Test if object associated with the given identifier exist.
     *
     * @param id - integer ID to be normalized.
     * @return {@code true} if the object with provided identifier exist.
     */
    public final boolean isUsed(int id) {
        id = normalizeID(id);
        if (id < 0 || id >= chainID.size() || chainID.get(id) == -2)
            return false;
        return true;
    }

    /**
     * Get object associated with the given identifier.
     *
     * @param id - integer identifier specifying the object.
     * @return object associated with the given identifier.
     */
    public double getObject(int id) {
        return get(normalizeID(id));
    }

    /**
     * Get object from the idToObject table.
     * 
     * @param id - integer identifier specifying the object in the
     * {@code idToObject} table.
     * @return object associated with the given identifier.
     */
    protected double get(int id) {
        return idToObject.get(id);
    }

    /**
     * Get the hash code for the given object. The hash code is computed using
     * the object hash function.
     *
     * @param obj - value for which hash code should be computed (returned).
     * @return hash code for the given object in range from {@link
     * java.lang.Integer#MIN_VALUE} to {@link java.lang.Integer#MAX_VALUE},
     * inclusive.
     */
    protected final int getHash(double obj) {
        return hashFunction.getHashCode(obj);
    }

    /**
     * Return the index in the hash table associated with the input hash code.
     *
     * The result is computed from the hash with its sign bit cleared, modulo
     * the hash size. Thus, the result is smaller than the size of the
     * hash-table, i.e. < {@code hashSize}, and non-negative.
     *
     * @param hash - hash code for an element to be inserted.
     * @return an integer index of the hash table entry.
     */
    protected final int getIndexForHash(int hash) {
        // Clearing the sign bit keeps the index non-negative even for Integer.MIN_VALUE. For
        // example, hash -1 becomes 2147483647, which is 1 modulo a hashSize of 11.
        return (hash & 0x7FFFFFFF) % hashSize;
    }

    /**
     * Return the index in the hash table associated with identifier id.
     *
     * NOTE: The input value id is not normalized. This method should be used
     * only internally.
     *
     * @param id - integer identifier for an object.
     * @return an integer index of the hash table entry for the identifier. If
     * id is unused {@code INVALID_INDEX} is returned.
     */
    protected int getIndexForID(int id) {
        if (chainID.test(id) == -2)
            return INVALID_INDEX;
        else
            return getIndexForHash(getHash(get(id)));
    }

    /**
     * Resize hash table to double size and rehash all elements.
     */
    private void growHashtable() {
        // Roughly doubles the table and rounds up to a prime. All used IDs are then rehashed into
        // fresh chains.
        hashSize = computeHashSize(2 * hashSize);
        hashCapacity = computeHashCapacity(hashSize);
        hashToID = new int[hashSize];

        Arrays.fill(hashToID, 0, hashSize, -1);

        IntIterator ids = space.getUsedIDs();
        while (ids.hasNext()) {
            int id = ids.next();
            // The space may list IDs that have no entry here. INVALID_INDEX filters them out.
            int index = getIndexForID(id); // id is already normalized
            if (index == INVALID_INDEX) // id is unused
                continue;
            hashInsert(index, id);
        }
    }

    /**
     * Insert new id into the hashtable, update chainID.
     */
    private void hashInsert(int index, int id) {
        // Pushes id at the head of the bucket's chain. The old head becomes its successor.
        chainID.set(id, hashToID[index]);
        hashToID[index] = id;
    }

    /**
     * Remove identifier from the hashtable.
     */
    private void hashRemove(int id) {
        int index = getIndexForID(id);
        assert (index != INVALID_INDEX) : "removing unused identifier: id=" + id;

        int currentID = hashToID[index];

        if (currentID == id) {
            hashToID[index] = chainID.get(id);
        } else {
            int prevID;
            do {
                prevID = currentID;
                currentID = chainID.get(currentID);
                assert (currentID != -1);
            } while (currentID != id);

            chainID.set(prevID, chainID.get(id));
        }

        // -2 marks the ID unused, which isUsed and writeObject rely on.
        chainID.set(id, -2);
    }

    /**
     * Remove object (value) associated with the input identifier.
     *
     * @param id -- integer identifier for the object.
     */
    public void remove(int id) {
        assert (isUsed(id));
        id = normalizeID(id);

        // hashRemove reads the old value to find its bucket, so the slot is zeroed only
        // afterwards. The zero keeps dump's check for unused slots quiet.
        space.remove(id);
        hashRemove(id);
        idToObject.set(id, 0);

        size--;
    }

    /**
     * Writes only used entries, as (id, value) pairs. The hash tables are transient and are
     * rebuilt from these pairs on reading.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(space);
        int cnt = idToObject.size();
        for (int id = 0; id < cnt; ++id) {
            if (chainID.get(id) != -2) {
                double obj = get(id);
                out.writeInt(id);
                out.writeDouble(obj);
            }
        }
        // IDs are never negative, so -1 cannot be confused with an entry.
        out.writeInt(-1); // end marker
    }

    /**
     * Re-initializes the internal tables before
     * {@code readObject(ObjectInputStream)} restores the entries. May be
     * overridden by subclasses.
     */
    protected void restoreBeforeReadObject() throws ClassNotFoundException, IOException
    {
        init();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields are not restored by default serialization. init must recreate the tables before
        // entries are reinserted.
        restoreBeforeReadObject();
        space = (IDSpace) in.readObject();
        for (;;) {
            int id = in.readInt();
            if (id == -1)
                break;
            double obj = in.readDouble();
            int index = getIndexForHash(getHash(obj));
            set(id, obj);
            hashInsert(index, id);
            ++size;
        }
    }

    public void appendTo(ToString s) {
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
