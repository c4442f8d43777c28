/*
 * Shows one month of the student's attendance as a day list, a pie chart and labelled totals.
 * onCreate sets up the views and fetches the current month, and the date row opens a picker that
 * fetches whichever month is chosen. Each successful reply refills the list the adapter was built
 * over. From that reply, findHolidays counts holiday days, and the chart and text totals are
 * redrawn from the reply's session totals plus those counts. A failed or empty reply only shows a
 * toast, so the previous month's data stays on screen.
 */
package info.solritra.markazuzzaitunah.Attendance;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private PieChart pieChart;
    private RecyclerView recyclerView;
    private FrameLayout progressOverlay;
    private AttendanceAdapter adapter;
    /**
     * The adapter is constructed over this same instance, so fetches refill it in place with clear
     * and addAll rather than assigning a new list.
     */
    private List<AttendanceResponse.AttendanceData> attendanceList = new ArrayList<>();

    private TextView tvDate;
    private LinearLayout dateContainer;

    /**
     * Looked up again in updateAtAGlanceData on every successful fetch rather than once in
     * onCreate.
     */
    private TextView tv_present, tv_absent, tv_late, tv_weekly_holiday, tv_public_holiday;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        setupToolbar();
// Initialize Views
        pieChart = findViewById(R.id.pieChart);
        recyclerView = findViewById(R.id.recyclerViewAttendance);

        //Loading page
        progressOverlay = findViewById(R.id.progress_overlay);

        tvDate = findViewById(R.id.tvDate);
        dateContainer = findViewById(R.id.dateContainer);


        // Setup RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts over the still-empty list; rows appear only after the first reply fills it.
        adapter = new AttendanceAdapter(attendanceList);
        recyclerView.setAdapter(adapter);

        // Fetch Monthly Data
        fetchAttendanceData(Helper.getCurrentDate("yyyy-MM"));


        // The label uses MMM yyyy for display, while the fetch above was given the same month in
        // yyyy-MM query form.
        tvDate.setText(Helper.getCurrentDate("MMM yyyy"));

        dateContainer.setOnClickListener(v -> {
            openDatePicker();
        });
    }

    /**
     * Always opens on today's date, not on the month currently shown. The chosen day is ignored
     * because only year and month are sent.
     */
    private void openDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        android.app.DatePickerDialog datePickerDialog = new android.app.DatePickerDialog(this, (view, selectedYear, selectedMonth, selectedDay) -> {
            // DatePickerDialog months are zero-based, so one is added: selectedMonth 0 becomes 01
            // and 11 becomes 12. Locale.US keeps the digits ASCII for the query.
            String selectedDate = String.format(Locale.US, "%04d-%02d", selectedYear, selectedMonth + 1);
            // Converts the same yyyy-MM value into the MMM yyyy label form, so the label and the
            // fetched month stay in step.
            tvDate.setText(Helper.formatDate(selectedDate,"yyyy-MM", "MMM yyyy")); // Display in human-friendly format
            Log.e("Date", "openDatePicker: "+selectedDate );
            fetchAttendanceData(selectedDate);
        }, year, month, day);

        datePickerDialog.show();
    }


    /**
     * month must be in yyyy-MM form. The token comes from APP_PREFS under TOKEN and falls back to
     * an empty string when none is stored, in which case the header is still sent, only empty.
     */
    private void fetchAttendanceData(String month) {
        showLoading(true);

        SharedPreferences userPrefs = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE);
        String token = userPrefs.getString("TOKEN", "");
        // A client is requested on every fetch; nothing is cached in the activity.
        ApiService api = RetrofitClient.getClient(this).create(ApiService.class);

        Call<AttendanceResponse> call = api.getMonthlyAttendance(token, month);
        // Retrofit on Android delivers these callbacks on the main thread, which is why they touch
        // views directly.
        call.enqueue(new Callback<AttendanceResponse>() {
            @Override
            public void onResponse(@NonNull Call<AttendanceResponse> call, @NonNull Response<AttendanceResponse> response) {
                // The overlay is hidden before the branch, so it clears on both the success and
                // the error path.
                showLoading(false);

                // A non-2xx status or a missing body leaves the list, chart and totals showing the
                // previously loaded month.
                if (response.isSuccessful() && response.body() != null) {
                    AttendanceResponse attendanceData = response.body();


                    attendanceList.clear();
                    attendanceList.addAll(attendanceData.data);
                    adapter.notifyDataSetChanged();

                    // Index 0 holds the weekly holiday day count and index 1 the public holiday
                    // day count, in the order findHolidays returns them.
                    int[] holidays = findHolidays(attendanceList);

                    updatePieChart(attendanceData, holidays[0], holidays[1]);
                    updateAtAGlanceData(attendanceData, holidays[0], holidays[1]);
                } else {
                    Toast.makeText(AttendanceActivity.this, "Failed to fetch data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<AttendanceResponse> call, @NonNull Throwable t) {
                showLoading(false);
                Toast.makeText(AttendanceActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("API_ERROR", "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Present, absent and late are summed across both sessions, so one day can count twice: 10
     * morning presents plus 9 evening presents show Present (19). The holiday counts passed in are
     * whole days.
     */
    private void updateAtAGlanceData(AttendanceResponse attendanceData, int weeklyHoliday_count, int publicHoliday_count) {
        tv_present = findViewById(R.id.tv_present);
        tv_absent = findViewById(R.id.tv_absent);
        tv_late = findViewById(R.id.tv_late);
        tv_weekly_holiday = findViewById(R.id.tv_weekly_holiday);
        tv_public_holiday = findViewById(R.id.tv_public_holiday);

        // Extract total counts from attendanceData
        int present_total = attendanceData.total_morning_present + attendanceData.total_evening_present;
        int absent_total = attendanceData.total_morning_absence + attendanceData.total_evening_absence;
        int late_total = attendanceData.total_morning_late + attendanceData.total_evening_late;

        // Update TextViews with data and count format
        tv_present.setText("Present (" + present_total + ")");
        tv_absent.setText("Absent (" + absent_total + ")");
        tv_late.setText("Late (" + late_total + ")");
        tv_weekly_holiday.setText("Weekly Holiday (" + weeklyHoliday_count + ")");
        tv_public_holiday.setText("Public Holiday (" + publicHoliday_count + ")");
    }


    /**
     * A day counts only when both sessions carry the same holiday label, so a day marked Weekly
     * Holiday in the morning and Public Holiday in the evening counts in neither. For example,
     * four days with both sessions marked Weekly Holiday give {4, 0}.
     */
    private int[] findHolidays(List<AttendanceResponse.AttendanceData> attendanceList) {
        int weeklyHolidayCount = 0;
        int publicHolidayCount = 0;

        // Loop through the attendance list to check for holidays
        for (AttendanceResponse.AttendanceData entry : attendanceList) {
            // Check if both attendance_morning and attendance_evening are "Weekly Holiday"
            boolean isWeeklyHoliday = "Weekly Holiday".equals(entry.attendance_morning) &&
                    "Weekly Holiday".equals(entry.attendance_evening);

            // Check if both attendance_morning and attendance_evening are "Public Holiday"
            boolean isPublicHoliday = "Public Holiday".equals(entry.attendance_morning) &&
                    "Public Holiday".equals(entry.attendance_evening);

            // Increment counts based on the conditions
            if (isWeeklyHoliday) {
                weeklyHolidayCount++;
            }

            if (isPublicHoliday) {
                publicHolidayCount++;
            }
        }

        return new int[]{weeklyHolidayCount, publicHolidayCount};
    }


    /**
     * The first three slices are session counts and the last two are day counts, as passed in from
     * findHolidays. Slice order matters because colors are matched by position.
     */
    private void updatePieChart(AttendanceResponse data, int weeklyHoliday, int publicHoliday) {
        List<PieEntry> entries = new ArrayList<>();

        // Add data to the pie chart
        entries.add(new PieEntry(data.total_morning_present + data.total_evening_present, "Present"));
        entries.add(new PieEntry(data.total_morning_absence + data.total_evening_absence, "Absent"));
        entries.add(new PieEntry(data.total_morning_late + data.total_evening_late, "Late"));
        entries.add(new PieEntry(weeklyHoliday, "Weekly Holiday"));
        entries.add(new PieEntry(publicHoliday, "Public Holiday"));


        // Define custom colors for each data entry
        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.present));           // Present
        colors.add(getResources().getColor(R.color.absent));            // Absent
        colors.add(getResources().getColor(R.color.late_present));      // Late Present
        colors.add(getResources().getColor(R.color.weekly_holiday));    // Weekly Holiday
        colors.add(getResources().getColor(R.color.public_holiday));    // Public Holiday

        // Create a PieDataSet
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors); // Apply the custom colors
        // Values and entry labels are hidden and the legend is off, so the colored TextViews in
        // updateAtAGlanceData are what name each slice.
        dataSet.setDrawValues(false); // Hide value labels

        // Set data to the PieChart
        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);

        // Configure the PieChart appearance
        pieChart.setDrawEntryLabels(false); // Hide entry labels
        pieChart.getDescription().setEnabled(false); // Disable chart description
        pieChart.getLegend().setEnabled(false); // Disable legend
        pieChart.setHoleColor(Color.TRANSPARENT); // Transparent hole in the center
        pieChart.setUsePercentValues(true); // Show percentage values

        // The 2000 ms animation replays on every successful fetch, since this whole method runs
        // again for each month chosen.
        pieChart.animateY(2000);

        // Refresh the chart
        pieChart.invalidate();
    }


    /**
     * Every fetch shows the overlay and both callbacks hide it, so it toggles once per request.
     */
    private void showLoading(boolean isLoading) {
        progressOverlay.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * The toolbar's up arrow calls finish, closing this screen without any extra navigation logic.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Handle back arrow click
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
