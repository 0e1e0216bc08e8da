/*
 * Shows a screen reporting that sign-up is in progress; its confirm button, toolbar back button
 * and the system back key each call finishAffinity, which closes this screen and the screens below
 * it in the task that share its affinity.
 */
package norraren.app.futurepia.messenger.activity.login;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;

/**
 * The activity is its own click listener, so every view registered with setOnClickListener(this)
 * is routed through the id switch in onClick.
 */
public class OnProcSignupActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar = null; // android toolbar
    private View confirmButton = null;

    private void readExtras() {
        getIntent().getExtras();
    }

    private void bindViews() {
        confirmButton = findViewById(R.id.btn_confirm);
    }

    private void setClickListener() {
        confirmButton.setOnClickListener(this);
    }

    /**
     * Uses the same shared custom toolbar layout as the login screen, stretched to fill the bar,
     * with its own title string.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customNav = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams layoutParams = customNav.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customNav.setLayoutParams(layoutParams);

        TextView title = (TextView)toolbar.findViewById(R.id.title);
        View backButton = toolbar.findViewById(R.id.back);

        title.setText(R.string.on_process_signup_title);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAffinity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button id is handled; any other id falls through to default and is
        // ignored.
        switch (v.getId()) {
            case R.id.btn_confirm: {
                finishAffinity();
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before setupToolbar and bindViews, because both look up views in
        // it.
        setContentView(R.layout.activity_on_proc_signup);

        setupToolbar();
        bindViews();
        setClickListener();
        readExtras();
    }

    @Override
    protected void onDestroy() {
        // Only the toolbar reference is cleared; confirmButton keeps its reference until the
        // activity object itself goes away.
        toolbar = null;

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
