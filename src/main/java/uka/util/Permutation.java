package uka.util;

/**
 * Maps the indices in [getStart(), getStop()) onto themselves; compute(n) is where element n moves.
 */
public interface Permutation {

	int getStart();

	int getStop();

	int compute(int n);
}
