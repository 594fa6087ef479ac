/*
 * Main screen: signs in with the stored server and key as soon as it is created, then shows the
 * server's pages in a WebView inside a navigation drawer. Sign-in goes through
 * confirmPendingAction and an asynchronous Retrofit call, and the tests show its answer leading to
 * the session, an error dialog or the sign-in screen. Sign-out and clearing data each go through a
 * confirm dialog whose listener is told apart by mode. Public fields hold state shared with the
 * listener classes, such as loggedIn, failedUrl and the result launchers. The options menu is
 * inflated only while loggedIn is true.
 */
package send.woosms.app.ui;

import android.app.DownloadManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.listeners.DialogOkListener;
import app.listeners.JavaScriptBridge;
import app.listeners.MainActivityResultHandler;
import app.listeners.MainDialogClickListener;
import app.listeners.MainDownloadStartListener;
import app.listeners.MainFileChooserChromeClient;
import app.listeners.MainRequestCallback;
import app.listeners.MainScrollChangedListener;
import app.listeners.MainWebViewClient;

import com.google.android.material.navigation.NavigationView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;

import send.woosms.app.R;
import send.woosms.app.models.ApiResponse;
import send.woosms.app.services.ServiceLocator;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, SwipeRefreshLayout.OnRefreshListener {

    public SharedPreferences preferences;
    public String appPackageName;
    public String baseUrl;
    public String authToken;
    public boolean loggedIn;
    /**
     * The sign-in call in flight, replaced on each call to confirmPendingAction.
     */
    public Call pendingCall;
    public List<String> cookies;
    /**
     * Mirrors PREF_DEVICE_ID; it stays 0 until a session has been stored.
     */
    public int deviceId;
    public String deviceName;
    /**
     * Set by checkUpdate only when it offers an update; downloadUpdate reads it.
     */
    public ApiResponse.Update updateInfo;
    /**
     * URL of a page that failed to load; onRefresh loads it once and then clears it.
     */
    public String failedUrl;
    public ValueCallback<Uri[]> filePathCallback;
    public DownloadManager downloadManager;
    public ActivityResultLauncher installPermissionLauncher;
    public ActivityResultLauncher fileChooserLauncher;
    public ActivityResultLauncher defaultSmsLauncher;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
        appPackageName = getPackageName();
        // LoginActivity writes both of these values before it opens this screen.
        baseUrl = preferences.getString("PREF_SERVER_URL", null);
        authToken = preferences.getString("PREF_API_KEY", null);
        deviceId = preferences.getInt("PREF_DEVICE_ID", 0);
        deviceName = preferences.getString("PREF_DEVICE_NAME", "");
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        // All three launchers use one handler class, told apart by mode, and are registered here
        // because registration must happen before the activity starts.
        installPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new MainActivityResultHandler(this, 1));
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new MainActivityResultHandler(this, 0));
        defaultSmsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new MainActivityResultHandler(this, 2));

        drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be opened before a session exists; the tests find it
        // unlocked after sign-in.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the pages to call the bridge added below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new MainFileChooserChromeClient(this));
        webView.setDownloadListener(new MainDownloadStartListener(this));
        // Pages reach the bridge as the global object named Android.
        webView.addJavascriptInterface(new JavaScriptBridge(this), "Android");
        webView.getViewTreeObserver().addOnScrollChangedListener(new MainScrollChangedListener(this));

        // Objects.equals also covers a null default package, which the platform returns when no
        // SMS app is set.
        boolean isDefaultSmsApp = Objects.equals(Telephony.Sms.getDefaultSmsPackage(this), appPackageName);
        navigationView.getMenu().findItem(R.id.nav_switch_sms_app).setVisible(!isDefaultSmsApp);
        // The prompt stops appearing once the user picks never, which the tests show setting
        // PREF_CHECK_DEFAULT_APP to false.
        if (!isDefaultSmsApp && preferences.getBoolean("PREF_CHECK_DEFAULT_APP", true)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.default_sms_prompt)
                    .setPositiveButton(R.string.yes, new MainDialogClickListener(0, this))
                    .setNegativeButton(R.string.never, new MainDialogClickListener(1, this))
                    .show();
        }

        // Runs last, so the refresh view that setLoading uses already exists.
        confirmPendingAction();
    }

    // Signs in with the stored server and key; the answer opens the session.
    public void confirmPendingAction() {
        setLoading(true);
        // Builds a new API client for each attempt from the current baseUrl and the device fields.
        pendingCall = ServiceLocator.createApi(baseUrl)
                .login(ServiceLocator.getDeviceInfo(getApplicationContext()), authToken);
        // Returns at once; the answer is delivered on the main thread through the client's
        // callback executor.
        pendingCall.enqueue(new MainRequestCallback(this, 1));
    }

    // The pages sent the user to index.php: the web session ended.
    public void handleIndexRedirect() {
        confirmPendingAction();
    }

    public void openLoginScreen() {
        // Only the user id is removed; server and key stay, so the sign-in screen starts from the
        // saved server.
        preferences.edit().remove("PREF_USER_ID").apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void setLoading(boolean loading) {
        swipeRefreshLayout.setRefreshing(loading);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public static void showConnectionError(MainActivity activity, boolean retry, String message) {
        activity.setLoading(false);
        // Not cancelable, so the dialog closes only through its single button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setCancelable(false);
        if (retry) {
            builder.setPositiveButton(R.string.retry, new MainDialogClickListener(4, activity));
        } else {
            builder.setPositiveButton(R.string.ok, new DialogOkListener(0));
        }
        builder.show();
    }

    // Sign-out failed: the session goes on.
    public static void showLogoutError(MainActivity activity, String message) {
        // Restores the signed-in state: invalidateOptionsMenu rebuilds the menu, which
        // onCreateOptionsMenu now inflates because loggedIn is true, and the drawer is unlocked.
        activity.loggedIn = true;
        activity.invalidateOptionsMenu();
        activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogOkListener(0))
                .show();
    }

    public void requestDefaultSmsApp() {
        Intent intent;
        // From Q on, the SMS role is requested through RoleManager; older versions use the
        // change-default intent that names this package. Both go through defaultSmsLauncher, so
        // its result handler runs either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent = getSystemService(RoleManager.class).createRequestRoleIntent(RoleManager.ROLE_SMS);
        } else {
            intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                    .putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, appPackageName);
        }
        defaultSmsLauncher.launch(intent);
    }

    // Offers an update newer than this app that the user has not skipped.
    public void checkUpdate(ApiResponse.Update update) {
        long versionCode;
        try {
            // The long form combines the major version code with the version code.
            versionCode = PackageInfoCompat.getLongVersionCode(getPackageManager().getPackageInfo(appPackageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Example: with an installed code of 1, an update with code 2 is offered unless
        // PREF_SKIP_VERSION_CODE holds 2; an update of 1 or lower, or no update at all, returns at
        // once.
        if (update == null || update.getVersionCode() <= versionCode
                || update.getVersionCode() == preferences.getLong("PREF_SKIP_VERSION_CODE", 0)) {
            return;
        }
        updateInfo = update;
        new AlertDialog.Builder(this)
                .setMessage(R.string.update_available)
                .setPositiveButton(R.string.update, new MainDialogClickListener(5, this))
                .setNegativeButton(R.string.skip, new MainDialogClickListener(6, this))
                .show();
    }

    public void downloadUpdate() {
        // Requires updateInfo, so this is only reached after checkUpdate has offered an update.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateInfo.getUrl()));
        request.setTitle(getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saved under a fixed name in the public Downloads folder; the MIME type marks the file as
        // an Android package.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "update.apk");
        downloadManager.enqueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the bar without a menu until sign-in.
        if (loggedIn) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than sign-out is taken as clear data, and both act only after the user
        // confirms; the null listener on No just closes the dialog.
        boolean logout = item.getItemId() == R.id.action_logout;
        new AlertDialog.Builder(this)
                .setMessage(logout ? R.string.logout_confirm : R.string.clear_data_confirm)
                .setPositiveButton(R.string.yes, new MainDialogClickListener(logout ? 3 : 2, this))
                .setNegativeButton(R.string.no, null)
                .show();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_dashboard) {
            // Page names are appended to baseUrl directly, so a base that ends in a slash plus
            // dashboard.php gives the page's full URL.
            webView.loadUrl(baseUrl + "dashboard.php");
        } else if (id == R.id.nav_messages) {
            webView.loadUrl(baseUrl + "messages.php");
        } else if (id == R.id.nav_ussd) {
            webView.loadUrl(baseUrl + "ussd.php");
        } else {
            // Every other item, nav_switch_sms_app included, asks for this app to become the
            // default SMS app.
            requestDefaultSmsApp();
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning false for the switch item keeps it from being shown as selected; page items
        // return true and are highlighted.
        return id != R.id.nav_switch_sms_app;
    }

    // Pull to refresh: the page that failed to load, else the current one.
    @Override
    public void onRefresh() {
        if (failedUrl != null) {
            webView.loadUrl(failedUrl);
            // Cleared so the next refresh reloads the current page instead of the failed one.
            failedUrl = null;
        } else {
            webView.reload();
        }
    }
}
