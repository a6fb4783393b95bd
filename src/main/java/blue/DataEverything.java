package blue;

/**
 * One scanned point as Filter keeps it: position, polar form about the current center, fit error
 * and whether it still counts.
 */
class DataEverything {
    double x;
    double y;
    double r;
    double theta;
    double error;
    boolean valid;

    DataEverything() {
    }
}
