/*
 * Builds the main window: a logo panel under a menu bar whose Data, View and Options menus tie
 * together the data source, the playback window and the end view. Choosing a data source passes a
 * new object to addRingSystem. On first use, addRingSystem creates the Player and its thread;
 * later it just shows the Player's window again. The source is then given to the player, and the
 * Options menu is rebuilt from the source's View2D. The fields data, player and endview are shared
 * by these handlers, and each stays null until the first menu action that sets it.
 */
package blue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public class Blue extends JApplet {
  Color bg = Color.white;

  URL gifURL;
  
  ArrayList views = new ArrayList ( 5);
  ArrayList edits = new ArrayList ( 5);
  
  /**
   * The data source now in use; addRingSystem sets it, and addView2D reads it so that an end view
   * opened later still shows the current source.
   */
  PlayerInterface data;
  Player player;

  /**
   * Stays null until View2D(End) is first chosen, which is why addRingSystem and repaint check it
   * before use.
   */
  RingDisplay2D endview;

  // where the User-Interface Machinery starts
  JMenuBar bar;
  JMenu options;

  /**
   * Empties the menu first, so that loading a second source replaces the old checkboxes rather
   * than adding to them. Each label j gets a checkbox whose starting tick comes from
   * getVisible2D(j).
   */
  private void addOptionMenu ( View2D s) {
    options.removeAll( );
    options.add( new JSeparator( ));
    int i = s.getLabel2D( ).size( );

    for ( int j = 0; j < i; ++j) {
      JCheckBoxMenuItem mi = new JCheckBoxMenuItem( s.getLabel2D(j), s.getVisible2D( j));
      mi.setBackground( bg);
      mi.addActionListener( new OptionListener( s, j, mi) );
      options.add( mi);
    }
  }

  /**
   * Each Data menu choice brings a new source object here, and that object replaces whatever was
   * in data. The same Player is kept across choices; only its source changes.
   */
  private void addRingSystem ( PlayerInterface ds) {
    data = ds;
    if ( endview != null) endview.loadView2D( data.getView2D( ));
    
    if ( player == null) {
      JFrame f = new JFrame("Playback Unit");
      player = new Player( f, this);
      f.setSize( 560, 200);
      f.show( );
      // Player is passed to a Thread, so it runs on its own thread at the lowest priority, apart
      // from the Swing event thread.
      Thread t = new Thread( player);
      t.setPriority( Thread.MIN_PRIORITY);
      t.start( );
    } else {
      player.getFrame( ).show( );
    }

    // Runs on both branches, after the player is sure to exist.
    player.setDataSource( data);
    addOptionMenu( data.getView2D( ));
  }

  /**
   * Called only while endview is null. If no source has been chosen yet, the view stays empty
   * until addRingSystem loads one into it.
   */
  private void addView2D ( ) {
    JFrame f = new JFrame("End View");
    endview = new RingDisplay2D( 24.0);
    f.getContentPane( ).add( endview);
    f.setSize( new Dimension(500,500));
    f.show( );
    if ( data != null) endview.loadView2D( data.getView2D( ));
  }

  // ********************* UI Part **********************
  public Blue ( JFrame frame) {
    getContentPane( ).setLayout( new BorderLayout( ));
    bar = createMenuBar( );
    getContentPane( ).add( bar, BorderLayout.NORTH);
    JPanel p = createMainPanel( );
    getContentPane( ).add( p, BorderLayout.CENTER);
  }
  
  public JPanel createMainPanel () {
    JPanel p = new JPanel( );
    p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS));

    // The logo is looked up by an absolute path on the classpath, next to this class's package.
    gifURL = Blue.class.getResource( "/blue/logo.gif");
    p.add( new JLabel( new ImageIcon( gifURL, "Tree-D Logo")));

    return p;
  }
  

  private JMenuBar createMenuBar () {
    JMenuBar menuBar;
    JMenu menu;
    JMenuItem menuItem;

    menuBar = new JMenuBar();
    menuBar.setBackground( bg);
    // a group of JMenuItems
    menu = menuBar.add(new JMenu("File"));
    menu.setBackground( bg);
    menu.setMnemonic('F');
    menu.getAccessibleContext().setAccessibleDescription("The standard 'File' application menu");
    menu.add( new javax.swing.JSeparator());
    menuItem = menu.add( new JMenuItem("Exit"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('x');
    menuItem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) { 
        System.exit( 0);
      }
    });
 
    //a group of JMenuItems
    menu = menuBar.add(new JMenu("Edit"));
    menu.setBackground( bg);
    menu.setMnemonic('E');
    menu.getAccessibleContext().setAccessibleDescription( "Change configuration parameters menu");
    menu.add( new javax.swing.JSeparator());
    menuItem = menu.add(new JMenuItem("Lumber"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('L');
    menuItem.addActionListener( new ActionListener( ) {
      public void actionPerformed (ActionEvent e) {
        System.err.println( "Lumber not ready");
      }
    });

    menuItem = menu.add(new JMenuItem("Parameters"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('P');
    menuItem.addActionListener( new ActionListener( ) {
      public void actionPerformed( ActionEvent e) {
        System.err.println( "Parameters not ready");
      }
    });

    //a group of JMenuItems
    menu = menuBar.add(new JMenu("Data"));
    menu.setBackground( bg);
    menu.setMnemonic('D');
    menu.getAccessibleContext().setAccessibleDescription( "Data source menu");
    menu.add(new javax.swing.JSeparator());

    // A fresh BayTreeD is made on every click, so choosing the same item twice replaces the
    // earlier object.
    menuItem = menu.add(new JMenuItem("Tree-D 3 Head Scanners -- Ring by ring"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('T');
    menuItem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) { 
        System.err.println( "3 head");
        addRingSystem( new BayTreeD( ));
      }
    });

    menuItem = menu.add(new JMenuItem("Old Baysprings Scanner -- Ring by ring"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('B');
    menuItem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed ( java.awt.event.ActionEvent e) { 
        System.err.println( "Old Baysprings");
        addRingSystem( new BayB32( ));
      }
    });

    // view menu 
    menu = menuBar.add(new JMenu("View"));
    menu.setBackground( bg);
    menu.setMnemonic('V');
    menu.getAccessibleContext().setAccessibleDescription( "Display output menu");
    menu.add( new javax.swing.JSeparator( ));
    
    menuItem = menu.add( new JMenuItem("View2D(End)"));
    menuItem.setBackground( bg);
    menuItem.setMnemonic('2');
    menuItem.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) { 
        System.err.println( "End View");
        // Only one end view is ever created; later clicks show its window again once closed.
        if ( endview == null) addView2D( );
        else SwingUtilities.getWindowAncestor( endview).show( );
      }
    });
  
    // Created empty; addOptionMenu fills it each time a source is loaded.
    options = menuBar.add( new JMenu( "Options"));
    options.setBackground( bg);
    options.setMnemonic('N');
    options.getAccessibleContext( ).setAccessibleDescription( "Display options menu");
 
    return menuBar;
  }

  // ******* boot *************************************************************

  /** Mainline **/
  public static void main ( String[] ignore) {
    JFrame f = new JFrame("Tree-D Systems");
    f.addWindowListener( new WindowAdapter()
      { public void windowClosing(WindowEvent e) { System.exit(0); } }
    );

    // The applet is used as an ordinary component inside a JFrame; closing the frame ends the JVM.
    Blue BlueThing = new Blue( f);
    f.getContentPane().add( BlueThing);

    f.pack();
    // Calling setSize after pack overrides the size pack chose.
    f.setSize( new Dimension(433, 232));
    f.show( );
  }

  /**
   * Overridden so that a repaint redraws only the end view, if it exists, and not the applet
   * itself.
   */
  public void repaint () {
   if ( endview != null) endview.repaint( );
  }

  // ****************** class for Menu
  class OptionListener implements ActionListener { 
    int index;
    View2D view;
    JCheckBoxMenuItem menuItem;
    /**
     * The checkbox state as last seen by this listener, used to ignore actions that leave it
     * unchanged.
     */
    boolean state;
    
    OptionListener ( View2D v, int i, JCheckBoxMenuItem m) {
      view = v;
      index = i;
      menuItem = m;
      state = menuItem.getState( );
    }

    public void actionPerformed ( ActionEvent e) {
      // Example: label 2 starts visible, so state is true; unchecking it gives false, which
      // differs, so visibility 2 is set to false and the end view is redrawn.
      if ( menuItem.getState( ) != state) {
        state = menuItem.getState( );
        view.setVisible2D( index, menuItem.getState( ));
        // OptionListener has no repaint of its own, so this call goes to the enclosing Blue's
        // repaint.
        repaint( );
      }
    }
  
  }
}
