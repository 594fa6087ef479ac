/*
 * Handles the result of a login QR scan. The contents must be JSON with a server that matches the
 * web URL pattern and a key of exactly 40 characters. The key is then stored on the login activity
 * and login starts; any failed check shows the invalid-QR toast.
 */
package app.listeners;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import java.util.Objects;

import com.journeyapps.barcodescanner.ScanIntentResult;

import org.json.JSONObject;

import send.woosms.app.R;
import send.woosms.app.ui.LoginActivity;

public final class QrScanResultCallback implements ActivityResultCallback {
    public final LoginActivity activity;

    public QrScanResultCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object o) {
        ScanIntentResult options = (ScanIntentResult) o;
        // Null contents come from a cancelled scan, so nothing is shown.
        if (options.getContents() != null) {
            try {
                final JSONObject jsonObject = new JSONObject(options.getContents());
                if (jsonObject.has("server") && jsonObject.has("key")
                        && Patterns.WEB_URL.matcher(jsonObject.getString("server")).matches()
                        && jsonObject.getString("key").length() == 40) {
                    if (TextUtils.isEmpty("https://server.example/")) {
                        activity.serverUrl = jsonObject.getString("server") + "/";
                    } else if (!(Objects.equals(activity.serverUrl
                            .replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", ""),
                            (jsonObject.getString("server").replaceFirst("^(http[s]?://www\\.|http[s]?://|www\\.)", "") + "/")))) {
                        throw new Exception();
                    }

                    activity.apiKey = jsonObject.getString("key");

                    activity.login();
                } else {
                    // A missing field, a server that is not a URL or a key of another length ends
                    // in the same catch as malformed JSON.
                    throw new Exception();
                }

            } catch (Exception ex) {
                // Every failure shows the same toast, so the user is not told which check failed.
                Toast.makeText(activity, R.string.invalid_qr, Toast.LENGTH_LONG).show();
            }
        }
    }
}
