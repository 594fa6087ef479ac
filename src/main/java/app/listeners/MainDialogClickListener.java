/*
 * One dialog button handler whose mode picks both the action and how target is used. Modes 0 to 6
 * cast target to the main activity, and the default mode finishes target as an Activity. The
 * actions cover the default-SMS-app prompt and its opt-out, clearing local data, logging out,
 * confirming a pending action, and the app update prompt with its skip option.
 */
package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import io.objectbox.BoxStore;

import java.util.Objects;

import send.woosms.app.services.ServiceLocator;

import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;

    public MainDialogClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                ((MainActivity) this.target).requestDefaultSmsApp();
                break;
            }
            case 1: {
                // apply() writes the preference asynchronously, so the dialog closes without
                // waiting for the disk write.
                SharedPreferences.Editor editor = ((MainActivity) target).preferences.edit();
                editor.putBoolean("PREF_CHECK_DEFAULT_APP", false);
                editor.apply();
                break;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                // Local database objects are removed first. The system SMS provider is then
                // cleared only when this app is the default SMS app, because only the default SMS
                // app may delete from it.
                ServiceLocator.getStore(activity).removeAllObjects();
                if (Objects.equals(Telephony.Sms.getDefaultSmsPackage(activity), activity.appPackageName)) {
                    try {
                        // A failed provider delete is only logged, so the confirmation toast still
                        // appears.
                        activity.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
                    } catch (Exception ex) {
                        Log.e("MainActivity", "clearDb: ", ex);
                    }
                }
                Toast.makeText(activity, R.string.data_cleared, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                // The UI switches to logged-out and loading before the request, so the drawer
                // stays locked closed while logout runs.
                activity.loggedIn = false;
                activity.invalidateOptionsMenu();
                // Any request still held in pendingCall is cancelled; the default callback mode
                // ignores cancelled calls, so no error dialog appears.
                if (activity.pendingCall != null) {
                    activity.pendingCall.cancel();
                }
                activity.webView.stopLoading();
                activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.setLoading(true);
                // Mode 0 of the callback handles the logout reply: it clears the loading state,
                // then opens the login screen on success or shows a logout error.
                ServiceLocator.createApi(activity.baseUrl)
                        .logout(ServiceLocator.getDeviceInfo(activity.getApplicationContext()), activity.authToken)
                        .enqueue(new MainRequestCallback(activity, 0));
                break;
            }
            case 4: {
                ((MainActivity) target).confirmPendingAction();
                break;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                // With a download manager, the update is downloaded in the app. On API 26 and
                // later, the app first asks for permission to install unknown apps if it lacks it.
                // Without a download manager, the update URL is handed to another app.
                if (activity.downloadManager != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.installPermissionLauncher.launch(intent);
                    } else {
                        activity.downloadUpdate();
                    }
                } else {
                    try {
                        // If no app can open the URL, a dialog that cannot be cancelled explains
                        // this; DialogOkListener mode 0 only closes it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.updateInfo.getUrl())));
                    } catch (ActivityNotFoundException ex) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.no_update_app);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok, new DialogOkListener(0));
                        builder.create().show();
                    }
                }
            }
            // This break sits after the case block, so case 5 still ends here and does not run
            // into case 6.
            break;
            case 6: {
                MainActivity activity = (MainActivity) target;
                SharedPreferences.Editor editor = activity.preferences.edit();
                // Saves the offered version code as the one the user chose to skip.
                editor.putLong("PREF_SKIP_VERSION_CODE", activity.updateInfo.getVersionCode());
                editor.apply();
                break;
            }
            default:
                ((android.app.Activity) target).finish();
                break;
        }

    }
}
