package blue;

/**
holds space that it will not fill
i.e. if it becomes your default object, you only want to 
force a setFile() to do anything
* */
class EmptyFile implements PlayerInterface {
  /**
   * Placeholder source with a single unit. gotoCount succeeds only for 1, more() is always false
   * and setFile() always fails, so real data needs a different PlayerInterface.
   */
  private String name = "<not valid>";
  private String filename = "<Use Change File to Select Data>";
  private int count = 1;

  public EmptyFile ( ) { }

  /** return current unit of current object **/
  public int current ( ) { return count; }

  /** return number of units in current object **/
  public int currentTotal ( ) { return 1; }

  /**
   * There is no view, so callers must check for null before using it.
   */
  public View2D getView2D () { return null; }
  public void getView2DSide ( ) { } 
  public void getView2DTop  ( ) { } 
  public void getView3D    ( ) { } 

  /** return unit requested -- return false if unit isn't a valid unit **/
  public boolean gotoCount ( int number) { return number == count; }

  /** return identification of current object **/
  public int id ( ) { return count; }

  /** return true, if we are not on last unit **/
  public boolean more ( ) { return false; }

  /** open the file -- always false, there is nothing to open **/
  public boolean setFile ( String fname) { return false; } 

  /** return current source -- filename for this **/
  public String source ( ) { return filename; }

  /** return the name of this type of Object **/
  public String type ( ) { return name; }
}
