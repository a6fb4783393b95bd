package blue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Writes small files in the two layouts the sources read, each unit one circle {x, y, r}, and
 * gives the points of a circle. */
final class ScanFiles {
  static final int POINTS = 20; // per scanner

  /** 3-head file with ringsPerLog rings in each log, the logs numbered from firstLogId. */
  static File treeD(File f, int firstLogId, int ringsPerLog, double[]... circles) throws IOException {
    ByteBuffer b = ByteBuffer.allocate( 64 + circles.length * (12 + 16 + 3 * POINTS * 4)).order( ByteOrder.LITTLE_ENDIAN);
    b.put( "TrD".getBytes( )).position( 4).put( "IOL 206A".getBytes( )).position( 50).putShort( (short) 1).position( 64);
    for ( int c = 0; c < circles.length; c += ringsPerLog) {
      int rings = Math.min( ringsPerLog, circles.length - c);
      // step size 1, so length rings - 1 gives the ring count
      b.putInt( 8 + rings * (16 + 3 * POINTS * 4)).putInt( firstLogId + c / ringsPerLog).putInt( rings - 1);
      for ( int i = c; i < c + rings; ++i) {
        b.putInt( 0).putInt( POINTS).putInt( POINTS).putInt( POINTS);
        double[] from = {100, -80, 30}, to = {260, 80, 150}; // left, right, top scanner in degrees
        for ( int s = 0; s < 3; ++s)
          for ( int p = 0; p < POINTS; ++p) {
            double t = Math.toRadians( from[s] + (to[s] - from[s]) * p / (POINTS - 1));
            b.putShort( (short) Math.round( 1000 * (circles[i][0] + circles[i][2] * Math.cos( t))));
            b.putShort( (short) Math.round( 1000 * (circles[i][1] + circles[i][2] * Math.sin( t))));
          }
      }
    }
    return write( f, b);
  }

  /** Old fixed-record file: 608 header bytes, 120 x,y float pairs, 128 trailer bytes a record. */
  static File b32(File f, double[]... circles) throws IOException {
    ByteBuffer b = ByteBuffer.allocate( circles.length * 1696).order( ByteOrder.LITTLE_ENDIAN);
    for ( int i = 0; i < circles.length; ++i) {
      b.position( i * 1696 + 608);
      for ( float v : circle( circles[i][0], circles[i][1], circles[i][2], 120, 0)) b.putFloat( v);
    }
    return write( f, b.position( b.capacity( )));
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

  private static File write(File f, ByteBuffer b) throws IOException {
    try ( FileOutputStream out = new FileOutputStream( f)) { out.write( b.array( ), 0, b.position( )); }
    return f;
  }
}
