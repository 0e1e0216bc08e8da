/*
 * Shows one lego game's list for the user in a LegoFragment, with a spinner of the game's turns.
 * The game code, name and starting turn come from intent extras. The fragment is created with that
 * code and turn and reports back through TurnListCallback once it has loaded the turn list; only
 * then is the spinner filled. Picking a turn passes that snapshot's code to the fragment through
 * setGameTurn.
 */
package norraren.app.futurepia.messenger.activity.betting;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.lego.TurnAdapter;
import norraren.app.futurepia.messenger.lego2.LegoFragment;
import norraren.app.futurepia.messenger.model3.Snapshot;
import norraren.app.futurepia.messenger.util.LogUtils;

public class MyLegoListActivity extends AppCompatActivity implements LegoFragment.TurnListCallback {

    /**
     * 0 means no turn was asked for, and the spinner then keeps its default selection.
     */
    private int currentTurn = 0;
    private String gameCode;

    private String gameName;

    /**
     * Missing extras leave currentTurn at 0 and gameCode null, and a null or empty game code makes
     * the screen finish. finish only asks for the close, so onCreate still runs setupToolbar and
     * loadLegoFragment afterwards.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            currentTurn = extras.getInt("turn", 0);
            gameCode = extras.getString("game_code", "");
            gameName = extras.getString("game_name", "");
        }
        if (gameCode == null || gameCode.equals("")) {
            finish();
        }
    }

    private void setupTurnSpinner(List<Snapshot> snapshots) {
        Spinner spinner = (Spinner) findViewById(R.id.type_selector);
        final TurnAdapter adapter = new TurnAdapter(R.layout.view_spinner_dropdown_default, R.layout.view_spinner_dropdown_default_item, snapshots);
        spinner.setAdapter(adapter);
        LogUtils.logDebug("MyLegoListActivity", "## setSpinner currentTurn :" + currentTurn);
        // Turns map to positions counted from the end: with 5 snapshots, turn 2 selects position 3
        // and turn 5 selects position 0.
        if (currentTurn > 0) {
            spinner.setSelection(snapshots.size() - currentTurn);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.logDebug("MyLegoListActivity", "## setSpinner onItemSelected : " + position);

                // Each pick takes the snapshot at that position and hands its code to the
                // LegoFragment in my_lego_container. A null snapshot, or any other fragment in the
                // container, leaves things unchanged.
                if (adapter != null) {
                    Snapshot snapshot = (Snapshot) adapter.getItem(position);
                    if (snapshot != null) {
                        FragmentManager fm = getSupportFragmentManager();
                        LegoFragment fragment;
                        if (fm != null) {
                            Fragment frag = fm.findFragmentById(R.id.my_lego_container);
                            if (frag instanceof LegoFragment) {
                                fragment = (LegoFragment) frag;
                                fragment.setGameTurn(snapshot.getCode());
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Called by the fragment with its turn list. This is the only place the spinner gets an
     * adapter, so it stays empty until then.
     */
    @Override
    public void onTurnListLoaded(List<Snapshot> list) {
        setupTurnSpinner(list);
    }

    private void loadLegoFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LegoFragment legoFragment = LegoFragment.newInstanceWithTurn(LegoFragment.LegoType.MY_BETTING_MORE, gameCode, currentTurn);
        // The callback is set before commit, which only schedules the transaction, so it is in
        // place before the fragment is attached.
        legoFragment.setTurnListener(this);
        transaction.replace(R.id.my_lego_container, legoFragment);
        transaction.commit();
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

            // Falls back to the lego_game string when no game name came in the extras.
            if (gameName != null && !gameName.isEmpty()) {
                TextView title = customView.findViewById(R.id.title);
                title.setText(gameName);
            } else {
                TextView title = customView.findViewById(R.id.title);
                title.setText(getString(R.string.lego_game));
            }

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_lego_list);
        // Extras are read first because the toolbar title uses gameName and the fragment uses
        // gameCode and currentTurn.
        readExtras();
        setupToolbar();
        loadLegoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
