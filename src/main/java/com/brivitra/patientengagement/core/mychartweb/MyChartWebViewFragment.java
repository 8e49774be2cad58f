/*
 * Runs a patient web session inside a WebView that this fragment creates and owns. When args are
 * set, it starts a session through WebSessionManager and asks a web service for a redirect URL,
 * falling back to a login-token URL. Each URL is classified by MyChartWebViewClient, then loaded,
 * blocked behind a dialog, or handed to the host or another app. Page events from the web view
 * client and the "Android" script interface reach a Client taken from the parent fragment or
 * activity. A back press tries, in order, the page's mobile_back handler, WebView history, a
 * previous-step button, a cancel-workflow button, and finally ending the session and the activity.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyChartWebViewFragment extends Fragment implements ExternalJumpDialogFragment.Listener,
        MyChartJavascriptInterface.Listener, MyChartWebViewClient.Client {


    /**
     * One key serves both the fragment arguments and the saved state, so onCreate can read either
     * source the same way.
     */
    private static final String KEY_ARGS = "MyChartWebViewFragment.KEY_ARGS";

    //JS scripts
    protected final String previousStepCheckScript = "(function(){" +
            "try{" +
            "var n=0;" +
            "$('.button.previousstep').filter(':visible').each(function(){" +
            "if($(this).css('display')!=='none'){n=1;return;}" +
            "});" +
            "return n;" +
            "}catch(err){" +
            "return 0;" +
            "}" +
            "})()";
    /**
     * Clicks the first visible previous-step button, then returns false to stop the jQuery each
     * loop after one click; if anything throws, it asks the native side to close the window
     * through the "Android" interface.
     */
    protected final String previousStepClickScript = "try{" +
            "$('.button.previousstep').filter(':visible').each(function(){" +
            "if($(this).css('display')==='none'){return;}" +
            "$(this).click();" +
            "return false;" +
            "});" +
            "}" +
            "catch(err){" +
            "Android.closeWindow();" +
            "}";
    /**
     * Fires the page's mobile_back jQuery event on window.
     */
    protected final String mobileBackTriggerScript = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns the string "true" only when jQuery's internal event data for window holds a
     * mobile_back handler; otherwise the function returns undefined, which evaluateJavascript
     * reports as null.
     */
    protected final String mobileBackCheckScript = "(function(){if($._data(window, \"events\") && " +
            "$._data(window, \"events\")['mobile_back']) {return \"true\"}})();";
    /**
     * Counts elements that carry both the button and cancelworkflow classes; cancelWorkflow passes
     * this number to Android.findElement.
     */
    protected final String cancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    /**
     * Clicks the first cancel-workflow button; when there is none, indexing throws and the catch
     * asks the native side to close the window.
     */
    protected final String cancelWorkflowClickScript = "try{" +
            "document.getElementsByClassName('button cancelworkflow')[0].click();" +
            "}" +
            "catch(err){" +
            "Android.closeWindow();" +
            "}";

    /**
     * Set once in onAttach, from the parent fragment first and the activity second; while it is
     * null, host callbacks are dropped.
     */
    private Client client;
    private WebSessionManager.IWebSessionEventListener webSessionListener;
    private WebView webView;
    private MyChartJavascriptInterface javascriptInterface;
    private MyChartWebViewClient webViewClient;
    /**
     * Set when the redirect URL from the URL service is handed to handleUrl, and cleared when that
     * page finishes loading or when loadLoginUrl runs; onLogout uses it to allow a single reauth.
     */
    private boolean awaitingLogin;
    /**
     * Last URL given to handleUrl; openInWebView loads it, finishSession builds the logout URL
     * from it, and clearForeignCookies takes its host.
     */
    private String currentUrl;
    private MyChartWebArgs webArgs;
    /**
     * Cleared when openInWebView starts a load and set when the web view client reports the page
     * visible; the jump-dialog callbacks finish the activity while it is still false.
     */
    private boolean pageLoaded;
    /**
     * Gate for handleBackPress, cleared after goBack or when loadUrl's runnable has queued its
     * script.
     */
    protected final AtomicBoolean backPressInProgress = new AtomicBoolean(false);

    public MyChartWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * Args travel in the arguments bundle so they survive the fragment being recreated.
     */
    public static MyChartWebViewFragment newInstance(MyChartWebArgs args) {
        MyChartWebViewFragment fragment = new MyChartWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_ARGS, args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is read first because onSaveInstanceState writes the current webArgs, which
        // setWebArgs may have replaced after creation.
        if (savedInstanceState != null) {
            webArgs = savedInstanceState.getParcelable(KEY_ARGS);
        }
        if (webArgs == null && getArguments() != null) {
            webArgs = getArguments().getParcelable(KEY_ARGS);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //if the host app is a debug build, enable javascript debugging
        if (context != null && ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // A parent fragment that implements Client takes precedence over the activity; once set,
        // the client is kept when the fragment attaches again.
        if (client == null) {
            if (getParentFragment() instanceof Client) {
                client = (Client)getParentFragment();
            } else if (context instanceof Client) {
                client = (Client) context;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout is inflated; the WebView is the fragment's whole view, and without a context
        // no view is made.
        if (getContext() == null) {
            return null;
        }

        webView = new WebView(getContext());
        // setupWebView must run before initSessionListener, because session callbacks reach
        // handleUrl, which does nothing while webViewClient is null.
        setupWebView();
        initSessionListener();

        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // When the activity is finishing, the page is replaced with a blank one; otherwise the
            // WebView is only paused and its page is kept.
            if (getActivity() != null && getActivity().isFinishing()) {
                webView.loadUrl("about:blank");
            } else {
                webView.onPause();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ARGS, webArgs);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is removed first, so session events no longer reach this fragment while it
        // is detaching.
        WebSessionManager.clearListener();

        // With args present, cookies are stripped if the user's session is no longer active, and
        // the session is ended if it is; with no args, neither happens.
        if (webArgs != null && !WebSessionManager.isSessionActive(webArgs.getUserContext())) {
            clearForeignCookies();
        } else if (webArgs != null){
            WebSessionManager.endSession(getContext(), webArgs.getUserContext(), webArgs.getPatientContext());
        }

        // Cancelling the timer keeps web view client callbacks from arriving after detach.
        if (webViewClient != null) {
            webViewClient.cancelTimer();
            webViewClient = null;
        }
        webView = null;
    }

    @Override
    public boolean openUrl(Uri url, boolean isMyChartUrl) {
        //before letting host handle the url loading, check for workflow parameters
        checkWorkflowParameter(url.toString());

        if (client != null) {
            return client.shouldOverrideUrlLoading(url, isMyChartUrl);
        }
        return false;
    }

    @Override
    public void onPageLoadStarted(String url) {
        if (client != null) {
            client.onPageStarted(url);
        }
    }

    @Override
    public void onPageLoadFinished(String url) {
        if (awaitingLogin) {
            // Matching ignores case, and redirect pages with other URLs that finish first leave
            // the wait in place.
            if (url.equalsIgnoreCase(currentUrl)) {//only reset once the current url has finished loading
                awaitingLogin = false;
            }
        }
        if (client != null) {
            client.onPageFinished(url);
        }
    }

    @Override
    public void onPageVisible(String url) {
        pageLoaded = true;
    }

    @Override
    public void showError() {
        notifyLoadError();
    }

    @Override
    public void openPdf(Uri uri) {
        if (client != null) {
            client.onPdfOpened(uri);
        }
    }

    @Override
    public void blockUrl(Uri url) {
        showExternalJumpDialog(url);
    }

    @Override
    public void openExternal(Uri url) {
        openInExternalApp(url);
    }

    @Override
    public void onLogout() {

        // loadLoginUrl clears awaitingLogin, so a second logout in a row reaches the else branch
        // and closes the window instead of looping.
        if (awaitingLogin) { //only try to reauth once in a row
            if (client != null) {
                client.onReauthRequired();
            }
            loadLoginUrl();
        } else {
            if (client != null) {
                client.onWindowClosed();
            }
        }
    }

    /**
     * Call the method for handling the back button press in the fragment.
     */
    public void handleBackPress() {
        // Ignore back presses while a previous one is still being handled.
        if (backPressInProgress.getAndSet(true)) {
            return;
        }

        // evaluateJavascript is called on the UI thread, and its answer is delivered there as
        // well.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(mobileBackCheckScript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        //If the page has the "mobile_back" event handler, use it.
                        //Otherwise, handle it in native code.
                        String trimmedString = s.trim();
                        // The answer is JSON-encoded, so a page with a mobile_back handler yields
                        // the five characters "true" including the quotes; a page without one
                        // yields null.
                        if (!StringUtils.isBlank(trimmedString) && s.equals("\"true\"")) {
                            // Sent through loadUrl so the gate reopens once the trigger has been
                            // queued.
                            loadUrl("javascript:(function(){$afe.jq(window).trigger(\"mobile_back\");})()");
                        } else {
                            // With no page handler, browser history is tried first; goBack is
                            // synchronous, so the gate reopens right away.
                            if (webView.canGoBack()) {
                                webView.goBack();
                                backPressInProgress.set(false);
                            } else {
                                goToPreviousStep();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Load a url in the webView being managed by the fragment, on the UI thread.
     */
    protected void loadUrl(final String url) {
        // Runs on the UI thread; every scripted back step ends here, so the gate reopens after
        // each injected load.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
                backPressInProgress.set(false);
            }
        });
    }

    /**
     * Move the workflow back one step.  If no step is found, cancel the workflow.
     */
    protected void goToPreviousStep() {
        //Set a listener for the previousstep class
        javascriptInterface.setElementFindListener(new MyChartJavascriptInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                cancelWorkflow();
            }

            @Override
            public void onElementFound() {
                loadUrl("javascript:(function(){" + previousStepClickScript + "})()");
            }
        });
        //Check if there is a previous step
        loadUrl("javascript:(function(){" +
                "Android.findElement(" + previousStepCheckScript + ");" +
                "})()");
    }

    /**
     * Cancel the current workflow
     */
    protected void cancelWorkflow() {
        //Set a listener for the cancelworkflow class
        javascriptInterface.setElementFindListener(new MyChartJavascriptInterface.IOnElementFindListener() {
            @Override
            public void onElementNotFound() {
                //If we are on a page with no previous step or cancel workflow button, we should end the session
                //and close the activity
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishSession(new OnAsyncActionCompleteListener<Void>() {
                            @Override
                            public void onComplete(Void aVoid) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        });

                    }
                });
            }

            @Override
            public void onElementFound() {
                loadUrl("javascript:(function(){" + cancelWorkflowClickScript + "})()");
            }
        });
        //Check if there is a cancel workflow button
        loadUrl("javascript:(function(){" +
                "Android.findElement(" + cancelWorkflowCountScript + ");" +
                "})()");
    }

    @Override
    public void onCloseRequested() {
        onCloseWindowRequested();
    }

    @Override
    public void onJumpConfirmed(Uri url) {
        // When no page has been shown yet, for example because the first URL was blocked, the
        // activity is finished before the other app is opened.
        if (!pageLoaded && getActivity() != null) {
            getActivity().finish();
        }
        openInExternalApp(url);
    }

    @Override
    public void onJumpCancelled(Uri url) {
        if (!pageLoaded && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Replacing the args resets and restarts the session and registers a new listener for it.
     */
    public void setWebArgs(MyChartWebArgs args) {
        webArgs = args;
        initSessionListener();
    }

    /**
     * Null before setupWebView has run and after detach.
     */
    public Set<String> getAllowedHosts() {
        if (webViewClient != null) {
            return webViewClient.getAllowedHosts();
        }
        return null;
    }

    public View getWebView() {
        return webView;
    }

    public void finishSession(final OnAsyncActionCompleteListener<Void> callback) {
        if (webArgs != null && WebSessionManager.isSessionActive(webArgs.getUserContext())) {
            callback.onComplete(null);
            return;
        }

        if (javascriptInterface != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    javascriptInterface.logout(new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            // The answer comes JSON-encoded: the path in quotes, or null. A blank
                            // path means there is no logout page to load. The callback runs
                            // either way.
                            String path = decodeScriptString(s);
                            if (!StringUtils.isBlank(path)) {
                                //load the returned path on the current url's host and port
                                Uri uri = Uri.parse(currentUrl);
                                // The encoded authority keeps the port, and any user info, of
                                // currentUrl.
                                String authority = uri.getEncodedAuthority();
                                String scheme = uri.getScheme();
                                String baseUrl = scheme + "://" + authority;
                                webView.loadUrl(baseUrl + path);
                            }
                            callback.onComplete(null);
                        }
                    });
                }
            });
        } else {
            callback.onComplete(null);
        }
    }

    /**
     * The string an evaluateJavascript answer encodes, or null when it encodes no string.
     */
    private static String decodeScriptString(String result) {
        // Examples: "\"/Logout\"" gives "/Logout"; "null" parses to JsonNull, which is not a
        // primitive, and gives null; unparseable text also gives null.
        if (StringUtils.isBlank(result)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(result);
            return element.isJsonPrimitive() ? element.getAsString() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * When the WebView is gone, nothing is evaluated and the callback never runs; a null callback
     * is allowed.
     */
    public void evaluateScript(String script, final OnAsyncActionCompleteListener<String> callback) {
        if (webView != null) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if(callback != null) {
                        callback.onComplete(s);
                    }
                }
            });
        }
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    protected void checkWorkflowParameter(String url) {
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query, and getQueryParameterNames throws
        // UnsupportedOperationException on them, so both cases return early.
        if (uri.isOpaque()) {
            return;
        }

        Set<String> paramNames;
        try {
            paramNames = uri.getQueryParameterNames();
        } catch (UnsupportedOperationException e) {
            return;
        }
        if (paramNames == null) {
            return;
        }
        // Values are compared ignoring case: "?moworkflow=Complete" calls onWorkflowComplete,
        // "?moworkflow=CompleteAndClose" calls completeAndClose, and any other value does nothing.
        if (paramNames.contains("moworkflow")) {
            String moworkflow = uri.getQueryParameter("moworkflow");
            if (moworkflow.equalsIgnoreCase("complete")) {
                onWorkflowComplete(uri);
            } else if (moworkflow.equalsIgnoreCase("completeandclose")){
                completeAndClose(uri);
            }
        }
    }

    /**
     * Hook for subclasses; the default does nothing.
     */
    public void onWorkflowComplete(Uri uri) {
        //Override to handle a completed workflow
    }

    /**
     * By default, ends the web session and then finishes the activity.
     */
    public void completeAndClose(Uri uri) {
        //Override to do custom handling of a submitted workflow page
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishSession(new OnAsyncActionCompleteListener<Void>() {
                    @Override
                    public void onComplete(Void aVoid) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * JavaScript must be on for the injected back-press and logout scripts; LOAD_NO_CACHE loads
     * each page from the network rather than from the cache.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (getActivity() == null || webView == null) {
            return;
        }
        webView.setWebChromeClient(new MyChartWebChromeClient());
        webViewClient = new MyChartWebViewClient(this);
        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (getContext() != null) {
            // Registered under "Android", the name the injected scripts call for findElement and
            // closeWindow; without a context no interface is added.
            javascriptInterface = new MyChartJavascriptInterface(getContext(), webView, MyChartWebViewFragment.this);
            webView.addJavascriptInterface(javascriptInterface, "Android");
        }

    }

    private void initSessionListener() {
        if (webArgs == null) {
            return;
        }
        // Any earlier session state is reset before a new session starts for the current user and
        // patient contexts.
        WebSessionManager.resetSessionState();
        WebSessionManager.startSession(getActivity(), webArgs.getUserContext(), webArgs.getPatientContext());
        webSessionListener = new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onSessionEvent(boolean success) {
                // Only a successful event with an active session for both contexts asks for the
                // URL; a failed session, a missing service, a service error, or a blank redirect
                // all fall back to the login URL.
                if (success && WebSessionManager.isSessionActive(webArgs.getUserContext(), webArgs.getPatientContext())) {
                    IWebService<GetMyChartUrlResponse> getUrlService = WebSessionWebServiceAPIHelper.getMyChartUrlService(webArgs);
                    if (getUrlService != null) {
                        getUrlService
                                .setCompleteListener(new OnWebServiceCompleteListener<GetMyChartUrlResponse>() {
                                    @Override
                                    public void onComplete(GetMyChartUrlResponse getMyChartUrlResponse) {
                                        if (StringUtils.isBlank(getMyChartUrlResponse.getRedirectUrl())) {
                                            loadLoginUrl();
                                        } else {
                                            // Set before handleUrl so that a logout reached on
                                            // this redirect triggers one reauth.
                                            awaitingLogin = true;
                                            handleUrl(getMyChartUrlResponse.getRedirectUrl(),
                                                    getMyChartUrlResponse.getAllowedHosts(), false, "");
                                        }
                                    }
                                })
                                .setErrorListener(new OnWebServiceErrorListener() {
                                    @Override
                                    public void onError(WebServiceFailedException e) {
                                        loadLoginUrl();
                                    }
                                })
                                .execute();
                    } else {
                        loadLoginUrl();
                    }
                } else {
                    loadLoginUrl();
                }
            }
        };
        WebSessionManager.addListener(webSessionListener);
    }

    /**
     * Clears awaitingLogin, then asks the login-token service for a redirect; the response can ask
     * for a POST whose body is its query string. A service error is reported to the client, and
     * with no service nothing happens.
     */
    private void loadLoginUrl() {
        if (webArgs == null) {
            return;
        }
        awaitingLogin = false;
        IWebService<GetLoginTokenResponse> loginService = WebSessionWebServiceAPIHelper.getLoginTokenService(webArgs);
        if (loginService != null) {
            loginService
                    .setCompleteListener(new OnWebServiceCompleteListener<GetLoginTokenResponse>() {
                        @Override
                        public void onComplete(GetLoginTokenResponse getLoginTokenResponse) {
                            handleUrl(getLoginTokenResponse.getRedirectUrl(),
                                    getLoginTokenResponse.getAllowedHosts(),
                                    getLoginTokenResponse.isSsoPost(),
                                    getLoginTokenResponse.buildQueryString());
                        }
                    })
                    .setErrorListener(new OnWebServiceErrorListener() {
                        @Override
                        public void onError(WebServiceFailedException e) {
                            notifyLoadError();
                        }
                    })
                    .execute();
        }
    }

    /**
     * A blank URL is reported as an error. Otherwise currentUrl, the host, and the allowed hosts
     * are updated before classifyUrl, so the new URL is judged against them; null allowed hosts
     * leave the previous list in place.
     */
    private void handleUrl(String url, List<String> allowedHosts, boolean shouldPost, String postData) {
        if (StringUtils.isBlank(url)) {
            showError();
            return;
        }
        currentUrl = url;
        Uri uri = Uri.parse(url);
        if (webViewClient != null && uri != null) {
            if (uri.getHost() != null) {
                webViewClient.setHost(uri.getHost());
            }
            if (allowedHosts != null) {
                webViewClient.setAllowedHosts(allowedHosts);
            }
            switch (webViewClient.classifyUrl(uri)) {
                case MyChartWebsite:
                    openInWebView(uri, true, shouldPost, postData);
                    break;
                case OtherAllowedWebsite:
                    openInWebView(uri, false, shouldPost, postData);
                    break;
                case DisallowedWebsite:
                    blockUrl(uri);
                    break;
                case AllowedPdf:
                    openPdf(uri);
                    break;
                case DisallowedPdf:
                // Disallowed PDFs and external-app URLs both go to another app through an
                // ACTION_VIEW intent.
                case ExternalApp:
                    openExternal(uri);
                    break;
                case Error:
                    showError();
                    break;
                case Logout:
                    onLogout();
                    break;
                default:
                    //only specific url types we care about
                    break;
            }
        }
    }

    /**
     * The host may take over the URL. Otherwise the load waits for a listener registered with
     * WebSessionManager and runs whatever success flag it receives; it loads currentUrl, which
     * handleUrl has just set to this same URL.
     */
    private void openInWebView(Uri url, boolean isMyChartUrl, final boolean shouldPost, final String postData) {
        if (client != null) {
            if (client.shouldOverrideUrlLoading(url, isMyChartUrl)) {
                //client has taken over loading for this url
                return;
            }
        }
        //just load the url in the webview
        pageLoaded = false;
        WebSessionManager.addListener(new WebSessionManager.IWebSessionEventListener() {
            @Override
            public void onSessionEvent(boolean success) {
                if (shouldPost) {
                    // The POST body is encoded with the platform's default charset.
                    webView.postUrl(currentUrl, postData.getBytes());
                } else {
                    // Non-POST loads send the shared headers held by HttpHeaderFieldsManager.
                    webView.loadUrl(currentUrl, HttpHeaderFieldsManager.getInstance().getHeaders());
                }
            }
        });
    }

    private void notifyLoadError() {
        if (client != null) {
            client.onLoadFailed();
        }
    }

    /**
     * Uses only the scheme and host of currentUrl, without the port. Each name=value cookie whose
     * name is not on the whitelist is overwritten with an empty value and an expiry in the past,
     * then the store is flushed. For example, "a=1; sid=2" with whitelist {sid} expires only a.
     * Pieces such as "flag" or "a=" split into a single part and are skipped.
     */
    private void clearForeignCookies() {
        String baseUrl = currentUrl;
        if (StringUtils.isBlank(baseUrl)) {
            return;
        }
        Uri uri = Uri.parse(baseUrl);
        baseUrl = uri.getScheme() + "://" + uri.getHost();
        if (StringUtils.isBlank(baseUrl)) {
            return;
        }
        Set<String> whitelistedCookies = CookieWhiteListManager.getInstance().getCookieNames();

        CookieManager cookieManager = CookieManager.getInstance();
        String allAvailableCookies = cookieManager.getCookie(baseUrl);
        if (!StringUtils.isBlank(allAvailableCookies)) {
            String[] cookies = allAvailableCookies.split(";");
            for (String cookie : cookies) {
                String[] parts = cookie.split("=");
                if (parts.length <= 1) {
                    continue; //no name/value pair
                }
                String name = parts[0].trim();
                if (!whitelistedCookies.contains(name)) {
                    //if the cookie is not whitelisted, delete it
                    cookieManager.setCookie(baseUrl, name + "=; expires=Wed, 30 Dec 2015 23:59:59 GMT;");
                }
            }
            cookieManager.flush();
        }
    }

    public void reloadPage() {
        if (webView != null) {
            webView.reload();
        }
    }

    private void showExternalJumpDialog(Uri url) {
        // Without a fragment manager, for example when not attached, no dialog is shown.
        if (getFragmentManager() == null) {
            return;
        }

        ExternalJumpDialogFragment dialogFragment = ExternalJumpDialogFragment.newInstance(url);
        // The target fragment lets the dialog report back to onJumpConfirmed or onJumpCancelled.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), null);
    }

    private void openInExternalApp(Uri uri) {
        if (uri == null || getActivity() == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is set because the target app is a separate app. The page chose the URI, so no
        // access to it is granted.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager pm = getActivity().getPackageManager();
        // Starts the intent only when some activity resolves it; otherwise a toast tells the user
        // no app can open the URI.
        List<ResolveInfo> activityInfoList = pm.queryIntentActivities(intent, 0);
        if (activityInfoList != null && activityInfoList.size() > 0) {
            getActivity().startActivity(intent);
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.wp_core_mychartweb_noapp, Toast.LENGTH_LONG).show();
        }
    }

    private void onCloseWindowRequested() {
        if (client != null) {
            client.onWindowClosed();
        }
    }

    private void onErrorPageRequested() {
        if (client != null) {
            client.onLoadFailed();
        }
    }

    /**
     * Closes the window on the page's request, reports error pages by their title, and shows
     * full-screen video over the activity's window.
     */
    private class MyChartWebChromeClient extends WebChromeClient {

        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            onCloseWindowRequested();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            //check for 4xx or 5xx errors, and check for SERVICE UNAVAILABLE
            if (title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || title.equalsIgnoreCase("Service Unavailable")) {
                onErrorPageRequested();
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A blank 50x50 bitmap is used as the video poster in place of the default one.
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Any custom view still showing is removed from its parent before the new one replaces
            // it.
            if (customView != null) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            if (getActivity() == null) {
                return;
            }

            customViewCallback = callback;
            customView = view;

            // Full-screen mode and the added content view last until onHideCustomView clears the
            // flag, removes the view, and tells the WebView through the saved callback.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addContentView(customView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
            ));
        }

        @Override
        public void onHideCustomView() {
            if (customView == null || getActivity() == null) {
                return;
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((ViewGroup) customView.getParent()).removeView(customView);
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
        }
    }

    /**
     * Callbacks to the hosting fragment or activity, which is found in onAttach.
     */
    public interface Client {
        void onWindowClosed();

        void onPdfOpened(Uri uri);

        void onPageStarted(String url);

        void onPageFinished(String url);

        boolean shouldOverrideUrlLoading(Uri url, boolean isMyChartUrl);

        void onLoadFailed();

        void onLogout();

        void onReauthRequired();
    }

    /**
     * Single-result completion callback; Void listeners receive null.
     */
    public interface OnAsyncActionCompleteListener<T> {
        void onComplete(T result);
    }
}
