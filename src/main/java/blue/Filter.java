/*
 * Fits a closed ring to scattered 2D scanner points. Points go into a fixed pool, are filtered,
 * and are converted to polar form around an estimated center. Radius as a function of angle is
 * then fit by least squares to a mean plus first and second harmonics, or to the mean and first
 * harmonic alone in circle mode. solve() is the main path: optional removal of short runs per
 * scanner, optional histogram trimming in x and y, then fastScan2 guesses a center, polarizes,
 * fits through Gram-Schmidt, weeds outliers and refits, and build32 asks the Fourier helper for a
 * 32-point outline. The data array, valid counts, center and coefficients are shared state that
 * each stage rewrites, so calls run as dataReset, optional range or center hint, dataAdd or
 * dataAdd3, solve, then the export and drawing methods.
 */
package blue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.vecmath.Point2f;

public class Filter implements View2D, Solve {
    private static final String sccsId = "@(#)Filter.java	1.2 07/20/99";

    /**
     * Capacity of data and of every basis row. dataAddItem does no bounds check, so more than 768
     * points added since the last dataReset throws ArrayIndexOutOfBoundsException.
     */
    private static final int MAX_DATA = 768;
    /**
     * Read by dataAddItem when a point is stored, and by solve, fastScan2 and polarizeAndRangeR.
     * Only setScannerRange sets it and only ClearScannerRange clears it; dataReset leaves it
     * alone.
     */
    private boolean rangeFilter = false;	// user has given a scanner range
    private boolean fiveMode = true;		// fit five Fourier terms, else a circle
    private boolean centerHint = false;		// user gives a center hint
	
    /**
     * Box kept by dataAddItem: x in [minX, maxX], y in (minY, maxY]. rangeXAndY also uses maxX to
     * shift x into non-negative histogram bins.
     */
    private double maxX;   // validate input data against this
    private double minX;
    private double maxY;
    private double minY;

    /**
     * Center for the polar conversion. It comes from setCenterHint, from fastScan2's first guess,
     * or from the Fourier helper's better center, which several export methods copy in.
     */
    private double offsetY;    // center point
    private double offsetX;

    /**
     * The DataEverything objects are made once and reused, and dataReset only resets counts.
     * AsciiRingFile and smoothRingArray sort this array in place, so the left, right and top index
     * ranges match it only before such a call.
     */
    private DataEverything[] data = new DataEverything[MAX_DATA];
    /**
     * radial holds the same objects as data; System.arraycopy copies references, so only the order
     * differs.
     */
    private DataEverything[] radial;  // sorted per angle
    /**
     * Rows of dataBasis hold 1, sinθ, cosθ, sin2θ, cos2θ per point, zeroed for invalid points so
     * those points add nothing to any inner product. basis is a working copy that Gram-Schmidt
     * overwrites. Row j of ortho gives basis row j as a combination of the original rows, with
     * nonzeros only in columns 0..j.
     */
    private double basis[][] = new double[5][MAX_DATA];   // Gram-Schmidt
    private double dataBasis[][] = new double[5][MAX_DATA]; // unmodified copy
    private double ortho[][] = new double[5][5];

    private Fourier f;		// compute Fourier coeff, circle fitting
    /**
     * Fit result in the order guess() uses: mean radius, sinθ, cosθ, sin2θ and cos2θ coefficients.
     */
    private double coeff[];		// compute Fourier coeff

    private int oldDataInCount;		// set by setDataInCount
    private int dataInCount;		// data in since last reset
    private int dataNum;		// elements in data[]
    /**
     * Rejection threshold passed to Histogram.island in both histogram filters; the constructor
     * sets it to 8.
     */
    private int percentile;		// outlier threshold	

    /**
     * numStartValidData counts valid points after the input filters. numEndValidData counts those
     * still valid after weeding, and validPerCent is their ratio.
     */
    private int numStartValidData;	// data start of weed phase or fast scan
    private int numEndValidData;	// start to end may be a dramatic change

    /**
     * Counted only in range mode inside polarizeAndRangeR, over every point valid or not. The
     * counts add up across calls until ScannerReport or ScannerReset clears them.
     */
    private int numLeft;		// data left of the center
    private int numRight;		// data right of the center

    /**
     * Kept by angleCheck in the unwrapped range [-π/2, 3π/2).
     */
    private double angleMax;	// angle extremes in data[]
    private double angleMin;
	
    private double validPerCent;	// end/start valid

    /**
     * Output outline of 32 points. It starts as the internal storage and may be swapped for a
     * caller's array by setOutputArray.
     */
    private Point2f s32[] ;	// computed from coeffs
    private Point2f storage[] = new Point2f[32];     
    private boolean goodFill;		// is s32[] usable?

    /**
     * In head mode dataAdd3 stores left points first, then right, then top. The three counts give
     * the index ranges that solve and draw2D use, and those ranges start at 0, so they match only
     * when dataAdd3 follows dataReset.
     */
    private boolean headmode = false;  // data comes from left, right and top scanners
    private int leftC;  // count of left side points
    private int rightC; // count of right side points
    private int topC;   // count of top points

    /**
     * Entry i labels the i-th guarded block in draw2D and matches visible2D[i]; both arrays hold
     * 13 entries and must stay in step with draw2D's order.
     */
    private String label2D[] = {
	"range in blue",
	"rejects in red",
	"good data in cyan",
	"center guess in red",
	"better center in blue",
	"best circle in blue",
	"good s32 in green",
	"bad s32 in red",
	"connect-the-dots data order in red",
	"connect-the-dots radial order in magenta",
	"connect-the-dots left scanner in blue",
	"connect-the-dots right scanner in magenta",
	"connect-the-dots top scanner in black",
    };
    private Boolean visible2D[] = {
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.FALSE,
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.FALSE,
	Boolean.FALSE,
	Boolean.TRUE,
	Boolean.TRUE,
	Boolean.TRUE,
    };
    String view2DLabel = "Filter One Ring View";

    /**
     * Sets up the Fourier helper at the origin and gives s32 and data non-null objects, because
     * every later write changes fields in place.
     */
    public Filter() {
	percentile = 8;
	f = new Fourier(0.0, 0.0);
	coeff = f.getCoeff();
	s32 = storage;
	for (int i=0; i<32; i++) s32[i] = new Point2f();
	for (int i=0; i<MAX_DATA; i++) data[i] = new DataEverything();
    }

    /**
     * Prints N points of an ellipse whose semi-axes are half the x gap between s32[0] and s32[16]
     * and half the y gap between s32[8] and s32[24]. The center is (0, b), so the lowest point
     * lies on y = 0. For example, s32[0].x = 5 and s32[16].x = -3 give a = 4.
     */
    public void AsciiAsBishadow(int N, PrintStream Out) {
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / N;
	double a = 0.5 * (s32[0].x - s32[16].x);
	double b = 0.5 * (s32[8].y - s32[24].y);
	double X = 0.0;
	double Y = b;
	for(int i=0; i<N; i++) {
	    Out.println((X + a * Math.cos(Theta)) + " " + 
			(Y + b * Math.sin(Theta)));
	    Theta = Theta + DeltaTheta;
	}
    }

    /**
     * Prints N points of a circle whose radius is half the y gap between s32[8] and s32[24]. The
     * center is (0, R), so the circle passes through the origin.
     */
    public void AsciiAsShadow(int N, PrintStream Out) {
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / N;
	double X = 0.0;
	double Y = 0.5 * (s32[8].y - s32[24].y);
	double R = Y;
	for(int i=0; i<N; i++) {
	    Out.println((X + R * Math.cos(Theta)) + " " + 
			(Y + R * Math.sin(Theta)));
	    Theta = Theta + DeltaTheta;
	}
    }

    /**
     * Resamples the ring at N equal angles from 0, interpolating radius linearly by angle. It
     * sorts data itself by angle, invalid points last, so data[0..numEndValidData) are the valid
     * samples in ascending angle; it needs at least one.
     * Before the first sample and after the last, interpolation runs across the wrap between the
     * last and first samples.
     */
    public void AsciiRingFile(int N, PrintStream Out) {
	// Recomputes the polar form around the helper's better center, replacing offsetX and offsetY
	// for later calls.
	angleReset();
        offsetX = f.betterCenterX();
        offsetY = f.betterCenterY();
	for(int i=0; i<dataNum; i++){
	    data[i].theta = Math.atan2((data[i].y-offsetY),
				       (data[i].x-offsetX));
	    data[i].r = hypot(data[i].x-offsetX, data[i].y-offsetY);
	    // Valid angles move from (-π, π] to [0, 2π). Invalid ones get 4π so the sort places them
	    // after every valid sample, which lastI relies on.
	    if (data[i].valid) {
		angleCheck(data[i].theta);
		if (data[i].theta < 0.0) 
		    data[i].theta = data[i].theta + 2*Math.PI;
	    } else {
		data[i].theta = 4*Math.PI; // outside circle range
	    }
	}
	// The sort reorders data for good; input order and scanner index ranges do not hold after
	// this.
	Arrays.sort(data, 0, dataNum, (a, b) -> Double.compare(a.theta, b.theta));
	threePointSmooth();
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / N;
	int lastI = numEndValidData-1;
	double lastR = data[lastI].r;
	double firstR = data[0].r;
	// Angular width of the wrap interval between the last and first samples. For example, first
	// 0.1 and last 6.1 give 0.1 - (6.1 - 2π) ≈ 0.283.
	double gap = data[0].theta - (data[lastI].theta-2*Math.PI);
	// alpha runs from 1 at the last sample's angle minus 2π down to 0 at the first sample,
	// blending lastR into firstR across the wrap.
	while(Theta < data[0].theta) {
	    double alpha = (data[0].theta - Theta) / gap;
	    double R = alpha*lastR + (1.0-alpha)*firstR;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out.println(X+" "+Y);
	    Theta = Theta + DeltaTheta;
	}
	int i = 0;
	// The inner loop advances i until data[i].theta ≤ Theta ≤ data[i+1].theta. Since Theta is
	// below data[lastI].theta, i+1 never passes the last valid sample.
	while(Theta < data[lastI].theta) {
	    while(data[i+1].theta < Theta) i++;
	    double alpha = (data[i+1].theta-Theta)
		/ (data[i+1].theta-data[i].theta);
	    double R = alpha*data[i].r + (1.0-alpha)*data[i+1].r;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out.println(X+" "+Y);
	    Theta = Theta + DeltaTheta;
	}
	// The 1e-6 margin stops rounding in the summed Theta from emitting a point at about 2π that
	// would repeat the one at 0.
	while(Theta < 2*Math.PI - 1e-6) {
	    // alpha is 0 at the last sample and reaches 1 at 2π plus the first angle, so R blends from
	    // lastR toward firstR.
	    double alpha = (Theta-data[lastI].theta) / gap;
	    double R = alpha*firstR + (1.0-alpha)*lastR;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out.println(X+" "+Y);
	    Theta = Theta + DeltaTheta;
	}
    }

    /**
     * Clears only the flag. The bounds stay, so a later setScannerRange is needed to filter again.
     */
    public void ClearScannerRange() {
	rangeFilter = false;
	return;
    }

    /**
     * a and b are read before the loop, so overwriting s32 in place does not change them partway
     * through; the result is the same ellipse as AsciiAsBishadow with N = 32.
     */
    public void FillAsBishadow() {
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / 32;
	double a = 0.5 * (s32[0].x - s32[16].x);
	double b = 0.5 * (s32[8].y - s32[24].y);
	double X = 0.0;
	double Y = b;
	for(int i=0; i<32; i++) {
	    s32[i].x = (float)(X+a*Math.cos(Theta));
	    s32[i].y = (float)(Y+b*Math.sin(Theta));
	    Theta = Theta + DeltaTheta;
	}
    }

    /**
     * R is read before the loop overwrites s32, giving the same 32-point circle as AsciiAsShadow.
     */
    public void FillAsShadow() {
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / 32;
	double X = 0.0;
	double Y = 0.5 * (s32[8].y - s32[24].y);
	double R = Y;
	for(int i=0; i<32; i++) {
	    s32[i].x = (float)(X+R*Math.cos(Theta));
	    s32[i].y = (float)(Y+R*Math.sin(Theta));
	    Theta = Theta + DeltaTheta;
	}
    }

    public void ScannerReport() {
	// Warns when either side has under 60% of the other. For example, left 50 and right 100 gives
	// 50 < 60. Both zero never warns, and the counts are cleared either way.
	if ((numLeft < 0.6*numRight) || (numRight < 0.6*numLeft)) {
	    System.err.print("Potential Scanner Problem:");
	    System.err.println("Points Left " + numLeft +
			       " Points Right " + numRight);
	}
	numRight = 0;
	numLeft = 0;
	return;
    }

    public void ScannerReset() {
	numRight = 0;
	numLeft = 0;
	return;
    }

    /**
     * theta is a local copy, so data keeps its own angle. Angles below -π/2 move up by 2π. For
     * example, -2.0 becomes about 4.28.
     */
    private void angleCheck(double theta) {
	if (theta < -Math.PI/2)
	    theta += 2*Math.PI;
	if(theta > angleMax)
	    angleMax = theta;
	if(theta < angleMin) 
	    angleMin = theta;
	return;
    }

    public double angleMax() {
	return angleMax;
    }
    public double angleMin() {
	return angleMin;
    }
    /**
     * Each bound starts at the opposite end of the range, so the first angleCheck sets both.
     */
    private void angleReset() {
	angleMax = -Math.PI/2;
	angleMin = 3*Math.PI/2;
    }

    /**
     * Prints N points on the helper's circle and also moves offsetX and offsetY to its better
     * center.
     */
    public void asciiCircleFile(int N, PrintStream Out) {
        offsetX = f.betterCenterX();
        offsetY = f.betterCenterY();
	double r = f.getRadius();
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / N;
	for(int i=0; i<N; i++) {
	    double X = offsetX+r * Math.cos(Theta);
	    double Y = offsetY+r * Math.sin(Theta);
	    Out.println(X+" "+Y);
	    Theta = Theta + DeltaTheta;
	}
    }

    /**
     * Prints every stored point, invalid ones included, in the current order of data.
     */
    public void asciiDataFile(PrintStream Out) {
	for(int i=0; i<dataNum; i++){
	    Out.println(data[i].x +" "+ data[i].y);
	}
    }

    /**
     * Averages |error| over valid points using numEndValidData as the divisor, and returns 0 when
     * none are valid. Errors come from the last weed() or circleErrors() call.
     */
    public double averageAbsoluteError() {
	double error =0;
	for (int i=0; i<dataNum; i++) {
	    if(data[i].valid)
		error = error + Math.abs(data[i].error);
	}
	if(numEndValidData > 0) error = error / numEndValidData;
	else error = 0.0;
	return error;
    }

    /**
     * Same as averageAbsoluteError but keeps the sign, so residuals above and below the fit can
     * cancel.
     */
    public double averageError() {
	double error =0;
	for (int i=0; i<dataNum; i++) {
	    if(data[i].valid)
		error = error + data[i].error;
	}
	if(numEndValidData > 0) error = error / numEndValidData;
	else error = 0.0;
	return error;
    }

    /**
     * Recomputes every angle around the helper's better center before sorting, so radial order
     * follows that center and not the first guess.
     */
    public void betterRadialSort() {
        offsetX = f.betterCenterX();
        offsetY = f.betterCenterY();
	for (int i=0; i<dataNum; i++)
	    data[i].theta = Math.atan2((data[i].y-offsetY),
				       (data[i].x-offsetX));
	radialSort();
	return;
    }

    /**
     * A cross one unit wide for centers; smallCross is 0.4 wide for data points.
     */
    private GeneralPath bigCross(float x, float y) {
	GeneralPath p = new GeneralPath();
	p.moveTo(x-0.5f, y); p.lineTo(x+0.5f, y);
	p.moveTo(x, y-0.5f); p.lineTo(x, y+0.5f);
	return p;
    }

    /**
     * validPerCent is set by fastScan2, so this must follow it. It needs at least 55% of the
     * points to survive weeding and at least 5 left. On those early returns goodFill keeps its
     * previous value; otherwise it is true only when fill32 returns -1.
     */
    public boolean build32() {
	if(validPerCent < 0.55)return false;  // too many bad (or rejects)
	if(numEndValidData < 5) return false; // not enough data
	goodFill = f.fill32(s32) == -1;
	return goodFill;
    }

    /**
     * Residual against the helper's circle for every point, invalid ones included; only valid
     * angles update the extremes.
     */
    public void circleErrors() {
	angleReset();
        offsetX = f.betterCenterX();
        offsetY = f.betterCenterY();
	double radius = f.getRadius();
	for (int i=0; i<dataNum; i++) {
	    data[i].r = hypot(data[i].x-offsetX, data[i].y-offsetY);
	    data[i].theta = Math.atan2((data[i].y-offsetY),
				       (data[i].x-offsetX));
	    data[i].error = data[i].r - radius;
	    if(data[i].valid) angleCheck(data[i].theta);
	}
    }

    private double compute(double theta) {
	return f.compute(theta);
    }
    private double computePrime(double theta) {
	return f.computePrime(theta);
    }

    /**
     * inArray holds x, y pairs starting at index. For example, index 4 and a count of 3 read
     * entries 4..9. Both valid counts are set to the total stored, and rangeXAndY or the polar
     * pass recount later.
     */
    public void dataAdd(float inArray[], int index, int newDataInCount) {
	for (int i=0; i<newDataInCount; i++) {
	    dataAddItem(inArray[index], inArray[index+1]);
	    index = index + 2;
	}
	numEndValidData = numStartValidData = dataNum;
        dataInCount = dataInCount + newDataInCount;
    }

    /**
     * Points are stored in the order left, right, top, matching the ranges that solve hands to
     * ruleOfFive.
     */
    public void dataAdd3(float inArray[], int index, int left,
			 int right, int top) {
	leftC = left; rightC = right; topC = top;
	int newDataInCount = left + right + top;
	for (int i=0; i<newDataInCount; i++) {
	    dataAddItem(inArray[index], inArray[index+1]);
	    index = index + 2;
	}
	numEndValidData = numStartValidData = dataNum;
        dataInCount = dataInCount + newDataInCount;
    }

    private void dataAddItem(double x, double y) {
	    data[dataNum].x = x;
	    data[dataNum].y = y;
	    // With the range on, a point is valid when x is in [minX, maxX] and y is in (minY, maxY].
	    // With bounds 0..10 on both axes, (3, 0) is rejected and (3, 10) is kept.
	    data[dataNum].valid = !rangeFilter 
		||    (y <= maxY
		       && y > minY
		       && x >= minX
		       && x <= maxX );
	    dataNum++;
    }
    
    /**
     * Connects points from start up to endPlus1, stopping early at dataNum.
     */
    private GeneralPath dataPath(int start, int endPlus1) {
	GeneralPath p = new GeneralPath();
	p.moveTo((float)data[start].x, (float)data[start].y);
	for(int i=start+1; i<dataNum && i<endPlus1; i++)
	    p.lineTo((float)data[i].x, (float)data[i].y);
	return p;
    }

    /**
     * Resets counts and the center hint only. Range, mode and head-mode settings stay, and the old
     * point objects are overwritten by the next adds.
     */
    public void dataReset() {
        dataInCount = 0;
        dataNum = 0;
	centerHint = false;
	return;
    }

    /**
     * Each block evaluates visible2D[j++] first, so j advances even when the second condition is
     * false and every block keeps its label index.
     */
    public void draw2D(Graphics2D g2) {      
	Color oldColor = g2.getColor();
	int j = 0;
	if(visible2D[j++]) {
	    g2.setColor(Color.blue);	
	    g2.draw(rangePath());
	}
	if(visible2D[j++] && numEndValidData < dataNum ) {
	    g2.setColor(Color.red);	
	    for(int i=0; i<dataNum; i++)
		if(! data[i].valid)
		    g2.draw(smallCross((float)data[i].x, (float)data[i].y));
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.cyan);	
	    for(int i=0; i<dataNum; i++)
		if(data[i].valid)
		    g2.draw(smallCross((float)data[i].x, (float)data[i].y));
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.red);
	    g2.draw(bigCross((float)offsetX, (float)offsetY));
	}
 	if(visible2D[j++] && f.betterCenterOffset() > 0) {
	    g2.setColor(Color.blue);
 	    g2.draw(bigCross((float)f.betterCenterX(),
 			     (float)f.betterCenterY()));
 	}
	if(visible2D[j++]) {
	    g2.setColor(Color.blue);	
	    g2.draw(f.circlePath());
	}
	if(visible2D[j++] && goodFill) {
	    g2.setColor(Color.green);
	    g2.draw(pathS32());
	}
	// When the fill failed, this block recomputes s32 from the helper's radius function, so
	// drawing itself can change s32.
	if(visible2D[j++] && !goodFill) {
	    g2.setColor(Color.red);
	    fillBadS32();
	    g2.draw(pathS32());
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.red);
	    g2.draw(dataPath(0, dataNum));
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.magenta);
	    g2.draw(radialDataPath());
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.blue);
	    if(headmode)  g2.draw(dataPath(0, leftC));
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.magenta);
	    if(headmode) g2.draw(dataPath(leftC, leftC+rightC));
	}
	if(visible2D[j++]) {
	    g2.setColor(Color.black);	
	    if(headmode) g2.draw(dataPath(leftC + rightC, 
					  leftC + rightC + topC));
	}
	g2.setColor(oldColor);
    }

    private void fastScan2() {
	int retrys = 1;
	double MaxDataY = 0.0, MinDataY = 666.0;
	double SumDataX = 0.0, SumDataY = 0.0;
        
	// A center hint means setCenterHint already set offsetX and offsetY, so the guess is skipped.
	if (!centerHint) {
	    if (rangeFilter) {
		for (int i=0; i<dataNum; i++) {
		    if(data[i].valid) {
			SumDataX += data[i].x; 
			MaxDataY = data[i].y > MaxDataY ? data[i].y : MaxDataY;
			MinDataY = data[i].y < MinDataY ? data[i].y : MinDataY;
		    }
		}
		// Dividing by at least 1 avoids division by zero when nothing is valid.
		offsetX = SumDataX / Math.max(numStartValidData, 1);
		// offsetY is the larger of maxY/1.90 and the midpoint of maxY and minY - 2. For valid y
		// from 10 to 30: 30/1.9 ≈ 15.79, (30 + 8)/2 = 19, so offsetY = 19.
		offsetY = MaxDataY / 1.90;
		MinDataY += -2;
		double NewAverage = (MaxDataY + MinDataY )/2.0;
		if ( NewAverage > offsetY) offsetY = NewAverage;
	    } else {	// no range
		for (int i=0; i<dataNum; i++) {
		    if(data[i].valid) {
			SumDataX += data[i].x; 
			SumDataY += data[i].y;
		    }
		}
		offsetX = SumDataX / Math.max(numStartValidData, 1);
		offsetY = SumDataY / Math.max(numStartValidData, 1);
	    }
	}
	f.setX(offsetX);
	f.setY(offsetY);
        
	// Computes r, θ and the raw basis around the guess; in range mode it also trims radius
	// outliers.
	polarizeAndRangeR();
        
	int count = 0;
	boolean recentered = false;
	while (true) {
	    // With under 5 valid points there is no harmonic fit. The mean radius becomes the only
	    // term, and it is 0 when no point is valid.
	    if (numEndValidData < 5) {
		double Radius = 0.0;
		int Points = 0;
		for (int i = 0; i < dataNum; i++) {
		    if (data[i].valid) {
			Radius += data[i].r;
			Points++;
		    }
		}
		if(Points>0) {
		    coeff[0] = Radius / Points;
		} else {
		    coeff[0] = 0.0;
		}
		coeff[1] = 0.0;
		coeff[2] = 0.0;
		coeff[3] = 0.0;
		coeff[4] = 0.0;
		break;
	    } else {
		if(fiveMode) {
		    loadFunctions5();
		    gramSchmidt5();
		    solveForFourier5();
		} else { // circle mode
		    loadFunctions3();
		    gramSchmidt3();
		    solveForFourier3();
		    // Circle mode recenters once if the fitted center lies more than 1% of the radius
		    // away. It then polarizes again, and continue skips the retry count so the refit is
		    // not counted.
		    if(!recentered) {
			double dist = f.betterCenterOffset()/f.getRadius();
			if (dist > 0.01) {  // 1/100
			    offsetX = f.betterCenterX();
			    offsetY = f.betterCenterY();
			    f.setX(offsetX);
			    f.setY(offsetY);
			    polarizeAndRangeR();
			    recentered = true;
			    continue;
			}
		    }
		}
	    }
	    // With retrys = 1 there is at most one weed pass: fit, weed, refit, then stop. The loop
	    // also stops when weed rejects nothing or fewer than 5 points remain.
	    count++;
	    if(count > retrys) break;
	    if(!weed()) break;
	    if(numEndValidData < 5) break;
	}
	validPerCent = (double)numEndValidData / numStartValidData;
    }
    
    public void fastb32Out(PrintStream Outfile)
    {
	Outfile.print(numStartValidData+" "+numEndValidData+" "
		      +(double)numEndValidData / numStartValidData
		      +" ");
	for(int i=0; i<5; i++)
	    Outfile.print(coeff[i]+" ");
	// Prints (2·|first harmonic| + 5·|second harmonic|) / mean radius, using the sin and cos pair
	// of each harmonic.
	double temp = (2.0*hypot(coeff[1],coeff[2])
		       + 5.0*hypot(coeff[3],coeff[4]))
	    / coeff[0];
	Outfile.print(temp);
	if(!goodFill) Outfile.print(" bad");
	Outfile.println();
    }
    
    public void fastb32OutRotate(PrintStream Outfile)
    {
	for(int i=0; i<5; i++)
	    Outfile.print(coeff[i]+" ");
	// temp1 is the ratio of second to first harmonic amplitude. The second harmonic a·sin2θ +
	// b·cos2θ peaks at 2θ = atan2(a, b), so halving gives its angle in θ. The degrees are
	// truncated to int before integer halving: 90.0 gives 45, and -91.5 gives -91, then -45.
	double temp1 = hypot(coeff[3],coeff[4])
	    / hypot(coeff[1],coeff[2]);
	int temp2 = (int)((180.0 * Math.atan2(coeff[3],coeff[4]))
			  / Math.PI);
	temp2 = temp2 / 2;
	Outfile.print(temp1+" "+temp2);
	if(!goodFill) Outfile.print(" bad");
	Outfile.println();
    }

    /**
     * Fills s32 at angles i·π/16 around the current offset using the helper's radius, and marks
     * the fill as not good.
     */
    private void fillBadS32() {
	for (int i=0; i<32; i++) {
	    double theta = (i*Math.PI)/16.0;
	    double R = f.compute(theta);
	    s32[i].x = (float)(R*Math.cos(theta) + offsetX);
	    s32[i].y = (float)(R*Math.sin(theta) + offsetY);
	}
	goodFill = false;
    }
   
    /**
     * Largest |error| among valid points; 0 when none are valid.
     */
    public double finalMaxError() {
	double error =0.0;
	for (int i=0; i<dataNum; i++) {
	    if(data[i].valid) {
		double temp = Math.abs(data[i].error);
		error = temp > error ? temp : error;
	    }
	}
	return error;
    }
    
    public double[] getCoeff() {
	return coeff;
    }

    public int getDataInCount() {
	return dataInCount;
    }

    public Fourier getFourier() {
	return f;
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array, so later setVisible2D changes
     * show through getVisible2D's list.
     */
    public List getLabel2D() {
	return Arrays.asList(label2D);
    }
    public String getLabel2D(int i) {
	return label2D[i];
    }

    public int getNumEndValidData() {
	return numEndValidData;
    }
    public int getNumStartValidData() {
	return numStartValidData;
    }

    public String getView2DLabel() {
	return view2DLabel;
    }

    public List getVisible2D() {
	return Arrays.asList(visible2D);
    }
    public boolean getVisible2D(int i) {
	return visible2D[i];
    }

    /**
     * Modified Gram-Schmidt on the first three basis rows: each row has its projection on earlier
     * rows removed, then is normalized. ortho is kept in step so the coefficients can be mapped
     * back to the raw functions. A row with zero norm over valid points yields NaN, so the fits
     * need at least a few valid points at distinct angles.
     */
    private void gramSchmidt3()
    {
	int i;
	for(i = 0; i < 5; i++)
	    for(int j = 0; j < 5; j++)
		ortho[i][j] = 0.0;
    
	ortho[0][0] = 1.0;
	ortho[1][1] = 1.0;
	ortho[2][2] = 1.0;
    
	for(int j =0 ; j < 3; j++)
	    {
		for(int k=0; k< j; k++)
		    {
			double Scaler = 0.0;
			for(i = 0; i< dataNum ; i++)
			    Scaler+= basis[k][i]*basis[j][i];
			for(i=0; i<dataNum; i++)
			    basis[j][i] -= Scaler*basis[k][i];
			ortho[j][0] -= Scaler*ortho[k][0];
			ortho[j][1] -= Scaler*ortho[k][1];
			ortho[j][2] -= Scaler*ortho[k][2];
		    }
		double Scaler=0.0;
		for(i=0; i<dataNum; i++)
		    Scaler+= basis[j][i]*basis[j][i];
		Scaler = Math.sqrt(Scaler);
		for(i=0; i<dataNum; i++)
		    basis[j][i] = basis[j][i]/Scaler;
		ortho[j][0] /= Scaler;
		ortho[j][1] /= Scaler;
		ortho[j][2] /= Scaler;
	    }
    }

    /**
     * Same process for all five rows; ortho row j ends up holding the combination of raw rows 0..j
     * that forms orthonormal row j.
     */
    private void gramSchmidt5()
    {
	int i, j;
	for(i = 0; i < 5; i++)
	    for(j = 0; j < 5; j++)
		ortho[i][j] = 0.0;
    
	ortho[0][0] = 1.0;
	ortho[1][1] = 1.0;
	ortho[2][2] = 1.0;
	ortho[3][3] = 1.0;
	ortho[4][4] = 1.0;
    
	for(j =0 ; j < 5; j++)
	    {
		for(int k=0; k< j; k++)
		    {
			double Scaler = 0.0;
			for(i = 0; i< dataNum ; i++)
			    Scaler+= basis[k][i]*basis[j][i];
			for(i=0; i<dataNum; i++)
			    basis[j][i] -= Scaler*basis[k][i];
			ortho[j][0] -= Scaler*ortho[k][0];
			ortho[j][1] -= Scaler*ortho[k][1];
			ortho[j][2] -= Scaler*ortho[k][2];
			ortho[j][3] -= Scaler*ortho[k][3];
			ortho[j][4] -= Scaler*ortho[k][4];
		    }
		double Scaler=0.0;
		for(i=0; i<dataNum; i++)
		    Scaler+= basis[j][i]*basis[j][i];
		Scaler = Math.sqrt(Scaler);
		for(i=0; i<dataNum; i++)
		    basis[j][i] = basis[j][i]/Scaler;
		ortho[j][0] /= Scaler;
		ortho[j][1] /= Scaler;
		ortho[j][2] /= Scaler;
		ortho[j][3] /= Scaler;
		ortho[j][4] /= Scaler;
	    }
    }
    
    /**
     * Evaluates the fitted radius at point k from the raw basis values; it is 0 for invalid
     * points, whose rows are zeroed.
     */
    private double guess(int k) {
	return coeff[0]*dataBasis[0][k]
	    + coeff[1]*dataBasis[1][k]
	    + coeff[2]*dataBasis[2][k]
	    + coeff[3]*dataBasis[3][k]
	    + coeff[4]*dataBasis[4][k];
    }

    private static double hypot(double a, double b) {
	return Math.sqrt(a * a + b * b);
    }

    /**
     * Compares stored coordinates and validity for each of f's points, printing every mismatch to
     * stderr instead of stopping at the first.
     */
    public static boolean isEqual(Filter f, Filter g) {
	boolean answer = true;
	if (f.dataNum != g.dataNum) {
	    System.err.println("Different Data Length");
	    answer = false;
	}
	for(int i=0; i<f.dataNum; i++) {
	    if(f.data[i].x != g.data[i].x
	       || f.data[i].y != g.data[i].y
	       || f.data[i].valid != g.data[i].valid) {
		System.err.println("Data mismatch at "+ i);
		answer = false;
	    }
	}
	return answer;
    }

    /**
     * Gram-Schmidt destroys basis, so each fit must first copy the raw functions back in.
     */
    private void loadFunctions3() {
	for(int j=0; j<3; j++)
	    for(int i=0; i<dataNum; i++)
		basis[j][i] = dataBasis[j][i];
    }
    private void loadFunctions5() {
	for(int j=0; j<5; j++)
	    for(int i=0; i<dataNum; i++)
		basis[j][i] = dataBasis[j][i];
    }
    
    /**
     * Closes the polygon back to s32[0].
     */
    private GeneralPath pathS32() {
	GeneralPath p = new GeneralPath();
	p.moveTo(s32[0].x, s32[0].y);
	for(int i=1; i<32; i++) {
	    p.lineTo(s32[i].x, s32[i].y);
	}
	p.closePath();
	return p;
    }
  
    /**
     * Only valid points get a new r, θ and raw basis row, so invalid points keep stale angles and
     * zeroed rows. At the end numEndValidData is reset to numStartValidData.
     */
    private void polarizeAndRangeR() {
	angleReset();
	if(rangeFilter) {
	    Histogram histogram = new Histogram();
	    double HFactor = 3;
	    int output[] = new int[2];
	    int i;
	    for (i=0; i<dataNum; i++) {
		if((data[i].x - offsetX) > 0.0) numRight++;
		else numLeft++;
		if (data[i].valid ) {
		    data[i].r = hypot(data[i].x-offsetX, data[i].y-offsetY);
		    data[i].theta = Math.atan2((data[i].y-offsetY),
					       (data[i].x-offsetX));
		    angleCheck(data[i].theta);
		    // Radii go into bins one third of a unit wide. For example, island bins 30..35 keep r
		    // in [10, 12).
		    int temp = (int)(HFactor * data[i].r);
		    histogram.hit(temp);
		    double Theta2 = 2.0 * data[i].theta;
		    dataBasis[0][i] = 1.0;
		    dataBasis[1][i] = Math.sin(data[i].theta);
		    dataBasis[2][i] = Math.cos(data[i].theta);
		    dataBasis[3][i] = Math.sin(Theta2);
		    dataBasis[4][i] = Math.cos(Theta2);
		} else {
		    zeroDataBasis(i);
		}
	    }
	    int rv = histogram.island(output, numStartValidData, percentile);
	    if(rv > 0 ) {
		int begin = output[0];
		int end = output[1];
		double front_value = begin / HFactor;
		double rear_value = (end+1) / HFactor;
		for(i=0; i < dataNum; i++) {
		    if((data[i].r < front_value 
			|| data[i].r >= rear_value) 
		       && data[i].valid) {
			data[i].valid =  false;
			numStartValidData--;
			zeroDataBasis(i);
		    }
		}
	    }
	} else {
	    for (int i=0; i<dataNum; i++) {
		if (data[i].valid ) {
		    data[i].r = hypot(data[i].x-offsetX, data[i].y-offsetY);
		    data[i].theta = Math.atan2((data[i].y-offsetY),
					       (data[i].x-offsetX));
		    double Theta2 = 2.0 * data[i].theta;
		    angleCheck(data[i].theta);
		    dataBasis[0][i] = 1.0;
		    dataBasis[1][i] = Math.sin(data[i].theta);
		    dataBasis[2][i] = Math.cos(data[i].theta);
		    dataBasis[3][i] = Math.sin(Theta2);
		    dataBasis[4][i] = Math.cos(Theta2);
		} else {
		    zeroDataBasis(i);
		}
	    }
	}
	numEndValidData = numStartValidData;
	return;
    }

    private GeneralPath radialDataPath() {
	GeneralPath p = new GeneralPath();
	radialSort();
	p.moveTo((float)radial[0].x, (float)radial[0].y);
	for(int i=1; i<dataNum; i++)
	    p.lineTo((float)radial[i].x, (float)radial[i].y);
	return p;
    }
    /**
     * Angles at or below -π/2 move up by 2π, giving the range (-π/2, 3π/2]. Only the radial copy
     * is sorted, in descending angle, and data keeps its input order. The copy spans the whole
     * array, but only the current unit's dataNum entries are sorted, into radial[0..dataNum).
     */
    public void radialSort() {
	for (int i=0; i<dataNum; i++) {
	    if(!data[i].valid)
		data[i].theta = Math.atan2((data[i].y-offsetY),
					   (data[i].x-offsetX));
	    // Moves angles into (-π/2, 3π/2], so the descending sort starts near 3π/2 and runs to just
	    // above -π/2.
	    if(data[i].theta <= -Math.PI/2)
		data[i].theta += 2*Math.PI;
	}
	radial = new DataEverything[data.length];
	System.arraycopy(data, 0, radial, 0, data.length);
	Arrays.sort(radial, 0, dataNum, new Comparator() {
		public int compare(Object o1, Object o2) {
		    // descending by angle
		    double rv = ((DataEverything)o2).theta - 
			((DataEverything)o1).theta;
		    
		    if (rv > 0.0)
			return 1;
		    else if (rv < 0.0)
			return -1;
		    else
			return 0;
		}
	    });
    }
    
    /**
     * Traces the left, bottom and right sides of the scanner box and leaves the top edge open.
     */
    private GeneralPath rangePath() {
	GeneralPath p = new GeneralPath();
	p.moveTo((float)minX, (float)maxY);
	p.lineTo((float)minX, (float)minY);
	p.lineTo((float)maxX, (float)minY);
	p.lineTo((float)maxX, (float)maxY);
	return p;
    }
    /**
     * x is shifted by maxX before unit binning so values down to -maxX land in non-negative bins.
     * With maxX 20, island bins 16 to 30 keep x in [-4, 11). Count starts from the points still
     * valid, so points the range or isolated-point filtering rejected stay uncounted.
     */
    private void rangeXAndY() {
	int i=0;
	int Count = dataNum;
	Histogram histogram = new Histogram();
	Histogram histy = new Histogram();
	int output[] = new int[2];
	for (i=0; i<dataNum; i++) {
	    // Histograms count every stored point, invalid ones included, but only points still valid
	    // are rejected and counted.
	    int temp = (int)(data[i].x + maxX);
	    histogram.hit(temp);
	    temp = (int)data[i].y;
	    histy.hit(temp);		
	    if(!data[i].valid) Count--;
	}
	if(histogram.island(output, dataNum, percentile) > 0 ) {
	    int begin = output[0];
	    int end = output[1];
	    double front_value =  begin - maxX;
	    double rear_value = end + 1 - maxX ;
	    for(i=0; i < dataNum; i++) {
		if(data[i].valid && (data[i].x < front_value || data[i].x >= rear_value)) {
		    data[i].valid =  false;
		    Count--;
		}}}   
	if(histy.island(output, dataNum, percentile) > 0 ) {
	    int begin = output[0];
	    int end = output[1];
	    // y bins are unshifted; the island [begin, end] keeps y in [begin, end + 1).
	    double front_value =  begin;
	    double rear_value = end + 1;
	    for(i=0; i < dataNum; i++) {
		if((data[i].valid) && (data[i].y >= rear_value
				       || data[i].y < front_value)) {
		    data[i].valid =  false;
		    Count--;
		}}}        
	numStartValidData = Count;
	numEndValidData = Count;
    }

    /**
     * Within [StartI, EndPlus1I), consecutive valid points form a run while each step moves less
     * than smallJump in both x and y. An invalid point or a larger step ends the run, and runs
     * shorter than five are invalidated. For example, with five = 5, three close points followed
     * by a jump lose all three.
     */
    private void ruleOfFive(int StartI, int EndPlus1I, int five, 
			    double smallJump) {
	int i;
	int count = 0;
	int invalidates = 0;
	for(i=StartI; i<EndPlus1I; i++) {
	    if(data[i].valid) {
		if (count == 0) {
		    count=1;  
		} else if (Math.abs(data[i-1].x-data[i].x) < smallJump &&
			Math.abs(data[i-1].y-data[i].y) < smallJump ) {
		    count++;
		} else {
		    if (count < five) {
			for(int j=0; j<count; j++) {
			    data[i-1-j].valid = false;
			    invalidates++;
			}
			count = 1;
		    } else count = 1;
		}
	    } else {				// invalid
		if (count < five) {
		    for(int j=0; j<count; j++) {
			data[i-1-j].valid = false;
			invalidates++;
		    }
		    count = 0;
		} else count = 0;
	    }
	}
	// The loop exits with i = EndPlus1I, so i-1-j walks back over the final run.
	if (count < five) {
	    for(int j=0; j<count; j++) {
		data[i-1-j].valid = false;
		invalidates++;
	    }
	}
	// Assumes numStartValidData still counts the points before this pass, as dataAdd3 leaves it.
	numStartValidData -= invalidates;
	numEndValidData = numStartValidData;
    }
    
    /**
     * dataReset clears the hint, so call this after the adds' reset and before solve.
     */
    public void setCenterHint(double X, double Y) {
	offsetX = X;
	offsetY = Y;
	centerHint = true;
    }

    public void setCircleMode() {
	fiveMode = false;
    }

    public void setDataInCount(int i) {
	oldDataInCount = i;
    }

    public void setFiveMode() {
	fiveMode = true;
    }

    public void setHeadmode(boolean value) {
	headmode = value;
	return;
    }

    /**
     * The array must hold at least 32 non-null points, since fills write their fields.
     */
    public void setOutputArray(Point2f[] storage) {
        s32 = storage;
    }

    public void setPercentile(int reject) {
        percentile = reject;
    }

    /**
     * Validity is decided when points are added, so the range must be set before dataAdd for
     * points to be checked against it.
     */
    public void setScannerRange(double MinX, double MaxX,
				double MinY, double MaxY) {
	rangeFilter = true;
	maxX = MaxX; minX = MinX; maxY = MaxY; minY = MinY;
	return;
    }

    public void setVisible2D(int i, boolean state) {
	visible2D[i] = Boolean.valueOf(state);
    }

    private GeneralPath smallCross(float x, float y) {
	GeneralPath p = new GeneralPath();
	p.moveTo(x-0.2f, y); p.lineTo(x+0.2f, y);
	p.moveTo(x, y-0.2f); p.lineTo(x, y+0.2f);
	return p;
    }
    
    /**
     * Same resampling as AsciiRingFile, but writes into Out, one entry per step of 2π/N from 0 to
     * just below 2π. Out needs that many non-null entries, and data is left sorted by angle.
     */
    public void smoothRingArray(Point2f[] Out, int N) {
	angleReset();
        offsetX = f.betterCenterX();
        offsetY = f.betterCenterY();
	for(int i=0; i<dataNum; i++){
	    data[i].theta = Math.atan2((data[i].y-offsetY),
				       (data[i].x-offsetX));
	    data[i].r = hypot(data[i].x-offsetX, data[i].y-offsetY);
	    if (data[i].valid) {
		angleCheck(data[i].theta);
		if (data[i].theta < 0.0) 
		    data[i].theta = data[i].theta + 2*Math.PI;
	    } else {
		data[i].theta = 4*Math.PI; // outside circle range
	    }
	}
	Arrays.sort(data, 0, dataNum, (a, b) -> Double.compare(a.theta, b.theta));
	threePointSmooth();
	double Theta = 0.0;
	double DeltaTheta = 2*Math.PI / N;
	int j = 0;
	int lastI = numEndValidData-1;
	double lastR = data[lastI].r;
	double firstR = data[0].r;
	double gap = data[0].theta - (data[lastI].theta-2*Math.PI);
	while(Theta < data[0].theta) {
	    double alpha = (data[0].theta - Theta) / gap;
	    double R = alpha*lastR + (1.0-alpha)*firstR;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out[j].x = (float)X; Out[j].y = (float)Y;
	    j++;
	    Theta = Theta + DeltaTheta;
	}
	int i = 0;
	while(Theta < data[lastI].theta) {
	    while(data[i+1].theta < Theta) i++;
	    double alpha = (data[i+1].theta-Theta)
		/ (data[i+1].theta-data[i].theta);
	    double R = alpha*data[i].r + (1.0-alpha)*data[i+1].r;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out[j].x = (float)X; Out[j].y = (float)Y;
	    j++;
	    Theta = Theta + DeltaTheta;
	}
	while(Theta < 2*Math.PI - 1e-6) {
	    double alpha = (Theta-data[lastI].theta) / gap;
	    double R = alpha*firstR + (1.0-alpha)*lastR;
	    double X = offsetX+R * Math.cos(Theta);
	    double Y = offsetY+R * Math.sin(Theta);
	    Out[j].x = (float)X; Out[j].y = (float)Y;
	    j++;
	    Theta = Theta + DeltaTheta;
	}
    }
    
    public boolean solve() {
	// Run-length filtering comes first, while data is still in scanner order, and rangeXAndY then
	// recounts from the surviving valid flags.
	if(headmode) {
	    // Left and right runs need 5 points with steps under 0.75; top runs need 4 with steps
	    // under 1.25.
	    ruleOfFive(0, leftC, 5, 0.75);  // drop isolated points
	    ruleOfFive(leftC, leftC+rightC, 5, 0.75);
	    ruleOfFive(leftC+rightC, leftC+rightC+topC, 4, 1.25);
	}
	if(rangeFilter) {
	    rangeXAndY();
	}
	fastScan2();
	return build32();
    }

    /**
     * Projects r onto the three orthonormal rows, then maps back through ortho into mean, sinθ and
     * cosθ coefficients. The second harmonic is zeroed so guess() uses only circle terms.
     */
    private void solveForFourier3() {
	double Scaler0 = 0.0;
	double Scaler1 = 0.0;
	double Scaler2 = 0.0;
        
	for (int i =0; i<dataNum; i++ ) {
	    Scaler0+=data[i].r*basis[0][i];
	    Scaler1+=data[i].r*basis[1][i];
	    Scaler2+=data[i].r*basis[2][i];
	}
        
	coeff[0] = Scaler0*ortho[0][0]+Scaler1*ortho[1][0]+Scaler2*ortho[2][0];
	coeff[1] = Scaler0*ortho[0][1]+Scaler1*ortho[1][1]+Scaler2*ortho[2][1];
	coeff[2] = Scaler0*ortho[0][2]+Scaler1*ortho[1][2]+Scaler2*ortho[2][2];
	coeff[3] = 0.0;
	coeff[4] = 0.0;
    }

    /**
     * Same projection with all five rows. Invalid points have zero basis values, so summing over
     * dataNum adds nothing for them.
     */
    private void solveForFourier5()
    {
	double Scaler0 = 0.0;
	double Scaler1 = 0.0;
	double Scaler2 = 0.0;
	double Scaler3 = 0.0;
	double Scaler4 = 0.0;
        
	for (int i =0; i<dataNum; i++ )
	    {
		Scaler0+=data[i].r*basis[0][i];
		Scaler1+=data[i].r*basis[1][i];
		Scaler2+=data[i].r*basis[2][i];
		Scaler3+=data[i].r*basis[3][i];
		Scaler4+=data[i].r*basis[4][i];
	    }
        
	coeff[0] = Scaler0*ortho[0][0]+Scaler1*ortho[1][0]+Scaler2*ortho[2][0]
	    +Scaler3*ortho[3][0]+Scaler4*ortho[4][0];
	coeff[1] = Scaler0*ortho[0][1]+Scaler1*ortho[1][1]+Scaler2*ortho[2][1]
	    +Scaler3*ortho[3][1]+Scaler4*ortho[4][1];
	coeff[2] = Scaler0*ortho[0][2]+Scaler1*ortho[1][2]+Scaler2*ortho[2][2]
	    +Scaler3*ortho[3][2]+Scaler4*ortho[4][2];
	coeff[3] = Scaler0*ortho[0][3]+Scaler1*ortho[1][3]+Scaler2*ortho[2][3]
	    +Scaler3*ortho[3][3]+Scaler4*ortho[4][3];
	coeff[4] = Scaler0*ortho[0][4]+Scaler1*ortho[1][4]+Scaler2*ortho[2][4]
	    +Scaler3*ortho[3][4]+Scaler4*ortho[4][4];
    }
    
    /**
     * On angle-sorted valid samples, each r becomes a weighted mean of the previous, itself and
     * the next sample. A neighbor's weight grows as its gap shrinks below 0.15 rad and is zero
     * beyond that, and the first and last samples are neighbors across the wrap. Gaps 0.05 and
     * 0.10 give weights 0.10, 0.15, 0.05, normalized to 1/3, 1/2, 1/6.
     */
    private void threePointSmooth() {
	int i = 0;
	int lastI = numEndValidData-1;
	double newJump =  data[0].theta - (data[lastI].theta-2*Math.PI);
	double oldR = data[lastI].r;
	for (; i< lastI; i++) {
	    double oldJump = newJump;
	    newJump = data[i+1].theta - data[i].theta;
	    double alpha = oldJump < 0.15 ? (0.15-oldJump) : 0.0;
	    double beta = 0.15;
	    double gamma = newJump < 0.15 ? (0.15-newJump): 0.0;
	    double total = alpha+beta+gamma;
	    alpha = alpha / total;
	    beta = beta / total;
	    gamma = gamma / total;	
	    double newR = oldR*alpha + data[i].r*beta + data[i+1].r*gamma;
	    // oldR saves the pre-smoothing radius so the next point blends unsmoothed values.
	    oldR = data[i].r;
	    data[i].r = newR;
	}
	double oldJump = newJump;
	newJump =  data[0].theta - (data[lastI].theta-2*Math.PI);
	double alpha = oldJump < 0.15 ? (0.15-oldJump) : 0.0;
	double beta = 0.15;
	double gamma = newJump < 0.15 ? (0.15-newJump): 0.0;
	double total = alpha+beta+gamma;
	alpha = alpha / total;
	beta = beta / total;
	gamma = gamma / total;	
	data[i].r = oldR*alpha + data[i].r*beta + data[0].r*gamma;
    }

    /**
     * Takes residuals of valid points against the fit, limits them to twice the residual standard
     * deviation, capped at 0.45, and rejects only positive residuals above the limit. Points
     * inside the fitted ring are never removed. For example, σ = 0.3 gives 0.6, capped to 0.45.
     * Returns true when anything was rejected, which triggers a refit.
     */
    private boolean weed() {
	double Threshold = 2.0;
	int rejects = 0;
	int i;
	if (dataNum < 2) return false;
	double SumErrorRR = 0.0;
	double SumErrorR = 0.0;
	for (i =0; i < dataNum; i++) {
	    if(data[i].valid) {
		data[i].error = data[i].r - guess(i);
		SumErrorR += data[i].error;
		SumErrorRR += data[i].error * data[i].error;
	    }
	}
	double ErrorStdDev = Math.sqrt((SumErrorRR - SumErrorR*SumErrorR
					/ dataNum)
				       / (dataNum - 1));
	double Limit = Threshold*ErrorStdDev;
	Limit = Limit > 0.45 ? 0.45 : Limit;
	for (i =0; i < dataNum; i++) {
	    if(data[i].valid &&  data[i].error > Limit) {
		rejects++;
		data[i].valid = false;
		zeroDataBasis(i);
	    }
	}
	numEndValidData -= rejects;
	return rejects > 0;
    }

    /**
     * Zeroing keeps a rejected point out of later projections, since the fits sum over every index
     * up to dataNum.
     */
    private void zeroDataBasis(int i) {
	dataBasis[0][i] = 0.0;
	dataBasis[1][i] = 0.0;
	dataBasis[2][i] = 0.0;
	dataBasis[3][i] = 0.0;
	dataBasis[4][i] = 0.0;
    }

}
