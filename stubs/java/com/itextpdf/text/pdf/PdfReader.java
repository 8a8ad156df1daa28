/*
 * Stands in for iText's com.itextpdf.text.pdf.PdfReader (working replacement; iText itself is AGPL):
 * opens a PDF file through PDFBox.
 */
package com.itextpdf.text.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class PdfReader {
    private final PDDocument document;

    public PdfReader(String filename) throws IOException {
        document = PDDocument.load(new File(filename));
    }

    public int getNumberOfPages() {
        return document.getNumberOfPages();
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The PDFBox document behind this reader, for PdfTextExtractor.
     */
    public PDDocument getDocument() {
        return document;
    }
}
