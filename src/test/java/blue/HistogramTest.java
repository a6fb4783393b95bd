/*
 * island() builds a histogram with 10 hits in each of bins 10 to 15 plus one stray hit per extra
 * bin. The tests read the code island returns and the two bounds it writes: 1 when the high side
 * is cut, 2 for the low side, 3 for both, and 0 when nothing is cut.
 */
package blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HistogramTest {
  /** A main island of 10 hits in each of bins 10 to 15, plus one hit in each extra bin. */
  static int island(int[] output, int percentile, int... extra) {
    Histogram h = new Histogram( );
    for ( int bin = 10; bin <= 15; ++bin) for ( int i = 0; i < 10; ++i) h.hit( bin);
    for ( int bin : extra) h.hit( bin);
    return h.island( output, 60 + extra.length, percentile);
  }

  @Test
  public void islandTrimsSideTrashOnEitherSide() {
    int[] output = new int[2];
    assertEquals( 2, island( output, 8, 2));
    assertArrayEquals( new int[] {10, 40}, output);
    assertEquals( 1, island( output, 8, 30));
    assertArrayEquals( new int[] {0, 15}, output);
    assertEquals( 3, island( output, 8, 2, 4, 30));
    assertArrayEquals( new int[] {10, 15}, output);
    // high-side trash that runs into the last bin
    assertEquals( 3, island( output, 8, 2, 39));
    assertArrayEquals( new int[] {10, 15}, output);
  }

  @Test
  public void islandLeavesALoneIslandOrNothingToReject() {
    int[] output = new int[2];
    assertEquals( 0, island( output, 8));
    assertArrayEquals( new int[] {0, 40}, output);
    output = new int[] {-1, -1};
    // At percentile 1 the two strays are not rejected and output keeps its -1 markers, so island
    // writes no bounds in this case.
    assertEquals( 0, island( output, 1, 2, 30));
    assertArrayEquals( new int[] {-1, -1}, output);
  }
}
