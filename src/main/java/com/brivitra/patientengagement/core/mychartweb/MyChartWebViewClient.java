/*
 * Decides where each WebView navigation may go by checking its URL against one configured own host
 * and a set of allowed hosts, then reports the result through a Client callback. Both
 * shouldOverrideUrlLoading overloads pass through handleUrl, which classifies the URL and stops
 * the WebView when the navigation was taken over. The page lifecycle callbacks forward to the
 * Client and share a 20-second timer that calls showError unless onPageFinished or cancelTimer
 * cancels it first. setHost and setAllowedHosts should be called before navigation starts, since
 * every classification reads them.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

class MyChartWebViewClient extends WebViewClient {
    /**
     * Outcomes of classifyUrl; handleUrl turns each one into exactly one Client call.
     */
    enum Destination {
        MyChartWebsite,
        OtherAllowedWebsite,
        DisallowedWebsite,
        AllowedPdf,
        DisallowedPdf,
        ExternalApp,
        Logout,
        Error
    }

    /**
     * openUrl's return value becomes the intercept result, so returning false lets the WebView
     * load the URL itself; every other case is always intercepted.
     */
    interface Client {
        void onLogout();
        void onPageLoadStarted(String newUrl);
        void onPageLoadFinished(String newUrl);
        void onPageVisible(String newUrl);
        boolean openUrl(Uri url, boolean triggerReload);
        void openPdf(Uri pdfUrl);
        void blockUrl(Uri url);
        void openExternal(Uri url);
        void showError();
    }

    /**
     * Compared case-insensitively with a URL's host to recognise the site's own pages, which
     * unlocks the error, logout and PDF checks.
     */
    private String host = "";
    /**
     * Hosts outside the own site that may still open; setAllowedHosts refills this same set
     * instead of replacing it.
     */
    private Set<String> allowedHosts = new HashSet<>();
    private final Client client;
    /**
     * Pending timeout for the current load; replaced on each page start.
     */
    private Timer loadTimer;

    MyChartWebViewClient(Client client) {
        this.client = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Parses the string so that both overloads share handleUrl.
        return handleUrl(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handleUrl(view, request.getUrl());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Only own-host webblobfile.asp requests get a blocking HEAD probe; on a PDF result
        // openPdf is called, but the request still falls through to default handling below.
        if (isOwnHost(request.getUrl())) {
            if (request.getUrl().toString().contains("webblobfile.asp?") && isPdfContent(request.getUrl())) {
                client.openPdf(request.getUrl());
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Cancelling the old timer first keeps a redirect chain from leaving earlier timeouts
        // armed; the task runs on the Timer's own thread, not the UI thread.
        if(loadTimer != null) {
            loadTimer.cancel();
        }
        loadTimer = new Timer();
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                client.showError();
            }
        }, 20000L);

        client.onPageLoadStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(loadTimer != null) {
            loadTimer.cancel();
        }

        // A finished bare default.asp counts as a failure: host/default.asp calls showError, while
        // default.asp?mode=x reports onPageLoadFinished.
        Uri uri = Uri.parse(url);
        if (isErrorPage(uri) || isDefaultPage(uri)) {
            client.showError();
        } else {
            client.onPageLoadFinished(url);
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        client.onPageVisible(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Any reported load error, subresources included, calls showError.
        client.showError();
    }

    void setHost(String host) {
        this.host = host;
    }

    void setAllowedHosts(Collection<String> allowedHosts) {
        this.allowedHosts.clear();
        this.allowedHosts.addAll(allowedHosts);
    }

    Set<String> getAllowedHosts() {
        // Returns a copy, so callers cannot change the live set.
        return new HashSet<>(allowedHosts);
    }

    Destination classifyUrl(Uri url) {
        String scheme = url.getScheme();

        //Focus on http/https urls within the webview and open anything else externally.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return Destination.ExternalApp;
        }

        //Urls ending in .txt are not allowed.
        if (url.toString().toLowerCase().endsWith(".txt")) {
            return Destination.DisallowedWebsite;
        }

        // Within the own host the error check wins over logout and PDF, so err.asp is Error;
        // because PDF is judged by the string's ending, a.pdf?x=1 is not a PDF.
        if (isOwnHost(url)) {
            if (isErrorPage(url)) {
                return Destination.Error;
            } else if (isLogoutPage(url)) {
                return Destination.Logout;
            } else if (isPdf(url)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.MyChartWebsite;
            }
        } else if (isAllowedHost(url)) {
            if (isPdf(url)) {
                return Destination.AllowedPdf;
            } else {
                return Destination.OtherAllowedWebsite;
            }
        }else {
            return Destination.DisallowedWebsite;
        }
    }

    /**
     * Nulling the field, unlike the cancels in the callbacks, means a later onPageStarted starts
     * from a clean timer.
     */
    void cancelTimer() {
        if(loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }

    private boolean handleUrl(WebView view, Uri url) {
        // True tells the WebView not to load the URL; own-site pages ask openUrl to reload, other
        // allowed sites do not.
        boolean intercepted = false;
        switch (classifyUrl(url)){
            case MyChartWebsite:
                intercepted = client.openUrl(url, true);
                break;
            case OtherAllowedWebsite:
                intercepted = client.openUrl(url, false);
                break;
            case DisallowedWebsite:
                client.blockUrl(url);
                intercepted = true;
                break;
            case AllowedPdf:
                client.openPdf(url);
                intercepted = true;
                break;
            case ExternalApp:
            case DisallowedPdf:
                client.openExternal(url);
                intercepted = true;
                break;
            case Error:
                client.showError();
                intercepted = true;
                break;
            case Logout:
                client.onLogout();
                intercepted = true;
                break;
        }

        if(intercepted) {
            // Halts whatever load is already in progress so that only the Client's handling takes
            // effect.
            view.stopLoading();
        }
        return intercepted;
    }

    private boolean isOwnHost(Uri url) {
        if (url == null) {
            return false;
        }
        // Opaque URIs and some malformed ones have no host, so they never count as the own site.
        if (url.getHost() == null) {
            return false;
        }
        return url.getHost().equalsIgnoreCase(host);
    }

    private boolean isPdf(Uri url) {
        return url.toString().toLowerCase().endsWith(".pdf");
    }

    private boolean isErrorPage(Uri url) {
        String pageName = url.getLastPathSegment();
        String mode = null;
        // getQueryParameter throws on opaque URIs, hence the hierarchical check.
        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
        }

        if(pageName == null) {
            return false;
        }

        if (pageName.equalsIgnoreCase("err.asp")) {
            return true;
        } else if (pageName.equalsIgnoreCase("inside.asp") && mode != null) {
            String[] modeArray = mode.split(",");
            if (modeArray.length > 0 && modeArray[0].equalsIgnoreCase("error")) {
                return true;
            }
        }

        return false;
    }

    private boolean isLogoutPage(Uri url) {
        String pageName = url.getLastPathSegment();
        if (StringUtils.isBlank(pageName)) {
            return false;
        }

        String sessionToken = null;
        String action = null;
        if (url.isHierarchical()) {
            sessionToken = url.getQueryParameter("token");
            action = url.getQueryParameter("action");
        }

        // bye.asp or action=logout is always a logout; otherwise a non-blank token means the
        // session is live, so login?token=abc is not a logout while a plain login or default.asp
        // is.
        if (pageName.equalsIgnoreCase("bye.asp")) {
            return true;
        } else if ("logout".equalsIgnoreCase(action)){
            return true;
        }

        if (!StringUtils.isBlank(sessionToken)) {
            return false;
        }

        if (pageName.equalsIgnoreCase("login")) {
            return true;
        } else if (pageName.equalsIgnoreCase("default.asp")){
            return true;
        }

        return false;
    }

    /**
     * True only for default.asp carrying neither a mode nor an action parameter.
     */
    private boolean isDefaultPage(Uri url) {
        String pageName = url.getLastPathSegment();

        String mode = null;
        String action = null;
        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");
            action = url.getQueryParameter("action");
        }

        if (StringUtils.isBlank(pageName)) {
            return false;
        }

        if (pageName.equalsIgnoreCase("default.asp") && mode == null && action == null){
            return true;
        }

        return false;
    }

    private boolean isAllowedHost(Uri url) {
        if (isOwnHost(url)) {
            return true;
        }
        String host = url.getHost();
        if (StringUtils.isBlank(host)) {
            return false;
        } else {
            boolean isAllowed = false;

            // Linear case-insensitive scan, so an entry Docs.Example.org matches docs.example.org.
            for (String allowedHost : allowedHosts) {
                if (host.equalsIgnoreCase(allowedHost)) {
                    isAllowed = true;
                    break;
                }
            }
            return isAllowed;
        }
    }

    // Sends a HEAD request to check whether the url serves PDF content.
    private boolean isPdfContent(Uri url) {
        HttpURLConnection connection = null;
        try {
            // Issues a HEAD request, so only the status and headers are fetched, not the body.
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();

            // Needs exactly 200 and a content type containing pdf; any exception, such as a failed
            // connect, yields false, and the finally block disconnects in every case.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK
                    && !StringUtils.isBlank(connection.getContentType())
                    && connection.getContentType().toLowerCase().contains("pdf");

        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
