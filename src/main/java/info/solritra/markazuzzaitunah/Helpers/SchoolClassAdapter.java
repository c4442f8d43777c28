package info.solritra.markazuzzaitunah.Helpers;

import android.content.Context;
import android.widget.ArrayAdapter;

import info.solritra.markazuzzaitunah.Helpers.Models.SchoolClass;

import java.util.List;

/**
 * Spinner adapter over classes; each row shows the class's toString (its name), and
 * getSelectedItem gives the SchoolClass back.
 */
public class SchoolClassAdapter extends ArrayAdapter<SchoolClass> {
    /**
     * ArrayAdapter keeps this list rather than a copy, so change it through the adapter or notify
     * afterwards.
     */
    public SchoolClassAdapter(Context context, int resource, List<SchoolClass> classes) {
        super(context, resource, classes);
    }
}
