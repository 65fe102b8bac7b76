/*
 * Holds a mutable pair of byte coordinates, x and y, as serializable public fields.
 */
package uka.util;

import java.io.Serializable;

public class ByteVector2D implements Serializable {

	public ByteVector2D(final byte pX, final byte pY) {
		x = pX;
		y = pY;
	}

	public byte x;
	public byte y;
}
