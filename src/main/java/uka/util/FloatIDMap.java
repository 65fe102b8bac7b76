/*
 * Assigns integer ids to distinct float values and maps ids back to values. Values sit in
 * idToObject by id, and a chained hash table finds an id from a value: hashToID holds the first id
 * of each bucket, and chainID links each id to the next id in its bucket, with -1 ending a chain
 * and -2 marking an id not in use. The IDSpace hands out and tracks the ids, while the transient
 * table is rebuilt from the stored values on deserialization. The table grows once the number of
 * values reaches three per bucket.
 */
package uka.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * This class provides creation and storing of ID values for objects of
 * given class T.
 * Access via ID is very fast.
 * During creation, it is tested, wether there is an equal object
 * already stored in the map.
 * In this case, the id of the stored object is returned instead
 * of creating a new one.
 * Objects can also be added explicitly with given id.
 *
 */

public class FloatIDMap extends IDConstants implements Serializable, Printable
{
    protected static final int INVALID_INDEX = -1;

    protected IDSpace space;
    protected EnlargingFloatArray idToObject;

    private transient FloatHashFunction hashFunction;

    /**
     * Count of values currently in the table, kept in step by getID, setObject, remove and
     * readObject.
     */
    private transient int size;
    private transient int[] hashToID;
    private transient EnlargingIntArray chainID;
    private transient int hashCapacity;
    private transient int hashSize;

    public FloatIDMap() {
	this(new DenseIDSpace());
    }

    public FloatIDMap(IDSpace space) {
	this.space=space;
	init();
    }

    private static int computeHashCapacity(int hashSize) {
	// Allows an average of three ids per bucket before getID or setObject rebuild the table.
	return 3*hashSize;
    }

    private static int computeHashSize(int size) {
	return Primes.nextPrime(size);
    }

    private void init() {
	this.hashFunction=DefaultHashFunctions.getInstanceFloat();
	idToObject=new EnlargingFloatArray();
	// -2 marks an unused id, -1 terminates a chain
	chainID=new EnlargingIntArray(0,-2);
	size=0;
	hashSize=computeHashSize(10);
	hashCapacity=computeHashCapacity(hashSize);
	hashToID=new int[hashSize];
	Arrays.fill(hashToID,0,hashSize,-1);
    }

    /** returns the number of distinct values stored so far, i.e. number of ids is
     * returned by space.getUsedIDs()
     */
    public int getSize() {
	return size;
    }

    public void clear() {
	Arrays.fill(hashToID,0,hashSize,-1);
	chainID.clear();
	idToObject.clear();
	space.clear();
	size=0;
    }

    public int getID(float obj) {

	int hash=getHash(obj);
	int index=getIndexForHash(hash);
	int id=findIDInternal(obj,index);
	if (id!=-1) return id;

	// nicht gefunden, also einzufuegen:

	if (size>=hashCapacity) {
	    growHashtable();
	    // The bucket index depends on hashSize, so it is recomputed once growHashtable has changed
	    // it.
	    index=getIndexForHash(hash);
	}
	id=space.create();
	set(id,obj);
	hashInsert(index,id);
	size++;
	return toggleNew(id);
    }

    public IntIterator getUsedIDs() {
	return new IntSequence() {
		IntIterator ids=FloatIDMap.this.space.getUsedIDs();
		// Fetches the next id ahead of time, skipping ids the space lists that have no table
		// entry; -1 then means the sequence is exhausted.
		int id=getNext();

		private int getNext() {
		    while (true) {
			if (!ids.hasNext()) return -1;
			int id=ids.next();
			if (!FloatIDMap.this.isUsed(id)) continue;
			return id;
		    }
		}

		public boolean hasNext() {
		    if (id!=-1) return true;
		    return false;
		}
		public int next() {
		    int result=id;
		    id=getNext();
		    return result;
		}
	    };
    }

    public FloatIterator getObjects() {
	return new FloatSequence() {
		IntIterator id=FloatIDMap.this.getUsedIDs();

		public boolean hasNext() {
		    return id.hasNext();
		}
		public float next() {
		    return FloatIDMap.this.getObject(id.next());
		}
	    };
    }

    public int findID(float obj) {
	int index=getIndexForHash(getHash(obj));
	return findIDInternal(obj,index);
    }

    private int findIDInternal(float obj, int index) {
	for (int id=hashToID[index];
	     id!=-1; id=chainID.get(id)) {
	    assert id!=-2:"improperly terminated chain";
	    // Comparison uses ==, so a NaN value never matches a stored entry.
	    if (get(id)==obj) {
		// 	gefunden
		return id;
	    }
	}
	return -1;
    }

    /**
     * Takes an already computed hash and reads idToObject directly rather than through the
     * overridable get.
     */
    protected final int rawFindID(float obj, int hash) {
	int index=getIndexForHash(hash);
	for (int id=hashToID[index];
	     id!=-1; id=chainID.get(id)) {
	    assert id!=-2:"improperly terminated chain";
	    if (idToObject.get(id)==obj) {
		// 	gefunden
		return id;
	    }
	}
	return -1;
    }

    public void dump() {
	System.out.println("hashToID[]:");
	for (int n=0; n<hashSize; n++) {
	    if (hashToID[n]!=-1) System.out.println(n+"->"+hashToID[n]);
	}
	System.out.println();
	System.out.println("chainID:");
	for (int n=0; n<chainID.size(); n++) {
	    if (chainID.get(n)!=-2) System.out.println(n+
								 "->"+
								 chainID.get(n));
	}
	System.out.println();
	System.out.println("idToObject[]:");
	for (int n=0; n<idToObject.size(); n++) {
	    float obj=idToObject.get(n);
	    if (chainID.get(n)==-2) {
		if (obj!=0) System.out.println(n+"-> ERROR("+obj+")");
	    } else {
		int hash=getHash(obj);
		int index=getIndexForHash(hash);
		System.out.println(n+"->("+obj+", hash="+hash+", index="+index+")");
	    }
	}
	System.out.println();
    }


    public void setObject(int id, float obj) {
	assert !isUsed(id);
	// Grows before computing the index so the value lands in a bucket of the current table.
	if (size>=hashCapacity) growHashtable();
	id=normalizeID(id);
	int index=getIndexForHash(getHash(obj));
	space.create(id);
	set(id,obj);
	hashInsert(index,id);
	size++;
    }

    public void resetObject(int id, float obj) {
	assert isUsed(id);
	id=normalizeID(id);
	// Unlinking has to come first because hashRemove finds the bucket from the value still stored
	// for this id.
	hashRemove(id);
	int index=getIndexForHash(getHash(obj));
	set(id,obj);
	hashInsert(index,id);
    }

    protected void set(int id, float obj) {
	idToObject.set(id,obj);
    }

    public final boolean isUsed(int id) {
	id = normalizeID(id);
	if (id < 0 || id >= chainID.size() || chainID.get(id) == -2) {
	    return false;
	} else {
	    return true;
	}
    }

    public float getObject(int id) {
	return get(normalizeID(id));
    }

    protected float get(int id) {
	return idToObject.get(id);
    }

    protected final int getHash(float obj) {
	return hashFunction.getHashCode(obj);
    }

    protected final int getIndexForHash(int hash) {
	return (hash&0x7fffffff)%hashSize;
    }

    protected int getIndexForID(int id) {
	// An id whose chain entry is -2 is not in the table; for any other id the bucket is recomputed
	// from its stored value.
	if (chainID.test(id)==-2) {
	    return INVALID_INDEX;
	} else {
	    return getIndexForHash(getHash(get(id)));
	}
    }

    private void growHashtable() {
	hashSize=computeHashSize(2*hashSize);
	hashCapacity=computeHashCapacity(hashSize);
	hashToID=new int[hashSize];
	Arrays.fill(hashToID,0,hashSize,-1);

	// Each used id is prepended to its new bucket, which also overwrites its old chain link.
	IntIterator ids=space.getUsedIDs();
	while (ids.hasNext()) {
	    int id=ids.next();
	    int index=getIndexForID(id);
	    if (index==INVALID_INDEX) continue;
	    hashInsert(index,id);
	}
    }

    private void hashInsert(int index, int id) {
	// Prepends the id; its chain entry becomes the old head or -1, and the value being no longer
	// -2 is what isUsed treats as in use.
	chainID.set(id,hashToID[index]);
	hashToID[index]=id;
    }

    private void hashRemove(int id) {
	int index=getIndexForID(id);
	assert index!=INVALID_INDEX:
	    "removing unused identifier: id="+id;

	int currentID=hashToID[index];
	// A head entry is unlinked by pointing the bucket at its successor; otherwise the chain is
	// walked until the predecessor is found and relinked.
	if (currentID==id) {
	    hashToID[index]=chainID.get(id);
	} else {
	    while (true) {
		int prevID=currentID;
		currentID=chainID.get(currentID);
		assert currentID!=-1;
		if (currentID==id) {
		    chainID.set(prevID,chainID.get(id));
		    break;
		}
	    }
	}
	// Marks the id unused for isUsed, getIndexForID and serialization.
	chainID.set(id,-2);
    }

    public void remove(int id) {
	assert isUsed(id);

	id=normalizeID(id);
	space.remove(id);
	hashRemove(id);

	// Resets the value to 0, which dump expects for every unused slot.
	idToObject.set(id,0);
	size--;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
	// Writes the space, then one (id, value) pair per used id, then -1 as the terminator that
	// readObject stops on.
	out.writeObject(space);
	int cnt=idToObject.size();
	for (int id=0;id<cnt;id++) {
	    if (chainID.get(id)==-2) continue;
	    float obj=get(id);
	    out.writeInt(id);
	    out.writeFloat(obj);
	}
	out.writeInt(-1);
    }

    protected  void restoreBeforeReadObject() throws ClassNotFoundException, IOException {
	init();
    }

    private  void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	// Transient fields are unset after deserialization, so the table is rebuilt empty before
	// entries are reinserted; the space comes back with its own state, so no id is created here.
	restoreBeforeReadObject();
	space=(IDSpace)in.readObject();
	while (true) {
	    int id=in.readInt();
	    if (id==-1) break;
	    float obj=in.readFloat();
	    int index=getIndexForHash(getHash(obj));
	    set(id,obj);
	    hashInsert(index,id);
	    size++;
	}
    }

    public void appendTo(ToString s) {
	s.append("size",size);
	s.append("hashSize",hashSize);
	s.append("hashCapacity",hashCapacity);
	s.append("space",space);
	IntIterator ids=getUsedIDs();
	while (ids.hasNext()) {
	    int id=ids.next();
	    s.append("key_"+id,id);
	    s.append("value_"+id,getObject(id));
	}
    }

}
