package norraren.app.futurepia.messenger.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;

/**
 * Shows the page whose address the caller hands over in "LinkedUrl" (chat links, fork links and
 * app links). The toolbar shows the page title once it is known; back goes back in the page
 * history before leaving the screen.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView = null;
    private ProgressBar progressBar = null;
    private TextView titleText = null;

    private String linkedUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // A missing or empty address leaves nothing to show.
        linkedUrl = getIntent().getStringExtra("LinkedUrl");
        if (linkedUrl == null || linkedUrl.isEmpty()) {
            finish();
            return;
        }

        setupToolbar();
        setupWebView();
        webView.loadUrl(linkedUrl);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = actionBar.getCustomView();

            ViewGroup.LayoutParams params = customView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);

            // Until the page reports its title, the address stands in the toolbar.
            titleText = customView.findViewById(R.id.title);
            titleText.setText(linkedUrl);

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links inside the page open here rather than in another browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                String title = view.getTitle();
                if (titleText != null && title != null && !title.isEmpty()) {
                    titleText.setText(title);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
