/*
 * Builds the home screen shown after login: a monthly attendance pie chart, a sideways strip of
 * notices, a three-column grid of shortcut tiles, a profile header and a navigation drawer.
 * onCreate wires the views and starts the attendance and notice requests, each sent with the token
 * saved under "TOKEN" in the "APP_PREFS" preferences; their Retrofit callbacks later fill the
 * chart and the notice adapter. onResume fetches the profile each time the screen returns, and
 * displayUserData fills the header and may append one class-specific tile to the shared
 * shortcutList. Drawer items open other screens, and logout removes the stored token before
 * returning to the login screen.
 */
package info.solritra.markazuzzaitunah.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.navigation.NavigationView;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Attendance.AttendanceActivity;
import info.solritra.markazuzzaitunah.Attendance.AttendanceResponse;
import info.solritra.markazuzzaitunah.Auth.MainActivity;
import info.solritra.markazuzzaitunah.BaseActivity;
import info.solritra.markazuzzaitunah.Complain.ComplainListActivity;
import info.solritra.markazuzzaitunah.Complain.ComplainStoreActivity;
import info.solritra.markazuzzaitunah.Dinlipi.HifzDinlipActivity;
import info.solritra.markazuzzaitunah.Dinlipi.NajeraDinlipiActivity;
import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeAdapter;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeBoard;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeDataModel;
import info.solritra.markazuzzaitunah.NoticeBoard.NoticeResponse;
import info.solritra.markazuzzaitunah.PaymentHistory.PaymentHistoryActivity;
import info.solritra.markazuzzaitunah.ProfileActivity;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Result.ResultListActivity;
import info.solritra.markazuzzaitunah.Settings.SettingsActivity;
import info.solritra.markazuzzaitunah.StudentReport.ReportActivity;
import info.solritra.markazuzzaitunah.UpcomingPayments.UpcomingPaymentActivity;
import info.solritra.markazuzzaitunah.User.UserDataManager;
import info.solritra.markazuzzaitunah.User.UserResponse;
import info.solritra.markazuzzaitunah.VirtualDiary.VirtualDiaryActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own drawer item taps; onCreate registers it with
 * setNavigationItemSelectedListener(this).
 */
public class Dashboard extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
     /**
      * Static, so it outlives this activity. The welcome toast shows only while it is true, and
      * displayUserData clears it after showing the toast once.
      */
     public static boolean isFirstTime = false; // By default, it's false

    private Toolbar toolbar;
    private ImageView menuIcon;
    RecyclerView recyclerViewNotice;
    private NoticeAdapter noticeAdapter;
    private PieChart pieChart;
    /**
     * Rows from the latest attendance response; each successful response clears and refills it
     * before the holidays are counted from it.
     */
    private List<AttendanceResponse.AttendanceData> attendanceList = new ArrayList<>();
    View progressOverlay;
    /**
     * Created in onCreate and handed to shortCutAdapter as the same list object, so
     * displayUserData can append a tile here and then only needs to notify the adapter.
     */
    private List<DashboardShortCutDataModel> shortcutList;
    private DashboardShortCutAdapter shortCutAdapter;
    /**
     * The profile picture view of this activity.
     */
    public ShapeableImageView circularImage;
    TextView tv_name, tv_phone_id, tv_class_section, app_version;
    RecyclerView dashboardShortCutRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Any exception while wiring views is caught below and shown as a toast, and every step
        // after the failing one is skipped, so the order of these steps matters.
        try {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false); // Hide default title
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);  // Disable default home arrow if needed
            }
            // pieChart must be assigned before the request is queued, because the response
            // callback draws into it; the month is sent as a "yyyy-MM" string built from the
            // current date.
            pieChart = findViewById(R.id.pieChart);
            fetchAttendanceData(Helper.getCurrentDate("yyyy-MM"));

            // Initialize Drawer Layout and Navigation View
            drawerLayout = findViewById(R.id.drawer_layout);
            navigationView = findViewById(R.id.nav_view);
            // Routes drawer item taps to onNavigationItemSelected below.
            navigationView.setNavigationItemSelectedListener(this);

            circularImage = findViewById(R.id.circularImage);
            tv_name = findViewById(R.id.tv_name);
            app_version = findViewById(R.id.app_version);
            tv_class_section = findViewById(R.id.tv_class_section);
            tv_phone_id = findViewById(R.id.tv_phone_id);


            // The profile is fetched in onResume, which runs right after onCreate.


            // Menu icon listener to open drawer
            menuIcon = findViewById(R.id.menu_icon);
            menuIcon.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));

            // recyclerViewNotice
            recyclerViewNotice = findViewById(R.id.recyclerViewNotice);
            // Horizontal, so the notices sit in a single row that scrolls sideways.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerViewNotice.setLayoutManager(layoutManager);
            progressOverlay = findViewById(R.id.progressOverlay);

              // Starts empty, so the strip shows nothing until loadNotices gets data; it has to
              // exist before loadNotices runs, because that callback calls updateData on it.
              noticeAdapter = new NoticeAdapter(this, new ArrayList<>(), progressOverlay, true);



            recyclerViewNotice.setAdapter(noticeAdapter);
            loadNotices();
            showAppVersion();

            //  .............................................shortcut..................................................................
            dashboardShortCutRecyclerView = findViewById(R.id.dashboardShortCutRecyclerView);
            // Three tiles per row; vertical scrolling is switched off so the grid never scrolls on
            // its own inside the screen's layout.
            GridLayoutManager shortcut_layoutManager = new GridLayoutManager(this, 3) {
                @Override
                public boolean canScrollVertically() {
                    // Disable vertical scrolling for this RecyclerView
                    return false;
                }
            };
            dashboardShortCutRecyclerView.setLayoutManager(shortcut_layoutManager);
            // Disable nested scrolling if using with NestedScrollView
            dashboardShortCutRecyclerView.setNestedScrollingEnabled(false);
            // Not fixed size, because displayUserData may append a tile after the grid is first
            // laid out.
            dashboardShortCutRecyclerView.setHasFixedSize(false);

            // Initialize shortcuts list
            shortcutList = new ArrayList<>();
            // Seven fixed tiles in display order, each with a title, icon, target screen and tile
            // colour; a class-specific tile, if any, is appended after these.
            shortcutList.add(new DashboardShortCutDataModel("Home Work", R.drawable.ic_virtual_diary, VirtualDiaryActivity.class , Color.parseColor("#7ACB04")));
            shortcutList.add(new DashboardShortCutDataModel("My Report", R.drawable.ic_report, ReportActivity.class , Color.parseColor("#662583")));
            shortcutList.add(new DashboardShortCutDataModel("My Result", R.drawable.ic_menu_result, ResultListActivity.class , Color.parseColor("#f29200")));
            shortcutList.add(new DashboardShortCutDataModel("My Complain", R.drawable.ic_complaint, ComplainStoreActivity.class , Color.parseColor("#c20877")));
            shortcutList.add(new DashboardShortCutDataModel("Notice Board", R.drawable.ic_notice, NoticeBoard.class , Color.parseColor("#26a9dd")));
            shortcutList.add(new DashboardShortCutDataModel("Attendance", R.drawable.ic_attendance, AttendanceActivity.class , Color.parseColor("#044422")));
            shortcutList.add(new DashboardShortCutDataModel("My Payment", R.drawable.ic_payment, PaymentHistoryActivity.class, Color.parseColor("#a40519")));


            // Set Adapter
            shortCutAdapter = new DashboardShortCutAdapter(this, shortcutList);
            dashboardShortCutRecyclerView.setAdapter(shortCutAdapter);


        } catch (Exception e) {
            Toast.makeText(this, "Error initializing dashboard: " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e("Dashboard", "Initialization Error", e);
        }
    }


    // Attendance..............................................................................................................
    private void fetchAttendanceData(String month) {
        // When no token is saved, the empty default is still sent with the request.
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService api = RetrofitClient.getClient(Dashboard.this).create(ApiService.class);
        Call<AttendanceResponse> call = api.getMonthlyAttendance(token, month);

        // The request runs in the background; on Android, Retrofit delivers these callbacks on the
        // main thread, so they can touch views directly.
        call.enqueue(new Callback<AttendanceResponse>() {
            @Override
            public void onResponse(Call<AttendanceResponse> call, Response<AttendanceResponse> response) {
                // A non-success status or an empty body goes to the toast and leaves the chart as
                // it was.
                if (response.isSuccessful() && response.body() != null) {
                    AttendanceResponse attendanceData = response.body();
                    // Clearing first keeps rows from an earlier response from being counted again.
                    attendanceList.clear();
                    attendanceList.addAll(attendanceData.data);

                    // Find holidays
                    int[] holidays = findHolidays(attendanceList);
                    // Index 0 of the result is the weekly count and index 1 the public count,
                    // matching the order findHolidays returns them in.
                    updatePieChart(attendanceData, holidays[0], holidays[1]);
                } else {
                    Toast.makeText(Dashboard.this, "Failed to fetch data", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AttendanceResponse> call, Throwable t) {
                Toast.makeText(Dashboard.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("API_ERROR", "Error: " + t.getMessage());
            }
        });
    }

    /**
     * Builds five slices from the response totals and the two holiday counts. The colour list is
     * filled in the same order as the entries because the data set applies colours by index;
     * reordering one list without the other would give slices the wrong colours.
     */
    private void updatePieChart(AttendanceResponse data, int weeklyHoliday, int publicHoliday) {
        List<PieEntry> entries = new ArrayList<>();

        // Add data entries for pie chart
        entries.add(new PieEntry(data.total_morning_present + data.total_evening_present, "Present"));
        entries.add(new PieEntry(data.total_morning_absence + data.total_evening_absence, "Absent"));
        entries.add(new PieEntry(data.total_morning_late + data.total_evening_late, "Late"));
        entries.add(new PieEntry(weeklyHoliday, "Weekly Holiday"));
        entries.add(new PieEntry(publicHoliday, "Public Holiday"));

        // Define colors
        List<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.present)); // Present
        colors.add(getResources().getColor(R.color.absent)); // Absent
        colors.add(getResources().getColor(R.color.late_present)); // Late
        colors.add(getResources().getColor(R.color.weekly_holiday)); // Weekly Holiday
        colors.add(getResources().getColor(R.color.public_holiday)); // Public Holiday

        // Customize Pie Chart
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);
        dataSet.setDrawValues(false); // Disable value text inside slices

        PieData pieData = new PieData(dataSet);
        pieChart.setData(pieData);

        // Additional customizations
        pieChart.setDrawEntryLabels(false); // Remove labels from slices
        pieChart.getDescription().setEnabled(false); // Disable description
        pieChart.getLegend().setEnabled(false); // Disable legend
        pieChart.setHoleColor(Color.TRANSPARENT); // Transparent center
        pieChart.setUsePercentValues(true); // Show percentage values
        pieChart.animateY(2000); // Animation

        // Refresh the Pie Chart
        pieChart.invalidate();
    }

    // Helper method to calculate holidays dynamically

    private int[] findHolidays(List<AttendanceResponse.AttendanceData> attendanceList) {
        // Returns {weekly, public}. A day counts only when both its morning and evening entries
        // carry the same holiday label, so a day marked "Weekly Holiday" in the morning and
        // "Present" in the evening counts toward neither. Calling equals on the literal keeps null
        // fields from throwing. An empty list gives {0, 0}.
        int weeklyHoliday = 0;
        int publicHoliday = 0;

        for (AttendanceResponse.AttendanceData entry : attendanceList) {
            boolean isWeekly = "Weekly Holiday".equals(entry.attendance_morning) &&
                    "Weekly Holiday".equals(entry.attendance_evening);
            boolean isPublic = "Public Holiday".equals(entry.attendance_morning) &&
                    "Public Holiday".equals(entry.attendance_evening);

            if (isWeekly) weeklyHoliday++;
            if (isPublic) publicHoliday++;
        }

        return new int[]{weeklyHoliday, publicHoliday};
    }


// notice..........................................................................................................................................................................

    private void loadNotices() {
        // Asks getNoticesThree for notices with the stored token and hands a non-empty result to
        // noticeAdapter; a null or empty list leaves the strip as it was and shows a toast.
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
            String token = sharedPreferences.getString("TOKEN", "");

            ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
            Call<NoticeResponse> call = apiService.getNoticesThree(token);


            // The surrounding try only covers building and queuing the call; exceptions thrown
            // later inside these callbacks are not caught by it.
            call.enqueue(new Callback<NoticeResponse>() {
                @Override
                public void onResponse(Call<NoticeResponse> call, Response<NoticeResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        List<NoticeDataModel> notices = response.body().getData().getNoticeBoards();

                        if (notices != null && !notices.isEmpty()) {
                            noticeAdapter.updateData(notices); // Update RecyclerView
                        } else {
                            Toast.makeText(Dashboard.this, "No notices available", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Dashboard.this, "Failed to load notices", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<NoticeResponse> call, Throwable t) {
                    // Hides the progress overlay that was also handed to the notice adapter.
                    progressOverlay.setVisibility(View.GONE);
                    // Handle network failure
                    Toast.makeText(Dashboard.this, "Notice Load Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();

                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Error loading notices: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("Dashboard", "Load Notices Error", e);
        }
    }


// user.............................................................................................................................................................

    private void fetchUserProfile() {
        // Passes the stored token to the shared UserDataManager instance; on success the header
        // and shortcut tiles are refreshed through displayUserData.
        try {
            UserDataManager userDataManager = UserDataManager.getInstance(this);
            SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
            String token = sharedPreferences.getString("TOKEN", "");

            userDataManager.fetchUserProfile(token, new UserDataManager.FetchUserCallback() {
                @Override
                public void onSuccess(UserResponse.UserData userData) {
                    // With no profile picture, the settings screen is opened on top of this one,
                    // and the header is still filled below so it is ready when the user comes
                    // back.
                    if (userData.getUsersData().getProfilePicture() == null) {
                        startActivity(new Intent(Dashboard.this, SettingsActivity.class));
                    }
                    displayUserData(userData);
                }

                @Override
                public void onFailure(String errorMessage) {
                    // Handle error
                    Toast.makeText(Dashboard.this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "Error fetching user profile: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("Dashboard", "Fetch User Error", e);
        }
    }

    /**
     * Runs after every successful profile fetch, so on every resume; the view updates just
     * overwrite, while the shortcut step checks for an existing tile before adding one.
     */
    private void displayUserData(UserResponse.UserData userData) {
        // Set the data to the appropriate views
        try {
            String userName = userData.getUsersData().getName();

            // The picture path from the profile is appended to the base URL under "/storage/"; the
            // student avatar shows while loading and when loading fails.
            Glide.with(this)
                    .load(getString(R.string.base_url) + "/storage/" + userData.getUsersData().getProfilePicture())
                    .placeholder(R.drawable.student_avatar)
                    .error(R.drawable.student_avatar)
                    .into(circularImage);


            tv_name.setText(userData.getUsersData().getName());
            // Class and section come from the admission record, while name and phone come from the
            // user record.
            tv_class_section.setText("Class: " + userData.getAdmissionData().getClassName() + ", Section: " + userData.getAdmissionData().getSectionName());
            tv_phone_id.setText("Phone: " + userData.getUsersData().getPhone());

            // Check if shortcuts already exist to prevent duplicates
            boolean nazeraExists = false;
            // The scan looks for either class-specific title and stops at the first one it meets.
            boolean hifzExists = false;
            for (DashboardShortCutDataModel shortcut : shortcutList) {
                if (shortcut.getTitle().equals("Nazera Dinlipi")) {
                    nazeraExists = true;
                    break;
                }
                if (shortcut.getTitle().equals("Hifz Dinlipi")) {
                    hifzExists = true;
                    break;
                }
            }

            // Find insertion point
            int insertPosition = shortcutList.size(); // Default position

            // Modify shortcut list based on user's class
            if (userData.getAdmissionData().getClassId() == 4 && !nazeraExists) {
                // Class id 4 adds the Nazera tile and class id 5 the Hifz tile; any other class
                // adds nothing. The insert goes at the end, so the seven fixed tiles keep their
                // places: with seven tiles the new one lands at index 7, which is the position
                // reported to the adapter.
                shortcutList.add(insertPosition, new DashboardShortCutDataModel("Nazera Dinlipi", R.drawable.ic_quran_1, NajeraDinlipiActivity.class, Color.parseColor("#000000")));
                shortCutAdapter.notifyItemInserted(insertPosition);
            } else if (userData.getAdmissionData().getClassId() == 5 && !hifzExists) {
                shortcutList.add(insertPosition, new DashboardShortCutDataModel("Hifz Dinlipi", R.drawable.ic_quran_4, HifzDinlipActivity.class, Color.parseColor("#2d2d83")));
                shortCutAdapter.notifyItemInserted(insertPosition);
            }

            if (isFirstTime) {
                isFirstTime = false; // Change flag to false after first execution
                Toast.makeText(this, "Welcome " + userName, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Error displaying user data: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("Dashboard", "Display User Error", e);
        }
    }


    @Override
    protected void onResume() {
        // Refetches the profile on every return to this screen, including the first one right
        // after onCreate, so the header reflects the latest server data.
        super.onResume();
        fetchUserProfile();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Maps the tapped item to a screen, starts it, then closes the drawer and returns true to
        // mark the tap handled. An unmatched id leaves intent null, so only the drawer closes.
        // Logout returns early without closing the drawer, since logoutUser finishes this
        // activity. Any exception shows a toast and returns false.
        try {
            Intent intent = null;
            int id = item.getItemId();

            if (id == R.id.nav_virtual_diary) {
                intent = new Intent(this, VirtualDiaryActivity.class);
            } else if (id == R.id.nav_notice) {
                intent = new Intent(this, NoticeBoard.class);
            } else if (id == R.id.nav_profile) {
                intent = new Intent(this, ProfileActivity.class);
            } else if (id == R.id.nav_upcoming_payment) {
                intent = new Intent(this, UpcomingPaymentActivity.class);
            } else if (id == R.id.nav_reports) {
                intent = new Intent(this, ReportActivity.class);
            } else if (id == R.id.nav_payment_history) {
                intent = new Intent(this, PaymentHistoryActivity.class);
            } else if (id == R.id.nav_complainStore) {
                intent = new Intent(this, ComplainStoreActivity.class);
            } else if (id == R.id.nav_complain) {
                intent = new Intent(this, ComplainListActivity.class);
            } else if (id == R.id.nav_attendance) {
                intent = new Intent(this, AttendanceActivity.class);
            } else if (id == R.id.nav_settings) {
                intent = new Intent(this, SettingsActivity.class);
            } else if (id == R.id.nav_logout) {
                logoutUser();
                return true;
            }

            if (intent != null) {
                startActivity(intent);
            }

            drawerLayout.closeDrawer(Gravity.START);
            return true;
        } catch (Exception e) {
            Toast.makeText(this, "Navigation error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void logoutUser() {
        try {
            // The token is read before it is removed, so the server request below can still send
            // it. The login screen is started and this activity finished first; the request is
            // queued afterwards, and both callbacks ignore the outcome, so local logout completes
            // whatever the server answers.
            SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
            String token = sharedPreferences.getString("TOKEN", "");
            sharedPreferences.edit().remove("TOKEN").apply();

            Toast.makeText(this, "Success! Logged out", Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(Dashboard.this, MainActivity.class);
            startActivity(intent);
            finish();

            // Call API to invalidate token
            ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

            // Uses the token captured before it was removed from preferences.
            Call<Void> call = apiService.logoutUser(token);

            call.enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });

        } catch (Exception e) {
            Toast.makeText(this, "Logout error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("Dashboard", "Logout Error", e);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the default back behaviour runs only when the drawer
        // is already closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    // app version
    public void showAppVersion() {
        // Reads versionName from this app's own package info; on any exception the stack trace is
        // printed and the label keeps the text it has from the layout.
        try {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            String appVersion = packageInfo.versionName; // Get version name
            app_version.setText("App Version: " + appVersion);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
