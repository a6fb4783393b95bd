package blue;

/**
 * Data source that Player steps through. Player uses 1-based positions from 1 to currentTotal().
 */
public interface PlayerInterface {
    int current();   //called to get current dataset number
    int currentTotal();
    int id();
    /**
     * Player ignores the returned flag.
     */
    boolean gotoCount(int value);
    boolean more();  //tell us we can go forward
    String source();
    String type();

    boolean setFile(String value); //change it to a new file
    
    void getView3D();
    void getView2DSide();
    void getView2DTop();

    View2D getView2D();
}
