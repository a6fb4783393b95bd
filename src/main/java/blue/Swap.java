/*
 * Decodes little-endian integers and IEEE floating-point values from a byte array at a given
 * offset, with the first byte least significant. The float readers reuse the integer readers and
 * reinterpret the bits.
 */
package blue;

/**
 * This file swaps bytes in a C structure.  Data is represented as java bytes to
 * avoid any compiler or system dependencies.
 */

public class Swap
{
    public static short Int2 (byte [] x, int offset)
    {
        // Masking with 0xff stops negative bytes from sign-extending; bytes 0x01 0x02 give 0x0201
        // = 513.
        int s = x[offset++] & 0xff;
        s |= (x[offset++] & 0xff) << 8;
        // The cast keeps the low 16 bits, so a high byte of 0x80 or above yields a negative short.
        return (short) s;
    }

    public static int Int4 (byte [] x, int offset)
    {
        int s = x[offset++] & 0xff;
        s |= (x[offset++] & 0xff) << 8;
        s |= (x[offset++] & 0xff) << 16;
        s |= (x[offset++] & 0xff) << 24;
        return s;
    }

    public static long Int8 (byte [] x, int offset)
    {
        long s = x[offset++] & 0xff;
        s |= (x[offset++] & 0xff) << 8;
        s |= (x[offset++] & 0xff) << 16;
        // From this byte on the shift reaches bit 31 or beyond, so the byte is widened to long
        // first to avoid int sign extension and overflow.
        s |= ((long) (x[offset++] & 0xff)) << 24;
        s |= ((long) (x[offset++] & 0xff)) << 32;
        s |= ((long) (x[offset++] & 0xff)) << 40;
        s |= ((long) (x[offset++] & 0xff)) << 48;
        s |= ((long) (x[offset++] & 0xff)) << 56;
        return s;
    }

    public static float Real4 (byte [] x, int offset)
    {
        int s = Int4 (x, offset);
        return Float.intBitsToFloat (s);
    }

    public static double Real8 (byte [] x, int offset)
    {
        long s = Int8 (x, offset);
        return Double.longBitsToDouble (s);
    }


}
