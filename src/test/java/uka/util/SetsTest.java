/*
 * Checks the ID-based sets DoubleSet and ByteSet and the open hash sets DoubleOpenHashSet and
 * ShortOpenHashSet through reflective scripts. These cover add and remove results, order, toArray,
 * iteration, copies by clone and serialization, table growth, and argument checks. Open hash sets
 * yield values in no fixed order, so their contents are sorted before comparison.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.Test;

public class SetsTest {

    private static void useIDSet(Class<?> type, Object a, Object b, Object c, Object emptyArray, Object enlarging) throws Exception {
        Object set = make(type);
        // add and remove return true only when they change the set.
        assertEquals(true, call(set, "add", a));
        assertEquals(true, call(set, "add", b));
        assertEquals(false, call(set, "add", a));
        assertEquals(true, call(set, "remove", a));
        assertEquals(false, call(set, "remove", a));
        assertEquals(false, call(set, "contains", a));
        assertEquals(true, call(set, "add", c));
        // c took the ID that a freed, so it comes first
        assertEquals(Arrays.asList(c, b), list(call(set, "toArray", emptyArray)));
        assertEquals(Arrays.asList(c, b), list(call(set, "iterator")));
        // toArray given an enlarging array fills it and returns it, so get reads the second
        // element, b.
        assertEquals(b, call(call(set, "toArray", enlarging), "get", 1));
        // The serialized copy keeps c and b, and a is absent from it, so add returns true.
        Object copy = roundTrip(set);
        assertEquals(2, call(copy, "getSize"));
        assertEquals(true, call(copy, "contains", c));
        assertEquals(true, call(copy, "add", a));
        call(set, "clear");
        assertEquals(true, call(set, "isEmpty"));
    }

    @Test
    public void idSetsAddRemoveAndReuseFreedIDs() throws Exception {
        useIDSet(DoubleSet.class, 1.5, 2.5, 3.5, new double[0], new EnlargingDoubleArray());
        useIDSet(ByteSet.class, (byte) 1, (byte) 2, (byte) 3, new byte[0], new EnlargingByteArray());
    }

    private static List<Object> sorted(Object arrayOrIterator) {
        List<Object> values = list(arrayOrIterator);
        // Sorting by double value gives one ascending order for Short and Double elements alike.
        Collections.sort(values, (x, y) -> Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue()));
        return values;
    }

    private static void useOpenSet(Object set, IntFunction<Object> value) throws Exception {
        List<Object> expected = new ArrayList<>();
        // After thirty adds, the even values 0 to 28 are removed and the iterator removes 1,
        // leaving the fourteen odd values 3 to 29.
        for (int n = 0; n < 30; n++) assertEquals(true, call(set, "add", value.apply(n)));
        assertEquals(false, call(set, "add", value.apply(3)));
        for (int n = 0; n < 30; n += 2) assertEquals(true, call(set, "remove", value.apply(n)));
        assertEquals(false, call(set, "remove", value.apply(0)));
        Object it = call(set, "iterator");
        while ((Boolean) call(it, "hasNext")) {
            if (call(it, "next").equals(value.apply(1))) call(it, "remove");
        }
        for (int n = 3; n < 30; n += 2) expected.add(value.apply(n));
        assertEquals(expected, sorted(call(set, "toArray", (Object) null)));
        assertEquals(false, call(set, "contains", value.apply(1)));
        assertEquals(true, call(set, "contains", value.apply(29)));
        // The clone must be independent, so adding 0 to it leaves the original without 0.
        Object clone = call(set, "clone");
        call(clone, "add", value.apply(0));
        assertEquals(false, call(set, "contains", value.apply(0)));
        assertEquals(14, call(set, "size"));
        assertTrue(call(set, "toString").toString().contains(String.valueOf(value.apply(29))));
        Object copy = roundTrip(set);
        assertEquals(expected, sorted(call(copy, "iterator")));
        assertEquals(true, call(copy, "add", value.apply(0)));
    }

    @Test
    public void openHashSetsAddRemoveIterateCloneAndRestore() throws Exception {
        useOpenSet(new DoubleOpenHashSet(), n -> n + 0.5);
        useOpenSet(new ShortOpenHashSet(), n -> (short) n);
    }

    /** Custom hash functions; regression: Integer.MIN_VALUE stayed negative under Math.abs and indexed out of the table. */
    @Test
    public void openHashSetsTakeANegativeMostHash() throws Exception {
        // Every value hashes to Integer.MIN_VALUE, so all thirty collide. The intersection cast
        // with Serializable lets the round trip in useOpenSet write the hash function.
        useOpenSet(new DoubleOpenHashSet((DoubleHashFunction & Serializable) v -> Integer.MIN_VALUE), n -> n + 0.5);
        useOpenSet(new ShortOpenHashSet((ShortHashFunction & Serializable) v -> Integer.MIN_VALUE), n -> (short) n);
    }

    private static String capacity(Printable set) {
        ToString s = new ToString();
        set.appendTo(s);
        // Keeps only the capacity=N part of the appendTo text.
        return s.toString().replaceAll(".*?(capacity=\\d+).*", "$1");
    }

    @Test
    public void growthPoliciesAndTombstoneRehash() {
        // For each type: the default constructor, then 11 and 0.75 with a third argument of 0.5
        // and of 30.
        Printable[] sets = {new DoubleOpenHashSet(), new DoubleOpenHashSet(11, 0.75, 0.5), new DoubleOpenHashSet(11, 0.75, 30),
                            new ShortOpenHashSet(), new ShortOpenHashSet(11, 0.75, 0.5), new ShortOpenHashSet(11, 0.75, 30)};
        String[] grown = {"capacity=23", "capacity=17", "capacity=41"};
        for (int k = 0; k < sets.length; k++) {
            Object set = sets[k];
            for (int n = 0; n < 7; n++) call(set, "add", set instanceof ShortOpenHashSet ? (Object) (short) n : (Object) (n + 0.5));
            // Seven adds and five removes followed by one add leave size 3 and must keep capacity
            // 11.
            for (int n = 0; n < 5; n++) call(set, "remove", set instanceof ShortOpenHashSet ? (Object) (short) n : (Object) (n + 0.5));
            Object next = set instanceof ShortOpenHashSet ? (Object) (short) 9 : (Object) 9.5;
            call(set, "add", next);
            assertEquals("capacity=11", capacity(sets[k]));
            assertEquals(3, call(set, "size"));
            assertEquals(true, call(set, "contains", next));
            for (int n = 10; n < 15; n++) call(set, "add", set instanceof ShortOpenHashSet ? (Object) (short) n : (Object) (n + 0.5));
            // Five more adds bring the size to 8 and force growth. The expected capacity is 23 for
            // the default, 17 with 0.5 and 41 with 30.
            assertEquals(grown[k % 3], capacity(sets[k]));
        }
    }

    @Test
    public void openHashSetsRefuseBadArguments() {
        // Both types reject a null hash function, a negative capacity, a zero third argument as
        // double or int, and a single 0.0 argument.
        assertThrows(IllegalArgumentException.class, () -> new DoubleOpenHashSet((DoubleHashFunction) null));
        assertThrows(IllegalArgumentException.class, () -> new DoubleOpenHashSet(-1));
        assertThrows(IllegalArgumentException.class, () -> new DoubleOpenHashSet(11, 0.75, 0.0));
        assertThrows(IllegalArgumentException.class, () -> new DoubleOpenHashSet(11, 0.75, 0));
        assertThrows(IllegalArgumentException.class, () -> new DoubleOpenHashSet(0.0));
        assertThrows(IllegalArgumentException.class, () -> new ShortOpenHashSet((ShortHashFunction) null));
        assertThrows(IllegalArgumentException.class, () -> new ShortOpenHashSet(-1));
        assertThrows(IllegalArgumentException.class, () -> new ShortOpenHashSet(11, 0.75, 0.0));
        assertThrows(IllegalArgumentException.class, () -> new ShortOpenHashSet(11, 0.75, 0));
        assertThrows(IllegalArgumentException.class, () -> new ShortOpenHashSet(0.0));
    }
}
