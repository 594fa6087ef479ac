/*
 * Exposes methods that JavaScript in the WebView page can call. These calls arrive on a background
 * thread rather than the UI thread, so each method posts its view work to the activity's UI
 * thread.
 */
package app.listeners;

import android.webkit.JavascriptInterface;

import send.woosms.app.models.LocaleOption;
import send.woosms.app.ui.MainActivity;

public final class JavaScriptBridge {
    public final MainActivity activity;

    public JavaScriptBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void changeDeviceName(String value) {
        // Mode 1 rewrites the header details line with the device name and id.
        UiTextUpdater runnable = new UiTextUpdater(this, value, 1);
        activity.runOnUiThread(runnable);
    }

    @JavascriptInterface
    public void changeLanguage(String value) {
        // The display name is resolved on the bridge thread; only applying the resulting locale
        // option is posted.
        LocaleOption lang = LocaleOption.fromDisplayName(value);
        activity.runOnUiThread(new DeferredAction(23, lang));
    }

    @JavascriptInterface
    public void changeName(String value) {
        // Mode 0 writes the value into the header name field unchanged.
        UiTextUpdater runnable = new UiTextUpdater(this, value, 0);
        activity.runOnUiThread(runnable);
    }
}
