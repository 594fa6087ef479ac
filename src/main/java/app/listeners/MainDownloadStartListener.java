/*
 * Turns WebView download requests into system download manager jobs saved to the public Downloads
 * folder. Each job carries the page's cookies and user agent, so the server sees the same session.
 * Nothing happens when the activity has no download manager.
 */
package app.listeners;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.io.File;

import send.woosms.app.ui.MainActivity;

public final class MainDownloadStartListener implements DownloadListener {
    public final MainActivity activity;

    public MainDownloadStartListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        if (this.activity.downloadManager != null) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimeType);
            // Cookies for this URL come from the shared WebView cookie store, so downloads that
            // need the logged-in session still work.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
            request.addRequestHeader("User-Agent", userAgent);
            String filename = "";
            if (!TextUtils.isEmpty(contentDisposition)) {
                // The name comes from the second ;-separated part of the header. For example,
                // attachment; filename="report.pdf" becomes report.pdf after trimming and removing
                // filename= and the quotes; getName() then keeps only the last path segment.
                final String[] split = contentDisposition.split(";");
                if (split.length > 1) {
                    filename = new File(split[1].trim().replace("filename=", "").replace("\"", "")).getName();
                }
            }
            // Falls back to a name guessed from the URL, header and MIME type when the header
            // gives no usable name.
            if (TextUtils.isEmpty(filename)) {
                filename = URLUtil.guessFileName(url, contentDisposition, mimeType);
            }
            request.setTitle(filename);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            this.activity.downloadManager.enqueue(request);
        }
    }

}
