package uka.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class IDMapsTest {

    @Test
    public void objectIDMapHandsOutAndFindsIDs() {
        IDMap map = new IDMap();
        String a = "a", b = "b";
        int idA = map.getID(a);
        assertTrue(idA < -1);
        assertEquals(0, IDConstants.normalizeID(idA));
        assertEquals(1, IDConstants.normalizeID(map.getID(b)));
        assertEquals(0, map.getID(a));
        assertSame(b, map.getObject(1));
        assertEquals(-1, map.findID(new String("a")));
    }
}
