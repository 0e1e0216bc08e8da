/*
 * Runs the staking signup screen. It first loads the user's account balance, then lets the user
 * enter an amount, either typed or as a quarter, half, three quarters or all of that balance, and
 * pick a period. It checks the amount against the shown balance and then opens
 * PasswordInputActivity with request code 1123. When that screen returns OK with the amount,
 * period type, password and memo, onActivityResult builds a TransferRecord and submits it through
 * WalletManager.stakingFund. The balance reaches the rest of the class in two ways: the
 * userBlockInfo field set by the account handler, and the text of the balance view, which the
 * signup check parses back. A successful stake broadcasts an action, shows a toast and finishes
 * the screen.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.dto.TransferRecord;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class StakingSignupActivity extends AppCompatActivity {

    /**
     * Shown while the staking request runs and dismissed by both response handlers or by a non-OK
     * result. onDestroy nulls it, and every use checks for null, so a callback that arrives late
     * skips it.
     */
    private LoadingDialog progressDialog = null;
    /**
     * Account info from the account response. It stays null until that response succeeds with a
     * user_block_info entry, and the four fraction buttons do nothing while it is null.
     */
    private ChatAccounts userBlockInfo = null;

    /**
     * Parallel lists from the launching intent: months.get(i) and interestPercents.get(i) describe
     * the same period option, so interestPercents needs at least months.size() entries.
     */
    ArrayList<String> months = null;
    ArrayList<String> interestPercents = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, and setupPeriodSpinner needs months and
        // interestPercents to be non-null.
        Intent passedIntent = getIntent();
        months = passedIntent.getStringArrayListExtra("month");
        passedIntent.getStringArrayListExtra("fund_name");
        interestPercents = passedIntent.getStringArrayListExtra("percent_interest");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_staking_signup);

        progressDialog = new LoadingDialog(this);

        setupPeriodSpinner();
        setupToolbar();
        // Besides wiring the inputs, this starts the balance request, so the balance view and
        // userBlockInfo fill in later and not in this method.
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, such as the user backing out of the password screen, only hides the
        // loading dialog and submits nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // result of the password input started from goPasswordInput()
                case 1123:
                    if (data != null) {

                        String balance = data.getStringExtra("staking_balance");
                        // Falls back to 0 when the extra is absent; goPasswordInput itself sends 6
                        // or 12.
                        int type = data.getIntExtra("staking_type", 0);
                        String pw = data.getStringExtra("staking_password");
                        String memo = data.getStringExtra("staking_memo");

                        if (progressDialog != null && !progressDialog.isShowing()) {
                            progressDialog.show();
                        }

                        UserManager um = new UserManager();

                        // The record combines the stored user key from UserManager with the
                        // password, period type, amount string and memo read from the password
                        // screen's result.
                        TransferRecord recode = new TransferRecord(um.getKey(this), pw, type, balance, memo);

                        WalletManager wm = new WalletManager();

                        // The handler keeps this WalletManager so that it can read the matching
                        // request object when the response arrives.
                        wm.stakingFund(recode, createStakingSignupHandler(wm));

                    }
                    break;

            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void setupToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        // Without an action bar, the custom title and back button are not set up.
        if (getSupportActionBar() == null) return;

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_with_menu);

        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customActionBar = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams customActionBarParams = customActionBar.getLayoutParams();
        customActionBarParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        customActionBarParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customActionBar.setLayoutParams(customActionBarParams);
        customActionBar.setBackgroundColor(getResources().getColor(R.color.grape_purple));

        TextView titleTxt = (TextView) toolBar.findViewById(R.id.title);
        View backImg = toolBar.findViewById(R.id.back);
        titleTxt.setText(R.string.my_staking_signup);

        backImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StakingSignupActivity.this.finish();
            }
        });

        // The shared toolbar layout includes a menu icon, which this screen hides.
        findViewById(R.id.img_menu).setVisibility(View.GONE);
    }

    private void setupPeriodSpinner() {

        Spinner spinner = (Spinner) findViewById(R.id.spn_staking_signup_period);

        // Builds one label per period by filling the staking_join_period format with the month and
        // the interest percent at the same index. goPasswordInput later matches the selected label
        // back to a month by substring.
        String[] arr3 = new String[months.size()];

        for (int i = 0; i < months.size(); i++) {

            arr3[i] = String.format(getString(R.string.staking_join_period), months.get(i), interestPercents.get(i));
        }

        // The collapsed spinner puts its text in txt_turn_info of one layout, and the open list
        // uses a separate item layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.view_spinner_dropdown_staking_signup, R.id.txt_turn_info, arr3);


        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown_staking_sigup_item);

        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    private void setupListeners() {

        // The balance request starts here. Until its response arrives, the fraction buttons return
        // early and the balance view keeps its layout text.
        requestMyAccount();

        final EditText amountInput = (EditText) findViewById(R.id.edit_staking_signup_pia);
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A leading dot gets a 0 in front, so ".5" becomes "0.5". The insert fires this
                // watcher again, but the first character is then "0", so it stops.
                if (s.length() > 0) {
                    if (s.subSequence(0, 1).toString().equals(".")) {
                        s.insert(0, "0");
                    }
                }
            }
        });

        TextView btnLateQuarter = (TextView) findViewById(R.id.tv_btn_staking_signup_late_quarter);
        btnLateQuarter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (userBlockInfo == null) {
                    return;
                }

                // Fills the amount field with a quarter of the balance. For example, 10000 times
                // 0.25 gives 2500.00, which is shown as "2,500".
                BigDecimal ratio = new BigDecimal("0.25");
                BigDecimal tmp = new BigDecimal(userBlockInfo.getBalance());
                BigDecimal multi = tmp.multiply(ratio);

                // The pattern groups the integer part by thousands and keeps at most eight
                // fraction digits, dropping trailing zeros; it uses the default locale's symbols.
                // The signup check strips commas again before parsing.
                DecimalFormat sdf = new DecimalFormat("#,###.########");
                String text = sdf.format(multi);

                amountInput.setText(text);
            }
        });

        TextView btnLateHalf = (TextView) findViewById(R.id.tv_btn_staking_signup_late_half);
        btnLateHalf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userBlockInfo == null) {
                    return;
                }

                // Same steps as the quarter button at half the balance: 10000 becomes "5,000", and
                // 1234.5 becomes "617.25".
                BigDecimal ratio = new BigDecimal("0.5");
                BigDecimal tmp = new BigDecimal(userBlockInfo.getBalance());
                BigDecimal multi = tmp.multiply(ratio);

                DecimalFormat sdf = new DecimalFormat("#,###.########");
                String text = sdf.format(multi);

                amountInput.setText(text);
            }
        });

        TextView btnLateThreeFourth = (TextView) findViewById(R.id.tv_btn_staking_signup_late_three_fourths);
        btnLateThreeFourth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userBlockInfo == null) {
                    return;
                }

                // Three quarters of the balance: 10000 becomes "7,500".
                BigDecimal ratio = new BigDecimal("0.75");
                BigDecimal tmp = new BigDecimal(userBlockInfo.getBalance());
                BigDecimal multi = tmp.multiply(ratio);

                DecimalFormat sdf = new DecimalFormat("#,###.########");
                String text = sdf.format(multi);

                amountInput.setText(text);
            }
        });

        TextView btnLateAll = (TextView) findViewById(R.id.tv_btn_staking_signup_late_all);
        btnLateAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userBlockInfo == null) {
                    return;
                }

                // Fills in the whole balance. Multiplying by 1 leaves the value as is, so only the
                // formatting changes it, for example 1234.50 is shown as "1,234.5".
                BigDecimal ratio = new BigDecimal("1");
                BigDecimal tmp = new BigDecimal(userBlockInfo.getBalance());
                BigDecimal multi = tmp.multiply(ratio);

                DecimalFormat sdf = new DecimalFormat("#,###.########");
                String text = sdf.format(multi);

                amountInput.setText(text);
            }
        });

        TextView btnSignup = (TextView) findViewById(R.id.tv_btn_staking_signup);
        btnSignup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText amountInput = (EditText) findViewById(R.id.edit_staking_signup_pia);

                // Spaces are removed first, so a field holding only spaces counts as empty and
                // gets the no-staking message.
                String inputAmount = amountInput.getText().toString().replace(" ", "");

                if (inputAmount == null || (inputAmount != null && inputAmount.equals(""))) {
                    AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_no_staking_msg));

                    return;
                } else {

                    // Commas are removed so that values filled in by the fraction buttons, such as
                    // "2,500", parse as 2500. Text such as "abc" or "1.2.3" falls into the
                    // NumberFormatException branch.
                    String inputString = amountInput.getText().toString().replace(",", "").replace(" ", "");

                    try {
                        BigDecimal input = new BigDecimal(inputString);

                        // Zero and negative amounts get the same message as an empty field.
                        if (input.compareTo(BigDecimal.ZERO) <= 0) {
                            AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_no_staking_msg));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        AppUtils
                                .showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_wrong_amount_input));
                        return;
                    }
                    // The balance is parsed back from the view that the account handler filled,
                    // with its commas removed. If that view holds text that does not parse, the
                    // catch below shows the staking_signup_able_to_send_pia message.
                    TextView balanceText = (TextView) findViewById(R.id.tv_staking_signup_pia);

                    String balanceTextString = balanceText.getText().toString().replace(",", "").replace(" ", "");

                    try {
                        BigDecimal balance = new BigDecimal(balanceTextString);

                        if (balance.compareTo(BigDecimal.ZERO) <= 0) {
                            AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_able_to_send_pia));
                            return;
                        }

                        // Example: a balance view of "1,000" and an input of "1000.5" compare as
                        // 1000.5 greater than 1000, so the signup stops. An input equal to the
                        // balance passes.
                        if (new BigDecimal(inputString).compareTo(balance) > 0) {
                            AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_able_to_send_pia));
                            return;
                        }
                    } catch (NumberFormatException e) {
                        AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_able_to_send_pia));
                        return;
                    }

                    // The password screen is reached only after the amount parses as positive, the
                    // displayed balance is positive and the amount does not exceed it.
                    goPasswordInput();
                }
            }
        });
    }

    /**
     * Requests the current user's account block, keyed by the stored user key;
     * createMyAccountHandler processes the result.
     */
    private void requestMyAccount() {
        ChatBadge chatBadge = new ChatBadge();
        UserManager um = new UserManager();

        chatBadge.setUserKey(um.getKey(this));

        um.getMyAccountBlock(chatBadge, createMyAccountHandler(um));
    }

    private void goPasswordInput() {

        // Rereads and reparses the amount from the field after the signup listener's checks, and
        // repeats the positive-amount rule.
        EditText amountInput = (EditText) findViewById(R.id.edit_staking_signup_pia);
        String memoText = ((EditText) findViewById(R.id.edit_staking_signup_memo)).getText().toString();
        String amountStr = amountInput.getText().toString().replace(",", "").replace(" ", "");

        BigDecimal input = new BigDecimal(amountStr);
        if (input.compareTo(BigDecimal.ZERO) <= 0) {
            AppUtils.showToast(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_no_staking_msg));
            return;
        }

        // Finds which option is selected by checking each month string against the text before the
        // first "/" of the selected label. The last matching index wins, and 0 stays if none
        // match. For months "6" and "12", text reading "12 months" contains "12" but not "6", so
        // period becomes 1.
        int period = 0;

        Spinner spn = (Spinner) findViewById(R.id.spn_staking_signup_period);

        for (int i = 0; i < months.size(); i++) {
            String spinner_element = spn.getSelectedItem().toString().split("/")[0];

            if(spinner_element.contains(months.get(i))){
                period=i;
            }
        }

        // the second period option stakes for 12 months, any other for 6
        if(period==1){
            period=12;
        }else {
            period=6;
        }

        Intent intent = new Intent(this, PasswordInputActivity.class);
        // If a PasswordInputActivity is already in the task, the activities above it are cleared
        // and that instance receives this intent; otherwise a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The password screen gets action_type "staking" plus these extras; onActivityResult reads
        // staking_balance, staking_type, staking_password and staking_memo from its result.
        intent.putExtra("action_type", "staking");
        intent.putExtra("staking_balance", amountStr);
        intent.putExtra("staking_type", period);
        intent.putExtra("staking_memo", memoText);

        // Request code 1123 is the case handled in onActivityResult.
        startActivityForResult(intent, 1123);
    }

    private ResponseListener createMyAccountHandler(final UserManager um) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismisses the loading dialog before the response is examined, whatever the
                // outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = um.getHttpRequest();
                    // handleResponse on the UserManager's request decides success; on failure the
                    // screen is left unchanged.
                    boolean success = request.handleResponse(StakingSignupActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (success) {
                        ParamMap result = request.getResult();

                        BigDecimal balance = BigDecimal.ZERO;

                        // Locks on the listener object itself, not on the activity, while
                        // userBlockInfo is assigned and its balance read.
                        synchronized (this) {
                            userBlockInfo = (ChatAccounts) result.get("user_block_info");

                            if (userBlockInfo != null) {
                                balance = new BigDecimal(userBlockInfo.getBalance());
                            }
                        }

                        // If the result has no account info, the balance view keeps its previous
                        // text.
                        if (userBlockInfo == null) {
                            return;
                        }

                        // Uses the same pattern as the fraction buttons, so 12345.6789 is shown as
                        // "12,345.6789", and the signup check can strip the commas to parse it
                        // back.
                        DecimalFormat sdf = new DecimalFormat("#,###.########");
                        String text = sdf.format(balance);

                        TextView myPia = (TextView) findViewById(R.id.tv_staking_signup_pia);
                        myPia.setText(text);
                    }

                } catch (Exception e) {
                    // Any exception while handling the response is logged, and the screen stays as
                    // it was. This includes a balance that BigDecimal cannot parse.
                    LogUtils.logConnectError(getApplicationContext(), "StakingSignupActivity", e, "getMyAccountHandler");
                }
            }
        };
    }

    private ResponseListener createStakingSignupHandler(final WalletManager wm) {

        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                try {
                    CmdParam request = wm.getRequest();

                    boolean isSuccess = request.handleResponse(StakingSignupActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true);

                    if (isSuccess) {

                        // Sends this action to any receivers registered for it, then confirms with
                        // a toast and closes the screen.
                        sendBroadcast(new Intent("norraren.app.futurepia.messenger.activity.fragment.stakingsignup"));

                        Toast
                                .makeText(StakingSignupActivity.this, getResources().getString(R.string.staking_signup_result_msg), Toast.LENGTH_SHORT)
                                .show();

                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "StakingSignupActivity", e, "getStakingSignupHandler");
                }
            }
        };
    }
}
