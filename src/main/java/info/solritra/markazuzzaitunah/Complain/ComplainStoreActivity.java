/*
 * Form screen for filing a new complaint: the user picks a type from a fixed spinner list and
 * fills in subject, accused person, incident date and details, then submits. submitComplaint
 * validates the required fields and posts them as a string map with the stored token. It disables
 * the submit button and shows the progress overlay until a callback arrives. A successful reply
 * clears the form through clearFields, while failures leave the input in place so the user can
 * retry. The date field is filled by showDatePicker when the calendar icon is tapped.
 */
package info.solritra.markazuzzaitunah.Complain;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;

import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ComplainStoreActivity extends AppCompatActivity {

    private EditText etComplaintSubject, etAccusedPerson, etIncidentDate, etComplaintDetails;
    private Spinner spinnerComplaintType;
    private AppCompatButton btnSubmitComplaint;
    private FrameLayout progressOverlay;
    private Toolbar toolbar;
    private ImageView iv_calenderPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_store);

        setupToolbar();
        spinnerComplaintType = findViewById(R.id.spinner_complaint_type);
        etIncidentDate = findViewById(R.id.et_incident_date);
        etComplaintSubject = findViewById(R.id.et_complaint_subject);
        etAccusedPerson = findViewById(R.id.et_accused_person);
        etComplaintDetails = findViewById(R.id.et_complaint_details);
        btnSubmitComplaint = findViewById(R.id.btn_submit_complaint);
        iv_calenderPicker = findViewById(R.id.iv_calenderPicker);
        progressOverlay = findViewById(R.id.progress_overlay);

        // The first entry is a placeholder that submitComplaint rejects, so index 0 means no type
        // chosen; clearFields returns the spinner to it.
        String[] complaintTypes = {"নির্বাচন করুন", "শিক্ষা/শিক্ষক/পাঠদান সংক্রান্ত", "আবাসিক ব্যবস্থাপনা/খাওয়া দাওয়া সংক্রান্ত", "নিয়ম-শৃঙ্খলা ও সার্বিক ব্যবস্থাপনা সংক্রান্ত", "বিশেষ কোনো পরামর্শ/মতামত"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, complaintTypes);
        spinnerComplaintType.setAdapter(adapter);

        iv_calenderPicker.setOnClickListener(v -> showDatePicker());

        btnSubmitComplaint.setOnClickListener(v -> {
            // The keyboard is dismissed on every tap, even when validation then stops the
            // submission.
            hideKeyboard();
            submitComplaint();
        });
    }

    private void showDatePicker() {
        // The dialog opens on the current date from the device's default calendar and time zone.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, selectedYear, selectedMonth, dayOfMonth) -> {
                    // DatePicker months start at zero, so one is added; values are not
                    // zero-padded, e.g. day 5, month index 2 and year Y give "5-3-Y".
                    String selectedDate = dayOfMonth + "-" + (selectedMonth + 1) + "-" + selectedYear;
                    etIncidentDate.setText(selectedDate);
                }, year, month, day);
        datePickerDialog.show();
    }

    private void submitComplaint() {
        // The type is sent as the displayed label text itself, not as an index.
        String complaintType = spinnerComplaintType.getSelectedItem().toString();
        String complaintSubject = etComplaintSubject.getText().toString().trim();
        String accusedPerson = etAccusedPerson.getText().toString().trim();
        String incidentDate = etIncidentDate.getText().toString().trim();
        String complaintDetails = etComplaintDetails.getText().toString().trim();

        // Checks stop at the first failure, in this order: type, subject, details. Accused person
        // and incident date may be empty and are then sent as empty strings.
        if (complaintType.equals("নির্বাচন করুন")) {
            Toast.makeText(this, "Please select a complaint type", Toast.LENGTH_SHORT).show();
            return;
        } else if (complaintSubject.isEmpty()) {
            etComplaintSubject.setError("এই ফিল্ডটি পূরণ করুন");
            return;
        } else if (complaintDetails.isEmpty()) {
            etComplaintDetails.setError("এই ফিল্ডটি পূরণ করুন");
            return;
        }

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        // Keeping the button disabled until a callback runs stops a second tap from sending a
        // duplicate complaint while this one is in flight.
        btnSubmitComplaint.setEnabled(false);
        progressOverlay.setVisibility(View.VISIBLE);

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        // Each form value goes under its own key; the accused person's name is sent as
        // complain_for.
        HashMap<String, String> complainData = new HashMap<>();
        complainData.put("type", complaintType);
        complainData.put("date", incidentDate);
        complainData.put("subject", complaintSubject);
        complainData.put("complain_for", accusedPerson);
        complainData.put("details", complaintDetails);

        Call<ComplainStoreResponse> call = apiService.storeComplain(token, complainData);
        call.enqueue(new Callback<ComplainStoreResponse>() {
            @Override
            public void onResponse(@NonNull Call<ComplainStoreResponse> call, @NonNull Response<ComplainStoreResponse> response) {

                // Both callbacks restore the button and hide the overlay first, so the form is
                // usable again whatever the result.
                btnSubmitComplaint.setEnabled(true);
                progressOverlay.setVisibility(View.GONE);

                // Only a successful HTTP status with a parsed body counts as success; the reply's
                // message is not shown.
                if (response.isSuccessful() && response.body() != null) {
                    Toast.makeText(ComplainStoreActivity.this, "Complain Submitted!", Toast.LENGTH_SHORT).show();
                    clearFields();
                } else {
                    runOnUiThread(() ->
                            Toast.makeText(ComplainStoreActivity.this, "Failed to submit complain", Toast.LENGTH_SHORT).show()
                    );
                }
            }
            @Override
            public void onFailure(@NonNull Call<ComplainStoreResponse> call, @NonNull Throwable throwable) {

                btnSubmitComplaint.setEnabled(true);
                progressOverlay.setVisibility(View.GONE);

                // Network or parsing errors show the throwable's message and keep the entered
                // text.
                Toast.makeText(ComplainStoreActivity.this, "Error: " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets every input, including the spinner back to its placeholder, so the next complaint
     * starts blank.
     */
    private void clearFields() {
        spinnerComplaintType.setSelection(0);
        etIncidentDate.setText("");
        etComplaintSubject.setText("");
        etAccusedPerson.setText("");
        etComplaintDetails.setText("");
    }

    private void hideKeyboard() {
        // With nothing focused there is no window token to pass, so the keyboard is left alone.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Same toolbar setup as the list screen: the up arrow finishes this activity.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show back arrow
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Handle back button press
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
