/*
 * Retrofit callback for the main screen's API requests. Mode 0 handles the logout reply, and other
 * modes handle a request whose success returns session cookies. Both modes turn HTTP errors,
 * unparsable bodies and network failures into error dialogs through the activity's static helpers.
 * A successful non-logout reply stores the cookies and hands the body to a background task; a
 * successful logout opens the login screen.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import send.woosms.app.models.ApiResponse;
import send.woosms.app.R;
import send.woosms.app.ui.MainActivity;

public final class MainRequestCallback implements Callback {
    public final MainActivity activity;
    public final int mode;

    public MainRequestCallback(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        switch (this.mode) {
            default: {
                // A cancelled call, such as the pendingCall cancelled at logout, shows nothing.
                if (call.isCanceled()) {
                    // a cancelled request reports nothing
                } else if ((t instanceof MalformedJsonException || t instanceof JsonSyntaxException || t instanceof IllegalStateException || t instanceof EOFException)) {
                    // Parse failures (the two Gson exceptions, IllegalStateException and
                    // EOFException) are shown with false and a fixed invalid-response text; all
                    // other failures are shown with true and the exception's own message.
                    MainActivity.showConnectionError(this.activity, false, this.activity.getString(R.string.invalid_response));
                } else {
                    MainActivity.showConnectionError(this.activity, true, t.getMessage());
                }
                break;
            }
            case 0:
                // Logout failures use the same split between parse errors and other failures, but
                // report them through showLogoutError.
                if ((t instanceof MalformedJsonException || t instanceof JsonSyntaxException || t instanceof IllegalStateException || t instanceof EOFException)) {
                    MainActivity.showLogoutError(this.activity, activity.getString(R.string.invalid_response));
                } else {
                    MainActivity.showLogoutError(this.activity, t.getMessage());
                }
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        okhttp3.Response lResponse;
        switch (this.mode) {
            default: {
                lResponse = response.raw();
                // raw() is the underlying OkHttp response. A status outside 2xx shows its code and
                // reason, for example "500 Internal Server Error".
                if (lResponse.isSuccessful()) {
                    ApiResponse body = (ApiResponse) response.body();
                    // A 2xx reply with no body is ignored in both modes.
                    if (body != null) {
                        if (body.getSuccess()) {
                            // Every set-cookie header value is kept; CookieValueCallback later
                            // copies them into the WebView cookie store.
                            this.activity.cookies = response.raw().headers().values("set-cookie");
                            // The follow-up runs on a new single-thread executor and is given a
                            // main-looper handler so it can post back to the UI thread. shutdown()
                            // lets that thread end once the task finishes.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(new DeferredTask(this, new Handler(Looper.getMainLooper()), body, 5));
                            executor.shutdown();
                        } else if (body.getError().getCode() > 401) {
                            MainActivity.showConnectionError(this.activity, false, body.getError().getMessage());
                        } else {
                            this.activity.openLoginScreen();
                        }
                    }
                } else {
                    MainActivity.showConnectionError(this.activity, false, lResponse.code() + " " + lResponse.message());
                }
                break;
            }
            case 0: {
                // Loading is cleared first for every HTTP outcome of a logout; failures in
                // onFailure do not clear it here.
                this.activity.setLoading(false);
                lResponse = response.raw();
                if (lResponse.isSuccessful()) {
                    ApiResponse body = (ApiResponse) response.body();
                    if (body != null) {
                        if (body.getSuccess()) {
                            this.activity.openLoginScreen();
                        } else {
                            MainActivity.showLogoutError(this.activity, body.getError().getMessage());
                        }
                    }
                } else {
                    MainActivity.showLogoutError(this.activity, lResponse.code() + " " + lResponse.message());
                }
                break;
            }
        }
    }

}
