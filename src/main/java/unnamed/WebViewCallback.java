/*
 * Callbacks for a WebView's URL-override decisions and its load errors.
 */
package unnamed;

import android.webkit.WebView;

public interface WebViewCallback {
    boolean shouldOverrideUrl(WebView webView, String url);

    void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
}
