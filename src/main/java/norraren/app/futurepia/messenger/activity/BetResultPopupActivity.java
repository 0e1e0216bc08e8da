/*
 * Shows a popup with a contest's result. onCreate reads a Cart and a turn number from the "bundle"
 * extra, then fills the title, up to three winner fields and a vote total from them, and wires
 * three buttons. The close and do-not-show buttons both finish the popup, and do-not-show first
 * stores the current turn in preferences. The winner button opens the winner list on top of the
 * popup.
 */
package norraren.app.futurepia.messenger.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.betting.WinnerListActivity;
import norraren.app.futurepia.messenger.model2.Cart;
import norraren.app.futurepia.messenger.model2.Product;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

public class BetResultPopupActivity extends AppCompatActivity {

    /**
     * Filled from the intent bundle in onCreate and used by both the title and the do-not-show
     * button; Bundle.getInt leaves it 0 when the key is absent.
     */
    private int contestTurn;

    private void showContestResult(Cart oContestResult) {

        if (AppUtils.getLanguageSetting(getApplicationContext()).equals(Locale.KOREA.getLanguage())) {
            ((ImageView)findViewById(R.id.iv_congrats)).setImageResource(R.drawable.img_event_ko);
        } else {
            ((ImageView)findViewById(R.id.iv_congrats)).setImageResource(R.drawable.img_event_en);
        }

        ((TextView)findViewById(R.id.tv_turn)).setText(String.format(getString(R.string.bet_result_turn), contestTurn));
        // Each item's quantity is taken as its place. Places 1 to 3 put the item's stock into the
        // matching winner field and any other value is skipped. A later item with the same place
        // overwrites the earlier text.
        for ( Product winnerItem : oContestResult.getItems()) {
            int iIdx = winnerItem.getQuantity();
            switch (iIdx) {
                case 1 :
                    ((TextView)findViewById(R.id.tv_winner_1)).setText(String.valueOf(winnerItem.getStock()));
                    break;
                case 2 :
                    ((TextView)findViewById(R.id.tv_winner_2)).setText(String.valueOf(winnerItem.getStock()));
                    break;
                case 3 :
                    ((TextView)findViewById(R.id.tv_winner_3)).setText(String.valueOf(winnerItem.getStock()));
                    break;
            }
        }
        // The count is shown in units of 10000, floored to two decimals: 12345678 becomes
        // 1234.5678, is cut to 1234.56 and is formatted as "1,234.56".
        BigDecimal dtTotalCount = new BigDecimal(oContestResult.getCount());
        dtTotalCount = dtTotalCount.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_FLOOR);
        ((TextView)findViewById(R.id.tv_vote_total_amount)).setText(new DecimalFormat("#,###.##").format(dtTotalCount));
    }

    private void setButtonListeners() {

        findViewById(R.id.ll_do_not_show).setOnClickListener(new View.OnClickListener() { //Do not show any more
            @Override
            public void onClick(View v) {
                // Saves the turn on screen under "last_show_turn_no" before the popup closes.
                Prefs.putIntPref(BetResultPopupActivity.this, "last_show_turn_no", contestTurn);
                finish();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.ll_go_winner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BetResultPopupActivity.this, WinnerListActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setStatusBarTransparent(this);

        setContentView(R.layout.activity_bet_result_popup);
        AppUtils.setFullScreen(this);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException e) {
            LogUtils.logException("BetResultPopupActivity", e);
        }

        try {
            // A missing "bundle" extra or Cart raises NullPointerException, which the catch turns
            // into finish(). The button listeners below are still attached, because finish() does
            // not return early.
            Bundle oBundle = getIntent().getBundleExtra("bundle");
            Cart oContestResult = oBundle.getParcelable("contest_result");
            contestTurn = oBundle.getInt("contest_turn");
            showContestResult(oContestResult);
        } catch (NullPointerException e) {
            e.printStackTrace();
            finish();
        }

        setButtonListeners();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Passing 0 for both animations suppresses the transition animation as the popup leaves.
        overridePendingTransition(0,0);
    }
}
