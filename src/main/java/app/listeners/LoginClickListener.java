/*
 * Click handler shared by the login screen's buttons. Mode 0 runs the activity's login handler,
 * and any other mode starts a barcode scan through the activity's registered scan launcher.
 */
package app.listeners;

import android.view.View;

import com.journeyapps.barcodescanner.ScanOptions;

import send.woosms.app.ui.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {
    public final LoginActivity activity;
    public final int mode;

    public LoginClickListener(LoginActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                activity.onLoginClick(view);
                break;
            }
            default: {
                // Orientation locking and the beep are both turned off with the same Boolean false
                // extra.
                ScanOptions options = new ScanOptions();
                Boolean disabled = Boolean.FALSE;
                options.addExtra("SCAN_ORIENTATION_LOCKED", disabled);
                options.addExtra("BEEP_ENABLED", disabled);
                // The scan result goes to the callback registered with this launcher, not back to
                // this listener.
                activity.scanLauncher.launch(options);
            }
        }
    }
}
