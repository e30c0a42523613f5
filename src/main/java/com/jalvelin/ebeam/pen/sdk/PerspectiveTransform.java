/*
 * Holds a 3x3 projective matrix that maps points by homogeneous division. computeMapping builds
 * the matrix that sends the unit square's corners (0,0), (1,0), (1,1) and (0,1) to four given
 * points. squareToQuad uses that matrix directly, and quadToSquare inverts it. quadToQuad composes
 * a quad-to-square and a square-to-quad matrix with multiply, giving a map from one quadrilateral
 * to another. transform applies the matrix to a single PointF.
 */
package com.jalvelin.ebeam.pen.sdk;

import android.graphics.PointF;

final class PerspectiveTransform implements Cloneable {
    /**
     * Row-major: m00..m02 give the x numerator, m10..m12 the y numerator and m20..m22 the divisor
     * w, for the column vector (x, y, 1).
     */
    public double m00, m01, m02;
    public double m10, m11, m12;
    public double m20, m21, m22;
    public PointF inPoint = null;
    public PointF outPoint = null;

    private final double epsilon = 1e-10;

    /**
     * Starts as the identity, which maps every point to itself.
     */
    public PerspectiveTransform(){
        m00 = 1; m01 = 0; m02 = 0;
        m10 = 0; m11 = 1; m12 = 0;
        m20 = 0; m21 = 0; m22 = 1;
    }
    
    public static PerspectiveTransform squareToQuad(double x0, double y0,
                                                    double x1, double y1,
                                                    double x2, double y2,
                                                    double x3, double y3) {
        PerspectiveTransform tx = new PerspectiveTransform();
        computeMapping(x0, y0, x1, y1, x2, y2, x3, y3, tx);
        return tx;
    }
    
    /**
     * Maps corner i of the first quad to corner i of the second by passing through the unit
     * square.
     */
    public static PerspectiveTransform quadToQuad(double x0, double y0, 
                                                  double x1, double y1, 
                                                  double x2, double y2, 
                                                  double x3, double y3, 
                                                  double x0p, double y0p, 
                                                  double x1p, double y1p, 
                                                  double x2p, double y2p, 
                                                  double x3p, double y3p) {
        PerspectiveTransform t1 = quadToSquare(x0, y0, x1, y1, x2, y2, x3, y3);
        PerspectiveTransform t2 = squareToQuad(x0p, y0p, x1p, y1p, x2p, y2p, x3p, y3p);

        // multiply applies t1 first, so points go from the first quad to the square and then to
        // the second quad.
        t1.multiply(t2);
        return t1;
    }

    /**
     * Replaces the matrix with its adjugate, which is the inverse scaled by the determinant. That
     * scale cancels in transform's division by w, so the mapping is inverted, provided the
     * determinant is not zero.
     */
    private final void invert() {
        double a00 = m11*m22 - m12*m21;
        double a01 = m12*m20 - m10*m22;
        double a02 = m10*m21 - m11*m20;
        double a10 = m02*m21 - m01*m22;
        double a11 = m00*m22 - m02*m20;
        double a12 = m01*m20 - m00*m21;
        double a20 = m01*m12 - m02*m11;
        double a21 = m02*m10 - m00*m12;
        double a22 = m00*m11 - m01*m10;
        
        m00 = a00; m01 = a10; m02 = a20;
        m10 = a01; m11 = a11; m12 = a21;
        m20 = a02; m21 = a12; m22 = a22;
    }

    /**
     * Writes the square-to-quad matrix into tx. When x0-x1+x2-x3 and y0-y1+y2-y3 are both zero,
     * the quad is a parallelogram, the bottom row stays (0,0,1) and the map is affine.
     */
    private final static void computeMapping(double x0, double y0, double x1, double y1,
    										double x2, double y2, double x3, double y3, PerspectiveTransform tx) {
        double x0mx1px2mx3 = x0 - x1 + x2 - x3;
        double y0my1py2my3 = y0 - y1 + y2 - y3;

        tx.m22 = 1;

        if ((x0mx1px2mx3 == 0) && (y0my1py2my3 == 0)) {
            // Affine mapping
            tx.m00 = x1 - x0;
            tx.m01 = x2 - x1;
            tx.m02 = x0;

            tx.m10 = y1 - y0;
            tx.m11 = y2 - y1;
            tx.m12 = y0;

            tx.m20 = 0;
            tx.m21 = 0;
        } else {
            double x1mx2 = x1 - x2;
            double x3mx2 = x3 - x2;
            double dy1 = y1 - y2;
            double dy2 = y3 - y2;
            
            double denom = 1.0 / (x1mx2*dy2 - x3mx2*dy1);
 
            // m20 and m21 solve for the perspective terms. m00..m11 below are scaled by (1+m20) or
            // (1+m21), so (1,0) divides back to (x1,y1) and (0,1) to (x3,y3).
            tx.m20 = (x0mx1px2mx3*dy2 - x3mx2*y0my1py2my3) * denom;
            tx.m21 = (x1mx2*y0my1py2my3 - x0mx1px2mx3*dy1) * denom;

            tx.m00 = x1 - x0 + tx.m20*x1;
            tx.m01 = x3 - x0 + tx.m21*x3;
            tx.m02 = x0;

            tx.m10 = y1 - y0 + tx.m20*y1;
            tx.m11 = y3 - y0 + tx.m21*y3;
            tx.m12 = y0;
        }
    }
    
    public static PerspectiveTransform quadToSquare(double x0, double y0,
                                                    double x1, double y1,
                                                    double x2, double y2,
                                                    double x3, double y3) {
        PerspectiveTransform tx = new PerspectiveTransform();
        computeMapping(x0, y0, x1, y1, x2, y2, x3, y3, tx);
        tx.invert();
        return tx;
    }
    
    /**
     * Allocates the result only when outPoint is null and returns it. Both coordinates are read
     * before the set, so inPoint may also be passed as outPoint.
     */
    public PointF transform(PointF inPoint, PointF outPoint) {
        if (outPoint == null) {
            outPoint = new PointF();
        }
       	float xIn = inPoint.x;
       	float yIn = inPoint.y;

        // Where w is zero, float division gives infinite or NaN coordinates.
        float w = (float)(m20*xIn + m21*yIn + m22);

        float xOut = (float)(m00*xIn + m01*yIn + m02) / w;

        float yOut = (float)(m10*xIn + m11*yIn + m12) / w;

        outPoint.set(xOut, yOut);
        return outPoint;
    }

    /**
     * Stores t × this in this object, so a later transform applies this object's old mapping first
     * and t's mapping second.
     */
    public void multiply(PerspectiveTransform t){
        double n00 = m00*t.m00 + m10*t.m01 + m20*t.m02;
        double n01 = m00*t.m10 + m10*t.m11 + m20*t.m12;
        double n02 = m00*t.m20 + m10*t.m21 + m20*t.m22;
        double n10 = m01*t.m00 + m11*t.m01 + m21*t.m02;
        double n11 = m01*t.m10 + m11*t.m11 + m21*t.m12;
        double n12 = m01*t.m20 + m11*t.m21 + m21*t.m22;
        double n20 = m02*t.m00 + m12*t.m01 + m22*t.m02;
        double n21 = m02*t.m10 + m12*t.m11 + m22*t.m12;
        double n22 = m02*t.m20 + m12*t.m21 + m22*t.m22;
        m00 = n00;
        m10 = n01;
        m20 = n02;
        m01 = n10;
        m11 = n11;
        m21 = n12;
        m02 = n20;
        m12 = n21;
        m22 = n22;
    }
    
    /**
     * Object.clone copies all nine matrix entries. The class implements Cloneable, so the catch is
     * not reached.
     */
    public Object clone(){
        try{
            return super.clone();
        } catch (CloneNotSupportedException e){
            throw new InternalError();
        }
    }
    
    /**
     * Compares all nine entries exactly, so matrices that differ only by a scale factor are not
     * equal even when they map points the same way.
     */
    public boolean equals(Object obj){
        if ( !(obj instanceof PerspectiveTransform) )
		    return false;
        
        PerspectiveTransform t = (PerspectiveTransform)obj;
        return (m00 == t.m00) && (m10 == t.m10) && (m20 == t.m20) &&
               (m01 == t.m01) && (m11 == t.m11) && (m21 == t.m21) &&
               (m02 == t.m02) && (m12 == t.m12) && (m22 == t.m22);
    }
    
    /**
     * Prints the matrix one row per line, with entries separated by tabs.
     */
    public String toString(){        
        final StringBuffer sb = new StringBuffer();
        sb.append("Perspective transform matrix\n");
        sb.append(m00);
        sb.append("\t");
        sb.append(m01);
        sb.append("\t");
        sb.append(m02);
        sb.append("\n");
        sb.append(m10);
        sb.append("\t");
        sb.append(m11);
        sb.append("\t");
        sb.append(m12);
        sb.append("\n");
        sb.append(m20);
        sb.append("\t");
        sb.append(m21);
        sb.append("\t");
        sb.append(m22);
        sb.append("\n");
        return new String(sb);
    }
}
