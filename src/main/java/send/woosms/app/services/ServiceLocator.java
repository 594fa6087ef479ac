/*
 * Static helpers that build the app's shared resources: an ObjectBox store opened on first use, a
 * Retrofit client for the sign-in and sign-out endpoints, and the device fields sent with both
 * calls. The store is created once under the class lock and then reused. The API client is built
 * anew on each call to createApi, and its callbacks run on the main looper.
 */
package send.woosms.app.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;
import io.objectbox.ModelBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import send.woosms.app.models.ApiResponse;

public final class ServiceLocator {
    private static BoxStore store;

    // One store for the app: a second open of the same directory fails.
    public static synchronized BoxStore getStore(Context context) {
        if (store == null) {
            ModelBuilder model = new ModelBuilder();
            // The model is declared by hand: each entity and property gets a local id and a uid,
            // and the last-id markers repeat the highest pair in use, here the only entity and its
            // single id property.
            ModelBuilder.EntityBuilder entity = model.entity("Message").id(1, 1001L).lastPropertyId(1, 1002L);
            entity.property("id", PropertyType.Long).id(1, 1002L).flags(PropertyFlags.ID);
            entity.entityDone();
            model.lastEntityId(1, 1001L);
            store = new BoxStoreBuilder(model.build())
                    .directory(new File(context.getFilesDir(), "objectbox"))
                    .build();
        }
        return store;
    }

    public static Api createApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(Api.class);
    }

    public static Map<String, String> getDeviceInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("model", Build.MODEL);
        info.put("androidVersion", Build.VERSION.RELEASE);
        try {
            info.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("appVersion", "");
        }
        return info;
    }

    public interface Api {
        /**
         * Each call sends the device fields and the key together as one form-encoded POST body,
         * for example model, androidVersion, appVersion and key.
         */
        @FormUrlEncoded
        @POST("services/login.php")
        Call<ApiResponse> login(@FieldMap Map<String, String> deviceInfo, @Field("key") String key);

        @FormUrlEncoded
        @POST("services/logout.php")
        Call<ApiResponse> logout(@FieldMap Map<String, String> deviceInfo, @Field("key") String key);
    }
}
