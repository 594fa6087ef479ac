/*
 * Lets pull-to-refresh act only at the top of the page: the refresh layout is enabled when the
 * WebView is scrolled to the top and disabled otherwise.
 */
package app.listeners;

import android.view.ViewTreeObserver;

import send.woosms.app.ui.MainActivity;

public final class MainScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MainActivity activity;

    public MainScrollChangedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChanged() {
        if (activity.webView.getScrollY() == 0) {
            activity.swipeRefreshLayout.setEnabled(true);
        } else if (!activity.swipeRefreshLayout.isRefreshing()) {
            activity.swipeRefreshLayout.setEnabled(false);
        }
    }
}
