package blue;

/** Structure for control record for one ring. */
class RingRecord
{
    /**
     * Four 4-byte counts, read in this order by the constructor.
     */
    static final int HEAD_SIZE = 4*4;

    /** Number of end of record markers before the calibration data. */
    int headCount;
    /** Number of left points. */
    int leftCount;
    /** Number of right points. */
    int rightCount;
    /** Number of top points. */
    int topCount;
    long seek;
    int logIndex;
    int ringIndex;
    int logId;
    /** Unique idnumber of ring. */
    int ringCount;

    RingRecord (byte [] b, int offset, long seek, int ringCount, int logIndex,
      int logId, int ringIndex)
    {
        // Values are little-endian, and offset must leave at least HEAD_SIZE bytes in b.
        headCount = Swap.Int4 (b, offset);
        leftCount = Swap.Int4 (b, offset+4);
        rightCount = Swap.Int4 (b, offset+8);
        topCount = Swap.Int4 (b, offset+12);
        this.seek = seek;
        this.logIndex = logIndex;
        this.ringCount = ringCount;
        this.logId = logId;
        this.ringIndex = ringIndex;
    }

    int getBytes () { return getDataBytes() + HEAD_SIZE; }

    int getDataBytes () {
        // Each point is two 2-byte values, so 10 left, 10 right and 5 top points take 100 bytes,
        // and getBytes gives 116.
        return (leftCount + rightCount + topCount)*2*2;
    }

    int getDataCount () {
        return (leftCount + rightCount + topCount);
    }

    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append ("Ring " + ringCount);
        buffer.append (" hc " + headCount);
        buffer.append (" lc " + leftCount);
        buffer.append (" rc " + rightCount);
        buffer.append (" tc " + topCount);
        buffer.append (" seek " + seek);
        return buffer.toString();
    }
}
