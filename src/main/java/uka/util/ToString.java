package uka.util;

import java.lang.reflect.Array;

/**
 * Collects the name=value pairs that a Printable's appendTo passes, as comma separated text. A
 * Printable value is nested in braces through its own appendTo; an array shows its elements.
 */
public class ToString {

    /** Base of anonymous structures passed as nested values. */
    public static abstract class Struct implements Printable {
    }

    private final StringBuffer text = new StringBuffer();

    private StringBuffer start(String name) {
	if (text.length() > 0) text.append(", ");
	return text.append(name).append('=');
    }

    public void append(String name, int value) {
	start(name).append(value);
    }

    public void append(String name, long value) {
	start(name).append(value);
    }

    public void append(String name, float value) {
	start(name).append(value);
    }

    public void append(String name, double value) {
	start(name).append(value);
    }

    public void append(String name, boolean value) {
	start(name).append(value);
    }

    public void append(String name, char value) {
	start(name).append(value);
    }

    public void append(String name, Object value) {
	StringBuffer s = start(name);
	if (value instanceof Printable) {
	    ToString nested = new ToString();
	    ((Printable) value).appendTo(nested);
	    s.append('{').append(nested).append('}');
	} else if (value != null && value.getClass().isArray()) {
	    s.append('[');
	    for (int n = 0; n < Array.getLength(value); n++) {
		if (n > 0) s.append(", ");
		s.append(Array.get(value, n));
	    }
	    s.append(']');
	} else {
	    s.append(value);
	}
    }

    public String toString() {
	return text.toString();
    }
}
