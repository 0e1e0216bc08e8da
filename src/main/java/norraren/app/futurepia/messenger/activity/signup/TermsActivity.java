/*
 * Shows the terms-of-use web page in a WebView, choosing the page's language query value from the
 * app language setting. onCreate must call initWebView before loadTermsUrl, because loadTermsUrl
 * uses the webView field, which is null until then. The toolbar title depends on a boolean intent
 * extra telling whether the screen was opened from the service-center menu.
 */
package norraren.app.futurepia.messenger.activity.signup;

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

public class TermsActivity extends AppCompatActivity
{
    private Toolbar toolbar;
    private WebView webView = null;

    private boolean isServiceCenterFlag() {
        return readServiceCenterFlag();
    }

    /**
     * Returns false when there is no intent, no extras, or no "is_from_service_center_menu" key,
     * so a plain launch gets the default terms title.
     */
    private boolean readServiceCenterFlag() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return extras.getBoolean("is_from_service_center_menu", false);
            }
        }

        return false;
    }

    private void loadTermsUrl()
    {
        // Setting a plain WebViewClient makes link taps load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());

        // Same language mapping as the tabbed terms screen: Korean, simplified Chinese, Japanese
        // and Vietnamese get their own codes, and anything else loads the "en" page.
        if(AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.KOREA.getLanguage())){
            webView.loadUrl("https://terms.example/info/m_agree?lang=ko");
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.SIMPLIFIED_CHINESE.getLanguage())){
            webView.loadUrl("https://terms.example/info/m_agree?lang=zh");
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals(Locale.JAPANESE.getLanguage())){
            webView.loadUrl("https://terms.example/info/m_agree?lang=ja");
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals("vi")){
            webView.loadUrl("https://terms.example/info/m_agree?lang=vi");
        } else {
            webView.loadUrl("https://terms.example/info/m_agree?lang=en");
        }
    }

    private void initWebView(){
        webView = (WebView) findViewById(R.id.webView);
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final View customNav = getSupportActionBar().getCustomView();
        final ViewGroup.LayoutParams p = customNav.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(p);

        final TextView title = (TextView)toolbar.findViewById(R.id.title);
        final View back = toolbar.findViewById(R.id.back);

        // Service-center launches show the account-link terms-of-service title; all others show
        // the general terms title.
        title.setText(isServiceCenterFlag() ? R.string.account_link_terms_terms_of_service : R.string.terms_title);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        AppUtils.applyLanguageSetting(this);

        initWebView();
        setupToolbar();

        loadTermsUrl();
    }

    @Override
    protected void onDestroy() {
        // Drops the WebView reference before the activity is torn down.
        webView = null;
        super.onDestroy();
    }
}
