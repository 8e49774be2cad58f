package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Javascript interface exposed to the WebView.
 */
class MyChartJavascriptInterface {


    /**
     * Notified when the page asks to close the web view.
     */
    interface Listener {
        void onCloseRequested();
    }

    private final WebView webView;
    private final Context context;
    private final Listener listener;
    private IOnElementFindListener elementFindListener;

    MyChartJavascriptInterface(Context c, WebView aWebView, Listener jsInterfaceListener) {
        context = c;
        webView = aWebView;
        listener = jsInterfaceListener;
    }

    /**
     * Set a listener to find a specific element on the mychart html page
     * @param elementFindListener listener to get the result
     */
    public void setElementFindListener(IOnElementFindListener elementFindListener) {
        this.elementFindListener = elementFindListener;
    }

    /**
     * Called from page JavaScript. It closes the view without showing a message.
     */
    @JavascriptInterface
    public void closeWindow() {
        closeWindow(null);
    }

    @JavascriptInterface
    public void closeWindow(String message) {
        // A blank message closes the view without showing a toast.
        if (!StringUtils.isBlank(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        listener.onCloseRequested();
    }

    @JavascriptInterface
    public void findElement(String result) {
        // "false", "0", "null" and "" count as not found. Any other string, such as "1" or "true",
        // counts as found. With no listener set, the result is dropped.
        if (result.equals("false") || result.equals("0") || result.equals("null") || result.equals("")){
            if (elementFindListener != null) {
                elementFindListener.onElementNotFound();
            }
        }else {
            if (elementFindListener != null){
                elementFindListener.onElementFound();
            }
        }
    }

    public interface IOnPathGetListener {

    }

    public interface IOnElementFindListener {
        void onElementFound();

        void onElementNotFound();
    }


    /**
     * Calls the page's makeLink. The callback gets the result as a JSON value: the quoted path, or
     * a quoted empty string if makeLink throws.
     */
    void logout(ValueCallback<String> callback) {
        evaluateScript("try { return makeLink('Home/Logout'); } catch(err) { return ''; }", callback);
    }

    /**
     * Anonymously execute a script.
     *
     * @param script script to execute
     * @param callback method to handle callback
     */
    private void evaluateScript(String script, final ValueCallback<String> callback) {
        // The script is wrapped in a function body so it can use return, and the returned value is
        // what the callback receives.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(function(){");
        stringBuilder.append(script);
        stringBuilder.append("})()");
        webView.evaluateJavascript(stringBuilder.toString(), callback);
    }
}
