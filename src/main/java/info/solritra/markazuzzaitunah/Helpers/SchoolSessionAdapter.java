package info.solritra.markazuzzaitunah.Helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import info.solritra.markazuzzaitunah.Helpers.Models.SchoolSession;

import java.util.List;

/**
 * Spinner adapter over sessions; each row shows the session's toString (its name), and
 * getSelectedItem gives the SchoolSession back.
 */
public class SchoolSessionAdapter extends ArrayAdapter<SchoolSession> {
    /**
     * The list is held by ArrayAdapter itself, not copied; change it through the adapter or call
     * notifyDataSetChanged.
     */
    public SchoolSessionAdapter(Context context, int resource, List<SchoolSession> sessions) {
        super(context, resource, sessions);
    }
}
