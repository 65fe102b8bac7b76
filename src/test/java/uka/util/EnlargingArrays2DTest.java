/*
 * Runs each enlarging two-dimensional grid in SIBLINGS through one reflective script. It sets past
 * either size, reads past it with test, permutes both axes, checks the toString layout, copies,
 * fills a rectangle, shrinks and regrows with setSize, and clears. Row positions: 0 the class, 1
 * and 2 two non-zero values, 3 a third value, 4 the zero that fresh cells read.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;

import org.junit.Test;

public class EnlargingArrays2DTest {

    /** Each sibling: class, two values (neither the zero), a third value, the zero. */
    static final Object[][] SIBLINGS = {
        {EnlargingArray2D.class, "a", "b", "c", null},
        {EnlargingBooleanArray2D.class, true, true, false, false},
        {EnlargingDoubleArray2D.class, 1.5, 2.5, 3.5, 0.0},
        {EnlargingFloatArray2D.class, 1.5f, 2.5f, 3.5f, 0f},
        {EnlargingIntArray2D.class, 1, 2, 3, 0},
        {EnlargingLongArray2D.class, 1L, 2L, 3L, 0L},
        {EnlargingShortArray2D.class, (short) 1, (short) 2, (short) 3, (short) 0},
    };

    @Test
    public void growingGridsSetPastEitherSizePermuteAndCopy() {
        for (Object[] s : SIBLINGS) {
            Class<?> type = (Class<?>) s[0];
            Object zero = s[4];
            Object a = make(type, 2, 1);
            // On a 2 by 1 grid, a set at (2, 1) must enlarge size0 to 3 and size1 to 2.
            call(a, "set", 2, 1, s[1]);
            call(a, "set", 0, 0, s[2]);
            assertEquals(type.getName(), 3, call(a, "getSize0"));
            assertEquals(2, call(a, "getSize1"));
            assertEquals(zero, call(a, "test", 5, 0));
            // The expected text shows each old index i moving to p[i]: s[1] goes from (2, 1) to
            // (0, 0), and s[2] from (0, 0) to (1, 1). toString prints one line per index0 value,
            // with a blank line after each and one more at the end.
            call(a, "permute0", new ArrayPermutation(0, new int[] {1, 2, 0}));
            call(a, "permute1", new ArrayPermutation(0, new int[] {1, 0}));
            assertEquals(" " + s[1] + " " + zero + "\n\n " + zero + " " + s[2] + "\n\n " + zero + " " + zero + "\n\n\n",
                         call(a, "toString"));
            Object copy = make(type, a);
            // Upper bounds are exclusive, so (1, 1) takes s[3] while (2, 0) stays zero. The copy
            // made before the fill still holds s[2] at (1, 1).
            call(a, "fill", 0, 0, 2, 2, s[3]);
            assertEquals(s[3], call(a, "get", 1, 1));
            assertEquals(zero, call(a, "get", 2, 0));
            assertEquals(s[2], call(copy, "get", 1, 1));
            call(a, "setSize", 1, 1);
            call(a, "setSize", 3, 2);
            assertEquals(zero, call(a, "get", 1, 1));
            call(a, "clear");
            assertEquals(0, call(a, "getSize0"));
        }
    }

    /** Regression: setSize kept old cells along index1, grew size0 to the stride, and moved dropped rows. */
    @Test
    public void setSizeBringsBackOnlyZeroCells() {
        for (Object[] s : SIBLINGS) {
            Class<?> type = (Class<?>) s[0];
            Object a = make(type, 1, 4);
            call(a, "set", 0, 3, s[1]);
            // Shrinking size1 to 3 drops (0, 3), so growing back must show the zero, not s[1].
            call(a, "setSize", 1, 3);
            call(a, "setSize", 1, 4);
            assertEquals(type.getName(), s[4], call(a, "get", 0, 3));
            a = make(type, 4, 1);
            call(a, "set", 3, 0, s[1]);
            call(a, "setSize", 2, 2);
            assertEquals(s[4], call(a, "get", 1, 1));
            a = make(type, 2, 1);
            call(a, "set", 2, 0, s[1]);
            assertEquals(3, call(a, "getSize0"));
            a = make(type, 4, 8);
            call(a, "set", 3, 1, s[1]);
            // Growing size0 while shrinking size1 must keep (3, 1) in place.
            call(a, "setSize", 8, 2);
            assertEquals(s[1], call(a, "get", 3, 1));
        }
    }

    @Test
    public void fillCoversAWholeStrideOrOnlyItsPart() {
        for (Object[] s : SIBLINGS) {
            Object a = make((Class<?>) s[0], 3, 2);
            call(a, "fill", 0, 0, 3, 2, s[1]);
            // Only (1, 1) is covered here, since both ranges run from 1 up to 2.
            call(a, "fill", 1, 1, 2, 2, s[3]);
            assertEquals(s[1], call(a, "get", 2, 1));
            assertEquals(s[1], call(a, "get", 0, 1));
            assertEquals(s[3], call(a, "get", 1, 1));
            assertEquals(s[1], call(a, "get", 1, 0));
        }
    }
}
