/*
 * Drives the two scan sources directly on files written by ScanFiles, and also through a Player
 * built on a fresh JFrame for each test, using its step buttons, slider, play-mode radio buttons
 * and Change File chooser. slide is the first JSlider in the frame, found once when the test
 * instance is made, and close() disposes the frame after each test. assertFits compares a Filter's
 * fit, meaning its better centre and radius, with one of the RINGS.
 */
package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Playback of both file layouts through a Player on a JFrame, the sources made as Blue makes them. */
public class PlayerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder( );

  /**
   * Each row is one unit's circle {x, y, r}.
   */
  static final double[][] RINGS = {{1, 8, 5}, {-1, 7, 4}, {0, 9, 4.5}, {2, 8, 5}, {0.5, 7.5, 4.5}};

  JFrame frame = new JFrame( "Playback Unit");
  Player player = new Player( frame, null);
  JSlider slide = Components.find( frame, JSlider.class, null);

  @After
  public void close() { frame.dispose( ); }

  static void assertFits(Filter filter, double[] circle) {
    assertFits( filter, circle, 0.01, 0.1);
  }

  /**
   * Centre and radius tolerances are separate; the two-argument form uses 0.01 and 0.1.
   */
  static void assertFits(Filter filter, double[] circle, double centre, double radius) {
    Fourier fit = filter.getFourier( );
    assertEquals( circle[0], fit.betterCenterX( ), centre);
    assertEquals( circle[1], fit.betterCenterY( ), centre);
    assertEquals( circle[2], fit.getRadius( ), radius);
  }

  @Test
  public void threeHeadFileFitsEachRingAndCountsEachFileAfresh() throws Exception {
    BayTreeD data = new BayTreeD( );
    // First log id 7 and three rings per log split the five circles into log 7 with three rings
    // and log 8 with two, which gives the expected ids 7000 to 7002 and 8000, 8001; units are
    // counted from 1.
    assertTrue( data.setFile( ScanFiles.treeD( tmp.newFile( ), 7, 3, RINGS).getPath( )));
    assertEquals( 5, data.currentTotal( ));
    int[] ids = {7000, 7001, 7002, 8000, 8001};
    for ( int i = 1; i <= 5; ++i) {
      assertTrue( data.gotoCount( i));
      assertEquals( ids[i - 1], data.id( ));
      assertFits( data.filter, RINGS[i - 1]);
    }
    assertTrue( data.gotoCount( 4));
    // From unit 4, advance reaches 5 and then returns false at the last unit.
    assertTrue( data.advance( ));
    assertEquals( 5, data.current( ));
    assertFalse( data.advance( ));
    // A second file restarts the count at 1, with its own total and ids.
    assertTrue( data.setFile( ScanFiles.treeD( tmp.newFile( ), 3, 2, RINGS[3], RINGS[4]).getPath( )));
    assertEquals( 2, data.currentTotal( ));
    assertTrue( data.gotoCount( 2));
    assertEquals( 3001, data.id( ));
    assertFits( data.filter, RINGS[4]);
  }

  @Test
  public void oldFileHasOneUnitPerWholeRecordEachFitted() throws Exception {
    File file = ScanFiles.b32( tmp.newFile( ), RINGS[0], RINGS[1], RINGS[2]);
    // The appended 1000 zero bytes are fewer than one 1696-byte record, so they add no unit; the
    // units are visited backwards to show that gotoCount jumps.
    try ( FileOutputStream out = new FileOutputStream( file, true)) { out.write( new byte[1000]); }
    BayB32 data = new BayB32( );
    assertTrue( data.setFile( file.getPath( )));
    assertEquals( 3, data.currentTotal( ));
    for ( int i = 3; i >= 1; --i) {
      assertTrue( data.gotoCount( i));
      assertEquals( i, data.current( ));
      assertFits( data.filter, RINGS[i - 1]);
    }
  }

  @Test
  public void stepsSliderAndPlayModesStayWithinTheFile() throws Exception {
    BayTreeD data = new BayTreeD( );
    player.setDataSource( data);
    Components.choose( frame, ScanFiles.treeD( tmp.newFile( ), 7, 3, RINGS), true);

    click( "Step Forward");
    assertEquals( 2, data.current( ));
    // Two reverse steps from unit 2 stay at 1, the first unit.
    click( "Step Reverse");
    click( "Step Reverse");
    assertEquals( 1, data.current( ));
    slide.setValue( 4);
    assertEquals( "8000 in New BaySpring -- Ring 4 of 5", label( 1));
    assertFits( data.filter, RINGS[3]);

    // Each mode runs until Stop is selected; the forward modes end on unit 5 and the reverse modes
    // on unit 1.
    assertEquals( 5, play( "Forward"));
    assertEquals( 1, play( "Reverse"));
    assertEquals( 5, play( "Fast Forward"));
    assertEquals( 5, slide.getValue( ));
    assertEquals( 1, play( "Fast Reverse"));

    // the playback thread, started as Blue starts it, moves the slider on the event thread only
    List<Boolean> onEventThread = new CopyOnWriteArrayList<>( );
    // Records, for every slider change, whether it ran on the event thread; the Forward click
    // itself is made there with invokeAndWait, and the loop waits up to 5 s for Stop.
    slide.addChangeListener( e -> onEventThread.add( SwingUtilities.isEventDispatchThread( )));
    new Thread( player).start( );
    SwingUtilities.invokeAndWait( ( ) -> Components.find( frame, JRadioButton.class, "Forward").doClick( ));
    JRadioButton stop = Components.find( frame, JRadioButton.class, "Stop");
    for ( int i = 0; i < 100 && !stop.isSelected( ); ++i) Thread.sleep( 50);
    assertEquals( 5, slide.getValue( ));
    assertFalse( onEventThread.isEmpty( ) || onEventThread.contains( false));
  }

  @Test
  public void changeFileShowsTheChosenFileFromUnitOne() throws Exception {
    player.setDataSource( new BayB32( ));
    click( "Step Forward"); // a source with no file yet has no name to show
    File old = ScanFiles.b32( tmp.newFile( ), RINGS);
    Components.choose( frame, old, true);
    assertEquals( old.getAbsolutePath( ), label( 0));
    assertEquals( "1 in Old Baysprings log / Per Ring View 1 of 5", label( 1));
    click( "Step Forward");
    assertEquals( "2 in Old Baysprings log / Per Ring View 2 of 5", label( 1));

    BayTreeD data = new BayTreeD( );
    player.setDataSource( data);
    Components.choose( frame, ScanFiles.treeD( tmp.newFile( ), 7, 3, RINGS), true);
    // Choosing a file while on unit 4 resets to unit 1 and sets the slider maximum to the new
    // file's two units.
    slide.setValue( 4);
    File two = ScanFiles.treeD( tmp.newFile( ), 3, 2, RINGS[2], RINGS[4]);
    Components.choose( frame, two, true);
    assertEquals( two.getAbsolutePath( ), label( 0));
    assertEquals( "3000 in New BaySpring -- Ring 1 of 2", label( 1));
    assertEquals( 1, slide.getValue( ));
    assertEquals( 2, slide.getMaximum( ));
    assertFits( data.filter, RINGS[2]);

    // A cancelled choice keeps the current source and the unit on show.
    Components.choose( frame, old, false);
    assertEquals( two.getAbsolutePath( ), data.source( ));
    assertEquals( "3000 in New BaySpring -- Ring 1 of 2", label( 1));
  }

  private void click(String button) {
    Components.find( frame, JButton.class, button).doClick( );
  }

  private String label(int i) {
    return Components.all( frame, JLabel.class).get( i).getText( );
  }

  /** Selects the mode and runs the play loop until it presses Stop; returns the unit it ends on. */
  private int play(String mode) {
    Components.find( frame, JRadioButton.class, mode).doClick( );
    JRadioButton stop = Components.find( frame, JRadioButton.class, "Stop");
    // The passes stop early once Stop is selected; the limit of 20 bounds the loop, so a mode that
    // never stops fails the assertion instead of hanging.
    for ( int i = 0; i < 20 && !stop.isSelected( ); ++i) player.mainloop( );
    assertTrue( mode + " stops", stop.isSelected( ));
    return slide.getValue( );
  }
}
