/*
 * Shows one complaint in full, including the feedback and status fields that the list rows leave
 * out. The record arrives whole as the complainData intent extra set by ComplainAdapter, so this
 * screen makes no network request.
 */
package info.solritra.markazuzzaitunah.Complain;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import info.solritra.markazuzzaitunah.R;

public class ViewComplainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TextView tv_type, tv_subject, tv_accused_person, tv_date, tv_details, tv_feedback, tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_complain);

        setToolbar();

        // Retrieve data from intent
        ComplainListResponse.ComplainData complainData = (ComplainListResponse.ComplainData) getIntent().getSerializableExtra("complainData");

        // Views are looked up only after setContentView has inflated the layout.
        tv_type = findViewById(R.id.tv_type);
        tv_subject= findViewById(R.id.tv_subject);
        tv_accused_person = findViewById(R.id.tv_accused_person);
        tv_date = findViewById(R.id.tv_date);
        tv_details = findViewById(R.id.tv_details);
        tv_feedback = findViewById(R.id.tv_feedback);
        tv_status = findViewById(R.id.tv_status);

        // Null fields are skipped, leaving that TextView with whatever text the layout gives it
        // instead of clearing it.
        if (complainData.getType() != null) tv_type.setText(complainData.getType());
        if (complainData.getSubject() != null) tv_subject.setText(complainData.getSubject());
        if (complainData.getComplainFor() != null) tv_accused_person.setText(complainData.getComplainFor());
        if (complainData.getDate() != null) tv_date.setText(complainData.getDate());
        if (complainData.getDetails() != null) tv_details.setText(complainData.getDetails());
        if (complainData.getFeedback() != null) tv_feedback.setText(complainData.getFeedback());
        if (complainData.getStatus() != null) tv_status.setText(complainData.getStatus());

    }

    /**
     * Makes the toolbar the action bar; its up arrow finishes this screen and returns to the list.
     */
    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show back arrow
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Handle back button press
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
