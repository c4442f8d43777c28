/*
 * Robolectric test of the profile screen reached from the Dashboard drawer. openFromDrawer logs
 * in, waits until the Dashboard has loaded its eight shortcuts, fires the drawer's profile item
 * and builds ProfileActivity from the last intent the Dashboard started. rows reads each section's
 * LinearLayout children as strings, so one assertion can check a whole section. A full profile
 * fills every section, while a sparse one gets a single "No Data Found" row in each empty section.
 */
package info.solritra.markazuzzaitunah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import info.solritra.markazuzzaitunah.Dashboard.Dashboard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void sectionsShowTheCachedProfileAndNoDataFoundWhenEmpty() throws Exception {
        ProfileActivity full = openFromDrawer("nazera01", "nazera123");
        assertEquals("My Profile", full.getSupportActionBar().getTitle());
        List<String> personal = rows(full, R.id.llPersonalInfo);
        // A full profile gives twelve personal rows, each written as "Label: value"; index 1 is
        // the Bangla name and index 11 the residence phone.
        assertEquals(12, personal.size());
        assertEquals("Name (Bangla): আব্দুর রহিম", personal.get(1));
        assertEquals("Residence Phone: 029000002", personal.get(11));
        assertEquals(Arrays.asList("House/Holding/Plot Number: 12", "Area/Village: Mirpur", "City/District: Dhaka",
                "Road/Street Number: 5", "Post Office: Mirpur", "Post Code: 1216"), rows(full, R.id.llAddressInfo));
        assertEquals("Father's Name: Abdul Karim", rows(full, R.id.llFamilyInfo).get(0));

        // nazera02 has only four personal fields, and neither address nor family data.
        ProfileActivity sparse = openFromDrawer("nazera02", "nazera456");
        assertEquals(Arrays.asList("Name: Abdullah Karim", "Academic Year: 2024-2025", "Gender: Male",
                "Mobile Phone: 01711000004"), rows(sparse, R.id.llPersonalInfo));
        assertEquals(Arrays.asList("No Data Found"), rows(sparse, R.id.llAddressInfo));
        assertEquals(Arrays.asList("No Data Found"), rows(sparse, R.id.llFamilyInfo));
    }

    /** Logs in, waits for the Dashboard's profile (which caches it) and opens My Profile from the drawer. */
    private ProfileActivity openFromDrawer(String user, String password) throws Exception {
        standIn.loginAs(user, password);
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        RecyclerView shortcuts = dashboard.findViewById(R.id.dashboardShortCutRecyclerView);
        // Eight shortcuts mark the Dashboard as loaded. The menu action is fired only after that,
        // so the profile screen finds the Dashboard's cached profile.
        StandIn.waitUntil(() -> shortcuts.getAdapter().getItemCount() == 8);
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Intent last = null; // a student without a picture was sent to Settings first
        // Drains every intent the Dashboard started and keeps the last one, which opens the
        // profile.
        for (Intent next; (next = shadowOf(dashboard).getNextStartedActivity()) != null; ) last = next;
        return Robolectric.buildActivity(ProfileActivity.class, last).setup().get();
    }

    private static List<String> rows(ProfileActivity profile, int section) {
        LinearLayout list = profile.findViewById(section);
        List<String> rows = new ArrayList<>();
        // Every child must be a TextView; the rows keep their layout order.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i)).getText().toString());
        return rows;
    }
}
