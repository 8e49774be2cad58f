/*
 * Wraps the server's authentication endpoints and ties them to SessionState. signIn posts the
 * credentials and, on success, starts the session before passing the response on. signOut sends a
 * sign-out request with the user's MyChart token and clears the session at once. Both build their
 * request through createService, which sets the endpoint, the user agent, the device ID header and
 * JSON processing.
 */
package epic.mychart.android.library.utilities;

import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.SessionState;
import epic.mychart.android.library.general.User;

/**
 * Signs the user in and out against the server.
 */
public final class AuthenticationUtil {

    private AuthenticationUtil() {
    }

    /**
     * True while a session is started and verified.
     */
    public static boolean isLoggedIn() {
        // A current user alone is not enough; SessionState must also report the session as
        // verified.
        return SessionState.getCurrentUser() != null && SessionState.isVerified();
    }

    /**
     * Sends the credentials; a good answer starts the session before it reaches onComplete, and a
     * wrong username or password reaches onError as UNAUTHORIZED.
     */
    public static void signIn(String username, String password, final OnWebServiceCompleteListener<AuthenticateResponse> onComplete, OnWebServiceErrorListener onError) {
        // Errors go straight to onError without touching SessionState, so a failed sign-in leaves
        // any earlier session as it was.
        createService(AuthenticateResponse.class, "SignIn")
                .addParameter("Username", username)
                .addParameter("Password", password)
                .setCompleteListener(new OnWebServiceCompleteListener<AuthenticateResponse>() {
                    @Override
                    public void onComplete(AuthenticateResponse response) {
                        // The session starts first so that the caller's onComplete already sees
                        // the started session.
                        SessionState.start(response);
                        onComplete.onComplete(response);
                    }
                })
                .setErrorListener(onError)
                .execute();
    }

    /**
     * Ends the session at once and tells the server, without waiting for its answer.
     */
    public static void signOut() {
        // The user is read before the clear below, because its MyChart token is needed for the
        // request.
        User user = SessionState.getCurrentUser();
        if (user != null) {
            // No listeners are set, so the server's answer and any error are ignored.
            createService(Object.class, "SignOut")
                    .setAuthorization("MyChart " + user.getToken(TokenType.MyChart))
                    .execute();
        }
        // Runs right after the request is sent, and also when nobody is signed in.
        SessionState.clear();
    }

    private static <T> IWebService<T> createService(Class<T> responseClass, String method) {
        // The URL is the Interconnect base URL, then _2019/Authentication/, then the method;
        // sign-in, for example, ends in _2019/Authentication/SignIn. Every call carries the device
        // ID header. Request and response are both JSON, and the response is read into
        // responseClass.
        return new WebService<T>()
                .setUrl(UrlProvider.getInstance().getUrl(UrlType.Interconnect) + "_2019/Authentication/" + method)
                .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                .addHeader("X-Epic-DeviceID", MyChartManager.getDeviceId())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, responseClass, null));
    }
}
