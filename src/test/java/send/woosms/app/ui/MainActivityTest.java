/*
 * Robolectric tests of MainActivity against a MockWebServer that answers each sign-in or sign-out
 * with queued JSON. Each test stores the server URL and the key, builds the activity so it signs
 * in during onCreate, and polls the main looper until an expected state appears. The tests cover
 * the session, sign-in errors and retry, page navigation and load errors, file download and
 * upload, the JavaScript bridge, sign-out, clearing data, the default SMS prompt and updates.
 */
package send.woosms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.listeners.JavaScriptBridge;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import send.woosms.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Left open after deviceName: appending }} closes the data object and the outer object, and
     * the update test adds an update object before }}}.
     */
    static final String SESSION = "{\"success\":true,\"data\":{\"userId\":3,\"deviceId\":9,\"deviceName\":\"Phone\"";

    /**
     * A fresh server for each test, shut down after each one.
     */
    final MockWebServer server = new MockWebServer();
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences preferences = app.getSharedPreferences("PREF_SETTINGS", 0);
    MainActivity activity;
    String base;

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    MainActivity start(String... answers) {
        for (String answer : answers) {
            // Answers are served in the order they were queued, one per request, each setting a
            // PHPSESSID cookie.
            server.enqueue(new MockResponse().setBody(answer).addHeader("Set-Cookie", "PHPSESSID=abc"));
        }
        return open(server.url("/").toString());
    }

    MainActivity open(String base) {
        this.base = base;
        // commit is synchronous, so onCreate reads these values.
        preferences.edit().putString("PREF_SERVER_URL", base).putString("PREF_API_KEY", "the-key").commit();
        // setupActivity runs create through resume, so sign-in has started when it returns.
        return activity = Robolectric.setupActivity(MainActivity.class);
    }

    void await(BooleanSupplier done) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s, each running main-looper tasks such as network
        // callbacks.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within those rounds.
        assertTrue(done.getAsBoolean());
    }

    String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertSignInOpened() {
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The stored user id is cleared when the sign-in screen opens.
        assertEquals(0, preferences.getInt("PREF_USER_ID", 0));
    }

    @Test
    public void aSessionLoadsTheDashboardWithItsCookies() throws Exception {
        start(SESSION + "}}");
        await(() -> activity.loggedIn);
        // The first recorded request is the sign-in form, which carries the key as a field.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("key=the-key"));
        assertEquals(base + "dashboard.php", activity.webView.getUrl());
        String cookies = CookieManager.getInstance().getCookie(base);
        // DEVICE_ID=9 comes from deviceId 9 in the session answer.
        assertTrue(cookies, cookies.contains("PHPSESSID=abc") && cookies.contains("DEVICE_ID=9"));
        assertEquals(3, preferences.getInt("PREF_USER_ID", 0));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void signInErrorsShowAnErrorOrReturnToSignIn() throws Exception {
        start("{\"success\":false,\"error\":{\"code\":403,\"message\":\"Device blocked\"}}");
        await(() -> !activity.swipeRefreshLayout.isRefreshing());
        assertEquals("Device blocked", message());
        // Each start builds a new activity; non-JSON text yields the invalid response message.
        start("<html>");
        await(() -> !activity.swipeRefreshLayout.isRefreshing());
        assertEquals(app.getString(R.string.invalid_response), message());
        // With a user id stored, a 401 answer finishes the screen and opens sign-in, which clears
        // the id.
        preferences.edit().putInt("PREF_USER_ID", 3).commit();
        start("{\"success\":false,\"error\":{\"code\":401,\"message\":\"Invalid key\"}}");
        await(() -> activity.isFinishing());
        assertSignInOpened();
    }

    @Test
    public void aFailedConnectionOffersRetryWhichSignsInAgain() throws Exception {
        int port;
        // Nothing listens on this freed port, so the first sign-in fails and the error dialog
        // offers retry.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        open("http://127.0.0.1:" + port + "/");
        await(() -> !activity.swipeRefreshLayout.isRefreshing());
        server.enqueue(new MockResponse().setBody(SESSION + "}}"));
        // The server now listens on that port, so the retry succeeds.
        server.start(InetAddress.getByName("127.0.0.1"), port);
        click(AlertDialog.BUTTON_POSITIVE);
        await(() -> activity.loggedIn);
    }

    @Test
    public void pagesLinksLoadErrorsAndRefresh() throws Exception {
        // The second answer serves the sign-in started by the index.php redirect.
        start(SESSION + "}}", SESSION + "}}");
        await(() -> activity.loggedIn);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_messages));
        assertEquals(base + "messages.php", activity.webView.getUrl());
        // Starting a page checks its drawer item.
        client.onPageStarted(activity.webView, base + "messages.php", null);
        assertTrue(activity.navigationView.getMenu().findItem(R.id.nav_messages).isChecked());
        // Links on the server stay in the WebView; other hosts open in another app, with the link
        // as the intent data.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, base + "ussd.php"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://elsewhere.example/page"));
        assertEquals(Uri.parse("https://elsewhere.example/page"), shadowOf(activity).getNextStartedActivity().getData());
        // Error -2 shows the bundled error page and remembers the failed URL, which refresh then
        // loads.
        client.onReceivedError(activity.webView, -2, "offline", base + "ussd.php");
        assertEquals("file:///android_asset/error.html", activity.webView.getUrl());
        activity.onRefresh();
        assertEquals(base + "ussd.php", activity.webView.getUrl());
        activity.loggedIn = false;
        // While signed out, index.php is intercepted and triggers a new sign-in, for two requests
        // in all.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, base + "index.php"));
        await(() -> activity.loggedIn);
        assertEquals(2, server.getRequestCount());
    }

    // Stands in for the WebView provider, which Robolectric lacks, in reading the picked file.
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Returns only the URI carried by the result intent.
            return new Uri[] {data.getData()};
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void filesDownloadAndUpload() throws Exception {
        start(SESSION + "}}");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(base + "export.php", "agent",
                "attachment; filename=\"report.csv\"", "text/csv", 10);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download's title comes from the file name in Content-Disposition.
        assertEquals("report.csv", shadowOf(shadowOf(downloads).getRequest(0)).getTitle());
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(base + "export.php", "agent",
                "attachment; filename=\"../../report.csv\"", "text/csv", 10);
        // Path parts in the file name are dropped: ../../report.csv still lands in Download.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath().endsWith("/Download/report.csv"));
        // An array holder, because the lambda can only capture effectively final locals.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> page = uris -> picked[0] = uris;
        // Minimal chooser parameters whose intent asks for any content.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, page, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/1");
        // The picked file reaches the page's callback through the file chooser launcher.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void theBridgeFillsTheHeaderAndSetsTheLanguage() throws Exception {
        start(SESSION + "}}");
        await(() -> activity.loggedIn);
        JavaScriptBridge bridge = (JavaScriptBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        bridge.changeName("Ann");
        // An empty device name keeps the session's name and id, Phone and 9, in the header
        // details.
        bridge.changeDeviceName("");
        bridge.changeLanguage("Français");
        // Lets main-looper work from the bridge calls finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.nav_header_name)).getText().toString());
        assertEquals("Phone [9]", ((TextView) activity.findViewById(R.id.nav_header_details)).getText().toString());
        // The French display name becomes the fr tag through LocaleOption.
        assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void signOutFailsThenSucceeds() throws Exception {
        // Three answers: the session, a failing sign-out with code 500, then a successful
        // sign-out.
        start(SESSION + "}}", "{\"success\":false,\"error\":{\"code\":500,\"message\":\"Try later\"}}", "{\"success\":true}");
        await(() -> activity.loggedIn);
        // The first attempt fails and keeps the session; the second opens sign-in.
        for (int attempt = 0; attempt < 2; attempt++) {
            shadowOf(activity).clickMenuItem(R.id.action_logout);
            click(AlertDialog.BUTTON_POSITIVE);
            await(() -> !activity.swipeRefreshLayout.isRefreshing());
        }
        // The dialogs shown are confirm, error, confirm, so the error is second from last.
        assertEquals("Try later", ((TextView) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2)
                .findViewById(android.R.id.message)).getText().toString());
        assertSignInOpened();
    }

    @Test
    public void clearDataEmptiesTheStoreAndTheMessages() throws Exception {
        // Skips the test rather than failing it on other architectures.
        assumeTrue("ObjectBox serves its JVM native library for x86_64 only", System.getProperty("os.arch").matches("amd64|x86_64"));
        // As the default SMS app, no prompt appears, so the latest dialog is the clear-data
        // confirm, and messages are deleted through the SMS provider.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        start(SESSION + "}}");
        await(() -> activity.loggedIn);
        shadowOf(activity).clickMenuItem(R.id.action_clear_data);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.data_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(Telephony.Sms.CONTENT_URI));
    }

    @Test
    public void theDefaultSmsAppPrompt() throws Exception {
        // Two answers, one for each activity this test builds.
        start(SESSION + "}}", SESSION + "}}");
        MenuItem switchItem = activity.navigationView.getMenu().findItem(R.id.nav_switch_sms_app);
        // Visible because the test app is not yet the default SMS app.
        assertTrue(switchItem.isVisible());
        // The positive button of the default SMS prompt starts the role request.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The role request action, used from Q on.
        assertEquals("android.app.role.action.REQUEST_ROLE", request.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        // Returning from the request checks the default again and hides the switch item.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(switchItem.isVisible());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("other.sms");
        // A different default app brings the prompt back on a new activity, where the negative
        // button turns it off for good.
        start();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(preferences.getBoolean("PREF_CHECK_DEFAULT_APP", true));
    }

    @Test
    public void anUpdateIsOfferedSkippedOrDownloaded() throws Exception {
        // The update sits inside data; }}} closes update, data and the outer object.
        String update = SESSION + ",\"update\":{\"versionCode\":2,\"url\":\"https://server.example/app.apk\"}}}";
        // Answers for the first two activities; each later start queues one more.
        start(update, update);
        await(() -> activity.updateInfo != null);
        assertEquals(app.getString(R.string.update_available), message());
        click(AlertDialog.BUTTON_NEGATIVE);
        // Skipping stores the offered version code, 2.
        assertEquals(2, preferences.getLong("PREF_SKIP_VERSION_CODE", 0));
        start(update);
        await(() -> activity.loggedIn);
        // The skipped code is not offered again, so updateInfo stays null.
        assertNull(activity.updateInfo);
        preferences.edit().remove("PREF_SKIP_VERSION_CODE").commit();
        start(update);
        await(() -> activity.updateInfo != null);
        click(AlertDialog.BUTTON_POSITIVE);
        Intent sources = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Accepting first asks for permission to install unknown apps; that result then starts the
        // download of the update URL.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, sources.getAction());
        shadowOf(activity).receiveResult(sources, Activity.RESULT_OK, null);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("https://server.example/app.apk"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
    }
}
