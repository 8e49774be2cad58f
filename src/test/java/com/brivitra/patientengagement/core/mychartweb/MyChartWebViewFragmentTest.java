/*
 * Tests the fragment that shows server web pages for the signed-in patient. In "letters" mode the
 * page is loaded by GET with a token in the query; in "healthsummary" mode it is POSTed with the
 * token in a form body. The web view client sends links to another host to a confirmation dialog
 * and links for another app to that app. ShadowPostingWebView records the posted URL and data.
 * page() fetches the same address from the local server to confirm the token opens the expected
 * content.
 */
package com.brivitra.patientengagement.core.mychartweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.LibraryTestRule;
import epic.mychart.android.library.general.SessionState;
import standin.ShadowPostingWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostingWebView.class)
public class MyChartWebViewFragmentTest {

    @Rule
    public final LibraryTestRule library = new LibraryTestRule();

    /**
     * Set by open; later steps read the activity's fragment manager and its started intents.
     */
    private ComponentActivity activity;

    /**
     * Signs in and shows the current patient's web page of the mode in the web host.
     */
    private MyChartWebViewFragment open(String mode) throws Exception {
        LibraryTestRule.signIn("patient", "password");
        PatientContext patientContext = SessionState.getPatientContext();
        // The signed-in patient context fills both of the first two arguments, and the host puts
        // the fragment at android.R.id.content, where open looks it up.
        activity = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.createIntent(RuntimeEnvironment.getApplication(),
                MyChartWebViewFragment.newInstance(new MyChartWebArgs(patientContext, patientContext, mode, null)))).setup().get();
        return (MyChartWebViewFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * With a body, setDoOutput makes HttpURLConnection send a POST, and the body goes out as a
     * URL-encoded form; without one it is a plain GET.
     */
    private static String page(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // A non-2xx status makes getInputStream throw, which fails the calling test.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies the response in 8192-byte chunks until read returns -1, then decodes the bytes as
        // UTF-8.
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The shadow records the last loadUrl argument, so this polls until the fragment has loaded
     * anything.
     */
    private static String awaitLoadedUrl(final WebView webView) throws Exception {
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(webView).getLastLoadedUrl() != null;
            }
        });
        return Shadows.shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void theLettersPageIsAskedForAndLoadedWithItsToken() throws Exception {
        WebView webView = (WebView) open("letters").getWebView();

        String url = awaitLoadedUrl(webView);

        String inside = "http://localhost:" + LibraryTestRule.standIn().port() + "/MyChart/inside.asp";
        // The token must be a non-empty value with no '&', and it must be the last parameter:
        // "?mode=letters&token=abc" matches, "?mode=letters&token=abc&x=1" does not.
        assertTrue(url, url.matches(inside + "\\?mode=letters&token=[^&]+"));
        String html = page(url, null);
        assertTrue(html, html.contains("Letters for Jordan Rivers"));
        assertTrue(html, html.contains("Your recent lab results"));
        assertTrue(html, html.contains("Welcome to Riverside Health"));
    }

    @Test
    public void theHealthSummaryIsPostedWithTheSsoParameters() throws Exception {
        WebView webView = (WebView) open("healthsummary").getWebView();
        final ShadowPostingWebView shadow = Shadow.extract(webView);

        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.getPostedUrl() != null;
            }
        });

        // The post goes to the bare page address, with mode and token only in the body.
        assertEquals("http://localhost:" + LibraryTestRule.standIn().port() + "/MyChart/inside.asp", shadow.getPostedUrl());
        String body = new String(shadow.getPostedData(), StandardCharsets.UTF_8);
        assertTrue(body, body.matches("mode=healthsummary&token=[^&]+"));
        // No GET load happened, so the page arrived only through the post.
        assertNull(shadow.getLastLoadedUrl());
        String html = page(shadow.getPostedUrl(), body);
        assertTrue(html, html.contains("<h1>Health Summary</h1>"));
        assertTrue(html, html.contains("Penicillin"));
    }

    @Test
    public void aLinkToAnotherHostAsksBeforeLeaving() throws Exception {
        WebView webView = (WebView) open("letters").getWebView();
        awaitLoadedUrl(webView);

        // Calls the client's String overload directly, as a tapped link would, and idles the main
        // looper so the dialog fragment's transaction runs.
        @SuppressWarnings("deprecation")
        boolean intercepted = Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/page");
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(intercepted);
        ExternalJumpDialogFragment dialog = null;
        // Keeps the last matching fragment, if any.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExternalJumpDialogFragment) {
                dialog = (ExternalJumpDialogFragment) fragment;
            }
        }
        assertTrue(dialog != null && dialog.getDialog().isShowing());
        // Nothing is launched while the dialog waits for the user.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLinkForAnotherAppOpensThereWithNoAccessGranted() throws Exception {
        WebView webView = (WebView) open("letters").getWebView();
        awaitLoadedUrl(webView);
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:5551234"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "org.example.dialer";
        dialer.activityInfo.name = "Dialer";
        // Gives the package manager an app that resolves the tel intent, so the client has
        // somewhere to send the link.
        Shadows.shadowOf(activity.getPackageManager()).addResolveInfoForIntent(call, dialer);

        @SuppressWarnings("deprecation")
        boolean intercepted = Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234");

        assertTrue(intercepted);
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(call.getData(), started.getData());
        // Masks the started intent's flags and requires both URI grant flags to be clear.
        assertEquals(0, started.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
    }
}
