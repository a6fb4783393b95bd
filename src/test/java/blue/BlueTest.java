/*
 * Each test gets its own Blue in a fresh JFrame from start(). It finds menu items by menu position
 * and text with item(), clicks them, and checks what the window then holds: the data source, the
 * single playback unit, the single end view, and the Options check boxes rebuilt from the source's
 * Filter. Menu 2 is Data and menu 3 is View, as the first test confirms. close() runs after every
 * test, disposes all windows and drops any installed repaint manager, so no frame or counting
 * manager outlives its test.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The main window built as Blue.main builds it, and its menus. */
public class BlueTest {
  /**
   * These are the exact texts of the two Data menu items and the View item; item() matches them
   * with equals, so a change to a menu label must be made here too.
   */
  static final String THREE_HEAD = "Tree-D 3 Head Scanners -- Ring by ring";
  static final String OLD = "Old Baysprings Scanner -- Ring by ring";
  static final String END_VIEW = "View2D(End)";

  @Rule public TemporaryFolder tmp = new TemporaryFolder( );

  /**
   * JUnit makes a new instance for each test, so this initialiser opens a separate main window per
   * test.
   */
  Blue blue = start( );

  static Blue start() {
    JFrame f = new JFrame( "Tree-D Systems");
    Blue blue = new Blue( f);
    f.getContentPane( ).add( blue);
    f.pack( );
    f.setSize( new Dimension( 433, 232));
    f.setVisible( true);
    return blue;
  }

  @After
  public void close() {
    // Passing null makes Swing create a default manager on next use, which undoes the counting
    // manager installed by optionClickFlipsItsLayerAndRepaintsTheEndView.
    RepaintManager.setCurrentManager( null);
    for ( Window w : Window.getWindows( )) w.dispose( );
  }

  /**
   * Skips separators and other non-item components, and fails with the missing text instead of
   * returning null, so a renamed entry names itself in the failure.
   */
  static JMenuItem item(Blue blue, int menu, String text) {
    for ( Component c : blue.bar.getMenu( menu).getMenuComponents( ))
      if ( c instanceof JMenuItem && text.equals( ((JMenuItem) c).getText( ))) return (JMenuItem) c;
    throw new AssertionError( text);
  }

  /**
   * Keeps the check boxes in menu order, so box j is expected to stand for filter layer j.
   */
  List<JCheckBoxMenuItem> options() {
    List<JCheckBoxMenuItem> boxes = new ArrayList<>( );
    for ( Component c : blue.options.getMenuComponents( ))
      if ( c instanceof JCheckBoxMenuItem) boxes.add( (JCheckBoxMenuItem) c);
    return boxes;
  }

  @Test
  public void mainWindowHasItsFiveMenusAndTheLogo() {
    String[] menus = {"File", "Edit", "Data", "View", "Options"};
    assertEquals( menus.length, blue.bar.getMenuCount( ));
    for ( int i = 0; i < menus.length; ++i) assertEquals( menus[i], blue.bar.getMenu( i).getText( ));

    // Component 1 of the content pane is taken as the main panel, and its first child as the logo
    // label; a width above zero means the image loaded, since ImageIcon reports -1 for an image it
    // could not load.
    JPanel main = (JPanel) blue.getContentPane( ).getComponent( 1);
    ImageIcon logo = (ImageIcon) ((JLabel) main.getComponent( 0)).getIcon( );
    assertTrue( logo.getIconWidth( ) > 0);
  }

  @Test
  public void dataItemsOpenThePlaybackUnitOnTheirSourceAndRebuildOptions() throws Exception {
    item( blue, 2, THREE_HEAD).doClick( );
    assertTrue( blue.data instanceof BayTreeD);
    Player player = blue.player;
    assertTrue( player.getFrame( ).isShowing( ));
    assertOptionsShow( (Filter) blue.data.getView2D( ));
    File file = ScanFiles.treeD( tmp.newFile( ), 1, 1, PlayerTest.RINGS[0]);
    Components.choose( player.getFrame( ), file, true);
    assertEquals( file.getAbsolutePath( ), blue.data.source( ));

    // The second source reuses the same Player but rebuilds the options from its new Filter; box 8
    // starts equal to its layer, so one click leaves layer 8 visible.
    item( blue, 2, OLD).doClick( );
    assertTrue( blue.data instanceof BayB32);
    assertSame( player, blue.player);
    Filter old = (Filter) blue.data.getView2D( );
    assertOptionsShow( old);
    options( ).get( 8).doClick( );
    assertTrue( old.getVisible2D( 8));
  }

  private void assertOptionsShow(Filter filter) {
    List<JCheckBoxMenuItem> boxes = options( );
    assertEquals( 13, boxes.size( ));
    for ( int j = 0; j < 13; ++j) {
      assertEquals( filter.getLabel2D( j), boxes.get( j).getText( ));
      assertEquals( filter.getVisible2D( j), boxes.get( j).getState( ));
    }
  }

  @Test
  public void oneEndViewShowsTheCurrentSourceChosenBeforeOrAfterIt() {
    item( blue, 3, END_VIEW).doClick( );
    RingDisplay2D end = blue.endview;
    item( blue, 2, THREE_HEAD).doClick( );
    assertSame( blue.data.getView2D( ), end.view);
    item( blue, 2, OLD).doClick( );
    assertSame( blue.data.getView2D( ), end.view);
    item( blue, 3, END_VIEW).doClick( );
    assertSame( end, blue.endview);
    int endViews = 0;
    for ( Frame f : Frame.getFrames( )) if ( f.isShowing( ) && f.getTitle( ).equals( "End View")) ++endViews;
    assertEquals( 1, endViews);
    Window window = SwingUtilities.getWindowAncestor( end);
    window.dispatchEvent( new WindowEvent( window, WindowEvent.WINDOW_CLOSING));
    assertFalse( window.isShowing( ));
    item( blue, 3, END_VIEW).doClick( );
    assertTrue( window.isShowing( ));

    Blue other = start( );
    item( other, 2, THREE_HEAD).doClick( );
    item( other, 3, END_VIEW).doClick( );
    assertSame( other.data.getView2D( ), other.endview.view);
  }

  @Test
  public void optionClickFlipsItsLayerAndRepaintsTheEndView() {
    item( blue, 2, THREE_HEAD).doClick( );
    item( blue, 3, END_VIEW).doClick( );
    Filter filter = (Filter) blue.data.getView2D( );
    Thread me = Thread.currentThread( );
    int[] repaints = {0};
    // Counts only dirty regions for the end view added on the test thread, so the count measures
    // what each doClick repaints directly.
    RepaintManager.setCurrentManager( new RepaintManager( ) {
      @Override
      public void addDirtyRegion(Applet a, int x, int y, int w, int h) {
        if ( a == blue.endview && Thread.currentThread( ) == me) ++repaints[0];
        super.addDirtyRegion( a, x, y, w, h);
      }
    });

    JCheckBoxMenuItem best = options( ).get( 5);
    assertEquals( "best circle in blue", best.getText( ));
    best.doClick( );
    assertTrue( filter.getVisible2D( 5));
    assertEquals( 1, repaints[0]);
    best.doClick( );
    assertFalse( filter.getVisible2D( 5));
    assertEquals( 2, repaints[0]);
  }
}
