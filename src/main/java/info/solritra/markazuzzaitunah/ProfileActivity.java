/*
 * Shows the logged-in user's profile from cached user data. onCreate sets up the toolbar, loads
 * the profile picture with Glide, then fills the personal, address and family containers in turn.
 * Each section collects "label: value" strings through addNonNullData, which drops null or empty
 * values, and hands them to addTextView row by row, flagging the final row so it gets no bottom
 * margin; an empty section gets one "No Data Found" row.
 */
package info.solritra.markazuzzaitunah;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;

import info.solritra.markazuzzaitunah.User.UserDataManager;
import info.solritra.markazuzzaitunah.User.UserResponse;

import java.util.ArrayList;

/**
 * Extends BaseActivity so the stored-token check runs inside super.onCreate before any profile
 * view is built.
 */
public class ProfileActivity extends BaseActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must stay first: it runs the login check, and even if that calls finish() this method
        // keeps executing.
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_profile);

        // Setup Toolbar
        setupToolbar();

        // Ensure NestedScrollView fills available space
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        // With fill viewport on, the scroll view's child stretches to the full visible height when
        // the profile content is shorter than the screen.
        nestedScrollView.setFillViewport(true);

        // Other view initializations
        LinearLayout llPersonalInfo = findViewById(R.id.llPersonalInfo);
        LinearLayout llAddressInfo = findViewById(R.id.llAddressInfo);
        LinearLayout llFamilyInfo = findViewById(R.id.llFamilyInfo);
        ImageView profileImage = findViewById(R.id.profileImage);

        UserDataManager userDataManager = UserDataManager.getInstance(this);
        // Every read below dereferences userData, getUsersData() and getUserDetailsData()
        // directly, so all three must be non-null when this screen opens.
        UserResponse.UserData userData = userDataManager.getCachedUserData();

        // The image URL is base_url + "/storage/" + the stored path, e.g. path "p/1.jpg" gives
        // base_url + "/storage/p/1.jpg"; the avatar drawable shows while loading and on any error.
        Glide.with(this)
                .load(getString(R.string.base_url) + "/storage/" + userData.getUsersData().getProfilePicture())
                .placeholder(R.drawable.student_avatar)
                .error(R.drawable.student_avatar)
                .into(profileImage);

        // Personal Information
        ArrayList<String> personalInfo = new ArrayList<>();
        addNonNullData(personalInfo, "Name: ", userData.getUsersData().getName());
        addNonNullData(personalInfo, "Name (Bangla): ", userData.getUserDetailsData().getBanglaName());
        addNonNullData(personalInfo, "Date of Birth: ", userData.getUserDetailsData().getDateOfBirth());
        addNonNullData(personalInfo, "Blood Group: ", userData.getUserDetailsData().getBloodGroup());
        addNonNullData(personalInfo, "City: ", userData.getUserDetailsData().getCity());
        addNonNullData(personalInfo, "Country: ", userData.getUserDetailsData().getCountry());
        addNonNullData(personalInfo, "Academic Year: ", userData.getUserDetailsData().getAcademicYear());
        addNonNullData(personalInfo, "Email: ", userData.getUsersData().getEmail());
        addNonNullData(personalInfo, "Nationality: ", userData.getUserDetailsData().getNationality());
        addNonNullData(personalInfo, "Gender: ", userData.getUserDetailsData().getGender());
        addNonNullData(personalInfo, "Mobile Phone: ", userData.getUsersData().getPhone());
        addNonNullData(personalInfo, "Residence Phone: ", userData.getUserDetailsData().getResidencePhone());
        // The placeholder row passes true as the last item so it gets no bottom margin.
        if (personalInfo.isEmpty()) {
            addTextView(llPersonalInfo, "No Data Found", true);
        } else {
            for (int i = 0; i < personalInfo.size(); i++) {
                // Only the final index is flagged as last: with three rows, indices 0 and 1 get
                // the 16 bottom margin and index 2 does not.
                addTextView(llPersonalInfo, personalInfo.get(i), i == personalInfo.size() - 1);
            }
        }

        // Address Information
        ArrayList<String> addressInfo = new ArrayList<>();
        // All address rows come from the permanent address getters, and each label is shown to the
        // user exactly as written here.
        addNonNullData(addressInfo, "Appartment Number: ", userData.getUserDetailsData().getPermanentAppartmentNumber());
        addNonNullData(addressInfo, "House/Holding/Plot Number: ", userData.getUserDetailsData().getPermanentHouseNumber());
        addNonNullData(addressInfo, "Area/Village: ", userData.getUserDetailsData().getPermanentVillage());
        addNonNullData(addressInfo, "City/District: ", userData.getUserDetailsData().getPermanentDiscrict());
        addNonNullData(addressInfo, "Road/Street Number: ", userData.getUserDetailsData().getPermanentRoadNumber());
        addNonNullData(addressInfo, "Road/Street Name: ", userData.getUserDetailsData().getPermanentStreetName());
        addNonNullData(addressInfo, "Post Office: ", userData.getUserDetailsData().getPermanentPostOffice());
        addNonNullData(addressInfo, "Post Code: ", userData.getUserDetailsData().getPermanentPostCode());
        if (addressInfo.isEmpty()) {
            addTextView(llAddressInfo, "No Data Found", true);
        } else {
            for (int i = 0; i < addressInfo.size(); i++) {
                addTextView(llAddressInfo, addressInfo.get(i), i == addressInfo.size() - 1);
            }
        }

        // Family Information
        ArrayList<String> familyInfo = new ArrayList<>();
        addNonNullData(familyInfo, "Father's Name: ", userData.getUserDetailsData().getFathersName());
        addNonNullData(familyInfo, "Father's Occupation: ", userData.getUserDetailsData().getFathersOccupation());
        addNonNullData(familyInfo, "Mother's Name: ", userData.getUserDetailsData().getMothersName());
        addNonNullData(familyInfo, "Mother's Occupation: ", userData.getUserDetailsData().getMothersOccupation());
        addNonNullData(familyInfo, "Father's Nationality: ", userData.getUserDetailsData().getFathersNationality());
        addNonNullData(familyInfo, "Father's Business Name: ", userData.getUserDetailsData().getFathersBusinessName());
        addNonNullData(familyInfo, "Mother's Nationality: ", userData.getUserDetailsData().getMothersNationality());
        addNonNullData(familyInfo, "Mother's Business Name: ", userData.getUserDetailsData().getMothersBusinessName());
        addNonNullData(familyInfo, "Father's Mobile: ", userData.getUserDetailsData().getFathersMobile());
        addNonNullData(familyInfo, "Father's Email: ", userData.getUserDetailsData().getFathersEmail());
        addNonNullData(familyInfo, "Mother's Mobile: ", userData.getUserDetailsData().getMothersMobile());
        addNonNullData(familyInfo, "Mother's Email: ", userData.getUserDetailsData().getMothersEmail());
        if (familyInfo.isEmpty()) {
            addTextView(llFamilyInfo, "No Data Found", true);
        } else {
            for (int i = 0; i < familyInfo.size(); i++) {
                addTextView(llFamilyInfo, familyInfo.get(i), i == familyInfo.size() - 1);
            }
        }
    }

    /**
     * Binds the layout's toolbar as the support action bar, titles it and enables the up arrow,
     * guarding against a null action bar.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("My Profile");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Tapping the navigation icon just finishes this activity, returning to whatever screen is
        // below it in the back stack.
        toolbar.setNavigationOnClickListener(v -> finish()); // Handle back press
    }

    private void addTextView(LinearLayout layout, String text, boolean isLastItem) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Passing the parent with attachToRoot false gives the row LinearLayout params without
        // adding it yet; the cast below depends on that.
        TextView textView = (TextView) inflater.inflate(R.layout.profile_activity_list_item, layout, false);
        textView.setText(text);
        if (!isLastItem) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // setMargins takes pixels, so the 16 spacing is not scaled by screen density.
            params.setMargins(0, 0, 0, 16);  // Add margin if not the last item
            textView.setLayoutParams(params);
        }
        layout.addView(textView);
    }

    private void addNonNullData(ArrayList<String> list, String label, String data) {
        // Null and empty strings are both skipped, so a blank field never produces a label with
        // nothing after it.
        if (data != null && !data.isEmpty()) {
            list.add(label + data);
        }
    }
}
