/*
 * Lists the signed-in user's complaints by fetching them from the server with a stored token and
 * handing the result to ComplainAdapter. onCreate first attaches an adapter with an empty list,
 * then sets up the toolbar and starts the single asynchronous load. The progress overlay is shown
 * before the request and hidden in both the response and the failure callback. An empty or
 * unsuccessful result leaves the list as it was and shows a toast.
 */
package info.solritra.markazuzzaitunah.Complain;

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

public class ComplainListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ComplainAdapter complainAdapter;
    private FrameLayout progressOverlay;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_list);

        recyclerView = findViewById(R.id.recyclerViewComplain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressOverlay = findViewById(R.id.progress_overlay);
        // Starting with an empty list gives the RecyclerView an adapter before the network result
        // arrives; loadComplain later replaces the data.
        complainAdapter = new ComplainAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(complainAdapter);

        setupToolbar();
        loadComplain();
    }


    /**
     * Makes the toolbar the action bar with an up arrow whose press closes this screen and returns
     * to the previous one.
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

    private void loadComplain() {

        progressOverlay.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // Falls back to an empty string when no token has been saved, and the request is still
        // sent with it.
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<ComplainListResponse> call = apiService.getComplainList(token);
        call.enqueue(new Callback<ComplainListResponse>() {
            @Override
            public void onResponse(Call<ComplainListResponse> call, Response<ComplainListResponse> response) {

                // Hidden before any branch, so every outcome of this callback clears the overlay.
                progressOverlay.setVisibility(View.GONE);
                if (response.isSuccessful() && response.body() != null) {
                    List<ComplainListResponse.ComplainData> complainList = response.body().getData();

                    // A null or empty data list keeps the adapter's current rows and only tells
                    // the user nothing was found.
                    if (complainList != null && !complainList.isEmpty()) {
                        complainAdapter.updateData(complainList);
                    } else {
                        Toast.makeText(ComplainListActivity.this, "No Complain available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ComplainListActivity.this, "Failed to load complains", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ComplainListResponse> call, Throwable t) {

                progressOverlay.setVisibility(View.GONE);
                Log.e("ComplainAPI", "Error: " + t.getMessage());
                Toast.makeText(ComplainListActivity.this, "Failed to load complains", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
