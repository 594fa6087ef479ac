/*
 * Runnable that writes text sent from the web page into the navigation drawer header on the UI
 * thread. Mode 0 sets the name line exactly as given. Any other mode sets the details line to a
 * name followed by the device id in brackets.
 */
package app.listeners;

import android.text.TextUtils;
import android.widget.TextView;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class UiTextUpdater implements Runnable {

    public final JavaScriptBridge bridge;
    public final String text;
    public final int mode;

    public UiTextUpdater(JavaScriptBridge bridge, String text, int mode) {
        this.mode = mode;
        this.bridge = bridge;
        this.text = text;
    }

    @Override
    public final void run() {
        final String text = this.text;
        final JavaScriptBridge bridge = this.bridge;
        switch (this.mode) {
            default: {
                final MainActivity activity = bridge.activity;
                final TextView usernameTextView = (TextView) activity.navigationView
                        .getHeaderView(0).findViewById(R.id.nav_header_details);
                // Empty or null text falls back to the stored device name; for example, name Phone
                // and id 7 show "Phone [7]".
                if (TextUtils.isEmpty(text)) {
                    usernameTextView.setText(activity.deviceName + " [" + activity.deviceId + "]");
                } else {
                    usernameTextView.setText(text + " [" + activity.deviceId + "]");
                }
                break;
            }
            case 0: {
                // The name line takes the text unchanged, even when empty, unlike the details
                // line, which falls back for empty text.
                TextView usernameTextView = (TextView) bridge.activity.navigationView
                        .getHeaderView(0).findViewById(R.id.nav_header_name);
                usernameTextView.setText(text);
            }
        }

    }
}
