/*
 * Checks the text that appendTo writes into a ToString for several Printable classes, as
 * comma-separated name=value pairs with nested parts in braces.
 */
package uka.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ToStringTest {

    private static String dump(Printable p) {
        ToString s = new ToString();
        p.appendTo(s);
        return s.toString();
    }

    @Test
    public void printablesDumpTheirStateAsText() {
        IntIDMap map = new IntIDMap();
        map.getID(42);
        map.getID(7);
        // Two keys give indexed key_n and value_n pairs in ID order.
        assertEquals("size=2, hashSize=11, hashCapacity=33, space={nextID=2}, key_0=0, value_0=42, key_1=1, value_1=7", dump(map));
        assertEquals("start=1, stop=3, p=[2, 1]", dump(new ArrayPermutation(1, new int[] {2, 1})));
        DoubleOpenHashSet set = new DoubleOpenHashSet();
        set.add(1.5);
        // A pattern is used because the bucket index depends on the hash.
        assertTrue(dump(set), dump(set).matches("size=1, .*, bucket=\\{index=\\d+, state=OCCUPIED, value=1.5\\}"));
        BooleanIDMap flags = new BooleanIDMap();
        flags.getID(true);
        assertTrue(dump(flags).endsWith("value_0=true"));
        ShortQueue queue = new ShortQueue();
        queue.write((short) 5);
        assertTrue(dump(queue).startsWith("writePos=1, readPos=0, data="));
    }
}
