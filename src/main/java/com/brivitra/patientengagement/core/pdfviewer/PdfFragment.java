/*
 * Shows a PDF from a local file path in a PdfView, passes the view's load and page reports on to a
 * host activity or parent fragment, and offers to copy the file to Downloads when the device has
 * no PDF support. newInstance stores the path and the page-number flag as arguments. onCreate
 * turns them into a PdfFile. onViewCreated binds the views and calls setupViewer, which registers
 * this fragment as the listener and then loads the file. The current page survives recreation
 * through saved state and is reapplied once the view reports the load.
 */
package com.brivitra.patientengagement.core.pdfviewer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener;
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfPageChangeListener;
import com.brivitra.patientengagement.pdfviewer.pdf.PdfFile;
import com.brivitra.patientengagement.pdfviewer.view.PdfView;

import java.io.File;

/**
 * UI Fragment to display a PDF in a {@link PdfView}
 */
public class PdfFragment extends Fragment implements IOnPdfLoadListener, IOnPdfPageChangeListener {

    /**
     * Request code that onRequestPermissionsResult matches so the copy can continue after the user
     * answers the storage permission prompt.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST = 100;
    private static final String KEY_PDF_FILE = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_FILE";
    private static final String KEY_PDF_SHOW_PAGE_NUMBER = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_SHOW_PAGE_NUMBER";
    /**
     * Unlike the two keys above, this key is written to saved state, not to the arguments.
     */
    private static final String KEY_PDF_CURRENT_PAGE_NUMBER = "com.brivitra.patientengagement.core.pdf.PdfFragment#KEY_PDF_CURRENT_PAGE_NUMBER";

    /**
     * Read from the arguments in onCreate. It decides whether atPage is registered, so when it is
     * false the label and the host page callback never fire.
     */
    private boolean showPageNumber;

    /**
     * Found in onAttach from the activity or the parent fragment. It stays null if neither
     * implements the interface, and each use checks for null.
     */
    private IOnPdfLoadListener loadListener;
    private IOnPdfPageChangeListener pageChangeListener;

    private TextView pageNumberView;
    /**
     * The fade that is running on the page label. atPage cancels it before starting a new one, so
     * an older fade cannot hide a fresh label.
     */
    private AlphaAnimation pageNumberAnimation;

    private PdfView pdfView;

    /**
     * Set only when the file exists on disk. While it is null, loadPdfIntoView reports
     * INVALID_FILE.
     */
    private PdfFile pdfFile;
    /**
     * Path-only Uri of the file being shown. While it is null, onError shows no download offer.
     */
    private Uri pdfUri;

    /**
     * Zero-based page index. 0 is the first page, so onLoaded jumps only for other values.
     */
    private int currentPage = 0;

    /**
     * Create a new instance of this fragment.
     *
     * @param pdfFile The PDF file to display
     * @return A new instance of this fragment.
     */
    public static PdfFragment newInstance(final Uri pdfFile, boolean showPageNumber) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        // Only the path is stored, so the scheme and any other URI parts are dropped. onCreate
        // turns this path back into a Uri.
        args.putString(KEY_PDF_FILE, pdfFile.getPath());
        args.putBoolean(KEY_PDF_SHOW_PAGE_NUMBER, showPageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PdfFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked before the parent fragment, so a host activity that implements
        // the interface wins over the fragment.
        if (context instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener)context;
        } else if (getParentFragment() instanceof IOnPdfLoadListener) {
            loadListener = (IOnPdfLoadListener) getParentFragment();
        }
        if (context instanceof IOnPdfPageChangeListener) {
            pageChangeListener = (IOnPdfPageChangeListener)context;
        } else if (getParentFragment() instanceof IOnPdfPageChangeListener) {
            pageChangeListener = (IOnPdfPageChangeListener)getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The stored path is turned back into a Uri as a path, so a name with '#', '?' or '%'
            // stays whole. pdfUri keeps this path-only form, which the download offer uses.
            final Uri file = new Uri.Builder().path(getArguments().getString(KEY_PDF_FILE)).build();
            // A blank path, or a path with no file behind it, leaves pdfFile and pdfUri null, and
            // the later load then reports INVALID_FILE.
            if (file != null && !StringUtils.isBlank(file.getPath())) {
                final File f = new File(file.getPath());
                if (f.exists()) {
                    pdfUri = file;
                    pdfFile = new PdfFile(f);
                }
            }
            showPageNumber = getArguments().getBoolean(KEY_PDF_SHOW_PAGE_NUMBER, false);
        }

        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt(KEY_PDF_CURRENT_PAGE_NUMBER, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain wp_pdf_view and wp_pdf_page_number, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.wp_pdf_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        pdfView = view.findViewById(R.id.wp_pdf_view);
        pageNumberView = view.findViewById(R.id.wp_pdf_page_number);

        // Runs only after the lookups, because setupViewer and loadPdfIntoView call methods on
        // pdfView.
        setupViewer();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saves the page last reported to atPage. onCreate reads it back and onLoaded jumps to it.
        outstate.putInt(KEY_PDF_CURRENT_PAGE_NUMBER, currentPage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses pdfView, so it relies on onViewCreated having already run.
        pdfView.refresh();
    }

    /**
     * Requires the view to exist, because setupViewer uses pdfView. A missing file leaves the
     * current document unchanged; a loaded one is also what the download offer saves.
     */
    public void loadFile(final Uri file) {
        final File f = new File(file.getPath());
        if (f.exists()) {
            pdfFile = new PdfFile(f);
            pdfUri = file;
            setupViewer();
        }
    }

    private void setupViewer() {
        // The listeners are set before the load, since the view reports while the file is set.
        // atPage is registered only when the page number is shown. Otherwise currentPage keeps its
        // initial or restored value, and that value is what gets saved.
        pdfView.setOnPdfLoadListener(this);
        if (showPageNumber) {
            pdfView.setOnPdfPageChangeListener(this);
        }
        loadPdfIntoView();
    }

    private void loadPdfIntoView() {
        // Without support the view is hidden and the error path is used. When pdfUri is known,
        // that path offers the download dialog.
        if (!PdfViewerFragment.hasPDFSupport()) {
            pdfView.setVisibility(View.GONE);
            onError(IOnPdfLoadListener.PdfErrorCode.VERSION_NOT_SUPPORTED);
        } else {
            if (pdfFile != null) {
                pdfView.setPdfFile(pdfFile);
            } else {
                // The host is told, but no dialog appears, because onError shows one only for
                // VERSION_NOT_SUPPORTED.
                onError(PdfErrorCode.INVALID_FILE);
            }
        }
    }

    @Override
    public void onLoaded() {
        // The PdfView calls this after setPdfFile. The saved page is restored before the host
        // hears about the load.
        if (currentPage != 0) {
            pdfView.jumpToPage(currentPage);
        }
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    @Override
    public void onError(PdfErrorCode errorCode) {
        if (loadListener != null) {
            loadListener.onError(errorCode);
        }
        // The host is notified first. The dialog appears only when the renderer is unsupported and
        // there is a file to copy.
        if (errorCode == PdfErrorCode.VERSION_NOT_SUPPORTED && pdfUri != null) {
            AlertUtil.AlertDialogFragment alert = AlertUtil.createAlertDialog(
                    ContextProvider.getInstance().getOrganizationContext(),
                    getString(R.string.wp_pdf_download_title),
                    getString(R.string.wp_pdf_download_message, ContextProvider.getInstance().getOrganizationContext().getOrganization().getName())
            );
            alert.setPositiveButton(getString(R.string.wp_pdf_yes_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Without permission, the copy waits for onRequestPermissionsResult and runs
                    // only if the user grants it. With permission, the file is copied at once.
                    if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST);
                    } else {
                        // copy PDF to downloads
                        DeviceUtil.copyUriToDownloads(getContext(), pdfUri);
                    }
                }
            });
            alert.setNegativeButton(getString(R.string.wp_generic_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // close dialog
                }
            });
            alert.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only one permission is ever requested here, so only the first entry of each array is
        // checked.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DeviceUtil.copyUriToDownloads(getContext(), pdfUri);
            } else {
                // can't save if it denied permissions
                ToastUtil.makeText(getContext(), R.string.wp_pdf_no_permission, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void atPage(int page, int totalPages) {
        if (pageNumberAnimation != null) {
            pageNumberAnimation.cancel();
            pageNumberAnimation = null;
        }
        currentPage = page;
        Context context = getContext();
        // When the fragment is detached, currentPage is still updated, but the label and the host
        // callback are skipped.
        if (context == null)
            return;
        // The page is zero-based. For example, page 0 of 12 is shown with "1" and "12" filled into
        // the string.
        String pageNumberText = context.getString(R.string.wp_pdf_viewer_page_number, String.valueOf(currentPage + 1), String.valueOf(totalPages));
        pageNumberView.setVisibility(View.VISIBLE);
        pageNumberView.setText(pageNumberText);
        // Fades from fully opaque to transparent over 3000 ms. setFillAfter keeps the label
        // invisible afterwards, even though its visibility stays VISIBLE.
        pageNumberAnimation = new AlphaAnimation(1.0f, 0.0f);
        pageNumberAnimation.setDuration(3000);
        pageNumberAnimation.setFillAfter(true);
        pageNumberView.startAnimation(pageNumberAnimation);
        if (pageChangeListener != null) {
            pageChangeListener.atPage(page, totalPages);
        }
    }
}
