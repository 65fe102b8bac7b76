/*
 * Stand-in for the transport library's BinaryInputStream, which is not available here: a small
 * working replacement with only the members uka.util calls. Arrays are read back element by element.
 */
package uka.transport;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryInputStream extends DataInputStream {

    public BinaryInputStream(InputStream in) {
        super(in);
    }

    public void readHugeBooleanArray(boolean[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            a[n] = readBoolean();
        }
    }

    public void readHugeCharArray(char[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            a[n] = readChar();
        }
    }

    public void readHugeDoubleArray(double[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            a[n] = readDouble();
        }
    }

    public void readHugeFloatArray(float[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            a[n] = readFloat();
        }
    }

    public void readHugeIntArray(int[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            a[n] = readInt();
        }
    }
}
