/*
 * Robolectric tests of the sign-in screen: a typed key, an empty key, and QR codes that must name
 * the default server and carry a full-length key. Each accepted path must store the default server
 * and the key and start MainActivity. Refused paths leave the screen open.
 */
package send.woosms.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import send.woosms.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Forty characters long, accepted where the key short is refused.
     */
    static final String KEY = "0123456789012345678901234567890123456789";

    /**
     * JUnit makes a new instance per test, so each test gets a fresh activity.
     */
    final LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
    final SharedPreferences preferences = activity.getSharedPreferences("PREF_SETTINGS", 0);

    void assertMainScreenWith(String key) {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default server is stored even though no test changes it.
        assertEquals("https://server.example/", preferences.getString("PREF_SERVER_URL", null));
        assertEquals(key, preferences.getString("PREF_API_KEY", null));
    }

    void scan(String contents) {
        activity.findViewById(R.id.scan_button).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Imitates the scanner's answer with its SCAN_RESULT extra, the field the scan contract
        // reads the contents from.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    @Test
    public void aTypedKeyOpensTheMainScreen() {
        EditText field = activity.findViewById(R.id.api_key);
        field.setText("typed-key");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertMainScreenWith("typed-key");
    }

    @Test
    public void anEmptyKeyStaysWithAnError() {
        activity.findViewById(R.id.login_button).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.api_key)).getError());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aQrCodeForThisServerSignsIn() {
        // The QR server has no trailing slash, yet it matches the default server.
        scan("{\"server\":\"https://server.example\",\"key\":\"" + KEY + "\"}");
        assertMainScreenWith(KEY);
    }

    @Test
    public void aQrCodeForAnotherServerOrWithAShortKeyIsRefused() {
        String refused = activity.getString(R.string.invalid_qr);
        scan("{\"server\":\"https://other.example\",\"key\":\"" + KEY + "\"}");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // Reset so the next check cannot pass on the first toast.
        ShadowToast.reset();
        scan("{\"server\":\"https://server.example\",\"key\":\"short\"}");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
