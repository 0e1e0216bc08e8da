/*
 * Collects a phone number and a dialing country, asks the server to send an SMS authentication
 * number, and on success opens PhoneAuthenticationActivity with the server's reply. On creation it
 * fetches the country list through InfoManager. The response handler fills countryNames and
 * preselects the entry whose ISO code matches the device locale, and the list picker can later
 * change that choice. The request button reads the label text back, extracts the dial code from
 * it, asks for confirmation, then sends the SMS request through UserManager. An exit broadcast
 * closes the screen, and both back controls call finishAffinity.
 */
package norraren.app.futurepia.messenger.activity.signup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatSettings;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.ListDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.CountryInfo;
import norraren.app.futurepia.messenger.model2.LogEntry;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditText;

public class CellPhoneCertificationActivity extends AppCompatActivity
    implements View.OnClickListener, ListDialog.OnItemSelectedListener {
    private Toolbar toolbar = null;
    private LinearLayout countryCodeLayout = null;
    private TextView countryCodeText = null;
    private FPEditText phoneInput = null;
    private FrameLayout requestButton = null;

    private LoadingDialog loadingDialog = null;
    /**
     * Display labels in the form "Name (+code)", in the same order as the server's country list;
     * created in onCreate and refilled by the country response.
     */
    private List<String> countryNames = null;
    /**
     * Index into countryNames shared by the country response, the picker and onItemSelected; it
     * starts at 0, which is kept when no entry matches the locale.
     */
    private int selectedCountryIndex = 0;

    /**
     * Finishes this screen when the exit broadcast registered in onCreate arrives; it is
     * unregistered in onDestroy.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Builds the callback for the SMS request; it reads the result from the UserManager that sent
     * the request, so it must be given that same instance.
     */
    private ResponseListener createAuthHandler(final UserManager userManager, final ChatSettings settings) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // The loading dialog shown by the confirm button is closed first, whether the
                // response succeeds or not.
                if (loadingDialog != null) loadingDialog.dismiss();

                try {
                    CmdParam req = userManager.getHttpRequest();
                    // Only when handleResponse returns true are the fields read and the next
                    // screen opened; otherwise nothing more happens here.
                    if (req.handleResponse(CellPhoneCertificationActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap res = req.getResult();
                        String uniqueId = (String) res.get("unique_id");
                        String tel = (String) res.get("user_tel");
                        UserDetail userInfo = (UserDetail) res.get("user_info");
                        List<LogEntry> webUserList = AppUtils.castList(res.get("web_user"), LogEntry.class);

                        openPhoneAuthentication(uniqueId, tel, userInfo, webUserList, settings);
                    }
                } catch (Exception e) {
                    // Any exception while reading the result or starting the next screen is logged
                    // and not rethrown.
                    LogUtils.logConnectError(getApplicationContext(), "CellPhoneCertificationActivity", e, "createUserAuthHandler");
                }
            }
        };
    }

    private void readIntentExtras() {
        getIntent().getExtras();
    }

    /**
     * Starts the country list request; the handler needs the same InfoManager to read the parsed
     * result.
     */
    private void requestTelCountries() {
        InfoManager _manager = new InfoManager();
        _manager.getTelCountry(createTelCountryHandler(_manager));
    }

    private ResponseListener createTelCountryHandler(final InfoManager _manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) loadingDialog.dismiss();

                try {
                    CmdParam req = _manager.getRequest();
                    if (req.handleResponse(CellPhoneCertificationActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap res = req.getResult();

                        // The device locale's country code, compared against each entry's ISO code
                        // to choose the preselected country.
                        String countryCode = AppUtils.getLocale(CellPhoneCertificationActivity.this).getCountry();
                        List<CountryInfo> countryList = AppUtils.castList(res.get("tel_country"), CountryInfo.class);
                        // Clearing first means a repeated response replaces the labels instead of
                        // appending duplicates.
                        if (countryNames != null) countryNames.clear();

                        for (int i = 0; i < countryList.size(); i++) {
                            CountryInfo countryInfo = countryList.get(i);
                            // If several entries match, the last one wins; e.g. a locale country
                            // of KR matching the entry at index 3 sets the index to 3.
                            if (countryCode.equals(countryInfo.getCountryIso())) {
                                selectedCountryIndex = i;
                            }
                            // This label format is what onClick parses later; e.g. name Korea with
                            // dial code 82 becomes "Korea (+82)".
                            countryNames.add(countryInfo.getCountryName() + " (+" + countryInfo.getDialCode() + ")");
                        }

                        countryCodeText.setText(countryNames.get(selectedCountryIndex));
                    }
                } catch (Exception e) {
                    // Failures here are logged, leaving the label as it was.
                    LogUtils.logConnectError(getApplicationContext(), "CellPhoneCertificationActivity", e, "getTelCountryHandler");
                }
            }
        };
    }

    /**
     * Must run after setContentView, since findViewById looks up views in the inflated layout.
     */
    private void bindViews() {
        countryCodeLayout = (LinearLayout) findViewById(R.id.linear_country_code);
        countryCodeText = (TextView) findViewById(R.id.etxt_phone_certification_country_code);
        phoneInput = (FPEditText) findViewById(R.id.etxt_phone_certification_number);
        requestButton = (FrameLayout) findViewById(R.id.btn_request_auth);
    }

    /**
     * The dial code passed on comes from the settings sent with the request, not from the
     * response.
     */
    private void openPhoneAuthentication(String uniqueId, String tel, UserDetail userInfo, List<LogEntry> webUserList, ChatSettings settings) {
        Intent intent = new Intent(CellPhoneCertificationActivity.this, PhoneAuthenticationActivity.class);
        // Hyphens are removed, so "010-1234-5678" becomes "01012345678".
        intent.putExtra("user_tel", tel.replace("-", ""));
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("user_tel_country", settings.getTelCountry());

        // user_info and web_user are added only when present, so the next screen sees absent keys
        // rather than null values.
        if (userInfo != null) {
            intent.putExtra("user_info", userInfo);
        }

        if (webUserList != null) {
            // The cast needs the list to be an ArrayList at run time; any other List type would
            // throw ClassCastException.
            intent.putParcelableArrayListExtra("web_user", (ArrayList<? extends Parcelable>) webUserList);
        }

        startActivity(intent);
    }

    /**
     * Both views route to onClick, which tells them apart by view id.
     */
    private void setClickListeners() {
        countryCodeLayout.setOnClickListener(this);
        requestButton.setOnClickListener(this);
    }

    /**
     * Replaces the action bar content with the shared custom toolbar layout stretched to full
     * width and height, then sets the title and back control.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View viewActionBar = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = viewActionBar.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        viewActionBar.setLayoutParams(params);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);

        title.setText(R.string.auth_title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, the same as onBackPressed.
                finishAffinity();
            }
        });
    }

    /**
     * No request is sent until the user confirms the number: the left button adds no action, the
     * right one shows the loading dialog and sends the SMS request.
     */
    private void showAuthNumberConfirm(final ChatSettings settings) {
        final ConfirmDialog confirmDialog;
        confirmDialog = new ConfirmDialog(this, getString(R.string.auth_request_auth_number),
            ConfirmDialog.Visibility.VISIBLE,
            new ConfirmDialog.LeftClickListener() {
                @Override
                public void onLeftClick() {
                }
            }, new ConfirmDialog.RightClickListener() {
            @Override
            public void onRightClick() {
                if (loadingDialog != null) loadingDialog.show();

                requestAuthNumber(settings);
            }
        });

        confirmDialog.setTelNumTextWithMargin(settings.getTelNum());
        confirmDialog.show();
    }

    /**
     * Opens the picker with the current index preselected; the choice comes back through
     * onItemSelected.
     */
    private void showCountryPicker() {
        new ListDialog(CellPhoneCertificationActivity.this, countryNames, selectedCountryIndex, CellPhoneCertificationActivity.this).show();
    }

    /**
     * A new UserManager is created per request and handed to the handler so it reads this
     * request's result.
     */
    private void requestAuthNumber(ChatSettings settings) {
        UserManager userManager = new UserManager();
        userManager.userSmsAuth(settings, createAuthHandler(userManager, settings));
    }

    @Override
    public void onItemSelected(int index) {
        // The new label is what the request button later parses for the dial code.
        selectedCountryIndex = index;
        countryCodeText.setText(countryNames.get(selectedCountryIndex));
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_request_auth:
                String phoneNumber = phoneInput.getText();
                String userTelCountry = countryCodeText.getText().toString();
                // An empty number stops here with an info dialog; no settings are built and no
                // request is sent.
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    new InfoDialog(this, R.string.auth_empty_phone_number, 0, null).show();
                    return;
                }

                ChatSettings settings = new ChatSettings();
                settings.setTelNum(phoneNumber);

                // The selected entry reads "Name (+code)"; keep the part inside the parentheses
                int srtIndex = userTelCountry.indexOf("(");
                int endIndex = userTelCountry.indexOf(")");
                // E.g. "Korea (+82)" has "(" at 6 and ")" at 10, so substring(7, 10) yields "+82",
                // keeping the plus sign.
                userTelCountry = userTelCountry.substring(srtIndex + 1, endIndex);

                settings.setTelCountry(userTelCountry);
                settings.setYnFlag("Y");

                UserManager userManager = new UserManager();
                // The code is stored before the confirm dialog opens, so it is saved even if the
                // user declines.
                userManager.setContryCode(this, userTelCountry);

                showAuthNumberConfirm(settings);
                break;

            case R.id.linear_country_code:
                showCountryPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so the handlers and the confirm dialog can use it.
        loadingDialog = new LoadingDialog(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(exitReceiver, new IntentFilter("norraren.app.futurepia.exit.login"));
        // The layout must be set before setupToolbar and bindViews look up views.
        setContentView(R.layout.activity_cell_phone_certification);


        readIntentExtras();
        setupToolbar();
        bindViews();
        setClickListeners();

        // The list must exist before the country response adds to it.
        countryNames = new ArrayList<String>();
        requestTelCountries();

        UserManager userManager = new UserManager();
        // Sets the contact sync flags in UserManager when this screen opens.
        userManager.setSyncContactNeed(this, true);
        userManager.setSyncContactFirstTime(this, false);
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("CellPhoneCertificationActivity", "onDestory()");
        // The handlers and the confirm dialog check loadingDialog for null before using it.
        toolbar = null;
        phoneInput = null;
        requestButton = null;
        loadingDialog = null;
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(exitReceiver);
        exitReceiver = null;
        super.onDestroy();
    }
}
