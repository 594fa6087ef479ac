/*
 * Keeps the main WebView in step with the activity. It drives the loading indicator from page
 * start and finish, checks the matching drawer item for the messages and USSD pages, and replaces
 * a failed main-frame load with a bundled error page. It also decides where links open: links
 * under the base URL load in place, the base index page goes to the activity, and every other link
 * opens in an external app.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        activity.setLoading(false);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setLoading(true);
        // messages.php is matched anywhere in the URL, so a query string still matches; ussd.php
        // must end the URL.
        if (url.contains("messages.php")) {
            final MenuItem item = activity.navigationView.getMenu().findItem(R.id.nav_messages);
            if (item != null) {
                item.setChecked(true);
            }
        } else if (url.endsWith("ussd.php")) {
            final Menu menu = activity.navigationView.getMenu();
            if (menu.findItem(R.id.nav_ussd) != null) {
                menu.findItem(R.id.nav_ussd).setChecked(true);
            }
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The failing URL is kept on the activity, because the WebView's current URL becomes the
        // error page.
        activity.failedUrl = failingUrl;
        activity.webView.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request-based overload passes the URL to the string version, so both API levels
        // follow one rule.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images are ignored; only main-frame failures show the error
        // page.
        if (request.isForMainFrame()) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        final String cleanUrl = url.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");
        String cleanBaseUrl = this.activity.baseUrl.replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "");
        // Only an exact match counts here, so index.php with a query string falls through to the
        // prefix check and loads normally.
        if (cleanUrl.equals(cleanBaseUrl + "index.php")) {
            this.activity.handleIndexRedirect();
            return true;
        } else if (cleanUrl.startsWith(cleanBaseUrl)) {
            return false;
        } else {
            // Returns true even when no app can open the link, so the WebView never loads an
            // outside URL itself.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                activity.showMessage(activity.getString(R.string.no_link_app));
            } catch (Exception e2) {
                activity.showMessage(e2.getLocalizedMessage());
            }
            return true;
        }
    }
}
