/*
 * Collects a monthly student report from a teacher and posts it to the server. onCreate shows the
 * student name and month taken from the launching intent, binds the input boxes through
 * initializeFields, and wires the submit button. submitForm packs the intent extras and every box
 * into a string map, and sendFormData posts it with the saved token. No field is checked before
 * sending, so blank boxes go out as empty strings.
 */
package info.solritra.markazuzzaitunah.Teacher.StudentReport;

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

public class StudentReportEntryForm extends AppCompatActivity {
    private Toolbar toolbar;
    private static final String TAG = "StudentReportEntryForm";

    /**
     * The general boxes time, totalClass and comment each become one request field of the matching
     * snake_case name.
     */
    private EditText time;
    private EditText totalClass;
    private EditText comment;
    /**
     * Subject boxes come in pairs: a value box and a matching Percentage box, sent under the
     * subject key and the same key with _percentage appended.
     */
    private EditText islamiat;
    private EditText islamiatPercentage;
    private EditText arbi;
    private EditText arbiPercentage;
    private EditText bangla;
    private EditText banglaPercentage;
    private EditText english;
    private EditText englishPercentage;
    private EditText gonit;
    private EditText gonitPercentage;
    private EditText monojogita;
    private EditText monojogitaPercentage;
    private EditText pjogajog;
    private EditText pjogajogPercentage;
    private EditText adob;
    private EditText adobPercentage;
    private EditText pp;
    private EditText ppPercentage;
    private EditText homeWork;
    private EditText homeWorkPercentage;
    private EditText patthayonerHar;
    private EditText patthayonerHarPercentage;
    private EditText porikolpona;
    private EditText porikolponaPercentage;
    /**
     * Two free-text remark boxes, sent as sikkhoker_poramorsho and ovibaboker_poramorsho.
     */
    private EditText sikkhokerPoramorsho;
    private EditText ovibabokerPoramorsho;
    private AppCompatButton btnSubmit;

    private TextView tv_selected_date;
    private TextView tv_student_name;

    private String student_name;
    private String date;

    /**
     * Shown while the submit request is in flight and hidden by both callbacks.
     */
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_entry_form);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        progressOverlay = findViewById(R.id.progress_overlay);
        // The id string must match the layout; otherwise findViewById returns null, and
        // setOnClickListener below throws.
        btnSubmit = findViewById(R.id.btn_submit_complaint);
        tv_selected_date = findViewById(R.id.tv_selected_date);
        tv_student_name = findViewById(R.id.tv_student_name);

        date = getIntent().getStringExtra("date");
        student_name = getIntent().getStringExtra("student_name");

        tv_student_name.setText(student_name);
        // The date extra is shown as month and year using the yyyy-MM-dd source and MMM yyyy
        // display patterns; the raw string is what gets sent.
        tv_selected_date.setText(Helper.formatDate(date, "yyyy-MM-dd", "MMM yyyy"));

        // Runs before the click listener is attached, so every box is assigned before submitForm
        // can read it.
        initializeFields();

        btnSubmit.setOnClickListener(v -> submitForm());
    }

    /**
     * Binds all twenty-nine input boxes by id. If an id is absent from the layout, that field
     * stays null and getValue throws when the form is submitted.
     */
    private void initializeFields() {
        time = findViewById(R.id.time);
        totalClass = findViewById(R.id.total_class);
        comment = findViewById(R.id.comment);
        islamiat = findViewById(R.id.islamiat);
        islamiatPercentage = findViewById(R.id.islamiat_percentage);
        arbi = findViewById(R.id.arbi);
        arbiPercentage = findViewById(R.id.arbi_percentage);
        bangla = findViewById(R.id.bangla);
        banglaPercentage = findViewById(R.id.bangla_percentage);
        english = findViewById(R.id.english);
        englishPercentage = findViewById(R.id.english_percentage);
        gonit = findViewById(R.id.gonit);
        gonitPercentage = findViewById(R.id.gonit_percentage);
        monojogita = findViewById(R.id.monojogita);
        monojogitaPercentage = findViewById(R.id.monojogita_percentage);
        pjogajog = findViewById(R.id.pjogajog);
        pjogajogPercentage = findViewById(R.id.pjogajog_percentage);
        adob = findViewById(R.id.adob);
        adobPercentage = findViewById(R.id.adob_percentage);
        pp = findViewById(R.id.pp);
        ppPercentage = findViewById(R.id.pp_percentage);
        homeWork = findViewById(R.id.home_work);
        homeWorkPercentage = findViewById(R.id.home_work_percentage);
        patthayonerHar = findViewById(R.id.patthayoner_har);
        patthayonerHarPercentage = findViewById(R.id.patthayoner_har_percentage);
        porikolpona = findViewById(R.id.porikolpona);
        porikolponaPercentage = findViewById(R.id.porikolpona_percentage);
        sikkhokerPoramorsho = findViewById(R.id.sikkhoker_poramorsho);
        ovibabokerPoramorsho = findViewById(R.id.ovibaboker_poramorsho);
    }

    private void submitForm() {
        Map<String, String> formData = new HashMap<>();
        // A missing user_id extra falls back to -1 and is sent as the string "-1".
        formData.put("user_id", String.valueOf(getIntent().getIntExtra("user_id", -1)));
        // The date extra is sent under the key month, not date; if the intent lacks it, the map
        // holds null for this key.
        formData.put("month", getIntent().getStringExtra("date"));
        // Each box is added with no emptiness check, so a report with blank boxes is still sent,
        // each blank as an empty string after trimming.
        formData.put("time", getValue(time));
        formData.put("total_class", getValue(totalClass));
        formData.put("comment", getValue(comment));
        formData.put("islamiat", getValue(islamiat));
        formData.put("islamiat_percentage", getValue(islamiatPercentage));
        formData.put("arbi", getValue(arbi));
        formData.put("arbi_percentage", getValue(arbiPercentage));
        formData.put("bangla", getValue(bangla));
        formData.put("bangla_percentage", getValue(banglaPercentage));
        formData.put("english", getValue(english));
        formData.put("english_percentage", getValue(englishPercentage));
        formData.put("gonit", getValue(gonit));
        formData.put("gonit_percentage", getValue(gonitPercentage));
        formData.put("monojogita", getValue(monojogita));
        formData.put("monojogita_percentage", getValue(monojogitaPercentage));
        formData.put("pjogajog", getValue(pjogajog));
        formData.put("pjogajog_percentage", getValue(pjogajogPercentage));
        formData.put("adob", getValue(adob));
        formData.put("adob_percentage", getValue(adobPercentage));
        formData.put("pp", getValue(pp));
        formData.put("pp_percentage", getValue(ppPercentage));
        formData.put("home_work", getValue(homeWork));
        formData.put("home_work_percentage", getValue(homeWorkPercentage));
        formData.put("patthayoner_har", getValue(patthayonerHar));
        formData.put("patthayoner_har_percentage", getValue(patthayonerHarPercentage));
        formData.put("porikolpona", getValue(porikolpona));
        formData.put("porikolpona_percentage", getValue(porikolponaPercentage));
        formData.put("sikkhoker_poramorsho", getValue(sikkhokerPoramorsho));
        formData.put("ovibaboker_poramorsho", getValue(ovibabokerPoramorsho));

        // Send form data
        sendFormData(formData);
    }

    /**
     * Trimming strips surrounding spaces, so a box holding only spaces is sent as an empty string.
     */
    private String getValue(EditText editText) {
        return editText.getText().toString().trim();
    }

    private void sendFormData(Map<String, String> formData) {
        // Shown before the asynchronous call so the user sees that a request is pending.
        showProgressOverlay();

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // The token saved under TOKEN in APP_PREFS goes with the request; the second argument is
        // the default used when none was saved.
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<Void> call = apiService.submitStudentReport(token, formData);
        // Retrofit on Android delivers these callbacks on the main thread, so views and toasts can
        // be touched directly.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Hidden before branching, so the overlay is cleared whatever the status.
                hideProgressOverlay();
                if (response.isSuccessful()) {
                    Toast.makeText(StudentReportEntryForm.this, "Report submitted successfully", Toast.LENGTH_LONG).show();
                    // The screen closes only on success; after an error it stays open with its
                    // inputs for a retry.
                    finish();
                } else {
                    // Error statuses land here rather than in onFailure; message() is the HTTP
                    // reason phrase.
                    Log.e(TAG, "Submission failed: " + response.message());
                    Toast.makeText(StudentReportEntryForm.this, "Failed to submit report", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Reached when no HTTP response was obtained, such as on a network error; the
                // overlay is cleared and the form stays open.
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
                Toast.makeText(StudentReportEntryForm.this, "API call failed", Toast.LENGTH_LONG).show();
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
