/*
 * Shows dashboard shortcut tiles in a RecyclerView, binding each entry's title, icon and
 * background colour, and opens the entry's activity when its tile is tapped.
 */
package info.solritra.markazuzzaitunah.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;

import java.util.List;

public class DashboardShortCutAdapter extends RecyclerView.Adapter<DashboardShortCutAdapter.ViewHolder> {
    private Context context;
    /**
     * Keeps the list passed in, not a copy, so tiles the caller appends appear once the caller
     * notifies this adapter.
     */
    private List<DashboardShortCutDataModel> shortcutList;

    public DashboardShortCutAdapter(Context context, List<DashboardShortCutDataModel> shortcutList) {
        this.context = context;
        this.shortcutList = shortcutList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_dashboard without attaching it to the parent; RecyclerView attaches the
        // view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes straight into the shared list, so it must be below getItemCount.
        DashboardShortCutDataModel currentShortcut = shortcutList.get(position);
        holder.item_title.setText(currentShortcut.getTitle());
        holder.item_icon.setImageResource(currentShortcut.getIconResourceId());
        holder.item_container.setBackgroundColor(currentShortcut.getBackgroundColor());
        // Handle item click to open activity
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // Looks the tile up at tap time, using the position captured when this holder was
            // bound. A tile whose activity class is null shows a toast naming its title instead of
            // starting anything. Otherwise the screen is started through the constructor's
            // context, which Dashboard supplies as itself.
            @Override
            public void onClick(View v) {
                // Retrieve the current shortcut data model
                DashboardShortCutDataModel clickedShortcut = shortcutList.get(position);

                // Get the activity class associated with this shortcut
                Class<?> targetActivity = clickedShortcut.getActivityClass();

                if (targetActivity != null) {
                    // Create an intent to start the associated activity
                    Intent intent = new Intent(context, targetActivity);

                    // Start the activity
                    context.startActivity(intent);
                } else {
                    // Fallback if no activity is associated
                    Toast.makeText(context,
                            "No activity associated with " + clickedShortcut.getTitle(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return shortcutList.size();
    }

    /**
     * Finds the icon, title and container views once per inflated tile, so binding only has to set
     * their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_icon;
        public TextView item_title;
        public LinearLayout item_container;

        public ViewHolder(View itemView) {
            super(itemView);
            item_icon = itemView.findViewById(R.id.item_icon);
            item_title = itemView.findViewById(R.id.item_title);
            item_container = itemView.findViewById(R.id.item_container);
        }
    }
}
