/*
 * Parses a file header starting at index. It reads, in order: a 4-byte and a 16-byte
 * zero-terminated text field, each checked against its magic string; two 4-byte integers
 * (timestamp and record size); a 20-byte site name; and two 2-byte integers, keeping only the
 * second as the step size. A magic mismatch only prints a warning.
 */
package blue;

class FileRecord {
  static final int HEAD_SIZE = 64; 
  static final String MAGIC1 = "TrD";
  static final String MAGIC2 = "IOL 206A";

  String magic1;
  String magic2;
  String site;
  long timestamp;
  int stepSize;
  int recordSize;

  FileRecord (byte[] b, int index) {
    int i, end;

    i = index;
    for ( end = 0; end + i < b.length && b[end + i] != 0; ++end);
    if ( end > 4) end = 4;
    magic1 = new String( b, i, end);
    if ( ! magic1.equals( MAGIC1)) System.err.println( "Magic1 is wrong");
    i += 4;

    for ( end = 0; end + i < b.length && b[end + i] != 0; ++end);
    if ( end > 16) end = 16;
    magic2 = new String( b, i, end);
    if ( ! magic2.equals( MAGIC2)) System.err.println( "Magic2 is wrong");
    i += 16;

    timestamp = Swap.Int4( b, i); i += 4;
    recordSize = Swap.Int4( b, i); i += 4;

    for ( end = 0; end + i < b.length && b[end + i] != 0; ++end);
    if ( end > 20) end = 20;
    site = new String( b, i, end);
    i += 20;

    Swap.Int2( b, i);  // skip fileRecords
    i += 2;
    stepSize = Swap.Int2( b, i);
    i += 2;
  }

  int getStepSize ( ) { return stepSize; }
}
