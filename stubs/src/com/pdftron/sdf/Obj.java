// Stand-in for PDFTron's sdf.Obj (the PDF engine is not available): a text object, as annotation unique ids use it.
package com.pdftron.sdf;

public class Obj {

    private final String mText;

    public Obj(String text) {
        mText = text;
    }

    public String getAsPDFText() {
        return mText;
    }
}
