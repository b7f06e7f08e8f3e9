// Stand-in addition to the PDF engine stand-in (not a PDFTron class): a page's text and character boxes from Apache PDFBox.
package com.pdftron.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The text of one page in reading order, ' ' between words and '\n' between lines, with the box
 * of each character in page coordinates (origin at the bottom left). Separators have no box.
 */
public class PageText {

    private final String mText;
    private final List<double[]> mBoxes;

    private PageText(String text, List<double[]> boxes) {
        mText = text;
        mBoxes = boxes;
    }

    public String getText() {
        return mText;
    }

    /** {x1, y1, x2, y2} of the character at index, or null for a separator. */
    public double[] getBox(int index) {
        return mBoxes.get(index);
    }

    /**
     * Quads (8 numbers each: bottom left, bottom right, top right, top left) covering the
     * characters from start to end (exclusive), one per line.
     */
    public double[] getQuads(int start, int end) {
        List<double[]> lines = new ArrayList<>();
        double[] line = null;
        for (int i = Math.max(0, start); i < Math.min(end, mText.length()); i++) {
            if (mText.charAt(i) == '\n') {
                line = null;
                continue;
            }
            double[] box = mBoxes.get(i);
            if (box == null) {
                continue;
            }
            if (line == null) {
                line = box.clone();
                lines.add(line);
            } else {
                line[0] = Math.min(line[0], box[0]);
                line[1] = Math.min(line[1], box[1]);
                line[2] = Math.max(line[2], box[2]);
                line[3] = Math.max(line[3], box[3]);
            }
        }
        double[] quads = new double[lines.size() * 8];
        for (int i = 0; i < lines.size(); i++) {
            double[] b = lines.get(i);
            System.arraycopy(new double[]{b[0], b[1], b[2], b[1], b[2], b[3], b[0], b[3]}, 0, quads, i * 8, 8);
        }
        return quads;
    }

    static PageText extract(PDDocument document, int pageNumber) {
        Stripper stripper;
        try {
            stripper = new Stripper();
        } catch (IOException e) {
            return new PageText("", new ArrayList<double[]>());
        }
        if (document != null && pageNumber >= 1 && pageNumber <= document.getNumberOfPages()) {
            PDRectangle crop = document.getPage(pageNumber - 1).getCropBox();
            stripper.mX0 = crop.getLowerLeftX();
            stripper.mTop = crop.getUpperRightY();
            stripper.setStartPage(pageNumber);
            stripper.setEndPage(pageNumber);
            try {
                stripper.writeText(document, new StringWriter());
            } catch (IOException e) {
                stripper.mText.setLength(0);
                stripper.mBoxes.clear();
            }
        }
        return new PageText(stripper.mText.toString(), stripper.mBoxes);
    }

    private static class Stripper extends PDFTextStripper {
        final StringBuilder mText = new StringBuilder();
        final List<double[]> mBoxes = new ArrayList<>();
        float mX0;
        float mTop;

        Stripper() throws IOException {
            setPageEnd("");
            setParagraphEnd("");
        }

        /**
         * Unlike PDFTextStripper, whose writeString and separator methods write to the output
         * writer, these overrides append to mText and mBoxes only, so the StringWriter that
         * extract passes to writeText stays empty. Each appended character gets exactly one box
         * entry, or null for a separator, which keeps mBoxes index-aligned with mText.
         */
        @Override
        protected void writeString(String text, List<TextPosition> positions) {
            StringBuilder drawn = new StringBuilder();
            for (TextPosition position : positions) {
                drawn.append(position.getUnicode());
            }
            String glyphs = drawn.toString();
            if (glyphs.equals(text) || new StringBuilder(glyphs).reverse().toString().equals(text)) {
                // each character keeps the box of its glyph; right-to-left words come reversed
                boolean reversed = !glyphs.equals(text);
                List<double[]> boxes = new ArrayList<>();
                for (TextPosition position : positions) {
                    int count = position.getUnicode().length();
                    double width = position.getWidthDirAdj() / count;
                    for (int i = 0; i < count; i++) {
                        double x = position.getXDirAdj() + i * width;
                        boxes.add(box(x, x + width, position));
                    }
                }
                for (int i = 0; i < text.length(); i++) {
                    mBoxes.add(boxes.get(reversed ? text.length() - 1 - i : i));
                }
            } else if (!positions.isEmpty()) {
                // text changed by normalization: the word's width is shared out evenly
                TextPosition first = positions.get(0);
                TextPosition last = positions.get(positions.size() - 1);
                double left = Math.min(first.getXDirAdj(), last.getXDirAdj());
                double right = Math.max(first.getXDirAdj() + first.getWidthDirAdj(),
                        last.getXDirAdj() + last.getWidthDirAdj());
                double width = (right - left) / Math.max(1, text.length());
                for (int i = 0; i < text.length(); i++) {
                    mBoxes.add(box(left + i * width, left + (i + 1) * width, first));
                }
            } else {
                for (int i = 0; i < text.length(); i++) {
                    mBoxes.add(null);
                }
            }
            mText.append(text);
        }

        private double[] box(double left, double right, TextPosition position) {
            double baseline = mTop - position.getYDirAdj();
            return new double[]{mX0 + left, baseline - position.getHeightDir() * 0.25,
                    mX0 + right, baseline + position.getHeightDir()};
        }

        @Override
        protected void writeWordSeparator() {
            mText.append(' ');
            mBoxes.add(null);
        }

        @Override
        protected void writeLineSeparator() {
            mText.append('\n');
            mBoxes.add(null);
        }
    }
}
