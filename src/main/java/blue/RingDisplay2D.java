/*
 * A Swing applet that paints a View2D in a coordinate system where y points up, rebuilt whenever
 * the component is resized. componentResized computes the transform, stroke and font scaling.
 * paint applies them and then hands drawing to the loaded view. Until the first resize the
 * transform is null, so paint only clears the background. main hosts the applet in a frame that
 * exits on close.
 */
package blue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class RingDisplay2D extends JApplet implements ComponentListener
{
    RingDisplay2D self;
    View2D view = null;
    private Thread thread;
    private AffineTransform at;
    private AffineTransform fontTransform;
    private Font scaledFont;
    private Stroke stroke;
    /**
     * Number of user units that fit across the smaller of the panel's width and height.
     */
    private double viewSize = 15;

    public RingDisplay2D ()
    {
        init ();
    }

    public RingDisplay2D (double viewSize)
    {
        this.viewSize = viewSize;
        init ();
    }

    public void clear ()
    {
        Dimension d = getSize ();
        // The Graphics from getGraphics is owned here, so it is disposed after filling.
        Graphics g = getGraphics ();
        Color oldColor = getForeground ();
        g.setColor (getBackground ());
        g.fillRect (0, 0, (int) d.getWidth (), (int) d.getHeight ());
        g.setColor (oldColor);
        g.dispose ();
    }

public void componentHidden (ComponentEvent e)
{
}

public void componentMoved (ComponentEvent e)
{
}

public void componentResized (ComponentEvent e)
{
    Dimension d = getSize ();
    double h = d.getHeight ();
    double w = d.getWidth ();
    // Pixels per user unit; for a 400 by 300 panel with viewSize 15, s is 300/15 = 20.
    double s = Math.min (h, w) / viewSize;
    at = new AffineTransform ();
    // Combined, a user point (x, y) lands at pixel (s*x + w/2, 0.95*h - s*y), so the origin sits
    // centered horizontally and 5% above the bottom, with y growing upward.
    at.scale (1, -1);
    at.translate (w/2, -0.95*h);
    at.scale (s, s);
    // Stroke width is divided by the scale so lines stay one pixel wide.
    stroke = new BasicStroke ((float) (1/s));
    fontTransform = new AffineTransform ();
    // Undoes both the scale and the y flip so text draws upright at its normal pixel size.
    fontTransform.scale (1/s, -1/s);
    // Forces paint to derive a new font for the new scale.
    scaledFont = null;
}

public void componentShown (ComponentEvent e)
{
}

    public void init ()
    {
        setBackground (Color.white);
        self = this;
        addComponentListener (this);
    }

    public void loadView2D (View2D view)
    {
        this.view = view;
    }

    /** show what the applet would look like in a panel */
    public static void main (String[] argv)
    {
        RingDisplay2D demo = new RingDisplay2D ();
        demo.init ();
        JFrame f = new JFrame("Tree-D Demo");
        f.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {System.exit(0);}
            });
        f.getContentPane().add(demo);
        f.pack();
        f.setSize(new Dimension(400,400));
        f.show();
    }

    public void paint (Graphics g)
    {
        Color oldColor = getForeground ();
        g.setColor (getBackground ());
        Dimension d = getSize ();
        g.fillRect (0, 0, (int) d.getWidth (), (int) d.getHeight ());
        g.setColor (oldColor);

        // Before the first resize no transform exists, so nothing beyond the background is drawn.
        if (at == null) {
            System.err.println ("Null Transform");
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        g2.setTransform (at);
        g2.setStroke (stroke);
        // The font is derived once per resize and reused on later paints.
        if (scaledFont == null) {
            scaledFont = g2.getFont ().deriveFont (fontTransform);
        }
        g2.setFont (scaledFont);
        if (view != null) {
            view.draw2D(g2);
        }
    }
}
