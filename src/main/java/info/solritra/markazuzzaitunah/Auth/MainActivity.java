/*
 * Login screen that skips straight to a dashboard when a token is already saved, and otherwise
 * checks the ID and password fields, posts them to the login endpoint, stores the returned token
 * and role, and opens the dashboard for that role. onCreate first wipes the USER_DATA store, then
 * binds the views, then runs checkUserLoggedIn. The token and role are shared with later screens
 * through the APP_PREFS store under the keys TOKEN and ROLE_ID. The screen also opens password
 * recovery and toggles masking of the password field.
 */
package info.solritra.markazuzzaitunah.Auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Dashboard.Dashboard;
import info.solritra.markazuzzaitunah.Dashboard.TeacherDashboard;
import info.solritra.markazuzzaitunah.R;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private TextView forgot_password;
    private AppCompatButton login_button;
    private EditText password, user_id;
    private FrameLayout progressOverlay;
    /**
     * Tracks the eye toggle's state and starts false, so the first tap reveals the text; it stays
     * in step with the icon only if the field starts masked.
     */
    private boolean isPasswordVisible = false;
    private ImageView togglePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // Clears only USER_DATA; the APP_PREFS store that holds the token is untouched, so a saved
        // login still passes the check below.
        clearAllSharedPreferences();
        forgot_password = findViewById(R.id.forgot_password);
        login_button = findViewById(R.id.login_button);
        password = findViewById(R.id.password);
        user_id = findViewById(R.id.user_id);
        togglePassword = findViewById(R.id.toggle_password);
        progressOverlay = findViewById(R.id.progress_overlay);
        // If a token is found this starts the dashboard and calls finish(), but onCreate still
        // runs to the end and attaches the listeners below.
        checkUserLoggedIn();

        login_button.setOnClickListener(v -> loginUser());

        forgot_password.setOnClickListener(view -> {
            Intent forgot_intent = new Intent(this, ForgetPassword.class);
            startActivity(forgot_intent);
        });

        togglePassword.setOnClickListener(v -> {
            if (isPasswordVisible) {
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                togglePassword.setImageResource(R.drawable.ic_eye_off); // Closed eye icon
            } else {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                togglePassword.setImageResource(R.drawable.ic_eye_open); // Open eye icon
            }
            isPasswordVisible = !isPasswordVisible;
            password.setSelection(password.getText().length()); // Keep cursor at the end
        });
    }

    /**
     * Reads and trims both fields, rejects the first empty one, then sends the login request with
     * the inputs locked until a callback unlocks them. The password is trimmed too, so leading or
     * trailing spaces are never sent.
     */
    private void loginUser() {
        String userIdString = user_id.getText().toString().trim();
        String passwordString = password.getText().toString().trim();

        // The ID is checked before the password, so with both empty only the ID is marked and
        // reported; a filled field gets its normal background back, clearing a red mark from an
        // earlier attempt.
        if (userIdString.isEmpty()) {
            user_id.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(MainActivity.this, "User ID is Empty", Toast.LENGTH_SHORT).show();
            return;
        } else {
            user_id.setBackgroundResource(R.drawable.edit_text_background);
        }

        if (passwordString.isEmpty()) {
            password.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(MainActivity.this, "Password is Empty", Toast.LENGTH_SHORT).show();
            return;
        } else {
            password.setBackgroundResource(R.drawable.edit_text_background);
        }

        // Locking the fields before enqueueing stops a second tap from sending a duplicate login;
        // both callbacks unlock them again.
        disableNEnableButtons(false);
        progressOverlay.setVisibility(View.VISIBLE);

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        // These two keys are the field names the login endpoint receives.
        HashMap<String, String> loginData = new HashMap<>();
        loginData.put("username", userIdString);
        loginData.put("password", passwordString);

        Call<LoginResponse> call = apiService.loginUser(loginData);

        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                disableNEnableButtons(true);
                progressOverlay.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    String token = response.body().getToken();
                    int roleId = response.body().getRoleId();

                    // The token is saved with its "Bearer " prefix already added. apply() updates
                    // the in-memory preferences at once, so the dashboard started just below reads
                    // the new values even before the disk write ends.
                    getSharedPreferences("APP_PREFS", MODE_PRIVATE)
                            .edit()
                            .putString("TOKEN", "Bearer " + token)
                            .putInt("ROLE_ID", roleId)
                            .apply();

                    // Role 5 opens TeacherDashboard and every other role opens Dashboard, the
                    // same rule checkUserLoggedIn applies after a restart.
                    runOnUiThread(() -> {
                        // Both static flags are set whichever dashboard is about to open.
                        Dashboard.isFirstTime = true;
                        TeacherDashboard.isFirstTime = true;
                        Intent intent;
                        if (roleId != 5) {
                            intent = new Intent(MainActivity.this, Dashboard.class);
                        } else {
                            intent = new Intent(MainActivity.this, TeacherDashboard.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from the dashboard does not
                        // return to it.
                        finish();
                    });
                } else {
                    // A non-2xx status and a 2xx reply with an empty body both end here with the
                    // same message.
                    runOnUiThread(() -> Toast.makeText(MainActivity.this, "Login Failed! Check ID & Password", Toast.LENGTH_SHORT).show());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // Network and conversion failures land here; if the throwable has no message the
                // toast reads "Error: null".
                disableNEnableButtons(true);
                progressOverlay.setVisibility(View.GONE);
                runOnUiThread(() -> Toast.makeText(MainActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * The forgot-password link and the eye toggle are left active while a request runs.
     */
    private void disableNEnableButtons(boolean enabled) {
        login_button.setEnabled(enabled);
        password.setEnabled(enabled);
        user_id.setEnabled(enabled);
    }

    /**
     * Missing keys give an empty token and role -1; a saved token with no role therefore opens
     * Dashboard, since -1 is not 5.
     */
    private void checkUserLoggedIn() {
        String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");
        int roleId = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getInt("ROLE_ID", -1);

        if (!token.isEmpty()) {
            Intent intent;
            if (roleId == 5) {
                intent = new Intent(MainActivity.this, TeacherDashboard.class);
            } else {
                intent = new Intent(MainActivity.this, Dashboard.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * clear() drops every key in USER_DATA, not just selected ones.
     */
    private void clearAllSharedPreferences() {
        SharedPreferences userDataPrefs = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE);
        userDataPrefs.edit().clear().apply();
    }
}
