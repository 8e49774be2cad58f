/*
 * Displays one page of a PdfFile as a bitmap rendered at the view's width and drawn at the origin;
 * vertical scrolling uses the View's own scroll offset. setPdfFile opens the file, records
 * pageCount and renders page 0. Page jumps, width changes and reattachment all go through
 * renderPage, which replaces the bitmap and resets the scroll. On detach the file and bitmap are
 * released but pageCount and currentPage are kept, which tells onAttachedToWindow to reopen and
 * which page to resume on. Listeners are called synchronously from setPdfFile, so they must be set
 * before it.
 */
package com.brivitra.patientengagement.pdfviewer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;

import java.io.IOException;

/**
 * Shows a {@link PdfFile} one page at a time, scaled to the view's width. A horizontal swipe turns
 * the page, and a page taller than the view scrolls vertically. The file is opened when it is set,
 * closed when the view leaves its window and opened again when the view comes back.
 */
public class PdfView extends View {

    /**
     * Turns the raw events from onTouchEvent into the fling and scroll callbacks below.
     */
    private final GestureDetector gestureDetector;

    private PdfFile pdfFile;
    private IOnPdfLoadListener loadListener;
    private IOnPdfPageChangeListener pageChangeListener;

    /**
     * 0 means there is no usable document; jumpToPage, renderPage and onAttachedToWindow check it.
     */
    private int pageCount;
    private int currentPage;
    /**
     * The one rendered page. The view owns it, and releasePage recycles it before it is replaced
     * or when the view detaches.
     */
    private Bitmap pageBitmap;

    public PdfView(Context context) {
        this(context, null);
    }

    public PdfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture, so the fling and scroll callbacks follow.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings do not turn pages. Velocities (-1500, 400) show the next
                // page, while (300, -2000) return false here.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A swipe to the left shows the next page.
                jumpToPage(velocityX < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves further down the
                // page; scrollToClamped keeps the offset between the top and the bottom of the
                // page.
                scrollToClamped(getScrollY() + Math.round(distanceY));
                return true;
            }
        });
    }

    /**
     * Set before {@link #setPdfFile(PdfFile)}: the result is reported while the file is set.
     */
    public void setOnPdfLoadListener(IOnPdfLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Set before {@link #setPdfFile(PdfFile)}: the first page is reported while the file is set.
     */
    public void setOnPdfPageChangeListener(IOnPdfPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Opens the file and shows its first page. Reports {@link IOnPdfLoadListener#onLoaded()} and
     * then the page shown, or {@link IOnPdfLoadListener.PdfErrorCode#INVALID_FILE} when the file
     * cannot be opened or has no pages. A previously set file is closed.
     */
    public void setPdfFile(PdfFile file) {
        // A different previous file is closed to release its descriptor. The same instance is left
        // open, and open() then returns early.
        if (pdfFile != null && pdfFile != file) {
            pdfFile.close();
        }
        pdfFile = file;
        // Reset before opening, so a failed open leaves no page number or count from the previous
        // file.
        currentPage = 0;
        pageCount = 0;
        if (!openFile()) {
            // On failure this clears the previous bitmap, because pageCount is 0, so the view goes
            // blank before the error is reported.
            renderPage();
            reportError();
            return;
        }
        renderPage();
        if (loadListener != null) {
            loadListener.onLoaded();
        }
        // A listener that jumped to another page in onLoaded has been told that page already.
        if (currentPage == 0) {
            reportPage();
        }
    }

    /**
     * Shows the given zero-based page, clamped to the document, and reports it when it changes.
     */
    public void jumpToPage(int page) {
        if (pageCount == 0) {
            return;
        }
        // Clamping to the document: page 7 of a 5-page document shows index 4, and -1 shows 0.
        int target = Math.max(0, Math.min(page, pageCount - 1));
        // An unchanged page is not rendered again, so its scroll position stays and no report is
        // sent.
        if (target != currentPage) {
            currentPage = target;
            renderPage();
            reportPage();
        }
    }

    /**
     * Renders the current page again at the view's current width, e.g. after a configuration
     * change.
     */
    public void refresh() {
        renderPage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is sized to the width, so a new width needs a new rendering. A change in
        // height alone keeps the bitmap, but the maximum scroll may shrink, so the offset is
        // clamped again.
        if (w != oldw) {
            renderPage();
        } else {
            scrollToClamped(getScrollY());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back after a detach closed the file: open it again on the same page.
        if (pdfFile != null && pageCount > 0 && !pdfFile.isOpen()) {
            if (openFile()) {
                // Reopening reads the page count again, and clamping keeps currentPage valid if
                // the count shrank.
                currentPage = Math.min(currentPage, pageCount - 1);
                renderPage();
            } else {
                // openFile has set pageCount to 0 here, so renderPage only clears the view.
                renderPage();
                reportError();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pdfFile != null) {
            pdfFile.close();
        }
        // The bitmap is recycled too, so a detached view holds no page memory; reattaching renders
        // it again.
        releasePage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onDown claims every press, so the detector receives the rest of the gesture; super only
        // handles events the detector returns false for.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap != null) {
            // Drawn at the content origin, since the scroll offset already shifts the canvas.
            canvas.drawBitmap(pageBitmap, 0, 0, null);
        }
    }

    /**
     * Opens pdfFile and reads its page count. On failure nothing is open and the count is 0.
     */
    private boolean openFile() {
        if (pdfFile == null) {
            // With no file the open fails and pageCount stays at its reset value of 0.
            return false;
        }
        try {
            pdfFile.open();
            pageCount = pdfFile.getPageCount();
        } catch (IOException | SecurityException e) {
            pageCount = 0;
        }
        // A document with zero pages counts as invalid too, and is closed.
        if (pageCount == 0) {
            pdfFile.close();
            return false;
        }
        return true;
    }

    /**
     * Renders the current page at the view's width, or shows nothing while there is no width or no
     * open document. Starts at the top of the page.
     */
    private void renderPage() {
        releasePage();
        // getWidth() is 0 before layout; onSizeChanged renders the page once the width is known.
        if (pdfFile != null && pdfFile.isOpen() && pageCount > 0 && getWidth() > 0) {
            pageBitmap = pdfFile.renderPage(currentPage, getWidth());
        }
        // Each new rendering starts at the top of the page.
        scrollTo(0, 0);
        invalidate();
    }

    private void releasePage() {
        if (pageBitmap != null) {
            pageBitmap.recycle();
            pageBitmap = null;
        }
    }

    /**
     * Scrolls vertically, no further than the bottom of the page.
     */
    private void scrollToClamped(int y) {
        // A 2400-pixel-tall page in a 1600-pixel-tall view can scroll from 0 to 800. A page
        // shorter than the view, or no page, cannot scroll.
        int maxY = pageBitmap == null ? 0 : Math.max(0, pageBitmap.getHeight() - getHeight());
        scrollTo(0, Math.max(0, Math.min(y, maxY)));
    }

    private void reportPage() {
        if (pageChangeListener != null) {
            pageChangeListener.atPage(currentPage, pageCount);
        }
    }

    private void reportError() {
        if (loadListener != null) {
            loadListener.onError(IOnPdfLoadListener.PdfErrorCode.INVALID_FILE);
        }
    }
}
