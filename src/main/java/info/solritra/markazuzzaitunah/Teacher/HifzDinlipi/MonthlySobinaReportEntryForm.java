/*
 * Shows one student's name and month, then collects a grid of text inputs plus totals and
 * evaluation fields, and posts them as one flat string map to the backend. onCreate reads the user
 * id, date and student name from the launching intent and fills the header, then wires the submit
 * button to submitForm. submitForm reads each input through getValueById and passes the map to
 * sendFormData. That method sends an asynchronous Retrofit call with the stored token, shows a
 * progress overlay while it runs, then reports the result in a toast.
 */
package info.solritra.markazuzzaitunah.Teacher.HifzDinlipi;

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

public class MonthlySobinaReportEntryForm extends AppCompatActivity {
    private static final String TAG = "MonthlySobinaReportForm";

    private Toolbar toolbar;
    private FrameLayout progressOverlay;
    private AppCompatButton btnSubmit;

    /**
     * Set once from the launching intent in onCreate and read again on submit; userId falls back
     * to -1 and the strings to null when an extra is absent.
     */
    int userId;
    String date,studentName;
    /**
     * Indexed as [week][day][field]: 5 weeks of 7 rows, each with 3 input ids, 105 in all.
     * Position within a row matters, since submitForm maps index 0, 1 and 2 to the para, dohrano
     * and lokma keys, so reordering a row swaps what is sent under those keys.
     */
    private final int[][][] weekFields = {
            // Week 1
            {
                    { R.id.first_1_1, R.id.first_1_2, R.id.first_1_3 },
                    { R.id.first_2_1, R.id.first_2_2, R.id.first_2_3 },
                    { R.id.first_3_1, R.id.first_3_2, R.id.first_3_3 },
                    { R.id.first_4_1, R.id.first_4_2, R.id.first_4_3 },
                    { R.id.first_5_1, R.id.first_5_2, R.id.first_5_3 },
                    { R.id.first_6_1, R.id.first_6_2, R.id.first_6_3 },
                    { R.id.first_7_1, R.id.first_7_2, R.id.first_7_3 }
            },
            // Week 2
            {
                    { R.id.second_1_1, R.id.second_1_2, R.id.second_1_3 },
                    { R.id.second_2_1, R.id.second_2_2, R.id.second_2_3 },
                    { R.id.second_3_1, R.id.second_3_2, R.id.second_3_3 },
                    { R.id.second_4_1, R.id.second_4_2, R.id.second_4_3 },
                    { R.id.second_5_1, R.id.second_5_2, R.id.second_5_3 },
                    { R.id.second_6_1, R.id.second_6_2, R.id.second_6_3 },
                    { R.id.second_7_1, R.id.second_7_2, R.id.second_7_3 }
            },
            // Week 3
            {
                    { R.id.third_1_1, R.id.third_1_2, R.id.third_1_3 },
                    { R.id.third_2_1, R.id.third_2_2, R.id.third_2_3 },
                    { R.id.third_3_1, R.id.third_3_2, R.id.third_3_3 },
                    { R.id.third_4_1, R.id.third_4_2, R.id.third_4_3 },
                    { R.id.third_5_1, R.id.third_5_2, R.id.third_5_3 },
                    { R.id.third_6_1, R.id.third_6_2, R.id.third_6_3 },
                    { R.id.third_7_1, R.id.third_7_2, R.id.third_7_3 }
            },
            // Week 4
            {
                    { R.id.fourth_1_1, R.id.fourth_1_2, R.id.fourth_1_3 },
                    { R.id.fourth_2_1, R.id.fourth_2_2, R.id.fourth_2_3 },
                    { R.id.fourth_3_1, R.id.fourth_3_2, R.id.fourth_3_3 },
                    { R.id.fourth_4_1, R.id.fourth_4_2, R.id.fourth_4_3 },
                    { R.id.fourth_5_1, R.id.fourth_5_2, R.id.fourth_5_3 },
                    { R.id.fourth_6_1, R.id.fourth_6_2, R.id.fourth_6_3 },
                    { R.id.fourth_7_1, R.id.fourth_7_2, R.id.fourth_7_3 }
            },
            // Week 5
            {
                    { R.id.fifth_1_1, R.id.fifth_1_2, R.id.fifth_1_3 },
                    { R.id.fifth_2_1, R.id.fifth_2_2, R.id.fifth_2_3 },
                    { R.id.fifth_3_1, R.id.fifth_3_2, R.id.fifth_3_3 },
                    { R.id.fifth_4_1, R.id.fifth_4_2, R.id.fifth_4_3 },
                    { R.id.fifth_5_1, R.id.fifth_5_2, R.id.fifth_5_3 },
                    { R.id.fifth_6_1, R.id.fifth_6_2, R.id.fifth_6_3 },
                    { R.id.fifth_7_1, R.id.fifth_7_2, R.id.fifth_7_3 }
            }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_sobina_report_entry_form);



        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        progressOverlay = findViewById(R.id.progress_overlay);
        btnSubmit = findViewById(R.id.btn_submit_complaint);


        userId = getIntent().getIntExtra("user_id",-1);
        date = getIntent().getStringExtra("date");
        studentName = getIntent().getStringExtra("student_name");

        TextView student_name=findViewById(R.id.studentName),
                selectedDate=findViewById(R.id.selectedDate);
        student_name.setText(studentName);
        // The date extra is expected in yyyy-MM-dd form, and only its month and year are shown
        // through the MMM yyyy pattern.
        selectedDate.setText(Helper.formatDate(date,"yyyy-MM-dd","MMM yyyy"));


        // Each tap builds and sends a fresh request from whatever the fields hold at that moment.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });



    }

    /**
     * Gathers every input as a trimmed string into one map and hands it to sendFormData; nothing
     * is validated, so blank inputs go out as empty strings.
     */
    private void submitForm() {
        Map<String, String> formData = new HashMap<>();

        // Weeks data
        String[] weekPrefixes = {"first", "second", "third", "fourth", "fifth"};

        // weekPrefixes needs at least as many entries as weekFields has weeks, or the lookup below
        // throws. Keys use a 1-based day number: week index 2, day index 4 yields
        // third_w_sobina_para_5, third_w_sobina_dohrano_5 and third_w_sobina_lokma_5.
        for (int week = 0; week < weekFields.length; week++) {
            for (int day = 0; day < weekFields[week].length; day++) {
                formData.put(weekPrefixes[week] + "_w_sobina_para_" + (day + 1), getValueById(weekFields[week][day][0]));
                formData.put(weekPrefixes[week] + "_w_sobina_dohrano_" + (day + 1), getValueById(weekFields[week][day][1]));
                formData.put(weekPrefixes[week] + "_w_sobina_lokma_" + (day + 1), getValueById(weekFields[week][day][2]));
            }
        }

        // Totals and evaluation
        formData.put("total_new_sabak_read", getValueById(R.id.total_new_sabak_read));
        formData.put("total_yead_para", getValueById(R.id.total_yead_para));
        formData.put("total_working_day", getValueById(R.id.total_working_day));
        formData.put("total_amukhta", getValueById(R.id.total_amukhta));
        formData.put("total_tilawat_in_namaz", getValueById(R.id.total_tilawat_in_namaz));
        formData.put("total_present_day", getValueById(R.id.total_present_day));
        formData.put("total_lokma", getValueById(R.id.total_lokma));
        formData.put("plan_done", getValueById(R.id.plan_done));
        formData.put("total_absence", getValueById(R.id.total_absence));
        formData.put("result_yead", getValueById(R.id.result_yead));
        formData.put("result_tazwid", getValueById(R.id.result_tazwid));
        formData.put("result_lahn", getValueById(R.id.result_lahn));


        // A missing user_id extra is sent as the text -1, and a missing date extra puts a null
        // value under the date key.
        formData.put("user_id", String.valueOf(userId));
        formData.put("date", date);


        // Now send the formData to your backend via API
        sendFormData(formData);
    }

    /**
     * Returns the empty string when the layout has no view with this id, so the key is still
     * present in the map. A view that exists but is not an EditText fails the cast.
     */
    private String getValueById(int id) {
        EditText editText = findViewById(id);
        return editText != null ? editText.getText().toString().trim() : "";
    }
    /**
     * The overlay is shown before the call is queued and is hidden in both the response and the
     * failure callback, so it does not stay up after either outcome.
     */
    private void sendFormData(Map<String, String> formData) {
        // Show progress while submitting
        showProgressOverlay();

        // Retrieve token from SharedPreferences
        SharedPreferences preferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // With no stored token, the empty string is passed as-is into the request.
        String token = preferences.getString("TOKEN", ""); // Default to empty string if not found

        // Initialize Retrofit
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // The response type is Void, so only the status is checked and any body is ignored.
        Call<Void> call = apiService.submitMonthlySobinaReport(token, formData);

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressOverlay();

                // isSuccessful holds only for 2xx status codes; any other code, such as a 4xx or
                // 5xx, takes the else branch.
                if (response.isSuccessful()) {
                    Toast.makeText(MonthlySobinaReportEntryForm.this, "Report submitted successfully", Toast.LENGTH_LONG).show();
                    // The activity is closed only on success, so after a failed attempt the
                    // entered values stay on screen and can be sent again.
                    finish();
                } else {
                    Log.e(TAG, "Submission failed: " + response.message());
                    Toast.makeText(MonthlySobinaReportEntryForm.this, "Failed to submit report", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // This runs on network or conversion errors rather than on an error status, which
                // onResponse handles instead.
                hideProgressOverlay();
                Log.e(TAG, "API call failed: " + t.getMessage());
                Toast.makeText(MonthlySobinaReportEntryForm.this, "API call failed", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * progressOverlay is assigned in onCreate, so these helpers rely on that having run first.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }


}
