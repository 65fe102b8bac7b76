/*
 * Exercises the ID maps, which hand out int IDs for keys. A first getID returns the ID passed
 * through toggleNew, a repeat returns it plain, and normalizeID turns a flagged ID back into the
 * plain one. useMap runs one reflective script over each map type. Further tests cover growth
 * after removals and a serialization round trip, the weak maps that report or drop collected keys,
 * and the dump of an IDMap.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;
import static uka.util.IDConstants.normalizeID;
import static uka.util.IDConstants.toggleNew;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.function.IntFunction;

import org.junit.Test;

public class IDMapsTest {

    /** getID, findID, getObject, isUsed, remove, resetObject, setObject, iterators, serialization, clear. */
    private static void useMap(Class<?> type, Object a, Object b) throws Exception {
        Object m = make(type);
        int idA = (Integer) call(m, "getID", a);
        // The first key gets ID 0 marked by toggleNew, and the same key asked again returns plain
        // 0.
        assertEquals(type.getName(), toggleNew(0), idA);
        assertEquals(toggleNew(1), call(m, "getID", b));
        assertEquals(0, call(m, "getID", a));
        assertEquals(b, call(m, "getObject", toggleNew(1)));
        assertEquals(true, call(m, "isUsed", idA));
        call(m, "remove", idA);
        assertEquals(false, call(m, "isUsed", 0));
        assertEquals(-1, call(m, "findID", a));
        // After these two calls ID 0 holds b and ID 1 holds a, so the used IDs and objects come
        // back in ID order.
        call(m, "resetObject", 1, a);
        call(m, "setObject", 0, b);
        assertEquals(1, call(m, "findID", a));
        assertEquals(Arrays.asList(0, 1), list(call(m, "getUsedIDs")));
        assertEquals(Arrays.asList(b, a), list(call(m, "getObjects")));
        // The copy is checked through its own key object, so findID must work on restored keys.
        Object copy = roundTrip(m);
        Object a2 = call(copy, "getObject", 1);
        assertEquals(a, a2);
        assertEquals(1, call(copy, "findID", a2));
        call(copy, "remove", 0);
        // b is no longer in the copy, and getID hands it 2, the next unused ID, not the freed 0.
        assertEquals(toggleNew(2), call(copy, "getID", b));
        call(m, "clear");
        assertEquals(0, call(m, "getSize"));
        assertEquals(-1, call(m, "findID", b));
    }

    @Test
    public void objectIDMapHandsOutFindsAndRestoresIDs() throws Exception {
        useMap(IDMap.class, new String("a"), new String("b"));
        IDMap map = new IDMap();
        map.getID("x");
        PrintStream stdout = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // dump writes to System.out, so its output is caught in a buffer and the real stream is
        // restored in finally.
        System.setOut(new PrintStream(bytes, true));
        try {
            map.dump();
        } finally {
            System.setOut(stdout);
        }
        assertTrue(bytes.toString().contains("0->(x"));
    }

    @Test
    public void valueIDMapsHandOutFindAndRestoreIDs() throws Exception {
        useMap(IntIDMap.class, 1, 2);
        useMap(ShortIDMap.class, (short) 1, (short) 2);
        useMap(BooleanIDMap.class, true, false);
        useMap(CharIDMap.class, 'a', 'b');
        useMap(DoubleIDMap.class, 1.5, 2.5);
        useMap(FloatIDMap.class, 1.5f, 2.5f);
    }

    /** Regression: after removals and a round trip the table could not grow past the restored IDs. */
    @Test
    public void mapsGrowAfterRemovalsAndARoundTrip() throws Exception {
        Object[][] maps = {
            {IDMap.class, (IntFunction<Object>) n -> "k" + n},
            {IntIDMap.class, (IntFunction<Object>) n -> n},
            {ShortIDMap.class, (IntFunction<Object>) n -> (short) n},
            {CharIDMap.class, (IntFunction<Object>) n -> (char) ('a' + n)},
            {DoubleIDMap.class, (IntFunction<Object>) n -> n + 0.5},
            {FloatIDMap.class, (IntFunction<Object>) n -> n + 0.5f},
        };
        for (Object[] entry : maps) {
            @SuppressWarnings("unchecked")
            IntFunction<Object> key = (IntFunction<Object>) entry[1];
            Object m = make((Class<?>) entry[0]);
            // Forty IDs survive removing 40 to 99, and fifty new keys after the round trip bring
            // the size to 90. The test expects key 149 at ID 148.
            for (int n = 0; n < 100; n++) call(m, "getID", key.apply(n));
            for (int n = 40; n < 100; n++) call(m, "remove", n);
            Object copy = roundTrip(m);
            for (int n = 100; n < 150; n++) call(copy, "getID", key.apply(n));
            assertEquals(90, call(copy, "getSize"));
            assertEquals(key.apply(149), call(copy, "getObject", 148));
            Object five = call(copy, "getObject", 5);
            assertEquals(key.apply(5), five);
            assertEquals(5, call(copy, "findID", five));
        }
    }

    @Test
    public void weakMapReportsCollectedObjects() throws Exception {
        WeakIDMap map = new WeakIDMap();
        Object kept = new Object();
        int keptID = normalizeID(map.getID(kept));
        // Nothing else refers to this object, so a collection can clear it; its ID is 1.
        map.getID(new Object());
        int collected = -1;
        // waitForID returns -1 until a collected key's ID is reported, so gc is retried up to 50
        // times.
        for (int n = 0; n < 50 && collected == -1; n++) {
            System.gc();
            collected = map.waitForID(100);
        }
        assertEquals(1, collected);
        // Once the collected object's ID has been taken, nothing else is pending.
        assertEquals(-1, map.pollID());
        assertSame(kept, map.getObject(keptID));
        assertEquals(keptID, map.findID(kept));
        assertEquals(Arrays.asList(kept), list(map.getObjects()));
    }

    /** Regression: getObject and appendTo threw on the empty slot that remove leaves; appendTo listed the removed ID. */
    @Test
    public void weakMapGivesNullForARemovedID() {
        WeakIDMap map = new WeakIDMap();
        Object a = new Object(), b = new Object();
        map.getID(a);
        map.getID(b);
        // Removing 0 leaves an empty slot, which getObject must report as null and appendTo must
        // not list.
        map.remove(0);
        assertNull(map.getObject(0));
        ToString s = new ToString();
        map.appendTo(s);
        assertFalse(s.toString().contains("key_0"));
    }

    @Test
    public void weakSparseMapDropsCollectedObjects() throws Exception {
        WeakSparseIDMap map = new WeakSparseIDMap(new DenseIDSpace());
        Object kept = new Object();
        assertEquals(toggleNew(0), map.getID(kept));
        assertEquals(0, map.getID(kept));
        map.getID(new Object());
        Object removed = new Object();
        // The flagged ID is passed straight to remove, and afterwards the key cannot be found.
        map.remove(map.getID(removed));
        assertEquals(-1, map.findID(removed));
        assertEquals(2, map.getSize());
        // Size 2 counts kept and the unreferenced object, and gc with short sleeps is repeated
        // until the map drops the collected one.
        for (int n = 0; n < 50 && map.getSize() > 1; n++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(1, map.getSize());
        assertSame(kept, map.getObject(0));
        assertEquals(0, map.findID(kept));
    }
}
