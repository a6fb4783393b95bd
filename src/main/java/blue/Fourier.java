package blue;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.vecmath.Point2f;

/**
 * This class handles the Fourier coefficients. The current model is:
 * <code>
 * r(theta) = coeff[0] + c[1]*sin(theta)  + c[2]*cos(theta) <br>
 * 	       + c[3]*sin(2*theta) + c[4]*cos(2*theta)     <br>
 * </code>
 */
public class Fourier {
  private final String sccsId = "@(#)Fourier.java	1.2 07/08/99";

  /**
   * This is the length of coeff. compute, its derivatives and gnuplotString spell out exactly five
   * terms, so changing this alone adds no harmonic.
   */
  public static final int F_LEVELS = 5;
  /**
   * This is the vertex count of curvePath and the divisor of π for the step in fourierValueCmp,
   * which therefore takes 2·TEST_POINTS = 128 samples.
   */
  private static final int TEST_POINTS = 64;

  private double x;
  private double y;
  /**
   * All entries are zero after construction, so fill32 and approxFill32 return 0 until a positive
   * radius is set.
   */
  private double[] coeff = new double[F_LEVELS];

  public Fourier(double X, double Y) {
    x = X;
    y = Y;
  }

  /**
   * Compute the place where a horizontal tangent line touches the 
   * top of the curve. Instead of solving for the roots of a quadratic
   * equation, we allow errors.
   */
  private double topApprox(double theta) {
    double delta = (Math.PI/32.);

    double newA, oldA, newV, oldV;
    // The value is the y offset r·sinθ. The walk goes in steps of π/32 (about 0.098 rad) each way
    // until the value strictly drops, so the result is only as fine as one step. Equal neighbours
    // keep the walk going.
    newA = theta; newV = Math.sin(newA)*compute(newA);
    double thetaV = newV;
    double bestAngle = newA;
    double bestValue = newV;
    do {
      oldA = newA; oldV = newV;
      newA = newA + delta; newV = Math.sin(newA)*compute(newA);
      if (newV > bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV < oldV));

    newA = theta; newV = thetaV;
    do {
      oldA = newA; oldV = newV;
      newA = newA - delta; newV = Math.sin(newA)*compute(newA);
      if (newV > bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV < oldV));
    return bestAngle;
  }
 
  /**
   * Compute the place where a horizontal tangent line touches the 
   * bottom of the curve. Instead of solving for the roots of a quadratic
   * equation, we allow errors.
   */
  private double botApprox(double theta) {
    double delta = (Math.PI/32.);

    double newA, oldA, newV, oldV;
    // This mirrors topApprox: it walks until r·sinθ strictly rises and keeps the lowest sample.
    newA = theta; newV = Math.sin(newA)*compute(newA);
    double thetaV = newV;
    double bestAngle = newA;
    double bestValue = newV;
    do {
      oldA = newA; oldV = newV;
      newA = newA + delta; newV = Math.sin(newA)*compute(newA);
      if (newV < bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV > oldV));

    newA = theta; newV = thetaV;
    do {
      oldA = newA; oldV = newV;
      newA = newA - delta; newV = Math.sin(newA)*compute(newA);
      if (newV < bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV > oldV));
    return bestAngle;
  }
 
  /**
   * Compute the place where a vertical tangent line touches the 
   * right side of the curve. Instead of solving for the roots of a
   * quadratic equation, we allow errors.
   */
  private double rightApprox(double theta) {
    double delta = (Math.PI/32.);

    double newA, oldA, newV, oldV;
    // The value is the x offset r·cosθ, searched as in topApprox.
    newA = theta; newV = Math.cos(newA)*compute(newA);
    double thetaV = newV;
    double bestAngle = newA;
    double bestValue = newV;
    do {
      oldA = newA; oldV = newV;
      newA = newA + delta; newV = Math.cos(newA)*compute(newA);
      if (newV > bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV < oldV));

    newA = theta; newV = thetaV;
    do {
      oldA = newA; oldV = newV;
      newA = newA - delta; newV = Math.cos(newA)*compute(newA);
      if (newV > bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV < oldV));
    return bestAngle;
  }

  /**
   * Compute the place where a vertical tangent line touches the 
   * left side of the curve. Instead of solving for the roots of a
   * quadratic equation, we allow errors.
   */
  private double leftApprox(double theta) {
    double delta = (Math.PI/32.);

    double newA, oldA, newV, oldV;
    // This mirrors rightApprox, keeping the lowest r·cosθ.
    newA = theta; newV = Math.cos(newA)*compute(newA);
    double thetaV = newV;
    double bestAngle = newA;
    double bestValue = newV;
    do {
      oldA = newA; oldV = newV;
      newA = newA + delta; newV = Math.cos(newA)*compute(newA);
      if (newV < bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV > oldV));

    newA = theta; newV = thetaV;
    do {
      oldA = newA; oldV = newV;
      newA = newA - delta; newV = Math.cos(newA)*compute(newA);
      if (newV < bestValue) { bestValue = newV; bestAngle = newA;}
    } while (!(newV > oldV));
    return bestAngle;
  }

  /**
   *  Secant search for where a vertical tangent line touches
   *  the curve. 
   */
  private double leftSecant(double theta1, double theta2)  {

    int i;
    double error = 0.00005;
    double next;
    double old1, old1F, old2, old2F;
    double new_ratio;

    old1 = theta1;
    // This is d/dθ of r·cosθ, and its zero is where the x offset peaks, i.e. a vertical tangent.
    // That is why this search serves both left and right.
    old1F = Math.cos(old1)*computePrime(old1) 
                     -  Math.sin(old1)*compute(old1);
    next = theta2;
    
    // At most 10 secant steps are taken. The loop stops once a step is under 0.00005 rad;
    // otherwise the last estimate is returned without further check.
    for (i = 0;  i < 10;  i++)  {
      old2 = old1;
      old2F = old1F;
      old1 = next;
      
      old1F = Math.cos(old1)*computePrime(old1) 
                     -  Math.sin(old1)*compute(old1);
      
      next = old1 - old1F * (old1 - old2) / (old1F - old2F);
      
      new_ratio = Math.abs(next - old1);
      if (new_ratio < error) 
	return(next);
    }
    return(next);
  }

  /**
   *  Secant search for where a horizontal tangent line touches
   *  the curve. 
   */
  private double topSecant(double theta1, double theta2)  {

    int i;
    double error = 0.00005;
    double next;
    double old1, old1F, old2, old2F;
    double new_ratio;

    old1 = theta1;
    // This is d/dθ of r·sinθ, and its zero gives a horizontal tangent, so this search serves both
    // top and bottom.
    old1F = Math.sin(old1)*computePrime(old1) 
               +  Math.cos(old1)*compute(old1);
    next = theta2;
    
    for (i = 0;  i < 10;  i++)  {
      old2 = old1;
      old2F = old1F;
      old1 = next;
      
      old1F = Math.sin(old1)*computePrime(old1) 
               +  Math.cos(old1)*compute(old1);
      
      next = old1 - old1F * (old1 - old2) / (old1F - old2F);
      
      new_ratio = Math.abs(next - old1);
      if (new_ratio < error) 
	return(next);
    }
    return(next);
  }

/**
 * Construct 32 vertices from the center plus the corner angles.
 */
private void fillFromCornerAngles32(double top, double bot, double left, 
  double right, Point2f[] s32) {
  // Points 0, 8, 16 and 24 land on right, top, left and bot. Each arc of 8 stops one step short of
  // its end angle, which the next arc starts on. s32 must hold at least 32 existing points, which
  // are overwritten in place.
  double DTheta = (top - right) / 8.;
  double Theta = right;
  int i, j;
  int c = 0;
  for (i=0,j=c; i<8; i++,j++) {
    double R = compute(Theta);
    s32[j].x = (float) ( R * Math.cos(Theta) +x );
    s32[j].y = (float) ( R * Math.sin(Theta) +y );
    Theta += DTheta;
  }
  DTheta = (left - top) / 8.;
  Theta = top;
  for (i=0; i<8; i++,j++) {
    double R = compute(Theta);
    s32[j].x = (float) ( R * Math.cos(Theta) +x );
    s32[j].y = (float) ( R * Math.sin(Theta) +y );
    Theta += DTheta;
  }
  // The arc from left to bot crosses the ±π seam, so it starts at left − 2π and walks upward. With
  // left = π and bot = −π/2 the step is (−π/2 − π + 2π)/8 = π/16, starting from −π.
  DTheta = (bot - left + (2.*Math.PI)) / 8.;
  Theta = left - (2.*Math.PI);
  for (i=0; i<8; i++,j++) {
    double R = compute(Theta);
    s32[j].x = (float) ( R * Math.cos(Theta) +x );
    s32[j].y = (float) ( R * Math.sin(Theta) +y );
    Theta += DTheta;
  }
  DTheta = (right - bot) / 8.;
  Theta = bot;
  for (i=0; i<8; i++,j++) {
    double R = compute(Theta);
    s32[j].x = (float) ( R * Math.cos(Theta) +x );
    s32[j].y = (float) ( R * Math.sin(Theta) +y );
    Theta += DTheta;
  }
}

  /**
   * Fill 32 points along the curve from approximate tangent angles.
   * Returns -1 on success, 0 if the radius or any angle is out of range.
   */
public int approxFill32(Point2f[] Dest) {
  double top, bot, left, right;

  double top0 = Math.PI/2.;
  double bot0 = -top0;
  double left0 = Math.PI;
  double right0 = 0;

  // The radius must lie in (0, 100]. It is also a divisor below, so zero is excluded first.
  if (coeff[0] <= 0.) return 0;
  if (coeff[0] > 100.) return 0;
  // Starting guesses shift by the first-harmonic ratio. For example, coeff[0] = 10 and coeff[2] =
  // 1 move top0 from π/2 to about 1.471.
  top0 += - coeff[2]/coeff[0];
  bot0 += coeff[2]/coeff[0];
  left0 += - coeff[1]/coeff[0];
  right0 += coeff[1]/coeff[0];

  /* Start from the tangent angles of the circle shifted by the
     first harmonic. */

  top = topApprox(top0);
  bot = botApprox(bot0);
  left = leftApprox(left0);
  right = rightApprox(right0);

  /* Each angle must stay at least 0.1 inside its half plane. */
  if (top > Math.PI-1./10.) return 0;
  if (top < 1./10.) return 0;
  if (bot > -1./10.) return 0;
  if (bot < -Math.PI+1./10.) return 0;
  if (left > 3*Math.PI/2-1./10.) return 0;
  if (left < Math.PI/2+1./10.) return 0;
  if (right > Math.PI/2-1./10.) return 0;
  if (right < -Math.PI/2+1./10.) return 0;

  // Dest is written only when all four angles pass the bounds above. On a 0 return it is left
  // untouched.
  fillFromCornerAngles32(top,bot,left,right,Dest);
  // ~0 is −1, the success value; 0 means failure.
  return ~(0);
}

  /**
   * Compute the area of the curve. If the curve is
   * a perfect circle, the area is pi*coeff[0]^2.
   */
public double area() {
	// The area is ½∫r² dθ over one turn: π·coeff[0]² plus π/2 times each other coefficient
	// squared. A circle of radius 2 gives 4π.
	return (2*coeff[0]*coeff[0]+coeff[1]*coeff[1]+coeff[2]*coeff[2]
	  +coeff[3]*coeff[3]+coeff[4]*coeff[4])*Math.PI/2.;
}

  /**
   * How far this curve is from a circle: the weighted first and
   * second harmonics relative to the mean radius.
   */
public double badness() {
	// The weights are 2 and 5, scaled by the mean radius. With coeff[0] = 10, first harmonic 1 and
	// second 0.5 the result is (2 + 2.5)/10 = 0.45.
	return (2*hypot(coeff[1],coeff[2])
		+5*hypot(coeff[3],coeff[4]))/coeff[0];
}

  /**
   * Like badness, without the contribution of the first harmonic.
   */
public double badness2() {
	// The weight is F_LEVELS, i.e. 5, matching the second-harmonic weight in badness; changing
	// F_LEVELS changes this score.
	return (F_LEVELS*hypot(coeff[3],coeff[4]))/coeff[0];
}

  /**
   * Distance from the old center to the center of mass.
   */
public double betterCenterOffset() {
	return hypot(coeff[1],coeff[2]);
}

  /**
   * X location of the center of mass.
   */
public double betterCenterX() { return x+coeff[2]; }

  /**
   * Y location of the center of mass.
   */
public double betterCenterY() { return y+coeff[1]; }

  /**
   * Second derivative of the fit with respect to theta.
   */
public double compute2Prime(double theta) {
      // Each second-harmonic term gains a factor 4 from differentiating twice, and the constant
      // coeff[0] drops out.
      return -coeff[1]*Math.sin(theta)
	-coeff[2]*Math.cos(theta)
	-4.*coeff[3]*Math.sin(2.*theta)
	-4.*coeff[4]*Math.cos(2.*theta);
}

  /**
   * First derivative of the fit with respect to theta.
   */
public double computePrime(double theta) {
	// The chain rule puts a factor 2 on the second-harmonic terms.
	return coeff[1]*Math.cos(theta)
	-coeff[2]*Math.sin(theta)
	+2.*coeff[3]*Math.cos(2.*theta)
	-2.*coeff[4]*Math.sin(2.*theta);
}

    /**
     * Evaluate this fourier function
     */
public double compute(double theta) {
	// The angle is in radians from +X, measured about (x, y). The five terms are spelled out and
	// do not follow F_LEVELS.
	return coeff[0]+
	coeff[1]*Math.sin(theta)
	+coeff[2]*Math.cos(theta)
	+coeff[3]*Math.sin(2.*theta)
	+coeff[4]*Math.cos(2.*theta);
}

  /**
   * Compute the Fourier distortion.
   */
public double distort() {
	return hypot(coeff[3],coeff[4]);
}

  /**
   * Draw the Fourier curve in an AWT Graphics2D context.
   */
public void endView(Graphics2D g2) {
	g2.draw(curvePath());
}

    /**
     * Fill 32 points along the curve, using secant searches for the
     * tangent angles. Returns -1 on success, 0 otherwise.
     */
public int fill32(Point2f[] s32) {
	double top0, bot0, left0, right0;
	double top, bot, left, right;
	int i;

    if (coeff[0] <= 0.) return 0;
    if (coeff[0] > 100.) return 0;
	if (coeff[0] > 0) {
	  top0 = Math.PI/2.;
	  bot0 = -top0;
	  left0 = Math.PI;
	  right0 = 0;
	  top0 += - coeff[2]/coeff[0];
	  bot0 += coeff[2]/coeff[0];
	  left0 += - coeff[1]/coeff[0];
	  right0 += coeff[1]/coeff[0];
	}
	else {
		/* uh-oh. */
	    for (i=0; i<F_LEVELS; i++) {
	      coeff[i] = 0.;
	    }
	    for (i=0; i<32; i++) {
		  s32[i].x = 0.f;
		  s32[i].y = 0.f;
	    }
		return 0;
	}

	/* Start from the tangent angles of the circle shifted by the
	   first harmonic. */

	top = topSecant(top0-1./10.,top0+1./10.);
	bot = topSecant(bot0-1./10.,bot0+1./10.);
	left = leftSecant(left0-1./10.,left0+1./10.);
	right = leftSecant(right0-1./10.,right0+1./10.);

	/* Each angle must stay at least 0.1 inside its half plane. */
	if (top > Math.PI-1./10.) return 0;
	if (top < 1./10.) return 0;
	if (bot > -1./10.) return 0;
	if (bot < -Math.PI+1./10.) return 0;
	if (left > 3*Math.PI/2-1./10.) return 0;
	if (left < Math.PI/2+1./10.) return 0;
	if (right > Math.PI/2-1./10.) return 0;
	if (right < -Math.PI/2+1./10.) return 0;

	// Points are written only after all four bounds above pass; on a 0 return s32 is unchanged.
	fillFromCornerAngles32(top,bot,left,right,s32);
	return ~(0);
}

  /**
   * Return address of internal coefficient array.
   */
public double[] getCoeff() { return coeff; }

  /**
   * Return the radius in the sense of a circle.
   */
public double getRadius() { return coeff[0]; }

  /**
   * Return the X location of the center.
   */
public double getX() { return x; }

  /**
   * Return the Y location of the center.
   */
public double getY() { return y; }

  /**
   * Return the fit as a string more or less suitable for gnuplot
   */
public String gnuplotString() {
	StringBuffer sb = new StringBuffer();
	sb.append(coeff[0]);
	sb.append("+"+coeff[1]+"* sin(x)");
	sb.append("+"+coeff[2]+"* cos(x)");
	sb.append("+"+coeff[3]+"* sin(2*x)");
	sb.append("+"+coeff[4]+"* cos(2*x)");
	return sb.toString();
}

  /**
   * Length of first harmonic.
   */
public double firstHarmonic() {
	return hypot(coeff[1],coeff[2]);
}

  /**
   * Force the coordinates of a 32-point array to be monotone
   * between its extreme points.
   */
private void forceMonotone32(Point2f[] In) {
  float Extreme = In[0].x;
  int i;
  for (i=1; i<=8; i++) {
    if (In[i].x > Extreme) In[i].x = Extreme;
    else Extreme = In[i].x;
  }
  Extreme = In[0].x;
  for (i=31; i>=24; i--) {
    if (In[i].x > Extreme) In[i].x = Extreme;
    else Extreme = In[i].x;
  }
  Extreme = In[16].x;
  for (i=17; i<=24; i++) {
    if (In[i].x < Extreme) In[i].x = Extreme;
    else Extreme = In[i].x;
  }
  Extreme = In[16].x;
  for (i=15; i>=8; i--) {
    if (In[i].x < Extreme) In[i].x = Extreme;
    else Extreme = In[i].x;
  }
  Extreme = In[8].y;
  for (i=9; i<=16; i++) {
    if (In[i].y > Extreme) In[i].y = Extreme;
    else Extreme = In[i].y;
  }
  Extreme = In[8].y;
  for (i=7; i>=0; i--) {
    if (In[i].y > Extreme) In[i].y = Extreme;
    else Extreme = In[i].y;
  }
  Extreme = In[24].y;
  for (i=25; i<=31; i++) {
    if (In[i].y < Extreme) In[i].y = Extreme;
    else Extreme = In[i].y;
  }
  if (In[0].y < Extreme) In[0].y = Extreme;
  Extreme = In[24].y;
  for (i=23; i>=16; i--) {
    if (In[i].y < Extreme) In[i].y = Extreme;
    else Extreme = In[i].y;
  }
}

  /**
   * Report points that lie beyond the extreme points 0, 8, 16 and 24.
   */
private void checkCorners(Point2f[] In) {
  double MaxX = In[0].x;
  double MinX = In[16].x;
  double MaxY = In[8].y;
  double MinY = In[24].y;
  for (int i=0; i<32; i++) {
    if (In[i].x > MaxX) System.err.println("MaxX at "+i);
    if (In[i].x < MinX) System.err.println("MinX at "+i);
    if (In[i].y > MaxY) System.err.println("MaxY at "+i);
    if (In[i].y < MinY) System.err.println("MinY at "+i);
  }
}

  /**
   * Compare two fourier objects to see if the coefficients match.
   */
public static int fourierCoeffCmp(Fourier F, Fourier G, double errBd) {
	int i;
	int error = 0;

	if (Math.abs(F.x-G.x) > errBd) {
	  error = 1;
	  System.err.println("X mismatch");
	}

	if (Math.abs(F.y-G.y) > errBd) {
	  error = 1;
	  System.err.println("Y mismatch");
	}

    for (i=0; i<F_LEVELS; i++) {
	  if (Math.abs(F.coeff[i]-G.coeff[i]) > errBd) {
	    error = 1;
	    System.err.println("Coeff["+i+"] mismatch");
      }
	}
	// The result is 1 if x, y or any coefficient differs by more than errBd, else 0. Every
	// mismatch is reported, not just the first.
	return error;

}

  /**
   * Compare two fourier objects to see if they give the same value.
   */
public static boolean fourierValueCmp(Fourier F, Fourier G, double errBd) {
	boolean error = false;
	double maxError = 0.;

	double thisError, thetaF, thetaG;
	double xF, yF, rF;
	double xG, yG, rG;

	double delta = Math.PI/TEST_POINTS;

    // For each sample of F, G is evaluated at the angle the F point makes from G's own center, so
    // curves with different centers are compared at the same point direction.
    for (thetaF=0;thetaF<2.*Math.PI;thetaF+=delta) {
      rF = F.compute(thetaF);
      xF = F.x+rF*Math.cos(thetaF);
      yF = F.y+rF*Math.sin(thetaF);
      thetaG = Math.atan2(yF-G.y,xF-G.x);
      rG = G.compute(thetaG);
      xG = G.x+rG*Math.cos(thetaG);
      yG = G.y+rG*Math.sin(thetaG);
      thisError = hypot(xF-xG,yF-yG);
	  if (thisError > maxError) maxError = thisError;

      if (thisError > errBd) {
        error = true;
      }
    }
	if (error) {
	  System.err.println("MaxError was "+maxError);
	}
	// true means some sample differed by more than errBd; false means a match.
	return error;
} 

  /**
   * The curve counts as convex if its badness is below one.
   */
public boolean isConvex() {
  return (badness() < 1.);
}

  /**
   * Sampling test for convexity. Returns false at the first sample
   * that fails.
   */
public boolean isConvex2() {

  double inc = 0.01;
  double f,r;
  // The loop runs a little past 2π in steps of 0.01, so the seam is sampled from both sides.
  for (f=0; f<=2*Math.PI+inc; f+=inc) {
    // A negative radius fails at once.
    if ((r=compute(f)) < 0.) return false;
    if (Math.abs(computePrime(f)) < 0.05) {
      if (compute2Prime(f) > r) return false;
    }
  }
  return true;
}

/**
 * Inscribe a circle in this shape.
 */
private double inscribeCircle(double OutX, double OutY) {
  double tempX[] = new double[TEST_POINTS];
  double tempY[] = new double[TEST_POINTS];
  double thatClose[] = new double[TEST_POINTS];
  double thisX, thisY;
  double thisE = .001;

  thisX = x;
  thisY = y;
  double min = 0;
  int i,j,k;
  for (i=0; i<TEST_POINTS; i++) {
    double theta = Math.PI/32.;
    double radius = compute(theta);
    tempX[i] = x+radius*Math.cos(theta);
    tempY[i] = y+radius*Math.sin(theta);
  }
  /* triplets of points at least a quarter of the samples apart */
  for (i=0; i<TEST_POINTS; i++) {
    for (j=i+TEST_POINTS/4; j<TEST_POINTS ; j++) {
      for (k= j+TEST_POINTS/4; k<TEST_POINTS ; k++) {
        double D1 = tempY[j]*tempX[k]+tempY[i]*tempX[j]-tempY[i]*tempX[k]
	        -tempX[j]*tempY[k]-tempX[j]*tempY[j]+tempX[i]*tempY[k];
        if (Math.abs(D1) < .01) continue; /* may divide by zero */
        thisX = tempX[j]*tempX[j]*(tempY[i]-tempY[k]);
        thisX += tempX[i]*tempX[i]*(tempY[k]-tempY[j]);
        thisX += tempX[k]*tempX[k]*(tempY[j]-tempY[i]);
        thisX += tempY[i]*tempY[i]*(tempX[j]-tempX[i]);
      }
    }
  }
  int maxCounts = 5;
  while (maxCounts-- > 0) {
    min = TEST_POINTS*2;
    for (j=0; j<TEST_POINTS; j++) {
	  thatClose[j] = hypot(tempX[j]-thisX,tempY[j]-thisY);
	  if (thatClose[j] < min) min = thatClose[j];
    }
    int count = 0;
    int index[] = new int[TEST_POINTS];
    for (j=0; j<TEST_POINTS; j++) {
      if (thatClose[j] < min+thisE) index[count++] = j;
    }
    if (count > 2) break;
  }
  OutX = thisX;
  OutY = thisY;
  return min;
}

/**
 * Inscribe a circle at the given center.
 */
private double inscribeRadius(double X, double Y) {
  double tempX, tempY;
  double tempR;
  double min, minT;

  min = 2*TEST_POINTS;
  minT = TEST_POINTS/4;

  if (!inside(X,Y)) return -1;

  int j = 0;
  for (j=0; j<TEST_POINTS; j++) {
    double theta = Math.PI/32.;
    double radius = compute(theta);
    tempX = x+radius*Math.cos(theta);
    tempY = y+radius*Math.sin(theta);
    tempR = hypot(tempX,tempY);
    if (tempR < min) {
      min = tempR;
      minT = theta;
    }
  }
  return min;
}

/**
 * Is the given point inside the curve.
 */
private boolean inside(double X, double Y) {
  double deltaX = X-x;
  double deltaY = Y-y;
  double radius = hypot(deltaX,deltaY);
  double theta = Math.atan2(deltaY,deltaX);
  // A point exactly on the curve counts as inside. At the center itself, atan2(0, 0) gives 0.
  boolean answer = radius <= compute(theta);
  return answer;
}

  /**
   * Length of the second harmonic.
   */
public double secondHarmonic() {
	return hypot(coeff[3],coeff[4]);
}

  /**
   * Length of the vector (a, b).
   */
private static double hypot(double a, double b) { 
  return Math.sqrt(a*a+b*b); 
}

/**
 * Angle of the major axis from +X.
 */
public double majorAngle() {
	return Math.atan2(coeff[3],coeff[4])/2.;
}

  /**
   * Length of the major axis. Like the radius of a circle.
   */
public double majorAxis() {
	// This is the mean radius plus the second-harmonic amplitude; minorAxis subtracts it. coeff[0]
	// = 10 with distortion 2 gives 12 and 8, so oblate is 8/12 ≈ 0.667.
	return coeff[0]+distort();
}

  /**
   * Length of the minor axis. Like the radius of a circle.
   */
public double minorAxis() {
	return coeff[0]-distort();
}

/**
 * Ratio of minor to major axis of the curve.
 */
public double oblate() {
	return minorAxis()/majorAxis();
}

  /**
   *  Rotate the coordinate system. This affects the location of the
   * center and the first and second harmonics.
   */
public void rotate(double CounterClockwiseAngleInRadians) {
	double T = CounterClockwiseAngleInRadians;
	double C = Math.cos(T);
	double S = Math.sin(T);
double NEW_X = x*C-y*S;
double NEW_Y = x*S+y*C;
x = NEW_X;
y = NEW_Y;
// Both new values are computed before either is stored, since each needs the old pair. The first
// harmonic turns by T and the second by 2T; the center turns about the origin, not about itself.
double C1 = C*coeff[1]+S*coeff[2];
double C2 = -S*coeff[1]+C*coeff[2];
coeff[1] = C1;
coeff[2] = C2;
	T *= 2.;
	C = Math.cos(T);
	S = Math.sin(T);
double C3 = C*coeff[3]+S*coeff[4];
double C4 = -S*coeff[3]+C*coeff[4];
coeff[3] = C3;
coeff[4] = C4;
}

  /**
   * Set the radius. Like in a circle.
   */
public void setRadius(double newr) { coeff[0] = newr; }

  /**
   * Set x.
   */
public void setX(double newx) { x = newx; }

  /**
   * Set y.
   */
public void setY(double newy) { y = newy; }

  /**
   * Set all the Fourier coefficients equal to zero.
   */
public void zeroCoeff() { 
  coeff[0] = 0.;
  coeff[1] = 0.; coeff[2] = 0.;
  coeff[3] = 0.; coeff[4] = 0.;
}

  /**
   * The number of terms in the Fourier fit.
   */
public int coeffLength() { return F_LEVELS; }

  /**
   * A polygonal circle outline.
   */
public GeneralPath circlePath() {
  GeneralPath p = new GeneralPath();
  double x = betterCenterX();
  double y = betterCenterY();
  double r = getRadius();
  // The circle is drawn about betterCenterX/Y, not (x, y), with 32 vertices π/16 apart.
  p.moveTo((float) (x+r), (float) y);
  double t;
  for (int i=1; i<32; i++) {
    t = i * Math.PI / 16.;
    p.lineTo((float) (x+r*Math.cos(t)), (float) (y+r*Math.sin(t)));
  }
  p.closePath();
  return p;
}

  /**
   * The Fourier fit as a polygonal path.
   */
public GeneralPath curvePath() {
	GeneralPath p = new GeneralPath();
	int i;
	double r0, t;
	r0 = compute(0);
	// There are 64 vertices starting from θ = 0, about (x, y); closePath joins the last back to
	// the first.
	p.moveTo((float) (x+(r0)), (float) y);
	for (i=1;i<TEST_POINTS;i++) {
      t = 2.*Math.PI * i / TEST_POINTS;
      r0 = compute(t);
	  p.lineTo((float) (r0*Math.cos(t)+x), (float) (r0*Math.sin(t)+y));
	}
	p.closePath();
	return p;
}

}
