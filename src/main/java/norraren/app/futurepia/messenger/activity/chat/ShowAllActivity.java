/*
 * Shows the full text passed in the launching Intent under "share_message", below a custom toolbar
 * with back and share buttons. onCreate sets up the toolbar, binds the TextView, and only then
 * loads the message. The message is kept in a field so that the share button can later send it as
 * plain text through a system chooser. Without that extra, the TextView keeps its layout content
 * and sharing does nothing.
 */
package norraren.app.futurepia.messenger.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;

public class ShowAllActivity extends AppCompatActivity {
    private Toolbar toolbar = null;
    private String shareMessage = null;
    private TextView contentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all);
        setupToolbar();
        bindContentView();
        initPlaceholder();
        loadShareMessage();
    }

    private void loadShareMessage() {
        Bundle args = getIntent().getExtras();

        if (args != null) {
            // The extras bundle is checked first, but the string itself is read through the
            // Intent.
            shareMessage = getIntent().getStringExtra("share_message");
            if (shareMessage != null) {
                // contentView is bound earlier in onCreate so that it is ready here.
                this.contentView.setText(shareMessage);
            }
        }
    }

    private void bindContentView() {
        this.contentView = (TextView) findViewById(R.id.content);
    }

    private void initPlaceholder() {

    }

    private void setupToolbar() {
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(this.toolbar);

        // Only the custom toolbar_layout_show_all view is displayed, and it is stretched below to
        // fill the bar.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_show_all);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View toolbarView = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams lp = toolbarView.getLayoutParams();

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        toolbarView.setLayoutParams(lp);

        // Back, title and share are found through the toolbar, because the custom view is placed
        // inside it.
        this.toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)this.toolbar.findViewById(R.id.title)).setText(R.string.chat_show_all);

        this.toolbar.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
            }
        });
    }

    private void shareText() {
        // With no message passed in, pressing share does nothing.
        if (this.shareMessage != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            // A null chooser title leaves the title to the system's default.
            startActivity(Intent.createChooser(sendIntent, null));
        }
    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // The toolbar reference is released as the activity is destroyed.
        this.toolbar = null;
        super.onDestroy();
    }
}
