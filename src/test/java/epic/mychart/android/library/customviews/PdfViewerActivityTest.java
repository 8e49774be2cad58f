/*
 * Checks that PdfViewerActivity opens a PDF on its first page and shows the page count, using a
 * document downloaded from the StandInServer into the app's cache directory. The PdfRenderer
 * shadows named in @Config replace Android's PDF rendering during the test. The same file is then
 * opened again under a name holding a space and a '#'.
 */
package epic.mychart.android.library.customviews;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import standin.ShadowPdfRenderer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.Renderer.class, ShadowPdfRenderer.Page.class})
public class PdfViewerActivityTest {

    @Test
    public void aDownloadedPdfOpensOnItsFirstPageOfAll() throws Exception {
        // The stand-in's public document has three paragraphs, one page each.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "patient-rights.pdf");
        // The port comes from standIn(), so the address matches whatever port the server got.
        InputStream in = new URL("http://localhost:" + LibraryTestRule.standIn().port() + "/MyChart/files/patient-rights.pdf").openStream();
        OutputStream out = new FileOutputStream(pdf);
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read gives -1 at end of stream; read may fill less than the
        // buffer, so only the bytes read are written.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        out.close();
        in.close();

        PdfViewerActivity activity = Robolectric.buildActivity(PdfViewerActivity.class,
                PdfViewerActivity.createIntent(RuntimeEnvironment.getApplication(), pdf.getAbsolutePath())).setup().get();

        TextView pageNumber = activity.findViewById(R.id.wp_pdf_page_number);
        assertEquals(View.VISIBLE, pageNumber.getVisibility());
        // The label is the current page of the total, so 1 of 3 for three pages.
        assertEquals("1 of 3", pageNumber.getText().toString());

        // A '#' in the file's name is kept as part of the name.
        File named = new File(pdf.getParentFile(), "patient rights #2.pdf");
        // Files.copy throws if the target already exists, so the cache directory must not hold
        // that name yet.
        Files.copy(pdf.toPath(), named.toPath());
        activity = Robolectric.buildActivity(PdfViewerActivity.class,
                PdfViewerActivity.createIntent(RuntimeEnvironment.getApplication(), named.getAbsolutePath())).setup().get();
        assertEquals("1 of 3", ((TextView) activity.findViewById(R.id.wp_pdf_page_number)).getText().toString());
    }
}
