package info.solritra.markazuzzaitunah.Dinlipi;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one day's Hifz dinlipi report, fetched by date. It starts with today, and the date can be
 * changed with a picker.
 */
public class HifzDinlipActivity extends AppCompatActivity {

    private TextView sabakPara, sabakPage, satSabakPara, satSabakPage, satSabakLokma, amukhtaPara, amukhtaPage, amukhtaLokma, dailyYeadPara;
    private TextView tilawatInNamazPara, tilawat_in_namaz_page, teacher, monthlyPlanSabakiKhatomiPara, monthlyPlanSabakiKhatomiPage;
    private ProgressBar progressBar;
    TextView tvDate;
    TextView tvNoData;
    LinearLayout dateContainer;
    ScrollView dinlipiData;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hifz_dinlip);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(HifzDinlipActivity.this,toolbar);

        // Initialize TextViews
        sabakPara = findViewById(R.id.sabak_para);
        sabakPage = findViewById(R.id.sabak_page);
        satSabakPara = findViewById(R.id.sat_sabak_para);
        satSabakPage = findViewById(R.id.sat_sabak_page);
        satSabakLokma = findViewById(R.id.sat_sabak_lokma);
        amukhtaPara = findViewById(R.id.amukhta_para);
        amukhtaPage = findViewById(R.id.amukhta_page);
        amukhtaLokma = findViewById(R.id.amukhta_lokma);
        dailyYeadPara = findViewById(R.id.daily_yead_para);
        tilawatInNamazPara = findViewById(R.id.tilawat_in_namaz_para);
        tilawat_in_namaz_page = findViewById(R.id.tilawat_in_namaz_page);
        teacher = findViewById(R.id.teacher);
        monthlyPlanSabakiKhatomiPara = findViewById(R.id.monthly_plan_sabaki_khatomi_para);
        monthlyPlanSabakiKhatomiPage = findViewById(R.id.monthly_plan_sabaki_khatomi_page);
        progressBar = findViewById(R.id.progressBar);
        tvDate = findViewById(R.id.tvDate);
        tvNoData = findViewById(R.id.tvNoData);
        dateContainer = findViewById(R.id.dateContainer);
        dinlipiData = findViewById(R.id.dinlipiData);

        // Fetch current date and show it in the date field
        String currentDate = getCurrentDate();
        tvDate.setText(currentDate);

        // Load the data for the current date
        fetchHifzDinlipiReport(currentDate);

        // Show DatePicker when clicking on the container
        dateContainer.setOnClickListener(v -> openDatePicker());
    }

    private void openDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, selectedYear, selectedMonth, selectedDay) -> {
            // Format selected date as yyyy-MM-dd
            String selectedDate = String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay);
            tvDate.setText(selectedDate);

            // Load the data for the selected date
            fetchHifzDinlipiReport(selectedDate);
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Each date change sends a new request. A reply for a date other than the one shown is
     * dropped, so a slower earlier reply cannot overwrite the view of a later date.
     */
    private void fetchHifzDinlipiReport(String date) {
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Get token from SharedPreferences
        String token = this.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<HifzDinlipiResponse> call = apiService.getHifzDinlipiReport(token, date);

        call.enqueue(new Callback<HifzDinlipiResponse>() {
            @Override
            public void onResponse(Call<HifzDinlipiResponse> call, Response<HifzDinlipiResponse> response) {
                if (!date.equals(tvDate.getText().toString())) {
                    return;
                }
                // Hide progress bar
                progressBar.setVisibility(View.GONE);

                // A successful body without data shows the no-data view, as an error reply does.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    HifzDinlipiResponse.Data data = response.body().getData();
                    dinlipiData.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);

                    // Update TextViews with Bengali numbers and labels
                    sabakPara.setText("পারা - " + nullToZero(data.getSabak_para()));
                    sabakPage.setText("পৃষ্ঠার পরিমান - " + nullToZero(data.getSabak_page()));

                    satSabakPara.setText("পারা - " + nullToZero(data.getSat_sabak_para()));
                    satSabakPage.setText("পৃষ্ঠার পরিমান - " + nullToZero(data.getSat_sabak_page()));
                    satSabakLokma.setText("ভুল - " + nullToZero(data.getSat_sabak_lokma()));

                    amukhtaPara.setText("পারা - " + nullToZero(data.getAmukhta_para()));
                    amukhtaPage.setText("পৃষ্ঠার পরিমান - " + nullToZero(data.getAmukhta_page()));
                    amukhtaLokma.setText("ভুল - " + nullToZero(data.getAmukhta_lokma()));

                    dailyYeadPara.setText("পারা - " + nullToZero(data.getDaily_yead_para()));

                    tilawatInNamazPara.setText("পারা - " + nullToZero(data.getTilawat_in_namaz_para()));
                    tilawat_in_namaz_page.setText("পৃষ্ঠার পরিমান - " + nullToZero(data.getTilawat_in_namaz_page()));

                    // Teacher is not passed through nullToZero, so a missing name is left blank
                    // and not shown as "0".
                    teacher.setText("শিক্ষক - " + (data.getTeacher() != null ? data.getTeacher() : ""));

                    monthlyPlanSabakiKhatomiPara.setText("পারা - " + nullToZero(data.getMonthly_plan_sabaki_khatomi_para()));
                    monthlyPlanSabakiKhatomiPage.setText("পৃষ্ঠার পরিমান - " + nullToZero(data.getMonthly_plan_sabaki_khatomi_page()));
                } else {
                    // Show no data message if there is no usable response
                    tvNoData.setVisibility(View.VISIBLE);
                    dinlipiData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<HifzDinlipiResponse> call, Throwable t) {
                if (!date.equals(tvDate.getText().toString())) {
                    return;
                }
                // Hide progress bar
                progressBar.setVisibility(View.GONE);
                // On network failure the no-data view replaces what an earlier date left.
                tvNoData.setVisibility(View.VISIBLE);
                dinlipiData.setVisibility(View.GONE);
                Toast.makeText(HifzDinlipActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A missing value shows as "0". Any other value has its digits converted to Bengali.
     */
    private String nullToZero(String value) {
        return value != null ? convertToBengali(value) : "0";  // Return "0" if the value is null
    }

    // Convert English numbers to Bengali digits
    private String convertToBengali(String englishNumber) {
        char[] englishDigits = englishNumber.toCharArray();
        StringBuilder bengaliNumber = new StringBuilder();

        for (char digit : englishDigits) {
            if (digit >= '0' && digit <= '9') {
                // Bengali digits are contiguous from '০', so an offset maps them: '7' becomes
                // '০'+7 = '৭'. Digits that are already Bengali are kept as they are.
                bengaliNumber.append((char) ('০' + digit - '0'));  // Convert English digit to Bengali digit
            } else {
                bengaliNumber.append(digit);  // Keep non-numeric characters unchanged
            }
        }

        return bengaliNumber.toString();
    }

    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; the +1 gives the 1–12 month the API date string expects.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
