/*
 * Checks ShortQueue and DoubleQueue against ArrayDeque over a long mixed run of writes and reads.
 * At each step it compares size, isEmpty, top, indexed get and iteration. It also checks that the
 * EMPTY sequences yield nothing and refuse remove.
 */
package uka.util;

import static org.junit.Assert.*;
import static uka.util.Calls.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.function.IntFunction;

import org.junit.Test;

public class QueuesTest {

    /** Interleaved writes and reads, checked against ArrayDeque, so the buffer wraps and grows. */
    private static void useQueue(Object queue, IntFunction<Object> value) {
        ArrayDeque<Object> expected = new ArrayDeque<>();
        // A fixed seed keeps the run of writes and reads the same every time.
        Random random = new Random(1);
        for (int step = 0; step < 3000; step++) {
            // Writing when empty, and 55 percent of the time otherwise, makes the queue grow
            // overall while reads keep moving its start, so the buffer both wraps and enlarges.
            if (expected.isEmpty() || random.nextInt(100) < 55) {
                call(queue, "write", value.apply(step));
                expected.addLast(value.apply(step));
            } else {
                assertEquals(expected.removeFirst(), call(queue, "read"));
            }
            assertEquals(expected.size(), call(queue, "size"));
            assertEquals(expected.isEmpty(), call(queue, "isEmpty"));
            if (!expected.isEmpty()) assertEquals(expected.peekFirst(), call(queue, "top"));
            // Every 97 steps, get(n) is compared over the whole queue, with index 0 as the oldest
            // element.
            if (step % 97 == 0) {
                assertEquals(new ArrayList<>(expected), indexed(queue, expected.size()));
            }
        }
        // list drives the queue's own hasNext and next, which must yield the elements from head to
        // tail.
        assertEquals(new ArrayList<>(expected), list(queue));
        call(queue, "write", value.apply(1));
        call(queue, "clear");
        assertEquals(true, call(queue, "isEmpty"));
    }

    private static ArrayList<Object> indexed(Object queue, int size) {
        ArrayList<Object> result = new ArrayList<>();
        for (int n = 0; n < size; n++) result.add(call(queue, "get", n));
        return result;
    }

    @Test
    public void queuesKeepFifoOrderWhileWrappingAndGrowing() {
        useQueue(new ShortQueue(), n -> (short) n);
        useQueue(new DoubleQueue(), n -> n + 0.5);
    }

    @Test
    public void emptySequencesHaveNothingAndRefuseRemove() {
        assertFalse(ShortSequence.EMPTY.hasNext());
        assertFalse(DoubleSequence.EMPTY.hasNext());
        assertThrows(NoSuchElementException.class, () -> ShortSequence.EMPTY.next());
        assertThrows(NoSuchElementException.class, () -> DoubleSequence.EMPTY.next());
        assertThrows(UnsupportedOperationException.class, () -> ShortSequence.EMPTY.remove());
        assertThrows(UnsupportedOperationException.class, () -> DoubleSequence.EMPTY.remove());
    }
}
