/*
 * Shows the privacy policy in a WebView, choosing the page's lang parameter from the app's
 * language code. The toolbar title depends on whether the screen was opened from the
 * service-center menu. onCreate calls AppUtils.applyLanguageSetting, then finds the WebView,
 * builds the toolbar and loads the page. That order matters because loadPolicyUrl uses the webView
 * field that initWebView fills.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private Toolbar toolbar = null;
    private WebView webView = null;

    /**
     * Returns false when there is no intent, no extras or no flag, so the signup title is the
     * default.
     */
    private boolean isFromServiceCenter() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                return bundle.getBoolean("is_from_service_center_menu", false);
            }
        }

        return false;
    }

    /** 개인정보 보호 정책 URL 설정
     *
     */
    private void loadPolicyUrl() {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());

        // The language code is checked against Korean, simplified Chinese, Japanese and "vi" in
        // turn. Any other code, e.g. "fr", falls through to the English page.
        if (AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.KOREA.getLanguage())) {//Korea
            webView.loadUrl("https://privacy.example/info/m_person_save?lang=ko");
        } else {
            if (AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {//Chinese
                webView.loadUrl("https://privacy.example/info/m_person_save?lang=zh");
            } else {
                if (AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.JAPANESE.getLanguage())) {//Japanese
                    webView.loadUrl("https://privacy.example/info/m_person_save?lang=ja");
                } else {
                    if (AppUtils.getLanguageCode(getApplicationContext()).equals("vi")) {//Vietnam
                        webView.loadUrl("https://privacy.example/info/m_person_save?lang=vi");
                    } else {//English
                        webView.loadUrl("https://privacy.example/info/m_person_save?lang=en");
                    }
                }
            }
        }

    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
    }

    private boolean isServiceCenterMenu() {
        return isFromServiceCenter();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backLayout = toolbar.findViewById(R.id.back);
        // The service-center flag picks the main-text title; otherwise the signup policy title is
        // used.
        title.setText(isServiceCenterMenu() ? R.string.auth_privacy_policy_main_text_title : R.string.auth_privacy_policy_title);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);

        AppUtils.applyLanguageSetting(this);

        // Has to run before loadPolicyUrl, which calls methods on webView.
        initWebView();
        setupToolbar();
        loadPolicyUrl();

    }

    @Override
    protected void onDestroy() {
        // Releases the WebView reference when the screen is destroyed.
        webView = null;

        super.onDestroy();
    }
}
