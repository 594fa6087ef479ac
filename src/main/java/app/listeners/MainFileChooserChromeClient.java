/*
 * Handles file inputs in the WebView by launching a system file picker through the activity's
 * result launcher. The WebView's callback is stored on the activity so the picker's result can be
 * delivered to it later.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class MainFileChooserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainFileChooserChromeClient(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Stored before launching, so it is already in place whenever the result arrives.
        activity.filePathCallback = filePathCallback;
        Intent intent = fileChooserParams.createIntent();
        // Replaces the page's accepted types, so any kind of file can be picked.
        intent.setType("*/*");
        try {
            this.activity.fileChooserLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            activity.filePathCallback = null;
            activity.showMessage(activity.getString(R.string.no_file_chooser));
            // The stored callback is dropped, and false tells the WebView this callback will not
            // be called.
            return false;
        }
        return true;
    }
}
