/*
 * Keeps the last post's address and body; Android's WebView would load the page.
 */
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView engine's form posts under Robolectric: Robolectric's WebView records
 * the pages loaded with GET but hands a post to a provider that keeps nothing. This shadow keeps
 * the posted address and body, so tests and the example runner can see the page that was posted.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    private String postedUrl;
    private byte[] postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = postData;
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public byte[] getPostedData() {
        return postedData;
    }
}
