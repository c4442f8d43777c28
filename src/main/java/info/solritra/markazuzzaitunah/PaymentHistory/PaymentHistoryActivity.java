/*
 * Shows the signed-in user's past payments as a scrolling list. onCreate first attaches an empty
 * adapter and then starts loadPaymentHistory, which sends the token saved in shared preferences to
 * the payment history endpoint asynchronously. When records come back, they replace the adapter's
 * list. The progress overlay is shown before the request and hidden in both the response and
 * failure callbacks. The toolbar's up arrow closes the screen.
 */
package info.solritra.markazuzzaitunah.PaymentHistory;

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

public class PaymentHistoryActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private PaymentHistoryAdapter paymentHistoryAdapter;
    private FrameLayout progressOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);

        recyclerView = findViewById(R.id.recyclerViewPaymentHistory);
        // The RecyclerView draws no rows until it has a layout manager, so this is set before the
        // adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        progressOverlay = findViewById(R.id.progress_overlay);

        setupToolbar();
        // Starting with an empty list means the RecyclerView has an adapter before any data
        // arrives, and getItemCount returns 0 until updateData swaps in the fetched list.
        paymentHistoryAdapter = new PaymentHistoryAdapter(new ArrayList<>());
        recyclerView.setAdapter(paymentHistoryAdapter);
        // This runs last because the request and its callbacks use progressOverlay and
        // paymentHistoryAdapter, which are both assigned above.
        loadPaymentHistory();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Tapping the navigation icon finishes this activity, which returns the user to whatever
        // screen launched it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPaymentHistory() {
        // The overlay stays visible until one of the two callbacks below runs.
        progressOverlay.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // The token is read from the "APP_PREFS" file under the key "TOKEN" and passed unchanged
        // as the first argument of the API call.
        String token = preferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<PaymentHistoryResponse> call = apiService.getPaymentHistory(token);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they can change views directly.
        call.enqueue(new Callback<PaymentHistoryResponse>() {
            @Override
            public void onResponse(Call<PaymentHistoryResponse> call, Response<PaymentHistoryResponse> response) {
                progressOverlay.setVisibility(View.GONE); // Hide progress bar

                // A non-2xx status or an empty body takes the same failure path as a network
                // error, apart from the log line.
                if (response.isSuccessful() && response.body() != null) {
                    List<PaymentHistoryResponse.PaymentData> paymentDataList = response.body().getData();
                    // When the list is null or empty, the adapter keeps whatever it already shows
                    // (an empty list on first load) and only a toast is shown.
                    if (paymentDataList != null && !paymentDataList.isEmpty()) {
                        paymentHistoryAdapter.updateData(paymentDataList);
                    } else {
                        Toast.makeText(PaymentHistoryActivity.this, "No payment history available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PaymentHistoryActivity.this, "Failed to load payment history", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentHistoryResponse> call, Throwable t) {
                progressOverlay.setVisibility(View.GONE); // Hide progress bar
                // Only the throwable's message is logged, without the stack trace.
                Log.e("PaymentHistoryAPI", "Error: " + t.getMessage());
                Toast.makeText(PaymentHistoryActivity.this, "Failed to load payment history", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
