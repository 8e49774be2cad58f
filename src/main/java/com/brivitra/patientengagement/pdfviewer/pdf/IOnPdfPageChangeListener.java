package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told which page a {@link com.brivitra.patientengagement.pdfviewer.view.PdfView} shows: once the
 * document has loaded, and again on each page change.
 */
public interface IOnPdfPageChangeListener {

    /**
     * @param page       The page shown, zero-based
     * @param totalPages The number of pages in the document
     */
    void atPage(int page, int totalPages);
}
