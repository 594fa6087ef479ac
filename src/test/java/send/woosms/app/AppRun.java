/*
 * Drives the real screen flow end to end under Robolectric: StartActivity, then the sign-in screen
 * with the key typed in, then MainActivity talking over HTTP to a local server process. The host's
 * part is imitated by hand: requested permissions are granted, a screen started for result gets
 * RESULT_OK, and each next started activity is built and shown. Progress is printed rather than
 * asserted.
 */
package send.woosms.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import send.woosms.app.ui.MainActivity;
import send.woosms.app.ui.StartActivity;

/**
 * Starts the app the way its host would, under Robolectric, against the stand-in server
 * (stubs/Server.java, started here): mvn -q test -Dtest=AppRun -Dkey=KEY
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        // Without a -Dkey property the key is empty.
        String key = System.getProperty("key", "");
        int port;
        // Binding port 0 picks a free port, which is released again before the server process
        // binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server runs as a single-file Java source with the port and the key as arguments;
        // stderr joins stdout so one reader sees both.
        Process server = new ProcessBuilder("java", "stubs/Server.java", "" + port, key).redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, which also waits for the server
        // to start.
        System.out.println("stand-in: " + new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit is synchronous, so the URL is stored before any screen reads it.
            app.getSharedPreferences("PREF_SETTINGS", 0).edit().putString("PREF_SERVER_URL", "http://127.0.0.1:" + port + "/").commit();
            Activity start = show(Robolectric.buildActivity(StartActivity.class).setup().get());
            ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
                // permission reads as granted.
                start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            }
            ShadowActivity.IntentForResult battery = shadowOf(start).getNextStartedActivityForResult();
            if (battery != null) {
                System.out.println("host: battery optimization screen returns");
                // Answering the battery screen's request lets StartActivity move on to its next
                // screen.
                shadowOf(start).receiveResult(battery.intent, Activity.RESULT_OK, null);
            }
            Activity login = next(start);
            EditText field = login.findViewById(R.id.api_key);
            field.setText(key);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            MainActivity main = (MainActivity) next(login);
            // Up to 500 rounds of 20 ms, about 10 s. The loop stops once signed in, once sent back
            // to sign-in, or once refreshing stops after an error. Each round runs the tasks
            // posted to the main looper, network callbacks included.
            for (int i = 0; i < 500 && !main.loggedIn && !main.isFinishing() && main.swipeRefreshLayout.isRefreshing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Drawer lock mode 0 is LOCK_MODE_UNLOCKED.
            System.out.println("main screen: loaded " + main.webView.getUrl() + ", drawer "
                    + (main.drawerLayout.getDrawerLockMode(GravityCompat.START) == 0 ? "unlocked" : "locked")
                    + ", header name '" + ((TextView) main.navigationView.getHeaderView(0).findViewById(R.id.nav_header_name)).getText()
                    + "', details '" + ((TextView) main.navigationView.getHeaderView(0).findViewById(R.id.nav_header_details)).getText() + "'");
            // A finishing main screen has started the sign-in screen, which is then shown too.
            if (main.isFinishing()) {
                next(main);
            }
        } finally {
            server.destroy();
        }
    }

    static Activity show(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName());
        return activity;
    }

    // Brings up the app's next started activity, as the host would.
    static Activity next(Activity from) throws Exception {
        Intent intent;
        do {
            // Skips started intents that have no component or lie outside the app's packages; at
            // least one matching intent must be queued.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("send.woosms.app"));
        // Built with the intent so its extras reach the new screen; setup runs it through resume.
        return show(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
    }
}
