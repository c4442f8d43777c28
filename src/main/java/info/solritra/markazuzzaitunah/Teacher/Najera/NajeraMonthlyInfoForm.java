/*
 * Collects one student's monthly figures from a teacher and posts them to the server. onCreate
 * shows the student name and date taken from the launching intent and wires the submit button.
 * submitForm packs the intent extras and the nine input boxes into a string map, validateForm
 * rejects the map if any box is blank, and sendFormData posts it with the saved token. The
 * progress overlay is shown before the request and hidden in both callbacks, and the screen closes
 * only after a successful response.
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

public class NajeraMonthlyInfoForm extends AppCompatActivity {
    private Toolbar toolbar;
    private static final String TAG = "NajeraMonthlyInfoForm";

    private EditText totalNewSabakRead;
    private EditText totalLokma;
    private EditText totalRevision;
    private EditText planDone;
    private EditText totalWorkingDay;
    private EditText totalPresentDay;
    private EditText totalAbsence;
    private EditText monthlyExamResult;
    private EditText teacherComment;
    private AppCompatButton btnSubmit;

    /**
     * Intent extras kept for the header; submitForm reads the date extra from the intent again
     * rather than using this field.
     */
    private String student_name;
    private String date;

    TextView tv_selected_date;
    TextView tv_student_name;



    /**
     * Made visible just before a request is enqueued and hidden again by whichever callback
     * answers it.
     */
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_najera_monthly_info_form);


        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        progressOverlay = findViewById(R.id.progress_overlay);
        btnSubmit = findViewById(R.id.btn_submit_complaint);
        tv_selected_date = findViewById(R.id.tv_selected_date);
        tv_student_name = findViewById(R.id.tv_student_name);

        date = getIntent().getStringExtra("date");
        student_name = getIntent().getStringExtra("student_name");

        tv_student_name.setText(student_name);
        // The date extra is formatted with yyyy-MM-dd as its source pattern and MMM yyyy as its
        // display pattern; the raw string is what gets sent.
        tv_selected_date.setText(Helper.formatDate(date, "yyyy-MM-dd", "MMM yyyy"));

        // Initialize all EditText views
        totalNewSabakRead = findViewById(R.id.total_new_sabak_read);
        totalLokma = findViewById(R.id.total_lokma);
        totalRevision = findViewById(R.id.total_revision);
        planDone = findViewById(R.id.plan_done);
        totalWorkingDay = findViewById(R.id.total_working_day);
        totalPresentDay = findViewById(R.id.total_present_day);
        totalAbsence = findViewById(R.id.total_absence);
        monthlyExamResult = findViewById(R.id.monthly_exam_result);
        teacherComment = findViewById(R.id.teacher_comment);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    private void submitForm() {
        Map<String, String> formData = new HashMap<>();
        // A missing user_id extra falls back to -1 and is sent as the string "-1", since
        // validateForm does not check this key.
        formData.put("user_id", String.valueOf(getIntent().getIntExtra("user_id", -1)));
        // This is null when the intent has no date extra; validateForm skips the date key, so
        // isEmpty is never called on it.
        formData.put("date", getIntent().getStringExtra("date"));
        formData.put("total_new_sabak_read", getValue(totalNewSabakRead));
        formData.put("total_lokma", getValue(totalLokma));
        formData.put("total_revision", getValue(totalRevision));
        formData.put("plan_done", getValue(planDone));
        formData.put("total_working_day", getValue(totalWorkingDay));
        formData.put("total_present_day", getValue(totalPresentDay));
        formData.put("total_absence", getValue(totalAbsence));
        formData.put("monthly_exam_result", getValue(monthlyExamResult));
        formData.put("teacher_comment", getValue(teacherComment));

        // One blank box fails the whole form: a single toast is shown, nothing is sent, and the
        // typed values stay in place for correction.
        if (!validateForm(formData)) {
            Toast.makeText(this, "Please fill in all required fields", Toast.LENGTH_LONG).show();
            return;
        }

        sendFormData(formData);
    }

    private String getValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Returns false at the first empty value among the input keys. It skips user_id and date
     * because they come from the intent, not the boxes. HashMap iteration order does not change
     * the result, since any single empty value fails.
     */
    private boolean validateForm(Map<String, String> formData) {
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            if (!entry.getKey().equals("user_id") && !entry.getKey().equals("date") && entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private void sendFormData(Map<String, String> formData) {
        showProgressOverlay();

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<Void> call = apiService.submitNajeraMonthlyInfo(token, formData);
        // Retrofit on Android delivers these callbacks on the main thread, so they may update
        // views and show toasts directly.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Hidden before branching, so the overlay is cleared for error statuses as well as
                // success.
                hideProgressOverlay();
                if (response.isSuccessful()) {
                    Toast.makeText(NajeraMonthlyInfoForm.this, "Monthly info submitted successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Error statuses arrive here rather than in onFailure; message() is the HTTP
                    // reason phrase.
                    Log.e(TAG, "Submission failed: " + response.message());
                    Toast.makeText(NajeraMonthlyInfoForm.this, "Failed to submit monthly info", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
                Toast.makeText(NajeraMonthlyInfoForm.this, "API call failed", Toast.LENGTH_LONG).show();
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
