package blue;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.RandomAccessFile;

import javax.swing.JFrame;

/*-
 * usage: java B32Dirty filename
 */
class B32Dirty {
  /**
   * Each record on disk is 608 + 960 + 128 = 1696 bytes; advance() depends on this layout.
   */
  String filename;
  RandomAccessFile datafile;
  boolean fileopen = false;
  /**
   * 120 is half of DATA_SIZE; print() treats the 240 floats as 120 x,y pairs.
   */
  final int DATA_COUNT = 120;
  final int DATA_SIZE = 240;
  /**
   * Each float takes 4 bytes, so 240 * 4 = 960 bytes of samples are read per record.
   */
  final int RAWDATA_SIZE = DATA_SIZE * 4;

  byte[] rawdata = new byte[RAWDATA_SIZE];
  float[] data = new float[DATA_SIZE];

  Filter filter = new Filter( );
  Solve solver;         // one at a time only today
  RingDisplay2D ringDisplay;

  /**
   * The filter is both the solver and the view loaded into the display, so the display shows what
   * solve() last left in it.
   */
  public B32Dirty ( ) {
    filter.setScannerRange( -12.0, 12.0, 0.0, 666.0);
    solver = filter;
    ringDisplay = new RingDisplay2D( 24.0);
    ringDisplay.loadView2D( filter);
  }

  /** get one log section to process **/
  public boolean advance ( ) {

    // Records are read in sequence from the current file position. skipBytes stops quietly at end
    // of file, but readFully throws EOFException, which ends the loop in bloop(). Calling this
    // before setFile() also returns false.
    try {
      // each record is 608 bytes of header, the data, then 128 trailing bytes
      datafile.skipBytes( 608);
      datafile.readFully( rawdata);
      datafile.skipBytes( 128);
    } catch ( Exception e) {
      System.err.println( "Exception " + e);
      return false;
    }

    for ( int index = 0; index < DATA_SIZE; ++index) {
      data[index] = Swap.Real4( rawdata, index * 4);
    }
    
    // Order matters: reset, add this record, solve, then repaint, so the display shows only this
    // record's result.
    solver.dataReset( );
    solver.dataAdd( data, 0, DATA_COUNT); 
    solver.solve( );
    ringDisplay.repaint( );

    return true;
  }

  /** process entire file **/
  public void bloop ( ) {
    while ( advance( )) {
      System.out.println( );
      print( );
    }
  }

  /** Mainline **/
  public static void main ( String[] args) {
    B32Dirty reader = new B32Dirty( );
    if ( args.length == 0) {
      System.err.println( "Usage: B32Dirty filename");
      return;
    }
    
    // The window is built only after the file opens, so a bad path ends with just a message.
    if ( ! reader.setFile( args[0])) return;

    JFrame f = new JFrame("Tree-D Demo");
    f.addWindowListener( new WindowAdapter()
      { public void windowClosing(WindowEvent e) { System.exit(0); } }
    );

    f.getContentPane().add( reader.ringDisplay);
    f.pack();
    f.setSize( new Dimension(400, 400));
    f.show( );
    
    // Only the first record is solved and shown; bloop() walks the whole file.
    if ( reader.advance( )) reader.print( );     // just process the first section

  }

  /** print the data to stdout **/
  public void print ( ) {
    for ( int i = 0; i < (DATA_SIZE/2); ++i) {
      // x y pairs
      System.out.println( data[2*i]+"\t"+data[2*i+1]);
    }
  }

  /** open the file -- return true, if ready to do processing **/
  public boolean setFile ( String fname) {
    filename = fname;

    // if there is a file open, close it.
    if ( fileopen) {
      try { 
        datafile.close( );
      } catch ( Exception e) {
        System.err.println( "Error closing datafile");
        System.err.println( "Exception " + e);
      }
    } 

    // The old handle is dropped even if close failed; if the open below fails, fileopen stays
    // false.
    fileopen = false;

    try {
      datafile = new RandomAccessFile( filename, "r");
    } catch ( Exception e) {
      System.err.println( "Error opening " + filename);
      System.err.println( "Exception " + e);
      return false;
    }
    fileopen = true;
    return true;
  }

  // ***********************************************************************
  // applet stuff that probably will never get used, but sure is nice as a delegate!
  public void start ( ) {
    bloop( );
  }
}
