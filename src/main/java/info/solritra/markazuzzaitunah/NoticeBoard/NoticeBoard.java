/*
 * Shows the notice list screen. onCreate binds the layout, attaches a NoticeAdapter over an empty
 * list, sets up the toolbar's back button and then requests notices. That order matters because
 * loadNotices uses the overlay at once and its callbacks fill the adapter. The request runs
 * asynchronously through Retrofit with the stored token, and the progress overlay, which the
 * adapter also uses for downloads, is shown before it and hidden in both the response and the
 * failure callback.
 */
package info.solritra.markazuzzaitunah.NoticeBoard;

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

public class NoticeBoard extends AppCompatActivity {


    private RecyclerView recyclerView;
    private NoticeAdapter noticeAdapter;
    private FrameLayout progressOverlay;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_board);

        // Initialize RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initialize the progress overlay
        progressOverlay = findViewById(R.id.progress_overlay);

        // Initialize Adapter and pass the progress overlay
        noticeAdapter = new NoticeAdapter(this, new ArrayList<>(), progressOverlay); // Empty list initially
        // The RecyclerView gets an adapter straight away so it can lay out before data arrives;
        // updateData later copies results into the adapter's own ArrayList.
        recyclerView.setAdapter(noticeAdapter);

        // Setup Toolbar
        setupToolbar();

        // Load notices from the API
        loadNotices();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Show back button
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Handle back navigation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to the previous screen on the back stack.
                finish();  // Finish the activity when back button is clicked
            }
        });
    }

    private void loadNotices() {
        progressOverlay.setVisibility(View.VISIBLE);  // Show progress overlay
        SharedPreferences prefs = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // A missing token becomes an empty string, which is still passed to getNotices unchanged.
        String token = prefs.getString("TOKEN", "");
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<NoticeResponse> call = apiService.getNotices(token);
        // Retrofit on Android delivers these callbacks on the main thread, so both may touch views
        // directly.
        call.enqueue(new Callback<NoticeResponse>() {
            @Override
            public void onResponse(Call<NoticeResponse> call, Response<NoticeResponse> response) {
                progressOverlay.setVisibility(View.GONE);  // Hide progress overlay
                // Any non-2xx status or missing body counts as a failure and gets the same message
                // as a network error in onFailure.
                if (response.isSuccessful() && response.body() != null) {

                    List<NoticeDataModel> notices = response.body().getData().getNoticeBoards();

                    // A null or empty list leaves the adapter's current rows in place, which on
                    // first load is the empty starting list.
                    if (notices != null && !notices.isEmpty()) {
                        noticeAdapter.updateData(notices);  // Update adapter with new data
                    } else {
                        // Handle empty notice list
                        Toast.makeText(NoticeBoard.this, "No notices available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Handle API error
                    Toast.makeText(NoticeBoard.this, "Failed to load notices", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NoticeResponse> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE);  // Hide progress overlay
                // t.getMessage may be null, which then logs as "Error: null".
                Log.e("NoticeAPI", "Error: " + t.getMessage());
                Toast.makeText(NoticeBoard.this, "Failed to load notices", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
