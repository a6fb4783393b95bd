package blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

public class BlueTest {
  @Test
  public void mainWindowHasItsFiveMenusAndTheLogo() {
    JFrame f = new JFrame("Tree-D Systems");
    Blue blue = new Blue( f);
    f.getContentPane( ).add( blue);

    String[] menus = {"File", "Edit", "Data", "View", "Options"};
    assertEquals( menus.length, blue.bar.getMenuCount( ));
    for ( int i = 0; i < menus.length; ++i) assertEquals( menus[i], blue.bar.getMenu( i).getText( ));

    JPanel main = (JPanel) blue.getContentPane( ).getComponent( 1);
    ImageIcon logo = (ImageIcon) ((JLabel) main.getComponent( 0)).getIcon( );
    assertTrue( logo.getIconWidth( ) > 0);
    f.dispose( );
  }
}
