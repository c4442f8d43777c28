/*
 * Shows the approval layout and nothing more: no toolbar setup, no intent reading and no
 * listeners.
 */
package info.solritra.markazuzzaitunah.Teacher.PAR;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import info.solritra.markazuzzaitunah.R;

public class ApproveParForm extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_par_form);
    }
}
