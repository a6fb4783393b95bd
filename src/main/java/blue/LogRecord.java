package blue;

/**  Header of one record in a log file.
 */

class LogRecord {

   /**
    * Header read from HEAD_SIZE bytes at offset p.
    */
   int bytes;
   int myId;
   int length;
   int ringCount;
   int myIndex;  // nth record
   int ringIndex; // n'th potential ring
   final static int HEAD_SIZE = 12;  //bytes counted to get to next header
   long seek; // position in the log file of this record's head
   static int logCountDebug = 0;
   static int ringCountDebug = 0;

   LogRecord(byte[]buffer, 
          int p, long seekArg, int myIndexArg, int ringIndexArg, int ringBytes ) {
      // Three 4-byte integers at p, p+4 and p+8, which is why HEAD_SIZE is 12.
      bytes = Swap.Int4(buffer, p );
      myId = Swap.Int4(buffer, p+4);
      length = Swap.Int4(buffer, p+8);
      ringIndex = ringIndexArg;
      myIndex = myIndexArg;
      seek = seekArg;
      // Integer division, always at least 1. With ringBytes 256, length 1000 gives 4 and an exact
      // 512 still gives 3. ringBytes 0 throws ArithmeticException.
      ringCount = (1 + length/ringBytes);
      
   }

   int getBytes() {
      return bytes;
   }
  
   public String toString() {
      StringBuffer s = new StringBuffer();
      s.append(" bytes = "+bytes);
      s.append(" myId = "+myId);
      s.append(" length = "+length);
      s.append(" ringIndex = "+ringIndex); 
      s.append(" myIndex = "+myIndex); 
      s.append(" seek = "+seek);
      s.append(" ringCount = "+ringCount);
      return s.toString();
   }

}
