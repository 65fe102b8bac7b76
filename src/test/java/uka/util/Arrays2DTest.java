/*
 * Drives each fixed-size grid class in GRIDS through the reflective make and call helpers, so one
 * loop runs the same script over every typed sibling. Rows are read by position: 0 the class, 1
 * and 2 two values, 3 the zero an untouched cell reads, 4 whether inc is checked. The tests cover
 * get and set in their two-int and int[] forms, size, stride and inc, a binary slice copied
 * between two grids, bit packing in the bit grids, and the boolean symbols ArrayUtils prints.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import uka.transport.BinaryInputStream;
import uka.transport.BinaryOutputStream;

public class Arrays2DTest {

    /** Each grid: class, two values, the zero, and whether it has inc. */
    static final Object[][] GRIDS = {
        {Array2D.class, "a", "b", null, false},
        {BooleanArray2D.class, true, false, false, false},
        {CharArray2D.class, 'a', 'b', (char) 0, true},
        {DoubleArray2D.class, 1.5, 2.5, 0.0, true},
        {FloatArray2D.class, 1.5f, 2.5f, 0f, true},
        {IntArray2D.class, 1, 2, 0, true},
    };

    @Test
    public void fixedGridsGetAndSetByBothIndexForms() {
        for (Object[] g : GRIDS) {
            Object a = make((Class<?>) g[0], 3, 2);
            call(a, "set", 2, 1, g[1]);
            call(a, "set", new int[] {0, 1}, g[2]);
            assertEquals(g[1], call(a, "get", new int[] {2, 1}));
            assertEquals(g[2], call(a, "get", 0, 1));
            // Cell (2, 0) is never set, so it must read the row's zero: null, false, (char) 0,
            // 0.0, 0f or 0.
            assertEquals(g[3], call(a, "get", 2, 0));
            assertArrayEquals(new int[] {3, 2}, (int[]) call(a, "getSize"));
            // With size {3, 2}, the expected stride {1, 3} means that one step along index1 spans
            // the three cells of index0.
            assertArrayEquals(new int[] {1, 3}, (int[]) call(a, "getStride"));
            if ((Boolean) g[4]) {
                // For IntArray2D, (2, 1) holds 1 and becomes 2, while (2, 0) holds 0 and becomes
                // 1, which is what the next two asserts check.
                call(a, "inc", 2, 1, g[1]);
                call(a, "inc", 2, 0, g[1]);
                assertEquals(g[1], call(a, "get", 2, 0));
                assertNotEquals(g[1], call(a, "get", 2, 1));
            }
        }
    }

    @Test
    public void sliceLandsInTheSameCellsOfAnotherGrid() throws Exception {
        // Starting at 1 skips the Array2D row, so only primitive grids are written and read.
        for (int n = 1; n < GRIDS.length; n++) {
            Object[] g = GRIDS[n];
            Object src = make((Class<?>) g[0], 2, 4);
            Object dst = make((Class<?>) g[0], 2, 4);
            call(src, "set", 0, 1, g[1]);
            call(src, "set", 1, 2, g[1]);
            call(src, "set", 0, 0, g[1]);
            call(dst, "set", 1, 3, g[1]);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            BinaryOutputStream out = new BinaryOutputStream(bytes);
            // The expected cells show that the slice is index1 from 1 up to, but not including, 3.
            // Cells (0, 1) and (1, 2) arrive, src's (0, 0) does not, and dst keeps its own (1, 3).
            call(src, "write", out, 1, 3);
            // Flushing before toByteArray makes sure any bytes the stream still holds reach the
            // buffer that read consumes.
            out.flush();
            call(dst, "read", new BinaryInputStream(new ByteArrayInputStream(bytes.toByteArray())), 1, 3);
            assertEquals(g[1], call(dst, "get", 0, 1));
            assertEquals(g[1], call(dst, "get", 1, 2));
            assertEquals(g[3], call(dst, "get", 0, 2));
            assertEquals(g[3], call(dst, "get", 0, 0));
            assertEquals(g[1], call(dst, "get", 1, 3));
        }
    }

    @Test
    public void bitGridsPackBitsAcrossWords() {
        BitArray2D bits = new BitArray2D(40, 2);
        // Cells 31 and 32 sit on either side of 32. The false checks on 30, 33 and row 0 show that
        // setting them leaves each neighbour clear.
        bits.set(31, 1, true);
        bits.set(32, 1, true);
        bits.set(0, 0, true);
        bits.set(0, 0, false);
        assertTrue(bits.get(31, 1) && bits.get(32, 1));
        assertFalse(bits.get(30, 1) || bits.get(33, 1) || bits.get(31, 0) || bits.get(0, 0));

        EnlargingBitArray2D grown = new EnlargingBitArray2D(10, 2);
        grown.set(31, 1, true);
        grown.set(40, 0, true);
        assertTrue(grown.get(31, 1) && grown.get(40, 0));
        assertFalse(grown.get(32, 0) || grown.get(31, 0));
        // Shrinking to 33 drops index0 40 but keeps 31, so growing to 64 must bring 40 back as
        // false.
        grown.setSize(33, 2);
        grown.setSize(64, 2);
        assertTrue(grown.get(31, 1));
        assertFalse(grown.get(40, 0));
    }

    /** Regression: get and set read words outside the size, and set never raised size0. */
    @Test
    public void enlargingBitGridGrowsItsSizeOnSet() {
        EnlargingBitArray2D bits = new EnlargingBitArray2D(10, 2);
        bits.set(0, 1, true);
        bits.set(40, 0, true);
        // Cell (32, 0) lies between the old size and the set at 40 and was never written, so it
        // must read false.
        assertFalse(bits.get(32, 0));
        bits = new EnlargingBitArray2D(10, 1);
        bits.set(25, 0, true);
        assertEquals(26, bits.getSize0());
        bits.setSize(20, 1);
        bits.setSize(32, 1);
        assertFalse(bits.get(25, 0));
    }

    @Test
    public void printsArraysWithTheChosenSymbols() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        // The symbols live behind static setters shared by all callers, so the old ones are saved
        // and put back in finally, even when printing throws.
        String t = ArrayUtils.getTruePresentation(), f = ArrayUtils.getFalsePresentation();
        ArrayUtils.setTruePresentation("#");
        ArrayUtils.setFalsePresentation(".");
        try {
            ArrayUtils.printArray(new boolean[][] {{true, false}, {false}}, out);
            ArrayUtils.printArray(new int[] {1, 2}, out);
        } finally {
            ArrayUtils.setTruePresentation(t);
            ArrayUtils.setFalsePresentation(f);
        }
        String n = System.lineSeparator();
        // Each boolean row prints its symbols with no separator and ends with a line break, and
        // the array adds one more break. Each int is preceded by a space.
        assertEquals("#." + n + "." + n + n + " 1 2" + n, bytes.toString());
    }
}
