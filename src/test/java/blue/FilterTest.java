package blue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import javax.vecmath.Point2f;

import org.junit.Test;

/** The fitting rules of Filter, on points it is given as the sources give them. */
public class FilterTest {
  /** A filter set up as BayB32 sets it up. */
  static Filter filter() {
    Filter f = new Filter( );
    f.setScannerRange( -12.0, 12.0, 0.0, 666.0);
    return f;
  }

  static void load(Filter f, float[] xy) {
    f.dataReset( );
    f.dataAdd( xy, 0, xy.length / 2);
    f.solve( );
  }

  @Test
  public void radialLayerJoinsOnlyTheUnitsOwnPoints() {
    Filter f = filter( );
    load( f, ScanFiles.circle( 0, 8, 3, 60, 0));
    load( f, ScanFiles.circle( 0, 8, 5, 40, 1));
    for ( int j = 0; j < 13; ++j) f.setVisible2D( j, j == 9);

    // world x in [-10, 10] and y in [-2, 18] at 10 pixels a unit, lines one pixel wide
    BufferedImage image = new BufferedImage( 200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2 = image.createGraphics( );
    g2.translate( 100, 180);
    g2.scale( 10, -10);
    g2.setStroke( new BasicStroke( 0.1f));
    f.draw2D( g2);

    int drawn = 0;
    for ( int px = 0; px < 200; ++px)
      for ( int py = 0; py < 200; ++py)
        if ( image.getRGB( px, py) == Color.magenta.getRGB( )) {
          ++drawn;
          double r = Math.hypot( px / 10.0 - 10, 18 - py / 10.0 - 8);
          assertTrue( "pixel " + px + "," + py + " off the ring", r > 4.6 && r < 5.3);
        }
    assertTrue( drawn > 200);
  }

  /** xy with extra points appended. */
  static float[] plus(float[] xy, float... more) {
    float[] all = Arrays.copyOf( xy, xy.length + more.length);
    System.arraycopy( more, 0, all, xy.length, more.length);
    return all;
  }

  /** Moves point k of xy away from (0, 8) by factor. */
  static void push(float[] xy, int k, double factor) {
    xy[2 * k] *= factor;
    xy[2 * k + 1] = (float) (8 + (xy[2 * k + 1] - 8) * factor);
  }

  @Test
  public void scannerRangeRejectsPointsOutsideIt() {
    // a fifth of the points lie just right of x = 12, too many for the histograms to drop
    float[] outside = new float[30];
    for ( int i = 0; i < 15; ++i) {
      outside[2 * i] = 12.1f + i * 0.05f;
      outside[2 * i + 1] = 8 + i * 0.1f;
    }
    Filter f = filter( );
    load( f, plus( ScanFiles.circle( 2, 8, 5, 60, 0), outside));
    PlayerTest.assertFits( f, new double[] {2, 8, 5}, 0.1, 0.1);
    // the first guess and the counts take the points in range alone
    assertEquals( 2, f.getFourier( ).getX( ), 1e-5);
    assertEquals( 60, f.getNumStartValidData( ));

    // two points 8 out, at 45 and 135 degrees, fall to the radius histogram of the points in range
    load( f, plus( ScanFiles.circle( 2, 8, 5, 60, 0), plus( outside, 7.657f, 13.657f, -3.657f, 13.657f)));
    assertEquals( 60, f.getNumStartValidData( ));
  }

  @Test
  public void headModeDropsRunsShorterThanFivePerScanner() {
    // steps of 0.5 keep a run going and steps of 1.5 end it, in all three scanners
    float[] xy = new float[46];
    int[] steps = {0, 1, 1, 3, 1, 1, 1, 1, 1, // left: 3 dropped, 6 kept
                   1, 1, 3, 1, 1, 1, 1,       // right: 2 dropped though they go on from left
                   3, 1, 1, 3, 1, 1, 1};      // top: 3 dropped, 4 kept
    double x = 0;
    for ( int i = 0; i < steps.length; ++i) {
      x += 0.5 * steps[i];
      xy[2 * i] = (float) x;
      xy[2 * i + 1] = (float) (8 + Math.sin( x));
    }
    Filter f = new Filter( );
    f.setHeadmode( true);
    f.dataReset( );
    f.dataAdd3( xy, 0, 9, 7, 7);
    f.solve( );
    assertEquals( 23 - 8, f.getNumStartValidData( ));
  }

  @Test
  public void weedingDropsOnlyPointsOutsideTheFit() {
    float[] xy = ScanFiles.circle( 0, 8, 5, 60, 0);
    for ( int i = 0; i < 6; ++i) push( xy, 10 * i, i % 2 == 0 ? 6.0 / 5 : 4.0 / 5); // three 1 out, three 1 in
    Filter f = new Filter( );
    load( f, xy);
    assertEquals( 60, f.getNumStartValidData( ));
    assertEquals( 57, f.getNumEndValidData( ));
  }

  @Test
  public void build32RefusesTooFewOrTooManyRejectedPoints() {
    // every other point lies 1 outside: half are weeded, under 55 % stay
    float[] xy = ScanFiles.circle( 0, 8, 5, 80, 0);
    for ( int k = 0; k < 80; k += 2) push( xy, k, 1.2);
    Filter f = new Filter( );
    f.dataReset( );
    f.dataAdd( xy, 0, 80);
    assertFalse( f.solve( ));
    assertEquals( 40, f.getNumEndValidData( ));

    // four points keep only their mean radius about their mean
    f.dataReset( );
    f.dataAdd( new float[] {3, 8, -3, 8, 0, 12, 0, 4}, 0, 4);
    assertFalse( f.solve( ));
    assertArrayEquals( new double[] {3.5, 0, 0, 0, 0}, f.getCoeff( ), 1e-9);

    load( f, ScanFiles.circle( 0, 8, 5, 60, 0));
    assertTrue( f.build32( ));
  }

  @Test
  public void circleModeRecentresOnceOnTheBetterCentre() {
    Filter f = filter( );
    f.setCircleMode( );
    load( f, ScanFiles.circle( 1, 8, 5, 60, 0));
    Fourier fit = f.getFourier( );
    // the first guess is y 7 (from the highest point); the refit is made about the better centre
    assertEquals( 8, fit.getY( ), 0.05);
    assertEquals( 0, fit.getCoeff( )[3], 0);
    PlayerTest.assertFits( f, new double[] {1, 8, 5}, 0.01, 0.01);
  }

  @Test
  public void centreHintReplacesTheGuessForOneUnit() {
    Filter f = filter( );
    f.dataReset( );
    f.setCenterHint( 0.5, 8.5);
    f.dataAdd( ScanFiles.circle( 0, 8, 5, 60, 0), 0, 60);
    f.solve( );
    assertEquals( 0.5, f.getFourier( ).getX( ), 0);
    assertEquals( 8.5, f.getFourier( ).getY( ), 0);
    load( f, ScanFiles.circle( 0, 8, 5, 60, 0));
    assertEquals( 7, f.getFourier( ).getY( ), 0.01);
  }

  @Test
  public void outputsDescribeTheFit() {
    Filter f = filter( );
    load( f, ScanFiles.circle( 1, 8, 5, 60, 0.05));
    Fourier fit = f.getFourier( );

    ByteArrayOutputStream bytes = new ByteArrayOutputStream( );
    f.fastb32Out( new PrintStream( bytes, true));
    String[] words = bytes.toString( ).trim( ).split( " ");
    assertEquals( 9, words.length);
    assertEquals( "60", words[0]);
    assertEquals( "60", words[1]);
    assertEquals( 1.0, Double.parseDouble( words[2]), 0);
    for ( int i = 0; i < 5; ++i) assertEquals( f.getCoeff( )[i], Double.parseDouble( words[3 + i]), 0);
    assertEquals( fit.badness( ), Double.parseDouble( words[8]), 1e-12);

    bytes.reset( );
    f.asciiCircleFile( 4, new PrintStream( bytes, true));
    String[] lines = bytes.toString( ).trim( ).split( "\n");
    assertEquals( 4, lines.length);
    for ( int i = 0; i < 4; ++i) {
      String[] xy = lines[i].split( " ");
      double t = Math.PI / 2 * i;
      assertEquals( fit.betterCenterX( ) + fit.getRadius( ) * Math.cos( t), Double.parseDouble( xy[0]), 1e-9);
      assertEquals( fit.betterCenterY( ) + fit.getRadius( ) * Math.sin( t), Double.parseDouble( xy[1]), 1e-9);
    }

    Point2f[] ring = new Point2f[16];
    for ( int i = 0; i < 16; ++i) ring[i] = new Point2f( );
    f.smoothRingArray( ring, 16);
    for ( int i = 0; i < 16; ++i) {
      double t = 2 * Math.PI * i / 16;
      assertEquals( 1 + 5 * Math.cos( t), ring[i].x, 0.05);
      assertEquals( 8 + 5 * Math.sin( t), ring[i].y, 0.05);
    }

    // an oval about (1, 8) whose points start at angle 3, and one point below the range
    float[] oval = new float[122];
    for ( int i = 0; i < 60; ++i) {
      double t = 3 + 2 * Math.PI * i / 60, r = 5 + Math.cos( 2 * t);
      oval[2 * i] = (float) (1 + r * Math.cos( t));
      oval[2 * i + 1] = (float) (8 + r * Math.sin( t));
    }
    oval[120] = 1;
    oval[121] = -0.5f;
    load( f, oval);
    f.smoothRingArray( ring, 16);
    for ( Point2f p : ring) {
      double t = Math.atan2( p.y - 8, p.x - 1);
      assertEquals( 5 + Math.cos( 2 * t), Math.hypot( p.x - 1, p.y - 8), 0.05);
    }
  }
}
