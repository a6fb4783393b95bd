/*
 * Swing window that plays back a numbered sequence of data units from a PlayerInterface source.
 * The step buttons and slider move the source's position directly on the event thread, while the
 * radio buttons only set the shared volatile mode, which a separate thread in run() turns into
 * repeated mainloop() steps on the event thread. After every move synch() compares the source's
 * position with logCurrent and, when it differs, refreshes the slider, labels and total, then
 * repaints the Blue view if there is one. Change File swaps the file through setFile, and
 * setDataSource replaces the source.
 */
package blue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Player implements Runnable {

  /**
   * These values are also indexes into radioString and the order of the radio buttons.
   * ModeListener maps a button's text back to one of them.
   */
  private static final int FAST_REV=0;
  private static final int REV=1;
  private static final int STOP=2;
  private static final int FOR=3;
  private static final int FAST_FOR=4;
  final static String [] radioString = {"Fast Reverse", "Reverse", "Stop", "Forward", "Fast Forward"};

  /**
   * Written by ModeListener on the event thread and read by the playback thread, hence volatile.
   */
  private volatile int mode = STOP;
  private Dimension vpad10 = new Dimension(1,10);
  private JLabel idLabel;
  private JLabel fileLabel;
  private String filename = "No file selected";
  private JSlider slide;
  private JRadioButton stop;
  private PlayerInterface face;
  /**
   * Last position and total shown; synch() compares against them, so setting logCurrent to 0
   * forces the next synch() to refresh.
   */
  private int logCurrent = 0;
  private int curTotal = 0;
  private Blue blue;
  private JFrame frame;
  private String lastDir;

  public Player(JFrame frame, Blue blue) {
    this.frame = frame;
    this.blue = blue;
    Container cp  = frame.getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add("Center", createMainPanel());
    // Placeholder source until a file is chosen or setDataSource is called.
    face = new EmptyFile();
    synch();

  }

  JPanel createMainPanel() {
    JPanel mainP = new JPanel();
    mainP.setLayout(new BoxLayout(mainP, BoxLayout.Y_AXIS));
    mainP.add(Box.createRigidArea(vpad10));
    fileLabel = new JLabel("File name goes here");
    fileLabel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    mainP.add(fileLabel);
    mainP.add(Box.createRigidArea(vpad10));
    idLabel = new JLabel("please wait");
    idLabel.setAlignmentX(JComponent.CENTER_ALIGNMENT);
    mainP.add(idLabel);
    mainP.add(Box.createRigidArea(vpad10));
    mainP.add(createStepButtons());
    mainP.add(createSlider());
    mainP.add(createPlayButtons());
    return mainP;
  }

  JPanel createPlayButtons() {
    JPanel temp = new JPanel();
    temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
    ButtonGroup group = new ButtonGroup();
    ModeListener listener = new ModeListener();
    for(int i = 0; i <= FAST_FOR; i++) {
       // Stop starts selected to match the initial mode; it is kept in stop so code can press it.
       JRadioButton r =  new JRadioButton(radioString[i],  i == STOP);
       if (i == STOP) stop = r;
       // The command equals the button text, which ModeListener matches against radioString.
       r.setActionCommand(radioString[i]);
       r.setToolTipText(radioString[i]);
       r.addActionListener(listener);
       group.add(r);
       temp.add(r);
    }
    return temp;
  }

  JPanel createSlider() {
      JPanel temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.Y_AXIS));
      temp.add(Box.createRigidArea(vpad10));
      
      // Range 1 to 100 with value 1 until synch() sets the maximum to the source's total.
      JSlider j = new JSlider(JSlider.HORIZONTAL, 1, 100,1);
      slide = j;
      // This also fires when synch() moves the slider. That repeats gotoCount with the current
      // value, and synch() then finds nothing changed.
      j.addChangeListener(new ChangeListener() {
          public void stateChanged(ChangeEvent e) {
             JSlider source = (JSlider) e.getSource();
             face.gotoCount(source.getValue());
             synch();
          }
      });
      temp.add(j);
      return temp;
    
  }
  JPanel createStepButtons() {
      JPanel temp = new JPanel();
      temp.setLayout(new BoxLayout(temp, BoxLayout.X_AXIS));
      JButton j = new JButton("Step Reverse");
      j.setToolTipText("Steps one unit backwards");
      j.setMnemonic('r');
      j.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // Pressing Stop first makes ModeListener set mode to STOP, so the run loop does not
              // keep moving after a manual step.
              if (mode != STOP) stop.doClick();
              int myCurrent = face.current();
              // The position never goes below 1 here.
              if (myCurrent > 1) face.gotoCount(myCurrent-1);
              synch();
          }
        }
      );  
      temp.add(j);
      j = new JButton("Step Forward");
      j.setToolTipText("Steps one unit forward");
      j.setMnemonic('f');
      j.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if (mode != STOP) stop.doClick();
              // No upper bound is applied here; any limit comes from the source's gotoCount.
              face.gotoCount(face.current() + 1);
              synch();
          }
        }
      );
      temp.add(j);
      j = new JButton("Change File");
      j.setToolTipText("Change the data file");
      j.setMnemonic('c');
      j.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              // The chooser opens in the working directory first, later in the folder of the last
              // chosen file.
              if (lastDir == null) {
                  lastDir = System.getProperty("user.dir");
              }

              JFileChooser chooser = new JFileChooser(new File(lastDir));
              
                                  int returnVal = chooser.showDialog(frame, "Find Log Data File");
                                  if (returnVal == JFileChooser.APPROVE_OPTION) {
                                      File newFile = chooser.getSelectedFile();
                                      if (newFile != null) {
                                         // This local shadows the field; the field and file label
                                         // change only in synch().
                                         String filename = newFile.getAbsolutePath(); 
                                         lastDir = newFile.getParent().toString(); 
                                         // The position is reset only when setFile returns true;
                                         // the chosen path is printed either way.
                                         if (face.setFile(filename)) {
                                            // A zeroed position makes synch() show the new file
                                            // once unit 1 is loaded.
                                            logCurrent = 0;
                                            face.gotoCount(1);
                                            synch();
                                         }
                                         System.out.println("File is "+filename);
                                      } else {
                                         System.out.println("no file");
                                      }
                                  } else {
                                      System.out.println("New File Cancelled");
                                  }

          }
        }
      );
      temp.add(j);
      j = new JButton("Extra Button");
      j.setToolTipText("Close this window");
      j.setMnemonic('e');
      j.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
             // The action only prints a line to standard output.
             System.out.println("Extra");
          }
        }
      );
      temp.add(j);
     return temp;
 }
  public JFrame getFrame() {return frame;}

  public static void main(String[] args) {

    try {
       // If the look and feel cannot be set, the error is printed and the default stays.
       UIManager.setLookAndFeel(  UIManager.getCrossPlatformLookAndFeelClassName()); 
    } catch (Exception e) {
       System.out.println("Error loading L&F: " + e);
    }

    WindowAdapter listener = new WindowAdapter() {
           public void windowClosing(WindowEvent e) { System.exit(0); }};

    JFrame frame = new JFrame("Sample Systems -- Playback GUI");
    frame.addWindowListener(listener);

    // With no Blue view synch() skips the repaint; the playback thread starts after the window is
    // shown.
    Player cf = new Player(frame,null);
    frame.setSize(560,200);
    frame.show();
    (new Thread(cf)).start();

  }

  public void mainloop() {
    // Each call makes at most one move; at either end it presses Stop, which through ModeListener
    // sets mode to STOP so run() goes back to sleeping.
    switch(mode) {
      case REV:
         if (face.current() > 1) { 
             face.gotoCount(face.current() - 1);
             synch();
         } else {
            if (mode != STOP) stop.doClick();
         }
         break;
      case FOR:
         if (face.more()) { 
             face.gotoCount(face.current() + 1);
             synch();
         } else {
            if (mode != STOP) stop.doClick();
         }
         break;
      case FAST_FOR:
         if (face.more()) { 
             // Fast forward moves on 10 but stops at the last unit.
             int af = face.current() + 10;
             // Example: at 95 of 100, 105 is clamped to 100.
             if (af > face.currentTotal()) af = face.currentTotal();
             face.gotoCount(af);
             synch();
         } else {
            if (mode != STOP) stop.doClick();
         }
         break;
      case FAST_REV:
         if (face.current() > 1) { 
             // Example: at 7, 7 - 10 = -3 is raised to 1.
             int af = face.current() - 10;
             if (af < 1) af = 1;
                face.gotoCount(af);
             synch();
         } else {
            if (mode != STOP) stop.doClick();
         }
         break;
      default:  // mode is stop
    }
  }
  /**
   * The loop never ends because the current thread is never null. While stopped it sleeps 1 s, so
   * playback can start up to a second late. Otherwise it yields and steps as fast as it can. Each
   * step runs on the event thread, as the buttons' own steps do.
   */
  public void run() {
    Thread thisThread = Thread.currentThread();
    while (thisThread != null) {
       if (mode == STOP) {
          try {
             Thread.sleep(1000);
          } catch (InterruptedException ie) {}
       } else {
          Thread.yield();
       }
       try {
          // invokeAndWait blocks this thread until mainloop returns, so at most one step is
          // queued; any exception is printed and the loop goes on.
          SwingUtilities.invokeAndWait(new Runnable() {
             public void run() { mainloop(); }
          });
       } catch (Exception e) {
          System.err.println("Exception " + e);
       }
    }
  }

  public void setDataSource(PlayerInterface faceArg) {
      // No synch() here; the display changes on the next synch() only if the new source's position
      // differs from logCurrent.
      face = faceArg;
  }

  /**
   * Updates only when the position changed. The slider's value and maximum are set together, so
   * the value is not clamped to the old maximum and its listener never sees a stale value.
   */
  public void synch() {
    if (logCurrent != face.current()) {
       // The total is rechecked only when the position has changed.
       if (curTotal != face.currentTotal()) {
          curTotal = face.currentTotal();
          System.err.println("new current total = "+curTotal);
       }
       logCurrent = face.current();
       slide.getModel().setRangeProperties(logCurrent, 0, 1, curTotal,
                                           slide.getValueIsAdjusting());
       // Shows the source's id and type with the position, as in "... 3 of 40".
       idLabel.setText(face.id()+" in "+face.type() + " " + face.current() + " of " +
                       face.currentTotal());
       // The file label is updated only when the source name differs; a source with no file yet
       // has none.
       if (!Objects.equals(filename, face.source())) {
            filename = face.source();
            fileLabel.setText(filename);  
       }
    }
    // The repaint runs on every call, even when nothing changed.
    if (blue != null) blue.repaint();
  }


  class ModeListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      String command = e.getActionCommand();
      // A command not found in radioString leaves mode unchanged.
      for(int i = 0; i <= FAST_FOR; i++) {
         if(command.equals(radioString[i])) {
             mode = i;
             break;
         }
      }
    }
  }
}
