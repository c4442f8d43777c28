/*
 * Lets the user replace the student's and the guardian's profile pictures and upload them. Each
 * update button opens a Gallery/Camera chooser, and its pair of request codes marks which picture
 * is being changed. onActivityResult passes the picked or captured image to startCrop. The crop
 * result is shown in the matching ImageView and kept in profilePictureUri or
 * guardianProfilePictureUri. The upload button sends whichever of those URIs are set as multipart
 * parts with the stored token. On success it starts a refresh of the cached user profile and moves
 * to the Dashboard. Existing pictures are first loaded from UserDataManager's cached user data.
 */
package info.solritra.markazuzzaitunah.Settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.yalantis.ucrop.UCrop;

import info.solritra.markazuzzaitunah.API.ApiService;
import info.solritra.markazuzzaitunah.API.RetrofitClient;
import info.solritra.markazuzzaitunah.Dashboard.Dashboard;
import info.solritra.markazuzzaitunah.R;
import info.solritra.markazuzzaitunah.User.UserDataManager;
import info.solritra.markazuzzaitunah.User.UserResponse;
import info.solritra.markazuzzaitunah.Utility.FileUtils;
import info.solritra.markazuzzaitunah.Utility.ToolbarUtil;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Request codes come in sets per picture: gallery and camera for the source, then a crop code
     * that UCrop returns with. onActivityResult tells student from guardian only by which code
     * arrives.
     */
    private static final int REQUEST_PROFILE_PICTURE_GALLERY = 1;
    private static final int REQUEST_PROFILE_PICTURE_CAMERA = 2;
    private static final int REQUEST_GUARDIAN_PROFILE_PICTURE_GALLERY = 3;
    private static final int REQUEST_GUARDIAN_PROFILE_PICTURE_CAMERA = 4;
    private static final int REQUEST_PROFILE_PICTURE_CROP = 5;
    private static final int REQUEST_GUARDIAN_PROFILE_PICTURE_CROP = 6;

    private ImageView profileImageView; // Student's profile picture
    private ImageView guardianProfileImageView; // Guardian's profile picture
    private Button updateProfilePictureButton; // Button to update student's profile picture
    private Button updateGuardianProfilePictureButton; // Button to update guardian's profile picture
    private Button uploadButton; // Button to upload both profile pictures
    /**
     * Both stay null until a crop succeeds; a null URI means that picture's part is passed to the
     * upload as null.
     */
    private Uri profilePictureUri = null; // Student's profile picture URI
    private Uri guardianProfilePictureUri = null; // Guardian's profile picture URI
    private FrameLayout progressOverlay;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Initialize Toolbar
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtil.setupToolbar(this, toolbar);

        // Initialize views
        progressOverlay = findViewById(R.id.progress_overlay);
        profileImageView = findViewById(R.id.profile_image_view);
        guardianProfileImageView = findViewById(R.id.guardian_profile_image_view);
        updateProfilePictureButton = findViewById(R.id.update_profile_picture_button);
        updateGuardianProfilePictureButton = findViewById(R.id.update_guardian_profile_picture_button);
        uploadButton = findViewById(R.id.upload_button);

        // Set click listeners for update buttons
        updateProfilePictureButton.setOnClickListener(v -> showImageSelectionDialog(REQUEST_PROFILE_PICTURE_GALLERY, REQUEST_PROFILE_PICTURE_CAMERA));
        updateGuardianProfilePictureButton.setOnClickListener(v -> showImageSelectionDialog(REQUEST_GUARDIAN_PROFILE_PICTURE_GALLERY, REQUEST_GUARDIAN_PROFILE_PICTURE_CAMERA));

        // Set click listener for upload button
        uploadButton.setOnClickListener(v -> uploadProfilePictures());

        // Load existing profile pictures using UserDataManager
        UserDataManager userDataManager = UserDataManager.getInstance(this);
        // The current pictures come from the cached profile, not a fresh request. Each stored path
        // is appended to base_url plus /storage/ to form the image URL. The student avatar shows
        // while loading and if loading fails.
        UserResponse.UserData cachedUserData = userDataManager.getCachedUserData();

        // Load student's profile picture
        Glide.with(this)
                .load(getString(R.string.base_url) + "/storage/" + cachedUserData.getUsersData().getProfilePicture())
                .placeholder(R.drawable.student_avatar)
                .error(R.drawable.student_avatar)
                .into(profileImageView);

        // Load guardian's profile picture
        Glide.with(this)
                .load(getString(R.string.base_url) + "/storage/" + cachedUserData.getUserDetailsData().getGuardiansProfilePicture())
                .placeholder(R.drawable.student_avatar)
                .error(R.drawable.student_avatar)
                .into(guardianProfileImageView);
    }

    /**
     * Show a dialog to choose between Gallery and Camera.
     *
     * @param galleryRequestCode Request code for gallery intent.
     * @param cameraRequestCode  Request code for camera intent.
     */
    private void showImageSelectionDialog(int galleryRequestCode, int cameraRequestCode) {
        new AlertDialog.Builder(this)
                .setTitle("Select Image")
                .setItems(new CharSequence[]{"Gallery", "Camera"}, (dialog, which) -> {
                    // which is the index into the items array: 0 for Gallery, 1 for Camera. Each
                    // launch uses the code for the picture being changed, so the result returns to
                    // onActivityResult with that role.
                    if (which == 0) {
                        // Launch gallery intent
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, galleryRequestCode);
                    } else if (which == 1) {
                        // Launch camera intent
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        startActivityForResult(cameraIntent, cameraRequestCode);
                    }
                })
                .show();
    }

    /**
     * Start UCrop to crop the selected or captured image.
     *
     * @param sourceUri           The source image URI.
     * @param destinationFileName The name of the cropped file.
     * @param isProfilePicture    True if cropping the student's profile picture, false for guardian's.
     */
    private void startCrop(Uri sourceUri, String destinationFileName, boolean isProfilePicture) {
        // Fixed names in the app cache dir mean each new crop overwrites the previous one for the
        // same role, e.g. cropped_profile.jpg for the student.
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        // Output is forced square and at most 800 by 800 pixels. The crop code chosen here later
        // routes the result to the student or guardian view.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1) // Square aspect ratio
                .withMaxResultSize(800, 800) // Max size
                .start(this, isProfilePicture ? REQUEST_PROFILE_PICTURE_CROP : REQUEST_GUARDIAN_PROFILE_PICTURE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed activities are ignored, so a previously chosen picture and its URI
        // stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PROFILE_PICTURE_GALLERY:
                case REQUEST_GUARDIAN_PROFILE_PICTURE_GALLERY:
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        if (selectedImageUri != null) {
                            // The request code decides both the cache file name and the role flag,
                            // so a student pick goes to a different crop file than a guardian
                            // pick.
                            String destinationFileName = requestCode == REQUEST_PROFILE_PICTURE_GALLERY ? "cropped_profile.jpg" : "cropped_guardian.jpg";
                            boolean isProfilePicture = requestCode == REQUEST_PROFILE_PICTURE_GALLERY;
                            startCrop(selectedImageUri, destinationFileName, isProfilePicture);
                        }
                    }
                    break;

                case REQUEST_PROFILE_PICTURE_CAMERA:
                case REQUEST_GUARDIAN_PROFILE_PICTURE_CAMERA:
                    // ACTION_IMAGE_CAPTURE without an output URI returns only a small thumbnail in
                    // the "data" extra. That thumbnail is saved to a file here because UCrop needs
                    // a URI. A result without an intent or extras is ignored, as in the gallery case.
                    if (data == null || data.getExtras() == null) {
                        break;
                    }
                    // The thumbnail goes to FileUtils under a temp name per role. The returned URI
                    // then goes through the same crop step as a gallery pick.
                    Bitmap photo = (Bitmap) data.getExtras().get("data");
                    String fileName = requestCode == REQUEST_PROFILE_PICTURE_CAMERA ? "temp_profile.jpg" : "temp_guardian.jpg";
                    Uri imageUri = FileUtils.saveBitmapToFile(this, photo, fileName);
                    String destinationFileName = requestCode == REQUEST_PROFILE_PICTURE_CAMERA ? "cropped_profile.jpg" : "cropped_guardian.jpg";
                    boolean isProfilePicture = requestCode == REQUEST_PROFILE_PICTURE_CAMERA;
                    startCrop(imageUri, destinationFileName, isProfilePicture);
                    break;

                case REQUEST_PROFILE_PICTURE_CROP:
                case REQUEST_GUARDIAN_PROFILE_PICTURE_CROP:
                    // Handle result from UCrop
                    final Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        try {
                            // Decoding the cropped file serves only as a check. If it throws, the
                            // catch shows a toast and neither the URI nor the image view changes.
                            MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                            // Only the URI matching the crop code is replaced and the other
                            // picture's pending URI is kept, so both pictures can be chosen before
                            // one upload.
                            if (requestCode == REQUEST_PROFILE_PICTURE_CROP) {
                                // Update student's profile picture
                                profilePictureUri = resultUri;
                                Glide.with(this)
                                        .load(resultUri)
                                        .placeholder(R.drawable.student_avatar)
                                        .error(R.drawable.student_avatar)
                                        .into(profileImageView);
                            } else {
                                // Update guardian's profile picture
                                guardianProfilePictureUri = resultUri;
                                Glide.with(this)
                                        .load(resultUri)
                                        .placeholder(R.drawable.student_avatar)
                                        .error(R.drawable.student_avatar)
                                        .into(guardianProfileImageView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, "Failed to load cropped image", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Upload both profile pictures to the API.
     */
    private void uploadProfilePictures() {
        // Show progress overlay
        showProgressOverlay();

        // Initialize Retrofit API Service
        ApiService apiService = RetrofitClient.getClient(this).create(ApiService.class);

        // Create request bodies for both profile pictures
        MultipartBody.Part profilePicturePart = null;
        // Each part stays null when its picture wasn't changed. The call is made with whatever is
        // set, even when both are null.
        MultipartBody.Part guardianProfilePicturePart = null;

        try {
            // Student's profile picture
            if (profilePictureUri != null) {
                String profilePicturePath = FileUtils.getPath(this, profilePictureUri);
                // The overlay must be hidden before returning here, since no request is sent and
                // no callback would hide it.
                if (profilePicturePath == null) {
                    hideProgressOverlay();
                    Toast.makeText(this, "Failed to get Profile Picture path", Toast.LENGTH_SHORT).show();
                    return;
                }
                File profilePictureFile = new File(profilePicturePath);
                // The file is sent under the form field profile_picture with its own name, e.g.
                // cropped_profile.jpg.
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), profilePictureFile);
                profilePicturePart = MultipartBody.Part.createFormData("profile_picture", profilePictureFile.getName(), requestFile);
            }

            // Guardian's profile picture
            if (guardianProfilePictureUri != null) {
                String guardianProfilePicturePath = FileUtils.getPath(this, guardianProfilePictureUri);
                if (guardianProfilePicturePath == null) {
                    hideProgressOverlay();
                    Toast.makeText(this, "Failed to get Guardian Profile Picture path", Toast.LENGTH_SHORT).show();
                    return;
                }
                File guardianProfilePictureFile = new File(guardianProfilePicturePath);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), guardianProfilePictureFile);
                // The guardian picture goes under the form field guardians_profile_picture, also
                // named after its file.
                guardianProfilePicturePart = MultipartBody.Part.createFormData("guardians_profile_picture", guardianProfilePictureFile.getName(), requestFile);
            }

            // Make the API call
            SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
            String token = sharedPreferences.getString("TOKEN", "");
            // The token is read only after both parts are built, so a path failure above returns
            // before any request is made.
            Call<JsonObject> call = apiService.updateProfile(token, profilePicturePart, guardianProfilePicturePart);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    hideProgressOverlay();
                    // On success the profile refresh is only started, not awaited, before the
                    // Dashboard opens and this activity finishes.
                    if (response.isSuccessful()) {
                        Toast.makeText(SettingsActivity.this, "Profile pictures updated successfully!", Toast.LENGTH_SHORT).show();

                        // Refresh the user profile
                        fetchUserProfile();

                        // Redirect to Dashboard
                        Intent intent = new Intent(SettingsActivity.this, Dashboard.class);
                        startActivity(intent);
                        finish(); // Finish the current activity
                    } else {
                        // A non-2xx reply keeps the activity and the chosen pictures, so the user
                        // can press upload again.
                        Toast.makeText(SettingsActivity.this, "Failed to update profile pictures", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Network-level failures end here with the overlay hidden and the picked URIs
                    // kept for another attempt.
                    hideProgressOverlay();
                    Toast.makeText(SettingsActivity.this, "Error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // Any exception while building the parts or enqueuing the call ends the attempt here,
            // with the overlay hidden so the screen is usable again.
            hideProgressOverlay();
            e.printStackTrace();
            Toast.makeText(this, "An error occurred while preparing the file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Show the progress overlay.
     */
    private void showProgressOverlay() {
        progressOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress overlay.
     */
    private void hideProgressOverlay() {
        progressOverlay.setVisibility(View.GONE);
    }

    /**
     * Fetch the user profile from the API.
     */
    private void fetchUserProfile() {
        UserDataManager userDataManager = UserDataManager.getInstance(this);
        SharedPreferences sharedPreferences = getSharedPreferences("APP_PREFS", MODE_PRIVATE);
        String token = sharedPreferences.getString("TOKEN", "");

        // With no stored token the refresh is skipped. Success needs no handling here, and only a
        // failure is shown, as a toast.
        if (!token.isEmpty()) {
            userDataManager.fetchUserProfile(token, new UserDataManager.FetchUserCallback() {
                @Override
                public void onSuccess(UserResponse.UserData userData) {
                }

                @Override
                public void onFailure(String errorMessage) {
                    Toast.makeText(SettingsActivity.this, "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
