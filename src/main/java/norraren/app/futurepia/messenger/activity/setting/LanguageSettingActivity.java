/*
 * Lets the user choose the app's display language and set up automatic translation of messages.
 * Tapping a language row or its radio button sends a request to the server first, with the loading
 * dialog shown. Only when that request succeeds does the callback check the matching radio button,
 * store the language code in preferences, apply it and start MainActivity again. The translation
 * part keeps its state in three preferences: whether the feature is on, whether it has ever been
 * touched, and which target language the spinner holds. onCreate reads all of these back to
 * restore the radio buttons, the toggle and the spinner. onDestroy clears the view fields so a
 * late server reply does not act on a closed dialog.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.adapter.LanguageAdapter;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.notify.NotificationManager2;
import norraren.app.futurepia.messenger.network.notify.body.ReqSetFcmInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;
import norraren.app.futurepia.messenger.view.NDSpinner;

public class LanguageSettingActivity extends AppCompatActivity {

    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;

    private FrameLayout frameDefaultLanguage = null;
    private FrameLayout frameKoreaLanguage = null;
    private FrameLayout frameEnglishLanguage = null;
    private FrameLayout frameChineseLanguage = null;
    private FrameLayout frameJapaneseLanguage = null;
    private FrameLayout frameVietnameseLanguage = null;

    private RadioButton radioDefaultLanguage = null;
    private RadioButton radioKoreaLanguage = null;
    private RadioButton radioEnglishLanguage = null;
    private RadioButton radioChineseLanguage = null;
    private RadioButton radioJapaneseLanguage = null;
    private RadioButton radioVietnameseLanguage = null;

    /**
     * The option row, its toggle, and the spinner block with its underline; the block and the
     * underline are shown only while translation is on.
     */
    private LinearLayout optionMenuLayout = null;
    private ToggleButton optionToggle = null;
    private LinearLayout optionListLayout = null;
    private View optionListUnderline = null;

    private LanguageAdapter translationAdapter = null;
    private NDSpinner translationSpinner = null;

    /**
     * The six choices the screen offers. def stands for following the device language and is saved
     * as an empty code; each other constant is saved as its own name, such as "ko".
     */
    private enum LanguageOption{
        def,
        ko,
        en,
        zh,
        ja,
        vi
    }

    /**
     * Builds the callback for the language request; the chosen option is captured here so the
     * right select method runs only after the server accepts the change.
     */
    private ResponseListener createSetFcmHandler(UserManager userManager, NotificationManager2 notificationManager, LanguageOption language) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject obj) {
                try {
                    // The false passed here, unlike the FAQ screen's true, is part of how
                    // handleResponse treats this reply; on rejection the user only sees the error
                    // toast and no language is applied.
                    if(notificationManager.getCall().handleResponse(LanguageSettingActivity.this, obj, CmdParam.ResultTiming.WHEN_SUCESS, false)) {
                        // Stored before the screen switches, so the flag is updated even though
                        // the activity is about to be replaced.
                        userManager.setRefreshToken(LanguageSettingActivity.this.getApplicationContext(), false);
                        // Each case checks the matching radio button, clears the rest, and then
                        // saves the language and restarts MainActivity.
                        switch (language){
                            case def:
                                selectDefaultLanguage();
                                break;
                            case ko:
                                selectKorean();
                                break;
                            case en:
                                selectEnglish();
                                break;
                            case zh:
                                selectChinese();
                                break;
                            case ja:
                                selectJapanese();
                                break;
                            case vi:
                                selectVietnamese();
                                break;
                        }
                    }else{
                        AppUtils.showToast(getApplicationContext(), getString(R.string.setting_menu_language_setting_err_msg));
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "LanguageSettingActivity", e, "getSetFcmInfoHandler");
                    AppUtils.showToast(getApplicationContext(), getString(R.string.setting_menu_language_setting_err_msg));
                } finally {
                    // Closes the dialog on success, rejection or exception alike; the null check
                    // covers a reply that arrives after onDestroy.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        };
    }

    /**
     * Must run before setClickListeners and before onCreate restores the radio state, since both
     * use these fields, and it also creates the loading dialog that requestLanguageChange shows.
     */
    private void bindViews() {
        frameDefaultLanguage = (FrameLayout) findViewById(R.id.frame_default_language);
        frameKoreaLanguage = (FrameLayout) findViewById(R.id.frame_korea_language);
        frameEnglishLanguage = (FrameLayout) findViewById(R.id.frame_english_language);
        frameChineseLanguage = (FrameLayout) findViewById(R.id.frame_chinese_language);
        frameJapaneseLanguage = (FrameLayout) findViewById(R.id.frame_japanese_language);
        frameVietnameseLanguage = (FrameLayout) findViewById(R.id.frame_vietnamese_language);

        radioDefaultLanguage = (RadioButton) findViewById(R.id.radioBtn_default_language);
        radioKoreaLanguage = (RadioButton) findViewById(R.id.radioBtn_korea_language);
        radioEnglishLanguage = (RadioButton) findViewById(R.id.radioBtn_english_language);
        radioChineseLanguage = (RadioButton) findViewById(R.id.radioBtn_chinese_language);
        radioJapaneseLanguage = (RadioButton) findViewById(R.id.radioBtn_japanese_language);
        radioVietnameseLanguage = (RadioButton) findViewById(R.id.radioBtn_vietnamese_language);

        optionMenuLayout = (LinearLayout) findViewById(R.id.linear_optionmenu);
        optionToggle = (ToggleButton) findViewById(R.id.tglBtn_optionmenu);
        optionListLayout = (LinearLayout) findViewById(R.id.linear_optionlist);
        optionListUnderline = findViewById(R.id.view_optionlist_underline);

        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Checks only the default radio button and saves an empty code, which onCreate later reads
     * back as the default choice.
     */
    private void selectDefaultLanguage() {
        radioDefaultLanguage.setChecked(true);

        radioKoreaLanguage.setChecked(false);
        radioEnglishLanguage.setChecked(false);
        radioChineseLanguage.setChecked(false);
        radioJapaneseLanguage.setChecked(false);
        radioVietnameseLanguage.setChecked(false);

        changeLanguageAndRestart("", MainActivity.class);
    }

    /**
     * Each select method checks one radio button, clears the other five, then saves and applies
     * the matching code and restarts MainActivity.
     */
    private void selectEnglish() {
        radioKoreaLanguage.setChecked(false);
        radioEnglishLanguage.setChecked(true);
        radioDefaultLanguage.setChecked(false);
        radioChineseLanguage.setChecked(false);
        radioJapaneseLanguage.setChecked(false);
        radioVietnameseLanguage.setChecked(false);

        changeLanguageAndRestart(Locale.ENGLISH.getLanguage(), MainActivity.class);

    }

    private void selectJapanese() {
        radioKoreaLanguage.setChecked(false);
        radioEnglishLanguage.setChecked(false);
        radioDefaultLanguage.setChecked(false);
        radioChineseLanguage.setChecked(false);
        radioJapaneseLanguage.setChecked(true);
        radioVietnameseLanguage.setChecked(false);

        changeLanguageAndRestart(Locale.JAPANESE.getLanguage(), MainActivity.class);
    }

    private void selectKorean() {
        radioKoreaLanguage.setChecked(true);
        radioEnglishLanguage.setChecked(false);
        radioDefaultLanguage.setChecked(false);
        radioChineseLanguage.setChecked(false);
        radioJapaneseLanguage.setChecked(false);
        radioVietnameseLanguage.setChecked(false);

        changeLanguageAndRestart(Locale.KOREA.getLanguage(), MainActivity.class);
    }

    private void selectVietnamese() {
        radioKoreaLanguage.setChecked(false);
        radioEnglishLanguage.setChecked(false);
        radioDefaultLanguage.setChecked(false);
        radioChineseLanguage.setChecked(false);
        radioJapaneseLanguage.setChecked(false);
        radioVietnameseLanguage.setChecked(true);

        // Vietnamese is given as the literal code "vi"; the other languages take their codes from
        // Locale constants.
        changeLanguageAndRestart("vi", MainActivity.class);
    }

    private void selectChinese() {
        radioKoreaLanguage.setChecked(false);
        radioEnglishLanguage.setChecked(false);
        radioDefaultLanguage.setChecked(false);
        radioChineseLanguage.setChecked(true);
        radioJapaneseLanguage.setChecked(false);
        radioVietnameseLanguage.setChecked(false);

        changeLanguageAndRestart(Locale.SIMPLIFIED_CHINESE.getLanguage(), MainActivity.class);
    }

    /**
     * Turns a language code into the value saved under "language_setting".
     * Locale.KOREA.getLanguage() is "ko", so Korean saves "ko"; English, Chinese and Japanese work
     * the same way with "en", "zh" and "ja". An empty or unknown code falls through and saves "",
     * which the screen shows as the default.
     */
    private void saveLanguageSetting(Context context, String language) {
        String storedValue = "";

        if (language.equals(Locale.KOREA.getLanguage())) {
            storedValue = "ko";
        } else if (language.equals(Locale.ENGLISH.getLanguage())) {
            storedValue = "en";
        } else if (language.equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            storedValue = "zh";
        } else if (language.equals(Locale.JAPANESE.getLanguage())) {
            storedValue = "ja";
        } else if (language.equals("vi")) {
            storedValue = "vi";
        }

        Prefs.putStringPref(context, "language_setting", storedValue);
    }

    /**
     * Sends the change request to the server before anything is applied locally; the request body
     * holds the stored key, the token and the literal "Android", and the chosen option travels
     * only inside the callback.
     */
    private void requestLanguageChange(LanguageOption language) {
        UserManager userManager = new UserManager();
        NotificationManager2 notificationManager = new NotificationManager2();

        ReqSetFcmInfo fcmInfo = new ReqSetFcmInfo();
        fcmInfo.setEmail(userManager.getKey(getApplicationContext()));
        fcmInfo.setNickname(userManager.getToken(getApplicationContext()));
        fcmInfo.setAvatarUrl("Android");

        // Shown before sending and closed in the callback's finally block, so every reply path
        // clears it.
        loadingDialog.show();

        notificationManager.sendNotification(fcmInfo, createSetFcmHandler(userManager, notificationManager, language));
    }

    /**
     * Saves the choice, applies it through AppUtils, then opens the target activity with NEW_TASK
     * and CLEAR_TOP. If that activity is already in the task, CLEAR_TOP also closes the activities
     * above it.
     */
    private void changeLanguageAndRestart(String language, Class targetClass) {
        Context context = getApplicationContext();

        // The choice must be stored before applyLanguageSetting runs, because that call is given
        // only a context and not the language.
        saveLanguageSetting(this, language);

        AppUtils.applyLanguageSetting(context);

        Intent mainIntent = new Intent(this, targetClass);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
    }

    /**
     * The frame and the radio button for each language lead to the same request, so tapping either
     * part of a row behaves the same. The option row and its toggle both go to
     * toggleAutoTranslation, and the flag tells it which of the two was tapped.
     */
    private void setClickListeners() {
        frameDefaultLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.def);
            }
        });
        frameKoreaLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.ko);
            }
        });
        frameEnglishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.en);
            }
        });
        frameChineseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.zh);
            }
        });
        frameJapaneseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.ja);
            }
        });
        frameVietnameseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.vi);
            }
        });
        radioDefaultLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.def);
            }
        });
        radioKoreaLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.ko);
            }
        });
        radioEnglishLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.en);
            }
        });
        radioChineseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.zh);
            }
        });
        radioJapaneseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.ja);
            }
        });
        radioVietnameseLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLanguageChange(LanguageOption.vi);
            }
        });

        optionMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoTranslation(false);
            }
        });
        optionToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAutoTranslation(true);
            }
        });
    }

    /**
     * 툴바 설정
     */
    private void initToolbar() {
        // Replaces the action bar content with the shared default toolbar layout, stretched to
        // full width and height, titles it for language settings, and makes the back button finish
        // the activity.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View view = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams toolbarLayoutParams = view.getLayoutParams();
        toolbarLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(toolbarLayoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);

        title.setText(R.string.setting_menu_main_menu_name_language_setting);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Works out the new translation state for both tap sources. A ToggleButton flips its own
     * checked state before its click listener runs, so for a toggle tap, isChecked already holds
     * the new value and the double negation keeps it. For a row tap, the state is flipped here
     * instead. Example: with the toggle off, tapping the row gives prev false and update false, so
     * true is saved and the list is shown.
     */
    private void toggleAutoTranslation(boolean isToggleClicked) {
        boolean prevToggled = optionToggle.isChecked();

        boolean updateIsToggled = isToggleClicked ? !prevToggled : prevToggled;

        // Saves the new on/off state, which is the opposite of updateIsToggled in both tap cases.
        Prefs.putBooleanPref(this, "is_use_auto_translation_setting", !updateIsToggled);

        // The first time the option is ever used, the target language is set to "default". This
        // makes the non-empty check in onCreate pass, so the toggle is restored as on next time.
        if (!Prefs.getBooleanPref(this, "had_used_auto_translation_setting")) {
            Prefs.putStringPref(this, "auto_translation_setting", "default");
        }

        Prefs.putBooleanPref(this, "had_used_auto_translation_setting", true);

        // The toggle, the list and the underline are all set from the same computed value, so they
        // stay in step whichever part was tapped.
        optionToggle.setChecked(!updateIsToggled);
        optionListLayout.setVisibility(updateIsToggled ? View.GONE : View.VISIBLE);
        optionListUnderline.setVisibility(updateIsToggled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);

        // The order matters: the views must be bound before the listeners and the spinner are set
        // up, and the spinner must exist before the saved translation language is selected below.
        bindViews();
        initToolbar();
        setClickListeners();
        initTranslationSpinner();

        String selectedLanguage = Prefs.getStringPref(this, "language_setting");

        // Checks the radio button that matches the saved code; a code outside these six leaves
        // every button unchecked.
        if (selectedLanguage.equals("")) {
            radioDefaultLanguage.setChecked(true);
        } else if (selectedLanguage.equals("ko")) {
            radioKoreaLanguage.setChecked(true);
        } else if (selectedLanguage.equals("en")) {
            radioEnglishLanguage.setChecked(true);
        } else if (selectedLanguage.equals("zh")) {
            radioChineseLanguage.setChecked(true);
        } else if (selectedLanguage.equals("ja")) {
            radioJapaneseLanguage.setChecked(true);
        } else if (selectedLanguage.equals("vi")) {
            radioVietnameseLanguage.setChecked(true);
        }

        boolean hadUsedAutoTranslationSetting = Prefs.getBooleanPref(this, "had_used_auto_translation_setting");
        boolean isUseAutoTranslationSetting = Prefs.getBooleanPref(this, "is_use_auto_translation_setting");
        String autoTranslationSetting = Prefs.getStringPref(this, "auto_translation_setting");

        LogUtils.logDebug("LanguageSettingActivity", "## hadUsedAutoTranslationSetting : " + hadUsedAutoTranslationSetting);
        LogUtils.logDebug("LanguageSettingActivity", "## isUseAutoTranslationSetting : " + isUseAutoTranslationSetting);
        LogUtils.logDebug("LanguageSettingActivity", "## autoTranslationSetting : " + autoTranslationSetting);

        // The saved language is restored into the spinner only after the option has been used. The
        // index order 0 to 5 (default, ko, en, zh, ja, vi) must match the order of the
        // auto_translation_select_type array that the selection listener relies on.
        if (hadUsedAutoTranslationSetting) {

            if (autoTranslationSetting.equals("default")) {
                translationSpinner.setSelection(0);
            } else if (autoTranslationSetting.equals("ko")) {
                translationSpinner.setSelection(1);
            } else if (autoTranslationSetting.equals("en")) {
                translationSpinner.setSelection(2);
            } else if (autoTranslationSetting.equals("zh")) {
                translationSpinner.setSelection(3);
            } else if (autoTranslationSetting.equals("ja")) {
                translationSpinner.setSelection(4);
            } else if (autoTranslationSetting.equals("vi")) {
                translationSpinner.setSelection(5);
            }
        }

        // The translation part counts as on only if the on flag is set and a target language is
        // saved. If either is missing, the toggle, list and underline all start hidden or off.
        if (isUseAutoTranslationSetting && autoTranslationSetting != null && !autoTranslationSetting.isEmpty()) {
            optionToggle.setChecked(true);

            optionListLayout.setVisibility(View.VISIBLE);
            optionListUnderline.setVisibility(View.VISIBLE);
        } else {
            optionToggle.setChecked(false);

            optionListLayout.setVisibility(View.GONE);
            optionListUnderline.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the spinner from the auto_translation_select_type array and saves each selection as a
     * language code under "auto_translation_setting".
     */
    public void initTranslationSpinner() {
        translationSpinner = (NDSpinner) findViewById(R.id.auto_translation_option_selector);

        String[] translationList = getResources().getStringArray(R.array.auto_translation_select_type);

        List<String> translationInfo = new ArrayList<String>();
        for (String str : translationList) { translationInfo.add(str); }

        translationAdapter = new LanguageAdapter(R.layout.view_spinner_dropdown_auto_translation, R.layout.view_spinner_dropdown_with_item, translationInfo);

        translationSpinner.setAdapter(translationAdapter);
        translationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                LogUtils.logDebug("LanguageSettingActivity", "spinner OnItemSelectedListener : pos = " + pos);

                if (translationAdapter != null) {
                    String selectedStr = (String) translationAdapter.getItem(pos);

                    // An empty or null item saves nothing, so the stored language stays as it was.
                    if (selectedStr == null || selectedStr.isEmpty()) {
                        return;
                    }

                    LogUtils.logDebug("LanguageSettingActivity", "## lang : " + selectedStr);

                    // The code is found by comparing the item's text with the array entries at
                    // positions 0 to 5; for example, the entry at position 2 saves "en". Text that
                    // matches none of them saves "".
                    String selectedLang = "";
                    if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[0])) {
                        selectedLang = "default";
                    } else if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[1])) {
                        selectedLang = "ko";
                    } else if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[2])) {
                        selectedLang = "en";
                    } else if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[3])) {
                        selectedLang = "zh";
                    } else if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[4])) {
                        selectedLang = "ja";
                    } else if (selectedStr.equals(getResources().getStringArray(R.array.auto_translation_select_type)[5])) {
                        selectedLang = "vi";
                    }

                    Prefs.putStringPref(LanguageSettingActivity.this, "auto_translation_setting", selectedLang);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }

    @Override
    protected void onDestroy() {
        LogUtils.logDebug("LanguageSettingActivity", "onDestory()");

        // These fields are cleared so that a language reply arriving after the screen closes skips
        // its dismiss call through the null check on loadingDialog.
        toolbar = null;
        loadingDialog = null;

        frameDefaultLanguage = null;
        frameKoreaLanguage = null;
        frameEnglishLanguage = null;
        frameJapaneseLanguage = null;
        frameChineseLanguage = null;
        frameVietnameseLanguage = null;

        radioDefaultLanguage = null;
        radioKoreaLanguage = null;
        radioEnglishLanguage = null;
        radioJapaneseLanguage = null;
        radioChineseLanguage = null;
        radioVietnameseLanguage = null;

        optionMenuLayout = null;
        optionToggle = null;
        optionListLayout = null;
        optionListUnderline = null;

        super.onDestroy();
    }
}
