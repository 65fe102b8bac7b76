/*
 * Runs each one-dimensional enlarging array in SIBLINGS through one reflective script of adds,
 * permute, sets past the end, removals, fill, move, toArray and iteration. It then checks growth
 * and default reads for both a zero and a non-zero default. Row positions: 0 the class, 1 four
 * values, 2 the zero default, 3 the non-zero one.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

import org.junit.Test;

public class EnlargingArraysTest {

    /** Each sibling: class, four values (for booleans the second differs), zero DEFAULT, non-zero DEFAULT. */
    static final Object[][] SIBLINGS = {
        {EnlargingArray.class, new Object[] {"a", "b", "c", "d"}, null, "x"},
        {EnlargingBooleanArray.class, new Object[] {false, true, false, false}, false, true},
        {EnlargingDoubleArray.class, new Object[] {1.5, 2.5, 3.5, 4.5}, 0.0, -1.0},
        {EnlargingFloatArray.class, new Object[] {1.5f, 2.5f, 3.5f, 4.5f}, 0f, -1f},
        {EnlargingIntArray.class, new Object[] {1, 2, 3, 4}, 0, -1},
        {EnlargingLongArray.class, new Object[] {1L, 2L, 3L, 4L}, 0L, -1L},
        {EnlargingShortArray.class, new Object[] {(short) 1, (short) 2, (short) 3, (short) 4}, (short) 0, (short) -1},
    };

    @Test
    public void growingArraysSetPastTheEndAndEdit() {
        for (Object[] s : SIBLINGS) {
            Class<?> type = (Class<?>) s[0];
            Object[] v = (Object[]) s[1];
            Object a = make(type);
            for (Object x : v) call(a, "add", x);
            // From start 1, each old index i moves to p[i - 1]: v1 goes to 2, v2 to 3 and v3 to 1,
            // giving v0 v3 v1 v2.
            call(a, "permute", new ArrayPermutation(1, new int[] {2, 3, 1}));
            assertEquals(type.getName(), " " + v[0] + " " + v[3] + " " + v[1] + " " + v[2] + "\n", call(a, "toString"));
            call(a, "set", 20, v[1]);
            assertEquals(21, call(a, "size"));
            // The no-argument constructor's default is the zero one, read both in slots filled by
            // growth and past the size with test.
            assertEquals(s[2], call(a, "get", 10));
            assertEquals(s[2], call(a, "test", 99));
            Object copy = make(type, a);
            // Trace from [v0, v3, v1, v2, default…, v1] of size 21: pop returns v1, remove(1)
            // returns v3, and setSize(3) leaves [v0, v1, v2]. fill(3, 5) appends two v3, and
            // move(1, 0, 2) copies slots 1 and 2 onto 0 and 1.
            assertEquals(v[1], call(a, "pop"));
            assertEquals(v[3], call(a, "remove", 1));
            call(a, "setSize", 3);
            call(a, "fill", 3, 5, v[3]);
            call(a, "move", 1, 0, 2);
            Object array = call(a, "toArray", (Object) null);
            assertEquals(Arrays.asList(v[1], v[2], v[2], v[3], v[3]), list(array));
            assertEquals(list(array), list(call(a, "iterator")));
            // An array of the exact length is filled and returned itself. Given a longer one, the
            // result still has length 5.
            assertSame(array, call(a, "toArray", array));
            Object longer = Array.newInstance(array.getClass().getComponentType(), 6);
            assertEquals(5, Array.getLength(call(a, "toArray", longer)));
            assertEquals(v[1], call(copy, "get", 20));
            call(a, "clear");
            assertEquals(0, call(a, "size"));
        }
    }

    @Test
    public void growthKeepsValuesAndFreedSlotsReadDefaultAgain() {
        for (Object[] s : SIBLINGS) {
            Object[] v = (Object[]) s[1];
            for (Object dflt : new Object[] {s[2], s[3]}) {
                Object a = make((Class<?>) s[0], 0, dflt);
                // x must differ from the default, so that reads of the default prove a slot was
                // cleared. For booleans v0 is false, hence v1 when the default is false.
                Object x = Objects.equals(v[0], dflt) ? v[1] : v[0];
                for (int n = 0; n < 40; n++) call(a, "set", n, x);
                assertEquals(x, call(a, "get", 0));
                assertEquals(x, call(a, "get", 39));
                call(a, "remove", 0);
                call(a, "pop");
                call(a, "setSize", 30);
                call(a, "setSize", 45);
                // Slots 30 to 44 held x before setSize(30), yet after growing back they must read
                // the default.
                for (int n = 30; n < 45; n++) assertEquals(dflt, call(a, "get", n));
                call(a, "set", 100, x);
                assertEquals(dflt, call(a, "get", 99));
                call(a, "clear");
                call(a, "setSize", 2);
                assertEquals(dflt, call(a, "get", 1));
            }
        }
    }
}
