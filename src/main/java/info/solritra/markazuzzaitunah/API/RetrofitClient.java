package info.solritra.markazuzzaitunah.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import info.solritra.markazuzzaitunah.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one Retrofit instance for the whole app, built on the base_url string resource plus
 * "api/". It is rebuilt only when that base URL changes. Callbacks run on the main thread, as
 * Retrofit does on Android; it picks that by the VM's name, which a JVM host does not give.
 */
public class RetrofitClient {
    /**
     * Shared by every caller; getClient is synchronized, so this and currentBaseUrl are read and
     * replaced together and two threads never build it at once.
     */
    private static Retrofit retrofit;
    private static String currentBaseUrl;

    public static synchronized Retrofit getClient(Context context) {
        // ApiService paths are relative, so the base URL must end with a slash; "api/" gives it one.
        String baseUrl = context.getString(R.string.base_url) + "api/";
        // Comparing the URL and not only null lets a base_url resource that now resolves
        // differently take effect on the next call.
        if (retrofit == null || !baseUrl.equals(currentBaseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
            currentBaseUrl = baseUrl;
        }
        return retrofit;
    }
}
