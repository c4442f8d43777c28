/*
 * Shows the signed-in user's result list. onCreate sets up the toolbar and a vertical RecyclerView
 * with an empty ResultListAdapter, then fetchResults calls ApiService.getResults with the stored
 * token. The response's data list and its print-URL templates go to the adapter together, and the
 * adapter turns button taps into result pages. The progress overlay covers the screen only while
 * that single request is in flight.
 */
package info.solritra.markazuzzaitunah.Result;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerViewResults;
    private FrameLayout progressOverlay;
    private ResultListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);

        // Initialize Toolbar
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        // Initialize Views
        recyclerViewResults = findViewById(R.id.recyclerViewResults);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Set up RecyclerView
        recyclerViewResults.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before fetching, so the callback only has to hand it data; until
        // then it reports zero items.
        adapter = new ResultListAdapter();
        recyclerViewResults.setAdapter(adapter);

        // Fetch Results
        fetchResults();
    }

    private void fetchResults() {
        // Show progress overlay
        progressOverlay.setVisibility(View.VISIBLE);

        // Get token from SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // If no token was saved, an empty string is sent, and the server's reply then decides
        // between the list and the failure toast.
        String token = sharedPreferences.getString("TOKEN", "");

        // Initialize Retrofit API Service
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Make API Call
        Call<ResultListResponse> call = apiService.getResults(token);
        call.enqueue(new Callback<ResultListResponse>() {
            @Override
            public void onResponse(Call<ResultListResponse> call, Response<ResultListResponse> response) {
                // The overlay is hidden first in both callbacks so it never outlives the request,
                // whatever the outcome.
                progressOverlay.setVisibility(View.GONE);

                // A non-2xx status and an empty body both end in the same toast, and the adapter
                // keeps its current list.
                if (response.isSuccessful() && response.body() != null) {
                    // Update RecyclerView with data
                    List<ResultListResponse.Result> results = response.body().getData();
                    // The print-URL templates come from the same response as the list, so the
                    // adapter receives a matching pair.
                    ResultListResponse.ResultPrintUrl resultPrintUrl = response.body().getResult_print_url();
                    adapter.setResults(results, resultPrintUrl); // Pass result print URL to adapter
                } else {
                    Toast.makeText(ResultListActivity.this, "Failed to fetch results", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResultListResponse> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE);
                // Transport-level errors land here, and the throwable's message is shown as is,
                // which may be null.
                Toast.makeText(ResultListActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
