package info.solritra.markazuzzaitunah.Auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that asks the server to send an OTP for a user ID, then opens ResetPassword. The session
 * cookie it stores is what ResetPassword later reads, so both classes must keep the same
 * preference file name and key.
 */
public class ForgetPassword extends AppCompatActivity {

    // Constants for SharedPreferences and cookie storage
    private static final String SHARED_PREF_NAME = "AppPrefs";
    /**
     * Must match COOKIE_KEY and SHARED_PREF_NAME in ResetPassword, or the reset screen will never
     * find the cookie and will report an expired session.
     */
    private static final String COOKIE_KEY = "session_cookie";

    // UI Components
    private AppCompatButton getOtpButton;
    private EditText userIdEditText;
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_forget_password);

        // Initialize UI components
        getOtpButton = findViewById(R.id.get_otp_button);
        userIdEditText = findViewById(R.id.user_id);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Handle "Get OTP" button click
        getOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed so that input made only of spaces counts as empty and is never sent.
                String userId = userIdEditText.getText().toString().trim(); // Get the entered user ID

                // Validate if user ID is entered
                if (TextUtils.isEmpty(userId)) {
                    Toast.makeText(ForgetPassword.this, "Please enter your User ID", Toast.LENGTH_SHORT).show();
                } else {
                    // Send the user ID to the server
                    sendUserIdToServer(userId);
                }
            }
        });
    }

    // Method to send the user ID to the server
    private void sendUserIdToServer(String userId) {
        // Create the API service instance
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Create the API call to send the user ID
        Call<OTPResponse> call = apiService.sendUserId(userId);
        // Overlay and disabled inputs stop a second OTP request from being sent while one is still
        // in flight.
        progressOverlay.setVisibility(View.VISIBLE);
        disableNEnableButtons(false);

        // Enqueue the request
        call.enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                // Controls are restored before the result is checked, so every outcome leaves the
                // screen usable again.
                progressOverlay.setVisibility(View.GONE);
                disableNEnableButtons(true);
                // A successful status with an empty body is treated as a failure and falls through
                // to the generic message.
                if (response.isSuccessful() && response.body() != null) {
                    // Extract the cookie from the response headers
                    String cookie = response.headers().get("Set-Cookie");

                    // If a cookie exists, save it to SharedPreferences
                    if (cookie != null) {
                        // The raw Set-Cookie header value is stored as is and later sent unchanged
                        // by ResetPassword. With no cookie the reset screen still opens, and the
                        // reset will then stop at its missing-session check.
                        saveCookieToSharedPreferences(cookie);
                    }

                    // Start the ResetPassword activity, which resends for the same user ID
                    startActivity(new Intent(ForgetPassword.this, ResetPassword.class)
                            .putExtra(ResetPassword.EXTRA_USER_ID, userId));
                } else if (response.code() == 422) {
                    // A 422 status is read as an unknown user ID. Any other non-success status
                    // gets the generic message.
                    Toast.makeText(ForgetPassword.this, "Invalid User ID", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPassword.this, "Failed to connect to the server", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE);
                disableNEnableButtons(true);
                // Shows the throwable's message, which can be null and then displays as "Error:
                // null".
                Toast.makeText(ForgetPassword.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Method to save cookie to SharedPreferences
    private void saveCookieToSharedPreferences(String cookie) {
        // Get the SharedPreferences instance
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        // Edit the SharedPreferences and store the cookie
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(COOKIE_KEY, cookie);
        editor.apply(); // Apply changes asynchronously
    }

    /**
     * Passing false locks both the button and the input field; passing true unlocks them.
     */
    private void disableNEnableButtons(boolean enabled) {
        getOtpButton.setEnabled(enabled);
        userIdEditText.setEnabled(enabled);
    }
}
