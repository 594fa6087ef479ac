package app.listeners;

import android.view.View;

import java.util.HashMap;

import k3.ScanSettings;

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
                ScanSettings options = new ScanSettings();
                Boolean disabled = Boolean.FALSE;
                HashMap extras = options.extras;
                extras.put("SCAN_ORIENTATION_LOCKED", disabled);
                extras.put("BEEP_ENABLED", disabled);
                activity.scanLauncher.launch(options);
            }
        }
    }
}
