/*
 * Shows one lego game, named by the "game_code" extra, by putting a LegoFragment in detail mode
 * into the screen's container and letting the fragment call back. onCreate reads the extra and
 * finishes at once without it. Otherwise it sets up the toolbar and then loads the fragment. The
 * fragment later reports the game info, which replaces the toolbar title, and the turn list, which
 * fills the spinner. Picking a turn in the spinner hands its code back to the same fragment
 * through setGameTurn.
 */
package norraren.app.futurepia.messenger.activity.game;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.lego.TurnAdapter;
import norraren.app.futurepia.messenger.lego2.LegoFragment;
import norraren.app.futurepia.messenger.model3.MediaItem;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Shows one lego game, given by "game_code": its detail and rank list (LegoFragment in
 * LEGO_DETAIL mode) and a spinner of its turns. The toolbar takes the game's title once the
 * fragment has loaded the game info.
 */
public class GameDetailActivity extends AppCompatActivity implements LegoFragment.TurnListCallback, LegoFragment.GameInfoCallback {

    /**
     * Set only by readExtras, and passed to the fragment in loadLegoFragment, so readExtras must
     * run first.
     */
    private String gameCode;
    private TextView titleText;

    /**
     * A missing or empty game_code leaves nothing to show, so the activity finishes.
     */
    private boolean readExtras() {
        Bundle extras = getIntent().getExtras();
        // With no extras at all, gameCode stays null, and the check below fails just as it does
        // for "".
        if (extras != null) {
            gameCode = extras.getString("game_code", "");
        }
        return gameCode != null && !gameCode.isEmpty();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.toolbar_layout_default);
            actionBar.setDisplayShowCustomEnabled(true);
            View customView = actionBar.getCustomView();

            ViewGroup.LayoutParams params = customView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);

            titleText = customView.findViewById(R.id.title);
            // The fixed title remains if the game info never arrives or has no title.
            titleText.setText(getString(R.string.lego_game));

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void loadLegoFragment() {
        // The fragment is created with gameCode and registered for both callbacks before it is
        // added, so no callback is missed.
        LegoFragment legoFragment = LegoFragment.newInstance(LegoFragment.LegoType.LEGO_DETAIL, gameCode);
        legoFragment.setTurnListener(this);
        legoFragment.setRankListener(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in the container.
        transaction.replace(R.id.game_detail_container, legoFragment);
        transaction.commit();
    }

    @Override
    public void onGameInfoLoaded(MediaItem gameInfoDetail) {
        // JsonParserGame stores the game's Title under url.
        if (gameInfoDetail != null && titleText != null && gameInfoDetail.getUrl() != null && !gameInfoDetail.getUrl().isEmpty()) {
            titleText.setText(gameInfoDetail.getUrl());
        }
    }

    /**
     * The newest turn comes first; picking another turn reloads that turn's rank list.
     */
    @Override
    public void onTurnListLoaded(List<Snapshot> snapshots) {
        // The adapter is rebuilt on every call, so a second turn list replaces the first.
        Spinner spinner = findViewById(R.id.type_selector);
        final TurnAdapter adapter = new TurnAdapter(R.layout.view_spinner_dropdown_default, R.layout.view_spinner_dropdown_default_item, snapshots);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Kept per listener, so a new listener, made by a later onTurnListLoaded, skips its
            // own first selection again.
            private boolean first = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call is the spinner's own initial selection; the fragment already
                // shows that turn.
                if (first) {
                    first = false;
                    return;
                }
                // The item is cast to Snapshot; the null check skips a position with no item.
                Snapshot snapshot = (Snapshot) adapter.getItem(position);
                // The fragment is looked up at selection time, and the instanceof check ignores
                // the selection if the container holds anything else.
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.game_detail_container);
                if (snapshot != null && frag instanceof LegoFragment) {
                    LogUtils.logDebug("GameDetailActivity", "## turn selected : " + snapshot.getCode());
                    ((LegoFragment) frag).setGameTurn(snapshot.getCode());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        // Checked before any view setup, so with no game code neither the toolbar nor the fragment
        // is created.
        if (!readExtras()) {
            finish();
            return;
        }
        setupToolbar();
        loadLegoFragment();
    }
}
