package info.solritra.markazuzzaitunah;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page named by EXTRA_URL and can send it to the system print dialog.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "extra_url";
    private WebView webView;
    private FrameLayout progressOverlay;
    private Toolbar toolbar;

    /**
     * Static, set by the caller before launch; the first finished load that prints clears it.
     */
    public static boolean SHOULD_PRINT = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Initialize WebView and progress overlay
        webView = findViewById(R.id.webView);
        progressOverlay = findViewById(R.id.progress_overlay);

        // Setup toolbar
        setupToolbar();

        // Configure WebView
        configureWebView();

        // Get the URL from the intent
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no URL the overlay stays hidden and nothing is loaded.
        if (url != null) {
            // Show the progress overlay
            progressOverlay.setVisibility(View.VISIBLE);

            // Hide the overlay and optionally print once the page has loaded
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressOverlay.setVisibility(View.GONE); // Hide progress overlay after loading
                    // onPageFinished can fire more than once, for example on redirects, so the
                    // flag is cleared before printing and the page prints once.
                    if (SHOULD_PRINT){
                        SHOULD_PRINT = false;
                        printWebPage();
                    }
                }
            });

            // Delay loading the page
            new Handler(Looper.getMainLooper()).postDelayed(() -> webView.loadUrl(url), 500); // Delay for half a second
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> {
            finish(); // Handle back press
        });
    }

    /**
     * Wide viewport plus overview mode fits wide pages to the screen; pinch zoom is kept while the
     * on-screen zoom buttons are hidden.
     */
    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); // Allow JavaScript
        webSettings.setBuiltInZoomControls(true); // Built-in zoom, which pinch gestures use
        webSettings.setDisplayZoomControls(false); // Hide zoom controls
        webSettings.setUseWideViewPort(true); // Support wide viewport
        webSettings.setLoadWithOverviewMode(true); // Fit content to screen width
        webSettings.setSupportZoom(true); // Enable zoom
    }

    /**
     * The print adapter reads the WebView as it is now, so it must run after the page has finished
     * loading.
     */
    private void printWebPage() {
        // Get print manager
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        // Create and configure PrintDocumentAdapter
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");

        PrintAttributes.Builder builder = new PrintAttributes.Builder();
        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);
        // Asks for A4 with zero minimum margins; the printer can still apply its own margins.
        builder.setMinMargins(PrintAttributes.Margins.NO_MARGINS);

        // Set print properties
        printManager.print("WebPage", printAdapter, builder.build());
    }

}
