package info.solritra.markazuzzaitunah;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Application subclass, so this runs once per process before any activity is created.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Force the app to always use light mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
