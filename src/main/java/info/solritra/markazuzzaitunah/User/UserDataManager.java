/*
 * Keeps one shared instance that fetches the signed-in user's profile over the API and caches the
 * result as JSON in private SharedPreferences. fetchUserProfile reports through FetchUserCallback
 * and stores the data before reporting success; getCachedUserData reads the last stored copy back
 * without any network call.
 */
package info.solritra.markazuzzaitunah.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataManager {
    private static final String PREFS_NAME = "USER_DATA";
    private static final String USER_DATA_KEY = "USER_DATA_JSON";
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static UserDataManager instance;
    private SharedPreferences sharedPreferences;
    private ApiService apiService;
    private Gson gson;

    private UserDataManager(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        apiService = RetrofitClient.getClient(context).create(ApiService.class);
        gson = new Gson();
    }

    public static UserDataManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the instance holds no reference to the activity
            // that first asked for it.
            instance = new UserDataManager(context.getApplicationContext());
        }
        return instance;
    }

    public void fetchUserProfile(String token, final FetchUserCallback callback) {
        Call<UserResponse> call = apiService.getUser(token);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UserResponse.UserData userData = response.body().getData();
                    if (userData != null) {
                        // Caching before onSuccess means a getCachedUserData call inside the
                        // callback already sees the new data, because apply updates the in-memory
                        // preferences at once and writes to disk later.
                        cacheUserData(userData);
                        callback.onSuccess(userData);
                    } else {
                        callback.onFailure("User data is null");
                    }
                } else {
                    callback.onFailure("Failed to fetch user data");
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                // Throwable.getMessage can return null, so callers may receive a null message
                // here.
                callback.onFailure(t.getMessage());
            }
        });
    }

    public UserResponse.UserData getCachedUserData() {
        // Returns null when nothing has been cached yet, such as before the first successful
        // fetch.
        String userDataJson = sharedPreferences.getString(USER_DATA_KEY, null);
        if (userDataJson != null) {
            Type type = new TypeToken<UserResponse.UserData>() {
            }.getType();
            return gson.fromJson(userDataJson, type);
        }
        return null;
    }

    private void cacheUserData(UserResponse.UserData userData) {
        String userDataJson = gson.toJson(userData);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_DATA_KEY, userDataJson);
        editor.apply();
    }

    public interface FetchUserCallback {
        void onSuccess(UserResponse.UserData userData);

        void onFailure(String errorMessage);
    }
}
