/*
 * Sets or changes the four-digit PIN on a keypad screen, asking for it twice. Digits go into
 * firstPin until four are entered, then into confirmPin. processPinComplete switches phases and,
 * on a match, saves the PIN through UserManager, turns PIN use on and shows a dialog whose confirm
 * finishes the activity. On a mismatch the device vibrates, a red error replaces the guide text
 * and entry starts over from the first phase. Four ImageViews mirror how many digits the active
 * phase holds through their selected state, and hasExistingPin picks the title and messages.
 */
package norraren.app.futurepia.messenger.activity.security;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.InfoDialog;

public class PinSetNumberActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar = null;
    private TextView titleTxt = null, guideTxt = null;
    /**
     * One indicator per digit; index i is selected while the active PIN has more than i digits.
     * onDestroy nulls the array, and the delayed reset checks for that.
     */
    private ImageView pinViews[] = new ImageView[4];
    private String firstPin = "";
    private String confirmPin = "";
    /**
     * False while the first entry is typed, true during the confirmation; keypad input and
     * deletions go to the PIN of the active phase.
     */
    private boolean isConfirming = false;
    // true when no PIN has been saved yet
    private boolean hasExistingPin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_set_number);

        // The order matters: updateGuideText needs hasExistingPin from checkExistingPin, titleTxt
        // from initToolbar and guideTxt from initViews.
        checkExistingPin();
        initToolbar();
        initViews();
        updateGuideText();
    }

    @Override
    protected void onDestroy()
    {
        toolbar = null;
        titleTxt = null;
        guideTxt = null;
        pinViews = null;
        firstPin = null;
        super.onDestroy();
    }

    private void checkExistingPin()
    {
        UserManager userMgr = new UserManager();
        String pinNumber = userMgr.getPinNumber(this);

        // A missing or empty stored PIN sets the flag, so a first-time user sees the setup title,
        // while a user with PIN "1234" stored sees the change title.
        if (pinNumber == null || (pinNumber != null && pinNumber.equals("")))
        {
            hasExistingPin = true;
        }
    }

    private void updateGuideText()
    {
        if (hasExistingPin)
        {
            titleTxt.setText(R.string.mypage_pin_number_setting);
            guideTxt.setText(getText(R.string.security_pin_input));
        }
        else
        {
            titleTxt.setText(R.string.security_pin_change);
            guideTxt.setText(getText(R.string.security_pin_input_new));
        }
    }

    /**
     * Runs each time the active phase reaches four digits.
     */
    private void processPinComplete()
    {
        if (isConfirming)
        {
            // Example: a first entry of 1234 and a confirmation of 1234 save the PIN; a
            // confirmation of 1243 goes to the mismatch branch instead.
            if (firstPin.equals(confirmPin))
            {
                UserManager userMgr = new UserManager();
                userMgr.setPinNumber(this, firstPin);
                userMgr.setPinNumberUse(this, true);
                // The return skips resetPinViews, so the four indicators stay filled while the
                // completion dialog is up.
                showCompleteDialog(
                        hasExistingPin ? R.string.security_pin_set_complete : R.string.security_pin_change_complete);
                return;
            }
            else
            {
                Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(300);

                guideTxt.setText(getText(R.string.security_pin_mismatch));
                guideTxt.setTextColor(getResources().getColor(R.color.c_da311d));
                // Only firstPin is cleared here; confirmPin keeps its four digits until the next
                // first entry completes and the branch below empties it before any confirmation
                // digit is added.
                firstPin = "";
                isConfirming = false;
            }
        }
        else
        {
            guideTxt.setText(R.string.security_pin_confirm);
            // The normal colour is set again because the guide may still be red from an earlier
            // mismatch.
            guideTxt.setTextColor(getResources().getColor(R.color.c_3c4147));
            confirmPin = "";
            isConfirming = true;
        }

        // Reached after a first entry and after a mismatch, in both cases clearing the indicators
        // for the next round of input.
        resetPinViews();
    }

    private void resetPinViews()
    {
        // The 200 ms delay lets the fourth indicator show as filled before all of them clear. The
        // Handler is created on the main thread, so the runnable runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    // The activity may have been destroyed during the delay, and
                                    // onDestroy nulls the array.
                                    if (pinViews != null)
                                    {
                                        for (ImageView view : pinViews)
                                        {
                                            view.setSelected(false);
                                        }
                                    }
                                }
                            }, 200);
    }

    private void initViews()
    {
        guideTxt = (TextView)findViewById(R.id.tv_pin_setting_guide);

        pinViews[0] = (ImageView)findViewById(R.id.image_pin1);
        pinViews[1] = (ImageView)findViewById(R.id.image_pin2);
        pinViews[2] = (ImageView)findViewById(R.id.image_pin3);
        pinViews[3] = (ImageView)findViewById(R.id.image_pin4);

        findViewById(R.id.frame_num0).setOnClickListener(this);
        findViewById(R.id.frame_num1).setOnClickListener(this);
        findViewById(R.id.frame_num2).setOnClickListener(this);
        findViewById(R.id.frame_num3).setOnClickListener(this);
        findViewById(R.id.frame_num4).setOnClickListener(this);
        findViewById(R.id.frame_num5).setOnClickListener(this);
        findViewById(R.id.frame_num6).setOnClickListener(this);
        findViewById(R.id.frame_num7).setOnClickListener(this);
        findViewById(R.id.frame_num8).setOnClickListener(this);
        findViewById(R.id.frame_num9).setOnClickListener(this);
        findViewById(R.id.frame_delete).setOnClickListener(this);
    }

    /**
     * Removes the last digit of the active phase only, then redraws the indicators; with no digits
     * it does nothing. Once confirming, a delete cannot reach back into firstPin.
     */
    private void deleteDigit()
    {
        if (isConfirming)
        {
            if (confirmPin.length() > 0)
            {
                confirmPin = confirmPin.substring(0, confirmPin.length() - 1);

                for (int i = 0; i < 4; i++)
                {
                    if (i < confirmPin.length())
                    {
                        pinViews[i].setSelected(true);
                    }
                    else
                    {
                        pinViews[i].setSelected(false);
                    }
                }
            }
        }
        else
        {
            if (firstPin.length() > 0)
            {
                firstPin = firstPin.substring(0, firstPin.length() - 1);

                for (int i = 0; i < 4; i++)
                {
                    if (i < firstPin.length())
                    {
                        pinViews[i].setSelected(true);
                    }
                    else
                    {
                        pinViews[i].setSelected(false);
                    }
                }
            }
        }
    }

    private void appendDigit(int digit)
    {
        if (isConfirming)
        {
            appendConfirmDigit(digit);
        }
        else
        {
            appendFirstDigit(digit);
        }
    }

    private void appendConfirmDigit(int digit)
    {
        // A fifth digit is ignored. After a match confirmPin stays at four digits and isConfirming
        // stays true, so this guard ignores presses while the completion dialog is up.
        if (confirmPin.length() > 3)
        {
            return;
        }
        // Concatenating the int appends its decimal digit: "123" and 4 give "1234".
        confirmPin += digit;

        for (int i = 0; i < 4; i++)
        {
            if (i < confirmPin.length())
            {
                pinViews[i].setSelected(true);
            }
            else
            {
                pinViews[i].setSelected(false);
            }
        }

        if (confirmPin.length() == 4)
        {
            processPinComplete();
        }
    }

    private void appendFirstDigit(int digit)
    {
        if (firstPin.length() > 3)
        {
            return;
        }
        firstPin += digit;

        for (int i = 0; i < 4; i++)
        {
            if (i < firstPin.length())
            {
                pinViews[i].setSelected(true);
            }
            else
            {
                pinViews[i].setSelected(false);
            }

            pinViews[i].invalidate();
        }

        if (firstPin.length() == 4)
        {
            processPinComplete();
        }
    }

    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the width is stretched; the height keeps the layout's own value.
        view.setLayoutParams(lp);

        // titleTxt is looked up here but its text is set by updateGuideText.
        titleTxt = (TextView)toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void showCompleteDialog(int resId)
    {
        InfoDialog dialog = new InfoDialog(this, resId, 0, new InfoDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Each keypad frame maps to its digit and the delete frame removes one; other ids do nothing.
     */
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.frame_num0:
            {
                appendDigit(0);
                break;
            }

            case R.id.frame_num1:
            {
                appendDigit(1);
                break;
            }

            case R.id.frame_num2:
            {
                appendDigit(2);
                break;
            }

            case R.id.frame_num3:
            {
                appendDigit(3);
                break;
            }

            case R.id.frame_num4:
            {
                appendDigit(4);
                break;
            }

            case R.id.frame_num5:
            {
                appendDigit(5);
                break;
            }

            case R.id.frame_num6:
            {
                appendDigit(6);
                break;
            }

            case R.id.frame_num7:
            {
                appendDigit(7);
                break;
            }

            case R.id.frame_num8:
            {
                appendDigit(8);
                break;
            }

            case R.id.frame_num9:
            {
                appendDigit(9);
                break;
            }

            case R.id.frame_delete:
            {
                deleteDigit();
                break;
            }
        }
    }
}
