/*
 * Guards activities that extend it: during onCreate it checks for a saved login token and, when
 * none is found, sends the user to the Auth MainActivity and closes the current screen.
 */
package info.solritra.markazuzzaitunah;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import info.solritra.markazuzzaitunah.Auth.MainActivity;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserLoggedIn();
    }

    private void checkUserLoggedIn() {
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");
        // A missing key returns the "" default, so an absent token and an empty one both trigger
        // the redirect.
        if (token.isEmpty()) {
            Toast.makeText(this, "Login Expired! Login Again", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
