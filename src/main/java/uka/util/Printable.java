package uka.util;

/**
 * A class whose state can be dumped into a ToString.
 */
public interface Printable {

	void appendTo(ToString s);
}
