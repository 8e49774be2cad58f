/*
 * Shows a single fragment filling the content view. createIntent records the fragment's class name
 * and arguments, and onCreate rebuilds the fragment through the fragment factory on first creation
 * only. As component host, it turns web-service failures into a toast or an alert and swaps
 * fragments for forward navigation. As web page client, it opens outside links, closes on request,
 * downloads PDFs for the viewer and reports load failures. Callbacks that may arrive off the main
 * thread are moved onto it.
 */
package epic.mychart.android.library.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.ToastUtil;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customviews.PdfViewerActivity;

/**
 * Hosts one component fragment, named with its arguments in the intent, and serves as its
 * IComponentHost. Extras other than the fragment's stay in the intent for the fragment to read.
 * It is also the host of the web pages: the MyChartWebViewFragment's Client, and the back button
 * goes to the page.
 */
public class ComponentActivity extends AppCompatActivity implements IComponentHost, MyChartWebViewFragment.Client {
    private static final String EXTRA_FRAGMENT_CLASS = "epic.mychart.android.library.components.ComponentActivity.FRAGMENT_CLASS";
    private static final String EXTRA_FRAGMENT_ARGUMENTS = "epic.mychart.android.library.components.ComponentActivity.FRAGMENT_ARGUMENTS";

    /**
     * Only the class name and arguments are kept, not the instance, so any state set on the
     * fragment outside its arguments is lost. The factory needs a public no-argument constructor
     * to rebuild the fragment.
     */
    public static Intent createIntent(Context context, Fragment fragment) {
        return new Intent(context, ComponentActivity.class)
                .putExtra(EXTRA_FRAGMENT_CLASS, fragment.getClass().getName())
                .putExtra(EXTRA_FRAGMENT_ARGUMENTS, fragment.getArguments());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore, the fragment manager brings the fragment back itself; adding one here
        // as well would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                // Added with no back-stack entry, so pressing back from this first fragment
                // finishes the activity.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
            }
        }
    }

    /**
     * The fragment the intent names; a subclass that is started without one makes its own.
     */
    protected Fragment createFragment() {
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        // With no class extra, onCreate adds nothing.
        if (fragmentClass == null) {
            return null;
        }
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
        fragment.setArguments(getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGUMENTS));
        return fragment;
    }

    /**
     * A web page that has somewhere to go back to goes there; it finishes the activity itself when
     * it has not.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Looks at whichever fragment holds the content view after any navigation. isVisible
        // passes over a fragment that is attached but not shown.
        if (fragment instanceof MyChartWebViewFragment && fragment.isVisible()) {
            ((MyChartWebViewFragment) fragment).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A recoverable error is told in a toast; any other in an alert.
     */
    @Override
    public boolean handleWebServiceError(WebServiceFailedException wse) {
        // isRecoverableError both tests the error and shows the network toast. Either way the
        // error is reported as handled.
        if (!isRecoverableError(wse)) {
            showServerError();
        }
        return true;
    }

    private void showServerError() {
        AlertUtil.AlertDialogFragment alert = AlertUtil.createAlertDialog(ContextProvider.getInstance().getOrganizationContext(),
                getString(R.string.wp_generic_error_title), getString(R.string.wp_generic_servererror));
        alert.setOkButton(this, null);
        alert.show(getSupportFragmentManager(), null);
    }

    /**
     * A network failure can be retried: it is told in a toast.
     */
    @Override
    public boolean isRecoverableError(WebServiceFailedException wse) {
        // A null exception is treated as not recoverable and so gets the server alert.
        if (wse != null && wse.getType() == WebServiceExceptionType.NETWORK_ERROR) {
            ToastUtil.makeText(this, R.string.wp_generic_network_error, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Shows the fragment in place of the current one; back returns to it.
     */
    @Override
    public void navigateToFragment(Fragment navigatingTo, NavigationType navigationType) {
        // Adding the replacement to the back stack makes one back press undo it. The entry is
        // named after the navigation type.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, navigatingTo)
                .addToBackStack(navigationType.name())
                .commit();
    }

    @Override
    public void openLink(String url) {
        try {
            // A link that no installed app can open gets a toast instead of an
            // ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.makeText(this, R.string.wp_core_mychartweb_noapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The page may ask from the JavaScript bridge's thread.
     */
    @Override
    public void onWindowClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Downloads the PDF with the page's cookies into the cache directory, off the main thread, and
     * shows it.
     */
    @Override
    public void onPdfOpened(final Uri uri) {
        // The file name is fixed, so each PDF overwrites the previous one.
        final File file = new File(getCacheDir(), "mychartweb.pdf");
        // Network I/O is not allowed on the main thread, so the download runs on a plain thread
        // and only the result is posted back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(uri, file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (downloaded) {
                            startActivity(PdfViewerActivity.createIntent(ComponentActivity.this, file.getAbsolutePath()));
                        } else {
                            onLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean download(Uri uri, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Sends the web view's cookies for this URL, so a download that needs the signed-in
            // web session gets it.
            String cookies = CookieManager.getInstance().getCookie(uri.toString());
            if (cookies != null) {
                connection.setRequestProperty("Cookie", cookies);
            }
            // Any status other than 200, such as 404, counts as failed and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB blocks until read returns -1 at the end of the stream. The inner
                // finally closes both streams even when a write throws.
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a status other than 200.
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(Uri url, boolean isMyChartUrl) {
        return false;
    }

    /**
     * May come from the page's load timer thread.
     */
    @Override
    public void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing a dialog fragment after the state is saved throws, and an activity that
                // is finishing has no use for it, so in both cases the alert is dropped.
                if (!isFinishing() && !getSupportFragmentManager().isStateSaved()) {
                    showServerError();
                }
            }
        });
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onReauthRequired() {
    }
}
