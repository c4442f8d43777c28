/*
 * Shows the student and date picked on a selection screen such as HifzDinlipiEntry, whose default
 * form class this is, and sends one day's hifz record for that student to the server. onCreate
 * reads the user_id, date and student_name extras, keeps the first two in fields and displays the
 * name and date. Pressing the button runs submitForm, which puts the thirteen text inputs and
 * those two stored values into a string map and posts it with the saved token. The screen closes
 * only on a successful HTTP reply; any other reply or a network failure leaves it open with a
 * toast, so the entry can be sent again.
 */
package info.solritra.markazuzzaitunah.Teacher.HifzDinlipi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HifzDinlipiEntryForm extends AppCompatActivity {

    // Declare UI components
    TextView tv_student_name, tv_selected_date;
    /**
     * submitForm reads each of these thirteen inputs as raw text and sends it under a key spelled
     * like the field. The text is not checked or converted, so an empty box goes out as an empty
     * string.
     */
    EditText sabak_para, sabak_page, sat_sabak_para, sat_sabak_page, sat_sabak_lokma;
    EditText amukhta_para, amukhta_page, amukhta_lokma, daily_yead_para, tilawat_in_namaz_para;
    EditText tilawat_in_namaz_page, monthly_plan_sabaki_khatomi_para, monthly_plan_sabaki_khatomi_page;
    AppCompatButton btnSubmit;
    FrameLayout progressOverlay;
    /**
     * Kept from the intent because submitForm runs later, outside onCreate, and needs it for the
     * request map.
     */
    private String date; // Declare date as a member variable
    private int user_id; // Declare user_id as a member variable
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hifz_dinlipi_entry_form);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        // Retrieve the data from the intent
        Intent intent = getIntent();
        // If the launching intent has no user_id extra, -1 is kept here and is later sent to the
        // server as the string "-1".
        user_id = intent.getIntExtra("user_id", -1);
        // getStringExtra returns null when no date extra is present, and that null is then shown
        // on screen and put into the request map unchanged.
        date = intent.getStringExtra("date");
        String studentName = intent.getStringExtra("student_name");

        // Initialize the TextViews and other UI components
        tv_student_name = findViewById(R.id.tv_student_name);
        tv_selected_date = findViewById(R.id.tv_selected_date);

        sabak_para = findViewById(R.id.sabak_para);
        sabak_page = findViewById(R.id.sabak_page);
        sat_sabak_para = findViewById(R.id.sat_sabak_para);
        sat_sabak_page = findViewById(R.id.sat_sabak_page);
        sat_sabak_lokma = findViewById(R.id.sat_sabak_lokma);
        amukhta_para = findViewById(R.id.amukhta_para);
        amukhta_page = findViewById(R.id.amukhta_page);
        amukhta_lokma = findViewById(R.id.amukhta_lokma);
        daily_yead_para = findViewById(R.id.daily_yead_para);
        tilawat_in_namaz_para = findViewById(R.id.tilawat_in_namaz_para);
        tilawat_in_namaz_page = findViewById(R.id.tilawat_in_namaz_page);
        monthly_plan_sabaki_khatomi_para = findViewById(R.id.monthly_plan_sabaki_khatomi_para);
        monthly_plan_sabaki_khatomi_page = findViewById(R.id.monthly_plan_sabaki_khatomi_page);
        // The button reuses the btn_submit_complaint id, which HifzDinlipiEntry also looks up in
        // its own layout for its submit button.
        btnSubmit = findViewById(R.id.btn_submit_complaint);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Set the retrieved data to the TextViews
        tv_student_name.setText(studentName);
        tv_selected_date.setText(date);

        // Set an OnClickListener for the submit button
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Builds the request from the current text of every input plus the stored user_id and date.
     * The overlay is shown first, and each of the two callbacks hides it again whatever the
     * outcome.
     */
    private void submitForm() {
        // Show the progress overlay
        showProgressOverlay();

        // Get user input from the EditText fields
        String sabakPara = sabak_para.getText().toString();
        String sabakPage = sabak_page.getText().toString();
        String satSabakPara = sat_sabak_para.getText().toString();
        String satSabakPage = sat_sabak_page.getText().toString();
        String satSabakLokma = sat_sabak_lokma.getText().toString();
        String amukhtaPara = amukhta_para.getText().toString();
        String amukhtaPage = amukhta_page.getText().toString();
        String amukhtaLokma = amukhta_lokma.getText().toString();
        String dailyYeadPara = daily_yead_para.getText().toString();
        String tilawatInNamazPara = tilawat_in_namaz_para.getText().toString();
        String tilawatInNamazPage = tilawat_in_namaz_page.getText().toString();
        String monthlyPlanSabakiKhatomiPara = monthly_plan_sabaki_khatomi_para.getText().toString();
        String monthlyPlanSabakiKhatomiPage = monthly_plan_sabaki_khatomi_page.getText().toString();

        // Create a Map to hold the form data
        Map<String, String> formData = new HashMap<>();
        // The map holds only strings, so the int id is converted here; with the missing-extra
        // default it becomes "-1".
        formData.put("user_id", String.valueOf(user_id));
        formData.put("date", date);
        formData.put("sabak_para", sabakPara);
        formData.put("sabak_page", sabakPage);
        formData.put("sat_sabak_para", satSabakPara);
        formData.put("sat_sabak_page", satSabakPage);
        formData.put("sat_sabak_lokma", satSabakLokma);
        formData.put("amukhta_para", amukhtaPara);
        formData.put("amukhta_page", amukhtaPage);
        formData.put("amukhta_lokma", amukhtaLokma);
        formData.put("daily_yead_para", dailyYeadPara);
        formData.put("tilawat_in_namaz_para", tilawatInNamazPara);
        formData.put("tilawat_in_namaz_page", tilawatInNamazPage);
        formData.put("monthly_plan_sabaki_khatomi_para", monthlyPlanSabakiKhatomiPara);
        formData.put("monthly_plan_sabaki_khatomi_page", monthlyPlanSabakiKhatomiPage);

        // Retrieve the token from SharedPreferences
        String token = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");

        // Create an instance of the ApiService
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Make the API call
        Call<Void> call = apiService.hifzDinlipiEntry(token, formData);

        // Retrofit's enqueue sends the request off the main thread, and on Android it delivers
        // these callbacks on the main thread, so they can change views and show toasts directly.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Hide the progress overlay
                hideProgressOverlay();

                // Handle the response
                if (response.isSuccessful()) {
                    // Entry submitted successfully
                    Toast.makeText(HifzDinlipiEntryForm.this, "Success!", Toast.LENGTH_LONG).show();
                    // finish returns to the screen that launched this one; HifzDinlipiEntry does
                    // not finish itself when it starts the form, so its choices are still set.
                    finish(); // Close the activity
                } else {
                    // Error occurred while submitting the entry
                    Toast.makeText(HifzDinlipiEntryForm.this, "Error submitting entry", Toast.LENGTH_LONG).show();
                }
            }

            // Runs only when no HTTP reply arrives at all, such as on a network error. A reply
            // with an error status goes to onResponse instead and gets the generic error toast.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Hide the progress overlay
                hideProgressOverlay();

                // Handle the error
                Toast.makeText(HifzDinlipiEntryForm.this, "API call failed: " + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The overlay comes from this form's layout and is VISIBLE while a submit request is pending.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }
}
