/*
 * Second step of password recovery: collects the OTP and a new password, checks them on the
 * device, and posts them with the session cookie that ForgetPassword or a resend saved in
 * AppPrefs. A 90-second CountDownTimer shows the remaining wait in otpTimer and holds back the
 * resend link, and the timer's empty label is the signal other methods read to know the wait is
 * over. Resend repeats the user-ID request using the intent extra, stores any new cookie and
 * restarts the countdown. Submitting runs validateOtp, then validatePasswords, then resetPassword,
 * and a successful reset returns to MainActivity.
 */
package info.solritra.markazuzzaitunah.Auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;

import java.util.HashMap;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPassword extends AppCompatActivity {

    /**
     * The store name and key must match the ones ForgetPassword writes, since resetPassword reads
     * the cookie that activity saved.
     */
    private static final String SHARED_PREF_NAME = "AppPrefs";
    private static final String COOKIE_KEY = "session_cookie";
    /** The user ID ForgetPassword sent, asked for again by resend. */
    public static final String EXTRA_USER_ID = "user_id";
    private EditText newPassword, confirmPassword, otpInput;
    private ImageView toggleNewPassword, toggleConfirmPassword;
    private TextView resendOtp, otpTimer;
    private Button resetPasswordButton;
    /**
     * Holds only the most recent timer; resend and onDestroy cancel through this reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * With the 1000 ms tick interval below, this gives about 90 label updates.
     */
    private static final long OTP_RESEND_TIME = 90000; // 90 seconds countdown
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reset_password);

        // Initialize UI components
        newPassword = findViewById(R.id.new_password);
        confirmPassword = findViewById(R.id.confirm_password);
        otpInput = findViewById(R.id.otp_input);
        toggleNewPassword = findViewById(R.id.toggle_new_password);
        toggleConfirmPassword = findViewById(R.id.toggle_confirm_password);
        resendOtp = findViewById(R.id.resend_otp);
        otpTimer = findViewById(R.id.otp_timer);
        resetPasswordButton = findViewById(R.id.reset_password_button);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Toggle password visibility
        togglePasswordVisibility(toggleNewPassword, newPassword);
        // Each toggle reads the field's current transformation method instead of a shared flag, so
        // the two fields switch independently.
        togglePasswordVisibility(toggleConfirmPassword, confirmPassword);

        // Start OTP countdown timer
        startOtpCountdown();

        // Resend asks the server for a new OTP and, once it is sent, restarts the countdown.
        resendOtp.setOnClickListener(v -> {
            resendOtp.setEnabled(false); // Disable the button initially
            // Only a failed request enables the link again; on success it stays off until the new
            // countdown finishes.
            resendOtp();
        });

        // Tapping the button starts the chain of checks, and the request is sent only if all of
        // them pass.
        resetPasswordButton.setOnClickListener(v -> validateOtp());
    }

    private void togglePasswordVisibility(ImageView toggleView, EditText passwordField) {
        toggleView.setOnClickListener(v -> {
            // A masked field, for example, switches to plain text with the open-eye icon, and the
            // next tap masks it again.
            if (passwordField.getTransformationMethod() instanceof PasswordTransformationMethod) {
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                toggleView.setImageResource(R.drawable.ic_eye_open); // Open eye icon
            } else {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                toggleView.setImageResource(R.drawable.ic_eye_off); // Closed eye icon
            }
            passwordField.setSelection(passwordField.getText().length()); // Keep cursor at the end
        });
    }

    private void startOtpCountdown() {
        countDownTimer = new CountDownTimer(OTP_RESEND_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down, so 65400 ms left gives 65 seconds, shown as "
                // 1:05", and the first tick at 90000 ms shows " 1:30"; the leading space is part
                // of the format.
                int seconds = (int) (millisUntilFinished / 1000);
                otpTimer.setText(String.format(Locale.getDefault(), " %d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // The empty label tells disableNEnableButtons that resend may be enabled again.
                otpTimer.setText("");
                resendOtp.setEnabled(true); // Enable OTP resend
            }
        }.start();
    }

    private void resendOtp() {
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        // The user ID comes only from the intent extra; if the extra is absent, getStringExtra
        // gives null, and null is passed on unchanged.
        apiService.sendUserId(getIntent().getStringExtra(EXTRA_USER_ID)).enqueue(new Callback<OTPResponse>() {
            @Override
            public void onResponse(Call<OTPResponse> call, Response<OTPResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The new OTP belongs to the session of this reply, as in ForgetPassword
                    String cookie = response.headers().get("Set-Cookie");
                    if (cookie != null) {
                        // This replaces the stored cookie, so the next resetPassword call sends
                        // the session from the latest reply.
                        getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE).edit().putString(COOKIE_KEY, cookie).apply();
                    }
                    // The old timer is cancelled before the field is pointed at a new one;
                    // otherwise it would keep writing to the same label and could not be reached
                    // from onDestroy.
                    countDownTimer.cancel();
                    startOtpCountdown();
                } else {
                    // After a failed resend the link is usable at once, without a new countdown.
                    resendOtp.setEnabled(true);
                    Toast.makeText(ResetPassword.this, "Failed to connect to the server", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<OTPResponse> call, Throwable t) {
                resendOtp.setEnabled(true);
                Toast.makeText(ResetPassword.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only checks that the OTP is not empty, and its content and length are left for the server to
     * judge. Password checks run only once an OTP is present.
     */
    private void validateOtp() {
        String enteredOtp = otpInput.getText().toString().trim();
        resetOtpFieldStyle();
        if (enteredOtp.isEmpty()) {
            otpInput.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(this, "Please enter the OTP", Toast.LENGTH_SHORT).show();
        } else {
            otpInput.setBackgroundResource(R.drawable.edit_text_background); // Reset to normal background
            validatePasswords();
        }
    }

    /**
     * Runs every check instead of stopping at the first, so several fields can be marked red and
     * several toasts queued in one tap.
     */
    private void validatePasswords() {
        String newPass = newPassword.getText().toString().trim();
        String confirmPass = confirmPassword.getText().toString().trim();

        boolean isValid = true;

        // Clearing earlier red marks first means only the problems found in this pass stay marked.
        resetPasswordFieldStyles();

        // Check if new password is empty
        if (newPass.isEmpty()) {
            newPassword.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(this, "Please enter a new password", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // Check if confirm password is empty
        if (confirmPass.isEmpty()) {
            confirmPassword.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(this, "Please confirm your password", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // Check if both passwords match
        if (!newPass.equals(confirmPass) && !newPass.isEmpty() && !confirmPass.isEmpty()) {
            newPassword.setBackgroundResource(R.drawable.edit_text_error_background);
            confirmPassword.setBackgroundResource(R.drawable.edit_text_error_background);
            Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        // If all validations pass, proceed to reset password
        if (isValid) {
            // The OTP is read from the field again and trimmed in the same way validateOtp did.
            resetPassword(otpInput.getText().toString().trim(), newPass);
        }
    }

    /**
     * Locks the form, then reads the saved cookie before building the request, so a missing cookie
     * ends the attempt without any network call.
     */
    private void resetPassword(String otp, String newPassword) {

        progressOverlay.setVisibility(View.VISIBLE);
        disableNEnableButtons(false);

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Retrieve session token (cookie) from SharedPreferences
        String sessionCookie = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE)
                .getString(COOKIE_KEY, null);

        // No saved cookie means no OTP request has stored one, so the method restores the UI and
        // stops here.
        if (sessionCookie == null) {
            progressOverlay.setVisibility(View.GONE);
            disableNEnableButtons(true);
            Toast.makeText(this, "Session expired. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create HashMap for the request body
        HashMap<String, String> resetData = new HashMap<>();
        // The OTP and new password go to the endpoint under the keys "otp" and "password".
        resetData.put("otp", otp);
        resetData.put("password", newPassword);

        // Call the API
        Call<JsonObject> call = apiService.resetPassword(sessionCookie, resetData);

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                progressOverlay.setVisibility(View.GONE);
                disableNEnableButtons(true);
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject responseBody = response.body();

                    // Check for "otpNotMatch" error
                    if (responseBody.has("otpNotMatch")) {
                        String errorMessage = responseBody.get("otpNotMatch").getAsString();
                        Toast.makeText(ResetPassword.this, errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        // Successfully reset the password
                        Toast.makeText(ResetPassword.this, "Password reset successfully!", Toast.LENGTH_SHORT).show();
                        // Returning to the login screen and finishing this one means Back after
                        // the reset does not come back to this form.
                        Intent loginIntent = new Intent(ResetPassword.this, MainActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                } else {
                    // A non-2xx status and an empty body both end here with the same message.
                    Toast.makeText(ResetPassword.this, "Failed to reset password", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE);
                disableNEnableButtons(true);
                Toast.makeText(ResetPassword.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called with false when a reset request starts and with true when it ends or is abandoned.
     */
    private void disableNEnableButtons(boolean enabled){
        resetPasswordButton.setEnabled(enabled);
        newPassword.setEnabled(enabled);
        confirmPassword.setEnabled(enabled);
        otpInput.setEnabled(enabled);
        // Resend stays off while the countdown runs, as its label is empty only once it ends.
        resendOtp.setEnabled(enabled && otpTimer.length() == 0);
    }

    private void resetOtpFieldStyle(){
        otpInput.setBackgroundResource(R.drawable.edit_text_background);
    }

    private void resetPasswordFieldStyles(){
        newPassword.setBackgroundResource(R.drawable.edit_text_background);
        confirmPassword.setBackgroundResource(R.drawable.edit_text_background);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the timer from ticking into the views of an activity that has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
