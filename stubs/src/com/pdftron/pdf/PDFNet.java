// Stand-in for PDFTron's PDFNet (the PDF engine is not available): nothing to set up, the work is done by Apache PDFBox.
package com.pdftron.pdf;

import android.content.Context;

import com.pdftron.common.PDFNetException;

public class PDFNet {

    private PDFNet() {
    }

    /** The resource and the vendor key belong to the real engine; the stand-in needs neither. */
    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
    }
}
