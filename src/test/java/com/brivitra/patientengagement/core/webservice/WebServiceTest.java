/*
 * Drives WebService end to end against the local server. service() builds a JSON request whose
 * complete and error listeners both write into the one-slot outcome array, and run executes the
 * service and polls until that slot is set. run never clears the slot, so the test resets it to
 * null before each later call; otherwise await would return at once with the previous result.
 */
package com.brivitra.patientengagement.core.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import epic.mychart.android.library.customobjects.LibraryTestRule;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {
    /**
     * Holds the parsed result or the failure from the last call; null means nothing has arrived
     * yet.
     */
    private final Object[] outcome = new Object[1];

    private IWebService<JsonObject> service(String url) {
        return new WebService<JsonObject>()
                .setUrl(url)
                .setUserAgent(UserAgentProvider.getInstance().getUserAgent())
                .setRequestProcessor(WebProcessorProvider.getRequestProcessor(RequestFormat.JSON))
                .setResponseProcessor(WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, JsonObject.class, null))
                .setCompleteListener(new OnWebServiceCompleteListener<JsonObject>() {
                    @Override
                    public void onComplete(JsonObject result) {
                        outcome[0] = result;
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onError(WebServiceFailedException e) {
                        outcome[0] = e;
                    }
                });
    }

    private Object run(IWebService<JsonObject> service) throws Exception {
        service.execute();
        LibraryTestRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    @Test
    public void theParsedAnswerOfTheServerReachesTheCompleteListener() throws Exception {
        Object answer = run(service(LibraryTestRule.standIn().baseUrl() + "_2019/Authentication/SignIn")
                .addParameter("Username", "patient").addParameter("Password", "password"));

        assertTrue(answer instanceof JsonObject);
        // The parsed JsonObject reaches onComplete, and its nested User object carries the display
        // name.
        assertEquals("Jordan Rivers", ((JsonObject) answer).getAsJsonObject("User").get("DisplayName").getAsString());
    }

    @Test
    public void aRefusedTokenAServerErrorAndAnUnreachableServerEachHaveTheirType() throws Exception {
        String base = LibraryTestRule.standIn().baseUrl();
        // An authorization value the server refuses maps to UNAUTHORIZED.
        assertEquals(WebServiceExceptionType.UNAUTHORIZED, ((WebServiceFailedException) run(service(base + "_2019/0/Appointments/GetMonitoredAppointment")
                .setAuthorization("MyChart not-a-token"))).getType());

        outcome[0] = null;
        // Signing in with a username but no password makes the server fail, which maps to
        // SERVER_ERROR.
        assertEquals(WebServiceExceptionType.SERVER_ERROR, ((WebServiceFailedException) run(service(base + "_2019/Authentication/SignIn")
                .addParameter("Username", "patient"))).getType());

        // Binding port 0 gets a free port from the system; closing it at once leaves a port where
        // connections are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        outcome[0] = null;
        WebServiceFailedException unreachable = (WebServiceFailedException) run(service("http://localhost:" + closed.getLocalPort() + "/Interconnect_2019/Authentication/SignIn"));
        assertEquals(WebServiceExceptionType.NETWORK_ERROR, unreachable.getType());
        // The network failure keeps the underlying IOException as its cause.
        assertTrue(unreachable.getCause() instanceof java.io.IOException);
    }
}
