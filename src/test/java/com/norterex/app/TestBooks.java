/*
 * Builds a PDF book with PDFBox. Each page carries one line of Helvetica text; each odd page
 * starts a chapter in the outline, and each even page becomes a section under the chapter before
 * it. With a password, the document is encrypted before saving, so the same code makes both plain
 * and locked books.
 */
package com.norterex.app;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.io.IOException;

/** Test helper: writes a small PDF book: one line of text a page, a chapter in the outline every two pages. */
public final class TestBooks {

    private TestBooks() {
    }

    /** Page i (1-based) reads "Page i of the test book, chapter c"; password null for a plain file. */
    public static File write(File file, int pages, String title, String password) throws IOException {
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            doc.getDocumentInformation().setTitle(title);
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            PDOutlineItem chapter = null;
            // Pages count from 1, so (i + 1) / 2 gives chapter 1 for pages 1 and 2, and chapter 2
            // for pages 3 and 4.
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 14);
                    // 72 points (one inch) from the left and 700 points up from the bottom of the
                    // default page size.
                    text.newLineAtOffset(72, 700);
                    text.showText("Page " + i + " of the test book, chapter " + ((i + 1) / 2));
                    text.endText();
                }
                // Odd pages open a new chapter and even pages hang a section under it, so chapter
                // is already set whenever the else branch runs.
                if (i % 2 == 1) {
                    chapter = new PDOutlineItem();
                    chapter.setTitle("Chapter " + ((i + 1) / 2));
                    chapter.setDestination(page);
                    outline.addLast(chapter);
                } else {
                    PDOutlineItem section = new PDOutlineItem();
                    section.setTitle("Section " + i);
                    section.setDestination(page);
                    chapter.addLast(section);
                }
            }
            if (password != null) {
                // The owner password is the user password plus "-owner"; the default
                // AccessPermission grants every permission to a user who opens the file with the
                // user password.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password + "-owner", password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            // Saved inside the try, before the document is closed.
            doc.save(file);
        }
        return file;
    }
}
