/*
 * Answers from the SDK level alone, so it needs no file, context or view.
 */
package com.brivitra.patientengagement.pdfviewer;

import android.os.Build;

/**
 * Tells whether this device can show PDF files in the app. Only the platform check lives here;
 * the viewer itself is {@link com.brivitra.patientengagement.pdfviewer.view.PdfView}.
 */
public final class PdfViewerFragment {

    /**
     * Private, so the class is used only through its static check.
     */
    private PdfViewerFragment() {
    }

    /**
     * @return true when the platform's {@link android.graphics.pdf.PdfRenderer} exists (API 21 and
     * later)
     */
    public static boolean hasPDFSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
