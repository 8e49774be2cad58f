/*
 * Opens a PDF stored on the device in full screen: createIntent puts the file's path into an
 * extra, and on first creation onCreate reads that path back and adds a PdfFragment for its file:
 * Uri.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;

import java.io.File;

import epic.mychart.android.library.R;

/**
 * Shows a PDF file that is on the device, e.g. a downloaded visit guide, in a {@link PdfFragment}
 * with page numbers.
 */
public class PdfViewerActivity extends AppCompatActivity {

    /**
     * Key of the path extra. It carries the full class name so it cannot clash with other extras
     * on the same intent.
     */
    private static final String EXTRA_FILE_PATH = "epic.mychart.android.library.customviews.PdfViewerActivity#EXTRA_FILE_PATH";

    /**
     * @param context  The starting context
     * @param filePath The absolute path of the PDF file
     * @return An intent that starts this activity
     */
    public static Intent createIntent(Context context, String filePath) {
        Intent intent = new Intent(context, PdfViewerActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_pdf_viewer_title);
        // After recreation the fragment manager restores the fragment, which keeps its page.
        if (savedInstanceState == null) {
            // This is null unless the activity was started with createIntent's intent, and new
            // File(null) would then throw, so the path must be present.
            String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
            // The fragment goes into android.R.id.content, the activity's root view, so the
            // activity needs no layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PdfFragment.newInstance(Uri.fromFile(new File(filePath)), true))
                    .commit();
        }
    }
}
