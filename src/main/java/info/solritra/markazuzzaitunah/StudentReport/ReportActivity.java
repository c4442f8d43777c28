/*
 * Shows a list of student reports fetched from the server. onCreate sets up the toolbar, builds an
 * empty list and hands it to a ReportAdapter on the RecyclerView, then starts one asynchronous
 * request. Its callbacks hide the loading overlay and then either refill that same list and notify
 * the adapter, or show a toast. The list object is never replaced, only cleared and refilled.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    private RecyclerView recyclerViewReports;
    private ReportAdapter reportAdapter;
    /**
     * Created once in onCreate and passed to reportAdapter; later loads change its contents rather
     * than reassign it.
     */
    private List<StudentReportDataModel> reportList;

    private FrameLayout progressOverlay;
    private Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setupToolbar();
        recyclerViewReports = findViewById(R.id.recyclerViewReports);
        recyclerViewReports.setLayoutManager(new LinearLayoutManager(this));
        progressOverlay = findViewById(R.id.progress_overlay);
        reportList = new ArrayList<>();
        reportAdapter = new ReportAdapter(this, reportList);
        recyclerViewReports.setAdapter(reportAdapter);

        // Runs last so that the overlay, list and adapter the callbacks touch already exist.
        loadStudentReports();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("My Report");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Back button click করলে
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // বর্তমান অ্যাক্টিভিটি বন্ধ করবে
            }
        });
    }

    private void loadStudentReports() {
        // Shown before the request. Each of the two callbacks hides it first, so it clears on
        // success, on empty data, on an error status and on a network failure.
        progressOverlay.setVisibility(View.VISIBLE);

        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // An empty string is used when no token is stored, and the request is still sent with it.
        String token = prefs.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<StudentReportResponse> call = apiService.getStudentReports(token);

        call.enqueue(new Callback<StudentReportResponse>() {
            @Override
            public void onResponse(Call<StudentReportResponse> call, Response<StudentReportResponse> response) {
                progressOverlay.setVisibility(View.GONE);

                if (response.isSuccessful() && response.body() != null) {
                    List<StudentReportDataModel> reports = response.body().getData();
                    // A null or empty list leaves the current contents as they are, which on this
                    // first load is nothing, and only shows a toast.
                    if (reports != null && !reports.isEmpty()) {
                        // Refilling in place keeps reportList the same object that was passed to
                        // the adapter. notifyDataSetChanged then asks the adapter to redraw every
                        // row.
                        reportList.clear();
                        reportList.addAll(reports);
                        reportAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ReportActivity.this, "No reports available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-2xx status or an empty body gets the same message as a network
                    // failure.
                    Toast.makeText(ReportActivity.this, "Failed to load reports", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<StudentReportResponse> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE);
                // Only the failure path logs. getMessage can be null, which the string
                // concatenation prints as null.
                Log.e("StudentReportAPI", "Error: " + t.getMessage());
                Toast.makeText(ReportActivity.this, "Failed to load reports", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
