/*
 * Runs the program's main entry points under JUnit and checks what they print and which windows
 * they open. Before each test, System.out and System.err are redirected into in-memory buffers.
 * After each test the saved streams are put back and every window is disposed, so text and frames
 * from one test never reach the next. Windows are found by their title through showing.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The other starts, run as the README runs them. */
public class StartsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder( );

  /**
   * These fields are set when the test object is built, before capture swaps the streams, so
   * restore can bring back the real ones.
   */
  PrintStream out = System.out, err = System.err;
  ByteArrayOutputStream printed = new ByteArrayOutputStream( ), complained = new ByteArrayOutputStream( );

  @Before
  public void capture() {
    System.setOut( new PrintStream( printed, true));
    System.setErr( new PrintStream( complained, true));
  }

  @After
  public void restore() {
    System.setOut( out);
    System.setErr( err);
    // Without this, a frame left open by an earlier test could be found by showing under the same
    // title.
    for ( Window w : Window.getWindows( )) w.dispose( );
  }

  static JFrame showing(String title) {
    // Only frames on screen count. The cast assumes that the frame with this title is a JFrame.
    for ( Frame f : Frame.getFrames( )) if ( f.isShowing( ) && f.getTitle( ).equals( title)) return (JFrame) f;
    return null;
  }

  @Test
  public void b32DirtyShowsAndPrintsTheFirstRecordOnly() throws Exception {
    double[] first = {1, 8, 5};
    File file = ScanFiles.b32( tmp.newFile( ), first, new double[] {0, 7, 4});
    B32Dirty.main( new String[] {file.getPath( )});
    // Each printed line should be one x, y point separated by a tab. The 120 points come from
    // circle for the first record {1, 8, 5}. Nothing is printed for the second record {0, 7, 4}.
    String[] lines = printed.toString( ).split( "\n");
    assertEquals( 120, lines.length);
    float[] xy = ScanFiles.circle( 1, 8, 5, 120, 0);
    for ( int p = 0; p < 120; ++p) assertEquals( xy[2 * p] + "\t" + xy[2 * p + 1], lines[p]);
    RingDisplay2D view = (RingDisplay2D) showing( "Tree-D Demo").getContentPane( ).getComponent( 0);
    PlayerTest.assertFits( (Filter) view.view, first);
  }

  @Test
  public void b32DirtyWithoutAReadableFileOnlyComplains() {
    B32Dirty.main( new String[0]);
    // trim drops the trailing line separator that println adds.
    assertEquals( "Usage: B32Dirty filename", complained.toString( ).trim( ));
    String missing = new File( tmp.getRoot( ), "missing").getPath( );
    B32Dirty.main( new String[] {missing});
    assertTrue( complained.toString( ).contains( "Error opening " + missing));
    // Both failures leave standard output empty and open no frame.
    assertEquals( "", printed.toString( ));
    assertNull( showing( "Tree-D Demo"));
  }

  @Test
  public void leastSquarePrintsItsFiveFits() {
    LeastSquare.main( new String[0]);
    String[] lines = printed.toString( ).split( "\n");
    assertEquals( 10, lines.length);
    // Five fits give ten lines: a residue line followed by its polynomial.
    for ( int i = 0; i < 10; i += 2) assertTrue( lines[i].startsWith( "residue = "));
    assertEquals( "5.218045112781957+-0.45864661654135375*x**1", lines[1]);
    assertEquals( "1.0+0.0*x**1", lines[9]);
  }

  @Test
  public void playerAndEndViewStartAlone() {
    Player.main( new String[0]);
    JFrame player = showing( "Sample Systems -- Playback GUI");
    assertEquals( "<Use Change File to Select Data>", Components.find( player, JLabel.class, null).getText( ));
    // The second label reports the position for a player with no file loaded.
    assertEquals( "1 in <not valid> 1 of 1", Components.all( player, JLabel.class).get( 1).getText( ));

    RingDisplay2D.main( new String[0]);
    RingDisplay2D view = (RingDisplay2D) showing( "Tree-D Demo").getContentPane( ).getComponent( 0);
    assertNull( view.view);
  }
}
