/*
 * Lets the keyboard submit the login form: the Done action, or the null action id that a hardware
 * Enter key reports, runs the same login handler as the button.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import send.woosms.app.ui.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_NULL) {
            activity.onLoginClick(v);
            handled = true;
        }
        // Other actions return false, which leaves them to the default handling, such as moving to
        // the next field.
        return handled;
    }
}
