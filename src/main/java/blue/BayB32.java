package blue;

import java.io.RandomAccessFile;

class BayB32 implements PlayerInterface {
  String filename;
  RandomAccessFile datafile;
  boolean fileopen = false;
  final int DATA_COUNT = 120;
  final int DATA_SIZE = 240;
  final int RAWDATA_SIZE = DATA_SIZE * 4;
  /**
   * 608 header + 960 data + 128 trailer = 1696 bytes per record; gotoCount and total rely on this
   * matching advance().
   */
  final int RECORD_SIZE = 1696;  // hack

  byte[] rawdata = new byte[RAWDATA_SIZE];
  float[] data = new float[DATA_SIZE];

  Filter filter;
  Solve solver;         // one at a time only today
  int count;     // current autoscan
  int total;    // how many autoscans in file

  String name = "Old Baysprings log / Per Ring View";

  public BayB32 () {
    filter = new Filter( );
    filter.setScannerRange( -12.0, 12.0, 0.0, 666.0);
    solver = filter;
  }

  /** get next piece to process **/
  public boolean advance ( ) {

    // Reads the record at the current file position. count is 1-based, so it is 1 after the first
    // record. At end of file readFully throws, count is left unchanged and false is returned.
    try {
      // each record is 608 bytes of header, the data, then 128 trailing bytes
      datafile.skipBytes( 608);
      datafile.readFully( rawdata);
      datafile.skipBytes( 128);
      ++count;
    } catch ( Exception e) {
      System.err.println( "Exception " + e);
      return false;
    }

    for ( int index = 0; index < DATA_SIZE; ++index) {
      data[index] = Swap.Real4( rawdata, index * 4);
    }
    
    solver.dataReset( );
    solver.dataAdd( data, 0, DATA_COUNT); 
    solver.solve( );

    return true;
  }

  /** return current unit of current object **/
  public int current ( ) { return count; }

  /** return number of units in current object **/
  public int currentTotal ( ) { return total; }

  public void getView2DSide ( ) { } 
  public void getView2DTop  ( ) { } 
  public void getView3D    ( ) { } 
  public View2D getView2D () { return filter; }

  /** return unit requested -- return false if unit isn't a valid unit **/
  public boolean gotoCount ( int number) {

    try {
      // Units are 1-based: gotoCount(3) seeks to 2 * 1696 = 3392 and sets count to 2, which
      // advance() raises to 3. A number below 1 gives a negative seek, which throws and returns
      // false.
      datafile.seek(( number - 1) * RECORD_SIZE);
      count = number - 1;
    } catch ( Exception e) {
      System.err.println( "Exception " + e);
      return false;
    }

    return advance( );
  }

  /** return identification of current object **/
  public int id ( ) { return count; }

  /** return true, if we are not on last unit **/
  public boolean more ( ) { return count < total; }

  /** print the data to stdout **/
  public void print ( ) {
    for ( int i = 0; i < (DATA_SIZE/2); ++i) {
      // x y pairs
      System.out.println( data[2*i]+"\t"+data[2*i+1]);
    }
  }

  /** return current source -- filename for this **/
  public String source ( ) { return filename; }

  /** return the name of this type of Object **/
  public String type ( ) { return name; }

  /** open the file -- return true, if ready to do processing 
    count is fetched from system
    */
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

    fileopen = false;

    try {
      datafile = new RandomAccessFile( filename, "r");
    } catch ( Exception e) {
      System.err.println( "Error opening " + filename);
      System.err.println( "Exception " + e);
      return false;
    }
    fileopen = true;

    try {
      // A trailing partial record is not counted: a 5000-byte file gives 5000 / 1696 = 2.
      total = (int) ( datafile.length( ) / RECORD_SIZE);
    } catch ( Exception e) {
      // If the length can't be read, the file is treated as one unit.
      total = 1;
    }
    
    return true;
  }
}
