/*
 * Stands in for iText's com.itextpdf.text.pdf.parser.PdfTextExtractor (working replacement; iText itself is
 * AGPL): extracts the text of one page with PDFBox's PDFTextStripper.
 */
package com.itextpdf.text.pdf.parser;

import com.itextpdf.text.pdf.PdfReader;

import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;

public final class PdfTextExtractor {

    private PdfTextExtractor() {
    }

    /**
     * The text of page pageNumber (from 1).
     */
    public static String getTextFromPage(PdfReader reader, int pageNumber) throws IOException {
        PDFTextStripper stripper = new PDFTextStripper();
        stripper.setStartPage(pageNumber);
        stripper.setEndPage(pageNumber);
        return stripper.getText(reader.getDocument());
    }
}
