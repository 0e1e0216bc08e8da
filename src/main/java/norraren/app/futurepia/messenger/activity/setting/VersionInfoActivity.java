/*
 * Shows the installed and latest app versions and offers an update link when the server reports a
 * newer one. onCreate binds the views and the toolbar, then requestLatestVersion asks InfoManager
 * for the app version. The handler from createVersionHandler reads the "app_version" labeled
 * value, fills both version labels and sets up the update button. showCurrentVersion must run
 * before isUpdateAvailable, since both version fields are compared there and a null field means no
 * update. goUpdate opens a store or server URL and closes the screen.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model.misc.LabeledStrings;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class VersionInfoActivity extends AppCompatActivity
{
    private Toolbar toolbar = null;

    /**
     * Set from the package manager and from the server response; both are null until then, which
     * isUpdateAvailable treats as no update.
     */
    private String currentVersion = null;
    private String latestVersion = null;
    private TextView currentVersionView = null;
    private TextView latestVersionView = null;
    private TextView goUpdateTextView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_menu_version);
        AppUtils.applyLanguageSetting(this);

        // Views are bound before the request so the response handler can write into them.
        findViews();
        setupToolbar();
        initPlaceholder();
        requestLatestVersion();
    }

    private ResponseListener createVersionHandler(InfoManager infoManager) {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                LogUtils.logInfo("VersionInfoActivity", "## getAppVersionHandler");
                try
                {
                    // Reads back the CmdParam of the request this InfoManager sent.
                    CmdParam param = infoManager.getRequest();

                    // 스키마 검토하여 정상적인 json이면 Data 를 파싱 함.
                    if (param.handleResponse(VersionInfoActivity.this
                            , response
                            , CmdParam.ResultTiming.WHEN_SUCESS
                            , true))
                    {
                        // The first entry of the labeled value is the latest version, and the
                        // third is the update URL passed to goUpdate.
                        final LabeledStrings appVerOptionValue =
                                (LabeledStrings) param.getResult().getLabeled("app_version");

                        latestVersion = appVerOptionValue.getFirst();
                        latestVersionView.setText(getString(R.string.setting_menu_main_menu_latest_version
                                , latestVersion));

                        // Must run before isUpdateAvailable, which needs currentVersion.
                        showCurrentVersion();

                        View goUpdate = findViewById(R.id.go_update);
                        // When an update exists the button becomes clickable and the
                        // latest-version label is shown; otherwise its listener is removed, the
                        // default background is restored and the label is hidden.
                        if (isUpdateAvailable())
                        {
                            goUpdateTextView.setText(getString(R.string.setting_menu_main_menu_need_update));
                            goUpdate.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    goUpdate(appVerOptionValue.getThird());
                                }
                            });
                            goUpdate.setBackground(getResources().getDrawable(R.drawable.go_update_bg));

                            latestVersionView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            goUpdateTextView.setText(getString(R.string.setting_menu_main_menu_no_need_update));
                            goUpdate.setOnClickListener(null);
                            goUpdate.setBackground(getResources().getDrawable(R.drawable.go_update_default_bg));

                            latestVersionView.setVisibility(View.GONE);
                        }
                    }
                }
                catch(Exception e)
                {
                    // Errors while parsing, including a NumberFormatException from a non-numeric
                    // version part in isUpdateAvailable, are logged as connection errors and the
                    // screen keeps its earlier state.
                    LogUtils.logConnectError(VersionInfoActivity.this.getApplicationContext()
                            , "VersionInfoActivity"
                            , e
                            , "getAppVersionHandler");
                }
            }
        };
    }

    private void showCurrentVersion()
    {
        try
        {
            // versionName of this package; if the lookup fails the label is not set and
            // currentVersion stays null, so no update is offered.
            currentVersion = this.getApplication().getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
            currentVersionView.setText(getString(R.string.setting_menu_main_menu_current_version, currentVersion));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
    private void requestLatestVersion()
    {
        InfoManager infoManager = new InfoManager();
        infoManager.getAppVersion(createVersionHandler(infoManager));
    }

    private void goUpdate(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;

        // Without a server URL the store page for this package id is opened; otherwise the app's
        // language setting is appended as the lang query parameter.
        if(url == null || url.isEmpty())
        {
            data = Uri.parse("market://details?id=norraren.app.futurepia.messenger");
        }
        else
        {
            data = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("lang", AppUtils.getLanguageSetting(getApplicationContext()))
                    .build();
        }

        LogUtils.logInfo("VersionInfoActivity", "goUpdate : " + data.toString());

        intent.setData(data);
        startActivity(intent);

        // The version screen closes once the viewer has been launched.
        finish();
    }

    private void findViews()
    {
        this.goUpdateTextView = (TextView) findViewById(R.id.go_update_text);
        this.currentVersionView = (TextView) findViewById(R.id.current_version);
        this.latestVersionView = (TextView) findViewById(R.id.latest_version);
    }

    /**
     * Compares dot-separated parts as integers from left to right and decides at the first
     * difference. Only the latest version's parts are walked, and a part missing from the current
     * version counts as 0: current "1.2" against latest "1.2.1" gives true, "1.2.1" against "1.2"
     * gives false, and "1.10" against "1.9" gives false.
     */
    private boolean isUpdateAvailable()
    {
        if(currentVersion == null || latestVersion == null)
        {
            return false;
        }

        boolean result = false;
        String[] curVers = currentVersion.split("\\.");
        String[] latestVers = latestVersion.split("\\.");

        for(int i = 0 ; i < latestVers.length ; i++)
        {
            int latestVal = 0;
            try
            {
                latestVal = Integer.parseInt(latestVers[i]);
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
            }

            int curVersVal = 0;
            try
            {
                // The out-of-bounds catch leaves 0 when the current version has fewer parts; a
                // non-numeric part throws NumberFormatException, which reaches the response
                // handler's catch.
                curVersVal = Integer.parseInt(curVers[i]);
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
            }


            if(latestVal > curVersVal)
            {
                // 최신버전이 위에 있으면 업데이트 필요.
                result = true;
                break;
            }
            if(latestVal < curVersVal)
            {
                // 현재 버전이 더 높은 버전이면 업데이트 불필요.
                result = false;
                break;
            }

            // 같은 버전이면 다음 버전 비교.
        }

        return result;
    }

    private void initPlaceholder()
    {
    }

    private void setupToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A custom view replaces the default title and is stretched to fill the toolbar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customNav = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams layoutParams = customNav.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(layoutParams);

        TextView titleTextView = (TextView) toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);

        titleTextView.setText(R.string.setting_menu_main_menu_version);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The toolbar reference is dropped before the activity is torn down.
        LogUtils.logDebug("VersionInfoActivity", "onDestory()");
        toolbar = null;
        super.onDestroy();
    }

}
