/*
 * Rearranges only the integers from start up to but not including stop through a lookup array, and
 * passes every other integer through unchanged.
 */
package uka.util;

public class ArrayPermutation 
         implements Permutation, Printable
{
	int start;
	int stop;
	int[] p;
	
	public ArrayPermutation(int start, int[] p) {
		this.start = start;
		this.stop  = start + p.length;
		this.p     = p;
	}

	/* (non-Javadoc)
	 * @see uka.util.Permutation#getStart()
	 */
	public int getStart() {
		return start;
	}

	/* (non-Javadoc)
	 * @see uka.util.Permutation#getStop()
	 */
	public int getStop() {
		return stop;
	}

	/* (non-Javadoc)
	 * @see uka.util.Permutation#compute(int)
	 */
	public int compute(int n) {
		// Example: start=5 with p={7,5,6} gives stop=8, maps 6 to p[1]=5, and returns 4 and 8 as
		// they are.
		if (n < start) return n;
		if (n >= stop) return n;
		return p[n-start];
	}

	/* (non-Javadoc)
	 * @see uka.util.Printable#appendTo(uka.util.ToString)
	 */
	public void appendTo(ToString s) {
		s.append("start", start);
		s.append("stop",  stop);
		s.append("p",     p);
	}

}
