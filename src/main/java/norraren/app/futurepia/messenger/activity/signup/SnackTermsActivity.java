/*
 * Shows three terms documents (terms of use, personal information and location-based service) as
 * swipeable pages with a matching tab row. onCreate inflates the layout, applies the language
 * setting, then builds the toolbar and the tabs. Each page URL carries a language code from
 * getLanguageCode. Pager and tabs are linked in both directions: a page change moves the selected
 * tab, and a selected tab moves the pager. The URL list and the tabs share positions, so they must
 * be added in the same order.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.wallet.adapter.TermsPagerAdapter;
import norraren.app.futurepia.messenger.util.AppUtils;

public class SnackTermsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Maps the app language to one of five query values by comparing it with the language part of
     * platform locales: Korean gives "ko", simplified Chinese "zh", Japanese "ja", and "vi" passes
     * through. Any other language, for example "fr", falls back to "en". Each branch calls
     * AppUtils.getLanguageCode again rather than reading it once.
     */
    private String getLanguageCode() {
        String result = "en";
        Locale koL = Locale.KOREA;
        Locale zhCN = Locale.SIMPLIFIED_CHINESE;
        Locale japL = Locale.JAPANESE;
        String viL = "vi";

        if(AppUtils.getLanguageCode(getApplicationContext()).equals(koL.getLanguage())){
            result = "ko";
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals(zhCN.getLanguage())){
            result = "zh";
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals(japL.getLanguage())){
            result = "ja";
        }else if(AppUtils.getLanguageCode(getApplicationContext()).equals(viL)){
            result = "vi";
        }
        return result;
    }

    private void setupTabs()
    {
        ArrayList<String> urlList = new ArrayList<>();
        // Index 0, 1 and 2 become pages 0, 1 and 2, so this order must match the tab order added
        // below.
        urlList.add("https://terms.example/info/m_agree?lang=" + getLanguageCode());
        urlList.add("https://terms.example/info/m_person_save?lang=" + getLanguageCode());
        urlList.add("https://terms.example/info/m_location?lang=" + getLanguageCode());

        ViewPager viewPager = findViewById(R.id.vp_snack_terms);
        TabLayout tabLayout = findViewById(R.id.tab_layout);

        TermsPagerAdapter adapter = new TermsPagerAdapter(this, urlList);
        viewPager.setAdapter(adapter);
        // Page-to-tab direction: swiping the pager selects the tab at the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Tabs are added by hand after the adapter is set, so the tab count (three) must match the
        // URL list size.
        TabLayout.Tab termsOfUse = tabLayout.newTab();
        termsOfUse.setText(R.string.snack_terms_terms_of_use);
        tabLayout.addTab(termsOfUse);

        TabLayout.Tab personalInfo = tabLayout.newTab();
        personalInfo.setText(R.string.snack_terms_personal_info);
        tabLayout.addTab(personalInfo);

        TabLayout.Tab locationBasedService = tabLayout.newTab();
        locationBasedService.setText(R.string.snack_terms_location_based_terms);
        tabLayout.addTab(locationBasedService);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-page direction: choosing a tab jumps the pager to that tab's position.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Sets the whole display-options mask in one call, then installs the custom toolbar layout
        // and turns custom display on.
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_snack_terms);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        final View customNav = getSupportActionBar().getCustomView();
        // Stretches the custom view to fill the toolbar in both directions; without this the
        // custom layout can be laid out smaller than the bar.
        final ViewGroup.LayoutParams p = customNav.getLayoutParams();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(p);

        // Title and back views are found through the toolbar because the custom layout was placed
        // inside it above.
        final TextView title = (TextView)toolbar.findViewById(R.id.title);
        final View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.snack_terms_title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snack_terms);
        // Runs before setupToolbar and setupTabs, which set string resources and read the language
        // code.
        AppUtils.applyLanguageSetting(this);

        setupToolbar();
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
