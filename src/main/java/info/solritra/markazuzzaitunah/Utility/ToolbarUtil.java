package info.solritra.markazuzzaitunah.Utility;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The toolbar set-up shared by the inner screens: the toolbar becomes the action bar and its back
 * arrow finishes the activity.
 */
public class ToolbarUtil {
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        // Must come before the navigation listener below, because setSupportActionBar installs its
        // own listener on the toolbar, which would replace one set earlier.
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Handle back arrow click
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }
}
