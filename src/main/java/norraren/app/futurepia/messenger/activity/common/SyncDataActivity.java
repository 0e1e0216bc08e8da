/*
 * Starts PhoneBookSyncService, shows its progress from broadcasts, and then moves on to
 * RecFriendActivity with sign_up set to true. On API 23 and above the service starts only after
 * READ_CONTACTS is granted. A refusal skips the sync but records the same three UserManager flags
 * as a completed sync, then moves on without waiting. The broadcast receiver is registered in
 * onCreate and removed in onDestroy, and back presses go only to a BackPressExitHandler.
 */
package norraren.app.futurepia.messenger.activity.common;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.handler.BackPressExitHandler;
import norraren.app.futurepia.messenger.service.PhoneBookSyncService;
import norraren.app.futurepia.messenger.util.LogUtils;

public class SyncDataActivity extends AppCompatActivity {
  private Toolbar toolbar = null;
  private ProgressBar progressBar = null;
  private BroadcastReceiver syncReceiver = null;
  /**
   * Receives back presses; null after onDestroy, when back does nothing.
   */
  private BackPressExitHandler syncer = null;

  private void startSyncService() {
    Intent intent = new Intent((Context)this, PhoneBookSyncService.class);

    startService(intent);
  }

  private void bindProgressBar() {
    this.progressBar = (ProgressBar)findViewById(R.id.progressbar);
  }

  /**
   * Posts the launch on a Handler built on the calling thread: 3000 ms after a completed sync,
   * which leaves the bar at 100 for three seconds, or 0 ms on refusal. The runnable starts
   * RecFriendActivity with sign_up set to true and finishes this activity.
   */
  private void openRecFriendDelayed(boolean delayed) {
    int delay = 0;
    if (delayed)
      delay = 3000;
    (new Handler()).postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent((Context)SyncDataActivity.this, RecFriendActivity.class);
            intent.putExtra("sign_up", true);
            SyncDataActivity.this.startActivity(intent);
            SyncDataActivity.this.finish();
          }
        }, delay);
  }

  /**
   * The null check keeps a second call from registering a second receiver.
   */
  private void registerSyncReceiver() {
    if (this.syncReceiver != null)
      return;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("norraren.app.futurepia.messenger.activity.common.syncdata.start");
    intentFilter.addAction("norraren.app.futurepia.messenger.activity.common.syncdata.complete");
    intentFilter.addAction("norraren.app.futurepia.messenger.activity.common.syncdata.progressing");
    this.syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          // -1 marks a missing extra, so a progressing broadcast without a value is ignored.
          int progress = intent.getIntExtra("sync_data_progressing", -1);
          // The start action is accepted by the filter but changes nothing.
          if (!intent.getAction().equals("norraren.app.futurepia.messenger.activity.common.syncdata.start")) {
            if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.common.syncdata.complete")) {
              // Completion fills the bar, stores the three sync flags and schedules the delayed
              // launch.
              SyncDataActivity.this.progressBar.setProgress(100);
              UserManager userManager = new UserManager();
              userManager.setSyncContactFirstTime(SyncDataActivity.this, true);
              userManager.setSyncContactIsShowNotNeed(SyncDataActivity.this, true);
              userManager.setSyncContactNeed(SyncDataActivity.this, false);
              SyncDataActivity.this.openRecFriendDelayed(true);
            } else if (intent.getAction().equals("norraren.app.futurepia.messenger.activity.common.syncdata.progressing") && progress != -1) {
              SyncDataActivity.this.progressBar.setProgress(progress);
            }
          }
        }
      };
    registerReceiver(this.syncReceiver, intentFilter);
  }

  private void setupToolbar() {
    this.toolbar = (Toolbar)findViewById(R.id.toolbar);
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayOptions(16);
    getSupportActionBar().setCustomView(R.layout.toolbar_layout_sync_data);
    getSupportActionBar().setDisplayShowCustomEnabled(true);
    View view = getSupportActionBar().getCustomView();
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the custom view spans the toolbar.
    layoutParams.width = -1;
    layoutParams.height = -1;
    view.setLayoutParams(layoutParams);
    ((TextView)this.toolbar.findViewById(R.id.title)).setText(R.string.sync_title);
  }

  private void unregisterSyncReceiver() {
    BroadcastReceiver broadcastReceiver = this.syncReceiver;
    // Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
    // registered, and clearing the field makes a second call harmless.
    if (broadcastReceiver != null) {
      unregisterReceiver(broadcastReceiver);
      this.syncReceiver = null;
    }
  }

  @TargetApi(23)
  protected void requestContactsPermission() {
    requestPermissions(new String[] { "android.permission.READ_CONTACTS" }, 200);
  }

  protected boolean needsRuntimePermission() {
    boolean bool;
    if (Build.VERSION.SDK_INT > 22) {
      bool = true;
    } else {
      bool = false;
    }
    return bool;
  }

  @Override
  public void onBackPressed() {
    BackPressExitHandler backPressExitHandler = this.syncer;
    if (backPressExitHandler != null)
      backPressExitHandler.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    LogUtils.logDebug("SyncDataActivity", "onCreate");
    super.onCreate(savedInstanceState);
    this.syncer = new BackPressExitHandler(this);
    if (needsRuntimePermission()) {
      requestContactsPermission();
    } else {
      startSyncService();
    }
    setContentView(R.layout.activity_sync_phone_num);
    bindProgressBar();
    setupToolbar();
    registerSyncReceiver();
  }

  @Override
  protected void onDestroy() {
    LogUtils.logDebug("SyncDataActivity", "onDestroy");
    super.onDestroy();
    this.syncer = null;
    unregisterSyncReceiver();
  }

  @Override
  protected void onPostResume() {
    LogUtils.logDebug("SyncDataActivity", "onPostResume");
    super.onPostResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first entry is checked; READ_CONTACTS is the only permission this screen requests.
    // An empty array, from an interrupted request, counts as refusal.
    if (grantResults.length > 0 && grantResults[0] == 0) {
      startSyncService();
    } else {
      // Stores the same flags a completed sync would, then posts the launch with zero delay, so it
      // runs after this callback returns.
      UserManager userManager = new UserManager();
      userManager.setSyncContactFirstTime(this, true);
      userManager.setSyncContactIsShowNotNeed(this, true);
      userManager.setSyncContactNeed(this, false);
      openRecFriendDelayed(false);
      finish();
    }
  }
}
