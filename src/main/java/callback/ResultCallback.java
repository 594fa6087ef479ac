/*
 * Activity result callback that dispatches on a mode fixed at construction and ignores the result
 * object itself. Mode 8 casts target to StartActivity and sends it on to its next screen. Other
 * modes do nothing.
 */
package callback;

import androidx.activity.result.ActivityResultCallback;

import send.woosms.app.ui.StartActivity;

public final class ResultCallback implements ActivityResultCallback {
    public final int mode;
    public final Object target;

    public ResultCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.mode) {
            case 8: {
                // the battery optimization screen returned, whatever the user chose
                ((StartActivity) target).openNextScreen();
                break;
            }
        }
    }
}
