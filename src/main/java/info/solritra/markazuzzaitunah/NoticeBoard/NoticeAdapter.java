/*
 * Binds a list of notices to rows that show a formatted creation date and a title. In list mode a
 * row also gets a button that opens a dialog with the HTML description and, when the notice names
 * a file, a button that downloads it; dashboard mode hides both buttons. A download runs in an
 * AsyncTask that copies the file into the app's external Downloads folder while the host's
 * progress overlay is shown. It then opens the saved file through a FileProvider content URI.
 */
package info.solritra.markazuzzaitunah.NoticeBoard;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import info.solritra.markazuzzaitunah.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    private Context context;
    /**
     * The adapter keeps this very list, and updateData clears and refills it in place, so the
     * caller must pass a mutable list, as NoticeBoard does with a new ArrayList.
     */
    private List<NoticeDataModel> noticeList;
    /**
     * Must be non-null before any download starts, because the task's pre and post steps change
     * its visibility without a check.
     */
    private View progressOverlay; // Progress overlay passed from NoticeBoard
    /**
     * Set by the four-argument constructor; the dashboard passes true.
     */
    private Boolean isDashboard = false;

    public NoticeAdapter(Context context, List<NoticeDataModel> noticeList, View progressOverlay) {
        this.context = context;
        this.noticeList = noticeList;
        this.progressOverlay = progressOverlay;
    }

    /**
     * The flag must not be null, since onBindViewHolder unboxes it in a plain if.
     */
    public NoticeAdapter(Context context, List<NoticeDataModel> noticeList, View progressOverlay, Boolean isDashboard) {
        this.context = context;
        this.noticeList = noticeList;
        this.progressOverlay = progressOverlay;
        this.isDashboard = isDashboard;
    }

    @NonNull
    @Override
    public NoticeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.notice_item, parent, false);
        return new NoticeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NoticeViewHolder holder, int position) {
        NoticeDataModel notice = noticeList.get(position);

        // Format date to DD-MM-YYYY
        holder.tvDate.setText(formatDate(notice.getCreated_at()));

        holder.tvNoticeTitle.setText(notice.getTitle());

        // Visibility is set in both branches because RecyclerView reuses holders, and a row bound
        // earlier in the other state would otherwise keep its old button.
        if (isDashboard) {
            holder.btnViewNotice.setVisibility(View.GONE);
        } else {
            holder.btnViewNotice.setVisibility(View.VISIBLE);
            holder.btnViewNotice.setOnClickListener(v -> {
                showNoticeDialog(notice); // Show the dialog with notice details
            });
        }

        // The download button shows only outside the dashboard and only for a non-null, non-empty
        // file path; every other case hides it.
        if(notice.getFile()!=null && !notice.getFile().isEmpty() && !isDashboard){
            holder.btnDownloadFile.setVisibility(View.VISIBLE);

            holder.btnDownloadFile.setOnClickListener(v -> {
                // The file path is appended to the base URL resource after "storage/", so a file
                // of "notices/a.pdf" gives a URL ending in "storage/notices/a.pdf", and the saved
                // name becomes "a.pdf".
                String fileUrl = context.getString(R.string.base_url) + "storage/" + notice.getFile();
                new DownloadFileTask().execute(fileUrl);
            });
        }else{
            holder.btnDownloadFile.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    /**
     * Method to update data in the adapter
     */
    public void updateData(List<NoticeDataModel> newNoticeList) {
        // Clearing first means that passing the adapter's own list object here would leave it
        // empty, so the new list must be a different object.
        this.noticeList.clear();
        this.noticeList.addAll(newNoticeList);
        notifyDataSetChanged();
    }

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvNoticeTitle;
        Button btnViewNotice, btnDownloadFile;

        public NoticeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvNoticeTitle = itemView.findViewById(R.id.tvNoticeTitle);
            btnViewNotice = itemView.findViewById(R.id.btnViewNotice);
            btnDownloadFile = itemView.findViewById(R.id.btnDownloadFile);
        }
    }

    /**
     * Method to show the notice details in a dialog
     */
    private void showNoticeDialog(NoticeDataModel notice) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_notice);
        // The transparent background leaves only what the dialog_notice layout draws, and a dim of
        // 0.8 darkens the screen behind it strongly.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.8f);
        dialog.setCancelable(true);

        // Initialize views
        TextView tvNoticeTitle = dialog.findViewById(R.id.tvNoticeTitle);
        TextView tvNoticeDetails = dialog.findViewById(R.id.tvNoticeDetails);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);

        // Populate data from notice object
        tvNoticeTitle.setText(notice.getTitle());
        String description = notice.getDescription();
        if (description != null && !description.isEmpty()) {
            // The description is read as HTML, so tags such as <b> or <p> are rendered rather than
            // shown as text.
            tvNoticeDetails.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvNoticeDetails.setText("No description to show.");
        }


        // Set actions
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // Force dialog height to 50% of screen height
        Window window = dialog.getWindow();
        if (window != null) {
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // For example, a screen 2400 pixels tall gives a dialog 1200 pixels high at full
            // width.
            int dialogHeight = (int) (screenHeight * 0.5); // 50% of screen height
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        }

        dialog.show();
    }

    /**
     * Expects timestamps such as "2024-03-07T10:15:30.123456Z" and returns "07-03-2024". A null
     * input throws, and text that does not start with such a date and time returns null.
     */
    public String formatDate(String dateStr) {
        // Remove 'Z' from the end of the string if it exists
        if (dateStr.endsWith("Z")) {
            dateStr = dateStr.substring(0, dateStr.length() - 1);
        }

        String inputFormat = "yyyy-MM-dd'T'HH:mm:ss"; // The fraction stays unread: S counts milliseconds, so 6 digits added up to 16 minutes
        String outputFormat = "dd-MM-yyyy"; // Desired output format

        // Both formats use the device's default time zone, so the date is read and written in the
        // same zone and comes out as the text gives it: "2024-03-07T23:30:00Z" still yields
        // 07-03-2024.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
        SimpleDateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

        // Parsing is lenient by default, so an out-of-range field rolls over instead of failing;
        // month 13 of 2024 comes out as 01-2025.
        try {
            // Parse the date using the input format
            Date date = inputDateFormat.parse(dateStr);
            // Return the formatted date
            return outputDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null; // Return null if there's an error parsing the date
        }
    }

    /**
     * AsyncTask to handle file download
     */
    private class DownloadFileTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This runs on the UI thread before the background work, and onPostExecute hides the
            // overlay again on both success and failure.
            progressOverlay.setVisibility(View.VISIBLE);  // Show progress overlay
        }

        @Override
        protected String doInBackground(String... params) {
            String fileUrl = params[0];
            Log.d("DownloadFileTask", "File URL: " + fileUrl);
            // Everything after the last slash becomes the local name, so a later download with the
            // same name replaces the earlier file, because FileOutputStream truncates it.
            String fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);  // Get file name
            // App-specific external storage needs no storage permission, and the folder is created
            // on first use.
            File directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (directory != null && !directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(directory, fileName);

            try {
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                // If the host cannot be reached this throws, so the catch returns null before any
                // local file is opened.
                connection.connect();

                // Input from the URL and output to local file, both closed however the copy ends
                try (InputStream input = new BufferedInputStream(url.openStream());
                     FileOutputStream output = new FileOutputStream(file)) {
                    // The copy goes in 1 KB chunks, and writing only count bytes keeps a short
                    // last read from adding stale bytes left in the buffer.
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                }

                // The absolute path reaches onPostExecute on the UI thread, where null means any
                // failure, including one midway through the copy that leaves a partial file on
                // disk.
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressOverlay.setVisibility(View.GONE);  // Hide progress overlay
            if (result != null) {
                Toast.makeText(context, "File downloaded to: " + result, Toast.LENGTH_LONG).show();

                // Provide a content URI to the file using FileProvider
                Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(result));

                // Grant temporary read permission
                context.grantUriPermission(context.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // getUriForFile above throws unless a provider with the package name plus
                // ".fileprovider" as its authority is declared and its paths cover the Downloads
                // folder used here.
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.setDataAndType(fileUri, getMimeType(fileUri));
                // This flag gives read access on the content URI to the app that handles the view
                // intent.
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The file stays saved when no installed app opens its type.
                try {
                    context.startActivity(openFileIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "Failed to download file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Get MIME type based on URI
     */
    private String getMimeType(Uri uri) {
        String mimeType;
        // FileProvider URIs use the content scheme, so downloads take this branch and ask the
        // provider for the type; the other branch maps the URL's extension, lowercased, so
        // "Report.PDF" looks up "pdf".
        if (uri.getScheme().equals("content")) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }
}
