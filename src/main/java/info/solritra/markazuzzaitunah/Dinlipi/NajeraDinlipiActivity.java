/*
 * Shows one day's report for the stored token: on start it requests today's date, and picking a
 * date from the date row requests that date instead. fetchNajeraDinlipiReport sends the token and
 * a yyyy-MM-dd date through ApiService. Its asynchronous callbacks fill the shokal, dupur and rat
 * rows and the totals, turning null values into zero and Latin digits into Bengali ones. tvDate is
 * the shared state: it names the wanted date, and a reply for any other date is ignored. After
 * each accepted reply either the report scroll view or the no-data text is visible, never both.
 */
package info.solritra.markazuzzaitunah.Dinlipi;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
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

public class NajeraDinlipiActivity extends AppCompatActivity {

    private Toolbar toolbar;

    /**
     * The shokal, dupur and rat views take the matching Data values, with null shown as zero and
     * digits converted to Bengali.
     */
    private TextView shokalParaSura, shokalPageAyat, shokalLokma;
    private TextView dupurParaSura, dupurPageAyat, dupurLokma;
    private TextView ratParaSura, ratPageAyat, ratLokma;
    /**
     * totalPageAyat and weeklyLessonPlan get the same zero and digit handling, but teacher does
     * not.
     */
    private TextView totalPageAyat, weeklyLessonPlan, teacher;

    private ProgressBar progressBar;
    /**
     * Its text is both the date sent with the request and the key the callbacks compare against to
     * drop replies for a date no longer shown.
     */
    private TextView tvDate;
    private TextView tvNoData;
    private LinearLayout dateContainer;
    private ScrollView dinlipiData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_najera_dinlipi);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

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
        teacher = findViewById(R.id.teacher);

        progressBar = findViewById(R.id.progressBar);
        tvDate = findViewById(R.id.tvDate);
        tvNoData = findViewById(R.id.tvNoData);
        dateContainer = findViewById(R.id.dateContainer);
        dinlipiData = findViewById(R.id.dinlipiData);

        // ===== Set Current Date =====
        String currentDate = getCurrentDate();
        // Writing the date here first makes tvDate equal the requested date, which is the
        // condition the callbacks check before they touch any view.
        tvDate.setText(currentDate);

        fetchNajeraDinlipiReport(currentDate);

        // Each pick starts a new request. Earlier requests are not cancelled; they are only
        // ignored when they return.
        dateContainer.setOnClickListener(v -> openDatePicker());
    }

    private void openDatePicker() {
        // The dialog always opens on today's date, not on the date currently shown in tvDate.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                this,
                (view, selectedYear, selectedMonth, selectedDay) -> {
                    // Locale.US keeps the digits Latin on any device locale, so this string
                    // matches what getCurrentDate builds. The dialog's months start at 0, hence
                    // the +1: index 0 becomes "01" and index 11 becomes "12".
                    String selectedDate = String.format(Locale.US, "%04d-%02d-%02d",
                            selectedYear,
                            selectedMonth + 1,
                            selectedDay);
                    // Updating tvDate before fetching marks any reply still pending for the old
                    // date as stale.
                    tvDate.setText(selectedDate);
                    fetchNajeraDinlipiReport(selectedDate);
                },
                year, month, day
        );
        datePickerDialog.show();
    }

    private void fetchNajeraDinlipiReport(String date) {
        // Both callbacks hide the bar again for the date shown, so its request ends with it gone.
        progressBar.setVisibility(View.VISIBLE);

        // The token is read fresh on each fetch. With no TOKEN stored, getString returns its
        // default and the request is still sent.
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        // A new ApiService proxy is built from the client on every call of this method.
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<NajeraDinlipiResponse> call = apiService.getNajeraDinlipiReport(token, date);

        // Retrofit runs the call off the main thread and, on Android, delivers both callbacks on
        // the main thread, so they can update views directly.
        call.enqueue(new Callback<NajeraDinlipiResponse>() {
            @Override
            public void onResponse(Call<NajeraDinlipiResponse> call, Response<NajeraDinlipiResponse> response) {
                // A reply for a date other than the one shown is dropped, so a slower earlier
                // reply cannot overwrite the report of a later date.
                if (!date.equals(tvDate.getText().toString())) {
                    return;
                }
                progressBar.setVisibility(View.GONE);

                // A non-2xx status, an empty body and a body whose data is null all fall to the
                // no-data branch.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    NajeraDinlipiResponse.Data data = response.body().getData();

                    dinlipiData.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);

                    // nullToZero must run first because convertToBengali cannot take null, so a
                    // null shokal_para_sura becomes "0" and then U+09E6. An empty string is not
                    // null, so it stays empty and only the label shows.
                    shokalParaSura.setText("\u09aa\u09be\u09b0\u09be/\u09b8\u09c2\u09b0\u09be - " + convertToBengali(nullToZero(data.getShokal_para_sura())));
                    shokalPageAyat.setText("\u09aa\u09c3\u09b7\u09cd\u09a0\u09be/\u0986\u09df\u09be\u09a4 - " + convertToBengali(nullToZero(data.getShokal_page_ayat())));
                    shokalLokma.setText("\u09ad\u09c1\u09b2 - " + convertToBengali(nullToZero(data.getShokal_lokma())));

                    dupurParaSura.setText("\u09aa\u09be\u09b0\u09be/\u09b8\u09c2\u09b0\u09be - " + convertToBengali(nullToZero(data.getDupur_para_sura())));
                    dupurPageAyat.setText("\u09aa\u09c3\u09b7\u09cd\u09a0\u09be/\u0986\u09df\u09be\u09a4 - " + convertToBengali(nullToZero(data.getDupur_page_ayat())));
                    dupurLokma.setText("\u09ad\u09c1\u09b2 - " + convertToBengali(nullToZero(data.getDupur_lokma())));

                    ratParaSura.setText("\u09aa\u09be\u09b0\u09be/\u09b8\u09c2\u09b0\u09be - " + convertToBengali(nullToZero(data.getRat_para_sura())));
                    ratPageAyat.setText("\u09aa\u09c3\u09b7\u09cd\u09a0\u09be/\u0986\u09df\u09be\u09a4 - " + convertToBengali(nullToZero(data.getRat_page_ayat())));
                    ratLokma.setText("\u09ad\u09c1\u09b2 - " + convertToBengali(nullToZero(data.getRat_lokma())));

                    totalPageAyat.setText("\u09aa\u09c3\u09b7\u09cd\u09a0\u09be/\u09b8\u09c2\u09b0\u09be - " + convertToBengali(nullToZero(data.getTotal_page_ayat())));
                    weeklyLessonPlan.setText("\u09aa\u09be\u09b0\u09be/\u09aa\u09c3\u09b7\u09cd\u09a0\u09be - " + convertToBengali(nullToZero(data.getWeekly_lesson_plan())));

                    // The teacher field is shown as it arrives, without zero substitution or digit
                    // conversion; a missing name is left blank.
                    teacher.setText("\u09b6\u09bf\u0995\u09cd\u09b7\u0995 - " + (data.getTeacher() != null ? data.getTeacher() : ""));

                } else {
                    tvNoData.setVisibility(View.VISIBLE);
                    dinlipiData.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NajeraDinlipiResponse> call, Throwable t) {
                // This is the same stale-date check as in onResponse, so a failed request for an
                // old date leaves the current view alone.
                if (!date.equals(tvDate.getText().toString())) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // On a network failure the no-data view replaces what the previous request left.
                tvNoData.setVisibility(View.VISIBLE);
                dinlipiData.setVisibility(View.GONE);
                // If t.getMessage() returns null, string concatenation shows the word null after
                // the prefix.
                Toast.makeText(NajeraDinlipiActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only null is replaced; an empty or blank string passes through unchanged.
     */
    private String nullToZero(String value) {
        return value != null ? value : "0";
    }

    /**
     * Replaces each Latin digit with the Bengali digit at the same offset from U+09E6 and keeps
     * every other character. For example, '5' becomes U+09EB, "12/3" keeps its slash, and a digit
     * that is already Bengali stays. The input must not be null.
     */
    private String convertToBengali(String englishNumber) {
        char[] englishDigits = englishNumber.toCharArray();
        StringBuilder bengaliNumber = new StringBuilder();

        for (char digit : englishDigits) {
            if (digit >= '0' && digit <= '9') {
                // For example, '7' minus '0' is 7, and U+09E6 plus 7 is U+09ED. The cast is needed
                // because the sum is an int.
                bengaliNumber.append((char) ('\u09e6' + (digit - '0')));
            } else {
                bengaliNumber.append(digit);
            }
        }
        return bengaliNumber.toString();
    }

    /**
     * Builds today's date in the same Locale.US yyyy-MM-dd form as the picker, adding 1 to the
     * zero-based Calendar.MONTH, so both give equal strings for the same day.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return String.format(Locale.US, "%04d-%02d-%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
