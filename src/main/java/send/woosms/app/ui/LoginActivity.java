/*
 * Sign-in screen that collects an API key, either typed or read from a QR code, and stores it with
 * the server URL before handing over to MainActivity. The server URL starts from the saved value,
 * or from a built-in default when none is saved. Both buttons share one click listener class and
 * are told apart by mode. A non-empty trimmed key is required before anything is stored.
 */
package send.woosms.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import app.listeners.LoginClickListener;
import app.listeners.LoginEditorActionListener;
import app.listeners.QrScanResultCallback;

import com.journeyapps.barcodescanner.ScanContract;

import send.woosms.app.R;

public class LoginActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public String serverUrl;
    public String apiKey;
    public EditText apiKeyField;
    public ActivityResultLauncher scanLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Same preferences file that MainActivity reads the server and the key from.
        preferences = getSharedPreferences("PREF_SETTINGS", MODE_PRIVATE);
        serverUrl = preferences.getString("PREF_SERVER_URL", "https://server.example/");

        apiKeyField = findViewById(R.id.api_key);
        apiKeyField.setOnEditorActionListener(new LoginEditorActionListener(this));
        findViewById(R.id.login_button).setOnClickListener(new LoginClickListener(this, 0));
        findViewById(R.id.scan_button).setOnClickListener(new LoginClickListener(this, 1));
        // Registered in onCreate because result launchers must be registered before the activity
        // is started.
        scanLauncher = registerForActivityResult(new ScanContract(), new QrScanResultCallback(this));
    }

    public void onLoginClick(View view) {
        // Trimming makes a key made only of spaces count as empty, so it gets the error instead of
        // being stored.
        String key = apiKeyField.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            apiKeyField.setError(getString(R.string.key_required));
            return;
        }
        apiKey = key;
        login();
    }

    // Stores the server and the key, which the main screen signs in with.
    public void login() {
        preferences.edit()
                .putString("PREF_SERVER_URL", serverUrl)
                .putString("PREF_API_KEY", apiKey)
                .apply();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so Back from the main screen does not return here.
        finish();
    }
}
