/*
 * Opens a screen that only shows the activity_about_app layout, with no further setup or state.
 */
package info.solritra.markazuzzaitunah;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AboutApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

    }
}
