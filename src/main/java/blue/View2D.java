package blue;

import java.awt.Graphics2D;
import java.util.List;

/**
Suggested methods for drawing and naming abstract concepts in a X Window.
*/
public interface View2D
{
    /**
    Draw self to a graphics.
    */
    void draw2D (Graphics2D g2);
    /**
    Value of each label on the edit menu.
    */
    List getLabel2D ();
    /**
    Value of index label on the edit menu.
    */
    String getLabel2D (int index);
    /**
    Label to clearly identify self on intersecting views in Tree-d main window.
    */
    String getView2DLabel ();
    /**
    Booleans to initialize check boxes.
    */
    List getVisible2D ();
    /**
    Boolean to initialize check boxes.
    */
    boolean getVisible2D (int index);
    /**
    Use when user clicks on a check box.
    */
    void setVisible2D (int index, boolean v);
}
