// Stand-in for PDFTron's pdf.Point (the PDF engine is not available).
package com.pdftron.pdf;

public class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
