/*
 * Checks that Swap decodes little-endian shorts, ints, longs, floats and doubles starting at any
 * byte offset.
 */
package blue;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class SwapTest {
  @Test
  public void readsLittleEndianValuesAtAnOffset() {
    ByteBuffer b = ByteBuffer.allocate( 64).order( ByteOrder.LITTLE_ENDIAN);
    // Writing from position 1 leaves every value off its natural alignment. Each offset below is
    // the previous one plus the size of the previous value: 1, 3, 5, 9, 13, 21, 29, 33.
    b.position( 1).putShort( (short) 0x1234).putShort( (short) -2).putInt( 0x12345678).putInt( -123456)
        .putLong( 0x0123456789abcdefL).putLong( -1234567890123L).putFloat( -1.5f).putDouble( -2.25e10);
    byte[] x = b.array( );
    assertEquals( 0x1234, Swap.Int2( x, 1));
    assertEquals( -2, Swap.Int2( x, 3));
    assertEquals( 0x12345678, Swap.Int4( x, 5));
    assertEquals( -123456, Swap.Int4( x, 9));
    assertEquals( 0x0123456789abcdefL, Swap.Int8( x, 13));
    assertEquals( -1234567890123L, Swap.Int8( x, 21));
    assertEquals( -1.5f, Swap.Real4( x, 29), 0);
    assertEquals( -2.25e10, Swap.Real8( x, 33), 0);
  }
}
