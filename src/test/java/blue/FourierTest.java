/*
 * Checks Fourier as a radius about a centre, r(t) = c0 + c1 sin t + c2 cos t + c3 sin 2t + c4 cos
 * 2t, against numbers worked out independently: finite differences, a numeric area, dense scans of
 * the curve and hand-rotated centres. fourier() sets the coefficients by writing into the array
 * getCoeff returns. points() gives 32 markers at (7, 7), so an untouched array can be seen.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Point2f;

import org.junit.Test;

public class FourierTest {
  static Fourier fourier(double x, double y, double... coeff) {
    Fourier f = new Fourier( x, y);
    System.arraycopy( coeff, 0, f.getCoeff( ), 0, coeff.length);
    return f;
  }

  static Point2f[] points() {
    Point2f[] s32 = new Point2f[32];
    for ( int i = 0; i < 32; ++i) s32[i] = new Point2f( 7, 7);
    return s32;
  }

  @Test
  public void computeItsDerivativesAndArea() {
    Fourier f = fourier( 0, 0, 5, 1, 0.5, 0.2, 0.1);
    // Central differences with step 1e-4 check each derivative against the one below it; their
    // error stays far under the 1e-6 tolerance for these smooth terms.
    double h = 1e-4, area = 0;
    for ( double t = 0.1; t < 6.3; t += 0.7) {
      assertEquals( 5 + Math.sin( t) + 0.5 * Math.cos( t) + 0.2 * Math.sin( 2 * t) + 0.1 * Math.cos( 2 * t),
          f.compute( t), 1e-12);
      assertEquals( (f.compute( t + h) - f.compute( t - h)) / (2 * h), f.computePrime( t), 1e-6);
      assertEquals( (f.computePrime( t + h) - f.computePrime( t - h)) / (2 * h), f.compute2Prime( t), 1e-6);
    }
    // Area is half the integral of r squared over one turn; with 10000 equal steps the sum is
    // exact to rounding for a trigonometric polynomial of this low order.
    for ( int i = 0; i < 10000; ++i) area += 0.5 * Math.pow( f.compute( 2 * Math.PI * i / 10000), 2) * 2 * Math.PI / 10000;
    assertEquals( area, f.area( ), 1e-9);
    // first harmonic 1, second 0.5, mean radius 10
    assertEquals( 0.45, fourier( 0, 0, 10, 0.6, 0.8, 0.3, 0.4).badness( ), 1e-12);
  }

  @Test
  public void fillsRefuseARadiusOutsideZeroToHundred() {
    // Radius 0 and radius 100.5 both make each fill return 0 and leave the markers in place;
    // radius 100 is accepted with -1, so the limit includes 100 but not 0.
    for ( double r : new double[] {0, 100.5}) {
      Point2f[] s32 = points( );
      assertEquals( 0, fourier( 1, 2, r).fill32( s32));
      assertEquals( 0, fourier( 1, 2, r).approxFill32( s32));
      assertEquals( new Point2f( 7, 7), s32[0]);
    }
    Point2f[] s32 = points( ), approx = points( );
    assertEquals( -1, fourier( 1, 2, 100).fill32( s32));
    assertEquals( -1, fourier( 1, 2, 100).approxFill32( approx));
    for ( int i = 0; i < 32; ++i) {
      assertEquals( 100, Math.hypot( s32[i].x - 1, s32[i].y - 2), 1e-4);
      assertEquals( 100, Math.hypot( approx[i].x - 1, approx[i].y - 2), 1e-4);
    }
  }

  @Test
  public void fill32PutsItsCornersOnTheCurvesExtremes() {
    Fourier f = fourier( 1, 2, 10, 1, 0.5, 0.8, 0.6);
    Point2f[] s32 = points( );
    assertEquals( -1, f.fill32( s32));
    // Extremes are found by stepping t by 1e-4 round the curve; entries 0, 8, 16 and 24 of the
    // fill must hit them within 1e-4, and every entry must lie on the curve at its own angle.
    double[] most = {-99, -99, 99, 99}; // right, top, left, bottom
    for ( double t = 0; t < 2 * Math.PI; t += 1e-4) {
      double x = 1 + f.compute( t) * Math.cos( t), y = 2 + f.compute( t) * Math.sin( t);
      most[0] = Math.max( most[0], x);
      most[1] = Math.max( most[1], y);
      most[2] = Math.min( most[2], x);
      most[3] = Math.min( most[3], y);
    }
    assertEquals( most[0], s32[0].x, 1e-4);
    assertEquals( most[1], s32[8].y, 1e-4);
    assertEquals( most[2], s32[16].x, 1e-4);
    assertEquals( most[3], s32[24].y, 1e-4);
    for ( Point2f p : s32)
      assertEquals( f.compute( Math.atan2( p.y - 2, p.x - 1)), Math.hypot( p.x - 1, p.y - 2), 1e-4);
  }

  @Test
  public void rotateTurnsTheCentreAndTheShape() {
    Fourier f = fourier( 1, 2, 5, 1, 0.5, 0.2, 0.1), g = fourier( 1, 2, 5, 1, 0.5, 0.2, 0.1);
    double turn = 0.3;
    g.rotate( turn);
    // Rotating the centre (1, 2) by 0.3 about the origin gives (cos 0.3 - 2 sin 0.3, sin 0.3 + 2
    // cos 0.3), and the shape turns with it, so g at t + 0.3 equals f at t.
    assertEquals( Math.cos( turn) - 2 * Math.sin( turn), g.getX( ), 1e-12);
    assertEquals( Math.sin( turn) + 2 * Math.cos( turn), g.getY( ), 1e-12);
    for ( double t = 0; t < 6.3; t += 0.5) assertEquals( f.compute( t), g.compute( t + turn), 1e-12);
  }

  @Test
  public void comparisonsTellCoefficientsFromValues() {
    Fourier f = fourier( 0, 0, 5, 0, 0, 0.2, 0);
    // fourierCoeffCmp gives 0 for matching coefficients and 1 otherwise, while fourierValueCmp
    // gives false for matching values and true otherwise; 0.2 against 0.3 differs by 0.1, above
    // the 0.05 tolerance.
    assertEquals( 0, Fourier.fourierCoeffCmp( f, fourier( 0, 0, 5, 0, 0, 0.2, 0), 1e-9));
    assertFalse( Fourier.fourierValueCmp( f, fourier( 0, 0, 5, 0, 0, 0.2, 0), 1e-9));
    assertEquals( 1, Fourier.fourierCoeffCmp( f, fourier( 0, 0, 5, 0, 0, 0.3, 0), 0.05));
    assertTrue( Fourier.fourierValueCmp( f, fourier( 0, 0, 5, 0, 0, 0.3, 0), 0.05));
    // the same circle described about another centre: the values agree, the coefficients don't
    Fourier circle = fourier( 0, 0, 5), moved = fourier( 0.001, 0, 5, 0, -0.001);
    assertEquals( 1, Fourier.fourierCoeffCmp( circle, moved, 1e-4));
    assertFalse( Fourier.fourierValueCmp( circle, moved, 1e-4));
  }

  @Test
  public void isConvex2RejectsDentsAndNegativeRadii() {
    assertTrue( fourier( 0, 0, 5, 1, 0.5).isConvex2( ));
    assertFalse( fourier( 0, 0, 1, 0, 0, 0, 0.9).isConvex2( ));
    assertFalse( fourier( 0, 0, 1, 2).isConvex2( ));
    // convex, though where its radius falls steeply it bends more than its radius
    assertTrue( fourier( 0, 0, 1, 0.45, 0, -0.05).isConvex2( ));
  }

  @Test
  public void majorAngleIsWhereTheSecondHarmonicPeaks() {
    // A pure cos 2t term peaks at angle 0; for 0.6 sin 2t - 0.8 cos 2t, of amplitude 1, the second
    // harmonic taken at the returned angle must equal secondHarmonic().
    assertEquals( 0, fourier( 0, 0, 5, 0, 0, 0, 1).majorAngle( ), 1e-12);
    Fourier f = fourier( 0, 0, 5, 0, 0, 0.6, -0.8);
    double a = f.majorAngle( );
    assertEquals( f.secondHarmonic( ), 0.6 * Math.sin( 2 * a) - 0.8 * Math.cos( 2 * a), 1e-12);
  }
}
