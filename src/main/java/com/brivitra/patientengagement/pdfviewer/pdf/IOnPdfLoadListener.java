/*
 * Callback for loading a PDF into a view: one method for success and one that carries a code
 * naming the cause of failure.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

/**
 * Told whether a {@link PdfFile} set on a {@link com.brivitra.patientengagement.pdfviewer.view.PdfView}
 * could be opened.
 */
public interface IOnPdfLoadListener {

    /**
     * The document is open and its first page is shown.
     */
    void onLoaded();

    /**
     * The document cannot be shown.
     *
     * @param errorCode Why not
     */
    void onError(PdfErrorCode errorCode);

    /**
     * VERSION_NOT_SUPPORTED matches PdfViewerFragment.hasPDFSupport being false; every problem
     * with the file itself shares INVALID_FILE.
     */
    enum PdfErrorCode {
        /**
         * The platform has no PDF renderer.
         */
        VERSION_NOT_SUPPORTED,
        /**
         * The file is missing or unreadable, is not a PDF, is password-protected or has no pages.
         */
        INVALID_FILE
    }
}
