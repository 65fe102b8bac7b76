/*
 * Reflection helpers that let one test loop drive typed sibling classes sharing member names. call
 * invokes a public method by name and argument count, and make picks a public constructor by
 * argument count. list gathers the elements of an array or of an object with hasNext and next, and
 * roundTrip copies an object through Java serialization. Candidates are tried in the order
 * getMethods or getConstructors returns them, and one that rejects the argument types gives way to
 * the next.
 */
package uka.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Calls members of the typed sibling classes by name, so one test walks every sibling. */
final class Calls {

    static Object call(Object target, String name, Object... args) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                } catch (IllegalArgumentException e) {
                    // The arguments did not fit this overload, as with the two-int set against the
                    // int[] one. An IllegalArgumentException thrown inside the method arrives
                    // wrapped in InvocationTargetException and is not skipped.
                    continue; // another overload
                } catch (Exception e) {
                    throw unwrap(e);
                }
            }
        }
        throw new AssertionError("no " + name + " in " + target.getClass());
    }

    static Object make(Class<?> type, Object... args) {
        for (Constructor<?> c : type.getConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    return c.newInstance(args);
                } catch (IllegalArgumentException e) {
                    continue;
                } catch (Exception e) {
                    throw unwrap(e);
                }
            }
        }
        throw new AssertionError("no constructor in " + type);
    }

    private static RuntimeException unwrap(Exception e) {
        // Tests see the invoked member's own exception. Errors such as AssertionError are rethrown
        // as they are, and checked exceptions get wrapped.
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof Error) throw (Error) cause;
        return cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    }

    /** The elements of an array of any component type, or of any of the package's iterators. */
    static List<Object> list(Object arrayOrIterator) {
        List<Object> result = new ArrayList<>();
        if (arrayOrIterator.getClass().isArray()) {
            // Array.get boxes primitive elements, so int[] or double[] contents compare equal to
            // boxed expected values.
            for (int n = 0; n < Array.getLength(arrayOrIterator); n++) result.add(Array.get(arrayOrIterator, n));
        } else {
            while ((Boolean) call(arrayOrIterator, "hasNext")) result.add(call(arrayOrIterator, "next"));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static <T> T roundTrip(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
