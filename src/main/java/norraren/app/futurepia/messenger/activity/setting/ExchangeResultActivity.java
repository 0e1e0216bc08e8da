/*
 * Shows the summary of an exchange request from values passed in the intent. A boolean extra sets
 * the direction, which decides the unit labels and which of two notices is visible. Every way out
 * of the screen sends the broadcast that ExchangeActivity listens for to reset its request form,
 * then closes: the toolbar back button, the confirm button and the system back key. The fee line
 * always shows a fixed amount.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.LogUtils;

public class ExchangeResultActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    private TextView quantityPiaView = null;
    private TextView feeSnacView = null;
    private TextView totalView = null;
    private TextView piaUnitView = null;
    private TextView feeSnacUnitView = null;
    private TextView totalUnitView = null;
    private TextView snacToPiaNotice = null;
    private TextView piaToSnacNotice = null;
    private boolean isPiaToSnac = false;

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
        View back = toolbar.findViewById(R.id.back);

        // The back button broadcasts the refresh action before finishing, just like the confirm
        // button and onBackPressed.
        title.setText(R.string.my_wallet_exchange_request);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.exchangeactivity.refresh");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_result);

        // The views are bound before the extras are applied, because applyResultExtras writes into
        // the bound fields.
        setupToolbar();
        bindViews();
        applyResultExtras();
        setupConfirmButton();

    }

    private void bindViews() {
        quantityPiaView = (TextView) findViewById(R.id.tv_exchange_quantity_pia);
        feeSnacView = (TextView) findViewById(R.id.tv_exchange_fee_snac);
        totalView = (TextView) findViewById(R.id.tv_exchange_quantity_total);
        piaUnitView = (TextView) findViewById(R.id.tv_exchange_quantity_pia_unit);
        feeSnacUnitView = (TextView) findViewById(R.id.tv_exchange_fee_snac_unit);
        totalUnitView = (TextView) findViewById(R.id.tv_exchange_quantity_total_unit);
        snacToPiaNotice = (TextView)findViewById(R.id.tv_exchange_result_notation_snac_to_pia);
        piaToSnacNotice = (TextView)findViewById(R.id.tv_exchange_result_notation_pia_to_snac);

        // The fee is a fixed value built from a string, not read from the intent. With the
        // "#,###.##" pattern, 1000 is shown as "-1,000" in a locale that groups with commas.
        BigDecimal feePiaOne = new BigDecimal(String.valueOf(1000));
        feeSnacView.setText("-" + new DecimalFormat("#,###.##").format(feePiaOne));
    }

    private void applyResultExtras() {
        // With no extras at all, the amounts, units and notices keep their layout defaults.
        if (getIntent().getExtras() != null) {
            String moneyString = getIntent().getStringExtra("exchange_money");
            String toAmount = getIntent().getStringExtra("expected_amount_after_exchange_money");
            // A missing extra gives false, which selects the SNAC-to-PIA labels below.
            isPiaToSnac = getIntent().getBooleanExtra("exchange_money_unit", false);

            // Each amount string is shown as received, with no parsing or reformatting, and a
            // missing one leaves its text unchanged.
            if (moneyString != null) {
                quantityPiaView.setText(moneyString);
            }
            if (toAmount != null) {
                totalView.setText(toAmount);
            }

            // True means PIA to SNAC: source PIA and total SNAC. False means SNAC to PIA: source
            // SNAC and total PIA. The fee unit is SNAC in both cases, and only the matching notice
            // is made visible.
            if (isPiaToSnac) {
                piaUnitView.setText(getString(R.string.my_wallet_exchange_pia));
                feeSnacUnitView.setText(getString(R.string.my_wallet_exchange_snac));
                totalUnitView.setText(getString(R.string.my_wallet_exchange_snac));

                snacToPiaNotice.setVisibility(View.GONE);
                piaToSnacNotice.setVisibility(View.VISIBLE);
            } else {
                piaUnitView.setText(getString(R.string.my_wallet_exchange_snac));
                feeSnacUnitView.setText(getString(R.string.my_wallet_exchange_snac));
                totalUnitView.setText(getString(R.string.my_wallet_exchange_pia));

                snacToPiaNotice.setVisibility(View.VISIBLE);
                piaToSnacNotice.setVisibility(View.GONE);
            }
        }
    }

    private void setupConfirmButton() {
        View confirm_btn = findViewById(R.id.btn_confirm);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This broadcast goes to ExchangeActivity's refresh receiver, which resets the
                // request form.
                Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.exchangeactivity.refresh");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key also sends the refresh broadcast, and finish is called directly
        // instead of the default back handling.
        Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.exchangeactivity.refresh");
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("ExchangeResultActivity","onDestory()");
        // The view references are cleared before the superclass teardown.
        toolbar = null;
        quantityPiaView = null;
        feeSnacView = null;
        totalView = null;
        piaUnitView = null;
        feeSnacUnitView = null;
        totalUnitView = null;
        snacToPiaNotice = null;
        piaToSnacNotice = null;

        super.onDestroy();
    }
}
