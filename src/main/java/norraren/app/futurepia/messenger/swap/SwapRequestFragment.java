/*
 * Runs a form that exchanges a wallet's coin balance for another coin at a rate from the server,
 * then hands the filled request to a confirmation activity. On creation it reads the wallet from
 * the arguments and wires listeners in setupViews. It then fetches the rate and, once that reply
 * arrives, the user's balance; both replies fill fields that the amount watcher and the validators
 * read. Each keystroke cleans up the amount text, caps it at the balance, recomputes the target
 * amount and re-runs updateSubmitState, which enables the request button only when every field
 * passes. Pressing the button checks the address and other fields again and verifies the password
 * with the server; on success it starts the next activity and finishes the host.
 */
package norraren.app.futurepia.messenger.swap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.SwapApplicationActivity;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.model.unit.UnitConversion;
import norraren.app.futurepia.messenger.shortcut.WalletInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.CmdParam.ResultTiming;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.PasswordCheckRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.wallet.WalletManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SwapRequestFragment extends Fragment implements View.OnClickListener, Refreshable {
    private static String TAG = "SwapRequestFragment";

    /**
     * Set in onCreateView. The response handlers and the editor listener look up views through it,
     * and they return early while it is null.
     */
    private View rootView = null;
    /**
     * Created in onCreateView and set back to null in onDestroy, so every use checks it for null
     * first.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Set only by the rate reply. Until then the target amount cannot be computed, and a click on
     * the request button returns early.
     */
    private UnitConversion swapRate = null;
    /**
     * Balance text from the balance reply, formatted with the locale's grouping mark, e.g.
     * "1,234.5". Every reader strips the grouping mark before parsing it.
     */
    private String possessionAmount = null;
    /**
     * Amount in the form it is sent on: no grouping and up to eight decimals. The amount watcher
     * writes it.
     */
    private String formattedAmount = null;
    /**
     * Target amount with at most two decimals, written by the amount watcher. It is set to "0"
     * when no rate is loaded, which keeps the amount invalid.
     */
    private String targetAmount = null;
    /**
     * Read from the fragment arguments. setupViews dereferences it, so the arguments must carry
     * it.
     */
    private WalletInfo walletInfo = null;

    /**
     * On the keyboard's next action, moves focus to the first field that fails
     * findFirstInvalidField. When only the agreement is missing, or the form is complete, it hides
     * the keyboard, scrolls to the bottom and reports the action as handled.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (rootView != null) {
                    EditText amountOfSwapEdit = (EditText)rootView.findViewById(R.id.edt_amount_of_swap);
                    EditText addrEdit = (EditText)rootView.findViewById(R.id.edt_swap_address);
                    EditText nameEdit = (EditText)rootView.findViewById(R.id.edt_swap_name);
                    EditText eMailEdit = (EditText)rootView.findViewById(R.id.edt_swap_email);
                    EditText pwdEdit = (EditText)rootView.findViewById(R.id.edt_password_confirm);
                    ScrollView sv = (ScrollView)rootView.findViewById(R.id.scrollview);

                    // The case numbers follow the order in which findFirstInvalidField checks the
                    // fields, so changing one requires changing the other.
                    int res = findFirstInvalidField(rootView);
                    switch (res) {
                        case 0: {
                            amountOfSwapEdit.requestFocus();
                            break;
                        }
                        case 1: {
                            addrEdit.requestFocus();
                            break;
                        }
                        case 2: {
                            nameEdit.requestFocus();
                            break;
                        }
                        case 3 : {
                            eMailEdit.requestFocus();
                            break;
                        }
                        case 4: {
                            pwdEdit.requestFocus();
                            break;
                        }
                        case 5: {
                            hideKeyboard(v);
                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                            return true;
                        }
                        case 6: {
                            hideKeyboard(v);
                            sv.fullScroll(ScrollView.FOCUS_DOWN);
                            return true;
                        }
                        default: break;
                    }
                }
            }

            // Other actions, and the cases that only move focus, are not reported as handled.
            return false;
        }
    };

    // return
    // 0    amount of swap
    // 1    target coin address
    // 2    target coin name
    // 3    target coin email
    // 4    password confirm
    // 5    agreement
    // 6    complete!
    private int findFirstInvalidField(View v) {
        // Checks run in form order and the first failure wins: a form with a bad amount and an
        // empty address returns 0. The amount rule matches updateSubmitState's exactly.
        boolean amountValid;

        String amountOfSwapTxt = ((EditText)v.findViewById(R.id.edt_amount_of_swap)).getText().toString();

        // grouping separator of the current locale, removed before parsing
        String thousandSeparatorRegularExpression = ",";
        if(AppUtils.isCommaDecimalSeparator(v.getContext())) {
            thousandSeparatorRegularExpression = "\\.";
        }

        BigDecimal amountOfSwap = null;
        try {
            // Example: "1.234,5" in a comma-decimal locale loses the dot, then its comma becomes a
            // dot, giving 1234.5. "1,234.5" in a dot locale loses the comma and parses to the same
            // value.
            amountOfSwapTxt = amountOfSwapTxt.replaceAll(thousandSeparatorRegularExpression, "");
            amountOfSwapTxt = amountOfSwapTxt.replaceAll(",", "\\.");
            amountOfSwap = new BigDecimal(amountOfSwapTxt);
        } catch (NumberFormatException e) {
            LogUtils.debug(TAG, e.toString());
        }

        BigDecimal possessionAmountValue = null;
        // Stays null until the balance reply arrives, which keeps the amount invalid.
        if (possessionAmount != null) {
            try {
                String possessionTxt = possessionAmount.replaceAll(thousandSeparatorRegularExpression, "");
                possessionTxt = possessionTxt.replaceAll(",", "\\.");
                possessionAmountValue = new BigDecimal(possessionTxt);
            } catch (NumberFormatException e) {
                LogUtils.debug(TAG, e.toString());
            }
        }

        BigDecimal targetAmountValue = null;
        if (targetAmount != null) {
            try {
                String targetTxt = targetAmount.replaceAll(thousandSeparatorRegularExpression, "");
                targetTxt = targetTxt.replaceAll(",", "\\.");
                targetAmountValue = new BigDecimal(targetTxt);
            } catch (NumberFormatException e) {
                LogUtils.debug(TAG, e.toString());
            }
        }

        if (amountOfSwap == null || possessionAmountValue == null) {
            amountValid = false;
        } else {
            // Valid only when 0 < amount <= balance. With a balance of 100, the amount 100 passes
            // but 100.01 and 0 fail.
            amountValid = amountOfSwap.compareTo(BigDecimal.ZERO) > 0 && amountOfSwap.compareTo(possessionAmountValue) <= 0;
        }

        // A target of zero also fails. This happens when no rate is loaded, or when a tiny amount
        // is cut down to 0.00 at two decimals.
        if (targetAmountValue == null || targetAmountValue.compareTo(BigDecimal.ZERO) <= 0) {
            amountValid = false;
        }

        if (!amountValid) {
            return 0;
        }

        EditText targetCoinAddrEdit = (EditText)v.findViewById(R.id.edt_swap_address);
        String addrStr = targetCoinAddrEdit.getText().toString();
        addrStr = addrStr.trim();
        // Whitespace-only input counts as empty after trim.
        boolean addrValid = !addrStr.equals("");
        if (!addrValid) {
            return 1;
        }

        EditText targetNameEdit = (EditText)v.findViewById(R.id.edt_swap_name);
        String nameStr = targetNameEdit.getText().toString();
        nameStr = nameStr.trim();
        boolean nameValid = !nameStr.equals("");
        if (!nameValid) {
            return 2;
        }

        EditText eMailEdit = (EditText) v.findViewById(R.id.edt_swap_email);
        String emailStr = eMailEdit.getText().toString();
        emailStr = emailStr.trim();
        boolean emailValid = false;
        if (emailStr.equals("") == false) {
            emailValid = true;
        }
        if (!emailValid) {
            return 3;
        }

        EditText pwdEdit = (EditText)v.findViewById(R.id.edt_password_confirm);
        String pwdStr = pwdEdit.getText().toString();
        pwdStr = pwdStr.trim();
        boolean pwdValid = false;
        if (pwdStr.equals("") == false) {
            pwdValid = true;
        }
        if (!pwdValid) {
            return 4;
        }

        TextView agreementView = (TextView)v.findViewById(R.id.tv_agreement);
        // The agreement is a TextView whose selected state acts as the check mark; its click
        // listener toggles it.
        boolean isChecked = agreementView.isSelected();
        boolean agreementValid = false;
        if (isChecked) {
            agreementValid = true;
        }
        if (!agreementValid) {
            return 5;
        }

        return 6;
    }

    /**
     * Does nothing once getContext returns null, i.e. after the fragment is detached.
     */
    private void hideKeyboard(View v) {
        if (getContext() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void setupViews(View v) {
        // request
        TextView requestView = (TextView)v.findViewById(R.id.tv_swap_request);
        // Starts disabled; only updateSubmitState and resetForm change it.
        requestView.setEnabled(false);
        requestView.setOnClickListener(this);
        requestView.setOnEditorActionListener(editorActionListener);

        final TextView originalQuantityView = (TextView)v.findViewById(R.id.tv_swap_quantity_original);
        originalQuantityView.setText(getString(R.string.common_num_zero));

        final TextView totalQuantityView = (TextView)v.findViewById(R.id.tv_swap_quantity_total);
        totalQuantityView.setText(getString(R.string.common_num_zero));

        final EditText afterSwapAmount = (EditText)v.findViewById(R.id.edt_amount_of_after_swap);
        // Read-only mirror of the computed target amount.
        afterSwapAmount.setEnabled(false);

        // amount of swap
        final EditText amountOfSwapEdit = (EditText)v.findViewById(R.id.edt_amount_of_swap);
        // Cleans up the amount as it is typed. Each s.replace inside afterTextChanged re-enters
        // this watcher with the new text. So a branch that replaces and returns leaves the
        // remaining work (target calculation, summary views, submit state) to that nested call.
        amountOfSwapEdit.addTextChangedListener(new TextWatcher() {
            // Copy of the text before the edit. It is used to skip edits that change nothing and
            // to undo an edit that adds a ninth decimal.
            SpannableStringBuilder preText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                preText = new SpannableStringBuilder();
                preText.append(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            final public void afterTextChanged(Editable s) {
                String str = s.toString();
                String strPre = preText.toString();

                // Ends the nested call when a replace wrote back the same text.
                if(str.equals(strPre)){
                    return;
                }

                boolean containThousandSeparator = false;
                boolean containDecimalSeparator = false;

                String separatorRegularExpression = ",";
                String thousandSeparator = ",";
                String decimalSeparatorReal = ".";
                String decimalSeparatorRegularExpression = "\\.";
                // In comma-decimal locales the roles swap: the dot groups digits and the comma
                // separates decimals.
                if(AppUtils.isCommaDecimalSeparator(getContext())) {
                    separatorRegularExpression = "\\.";
                    thousandSeparator = ".";
                    decimalSeparatorReal = ",";
                    decimalSeparatorRegularExpression = ",";
                }

                String intPart = null;
                String decimalPart = null;
                String decimalSeparator = null;

                if (str.length() > 0) {
                    // Splits at the first decimal separator: in a dot locale "12.5.3" gives
                    // intPart "12" and decimalPart "5.3".
                    int decimalSeparatorPos = s.toString().indexOf(decimalSeparatorReal);

                    if (decimalSeparatorPos == 0) {
                        intPart = "";
                        decimalPart = str.substring(decimalSeparatorPos + 1, str.length());
                        decimalSeparator = decimalSeparatorReal;
                    } else if (decimalSeparatorPos > 0) {
                        intPart = str.substring(0, decimalSeparatorPos);
                        decimalPart = str.substring(decimalSeparatorPos + 1, str.length());
                        decimalSeparator = decimalSeparatorReal;
                    } else {
                        // normal number
                        intPart = str;
                        decimalPart = "";
                        decimalSeparator = "";
                    }


                    // Typed or pasted grouping marks are stripped, so "1,000" is rewritten as
                    // "1000".
                    if (intPart.contains(thousandSeparator)) {
                        intPart = intPart.replaceAll(separatorRegularExpression, "");
                        containThousandSeparator = true;
                    }

                    if (!decimalPart.equals("")) {
                        if (decimalPart.contains(thousandSeparator)) {
                            decimalPart = decimalPart.replaceAll(separatorRegularExpression, "");
                            containThousandSeparator = true;
                        }
                        // A second decimal separator is dropped, so "12.5.3" becomes "12.53".
                        if (decimalPart.contains(decimalSeparatorReal)) {
                            decimalPart = decimalPart.replaceAll(decimalSeparatorRegularExpression, "");
                            containDecimalSeparator = true;
                        }
                    }

                    // Rewrites the field and returns; the nested call continues with the cleaned
                    // text.
                    if (containDecimalSeparator || containThousandSeparator) {
                        if (!decimalPart.equals("")) {
                            str = intPart + decimalSeparatorReal + decimalPart;
                        } else {
                            str = intPart;
                        }
                        s.replace(0, s.length(), str);
                        return;
                    }
                    else if (!decimalPart.equals("") && decimalPart.length() > 8) {
                        str = strPre;
                        s.replace(0, s.length(), str);
                        return;
                    }
                }
                // Converts to plain dot-decimal form before parsing, as findFirstInvalidField
                // does.
                str = str.replaceAll(separatorRegularExpression, "");
                str = str.replaceAll(",", "\\.");
                BigDecimal enteredValue = AppUtils.toBigDecimal(str);

                if (possessionAmount != null) {
                    BigDecimal possessionAmountValue = AppUtils.toBigDecimal(possessionAmount.replaceAll(separatorRegularExpression, "").replaceAll(",", "\\."));
                    // An amount above the balance is replaced by the whole balance: typing 150
                    // with a balance of 100 shows 100.
                    if (enteredValue.compareTo(possessionAmountValue) > 0) {
                        NumberFormat nf = new DecimalFormat("###.########");
                        formattedAmount = nf.format(possessionAmountValue);
                        s.replace(0, s.length(), formattedAmount);
                        return;
                    }
                }

                if (!s.toString().isEmpty()) {
                    // Formatting the integer part with pattern ### drops leading zeros, so "007.5"
                    // becomes "7.5". The decimal part is kept as typed, trailing zeros included.
                    if (intPart.length() > 0) {
                        BigDecimal intValue = AppUtils.toBigDecimal(intPart);
                        DecimalFormat df = new DecimalFormat("###");
                        String intPartStr = df.format(intValue);
                        String entireStr = intPartStr + decimalSeparator + decimalPart;
                        BigDecimal buf = AppUtils.toBigDecimal(entireStr);
                        NumberFormat nf = new DecimalFormat("###.########");
                        formattedAmount = nf.format(buf);
                        if (!s.toString().equals(entireStr)) {
                            s.replace(0, s.length(), entireStr);
                        }
                    } else {
                        // With no integer part a zero is prefixed, so ".5" becomes "0.5".
                        if (decimalPart.length() > 0) {
                            decimalPart = getString(R.string.common_num_zero) + decimalSeparator + decimalPart;
                            BigDecimal decimalValue = AppUtils.toBigDecimal(decimalPart);
                            NumberFormat nf = new DecimalFormat("###.########");
                            formattedAmount = nf.format(decimalValue);
                            if (!s.toString().equals(decimalPart)) {
                                s.replace(0, s.length(), decimalPart);
                                return;
                            }
                        } else {
                            // Only the decimal separator was typed, so the field becomes the zero
                            // string followed by the separator, e.g. "0.".
                            formattedAmount = getString(R.string.common_num_zero);
                            decimalPart = getString(R.string.common_num_zero) + decimalSeparator;

                            s.replace(0, s.length(), decimalPart);
                            return;
                        }
                    }

                } else {
                    // With an empty field the amount to send falls back to the zero string.
                    formattedAmount = getString(R.string.common_num_zero);
                }

                String formattedCount = "";
                String formattedTotal = "";
                try {
                    // The target is amount × offset ÷ factor, cut down (not rounded) to two
                    // decimals. Amount 10 with offset 3 and factor 4 gives 30 ÷ 4 = 7.50; amount 1
                    // with offset 1 and factor 3 gives 0.33.
                    BigDecimal factor = AppUtils.toBigDecimal(String.valueOf(swapRate.getFactor()));
                    BigDecimal fiveDigTarget = AppUtils.toBigDecimal(String.valueOf(swapRate.getOffset()));
                    BigDecimal multiplied =  enteredValue.multiply(fiveDigTarget);
                    BigDecimal targetTokenCount = multiplied.divide(factor, 2, BigDecimal.ROUND_DOWN);

                    // The ungrouped formats feed the values sent on; the grouped formats feed only
                    // the summary text.
                    NumberFormat nf = new DecimalFormat("###.########");
                    formattedAmount = nf.format(enteredValue);

                    NumberFormat nf2 = new DecimalFormat("###.##");
                    targetAmount = nf2.format(targetTokenCount);

                    NumberFormat nf3 = new DecimalFormat("#,###.########");
                    formattedCount = nf3.format(enteredValue);

                    NumberFormat nf4 = new DecimalFormat("#,###.##");
                    formattedTotal = nf4.format(targetTokenCount);

                } catch (NullPointerException e) {
                    LogUtils.info(TAG, e.toString());
                    targetAmount = "0";
                }

                originalQuantityView.setText(formattedCount);
                totalQuantityView.setText(formattedTotal);

                afterSwapAmount.setText(formattedTotal);

                // The clear listener is attached again on every pass. Clearing re-enters this
                // watcher with empty text.
                ImageView clearBtn = (ImageView)v.findViewById(R.id.iv_amount_of_swap_clear);
                clearBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        s.replace(0, s.length(), "");
                    }
                });

                if (s.length() > 0) {
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    clearBtn.setVisibility(View.GONE);
                }

                // Runs at the end of each full pass, so the button follows the final text.
                updateSubmitState(v);
            }
        });
        amountOfSwapEdit.setOnEditorActionListener(editorActionListener);

        // reference msg
        TextView referenceMsgView = (TextView)v.findViewById(R.id.tv_swap_aladin_reference_msg);
        // walletInfo must be set by this point; a null wallet fails at this call.
        referenceMsgView.setText(String.format(getString(R.string.my_wallet_swap_reference_msg), walletInfo.getWalletName()));

        // next notice
        String nextNoticeLabel = getString(R.string.my_wallet_swap_next_notice);
        String nextNoticeUrl = "https://blog.example/swap-notice";
        // Turns the notice label inside the reference message into a link.
        linkifyNotice(referenceMsgView, nextNoticeLabel, nextNoticeUrl);

        // target
        TextView targetCoinAddrLabel = (TextView)v.findViewById(R.id.tv_swap_target_coin_address);
        targetCoinAddrLabel.setText(String.format(getString(R.string.my_wallet_swap_address), walletInfo.getWalletName()));

        TextView targetCoinNameLabel = (TextView)v.findViewById(R.id.tv_swap_target_coin_name);
        targetCoinNameLabel.setText(String.format(getString(R.string.my_wallet_swap_name), walletInfo.getWalletName()));

        // email
        TextView targetCoinEmailLabel = (TextView)v.findViewById(R.id.tv_swap_target_coin_email);
        targetCoinEmailLabel.setText(String.format(getString(R.string.my_wallet_swap_email), walletInfo.getWalletName()));

        // address
        final EditText targetCoinAddrEdit = (EditText)v.findViewById(R.id.edt_swap_address);
        targetCoinAddrEdit.setHint(String.format(getString(R.string.my_wallet_swap_address_hint)));
        // Each text field re-checks the whole form on every change.
        targetCoinAddrEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(v);
            }
        });
        targetCoinAddrEdit.setOnEditorActionListener(editorActionListener);

        // name
        final EditText targetNameEdit = (EditText)v.findViewById(R.id.edt_swap_name);
        targetNameEdit.setHint(String.format(getString(R.string.my_wallet_swap_name_hint)));
        targetNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(v);
            }
        });
        targetNameEdit.setOnEditorActionListener(editorActionListener);

        // email
        final EditText eMailEdit = (EditText) v.findViewById(R.id.edt_swap_email);
        eMailEdit.setHint(String.format(getString(R.string.my_wallet_swap_email_hint)));
        eMailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(v);
            }
        });
        eMailEdit.setOnEditorActionListener(editorActionListener);

        // password confirm
        final EditText pwdRconfirmEdit = (EditText)v.findViewById(R.id.edt_password_confirm);
        pwdRconfirmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(v);
            }
        });
        pwdRconfirmEdit.setOnEditorActionListener(editorActionListener);

        // total
        TextView totalTextView = (TextView)v.findViewById(R.id.tv_total);
        // Fills the amount with the whole balance. setText sends it through the amount watcher,
        // and setSelection moves the cursor to the end.
        totalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(v == null) {
                    return;
                }

                String separatorRegularExpression = ",";
                if(AppUtils.isCommaDecimalSeparator(v.getContext())) {
                    separatorRegularExpression = "\\.";
                }

                NumberFormat nf = null;
                try {
                    String str = possessionAmount;
                    str = str.replaceAll(separatorRegularExpression, "");
                    str = str.replaceAll(",", "\\.");
                    BigDecimal possessionAmountVal = new BigDecimal(str);
                    nf = new DecimalFormat("###.########");
                    String strnf = nf.format(possessionAmountVal);

                    amountOfSwapEdit.setText(strnf);
                    amountOfSwapEdit.setSelection(strnf.length());
                } catch (NumberFormatException | NullPointerException e) {
                    LogUtils.debug(TAG, e.toString());
                }
                updateSubmitState(v);
            }
        });


        // agreement
        final TextView agreementView = (TextView)v.findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the selected state that serves as the agreement check mark.
                agreementView.setSelected(agreementView.isSelected() ? false : true);
                updateSubmitState(v);
            }
        });
        agreementView.setOnEditorActionListener(editorActionListener);
    }

    public static SwapRequestFragment newInstance() {
        return new SwapRequestFragment();
    }

    /**
     * Packs the validated amounts, units, address, name, email, password and wallet name into
     * extras for the next activity, then finishes the host activity so it leaves the back stack.
     */
    private void startSwapActivity(String originalAmount, String targetAmount, String address, String name, String email, String password, String originalUnit, String targetUnit) {
        // next : SwapApplicationActivity
        Context context = getContext();
        Intent swapApplicationIntent = new Intent(context, SwapApplicationActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the activity already in the task and
        // removes the activities above it.
        swapApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        swapApplicationIntent.putExtra("SWAP_ORIGINAL_AMOUNT", originalAmount);
        swapApplicationIntent.putExtra("SWAP_TARGET_AMOUNT", targetAmount);
        swapApplicationIntent.putExtra("ALADIN_ADDRESS", address);
        swapApplicationIntent.putExtra("ALADIN_NAME", name);
        swapApplicationIntent.putExtra("ALADIN_EMAIL", email);
        swapApplicationIntent.putExtra("PASSWORD", password);
        swapApplicationIntent.putExtra("SWAP_ORIGINAL_UNIT", originalUnit);
        swapApplicationIntent.putExtra("SWAP_TARGET_UNIT", targetUnit);
        swapApplicationIntent.putExtra("WALLET_NAME", walletInfo.getWalletName());
        startActivity(swapApplicationIntent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Runs the same checks as findFirstInvalidField but evaluates all of them and only toggles the
     * request button, so the two methods must stay in step.
     */
    private void updateSubmitState(View v) {
        TextView requestView = (TextView)v.findViewById(R.id.tv_swap_request);

        boolean amountValid;

        String amountOfSwapTxt = ((EditText)v.findViewById(R.id.edt_amount_of_swap)).getText().toString();

        // grouping separator of the current locale, removed before parsing
        String thousandSeparatorRegularExpression = ",";
        if(AppUtils.isCommaDecimalSeparator(v.getContext())) {
            thousandSeparatorRegularExpression = "\\.";
        }

        BigDecimal amountOfSwap = null;
        try {
            amountOfSwapTxt = amountOfSwapTxt.replaceAll(thousandSeparatorRegularExpression, "");
            amountOfSwapTxt = amountOfSwapTxt.replaceAll(",", "\\.");
            amountOfSwap = new BigDecimal(amountOfSwapTxt);
        } catch (NumberFormatException e) {
            LogUtils.debug(TAG, e.toString());
        }

        BigDecimal possessionAmountValue = null;
        if (possessionAmount != null) {
            try {
                String possessionTxt = possessionAmount.replaceAll(thousandSeparatorRegularExpression, "");
                possessionTxt = possessionTxt.replaceAll(",", "\\.");
                possessionAmountValue = new BigDecimal(possessionTxt);
            } catch (NumberFormatException e) {
                LogUtils.debug(TAG, e.toString());
            }
        }

        BigDecimal targetAmountValue = null;
        if (targetAmount != null) {
            try {
                String targetTxt = targetAmount.replaceAll(thousandSeparatorRegularExpression, "");
                targetTxt = targetTxt.replaceAll(",", "\\.");
                targetAmountValue = new BigDecimal(targetTxt);
            } catch (NumberFormatException e) {
                LogUtils.debug(TAG, e.toString());
            }
        }

        if (amountOfSwap == null || possessionAmountValue == null) {
            amountValid = false;
        } else {
            amountValid = amountOfSwap.compareTo(BigDecimal.ZERO) > 0 && amountOfSwap.compareTo(possessionAmountValue) <= 0;
        }

        if (targetAmountValue == null || targetAmountValue.compareTo(BigDecimal.ZERO) <= 0) {
            amountValid = false;
        }

        EditText targetCoinAddrEdit = (EditText)v.findViewById(R.id.edt_swap_address);
        String addrStr = targetCoinAddrEdit.getText().toString();
        addrStr = addrStr.trim();
        boolean addrValid = !addrStr.equals("");

        EditText targetNameEdit = (EditText)v.findViewById(R.id.edt_swap_name);
        String nameStr = targetNameEdit.getText().toString();
        nameStr = nameStr.trim();
        boolean nameValid = !nameStr.equals("");

        EditText eMailEdit = (EditText) v.findViewById(R.id.edt_swap_email);
        String emailStr = eMailEdit.getText().toString();
        emailStr = emailStr.trim();
        boolean emailValid = false;
        if (emailStr.equals("") == false) {
            emailValid = true;
        }

        EditText pwdEdit = (EditText)v.findViewById(R.id.edt_password_confirm);
        String pwdStr = pwdEdit.getText().toString();
        pwdStr = pwdStr.trim();
        boolean pwdValid = false;
        if (pwdStr.equals("") == false) {
            pwdValid = true;
        }

        TextView agreementView = (TextView)v.findViewById(R.id.tv_agreement);
        boolean isChecked = agreementView.isSelected();
        boolean agreementValid = false;
        if (isChecked) {
            agreementValid = true;
        }

        // The button is enabled only when all six checks pass. The 42-character address rule is
        // applied later, in onClick.
        if (amountValid && addrValid && nameValid && emailValid && pwdValid && agreementValid) {
            requestView.setEnabled(true);
        } else {
            requestView.setEnabled(false);
        }
    }

    /**
     * Links each match of startMatched, read as a regular expression, to linkUrl. The transform
     * filter returns an empty string, so each link's URL is linkUrl alone rather than linkUrl
     * followed by the matched text.
     */
    private void linkifyNotice(TextView textView, String startMatched, String linkUrl) {
        textView.setLinkTextColor(ContextCompat.getColor(getActivity(), R.color.Color_11));

        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                return "";
            }
        };
        Pattern pattern = Pattern.compile(startMatched);

        Linkify.addLinks(textView, pattern, linkUrl, null, transformFilter);
    }

    /**
     * A blank password shows a toast, focuses the field and returns before any request. Otherwise
     * it shows the dialog and sends the stored user key and the password, with a handler that
     * continues the swap.
     */
    private void verifyPasswordThenSwap(View v, String formattedAmount, String targetAmount, String address, String name, String email, String originalUnit, String targetUnit) {
        if (v == null) {
            return;
        }

        EditText pwdEdit = (EditText)v.findViewById(R.id.edt_password_confirm);
        String passWord = pwdEdit.getText().toString().trim();

        if (passWord.trim().isEmpty()) {
            AppUtils.showToast(getContext(), getResources().getString(R.string.password_change_pw_empty));
            pwdEdit.requestFocus();
            return;
        }

        // password check
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        UserManager userManager = new UserManager();

        PasswordCheckRequest cmd = new PasswordCheckRequest();
        cmd.setUserKey(userManager.getKey(getContext()));
        cmd.setPassword(passWord);

        InfoManager infoManager = new InfoManager();
        infoManager.checkPassword(cmd, createPasswordCheckHandler(infoManager, formattedAmount, targetAmount, address, name, email, passWord, originalUnit, targetUnit));
    }

    /**
     * Dismisses the dialog and returns if the view is gone. On success it hides the mismatch
     * warning and starts the next activity; on rejection it focuses the password and shows the
     * warning. Exceptions in the handler are logged, not rethrown.
     */
    private ResponseListener createPasswordCheckHandler(final InfoManager infoManager, final String formattedAmount, final String targetAmount, final String address, final String name, final String email, final String password, final String originalUnit, final String targetUnit) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.debug(TAG, "## getCheckPasswordHandler");
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (rootView == null) {
                    return;
                }

                try {
                    CmdParam cmd = infoManager.getRequest();

                    TextView pwdMismatchedMsgView = rootView.findViewById(R.id.tv_password_warning_msg);
                    if (cmd.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, false)) {
                        pwdMismatchedMsgView.setVisibility(View.GONE);
                        startSwapActivity(formattedAmount, targetAmount, address, name, email, password, originalUnit, targetUnit);
                    } else {
                        ((EditText)rootView.findViewById(R.id.edt_password_confirm)).requestFocus();
                        pwdMismatchedMsgView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(getContext(), TAG, e, "getCheckPasswordHandler");
                }
            }
        };
    }

    /**
     * Shows the dialog unless it is already showing, then requests the rate. The handler goes on
     * to request the balance.
     */
    private void loadSwapRate() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        WalletManager walletManager = new WalletManager();
        walletManager.getExchangeCoinRate(createSwapRateHandler(walletManager));
    }

    /**
     * Reads the two rate values as strings under the keys pia and tnc, builds swapRate and writes
     * the rate text and unit labels. Any failure while parsing or reading shows an error toast.
     * The finally block requests the balance without its own dialog whether or not the rate
     * succeeded, but the early return for a missing wallet or detached fragment skips it.
     */
    private ResponseListener createSwapRateHandler(final WalletManager walletManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if (walletInfo == null || !isAdded()) {
                    return;
                }
                try {
                    CmdParam cmd = walletManager.getRequest();
                    if (cmd.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = cmd.getResult();
                        String coinName = walletInfo.getCoinName();
                        String targetCoinName = walletInfo.getTargetCoinName();
                        String pia = (String)paramMap.get("pia");
                        String tnc = (String)paramMap.get("tnc");

                        // Double.valueOf throws on null or non-numeric text; the catch below turns
                        // that into the error toast.
                        double piaVal = Double.valueOf(pia);
                        double tncVal = Double.valueOf(tnc);

                        swapRate = new UnitConversion(coinName, targetCoinName, piaVal, tncVal);

                        if (rootView != null) {
                            ((TextView)rootView.findViewById(R.id.tv_currency_swap_rate)).setText(getString(R.string.my_wallet_currency_swap_rate, new DecimalFormat("#,###.#").format(piaVal), coinName, new DecimalFormat("#,###.#").format(tncVal), targetCoinName));
                            ((TextView)rootView.findViewById(R.id.tv_swap_original)).setText(swapRate.getOriginalUnit());
                            ((TextView)rootView.findViewById(R.id.tv_swap_target)).setText(swapRate.getTargetUnit());
                            ((TextView)rootView.findViewById(R.id.tv_swap_quantity_unit)).setText(swapRate.getOriginalUnit());
                            ((TextView)rootView.findViewById(R.id.tv_swap_quantity_total_unit)).setText(swapRate.getTargetUnit());
                        }
                    }
                } catch (Exception e) {
                    AppUtils.showToast(getActivity(), getString(R.string.my_wallet_swap_get_rate_err_msg));
                    LogUtils.logException(getActivity(), TAG, e, "getExchangeCoinRateHandler");
                } finally {
                    loadAccountBlock(false);
                }
            }
        };
    }

    /**
     * Requests the user's balance. showsProgressDialog is false when called after the rate reply
     * and true when called from resetForm.
     */
    private void loadAccountBlock(boolean showsProgressDialog) {
        if (showsProgressDialog && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        ChatBadge chatBadge = new ChatBadge();
        UserManager userManager = new UserManager();

        chatBadge.setUserKey(userManager.getKey(getActivity()));
        userManager.getMyAccountBlock(chatBadge, createAccountBlockHandler(userManager));
    }

    /**
     * Stores the balance as grouped text in possessionAmount, e.g. 1234.5 becomes "1,234.5" in a
     * dot locale, and shows it with the coin name. A missing block info entry leaves the previous
     * balance in place.
     */
    private ResponseListener createAccountBlockHandler(final UserManager userManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (walletInfo == null) {
                    return;
                }
                try {
                    CmdParam cmd = userManager.getHttpRequest();
                    if (cmd.handleResponse(getActivity(), response, ResultTiming.WHEN_SUCESS, true)) {
                        ParamMap paramMap = cmd.getResult();
                        ChatAccounts chatAccounts = (ChatAccounts) paramMap.get("user_block_info");
                        if (chatAccounts != null) {
                            NumberFormat nf = new DecimalFormat("#,###.########");
                            possessionAmount = nf.format(new java.math.BigDecimal(chatAccounts.getBalance()));

                            if (null != rootView) {
                                String coinName = walletInfo.getCoinName();
                                ((TextView) rootView.findViewById(R.id.tv_possesion_original)).setText(getString(R.string.my_wallet_swap_possesion_coin, coinName, possessionAmount));
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(getActivity(), TAG, e, "getMyAccountBlockHandler");
                }
            }
        };
    }

    // Refreshable
    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadEnd() {
    }

    @Override
    public void onCountUpdated(int count) {
    }

    @Override
    public void onRoomSelected(int roomNo) {
    }

    @Override
    public void refresh2() {
    }

    @Override
    public void onListEmpty() {

    }
    // ~Refreshable

    @Override
    public void onClick(View v) {
        // Only the request button is handled here.
        if (v.getId() == R.id.tv_swap_request) {
            if (rootView == null) {
                return;
            }

            EditText amountOfSwapEdit = (EditText)rootView.findViewById(R.id.edt_amount_of_swap);
            // Focus moves to the amount first, so any early return below leaves the user on that
            // field.
            amountOfSwapEdit.requestFocus();

            // Returns silently while the amount, the target or the rate is missing.
            if (formattedAmount == null || formattedAmount.isEmpty()) {
                return;
            }
            if (targetAmount == null || targetAmount.isEmpty()) {
                return;
            }
            if (swapRate == null) {
                return;
            }
            if (swapRate.getOriginalUnit() == null) {
                return;
            }
            if (swapRate.getTargetUnit() == null) {
                return;
            }

            String originalAmount = formattedAmount;
            String originalUnit = swapRate.getOriginalUnit();
            String targetAmount = this.targetAmount;
            String targetUnit = swapRate.getTargetUnit();

            EditText addrEdit = (EditText)rootView.findViewById(R.id.edt_swap_address);
            String address = addrEdit.getText().toString();
            address = address.trim();
            // The address must be exactly 42 characters after trimming; any other length shows the
            // hint as a toast.
            if (address.trim().isEmpty() || address.length() != 42) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.my_wallet_swap_address_hint));
                addrEdit.requestFocus();
                return;
            }

            final EditText nameEdit = (EditText)rootView.findViewById(R.id.edt_swap_name);
            String name = nameEdit.getText().toString();
            name = name.trim();
            if (name.trim().isEmpty()) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.my_wallet_swap_name_hint));
                nameEdit.requestFocus();
                return;
            }

            final EditText emailEdit = (EditText)rootView.findViewById(R.id.edt_swap_email);
            String email = emailEdit.getText().toString();
            email = email.trim();
            if (email.trim().isEmpty()) {
                AppUtils.showToast(getContext(), getResources().getString(R.string.my_wallet_swap_email_hint));
                emailEdit.requestFocus();
                return;
            }

            // The password check runs last, and the server's answer decides whether the swap
            // screen opens.
            verifyPasswordThenSwap(rootView, originalAmount, targetAmount, address, name, email, originalUnit, targetUnit);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.info(TAG, "onCreateView");

        // The wallet is read before setupViews, which needs it.
        if (getArguments() != null) {
            walletInfo = getArguments().getParcelable("MY_WALLET_INFO");
        }

        // rootView is set before setupViews and loadSwapRate, because their listeners and handlers
        // look views up through it.
        rootView = inflater.inflate(R.layout.fragment_swap_request, container, false);
        AppUtils.applyLocale(rootView.getContext());

        // Created before loadSwapRate so the first request can show it.
        loadingDialog = new LoadingDialog(getActivity());

        setupViews(rootView);
        loadSwapRate();

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers that answer after this see null and skip the dialog.
        loadingDialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplies the app locale each time the fragment starts. It relies on onCreateView having
        // set rootView.
        AppUtils.applyLocale(rootView.getContext());
    }

    /**
     * Clears every field and the agreement, disables the button, scrolls to the top and reloads
     * the balance with the dialog shown. Setting the amount to zero passes through the amount
     * watcher, which recomputes the target and the summaries.
     */
    public void resetForm() {
        if (rootView == null) {
            return;
        }

        EditText amountOfSwapEdit = (EditText)rootView.findViewById(R.id.edt_amount_of_swap);
        EditText amountOfAfterSwapEdit = (EditText)rootView.findViewById(R.id.edt_amount_of_after_swap);
        EditText addrEdit = (EditText)rootView.findViewById(R.id.edt_swap_address);
        EditText nameEdit = (EditText)rootView.findViewById(R.id.edt_swap_name);
        EditText emailEdit = (EditText)rootView.findViewById(R.id.edt_swap_email);
        EditText pwdEdit = (EditText)rootView.findViewById(R.id.edt_password_confirm);
        TextView agreementView = (TextView)rootView.findViewById(R.id.tv_agreement);
        TextView requestView = (TextView)rootView.findViewById(R.id.tv_swap_request);
        TextView originalQuantityView = (TextView)rootView.findViewById(R.id.tv_swap_quantity_original);
        TextView totalQuantityView = (TextView)rootView.findViewById(R.id.tv_swap_quantity_total);
        ScrollView sv = (ScrollView)rootView.findViewById(R.id.scrollview);

        amountOfSwapEdit.setText(getString(R.string.common_num_zero));
        amountOfAfterSwapEdit.setText(getString(R.string.common_num_zero));
        addrEdit.setText("");
        nameEdit.setText("");
        emailEdit.setText("");
        pwdEdit.setText("");
        pwdEdit.clearFocus();
        originalQuantityView.setText(getString(R.string.common_num_zero));
        totalQuantityView.setText(getString(R.string.common_num_zero));
        agreementView.setSelected(false);
        // setSelected on the agreement fires no listener, so the button state is set here
        // directly.
        requestView.setEnabled(false);
        sv.fullScroll(ScrollView.FOCUS_UP);

        loadAccountBlock(true);
    }
}
