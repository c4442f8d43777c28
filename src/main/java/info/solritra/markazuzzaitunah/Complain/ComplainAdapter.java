/*
 * Binds a list of complaint records into RecyclerView rows, each showing type, subject and date
 * with a button that opens ViewComplainActivity for that record. The adapter holds a reference to
 * the caller's list. ComplainListActivity starts it with an empty list and later swaps in fetched
 * data through updateData, which redraws every row.
 */
package info.solritra.markazuzzaitunah.Complain;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;

import java.util.List;

public class ComplainAdapter extends RecyclerView.Adapter<ComplainAdapter.ComplainViewHolder> {

    /**
     * Replaced wholesale by updateData; rows are read from it by position, so its size drives
     * getItemCount.
     */
    private List<ComplainListResponse.ComplainData> complainList;
    /**
     * Activity context passed to the constructor, used to start the detail screen from a row's
     * button.
     */
    Context context;

    public ComplainAdapter(Context context, List<ComplainListResponse.ComplainData> complainList) {
        this.context= context;
        this.complainList = complainList;
    }

    @NonNull
    @Override
    public ComplainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_complain, parent, false);
        return new ComplainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComplainViewHolder holder, int position) {
        ComplainListResponse.ComplainData complain = complainList.get(position);
        holder.tvType.setText(complain.getType());
        holder.tvSubject.setText(complain.getSubject());
        holder.tvDate.setText(complain.getDate());

        // The lambda captures this row's record, so a recycled holder bound again gets a fresh
        // listener for its new record.
        holder.btnViewComplain.setOnClickListener(v -> {
            Intent intent = new Intent(context, ViewComplainActivity.class);

            // Passes the whole record under the key complainData, which ViewComplainActivity reads
            // back with getSerializableExtra.
            intent.putExtra("complainData", complain);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return complainList.size();
    }

    public void updateData(List<ComplainListResponse.ComplainData> newComplainList) {
        this.complainList = newComplainList;
        notifyDataSetChanged();
    }

    static class ComplainViewHolder extends RecyclerView.ViewHolder {
        TextView tvType, tvSubject, tvDate;
        Button btnViewComplain;

        ComplainViewHolder(View itemView) {
            super(itemView);

            btnViewComplain = itemView.findViewById(R.id.btnViewNotice);
            tvType = itemView.findViewById(R.id.tvType);
            tvSubject = itemView.findViewById(R.id.tvSubject);
            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }
}
