/*
 * Lets the user switch PIN login on or off and reach the PIN change screen. The login row and the
 * toggle both flip the stored PIN-use flag; when no PIN is saved yet, they open
 * PinSetNumberActivity instead, and switching off also turns fingerprint use off. The change row
 * opens PinSetNumberActivity only while PIN use is on. The toggle and the change text are redrawn
 * from stored state in onResume and after each flip, so they match storage after returning from
 * the PIN screen.
 */
package norraren.app.futurepia.messenger.activity.security;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;

public class PinSettingActivity extends AppCompatActivity
{
    private Toolbar toolbar = null;
    private LoadingDialog loadingDialog = null;
    private View pinLoginLayout = null, pinChangeLayout = null;
    private ToggleButton pinToggle = null;
    private TextView changePinText = null;

    /**
     * onResume also runs after onCreate, so the views are bound by the time updatePinState reads
     * them, and it picks up a PIN saved on PinSetNumberActivity.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        updatePinState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setting);

        initToolbar();
        bindViews();
        setClickListeners();
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy()
    {
        toolbar = null;
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        loadingDialog = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back simply finishes the screen, the same as the toolbar back button.
        finish();
    }

    private void bindViews()
    {
        pinLoginLayout = findViewById(R.id.pin_login_layout);
        pinToggle = (ToggleButton)findViewById(R.id.tb_pin);
        pinChangeLayout = findViewById(R.id.pin_change_layout);
        changePinText = (TextView)findViewById(R.id.change_pin);
    }

    private void setClickListeners()
    {
        pinLoginLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new value is the negation of the stored flag, not the toggle's checked
                // state, so both click targets give the same result.
                boolean enabled = !new UserManager().isPinNumberUse(PinSettingActivity.this);
                togglePin(enabled);
            }
        });

        pinToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean enabled = !new UserManager().isPinNumberUse(PinSettingActivity.this);
                togglePin(enabled);
            }
        });

        pinChangeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boolean pinEnabled = new UserManager().isPinNumberUse(PinSettingActivity.this);

                if (pinEnabled)
                {
                    Intent intent = new Intent(PinSettingActivity.this, PinSetNumberActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void togglePin(boolean enabled)
    {
        UserManager userMgr = new UserManager();
        String pinNumber = userMgr.getPinNumber(this);

        // Without a saved PIN the flag is left alone and setup opens instead; PinSetNumberActivity
        // turns PIN use on when a PIN is saved there. The toggle's own click may already have
        // flipped it, and onResume resets it on return.
        if (pinNumber == null || (pinNumber != null && pinNumber.equals("")))
        {
            Intent intent = new Intent(this, PinSetNumberActivity.class);
            startActivity(intent);
        }
        else
        {
            userMgr.setPinNumberUse(this, enabled);

            // Turning PIN use off also clears fingerprint use and sets the fingerprint popup flag
            // to true.
            if (!enabled)
            {
                userMgr.setFingerprintUse(this, false);
                userMgr.setFingerprintUsePopup(this, true);
            }

            updatePinState();
        }
    }

    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View view = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The custom toolbar view is stretched to fill the toolbar in both directions.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(lp);

        TextView titleTxt = (TextView) toolbar.findViewById(R.id.title);
        View backBtn = toolbar.findViewById(R.id.back);
        titleTxt.setText(getString(R.string.security_login_pin));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void updatePinState()
    {
        UserManager userMgr = new UserManager();
        boolean enabled = userMgr.isPinNumberUse(this);

        pinToggle.setChecked(enabled);

        // The change text is greyed while PIN use is off, matching the change row, which does
        // nothing then.
        if (enabled)
        {
            changePinText.setTextColor(getResources().getColor(R.color.c_3c4147));
        }
        else
        {
            changePinText.setTextColor(getResources().getColor(R.color.c_b3b3b3));
        }
    }
}
