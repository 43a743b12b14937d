// Stand-in for the xdc tools' target encoder: writes and reads integers in the target's byte order.
package xdc.rov;

public class TargetEncoder {

    private final TargetType.Endianess endian;
    private final int bitsPerChar;

    public TargetEncoder(TargetType.Endianess endian, int bitsPerChar) {
        this.endian = endian;
        this.bitsPerChar = bitsPerChar;
    }

    public int getBitsPerChar() {
        return bitsPerChar;
    }

    /** Writes the low nBytes bytes of value at buf[off] in target order. */
    public void encodeBytes(byte[] buf, int off, long value, int nBytes) {
        for (int i = 0; i < nBytes; i++) {
            int pos = endian == TargetType.Endianess.BIG ? off + nBytes - 1 - i : off + i;
            buf[pos] = (byte) (value >>> (8 * i));
        }
    }

    /** Reads an nBytes integer at buf[off] in target order. */
    public long decodeBytes(byte[] buf, int off, int nBytes, boolean signed) {
        long v = 0;
        for (int i = 0; i < nBytes; i++) {
            int pos = endian == TargetType.Endianess.BIG ? off + i : off + nBytes - 1 - i;
            v = (v << 8) | (buf[pos] & 0xff);
        }
        if (signed && nBytes < 8 && (v & (1L << (8 * nBytes - 1))) != 0) {
            v -= 1L << (8 * nBytes);
        }
        return v;
    }
}
