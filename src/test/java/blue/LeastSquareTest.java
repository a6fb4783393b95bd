/*
 * Fits exact polynomials through six points and checks coeff(), lowest power first, along with
 * value() and a zero residue.
 */
package blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LeastSquareTest {
  static final float[] X = {-2, -1, 0, 1, 2, 3};

  static float[] y(double c0, double c1, double c2, double c3) {
    float[] y = new float[X.length];
    for ( int i = 0; i < X.length; ++i) y[i] = (float) (c0 + c1 * X[i] + c2 * X[i] * X[i] + c3 * X[i] * X[i] * X[i]);
    return y;
  }

  @Test
  public void fitsLineParabolaAndCubic() {
    LeastSquare line = new LeastSquare( X, y( 1, 2, 0, 0), 6, 1);
    assertArrayEquals( new double[] {1, 2}, Arrays.copyOf( line.coeff( ), 2), 1e-9);
    assertEquals( 0, line.residue( ), 1e-12);
    LeastSquare parabola = new LeastSquare( X, y( 3, -2, 1, 0), 6, 2);
    assertArrayEquals( new double[] {3, -2, 1}, Arrays.copyOf( parabola.coeff( ), 3), 1e-9);
    assertEquals( 11, parabola.value( 4), 1e-9);
    // The vertex of 3 - 2x + x^2 lies at -(-2)/(2*1) = 1, and value(4) is 3 - 8 + 16 = 11.
    assertEquals( 1, parabola.quadMaxMinPos( ), 1e-9);
    LeastSquare cubic = new LeastSquare( X, y( 0, -1, 0, 1), 6, 3);
    assertArrayEquals( new double[] {0, -1, 0, 1}, cubic.coeff( ), 1e-9);
    assertEquals( 60, cubic.value( 4), 1e-9);
  }

  @Test
  public void residueIsTheUnexplainedShareAndChangeDepVarRefits() {
    float[] x = {0, 1, 2, 3};
    // For y = 0, 1, 1, 3 the line is -0.1 + 0.9x. Its residuals 0.1, 0.2, -0.7 and 0.4 square to
    // 0.7, against 4.75 about the mean 1.25, so residue is the unexplained share. changeDepVar
    // then refits the same x to 3 + 2x exactly.
    LeastSquare ls = new LeastSquare( x, new float[] {0, 1, 1, 3}, 4, 1);
    assertEquals( -0.1, ls.coefficient( 0), 1e-6);
    assertEquals( 0.9, ls.coefficient( 1), 1e-6);
    assertEquals( 0.7 / 4.75, ls.residue( ), 1e-6);
    ls.changeDepVar( new float[] {3, 5, 7, 9});
    assertEquals( 3, ls.coefficient( 0), 1e-9);
    assertEquals( 2, ls.coefficient( 1), 1e-9);
    assertEquals( 0, ls.residue( ), 1e-12);
  }

  @Test
  public void sampleUseFitsTheGoodRingsBackToRingZero() {
    assertArrayEquals( new float[] {5, 10, 3}, LeastSquare.sampleUse( ), 1e-4f);
  }
}
