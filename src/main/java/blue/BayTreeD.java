package blue;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

class BayTreeD implements PlayerInterface {
  String filename;
  RandomAccessFile datafile;
  boolean fileopen = false;
  /**
   * Starts at 153600 bytes; readAllHeaders swaps in a larger buffer when a log body needs more.
   */
  static final int RAWDATA_SIZE = 3200 * 48;
  byte[] rawdata = new byte[ RAWDATA_SIZE];
  /**
   * Holds 6144 values. A ring with more than 12288 data bytes overruns it, and gotoCount then
   * catches the error and returns false.
   */
  static final int DATA_SIZE = 3072 * 2;
  float[] data = new float[ DATA_SIZE];

  Filter filter;
  Solve solver;         // one at a time only today
  
  int logCount; // how many logs in file
  int ringCount; // how many rings in file
  int ringTotal; // total rings in files
  List rings, logs;
  int stepSize;

  int count;    // how many in source, ring count
  int total;    // how many in source, ring total
  int id;

  String name = "New BaySpring -- Ring";

  public BayTreeD () {
    filter = new Filter( );
    filter.setScannerRange( -12.0, 12.0, 0.0, 666.0);
    filter.setHeadmode( true);
    solver = filter;
  }

  /** go to next ring, returns true if I was able to go to the next ring **/
  public boolean advance () {
    if ( count < total) return gotoCount( count+1);
    return false;
  }

  /** return current unit of current object **/
  public int current ( ) { return count; }

  /** return number of units in current object **/
  public int currentTotal ( ) { return total; }

  public View2D getView2D () { return filter; }
  public void getView2DSide ( ) { } 
  public void getView2DTop  ( ) { } 
  public void getView3D    ( ) { } 

  /** return unit requested **/
  public boolean gotoCount ( int number) {
    // setFile() sets count to 1 before anything is loaded. The shortcut is therefore skipped at
    // count 1, and gotoCount(1) always reads the first ring.
    if ( count > 1 && count == number) return true;
    int index;
    RingRecord r;

    try {

      // The list is 0-based and ring numbers are 1-based; an out-of-range number throws and
      // returns false.
      r = (RingRecord) rings.get( number-1);
      // seek is the ring's absolute file offset, recorded while the index was built.
      long awayFrom = r.seek;

      // skip the 16 byte ring header
      datafile.seek( awayFrom + 16L);
      datafile.readFully( rawdata, 0, r.getDataBytes( ));

      // process the file position
      for ( index = 0; index < r.getDataBytes()/2; ++index) {
        // Each value is a 2-byte integer in thousandths: 1500 becomes 1.5.
        data[index] = (float)(Swap.Int2( rawdata, index*2)/1000.0);
      }

      count = number;
      // For example, logId 7 and ringIndex 3 give 7003; this stays unique only while ringIndex is
      // below 1000.
      id = r.logId * 1000 + r.ringIndex;

      solver.dataReset( );
      solver.dataAdd3( data, 0, r.leftCount, r.rightCount, r.topCount);
      solver.solve( );

    } catch ( Exception e) {
      System.err.println( "Exception " + e);
      return false;
    }

    return true;
  }

  /** return identification of current object **/
  public int id ( ) { return id; }

  /** return true, if we are not on last unit **/
  public boolean more ( ) { return count < total; }

  /** print the data to stdout -- ring only **/
  public void print ( ) {
    RingRecord r = (RingRecord)rings.get( count-1);
    for ( int i = 0; i < r.getDataCount( ); ++i) {
      // x y pairs
      System.out.println( data[2*i]+"\t"+data[2*i+1]);
    }
  }

  /** read log headers from file **/
  private void readAllHeaders ( ) {
    int index;
    byte[] b = new byte[ 12];

    try {

      // Logs follow the file header back to back: a 12-byte log header, then a body holding its
      // rings. Any exception ends the scan and keeps the rings indexed so far.
      while ( datafile.getFilePointer( ) < datafile.length( )) {
        long bookmark = datafile.getFilePointer( );
        datafile.readFully( b);
        LogRecord l = new LogRecord( b, 0, bookmark, logCount, ringCount, stepSize);
        
        if ( logCount % 100 == 0) System.err.println( "L is "+l);
        if ( l.getBytes( ) > rawdata.length) {
          // Doubling leaves spare room, so later logs of similar size don't force another
          // allocation.
          rawdata = new byte[ 2*l.getBytes( )];
        }

        bookmark = datafile.getFilePointer( );

        // This is a diagnostic only. If the body runs past the end, readFully below throws and the
        // scan stops.
        if ( bookmark+l.bytes >= datafile.length( )) {
          System.err.println( "seek = "+bookmark+" end = "+datafile.length( )+" diff "+(datafile.length( )-bookmark));
        } 

        datafile.readFully( rawdata, 0, l.bytes-8);

        // fetch rings off log
        index = 0;
        for ( int i = 0; i < l.ringCount; ++i) {
          // Rings sit back to back in the body; bookmark + index is the absolute offset that
          // gotoCount later seeks to.
          RingRecord r = new RingRecord( 
              rawdata, index, bookmark+index, ringCount, logCount, l.myId, i
              ); 
          rings.add( r);
          index += r.getBytes( ); ++ringCount;
        }
        logs.add( l);
        ++logCount;
      }

    } catch ( Exception e) {
      System.err.println( "log header for  " + filename + " E: "+e);
    }
  }

  /** read file header **/
  private void readFileHeader ( ) {
    byte[] b = new byte[FileRecord.HEAD_SIZE];
    try { datafile.readFully( b); } catch ( Exception e) { 
      System.err.println( "Can't read header for  " + filename);
    }

    FileRecord f = new FileRecord( b, 0);
    stepSize = f.getStepSize( );
  }

  /** open the file and build the ring index -- return true, if ready to do processing **/
  public boolean setFile ( String fname) {
    filename = fname;
    long fileLength;   // for counting records, minus header 

    // if there is a file open, close it.
    if ( fileopen) {
      try { 
        datafile.close( );
      } catch ( Exception e) {
        System.err.println( "Error closing datafile");
        System.err.println( "Exception " + e);
      }
    } 

    fileopen = false;
    if ( rings != null)   rings.clear( );
    if ( logs != null)    logs.clear( );
    logCount = 0; ringCount = 0;

    count = 1; total = 1;

    try {
      datafile = new RandomAccessFile( filename, "r");
      fileLength = datafile.length( );
    } catch ( Exception e) {
      System.err.println( "Error opening " + filename);
      System.err.println( "Exception " + e);
      return false;
    }
    fileopen = true;

    // guess the size
    if ( rings == null) rings = new ArrayList((int)(fileLength / 4096));
    if ( logs  == null) logs  = new ArrayList((int)(fileLength / 204800)); 

    // ******* here we go -- Build the index

    try {
      // Order matters: readFileHeader consumes the 64-byte file header and sets stepSize, which
      // readAllHeaders passes to every LogRecord.
      readFileHeader( ); 
      readAllHeaders( );   
      // total comes from the ring index; count goes back to 1 with no ring loaded yet.
      total = ringCount;
      count = 1;
    } catch ( Exception e) {
      count = 1; total = 1;
      return false;
    }
    
    return true;
  }

  /** return current source -- filename for this **/
  public String source ( ) { return filename; }

  /** return the name of this type of Object **/
  public String type ( ) { return name; }
}
