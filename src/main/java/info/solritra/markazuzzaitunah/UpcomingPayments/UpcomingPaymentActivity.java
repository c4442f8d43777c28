/*
 * Shows the payments due next month for the stored login token. onCreate sets up the toolbar and
 * binds the views, then loadUpcomingPayments formats next month as a year-month string and queues
 * one request; while it is pending the progress bar replaces the scroll view. On a usable response
 * the container is cleared and filled with one addPaymentRow row per item, and the total is
 * written; failures only raise a toast. The views must be bound before the request starts, because
 * both the request setup and its callbacks use them.
 */
package info.solritra.markazuzzaitunah.UpcomingPayments;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpcomingPaymentActivity extends AppCompatActivity {

    /**
     * Each view field is set once in onCreate and read later by the request callbacks, which run
     * on the main thread.
     */
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private LinearLayout paymentContainer;
    private TextView tvTotalAmount, tvNoDataFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming_payment);

        // Setup toolbar
        setupToolbar();

        // Initialize views
        progressBar = findViewById(R.id.progressBar);
        // These lookups must stay above the loadUpcomingPayments call, which touches progressBar
        // and scrollView at once; moving the call earlier would hit null fields and throw.
        scrollView = findViewById(R.id.scrollView);
        paymentContainer = findViewById(R.id.paymentContainer);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvNoDataFound = findViewById(R.id.tvNoDataFound);

        // Fetch upcoming payments for next month
        loadUpcomingPayments();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // Installs the toolbar as the action bar; the up arrow is only enabled when
        // getSupportActionBar returns a bar.
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The up arrow closes this screen with finish instead of navigating to a parent, so the
        // user lands on whatever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadUpcomingPayments() {
        // Loading state: the spinner shows and the content is hidden until one of the callbacks
        // runs.
        progressBar.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // Calculate next month from current date
        Calendar calendar = Calendar.getInstance();
        // Adding one month also rolls the year, so in December the string names January of the
        // next year; on the 31st Calendar clamps the day to the end of the next month, so the
        // month part stays right.
        calendar.add(Calendar.MONTH, 1);
        // Locale.US keeps the digits ASCII whatever the device language, so the server always gets
        // a four-digit year, a dash and a two-digit month.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        String nextMonth = dateFormat.format(calendar.getTime());

        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        // With no stored token the empty default is sent as is; nothing here stops the request.
        String token = sharedPreferences.getString("TOKEN", "");

        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<UpcomingPaymentResponse> call = apiService.getUpcomingPayments(token, nextMonth);
        // enqueue runs the call off the main thread and delivers onResponse or onFailure back on
        // it, so the callbacks can touch views directly.
        call.enqueue(new Callback<UpcomingPaymentResponse>() {
            @Override
            public void onResponse(Call<UpcomingPaymentResponse> call, Response<UpcomingPaymentResponse> response) {
                // The spinner is hidden and the content shown for every HTTP response, including
                // the error statuses handled by the else branch.
                progressBar.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

                // isSuccessful is true only for 2xx status codes; a missing body is handled the
                // same way as an error status.
                if (response.isSuccessful() && response.body() != null) {
                    UpcomingPaymentResponse paymentResponse = response.body();

                    // Clear existing views
                    paymentContainer.removeAllViews();

                    // Check if data is empty
                    if (paymentResponse.getData().isEmpty()) {
                        // With an empty list only the no-data text changes; tvTotalAmount keeps
                        // whatever text it already had.
                        tvNoDataFound.setVisibility(View.VISIBLE);
                    } else {
                        tvNoDataFound.setVisibility(View.GONE);

                        // Populate data
                        for (UpcomingPaymentResponse.PaymentData data : paymentResponse.getData()) {
                            // Rows are appended in the order the server listed them, each built by
                            // addPaymentRow.
                            addPaymentRow(data.getPaymentCategory(), data.getAmount());
                        }

                        // Set total amount
                        tvTotalAmount.setText(paymentResponse.getTotalAmount() + "/=");
                    }
                } else {
                    // On an error status the container is not cleared, so any rows already shown
                    // stay visible under the toast.
                    Toast.makeText(UpcomingPaymentActivity.this, "Failed to load upcoming payments", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpcomingPaymentResponse> call, Throwable t) {
                // Unlike onResponse, the scroll view stays hidden here, so after a network failure
                // the screen shows neither spinner nor content.
                progressBar.setVisibility(View.GONE);
                Log.e("UpcomingPaymentAPI", "Error: " + t.getMessage());
                Toast.makeText(UpcomingPaymentActivity.this, "Failed to load upcoming payments", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one horizontal row and appends it to paymentContainer: the category text gets zero
     * width and weight 1, so it takes all the space the amount does not use, pushing the amount to
     * the right edge. An amount of 1500 is shown as 1500/=.
     */
    private void addPaymentRow(String category, int amount) {
        LinearLayout paymentRow = new LinearLayout(this);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        paymentRow.setLayoutParams(rowParams);
        paymentRow.setOrientation(LinearLayout.HORIZONTAL);
        // setPadding takes raw pixels, so this 10-pixel gap between rows looks smaller on denser
        // screens.
        paymentRow.setPadding(0, 0, 0, 10);
        paymentRow.setGravity(Gravity.AXIS_PULL_AFTER);

        TextView tvCategory = new TextView(this);
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        tvCategory.setLayoutParams(categoryParams);
        tvCategory.setText(category);
        tvCategory.setTextSize(16);
        tvCategory.setTextColor(getResources().getColor(android.R.color.white));

        TextView tvAmount = new TextView(this);
        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The amount wraps its content, so its width is measured first and the weighted category
        // gets whatever is left.
        tvAmount.setLayoutParams(amountParams);
        tvAmount.setText(amount + "/=");
        tvAmount.setTextSize(16);
        tvAmount.setTextColor(getResources().getColor(android.R.color.white));

        paymentRow.addView(tvCategory);
        paymentRow.addView(tvAmount);

        paymentContainer.addView(paymentRow);
    }
}
