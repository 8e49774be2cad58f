package epic.mychart.android.library.customobjects;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import epic.mychart.android.library.api.general.WPAPIMyChartLibrary;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkRegistry;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.utilities.AuthenticationUtil;
import standin.StandInServer;

/**
 * Starts the library for a test as a host app would, against the in-process server stand-in,
 * and ends it afterwards.
 */
public class LibraryTestRule extends ExternalResource {
    private static StandInServer standIn;

    public static synchronized StandInServer standIn() throws Exception {
        if (standIn == null) {
            standIn = StandInServer.start(0);
        }
        return standIn;
    }

    @Override
    protected void before() throws Throwable {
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
        MyChartManager.sMyChartManager = null;
    }

    /**
     * Runs the main looper until the condition holds; web answers arrive there.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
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
        assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof AuthenticateResponse);
    }
}
