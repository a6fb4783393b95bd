/*
 * Ends the JVM with status zero when any window this listener is attached to starts closing.
 */
package blue;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnClose extends WindowAdapter {
  public void windowClosing (WindowEvent e) { 
    System.exit( 0);
  }
}
