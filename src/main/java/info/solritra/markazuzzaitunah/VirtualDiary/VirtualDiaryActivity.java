/*
 * Loads the diary for one date by sending the stored token and a yyyy-MM-dd date through
 * ApiService, then refills a list the nested adapter shares and switches between the rows and a
 * no-data text. onCreate builds the adapter before the first fetch because the reply callbacks
 * notify it, and each date picked later repeats the same fetch. RetrofitClient delivers callbacks
 * on the main thread, so they touch views directly.
 */
package info.solritra.markazuzzaitunah.VirtualDiary;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the student's virtual diary (home work and teacher comments) for one day. It starts with
 * today, and the date can be changed with a picker.
 */
public class VirtualDiaryActivity extends AppCompatActivity {

    private TextView tvDate;
    private TextView tvNoData;
    private LinearLayout dateContainer;
    private RecyclerView recyclerView;
    private FrameLayout progressOverlay;
    private Toolbar toolbar;

    /**
     * The adapter holds this same list, so it is refilled in place on every response.
     */
    private final List<VirtualDiaryResponse.DiaryData> diaryList = new ArrayList<>();
    private DiaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_diary);

        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        tvDate = findViewById(R.id.tvDate);
        tvNoData = findViewById(R.id.tvNoData);
        dateContainer = findViewById(R.id.dateContainer);
        recyclerView = findViewById(R.id.recyclerView);
        progressOverlay = findViewById(R.id.progress_overlay);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DiaryAdapter(diaryList);
        recyclerView.setAdapter(adapter);

        // The first load uses today's date in the same yyyy-MM-dd shape the picker produces, so
        // the header text and the request agree on both paths.
        String currentDate = Helper.getCurrentDate("yyyy-MM-dd");
        tvDate.setText(currentDate);
        fetchVirtualDiary(currentDate);

        dateContainer.setOnClickListener(v -> openDatePicker());
    }

    private void openDatePicker() {
        // The picker always opens on today, not on the date shown in tvDate, because it reads a
        // fresh Calendar on each call.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // DatePicker months are zero-based, so the month is shifted by one before formatting:
        // picking the fifth day of the third month gives selectedMonth 2 and the text yyyy-03-05.
        // Locale.US keeps the digits Latin whatever the device language.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view, selectedYear, selectedMonth, selectedDay) -> {
            // Format selected date as yyyy-MM-dd
            String selectedDate = String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay);
            tvDate.setText(selectedDate);
            fetchVirtualDiary(selectedDate);
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * An empty or failed reply clears the list and shows the no-data text; a network failure also
     * shows a toast.
     */
    private void fetchVirtualDiary(String date) {
        // The overlay is hidden again in both callbacks, so every enqueued call ends with it gone.
        progressOverlay.setVisibility(View.VISIBLE);

        String token = getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).getString("TOKEN", "");

        // A new ApiService is created per fetch; RetrofitClient reuses its Retrofit instance
        // unless the base URL resource changed.
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);
        Call<VirtualDiaryResponse> call = apiService.getVirtualDiary(token, date);

        call.enqueue(new Callback<VirtualDiaryResponse>() {
            @Override
            public void onResponse(@NonNull Call<VirtualDiaryResponse> call, @NonNull Response<VirtualDiaryResponse> response) {
                progressOverlay.setVisibility(View.GONE);

                // Clearing before the check means an unsuccessful status, an empty body or null
                // data all leave the list empty rather than showing the previous date's entries.
                diaryList.clear();
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    diaryList.addAll(response.body().getData());
                }
                // notifyDataSetChanged is used because the list may change length entirely;
                // showNoData then picks the visible view from the new size.
                adapter.notifyDataSetChanged();
                showNoData(diaryList.isEmpty());
            }

            @Override
            public void onFailure(@NonNull Call<VirtualDiaryResponse> call, @NonNull Throwable t) {
                progressOverlay.setVisibility(View.GONE);
                // The earlier date's rows are dropped here too, so entries never stay under a
                // header showing another date.
                diaryList.clear();
                adapter.notifyDataSetChanged();
                showNoData(true);
                // t.getMessage() may be null, in which case string concatenation makes the toast
                // read "Error: null".
                Toast.makeText(VirtualDiaryActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The two views always get opposite visibility, so exactly one of the list and the no-data
     * text shows.
     */
    private void showNoData(boolean empty) {
        tvNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * One row per diary entry: subject (hidden when the entry has none), comment type and comment.
     */
    static class DiaryAdapter extends RecyclerView.Adapter<DiaryAdapter.DiaryViewHolder> {
        /**
         * The same list instance the activity refills; the constructor stores the reference
         * without copying it.
         */
        private final List<VirtualDiaryResponse.DiaryData> entries;

        DiaryAdapter(List<VirtualDiaryResponse.DiaryData> entries) {
            this.entries = entries;
        }

        @NonNull
        @Override
        public DiaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_virtual_diary, parent, false);
            return new DiaryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DiaryViewHolder holder, int position) {
            VirtualDiaryResponse.DiaryData entry = entries.get(position);
            String subject = entry.getSubject_name();
            // Visibility is set on every bind because rows are recycled; without it a recycled row
            // would keep the visibility left by its previous entry.
            holder.tvSubject.setVisibility(subject != null ? View.VISIBLE : View.GONE);
            holder.tvSubject.setText(subject);
            holder.tvType.setText(entry.getComment_type());
            holder.tvDetails.setText(entry.getComment());
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        /**
         * Caches the three text views of item_virtual_diary, found once when the row is inflated.
         */
        static class DiaryViewHolder extends RecyclerView.ViewHolder {
            TextView tvSubject, tvType, tvDetails;

            DiaryViewHolder(@NonNull View itemView) {
                super(itemView);
                tvSubject = itemView.findViewById(R.id.tvSubject);
                tvType = itemView.findViewById(R.id.tvType);
                tvDetails = itemView.findViewById(R.id.tvDetails);
            }
        }
    }
}
