/*
 * Acts as the teacher's home screen. onCreate wires a toolbar, a navigation drawer and seven
 * dashboard cards, each of which starts an entry screen; the drawer menu offers the same screens
 * plus an about page and logout. Three targets share one activity, NajeraDinilipiEntry, and are
 * told apart only by the static TARGET_ACTIVITY string assigned just before each start. The static
 * isFirstTime flag decides whether the cached profile is shown or a fresh one is fetched with the
 * stored token, and it is cleared after the welcome toast. Logout removes the token, returns to
 * MainActivity and then sends a server logout request.
 */
package info.solritra.markazuzzaitunah.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.AboutApp;
import info.solritra.markazuzzaitunah.Auth.MainActivity;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Teacher.Attendance.AttendanceEntry;
import info.solritra.markazuzzaitunah.Teacher.HifzDinlipi.HifzDinlipiEntry;
import info.solritra.markazuzzaitunah.Teacher.HifzDinlipi.MonthlySobinaReportEntry;
import info.solritra.markazuzzaitunah.Teacher.Najera.NajeraDinilipiEntry;
import info.solritra.markazuzzaitunah.Teacher.VirtualDiary.VirtualDiaryForm;
import info.solritra.markazuzzaitunah.User.UserDataManager;
import info.solritra.markazuzzaitunah.User.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own drawer listener, so every menu tap arrives in onNavigationItemSelected
 * once it is registered in onCreate.
 */
public class TeacherDashboard extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView menuIcon;
    private Toolbar toolbar;
    /**
     * Static, so all instances share it and it outlives this activity. While it is true,
     * fetchUserProfile skips the cache and displayUserData shows a welcome toast and resets it to
     * false.
     */
    public static boolean isFirstTime = false;
    CardView dashboard_attendance_button, dashboard_dinlipi_entry, dashboard_najera_dinlipi_entry, dashboard_report_button;
    CardView dashboard_najera_monthly_info_entry, dashboard_virtual_diary_button, dashboard_sobina_entry;
    TextView app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_dashboard);

        // Initialize the toolbar
        toolbar = findViewById(R.id.toolbar);
        // Registering the toolbar first gives getSupportActionBar below a bar to configure.
        setSupportActionBar(toolbar);

        // Ensure default title is hidden
        if (getSupportActionBar() != null) {
            // Title and up arrow stay hidden, and the menu icon opens the drawer instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // Drawer setup
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // Without this registration, drawer taps would not reach onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        app_version = findViewById(R.id.app_version);
        // app_version must be looked up before this call, which writes into it.
        showAppVersion();

        // Load the user profile
        fetchUserProfile();

        // Open drawer when the menu icon is clicked
        menuIcon = findViewById(R.id.menu_icon);
        // START is the same edge that onBackPressed and the menu handler close.
        menuIcon.setOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));

        dashboard_attendance_button = findViewById(R.id.dashboard_attendance_button);
        dashboard_attendance_button.setOnClickListener(v -> {
            Intent intent = new Intent(TeacherDashboard.this, AttendanceEntry.class);
            startActivity(intent);
        });

        dashboard_sobina_entry = findViewById(R.id.dashboard_sobina_entry);
        dashboard_sobina_entry.setOnClickListener(v -> {
            Intent intent = new Intent(TeacherDashboard.this, MonthlySobinaReportEntry.class);
            startActivity(intent);
        });

        dashboard_dinlipi_entry = findViewById(R.id.dashboard_dinlipi_entry);
        dashboard_dinlipi_entry.setOnClickListener(v -> {
            Intent intent = new Intent(TeacherDashboard.this, HifzDinlipiEntry.class);
            startActivity(intent);
        });

        dashboard_najera_dinlipi_entry = findViewById(R.id.dashboard_najera_dinlipi_entry);
        dashboard_najera_dinlipi_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same activity serves three cards. This static string is the only thing that
                // differs between them, so it has to be set before startActivity, and the last
                // value written stays until another card or menu item overwrites it.
                NajeraDinilipiEntry.TARGET_ACTIVITY = "NajeraDinlipiEntryForm";
                Intent intent = new Intent(TeacherDashboard.this, NajeraDinilipiEntry.class);
                startActivity(intent);
            }
        });

        dashboard_report_button = findViewById(R.id.dashboard_report_button);
        dashboard_report_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same shared activity as the card above, started with the student report value.
                NajeraDinilipiEntry.TARGET_ACTIVITY = "StudentReportEntryForm";
                Intent intent = new Intent(TeacherDashboard.this, NajeraDinilipiEntry.class);
                startActivity(intent);
            }
        });

        dashboard_najera_monthly_info_entry = findViewById(R.id.dashboard_najera_monthly_info_entry);
        dashboard_najera_monthly_info_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third use of the shared activity, started with the monthly info value.
                NajeraDinilipiEntry.TARGET_ACTIVITY = "NajeraMonthlyInfoEntryForm";
                Intent intent = new Intent(TeacherDashboard.this, NajeraDinilipiEntry.class);
                startActivity(intent);
            }
        });

        dashboard_virtual_diary_button = findViewById(R.id.dashboard_virtual_diary_button);
        dashboard_virtual_diary_button.setOnClickListener(v -> {
            Intent intent = new Intent(TeacherDashboard.this, VirtualDiaryForm.class);
            startActivity(intent);
        });
    }

    private void fetchUserProfile() {
        UserDataManager userDataManager = UserDataManager.getInstance(this);
        String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");

        // Try getting cached data
        UserResponse.UserData cachedUserData = userDataManager.getCachedUserData();
        // The cache is used only when present and isFirstTime is false, so a first visit always
        // goes to the network and the welcome toast shows the fetched name.
        if (cachedUserData != null && !isFirstTime) {
            // Display cached user data
            displayUserData(cachedUserData);
        } else {
            // With no stored token the request is skipped, so no greeting and no error appear.
            if (!token.isEmpty()) {
                userDataManager.fetchUserProfile(token, new UserDataManager.FetchUserCallback() {
                    @Override
                    public void onSuccess(UserResponse.UserData userData) {
                        displayUserData(userData);
                    }
                    @Override
                    public void onFailure(String errorMessage) {
                        // A failed fetch only shows a toast, and the cards stay usable without
                        // profile data.
                        Toast.makeText(TeacherDashboard.this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void displayUserData(UserResponse.UserData userData) {
        String userName = userData.getUsersData().getName();
        // Clearing the flag here makes later visits in the same process read the cache and show no
        // greeting.
        if(isFirstTime){
        isFirstTime = false;
        Toast.makeText(this, "Welcome " + userName, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Intent intent = null;
        int id = item.getItemId();
        // Ids matched by no branch below leave intent null.
        if (id == R.id.nav_virtual_diary) {
            intent = new Intent(this, VirtualDiaryForm.class);
        } else if (id == R.id.nav_take_attendance) {
            intent = new Intent(this, AttendanceEntry.class);
        }
        else if (id == R.id.nav_hifz_dinlipi_entry) {
            intent = new Intent(this, HifzDinlipiEntry.class);
        }
        else if (id == R.id.nav_sobina_report_entry) {
            intent = new Intent(this, MonthlySobinaReportEntry.class);
        }
        else if (id == R.id.nav_najera_dinlipi_entry) {
            // Menu entries set the same static values as the matching cards, so both routes open
            // NajeraDinilipiEntry the same way.
            NajeraDinilipiEntry.TARGET_ACTIVITY = "NajeraDinlipiEntryForm";
            intent = new Intent(this, NajeraDinilipiEntry.class);
        }
        else if (id == R.id.nav_najera_monthly_info_entry) {
            NajeraDinilipiEntry.TARGET_ACTIVITY = "NajeraMonthlyInfoEntryForm";
            intent = new Intent(this, NajeraDinilipiEntry.class);
        }
        else if (id == R.id.nav_student_report) {
            NajeraDinilipiEntry.TARGET_ACTIVITY = "StudentReportEntryForm";
            intent = new Intent(this, NajeraDinilipiEntry.class);
        }

        else if(id == R.id.about_app){
            intent = new Intent(this, AboutApp.class);
        }
        else if (id == R.id.nav_logout) {
            logoutUser();
            return true; // Logout finishes this activity, so the drawer is not closed
        }
        // A null intent means the id had no branch: nothing is started, but the drawer still
        // closes.
        if (intent != null) {
            startActivity(intent);
        }
        // Close the drawer after the menu item selection
        drawerLayout.closeDrawer(Gravity.START);
        // True is returned for every id, unmatched ones included, marking the tap as handled.
        return true;
    }

    private void logoutUser() {
        // The token is read before it is removed so that it can still be sent in the logout
        // request below.
        String token = getSharedPreferences("APP_PREFS", MODE_PRIVATE).getString("TOKEN", "");
        // Remove the token from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the token is already gone when MainActivity starts.
        sharedPreferences.edit().remove("TOKEN").apply();

        // Show a success toast
        Toast.makeText(this, "Success! Logged out", Toast.LENGTH_SHORT).show();

        // Start the login activity and finish the current activity
        Intent authIntent = new Intent(this, MainActivity.class);
        startActivity(authIntent);
        // finish removes the dashboard from the back stack, so Back from the login screen does not
        // return here.
        finish();
        // API call to log out the user
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        // The request is queued after finish and runs in the background. Both callbacks are empty,
        // so neither the server's answer nor a network failure reaches the user.
        Call<Void> call = apiService.logoutUser(token);
        // Enqueue logout API request
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the Back press; only when it is closed does the activity handle
        // Back normally.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    public void showAppVersion() {
        try {
            Context context = getApplicationContext();
            // Flag 0 asks for no extra package details, and versionName is read from the app's own
            // package.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            app_version.setText("App Version: " + versionName);
        } catch (Exception e) {
            // On failure the label keeps its layout text, and the error is only logged.
            e.printStackTrace();
        }
    }
}
