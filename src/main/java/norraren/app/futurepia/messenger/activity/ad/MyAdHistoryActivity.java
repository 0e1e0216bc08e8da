/*
 * Shows ad summary counters for the account key stored by UserManager. onCreate sets the layout,
 * installs a custom toolbar, makes the top status view open MyAdRegisterHistoryActivity, and then
 * sends one ad-info request through a new AdManager. The response listener reads the parsed result
 * back from that same AdManager. When handling reports success and an ad_info entry is present,
 * four string fields of that FileInfo are written into four counters. onResume only calls super,
 * so the counters are fetched once per activity instance.
 */
package norraren.app.futurepia.messenger.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.file.FileInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.request.ad.AdManager;
import norraren.app.futurepia.messenger.request.ad.model.AdInfoRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyAdHistoryActivity extends AppCompatActivity {

    /**
     * Builds and sends the ad-info request. The same AdManager is handed to the listener because
     * the listener later reads the sent request, and its parsed result, from that object.
     */
    private void loadMyAdInfo() {
        AdInfoRequest adInfoInfo = new AdInfoRequest();
        adInfoInfo.setKey(new UserManager().getKey(this));
        adInfoInfo.setPeriod("");

        AdManager adManager = new AdManager();

        adManager.requestMyAdInfo(adInfoInfo, createMyAdInfoHandler(adManager));
    }

    /**
     * The listener's outcome shows only in the views. Any exception during handling is logged
     * through LogUtils, and the counters keep their current text. That includes a
     * ClassCastException when ad_info is not a FileInfo.
     */
    private ResponseListener createMyAdInfoHandler(AdManager adManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam cmdParam = adManager.getRequest();
                    boolean success = cmdParam.handleResponse(MyAdHistoryActivity.this,
                            response, CmdParam.ResultTiming.WHEN_SUCESS, true);
                    // A failed handleResponse or a missing ad_info entry leaves the layout's
                    // existing text in place.
                    if (success) {
                        ParamMap params = cmdParam.getResult();
                        FileInfo myAdInfo = (FileInfo) params.get("ad_info");
                        if (myAdInfo != null) {
                            showMyAdInfo(myAdInfo);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(MyAdHistoryActivity.this, "MyAdHistoryActivity", e, "getMyAdInfoHandler");
                }
            }
        };
    }

    /**
     * Fills four counters, passing each field through AppUtils.formatDecimal: mime type to total
     * profit, file name to registered count, URL to total ad count, and thumbnail URL to view
     * count. A null or empty field skips only its own view, so each counter is updated
     * independently.
     */
    private void showMyAdInfo(FileInfo adInfo) {
        TextView totalProfit = (TextView) findViewById(R.id.total_profit);
        String content = adInfo.getMimeType();
        if (content != null && !content.isEmpty()) {
            totalProfit.setText(AppUtils.formatDecimal(adInfo.getMimeType()));
        }

        TextView registerAdCount = (TextView) findViewById(R.id.register_my_ad_count);
        String fileSize = adInfo.getFileName();
        if (fileSize != null && !fileSize.isEmpty()) {
            registerAdCount.setText(AppUtils.formatDecimal(adInfo.getFileName()));
        }

        TextView totalMyAdCount = (TextView) findViewById(R.id.total_my_ad_count);
        String fileUrl = adInfo.getUrl();
        if (fileUrl != null && !fileUrl.isEmpty()) {
            totalMyAdCount.setText(AppUtils.formatDecimal(adInfo.getUrl()));
        }

        TextView totalViewAdCount = (TextView) findViewById(R.id.total_view_ad_count);
        String thumbnailUrl = adInfo.getThumbnailUrl();
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
            totalViewAdCount.setText(AppUtils.formatDecimal(adInfo.getThumbnailUrl()));
        }
    }

    /**
     * Tapping the top status view starts MyAdRegisterHistoryActivity on top of this screen, with
     * no extras.
     */
    private void setupRegisterHistoryClick() {
        View view = findViewById(R.id.status_register_view_top);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAdHistoryActivity.this, MyAdRegisterHistoryActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Replaces the toolbar contents with toolbar_layout_default, stretched to match the parent in
     * both directions, sets its title, and wires its back view to finish(). If getSupportActionBar
     * returns null, none of this runs.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);

            View layout = actionBar.getCustomView();
            ViewGroup.LayoutParams lp = layout.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(lp);
            TextView titleText = layout.findViewById(R.id.title);
            titleText.setText(getString(R.string.ad_my_history_title));

            layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before the setup calls, because each of them looks its views up
        // by id in this layout.
        setContentView(R.layout.activity_my_ad_history);

        setupToolbar();
        setupRegisterHistoryClick();
        loadMyAdInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
