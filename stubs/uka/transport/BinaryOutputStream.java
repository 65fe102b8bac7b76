/*
 * Stand-in for the transport library's BinaryOutputStream, which is not available here: a small
 * working replacement with only the members uka.util calls. Arrays are written element by element.
 */
package uka.transport;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BinaryOutputStream extends DataOutputStream {

    public BinaryOutputStream(OutputStream out) {
        super(out);
    }

    public void writeHugeBooleanArray(boolean[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            writeBoolean(a[n]);
        }
    }

    public void writeHugeCharArray(char[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            writeChar(a[n]);
        }
    }

    public void writeHugeDoubleArray(double[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            writeDouble(a[n]);
        }
    }

    public void writeHugeFloatArray(float[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            writeFloat(a[n]);
        }
    }

    public void writeHugeIntArray(int[] a, int offset, int length) throws IOException {
        for (int n = offset; n < offset + length; n++) {
            writeInt(a[n]);
        }
    }
}
