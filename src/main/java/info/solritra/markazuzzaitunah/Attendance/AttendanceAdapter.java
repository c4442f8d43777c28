package info.solritra.markazuzzaitunah.Attendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.Helpers.Helper;
import info.solritra.markazuzzaitunah.R;

import java.util.List;

/**
 * One row per day: the day of month, the short weekday, and the morning and evening status, each
 * status coloured like its slice in the pie chart. Holidays show as WH or PH. The list is held as
 * given, so the activity refills it in place and notifies.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    private final List<AttendanceResponse.AttendanceData> attendanceList;

    public AttendanceAdapter(List<AttendanceResponse.AttendanceData> attendanceList) {
        this.attendanceList = attendanceList;
    }

    @NonNull
    @Override
    public AttendanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendanceViewHolder holder, int position) {
        AttendanceResponse.AttendanceData item = attendanceList.get(position);

        holder.tvDay.setText(Helper.getDayFromDate(item.date));
        holder.tvWeekday.setText(Helper.getShortDay(item.day));
        // Both parts fall back to the one default colour, which was read from the morning view.
        bindStatus(holder.morningStatus, item.attendance_morning, holder.defaultColor);
        bindStatus(holder.eveningStatus, item.attendance_evening, holder.defaultColor);
    }

    /**
     * A null status means attendance was not taken for that part of the day and shows as "-" in
     * the row's normal text colour.
     */
    private void bindStatus(TextView view, String status, int defaultColor) {
        if (status == null) {
            view.setText("-");
            view.setTextColor(defaultColor);
            return;
        }
        // Only the shown text is shortened; the colour below is still looked up by the full status
        // string.
        view.setText(Helper.holidayShortname(status));
        // statusColor gives a colour resource id, which ContextCompat resolves to a colour int in
        // the view's context.
        view.setTextColor(ContextCompat.getColor(view.getContext(), statusColor(status)));
    }

    /**
     * Maps the status strings the server sends to the chart colours.
     */
    private int statusColor(String status) {
        // Never reached with null, since bindStatus returns early; a switch on a null String
        // throws NullPointerException. Matches are exact and case sensitive ("absence", not
        // "absent"), and any other status falls to black without an error.
        switch (status) {
            case "present":
                return R.color.present;
            case "absence":
                return R.color.absent;
            case "late":
                return R.color.late_present;
            case "Weekly Holiday":
                return R.color.weekly_holiday;
            case "Public Holiday":
                return R.color.public_holiday;
            default:
                return R.color.black;
        }
    }

    @Override
    public int getItemCount() {
        return attendanceList.size();
    }

    static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        TextView tvDay, tvWeekday, morningStatus, eveningStatus;
        /**
         * The status text colour from the layout, kept before any bind recolours a recycled row.
         */
        final int defaultColor;

        AttendanceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDay = itemView.findViewById(R.id.date);
            tvWeekday = itemView.findViewById(R.id.text1);
            morningStatus = itemView.findViewById(R.id.morningStatus);
            eveningStatus = itemView.findViewById(R.id.eveningStatus);
            // Read in the constructor, so it is the layout's colour even after a bind has
            // recoloured this row; the evening view is given the same value.
            defaultColor = morningStatus.getCurrentTextColor();
        }
    }
}
