/*
 * Wraps one PDF file for on-device rendering. open() creates a read-only descriptor and a
 * PdfRenderer on it, getPageCount() and renderPage() read through that renderer, and close()
 * releases both. The renderer field doubles as the open flag, so isOpen(), the early return in
 * open() and the first step of close() all key off it. Calls must go open, then reads, then close,
 * and the same instance can be opened again after closing.
 */
package com.brivitra.patientengagement.pdfviewer.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * A PDF file on the device, read with the platform's {@link PdfRenderer}: gives the page count and
 * renders a page into a Bitmap. While open it holds a file descriptor, which {@link #close()}
 * releases.
 */
public final class PdfFile {

    private final File file;

    /**
     * Both stay null while closed; they are created together in open() and cleared together in
     * close().
     */
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    /**
     * @param file The PDF file. Nothing is read until {@link #open()}.
     */
    public PdfFile(File file) {
        this.file = file;
    }

    /**
     * Opens the file, unless it is open already. On failure nothing stays open.
     *
     * @throws IOException       When the file cannot be read or is not a PDF
     * @throws SecurityException When the PDF is password-protected
     */
    public void open() throws IOException {
        // A second open() would leak the descriptor and renderer already held, so it does nothing.
        if (renderer != null) {
            return;
        }
        // Set only after both resources exist, so the finally block can undo a half-finished open
        // while the exception still propagates. An example is a descriptor opened on a file the
        // renderer then rejects.
        boolean opened = false;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            opened = true;
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    public boolean isOpen() {
        return renderer != null;
    }

    /**
     * The file must be open.
     */
    public int getPageCount() {
        return renderer.getPageCount();
    }

    /**
     * Renders a page on a white background, scaled to the given width with its aspect ratio kept.
     * The file must be open.
     *
     * @param index The zero-based page
     * @param width The width of the bitmap in pixels
     * @return A new bitmap, which the caller owns
     */
    public Bitmap renderPage(int index, int width) {
        // The renderer allows one open page at a time, so the page is closed before returning.
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            // The height follows the page's aspect ratio and is at least 1, since createBitmap
            // rejects a zero height. For example, a 612 by 792 point page at width 1080 gives 1080
            // * 792 / 612 = 1397.6, which rounds to 1398.
            int height = Math.max(1, Math.round((float) width * page.getHeight() / page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pages render onto transparent pixels.
            bitmap.eraseColor(Color.WHITE);
            // With no clip and no transform, the whole page is scaled to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            page.close();
        }
    }

    /**
     * Closes the renderer and the file descriptor. The file can be opened again later.
     */
    public void close() {
        if (renderer != null) {
            renderer.close();
            // Clearing the field is what makes isOpen() false and lets open() run again.
            renderer = null;
        }
        if (descriptor != null) {
            // The renderer has usually closed it already; closing twice does nothing.
            try {
                descriptor.close();
            } catch (IOException e) {
                // A failing close is only logged, so close() never throws and can be called from
                // the finally block in open().
                e.printStackTrace();
            }
            descriptor = null;
        }
    }
}
