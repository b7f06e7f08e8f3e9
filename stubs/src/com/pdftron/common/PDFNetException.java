// Stand-in for PDFTron's PDFNetException (the PDF engine is not available); only what the app uses.
package com.pdftron.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(String message, Throwable cause) {
        super(message, cause);
    }
}
