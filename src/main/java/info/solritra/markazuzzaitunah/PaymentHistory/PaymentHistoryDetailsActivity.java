/*
 * Shows the line-by-line breakdown of one payment. onCreate copies the invoice id from the
 * launching intent into the static INVOICE_ID field, then loadPaymentsInfo requests the details
 * for that id using the stored token. On success, paymentContainer gets one row built in code for
 * each detail, and the response's total is shown underneath. While the request runs, the progress
 * bar is visible and the scroll view is hidden; a response reverses this. An empty detail list
 * shows the "no data" text instead of any rows or total.
 */
package info.solritra.markazuzzaitunah.PaymentHistory;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentHistoryDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout paymentContainer;
    private TextView tvTotalAmount;
    private TextView tvNoDataFound;
    /**
     * Set by PaymentHistoryAdapter just before this activity starts, and again from the intent,
     * which keeps it when the screen is restored after its process was killed.
     */
    public static String INVOICE_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history_details);

        setupToolbar();
        progressBar = findViewById(R.id.progressBar);
        scrollView = findViewById(R.id.scrollView);
        paymentContainer = findViewById(R.id.paymentContainer);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        // This must run before loadPaymentsInfo, which reads INVOICE_ID when it builds the call.
        INVOICE_ID = getIntent().getStringExtra("invoice_id");

        // This is called last because the request and its callbacks use every view found above.
        loadPaymentsInfo();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadPaymentsInfo() {
        progressBar.setVisibility(View.VISIBLE);
        // The scroll view is hidden so that no empty or stale content shows while the request is
        // in flight.
        scrollView.setVisibility(View.GONE);

        SharedPreferences preferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // This uses the same "APP_PREFS" file and "TOKEN" key as the payment list screen.
        String token = preferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<PaymentHistoryDetailsResponse> call = apiService.getPaymentHistoryDetails(token, INVOICE_ID);

        call.enqueue(new Callback<PaymentHistoryDetailsResponse>() {
            @Override
            public void onResponse(Call<PaymentHistoryDetailsResponse> call, Response<PaymentHistoryDetailsResponse> response) {
                progressBar.setVisibility(View.GONE);
                // The scroll view is shown for any HTTP response, successful or not, before the
                // body is checked.
                scrollView.setVisibility(View.VISIBLE);

                if (response.isSuccessful() && response.body() != null) {
                    PaymentHistoryDetailsResponse detailsResponse = response.body();
                    // The container is cleared first so that a repeated load does not stack new
                    // rows under old ones.
                    paymentContainer.removeAllViews();

                    // With no details, tvTotalAmount keeps whatever text it already had, and only
                    // the "no data" label changes.
                    if (detailsResponse.getData().isEmpty()) {
                        tvNoDataFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNoDataFound.setVisibility(View.GONE);
                        for (PaymentHistoryDetailsResponse.PaymentDetail paymentData : detailsResponse.getData()) {
                            // Each detail becomes one row, in the order the response lists them.
                            addPaymentRow(paymentData.getPaymentCategory(), paymentData.getAmount());
                        }
                        // The total comes from the response's own field and is not summed from the
                        // rows. For example, a total of 2500 is shown as "2500/=".
                        tvTotalAmount.setText(detailsResponse.getTotalAmount() + "/=");
                    }
                } else {
                    Toast.makeText(PaymentHistoryDetailsActivity.this, "Failed to load upcoming payments", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentHistoryDetailsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Log.e("PaymentHistoryDetailsActivity", "Error: " + t.getMessage());
                Toast.makeText(PaymentHistoryDetailsActivity.this, "Failed to load upcoming payments", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one horizontal row and appends it to paymentContainer, with the category on the left
     * and the amount on the right. For example, category "Tuition" with amount 500 gives "Tuition"
     * on the left and "500/=" on the right.
     */
    private void addPaymentRow(String category, int amount) {
        LinearLayout paymentRow = new LinearLayout(this);
        paymentRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        paymentRow.setOrientation(LinearLayout.HORIZONTAL);
        // The bottom padding is 10 raw pixels, not dp, and it spaces consecutive rows apart.
        paymentRow.setPadding(0, 0, 0, 10);
        paymentRow.setGravity(Gravity.AXIS_PULL_AFTER);

        TextView tvCategory = new TextView(this);
        // A width of 0 with weight 1 lets the category take all the width that the wrap-content
        // amount leaves, which pushes the amount to the right edge.
        tvCategory.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        tvCategory.setText(category);
        // The one-argument setTextSize takes its value in sp, so this text follows the user's font
        // scale.
        tvCategory.setTextSize(16);
        tvCategory.setTextColor(getResources().getColor(android.R.color.white));

        TextView tvAmount = new TextView(this);
        tvAmount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvAmount.setText(amount + "/=");
        tvAmount.setTextSize(16);
        tvAmount.setTextColor(getResources().getColor(android.R.color.white));

        paymentRow.addView(tvCategory);
        paymentRow.addView(tvAmount);
        // Rows are added in call order, so the container shows them in the same sequence as the
        // response data.
        paymentContainer.addView(paymentRow);
    }

}
