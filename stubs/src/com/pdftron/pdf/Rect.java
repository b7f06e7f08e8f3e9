// Stand-in for PDFTron's pdf.Rect (the PDF engine is not available): a rectangle in page coordinates, normalized.
package com.pdftron.pdf;

public class Rect {

    private final double mX1;
    private final double mY1;
    private final double mX2;
    private final double mY2;

    public Rect(double x1, double y1, double x2, double y2) {
        mX1 = Math.min(x1, x2);
        mY1 = Math.min(y1, y2);
        mX2 = Math.max(x1, x2);
        mY2 = Math.max(y1, y2);
    }

    public double getX1() {
        return mX1;
    }

    public double getY1() {
        return mY1;
    }

    public double getX2() {
        return mX2;
    }

    public double getY2() {
        return mY2;
    }
}
