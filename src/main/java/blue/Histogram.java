package blue;

/**
 * Fixed-length array of bin counts. Hits outside the bins go to the underflow and overflow
 * counters instead of a bin.
 */
public class Histogram {

  private static final String sccsId = "@(#)Histogram.java\t1.2 07/08/99";
  private final int MAX_HIST = 40;
 
  private int[] hg;  
  private int length;
  private int underflow;
  private int overflow;

  public Histogram() {
     init(MAX_HIST);   
  }

  public Histogram(int len) {
     init(len);
  }

  /**
   * A negative index counts as underflow and an index at or past length counts as overflow, so no
   * hit can throw.
   */
  public void hit(int i) {
    if (i < 0) { //underflow
      underflow++;
    } else if (i >= length) {
      overflow++;
    } else {
      hg[i]++;
    }
  }

  /**
   * Reallocates the bins, so all earlier counts and both tail counters are discarded.
   */
  public void init(int len) {
    hg = new int[len];
    length = len;
    overflow = 0;
    underflow = 0;
  }

  /** island detection routine                                  <BR>
    * Removes separated side trash from the histogram.           <p>
    * The output contains the beginning and ending bin index.<br>
    * The rv returns the sum of up to two of the following<br>
    * <DD>2 -- output reduced in extent on the low index (close to zero) side.<br>
    * <DD>1 -- output reduced in extent on the high index side.<br>
    */
  public int island(int[] output, int DataNum, int percentile) {
     int is_num = 0;
     int[] islands = new int[length];
     int[] begins = new int[length];
     int[] ends = new int[length];
     boolean atsea = true;
     int total=0;  //running sum of the histogram
     int end_main = 0;
     int begin_main = -1;  
     int rv = 0;
     // Tail size in samples, truncated toward zero, e.g. DataNum 200 at percentile 5 gives 10 to
     // reject and AlmostToEnd 190.
     int SmallEnuffToReject = (int) ( DataNum * (percentile/100.) );
     int AlmostToEnd = DataNum - SmallEnuffToReject;
     // Returns 0 before output is written, so output keeps whatever the caller put there.
     if (SmallEnuffToReject == 0) return rv; //no point if nothing rejected

     islands[is_num] = 0;  
     // One pass both accumulates the running total and splits the bins into islands, which are
     // runs of nonzero bins. An island still open at the last bin is closed there after the pass.
     for (int i = 0; i < length; i++) { 
        total += hg[i];  

  // use total to find the start of the upper tail
        if (total >= AlmostToEnd && end_main == 0) { 
           end_main = i;
        }  

  // use total to find the end of the lower tail
        if (begin_main < 0 && total > SmallEnuffToReject) { 
           begin_main = i;
        }  
       
      if (atsea) {
         if (hg[i] > 0) {
            atsea = false;
            begins[is_num] = i;
            islands[is_num] += hg[i];
         }
      } else {  //not at sea
         if (hg[i] == 0) {
           ends[is_num] = i-1;
           atsea = true;
           is_num++;
           islands[is_num] = 0; //make way for next one
         } else {
           islands[is_num] += hg[i];
         }
      }  
   }  //end of i
     if (!atsea) { ends[is_num] = length-1; is_num++; }

//  begin_main and end_main contain the main part we will keep

    if (end_main == 0) end_main = length;
    int begin = 0;
    int end = length;
    output[0] = begin;
    output[1] = end;

   // figure out which islands will have to go
   
     boolean pruned_front = false; 
     boolean pruned_rear = false; 
     // Pruning needs at least two closed islands. A lone island is never trimmed.
     if (is_num>1) {
        for (int i = 0; i<is_num; i++) {
//one of the island ends is lower than begin_main, so there is side-trash...
           if (ends[i] < begin_main) { 
              // The 2 is added once, however many low islands are dropped. Each later low island
              // moves begin further up.
              if (!pruned_front) {
                 rv = rv +2;  //making histogram smaller closer to origin
              }
              pruned_front = true;
              begin = begins[i+1];  //begins at the next one. 
              output[0] = begin;
           }
//the island starts past end_main, so it is dropped along with the rest
           if (!pruned_rear && begins[i] > end_main) { 
              pruned_rear = true;
              end = ends[i-1];
              output[1] = end;
              rv++;  //reducing the high index side
           }
        }
      }
     
      // 0 to 3: 2 for a trimmed low side plus 1 for a trimmed high side.
      return rv;
  } //island

}
