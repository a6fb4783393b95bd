package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The fitting rules of Filter, on points it is given as the sources give them. */
public class FilterTest {
  /** A filter set up as BayB32 sets it up. */
  static Filter filter() {
    Filter f = new Filter( );
    f.setScannerRange( -12.0, 12.0, 0.0, 666.0);
    return f;
  }

  /** n x,y pairs on a circle, starting at angle start (radians) and going round once. */
  static float[] circle(double x, double y, double r, int n, double start) {
    float[] xy = new float[2 * n];
    for ( int i = 0; i < n; ++i) {
      double t = start + 2 * Math.PI * i / n;
      xy[2 * i] = (float) (x + r * Math.cos( t));
      xy[2 * i + 1] = (float) (y + r * Math.sin( t));
    }
    return xy;
  }

  static void load(Filter f, float[] xy) {
    f.dataReset( );
    f.dataAdd( xy, 0, xy.length / 2);
    f.solve( );
  }

  @Test
  public void radialLayerJoinsOnlyTheUnitsOwnPoints() {
    Filter f = filter( );
    load( f, circle( 0, 8, 3, 60, 0));
    load( f, circle( 0, 8, 5, 40, 1));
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
}
