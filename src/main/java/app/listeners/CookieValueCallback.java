/*
 * When called back, copies the saved session cookies and a device identifier cookie into the
 * WebView cookie store. It then opens the dashboard page, checks its drawer item, unlocks the
 * drawer and marks the activity as logged in.
 */
package app.listeners;

import android.net.Uri;
import android.view.Menu;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import androidx.drawerlayout.widget.DrawerLayout;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class CookieValueCallback implements ValueCallback {
    public final MainRequestCallback apiCallback;
    public final CookieManager cookieManager;
    public final Menu menu;

    public CookieValueCallback(MainRequestCallback apiCallback, CookieManager cookieManager, Menu menu) {
        this.apiCallback = apiCallback;
        this.cookieManager = cookieManager;
        this.menu = menu;
    }

    @Override
    public final void onReceiveValue(Object o) {
        final MainActivity activity = this.apiCallback.activity;
        final Uri uri = Uri.parse(activity.baseUrl);
        final String cookieUrl = uri.getScheme() + "://" + uri.getHost();
        for (String cookie : activity.cookies) {
            cookieManager.setCookie(cookieUrl, cookie);
        }
        // The device cookie is set after the session cookies, so it replaces any DEVICE_ID cookie
        // the server sent.
        cookieManager.setCookie(cookieUrl, "DEVICE_ID=" + activity.deviceId);
        activity.webView.loadUrl(activity.baseUrl + "dashboard.php");
        menu.findItem(R.id.nav_dashboard).setChecked(true);
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // The flag changes before invalidateOptionsMenu, so the rebuilt options menu sees the
        // logged-in state.
        activity.loggedIn = true;
        activity.invalidateOptionsMenu();
    }
}
