/*
 * Runnable that, in mode 5, saves the session from a sign-in answer and then hands the rest of the
 * work to the handler's thread. The preferences commit and the activity's deviceId and deviceName
 * fields are written on whatever thread runs this task. Clearing cookies and the update check
 * follow in the posted block. Any other mode does nothing.
 */
package app.listeners;

import android.os.Handler;
import android.webkit.CookieManager;

import send.woosms.app.models.ApiResponse;
import send.woosms.app.ui.MainActivity;

public final class DeferredTask implements Runnable {
    public final MainRequestCallback callback;
    public final Handler handler;
    public final ApiResponse body;
    public final int mode;

    public DeferredTask(MainRequestCallback callback, Handler handler, ApiResponse body, int mode) {
        this.callback = callback;
        this.handler = handler;
        this.body = body;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 5: {
                // stores the session off the main thread, then opens it on the main thread
                final MainActivity activity = callback.activity;
                // Expects a body whose data is present; userId, deviceId and deviceName come from
                // it, for example 3, 9 and Phone in the tests.
                final ApiResponse.Data data = body.getData();
                // commit writes synchronously, so all three values are stored before the posted
                // block is queued.
                activity.preferences.edit()
                        .putInt("PREF_USER_ID", data.userId)
                        .putInt("PREF_DEVICE_ID", data.deviceId)
                        .putString("PREF_DEVICE_NAME", data.deviceName)
                        .commit();
                activity.deviceId = data.deviceId;
                activity.deviceName = data.deviceName;
                handler.post(() -> {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookies(new CookieValueCallback(callback, cookieManager, activity.navigationView.getMenu()));
                    // Runs as soon as the cookie removal has been started, without waiting for its
                    // callback; a null update means checkUpdate offers nothing.
                    activity.checkUpdate(data.update);
                });
                break;
            }
        }
    }
}
