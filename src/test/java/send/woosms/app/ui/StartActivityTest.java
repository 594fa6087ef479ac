/*
 * Robolectric tests drive StartActivity through its start-up routes by setting the permissions,
 * battery-optimization exemption and stored preferences the simulated app has before the activity
 * is created. One case denies a single permission and expects the task to close with nothing
 * launched. Another grants everything, follows the battery-optimization request and expects the
 * sign-in screen. The third adds the exemption and a stored user id and expects the main screen.
 */
package send.woosms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    static final String[] PERMISSIONS = {"android.permission.CALL_PHONE", "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS", "android.permission.RECEIVE_MMS", "android.permission.READ_SMS",
            "android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS",
            "android.permission.POST_NOTIFICATIONS"};

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aDeniedPermissionClosesTheTask() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // PERMISSION_GRANTED is 0, so a fresh int array marks every requested permission as
        // granted, and the next line denies only the second one.
        int[] results = new int[request.requestedPermissions.length];
        results[1] = PackageManager.PERMISSION_DENIED;
        // Setup may already have recorded started activities; clearing them makes the null check
        // below cover only what the permission result triggers.
        shadowOf(activity).clearNextStartedActivities();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void allGrantedGoesThroughTheBatteryScreenToSignIn() {
        // Grants must come before setupActivity, since the activity is created and resumed inside
        // that call.
        shadowOf(app).grantPermissions(PERMISSIONS);
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        // With no exemption set, setup starts the battery-optimization request for a result rather
        // than a plain start.
        Intent battery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        shadowOf(activity).clearNextStartedActivities();
        // Delivering RESULT_CANCELED shows that even a refused exemption still leads on to
        // sign-in.
        shadowOf(activity).receiveResult(battery, Activity.RESULT_CANCELED, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aStoredUserIdOpensTheMainScreen() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Marking the package exempt skips the battery screen, so the first started activity can
        // be the main one.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // commit writes synchronously, so the stored id is in place before the activity is
        // created.
        app.getSharedPreferences("PREF_SETTINGS", Context.MODE_PRIVATE).edit().putInt("PREF_USER_ID", 7).commit();
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
