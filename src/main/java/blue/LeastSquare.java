/*
 * Fits a polynomial of degree zero to three to paired float samples by least squares, then
 * evaluates and prints it. reset builds the normal-equation matrix of power sums of x beside an
 * identity block in inverse, inverts it in place by Gauss-Jordan elimination, and multiplies the
 * inverse by sums of y times powers of x to get coeff. The matrix depends only on x, so
 * changeDepVar keeps the inverse and reruns only that last step for new y values. value, residue,
 * quadMaxMinPos and gnuplotString all read coeff and the stored data.
 */
package blue;

public class LeastSquare {

   private int     degree;
   private int     dataCount;
   /**
    * numCoeff is degree+1 and must not exceed this, so degree may range from 0 to 3 and the power
    * sums need at most 2*MAX_COEFF slots.
    */
   private final int MAX_COEFF = 4;
   /**
    * Augmented matrix: the left numCoeff columns hold the normal matrix and the right numCoeff
    * columns start as the identity; after invert() the right half holds the inverse.
    */
   private double [][]inverse = new double[MAX_COEFF][2*MAX_COEFF];
   float [] xData;
   float [] yData;
   /**
    * coeff[i] multiplies x to the power i; coeff() hands out this same array, which every later
    * fit overwrites.
    */
   private double []coeff = new double[MAX_COEFF];
   private static final String sccsId = "@(#)LeastSquare.java\t1.1 05/20/99";

   /** constructor without data */
   public LeastSquare() { 
      // With no data coeff stays all zero, so value returns 0 for any X.
      degree = 0;
      dataCount = 0;
   }

   /** constructor for the actual performer of the operation */
   public LeastSquare(float[] indepVar, float[] depVar, 
         int count, int deg) {
        reset(indepVar, depVar, count, deg);  
   }
   /**  reuses the same inverted matrix to do another least square
    *   calculation with new dependent values
    */
   public void changeDepVar(float[]depVar) {
       // The new array must pair with the stored xData and hold at least dataCount values, since
       // the inverse was built from those x values.
       yData =  depVar;
       makeCoeff();
   }

   public double [] coeff() {return coeff;} 

   public double coefficient(int i) {return coeff[i]; }

   /** this prints out the equation in a form 
    * that gnuplot can use.  No extra punctuation or
    *  means.
    */
   public void gnuplotString() {
      System.out.print(coeff[0]);
      for(int i=1; i<=degree; i++) {
        // With degree 1 and coeff {5, -0.5} this prints 5.0+-0.5*x**1.
        System.out.print("+"+coeff[i]+"*x**"+i);
      }
      System.out.print("\n");
   }

   private void invert() { 
      int numCoeff = degree+1;
      for (int j = 0; j < numCoeff; j++) {
        double max;
        int maxIndex;
        // Partial pivoting: the row at or below j with the largest signed entry in column j is
        // swapped into row j.
        max = inverse[j][j];
        maxIndex = j;
        for(int i = j+1; i < numCoeff; i++) {
                double temp;
                if ((temp =  inverse[i][j]) > max) {
                  max = temp;
                  maxIndex = i;
                }
        }
        if (maxIndex != j) {   // exchange the two rows
          double temp;
          for (int k = 0; k < 2 * numCoeff; k++) {
             temp = inverse[j][k];
             inverse[j][k] = inverse[maxIndex][k];
             inverse[maxIndex][k] = temp;
          }
        }
        // Column j is cleared from every other row, above and below, so after all columns the left
        // block is diagonal.
        for(int i = 0; i < numCoeff; i++) {
             if ( i != j) {
                double multi = inverse[i][j]/inverse[j][j];
                for (int k = 0; k < 2 * numCoeff; k++) {
                   inverse[i][k] -= multi * inverse[j][k];
                }
             }
        }
      }
      // Dividing each row by its diagonal turns the right block into the inverse; the diagonal is
      // set to 1 last because it was the divisor.
      for(int i = 0; i < numCoeff; i++) {
         for (int j = 0; j < 2*numCoeff; j++) {
             if (j!=i) {
               inverse[i][j] /= inverse[i][i];
             }
         }
         inverse[i][i] = 1.0;
      }
    }

   public static void main(String[] args) {
/* example data */
      float []X = new float[5];
      // X[0] keeps its default 0, so the first point is (0, 5).
      X[1] = 3;
      X[2] = 4;
      X[3] = 5;
      X[4] = 10;


      float []Y = new float[5];
      Y[0] = 5;
      Y[1] = 4;
      Y[2] = 3.5f;
      Y[3] = 3;
      Y[4] = 0.50f;


      float []Z = new float[5];
      // Z is Y shifted up by 100 and W is Y doubled, so the same inverse is reused for three fits
      // of one set of x values.
      Z[0] = 5+100;
      Z[1] = 4+100;
      Z[2] = 3.5f+100;
      Z[3] = 3+100;
      Z[4] = 0.50f+100;

float []W = new float[5];
      W[0] = 2*5+0;
      W[1] = 2*4+0;
      W[2] = 2*3.5f+0;
      W[3] = 2*3+0;
      W[4] = 2*0.5f+0;



/* another example*/      
      float []X1 = new float[4];
      X1[0] = -2;
      X1[1] = -1;
      X1[2] = 1;
      X1[3] = 2;
      
/* another example*/            
      float []Y1 = new float[4];
      Y1[0] = 2;
      Y1[1] = 0;
      Y1[2] = 0;
      Y1[3] = 2;

/* another example*/      
      float []X2 = new float[8];
      X2[0] = -4;
      X2[1] = -3;
      X2[2] = -2;
      X2[3] = -1;
      X2[4] = 1;
      X2[5] = 2;
      X2[6] = 3;
      X2[7] = 4;      
/* another example*/            
      float []Y2 = new float[8];
      Y2[0] = 2;
      Y2[1] = 0;
      Y2[2] = 2;
      Y2[3] = 0;
      Y2[4] = 0;
      Y2[5] = 2;
      Y2[6] = 0;
      Y2[7] = 2;

// linear fit with several dependent variables
     LeastSquare LS = new LeastSquare(X,Y,5,1); 
     System.out.println("residue = "+LS.residue());
     LS.gnuplotString();
     LS.changeDepVar(Z);
     System.out.println("residue = "+LS.residue());
     LS.gnuplotString();
     LS.changeDepVar(W);
     System.out.println("residue = "+LS.residue());
     LS.gnuplotString();



// test parabola data [-2,-1,1,2]
     LeastSquare LS2 = new LeastSquare(X1,Y1,4,1); 
     System.out.println("residue = "+LS2.residue());
     LS2.gnuplotString();

// test alternating data [-4,-3,-2,-1,1,2,3,4]
     LeastSquare LS3 = new LeastSquare(X2,Y2,8,1); 
     System.out.println("residue = "+LS3.residue());
     LS3.gnuplotString();
   }

   /**
    * Solves the normal equations by multiplying the inverted right half of inverse by the vector
    * of sums of y*x^i.
    */
   private void makeCoeff() {
      int numCoeff = degree+1;
   // make an array sum(y*x**i) for each power i over all points
      double[] x123y = new double[MAX_COEFF]; 
      
      for(int i = 0; i < numCoeff; i++) {  // work to construct array
         x123y[i] = 0.0;  //init sum
      }
      for(int p = 0; p < dataCount; p++) { //for each data point
          // temp steps through x^0, x^1, x^2 for this point.
          double temp = 1.0;
          for (int i = 0; i < numCoeff; i++) {
              x123y[i] += temp*yData[p]; 
              temp *= xData[p];
          }
      }
      for (int i = 0; i < numCoeff; i++) {
          coeff[i] = 0.0;
          for (int j = 0; j < numCoeff; j++) {
               coeff[i] += inverse[i][numCoeff+j]*x123y[j]; 
          }
      }
  }

   private void makeMatrix() {  //needs to read data into the matrix
      double[] x123 = new double[2*MAX_COEFF];

      // Entries i+j with i and j up to degree need power sums up to x^(2*degree); for degree 1
      // x123 becomes {n, sum x, sum x^2} and the matrix [[n, sum x], [sum x, sum x^2]].
      int power = 2*degree+1;
      int numCoeff = degree+1;
      
      for(int i = 0; i < power; i++) {  // work to construct x123
         x123[i] = 0.0;
      }
      for(int p = 0; p < dataCount; p++) { //for each data point
           double  temp = 1.0;
           for (int i = 0; i < power; i++) {
              x123[i] += temp; 
              temp *= xData[p];
           }
      }
      for (int i = 0; i < numCoeff; i++) {
          for (int j = 0; j < numCoeff; j++) {
               inverse[i][j] = x123[i+j];
          }
          for (int j = numCoeff; j < 2*numCoeff; j++) {
               inverse[i][j] = 0.0;
          }
          inverse[i][ numCoeff+i] = 1.0;
      }
   }

   public double quadMaxMinPos() {
      // Vertex of c0 + c1*x + c2*x^2; it needs degree at least 2 and a nonzero coeff[2].
      return -coeff[1]/(2.*coeff[2]);
   }

   public void reset(float []indepVar, float []depVar, int count, int deg) {
      // The caller's arrays are stored, so later changes to them affect residue and changeDepVar
      // results.
      xData = indepVar;
      yData = depVar;
      dataCount = count;
      degree = deg;
      // makeCoeff reads the inverted right half, so the order must be makeMatrix, invert,
      // makeCoeff.
      makeMatrix();
      invert();
      makeCoeff();
   }

   public double residue() {
      // Ratio of squared error to the spread of y about its mean, i.e. 1 minus R squared: 0 for a
      // perfect fit; when all y are equal sst is 0 and the ratio is not finite.
      return sumSquareError()/sst();
   }

   public static float [] sampleUse() {
     final int RING_COUNT = 10;
     // Seven of the ten rings are kept, and ring 0 is among those dropped.
     final int [] goodRing = {0,1,1,1,0,1,1,1,0,1};
     final float []RingX = new float[RING_COUNT];
     final float []RingY = new float[RING_COUNT];
     final float []RingRadius = new float[RING_COUNT];
     float [] answer = new float[3];

     for(int i = 0; i < RING_COUNT; i++) {
// the next two lines build a leaning ellipse
         RingX[i] = (float)( 5.      - 0.5*i);
         RingY[i] = (float)( 10. + i*i*i/10000.);
         RingRadius[i] = 3+i; // increasing circles
     }
// pare bad data points
      final float []Z = new float[RING_COUNT];
      final float []X = new float[RING_COUNT];
      final float []Y = new float[RING_COUNT];
      final float []R = new float[RING_COUNT];

     int count = 0;
     for (int i =0; i < RING_COUNT; i++) {
       if (goodRing[i] == 1) {
           // Ring index is the independent variable, so value(0.0) below extrapolates the dropped
           // ring 0 from the cubic fits of x and y and the linear fit of radius.
           Z[count] = i;
           X[count] = RingX[i];
           Y[count] = RingY[i];
           R[count] = RingRadius[i];
           count++;
       }     
     }     
      LeastSquare LS = new LeastSquare(Z,X,count,3); 
      answer[0] = (float) LS.value(0.0);
      LS.gnuplotString();
      LS.changeDepVar(Y);
      answer[1] = (float) LS.value(0.0);
      LS.gnuplotString();
      LeastSquare Linear = new LeastSquare(Z,R,count,1); 
      answer[2] = (float) Linear.value(0.0);
      Linear.gnuplotString();
      return answer; 
   }

   private double sst() {
      double sumy2 =0.;
      double sumy = 0.;
      for (int i = 0; i < dataCount; i++ ) {
         sumy += yData[i];
         sumy2 += yData[i]*yData[i];
      }
      // Equals the sum of (y - mean)^2.
      return sumy2 - sumy*sumy/dataCount;
   }

   private double sumSquareError() {
       double sum = 0;
       for(int i = 0; i < dataCount; i++) {
          double error = value(xData[i]) - yData[i];
          sum += error * error;
       }
       return sum;
   }

   public double value(double X) {
       double answer = 0.;
       // Horner's rule: for coeff {5, -0.5} and X = 2 answer goes -0.5, then -0.5*2 + 5 = 4.
       for (int i = degree; i >= 0; i--) {
          answer *= X;
          answer += coeff[i];
       }
       return answer;
   }

}
