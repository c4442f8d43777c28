/*
 * Adapts report rows for a RecyclerView: each bind reads one StudentReportDataModel by position,
 * fills three text views and sets a click listener that starts the detail screen from the context
 * given at construction.
 */
package info.solritra.markazuzzaitunah.StudentReport;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;

import java.util.List;

/**
 * Binds report rows (month, date, teacher). Tapping a row opens ReportDetailsActivity with that
 * report as the Serializable extra "reportData". The list is held as given, so ReportActivity
 * refills it in place and notifies.
 */
public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportViewHolder> {

    /**
     * Used both to inflate rows and to start ReportDetailsActivity from a tapped row.
     */
    private final Context context;
    private final List<StudentReportDataModel> reportList;

    public ReportAdapter(Context context, List<StudentReportDataModel> reportList) {
        this.context = context;
        this.reportList = reportList;
    }

    @NonNull
    @Override
    public ReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_list_item, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReportViewHolder holder, int position) {
        StudentReportDataModel report = reportList.get(position);
        holder.tvMonth.setText(report.getMonth());
        holder.tvReportDate.setText(report.getDate());
        holder.tvTeacherName.setText(report.getTeacher_name());

        // The listener is replaced on every bind, so a recycled holder always opens the report now
        // at its position, not the one it showed before.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ReportDetailsActivity.class);
            intent.putExtra("reportData", report);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it is current only after the owner calls a notify
        // method following a refill.
        return reportList.size();
    }

    /**
     * Holds the three text views looked up once per inflated row, so binding does no view
     * searches.
     */
    static class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView tvMonth, tvReportDate, tvTeacherName;

        ReportViewHolder(@NonNull View itemView) {
            super(itemView);
            tvMonth = itemView.findViewById(R.id.tv_moth);
            tvReportDate = itemView.findViewById(R.id.tvReportDate);
            tvTeacherName = itemView.findViewById(R.id.teacher_name);
        }
    }
}
