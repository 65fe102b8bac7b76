/*
 * Hands out, reserves, releases and lists integer IDs; IDMap draws its keys' IDs from it.
 */
package uka.util;

public interface IDSpace {

	int create();

	void create(int id);

	void remove(int id);

	IntIterator getUsedIDs();

	boolean isUsed(int id);

	void clear();
}
