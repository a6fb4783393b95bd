package blue;

import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** Finds the components of a window for the tests, depth first, and answers the file chooser. */
final class Components {
  static <T extends Component> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>( );
    for ( Component k : c.getComponents( )) {
      if ( type.isInstance( k)) found.add( type.cast( k));
      if ( k instanceof Container) found.addAll( all( (Container) k, type));
    }
    return found;
  }

  /** The first of the type whose button or label text is text, or of any text when it is null. */
  static <T extends Component> T find(Container c, Class<T> type, String text) {
    for ( T k : all( c, type)) {
      String t = k instanceof AbstractButton ? ((AbstractButton) k).getText( )
          : k instanceof JLabel ? ((JLabel) k).getText( ) : null;
      if ( text == null || text.equals( t)) return k;
    }
    return null;
  }

  /** The first showing window that holds a component of the type, waiting up to 5 s for it. */
  static <T extends Component> T showing(Class<T> type) throws InterruptedException {
    for ( int i = 0; i < 100; ++i) {
      for ( Window w : Window.getWindows( ))
        if ( w.isShowing( ) && find( w, type, null) != null) return find( w, type, null);
      Thread.sleep( 50);
    }
    throw new AssertionError( "no window shows a " + type.getSimpleName( ));
  }

  /** Presses the player's Change File and approves file in the chooser, or cancels it. */
  static void choose(Container player, File file, boolean approve) throws Exception {
    JButton change = find( player, JButton.class, "Change File");
    SwingUtilities.invokeLater( change::doClick);
    JFileChooser chooser = showing( JFileChooser.class);
    SwingUtilities.invokeAndWait( ( ) -> {
      if ( approve) {
        chooser.setSelectedFile( file);
        chooser.approveSelection( );
      } else {
        chooser.cancelSelection( );
      }
    });
    SwingUtilities.invokeAndWait( ( ) -> { });
    assertFalse( chooser.isShowing( ));
  }
}
