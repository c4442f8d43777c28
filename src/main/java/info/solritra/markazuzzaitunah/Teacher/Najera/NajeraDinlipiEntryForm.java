/*
 * Shows a daily entry form for the student passed from NajeraDinilipiEntry and posts it to the
 * server. onCreate reads user_id, date and student_name from the intent and shows the name and the
 * reformatted date. The submit button gathers eleven trimmed text fields plus user_id and date
 * into a map. It rejects the map if any of the eleven is empty, and otherwise sends it with the
 * stored token. A successful reply closes the form; an error keeps it open with the entered
 * values.
 */
package info.solritra.markazuzzaitunah.Teacher.Najera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NajeraDinlipiEntryForm extends AppCompatActivity {

    private Toolbar toolbar;
    private static final String TAG = "NajeraDinlipiEntryForm";
    private FrameLayout progressOverlay;
    private AppCompatButton btnSubmit; // Use AppCompatButton
    /**
     * Package-private, unlike the other views; they only display values taken from the intent.
     */
    TextView tv_selected_date, tv_student_name;
    /**
     * date keeps the yyyy-MM-dd text from the intent and is sent unchanged; only the label shows
     * the reformatted form.
     */
    private String date, student_name;
    /**
     * Kept as text because the whole form is sent as a string map.
     */
    private String user_id;

    // EditText fields for the form
    private EditText shokalParaSura, shokalPageAyat, shokalLokma;
    private EditText dupurParaSura, dupurPageAyat, dupurLokma;
    private EditText ratParaSura, ratPageAyat, ratLokma;
    private EditText totalPageAyat, weeklyLessonPlan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_najera_dinlipi_entry_form);

        // Initialize and setup toolbar
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        // Initialize progress overlay and button
        progressOverlay = findViewById(R.id.progress_overlay);
        tv_selected_date = findViewById(R.id.tv_selected_date);
        tv_student_name = findViewById(R.id.tv_student_name);

        btnSubmit = findViewById(R.id.btn_submit_complaint); // AppCompatButton


        // Initialize EditText fields
        shokalParaSura = findViewById(R.id.shokal_para_sura);
        shokalPageAyat = findViewById(R.id.shokal_page_ayat);
        shokalLokma = findViewById(R.id.shokal_lokma);
        dupurParaSura = findViewById(R.id.dupur_para_sura);
        dupurPageAyat = findViewById(R.id.dupur_page_ayat);
        dupurLokma = findViewById(R.id.dupur_lokma);
        ratParaSura = findViewById(R.id.rat_para_sura);
        ratPageAyat = findViewById(R.id.rat_page_ayat);
        ratLokma = findViewById(R.id.rat_lokma);
        totalPageAyat = findViewById(R.id.total_page_ayat);
        weeklyLessonPlan = findViewById(R.id.weekly_lesson_plan);

        // Get intent extras
        date = getIntent().getStringExtra("date");
        student_name = getIntent().getStringExtra("student_name");
        // A missing extra gives the default -1, which becomes "-1" and is still sent, since
        // validateForm skips user_id.
        user_id = String.valueOf(getIntent().getIntExtra("user_id", -1)); // user_id is passed as int

        tv_student_name.setText(student_name);
        // Helper.formatDate is asked to read yyyy-MM-dd, the pattern NajeraDinilipiEntry writes,
        // and to show it as dd MMM yyyy; the conversion is for display only.
        tv_selected_date.setText(Helper.formatDate(date, "yyyy-MM-dd", "dd MMM yyyy"));

        // Setup submit button click listener
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        // Gather form data
        Map<String, String> formData = new HashMap<>();
        formData.put("user_id", user_id);
        formData.put("date", date);
        formData.put("shokal_para_sura", getValue(shokalParaSura));
        formData.put("shokal_page_ayat", getValue(shokalPageAyat));
        formData.put("shokal_lokma", getValue(shokalLokma));
        formData.put("dupur_para_sura", getValue(dupurParaSura));
        formData.put("dupur_page_ayat", getValue(dupurPageAyat));
        formData.put("dupur_lokma", getValue(dupurLokma));
        formData.put("rat_para_sura", getValue(ratParaSura));
        formData.put("rat_page_ayat", getValue(ratPageAyat));
        formData.put("rat_lokma", getValue(ratLokma));
        formData.put("total_page_ayat", getValue(totalPageAyat));
        formData.put("weekly_lesson_plan", getValue(weeklyLessonPlan));

        // Validate form
        if (!validateForm(formData)) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        // Send form data to API
        sendFormData(formData);
    }

    private String getValue(EditText editText) {
        // Trimming makes a field holding only spaces count as empty in validateForm.
        return editText.getText().toString().trim();
    }

    private boolean validateForm(Map<String, String> formData) {
        // Every field except user_id and date must be filled in
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            // user_id and date come from the intent, not the user, so they are exempt; one empty
            // field among the other eleven fails the whole form, and the Toast does not say which.
            if (!entry.getKey().equals("user_id") && !entry.getKey().equals("date") && entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void sendFormData(Map<String, String> formData) {
        // The overlay is hidden in both callbacks, so it clears whether the call succeeds, returns
        // an error status or fails.
        showProgressOverlay();
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        // With Call<Void> the reply body is not read; only the HTTP status decides success.
        Call<Void> call = apiService.submitNajeraDinlipiEntry(token, formData);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressOverlay();
                // Any 2xx status counts as success; other statuses log the status message and show
                // a Toast, leaving the entered values so the user can submit again.
                if (response.isSuccessful()) {
                    Toast.makeText(NajeraDinlipiEntryForm.this, "Entry submitted successfully", Toast.LENGTH_LONG).show();
                    // NajeraDinilipiEntry does not finish when it starts this form, so closing
                    // here returns to that selection screen.
                    finish(); // Close the activity after successful submission
                } else {
                    Log.e(TAG, "Submission failed: " + response.message());
                    Toast.makeText(NajeraDinlipiEntryForm.this, "Failed to submit entry", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network and conversion failures land here; as with an error status, the form
                // stays open with its values.
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
                Toast.makeText(NajeraDinlipiEntryForm.this, "API call failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }
}
