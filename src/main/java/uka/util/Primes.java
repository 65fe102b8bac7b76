package uka.util;

/**
 * Prime sizes for hash tables.
 */
public final class Primes {

    /** Returns the smallest prime that is at least n and at least 3. */
    public static int nextPrime(int n) {
	if (n < 3) n = 3;
	while (!isPrime(n)) n++;
	return n;
    }

    private static boolean isPrime(int n) {
	if (n % 2 == 0) return n == 2;
	for (int d = 3; d <= n / d; d += 2) {
	    if (n % d == 0) return false;
	}
	return true;
    }
}
