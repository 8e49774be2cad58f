/*
 * JUnit rule and helpers shared by the tests here. Before each test it clears session and
 * deep-link state, initializes the library on the application and points the Interconnect URL at
 * the StandInServer; after the test it clears the state again. The server is started once and kept
 * in a static field, so tests reach the same server and its data. The static helpers sign in, wait
 * on the main looper, read and click shown text, and report which page an activity's web view
 * loaded.
 */
package epic.mychart.android.library.customobjects;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkRegistry;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import standin.ShadowPostingWebView;
import standin.StandInServer;

/**
 * Starts the library for a test as a host app would, against the in-process server stand-in,
 * and ends it afterwards.
 */
public class LibraryTestRule extends ExternalResource {
    private static StandInServer standIn;

    /**
     * Starts the server on first use and returns the same one afterwards; synchronized so two
     * callers never start two.
     */
    public static synchronized StandInServer standIn() throws Exception {
        if (standIn == null) {
            standIn = StandInServer.start(0);
        }
        return standIn;
    }

    @Override
    protected void before() throws Throwable {
        // Clearing first as well undoes anything an earlier test left behind before the library is
        // initialized again.
        reset();
        WPAPIMyChartLibrary.initializeMyChartLibrary(RuntimeEnvironment.getApplication());
        UrlProvider.getInstance().setUrl(UrlType.Interconnect, standIn().baseUrl());
    }

    @Override
    protected void after() {
        reset();
    }

    private static void reset() {
        SessionState.clear();
        DeepLinkRegistry.clearDeepLink();
        DeepLinkRegistry.removeDeepLinkListener();
        // Drops the manager instance held in the static field.
        MyChartManager.sMyChartManager = null;
    }

    /**
     * Runs the main looper until the condition holds; web answers arrive there.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s of real time. idle() runs only what is due now, without moving the
        // looper clock, so delayed posts never come due here; the real sleep lets answers from
        // other threads reach the looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Signs in through AuthenticationUtil and waits for the answer.
     */
    public static void signIn(String username, String password) throws Exception {
        // A one-slot array that the callbacks can write, since the anonymous classes can only
        // capture final locals; it ends holding either the response or the exception.
        final Object[] outcome = new Object[1];
        AuthenticationUtil.signIn(username, password, new OnWebServiceCompleteListener<AuthenticateResponse>() {
            @Override
            public void onComplete(AuthenticateResponse response) {
                outcome[0] = response;
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onError(WebServiceFailedException e) {
                outcome[0] = e;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        // When sign-in failed, the message is the exception's text.
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof AuthenticateResponse);
    }

    /**
     * The texts of the shown text views under the view, one per line.
     */
    public static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            // An empty TextView adds nothing, not even a newline; hidden views and everything
            // under them are skipped.
            text.append(((TextView) view).getText()).append(((TextView) view).length() > 0 ? "\n" : "");
        } else if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Clicks the nearest clickable view that holds the shown text; false when none does.
     */
    public static boolean click(View view, String shown) {
        // Only shown views match; from the matching TextView it climbs to the first clickable
        // ancestor and returns what performClick reports, without idling the looper.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().toString().equals(shown)) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits until the activity's web view has loaded a page, and gives its address; for a posted
     * page, the address with the posted form as its query. Tests of posted pages need
     * {@code @Config(shadows = ShadowPostingWebView.class)}.
     */
    public static String awaitPage(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadedUrl(activity.getWindow().getDecorView()) != null;
            }
        });
        return loadedUrl(activity.getWindow().getDecorView());
    }

    private static String loadedUrl(View view) {
        if (view instanceof WebView) {
            Object shadow = Shadow.extract(view);
            // For a posted page, the posted URL, a ?, then the posted body decoded as UTF-8: a
            // post of mode=avs&CSN=8950 gives the page address ending ?mode=avs&CSN=8950.
            // Otherwise the last loaded URL, null before any load.
            if (shadow instanceof ShadowPostingWebView && ((ShadowPostingWebView) shadow).getPostedUrl() != null) {
                return ((ShadowPostingWebView) shadow).getPostedUrl() + "?" + new String(((ShadowPostingWebView) shadow).getPostedData(), StandardCharsets.UTF_8);
            }
            return Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        }
        // Depth-first; the first web view with an address wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String url = loadedUrl(((ViewGroup) view).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }
}
