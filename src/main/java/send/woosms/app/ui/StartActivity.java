/*
 * Gates entry to the app on runtime permissions and a battery-optimization exemption, then routes
 * to the main or login screen. onCreate builds a version-specific permission list and requests any
 * that are missing; onRequestPermissionsResult either closes the task or continues.
 * requestBatteryExemption returns true when the caller may proceed at once and false when it
 * launched the settings screen through pl. openNextScreen picks the destination from the stored
 * user id and finishes this activity.
 */
package send.woosms.app.ui;

import androidx.core.content.ContextCompat;

import callback.ResultCallback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.activity.result.contract.ActivityResultContracts;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;

import send.woosms.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class StartActivity extends AppCompatActivity {

    /**
     * Registered in onCreate before any permission handling, so requestBatteryExemption can always
     * launch through it.
     */
    public ActivityResultLauncher pl;
    public SharedPreferences sp;
    /**
     * Base list only; onCreate appends version-dependent entries, and the whole list is then
     * passed to requestPermissions.
     */
    public final ArrayList<String> requiredPermissions = new ArrayList<>(Arrays.asList(
            "android.permission.CALL_PHONE",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_SMS",
            "android.permission.READ_PHONE_STATE"));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read by openNextScreen to decide whether a user is already stored.
        sp = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);

        setContentView(R.layout.activity_start);

        // launcher for the battery optimization settings screen
        this.pl = this.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ResultCallback(8, this));

        // permissions that depend on the Android version
        if (VERSION.SDK_INT >= VERSION_CODES.O)
            requiredPermissions.add("android.permission.READ_PHONE_NUMBERS");

        if (VERSION.SDK_INT >= VERSION_CODES.TIRAMISU)
            requiredPermissions.add("android.permission.POST_NOTIFICATIONS");

        // Q is API 29, so the storage permission is requested only up to and including that level.
        if (VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            requiredPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");

        // Below M (API 23) permissions are granted at install, so there is nothing to request and
        // the flow goes straight on.
        if (VERSION.SDK_INT >= VERSION_CODES.M) {

            boolean anyPermissionNotGranted = false;
            for (String permission : requiredPermissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    anyPermissionNotGranted = true;
                    break;
                }
            }
            // When everything is already granted, proceed only if requestBatteryExemption did not
            // open the settings screen.
            if (anyPermissionNotGranted)
                ActivityCompat.requestPermissions(this, requiredPermissions.toArray(new String[0]), 0);
            else if (requestBatteryExemption())
                openNextScreen();
        } else openNextScreen();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts false when grantResults is empty, as for a cancelled request, so that case closes
        // the task; for results granted and denied on two non-notification permissions it ends
        // false too.
        boolean grantedAll = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            // ignoring notifications because not required
            if (!permissions[i].equals("android.permission.POST_NOTIFICATIONS"))
                grantedAll = grantedAll && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }

        if (grantedAll) {
            if (requestBatteryExemption())
                openNextScreen();
        } else {
            // Any refused required permission closes the activity and removes the task from
            // recents.
            finishAndRemoveTask();
        }
    }

    public final void openNextScreen() {
        // A user id of 0, including when none is stored, sends the user to the login screen.
        Intent intent = sp.getInt("PREF_USER_ID", 0) != 0
                ? new Intent(getApplicationContext(), MainActivity.class)
                : new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);
        // Finishing means the back button does not return to this start screen.
        finish();
    }

    public final boolean requestBatteryExemption() {
        final Intent miuiIntent = new Intent("miui.intent.action.HIDDEN_APPS_CONFIG_ACTIVITY");
        // The check is true when at least one activity resolves that action; such devices skip the
        // exemption request.
        boolean isMiui = !getPackageManager().queryIntentActivities(miuiIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();

        if (isMiui) {
            // device is likely MIUI
            return true;
        }

        String packageName = this.getPackageName();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // An existing exemption needs no dialog, so the method falls through and returns true.
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            try {
                // the next screen is not opened until the settings screen returns
                pl.launch(intent);
            } catch (ActivityNotFoundException e) {
                // no settings screen to open, continue without it
                return true;
            }
            // False tells the caller not to open the next screen here, since the settings screen
            // was launched.
            return false;
        }
        return true;
    }
}
