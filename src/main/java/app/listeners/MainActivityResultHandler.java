/*
 * Receives results of activities launched from the main screen, with the mode choosing which
 * launch it serves. Mode 0 answers the WebView's pending file chooser, mode 1 continues the update
 * download on an OK result, and other modes hide the switch-SMS-app drawer item once this app has
 * become the default SMS app.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.webkit.WebChromeClient;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class MainActivityResultHandler implements ActivityResultCallback {
    public final MainActivity activity;
    public final int mode;

    public MainActivityResultHandler(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult result = (ActivityResult) o;
        switch (mode) {
            case 1: {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.downloadUpdate();
                    break;
                }
                break;
            }
            case 0: {
                // A null callback means no chooser is waiting, so the result is dropped.
                if (activity.filePathCallback != null) {
                    int resultCode = result.getResultCode();
                    Intent data = result.getData();
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        // parseResult turns the returned intent into the chosen content URIs.
                        results = WebChromeClient.FileChooserParams.parseResult(
                                resultCode, data);
                        activity.filePathCallback.onReceiveValue(results);
                    } else {
                        // A cancelled or empty result must still be answered, with null meaning
                        // nothing was chosen, because the WebView waits for every chooser
                        // callback.
                        activity.filePathCallback.onReceiveValue(null);
                    }
                    // Cleared so a later result cannot reach a callback that has already been
                    // answered.
                    activity.filePathCallback = null;
                }
                break;
            }
            default: {
                // The item is hidden only if the platform now reports this package as the default
                // SMS app; RESULT_OK alone is not enough.
                if (result.getResultCode() == Activity.RESULT_OK && Objects.equals(Telephony.Sms.getDefaultSmsPackage(this.activity), activity.appPackageName)) {
                    activity.navigationView.getMenu().findItem(R.id.nav_switch_sms_app).setVisible(false);
                }
                break;
            }
        }
    }
}
