/*
 * Runs the app's main screen: a five-tab bar, a bottom sheet of events and a floating write-feed
 * menu, plus the startup work behind them. onCreate binds views, builds the event sheet and tabs,
 * creates the fragment manager, routes launch extras, then starts services, registers a broadcast
 * receiver and sends server requests for events, chat history, friends and alarm logs. Each reply
 * arrives in a ResponseListener that updates tab icons, the event pager, the local database or the
 * alarm index kept by UserManager. inviteLinkIdx carries a link index from launch extras into the
 * next tab-selection callback, which passes it to MainTabManager and resets it to -1.
 */
package norraren.app.futurepia.messenger.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.EventPagerAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.chat.parser.ChatManager;
import norraren.app.futurepia.messenger.network.message.request.GetMessageListRequest;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.AccountRecord;
import norraren.app.futurepia.messenger.network.password.body.AlarmRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatFlag;
import norraren.app.futurepia.messenger.chattab.HomeFragment;
import norraren.app.futurepia.messenger.chattab.MainTabManager;
import norraren.app.futurepia.messenger.chattab.ParkFragment;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.feed.handler.FeedNotificationHandler;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.model2.Wallet;
import norraren.app.futurepia.messenger.model.misc.KeyRecord;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.service.FeedWriteService;
import norraren.app.futurepia.messenger.service.PhoneBookSyncService;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.CustomCoordinatorLayout;
import norraren.app.futurepia.messenger.view.CustomFrameLayout;
import norraren.app.futurepia.messenger.view.CustomTabLayout;
import norraren.app.futurepia.messenger.view.IndicatorView;

/**
 * Implements BottomSheetCollapsedListener so the content container can request a sheet collapse
 * through onCollapsed, and ClearDimListener so the custom tab bar can undo dimming through
 * onClearDim.
 */
public class MainActivity extends AppCompatActivity implements CustomFrameLayout.BottomSheetCollapsedListener, CustomTabLayout.ClearDimListener {
	/**
	 * onActivityResult checks this code before reading the event_type extra; results under any
	 * other request code are only logged.
	 */
	public static int requestCodeEvent = 1301;

	private String logTag = "MainActivity";
	private LoadingDialog progressDialog = null;

	private TabLayout mainTabLayout = null;
	private MainTabManager fragmentAdapter;
	private ImageView writeFeedButton;

	/**
	 * Started in onCreate, then stopped and set to null in onDestroy.
	 */
	private MqttPushService contactSync = null;
	/**
	 * Non-null exactly while registered, which lets registerActionReceiver skip a second
	 * registration and unregisterActionReceiver skip a second unregister.
	 */
	private BroadcastReceiver actionReceiver = null;
	/**
	 * -1 means no pending link index; it is set before a tab select and consumed and reset by the
	 * tab callbacks and the show*Tab methods.
	 */
	private int inviteLinkIdx = -1;

	private View sheetBar = null;
	private LinearLayout eventBottomSheet = null;
	/**
	 * Limits tab-bar scrolls to one sheet expansion; the sheet callback clears it when the sheet
	 * settles collapsed or expanded.
	 */
	private boolean scrollHandled = false;
	/**
	 * Holds the latest event reply after events without pending entries have been removed.
	 */
	private ArrayList<Wallet> eventList = null;
	private ViewPager eventPager = null;
	private EventPagerAdapter eventAdapter = null;
	private IndicatorView eventIndicator = null;
	private TextView noDataText = null;

	private GestureDetector gestureDetector = null;
	private BottomSheetBehavior bottomSheetBehavior = null;
	/**
	 * Its touch handling is disabled while the sheet is expanded by a gesture and re-enabled when
	 * collapseEventSheet runs.
	 */
	private CustomFrameLayout contentContainer = null;

	/**
	 * Reads the launch extras. With scheme_data true, room and feed select tabs 3 and 0 and stash
	 * idx for the selection callback, while profile and event open their screens with idx
	 * directly. Must run after setupTabs and initFragmentAdapter so the tabs exist and the
	 * selection reaches MainTabManager.
	 */
	private void handleSchemeData() {
		Intent intent = getIntent();
		boolean isSchemeData = intent.getBooleanExtra("scheme_data", false);
		String launch = intent.getStringExtra("launch");
		int idx = intent.getIntExtra("idx", -1);

		LogUtils.logInfo(logTag, "## isSchemeData : " + isSchemeData + ", launch : " + launch + ", idx : " + idx);

		if (isSchemeData) {
			if ("room".equals(launch)) {
				TabLayout.Tab tab = mainTabLayout.getTabAt(3);
				if (tab == null) {
					return;
				}
				// Set before select() because TabLayout calls the selection listener during
				// select(). Tab 0 is already selected at this point, since TabLayout selects the
				// first tab added, so the feed case reaches onTabReselected rather than
				// onTabSelected.
				inviteLinkIdx = idx;
				tab.select();
			} else if ("feed".equals(launch)) {
				TabLayout.Tab tab = mainTabLayout.getTabAt(0);
				if (tab == null) {
					return;
				}
				inviteLinkIdx = idx;
				tab.select();
			} else if ("profile".equals(launch)) {
				LinkNavigator linkNavigator = new LinkNavigator();
				linkNavigator.openUserProfile(this, idx);
			} else if ("event".equals(launch)) {
				AppUtils.openEventDetails(this, idx);
			}
		} else {
			// Without scheme data only room is honoured, and inviteLinkIdx stays -1, so the tab
			// callback receives no link index.
			if ("room".equals(launch)) {
				TabLayout.Tab tab = mainTabLayout.getTabAt(3);
				if (tab == null) {
					return;
				}
				tab.select();
			}
		}
	}

    /**
     * Builds the event query for the stored user key: the all filter sends an empty process string
     * and any other filter sends its enum name, with a page size of 10. The page number comes from
     * a string resource.
     */
    private void requestEventList(FeedTypes.ProcessFilter processFilter) {
        AlarmRecord getEventParam = new AlarmRecord();
        getEventParam.setUserId(new UserManager().getKey(this));
        getEventParam.setProcess(processFilter == FeedTypes.ProcessFilter.all ? "" : processFilter.name());
        getEventParam.setPage(Integer.valueOf(getString(R.string.common_num_one)));
        getEventParam.setCount(10);

        InfoManager infoManager = new InfoManager();
        // The handler reads the request back from this same InfoManager, so both calls must share
        // the instance.
        infoManager.getEventList(getEventParam, createEventListHandler(infoManager));
    }

	/**
	 * Returns the event-list handler. On a successful reply with events it fills the pager,
	 * returns to page 0, rebuilds the indicator and installs the tab-bar gesture listener. With no
	 * events, or on an exception, it hides the event panel and removes that listener.
	 * updateEventEmptyView runs after either path, so pager and no-data text follow the adapter
	 * count.
	 */
	private ResponseListener createEventListHandler(InfoManager infoManager) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				try {
					CmdParam getEventListParam = infoManager.getRequest();
					// When this returns false the panel is left as it was, apart from the closing
					// updateEventEmptyView call.
					boolean isResult = getEventListParam.handleResponse(MainActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);

					if (isResult) {
						ParamMap getEventListParamMap = getEventListParam.getResult();
						eventList = AppUtils.castList(getEventListParamMap.get("get_event_list"), Wallet.class);

                        // Filters in place, so the null and empty check below sees the filtered
                        // list: three events with one lacking pending entries leave two pages.
                        filterEventsWithoutItems(eventList);

						LogUtils.logInfo(logTag, "## getEventListHandler eventInfoList : " + (eventList != null ? String.valueOf(eventList.size()) : "null"));

						if (eventList == null || eventList.isEmpty()) {
							if (findViewById(R.id.event_root) != null) {
								findViewById(R.id.event_root).setVisibility(View.GONE);
							}
							if (mainTabLayout != null) {
								// With no events the tab bar gets no gesture listener, so swipes
								// on it cannot open an empty sheet.
								mainTabLayout.setOnTouchListener(null);
							}
						} else {
							eventAdapter.setEvents(eventList);

							// setupEventSheet leaves the sheet INVISIBLE; it is shown only once
							// there are events.
							setEventSheetVisible(true);

							if (eventPager != null) {
								eventPager.setCurrentItem(0);
							}

							eventIndicator.clear();
							// The dot count is taken from the adapter, so it matches the number of
							// pages the pager shows.
							eventIndicator.setIndicatorCount(eventAdapter.getCount());

							if (findViewById(R.id.event_root) != null) {
								findViewById(R.id.event_root).setVisibility(View.VISIBLE);
							}
							setupTabTouch();
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(MainActivity.this, logTag, e, "getEventListHandler");

					if (findViewById(R.id.event_root) != null) {
						findViewById(R.id.event_root).setVisibility(View.GONE);
					}
					if (mainTabLayout != null) {
						mainTabLayout.setOnTouchListener(null);
					}
				}
				updateEventEmptyView();
			}
		};
	}

	/**
	 * Collects each item's seq in list order, duplicates kept; FriendSyncThread uses it to find
	 * stored ids that the server list no longer contains.
	 */
	private List<Integer> toIntegerIds(ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> items) {
		List<Integer> ids = new ArrayList<>();
		for (norraren.app.futurepia.messenger.dto2.UserInfo item : items) {
			ids.add(item.getSeq());
		}
		return ids;
	}

    /**
     * Removes in place every event whose pending list is null or empty. Walking from the end keeps
     * the remaining indices valid: for [a, b(empty), c], i=2 keeps c, i=1 removes b, i=0 keeps a.
     * A null or empty list is left as is.
     */
    private void filterEventsWithoutItems(List<Wallet> list) {
        if (list != null && list.size() != 0) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Wallet item = list.get(i);
                if (item.getPending() == null || item.getPending().size() == 0) {
                    list.remove(i);
                }
            }
        }
    }

	/**
	 * Requests the relation friend list keyed by the stored user key; the handler reads the
	 * request back from this same UserManager.
	 */
	private void requestUserList() {
		UserManager progress = new UserManager();
		ChatFlag chatFlag = new ChatFlag();
		chatFlag.setKey(progress.getKey(getApplicationContext()));
		progress.getRelationFriends(chatFlag, createUserListHandler(progress));
	}

	/**
	 * Handles the friend-list reply: keeps users whose getAge() is 1, maps them to dto2 items and
	 * starts FriendSyncThread unless a sync is already running. A null user_list returns early,
	 * and nothing is stored.
	 */
	private ResponseListener createUserListHandler(UserManager progress) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// Dismisses only while the activity is not finishing and the dialog is showing.
				if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {
					CmdParam friendsParam = progress.getHttpRequest();
					boolean isResult = friendsParam.handleResponse(MainActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);

					if (isResult) {
						ParamMap mapForGettingList = friendsParam.getResult();
						List<UserInfo> modelFriendList = AppUtils.castList(mapForGettingList.get("user_list"), UserInfo.class);
						if (modelFriendList == null) {
							return;
						}
						filterVisibleUsers(modelFriendList);
						ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> friendItems = convertToFriendItems(modelFriendList);
						// only one friend sync may run at a time
						if (!FeedTypes.enabled) {
							// Raised here and lowered by FriendSyncThread after its database
							// writes. A reply that arrives while a sync runs is dropped, not
							// queued.
							FeedTypes.enabled = true;
							new FriendSyncThread(friendItems, MainActivity.this).start();
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getRelationFriendsHandler");
				}
			}
		};
	}

	/**
	 * Rewrites the given list in place, keeping entries whose getAge() is 1 in their original
	 * order, and returns that same list: ages [1, 0, 1] leave two entries.
	 */
	private List<UserInfo> filterVisibleUsers(List<UserInfo> list) {
		List<UserInfo> filtered = new ArrayList<>();
		for (UserInfo item : list) {
			if (item.getAge() == 1) {
				filtered.add(item);
			}
		}
		list.clear();
		list.addAll(filtered);
		return list;
	}

	/**
	 * Stores the get_msg messages through insertChatInfos and logs how many keys came back, or
	 * logs that nothing needed inserting when the key array is null. Exceptions are caught and
	 * logged.
	 */
	private ResponseListener createSyncChatHandler(ChatManager chatManager) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				LogUtils.logInfo(logTag, "## getSyncChatHandler");
				try {
					CmdParam chatListParam = chatManager.getRequest();
					boolean isResult = chatListParam.handleResponse(MainActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isResult) {
						ParamMap result = chatListParam.getResult();
						List infos = (List) result.get("get_msg");
						long[] pk = DatabaseService.getInstance(getApplicationContext()).insertChatInfos(infos);
						if (pk != null) {
							LogUtils.logInfo(logTag, "getSyncChatHandler " + pk.length + " inserted");
						} else {
							LogUtils.logInfo(logTag, "getSyncChatHandler no need to insert");
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getSyncChatHandler");
				}
			}
		};
	}
	
	/**
	 * Copies each model into a dto2 item, with getters and setters paired across different names:
	 * domain to nickname, profile image to email, user id to address and nickname to phone.
	 * FriendSyncThread later reads getPhone(), which therefore holds the model's nickname.
	 */
	private ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> convertToFriendItems(List<UserInfo> modelFriendList) {
		ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> friendItems = new ArrayList<>();
		for (UserInfo model : modelFriendList) {
			norraren.app.futurepia.messenger.dto2.UserInfo item = new norraren.app.futurepia.messenger.dto2.UserInfo();
			item.setNickname(model.getDomain());
			item.setEmail(model.getProfileImage());
			item.setAddress(model.getUserId());
			item.setAge(model.getAge());
			item.setGender(model.getGender());
			item.setPhone(model.getNickname());
			item.setRank(model.getRank());

			// A null, empty or non-numeric seq leaves norraren.app.futurepia.messenger.dto2.UserInfo's own default. A parse failure is
			// only logged, and the item is still added.
			String seq = model.getSeq();
			if (seq != null && !seq.isEmpty()) {
				try {
					int userSeq = Integer.valueOf(seq);
					item.setSeq(userSeq);
				} catch (NumberFormatException e) {
					LogUtils.logDebug(logTag, e.getMessage());
				}
			}
			friendItems.add(item);
		}
		return friendItems;
	}

	/**
	 * Reached from onCreate when runtime permissions are not needed, or from
	 * onRequestPermissionsResult once the first requested permission is granted.
	 */
	private void startPhoneBookSync() {
		Intent intent = new Intent(this, PhoneBookSyncService.class);
		startService(intent);
	}

	/**
	 * Must run first in onCreate, because later setup reads contentContainer, mainTabLayout and
	 * writeFeedButton.
	 */
	private void bindViews() {
		contentContainer = findViewById(R.id.fl_content_container);
		contentContainer.setBottomSheetCollaspedListener(this);

		mainTabLayout = findViewById(R.id.tab_main_layout);
		writeFeedButton = findViewById(R.id.btn_write_feed);

		progressDialog = new LoadingDialog(this);
	}

	/**
	 * Fetches the Firebase instance token and saves it through UserManager with the refresh flag
	 * set; only a success listener is attached, so a failed fetch changes nothing.
	 */
	private void refreshPushToken() {
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {
				String token = instanceIdResult.getToken();
				LogUtils.logDebug(logTag, "### refreshToken received");
				UserManager progress = new UserManager();
				progress.setRefreshToken(getApplicationContext(), true);
				progress.setToken(getApplicationContext(), token);
			}
		});
	}

	/**
	 * Registers one receiver per activity instance. The FCM alarm action re-checks alarms unless
	 * the alarm history screen is open, the plain update shows the more tab's new icon, the
	 * nothavenew action restores the plain icon, and sendFeedNotification forwards the feed and
	 * room indices.
	 */
	private void registerActionReceiver() {
		if (actionReceiver != null) {
			return;
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.from.fcm");
		filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update");
		filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.nothavenew");
		filter.addAction("norraren.app.futurepia.messenger.activity.mainactivity.sendFeedNotification");
		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean nowOpen;
				// Returning on a null action also keeps the string switch below from throwing a
				// NullPointerException.
				if (intent.getAction() == null) {
					LogUtils.logDebug(logTag, "action of BR is null");
					return;
				}
				String action = intent.getAction();
				switch (action) {
					case "norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.from.fcm":
						nowOpen = new UserManager().isAlarmHistoryIsNowOpenActivity(context);
						if (!nowOpen) {
							checkNewAlarms();
						}
						break;
					case "norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update":
						showMoreTabNewIcon();
						break;
					case "norraren.app.futurepia.messenger.activity.mainactivity.alarmhistorytab.icon.update.nothavenew":
						hideMoreTabIcon();
						break;
					case "norraren.app.futurepia.messenger.activity.mainactivity.sendFeedNotification":
						handleFeedNotification(intent);
						break;
				}
			}
		};
		// Undone by unregisterActionReceiver from onDestroy.
		registerReceiver(actionReceiver, filter);
	}

	/**
	 * The handler takes the chat room index first and the feed index second, the reverse of this
	 * method's parameters.
	 */
	private void openFeedFromNotification(int feedIdx, int chatRoomIdx) {
		FeedNotificationHandler handler = new FeedNotificationHandler(this);
		handler.sendNewChatRoomNotification(chatRoomIdx, feedIdx);
	}

	/**
	 * Tab 3 is the chat tab in setupTabs' order; hasNew selects the new-chat icon.
	 */
	private void updateChatTabIcon(boolean hasNew) {
		int iconRes = hasNew ? R.drawable.main_tab_icon_new_chat : R.drawable.main_tab_icon_chat;
		setTabIcon(3, iconRes);
	}

	/**
	 * Collapses the sheet and re-enables touches on the content container, undoing
	 * expandEventSheetOnScroll; before setupEventSheet has run there is no behavior, and nothing
	 * happens.
	 */
	private void collapseEventSheet() {
		if (bottomSheetBehavior != null) {
			LogUtils.logInfo(logTag, "## setEventBottomSheetCollapsed");
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			contentContainer.setTouchDisable(false);
		}
	}

	/**
	 * Acts only from the collapsed state: it expands the sheet, blocks touches on the content
	 * beneath, hides the write button and switches to the half-round background. It returns early
	 * if the tab bar or any sheet piece is missing.
	 */
	private void expandEventSheetOnScroll() {
		if (mainTabLayout == null || sheetBar == null || bottomSheetBehavior == null || eventBottomSheet == null) {
			return;
		}

		if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
			LogUtils.logInfo(logTag, "## onScroll STATE_EXPANDED");
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			contentContainer.setTouchDisable(true);
			setFeedButtonVisible(false);
			eventBottomSheet.setBackground(getResources().getDrawable(R.drawable.event_bottom_sheet_half_round_bg));
		}
	}

	/**
	 * Shows the pager when the adapter has pages and the no-data text when it has none; it is
	 * skipped until setupEventSheet has created all three views.
	 */
	private void updateEventEmptyView() {
		if (eventAdapter == null || eventPager == null || noDataText == null) {
			return;
		}

		if (eventAdapter.getCount() == 0) {
			eventPager.setVisibility(View.GONE);
			noDataText.setVisibility(View.VISIBLE);
		} else {
			eventPager.setVisibility(View.VISIBLE);
			noDataText.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE rather than GONE, so the hidden sheet keeps its layout space.
	 */
	private void setEventSheetVisible(boolean visible) {
		if (eventBottomSheet == null) {
			return;
		}
		eventBottomSheet.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Both extras default to -1. A notification is sent only when the feed index is set and the
	 * room index is positive, so FEED_IDX 12 with chat_room_idx 0 is ignored.
	 */
	private void handleFeedNotification(Intent intent) {
		int feedIdx = intent.getIntExtra("FEED_IDX", -1);
		int chatRoomIdx = intent.getIntExtra("chat_room_idx", -1);
		if (feedIdx != -1 && chatRoomIdx != -1 && chatRoomIdx > 0) {
			openFeedFromNotification(feedIdx, chatRoomIdx);
		}
	}

	/**
	 * Tab 4 is the more tab in setupTabs' order.
	 */
	private void showMoreTabNewIcon() {
		setTabIcon(4, R.drawable.main_tab_icon_new_more);
	}

	private void hideMoreTabIcon() {
		setTabIcon(4, R.drawable.main_tab_icon_more);
	}

	/**
	 * Sets the icon inside a tab's custom view. A missing tab bar, tab or custom view makes it
	 * return with no change, as happens before setupTabs has run.
	 */
	private void setTabIcon(int position, int iconRes) {
		if (mainTabLayout == null || mainTabLayout.getTabAt(position) == null) {
			return;
		}
		TabLayout.Tab tab = mainTabLayout.getTabAt(position);
		if (tab == null || tab.getCustomView() == null) {
			return;
		}
		View customView = tab.getCustomView();
		if (customView != null) {
			((ImageView) customView.findViewById(R.id.iv_icon)).setImageResource(iconRes);
		}
	}

	/**
	 * Builds the event sheet: a pager with width-scaled padding and page margin, an indicator, the
	 * sheet behavior with a tap bar, and a state callback that keeps dimming, the write button and
	 * the background in step. It ends by requesting in-process events. It runs before setupTabs,
	 * which is why its callbacks null-check mainTabLayout.
	 */
	private void setupEventSheet() {
		noDataText = (TextView) findViewById(R.id.no_data);
		eventPager = (ViewPager) findViewById(R.id.vp_event);

		int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Margin and side padding are 12/360 and 72/360 of the screen width with integer division:
		// 1080 px gives 36 and 216, and 720 px gives 24 and 144.
		int margin = (width * 12) / 360;
		int padding = (width * 72) / 360;
		eventAdapter = new EventPagerAdapter(this, EventPagerAdapter.EventViewType.TYPE_MAIN);
		eventPager.setAdapter(eventAdapter);
		eventPager.setPadding(padding, 0, padding, 0);
		// Turning off clipping lets the side pages draw into the padding, so neighbouring events
		// show at both edges.
		eventPager.setClipToPadding(false);
		eventPager.setPageMargin(margin);

		eventIndicator = findViewById(R.id.indicator);
		eventIndicator.setIndicatorResource(R.drawable.selector_indicator_event_bottom_sheet);

		eventBottomSheet = findViewById(R.id.event_bottom_sheet);
		sheetBar = findViewById(R.id.bar);
		bottomSheetBehavior = BottomSheetBehavior.from(eventBottomSheet);
		// Stays hidden until an event reply brings at least one event.
		setEventSheetVisible(false);

		// Only logs and returns false, so the sheet keeps its normal touch handling.
		eventBottomSheet.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				LogUtils.logInfo(logTag, "## bottomSheet onTouch : " + motionEvent.getAction());
				return false;
			}
		});
		sheetBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap on the bar toggles the sheet: any state other than expanded goes to
				// expanded, and expanded goes to collapsed.
				if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
					bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					eventBottomSheet.setBackground(getResources().getDrawable(R.drawable.event_bottom_sheet_half_round_bg));
					return;
				}
				bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
			}
		});
		bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onSlide(View view, float v) {
			}

			@Override
			public void onStateChanged(View view, int i) {
				switch (i) {
					case BottomSheetBehavior.STATE_COLLAPSED:
						// The write button returns only on tabs 0 and 1, the same tabs
						// onTabSelected shows it on.
						if (mainTabLayout != null && (mainTabLayout.getSelectedTabPosition() == 0 || mainTabLayout.getSelectedTabPosition() == 1)) {
							setFeedButtonVisible(true);
						}

						contentContainer.clearDim();
						eventBottomSheet.setBackground(getResources().getDrawable(R.drawable.event_bottom_sheet_bg));
						// Clearing the flag on collapse and on expand lets the next tab-bar scroll
						// expand the sheet again.
						scrollHandled = false;
						break;
					// Dragging dims the content and hides the write button just as expanding does,
					// but leaves scrollHandled untouched.
					case BottomSheetBehavior.STATE_DRAGGING:
						setFeedButtonVisible(false);
						contentContainer.dim(0.5f);
						eventBottomSheet.setBackground(getResources().getDrawable(R.drawable.event_bottom_sheet_half_round_bg));
						break;
					case BottomSheetBehavior.STATE_EXPANDED:
						setFeedButtonVisible(false);
						contentContainer.dim(0.5f);
						eventBottomSheet.setBackground(getResources().getDrawable(R.drawable.event_bottom_sheet_half_round_bg));
						scrollHandled = false;
						break;
					default:
						break;
				}
			}
		});

		eventPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				if (eventIndicator != null) {
					eventIndicator.setPosition(pos);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The reply handler fills the pager, shows the sheet and installs the tab gesture
		// listener.
		requestEventList(FeedTypes.ProcessFilter.process);
	}

	/**
	 * Shows fragments in fl_content_container; the tab callbacks skip fragment switching while
	 * this is still null.
	 */
	private void initFragmentAdapter() {
		fragmentAdapter = new MainTabManager(this, R.id.fl_content_container);
	}

	/**
	 * Routes tab-bar touches through a GestureDetector backed by SheetGestureListener, so a fling
	 * or the first scroll on the tab bar expands the event sheet. It also registers this activity
	 * for the tab bar's clear-dim callback, and it runs again on each event reply that has events,
	 * creating a new detector each time.
	 */
	private void setupTabTouch() {
		if (mainTabLayout instanceof CustomTabLayout) {
			((CustomTabLayout) mainTabLayout).setClearDimListener(this);
		}
		gestureDetector = new GestureDetector(this, new SheetGestureListener());
		mainTabLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return gestureDetector.onTouchEvent(motionEvent);
			}
		});
	}

	/**
	 * Adds five tabs in a fixed order (home, my, best, chat and more icons at positions 0 to 4),
	 * each with a custom view holding iv_icon; other methods address tabs by these positions. The
	 * listener is added after the tabs, so the automatic selection of the first tab does not reach
	 * it.
	 */
	private void setupTabs() {
		View homeTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_icon_layout, null);
		((ImageView) homeTabView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.main_tab_icon_home);

		View myTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_icon_layout, null);
		((ImageView) myTabView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.main_tab_icon_my);

		View bestTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_icon_layout, null);
		((ImageView) bestTabView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.main_tab_icon_best);

		View chatTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_icon_layout, null);
		((ImageView) chatTabView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.main_tab_icon_chat);

		View moreTabView = LayoutInflater.from(this).inflate(R.layout.view_tab_icon_layout, null);
		((ImageView) moreTabView.findViewById(R.id.iv_icon)).setImageResource(R.drawable.main_tab_icon_more);

		TabLayout homeTab = mainTabLayout;
		TabLayout.Tab homeTabHolder = homeTab.newTab();
		homeTabHolder.setCustomView(homeTabView);
		homeTab.addTab(homeTabHolder);

		TabLayout myTab = mainTabLayout;
		TabLayout.Tab myTabHolder = myTab.newTab();
		myTabHolder.setCustomView(myTabView);
		myTab.addTab(myTabHolder);

		TabLayout bestTab = mainTabLayout;
		TabLayout.Tab bestTabHolder = bestTab.newTab();
		bestTabHolder.setCustomView(bestTabView);
		bestTab.addTab(bestTabHolder);

		TabLayout chatTab = mainTabLayout;
		TabLayout.Tab chatTabHolder = chatTab.newTab();
		chatTabHolder.setCustomView(chatTabView);
		chatTab.addTab(chatTabHolder);

		TabLayout moreTab = mainTabLayout;
		TabLayout.Tab moreTabHolder = moreTab.newTab();
		moreTabHolder.setCustomView(moreTabView);
		moreTab.addTab(moreTabHolder);

		mainTabLayout.setTabRippleColor(null);
		mainTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				LogUtils.logInfo(logTag, "## onTabReselected inviteLinkIdx : " + inviteLinkIdx);
				int position = tab.getPosition();
				if (fragmentAdapter != null) {
					fragmentAdapter.tabReSelected(position, inviteLinkIdx);
				}
				inviteLinkIdx = -1;
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				LogUtils.logInfo(logTag, "## onTabUnselected");
				int position = tab.getPosition();
				if (fragmentAdapter != null) {
					fragmentAdapter.tabUnSelected(position);
				}
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// showWriteButton says whether the write button shows; only tabs 0 and 1 show it. Every
				// selection also collapses the event sheet.
				boolean showWriteButton = true;
				LogUtils.logInfo(logTag, "## onTabSelected inviteLinkIdx : " + inviteLinkIdx);
				int position = tab.getPosition();
				if (fragmentAdapter != null) {
					// inviteLinkIdx is cleared only when the fragment manager exists, so a
					// selection before initFragmentAdapter keeps the index.
					fragmentAdapter.tabSelected(position, inviteLinkIdx);
					inviteLinkIdx = -1;
				}

				if (position != 0 && position != 1) {
					showWriteButton = false;
				}

				setFeedButtonVisible(showWriteButton);
				collapseEventSheet();
			}
		});
	}

	/**
	 * Wires the floating write button and its menu: the button opens the daily and mining choices
	 * unless both are already shown, a tap on the overlay closes them, and each choice asks the
	 * home fragment to start a write of that reward type, then closes the menu. Must follow
	 * bindViews, since writeFeedButton is used at once.
	 */
	private void setupFeedButtons() {
		LinearLayout dailyFeedLayout = (LinearLayout) findViewById(R.id.layout_daily_feed);
		LinearLayout miningFeedLayout = (LinearLayout) findViewById(R.id.layout_mining_feed);
		ImageView dailyButton = (ImageView) findViewById(R.id.btn_daily_feed);
		ImageView miningButton = (ImageView) findViewById(R.id.btn_mining_feed);

		findViewById(R.id.layout_write_feed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFeedButtons(false);
			}
		});

		writeFeedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the menu if either choice is hidden and closes it only when both are
				// visible.
				toggleFeedButtons(dailyFeedLayout.getVisibility() != View.VISIBLE || miningFeedLayout.getVisibility() != View.VISIBLE);
			}
		});

		// If the home fragment is not a HomeFragment nothing is written, but the menu still
		// closes.
		dailyButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View v) {
				Fragment fragment = fragmentAdapter.getFragmentByKey("home");
				if (fragment instanceof HomeFragment) {
					((HomeFragment) fragment).onResult(FeedTypes.RewardType.DAILY, FeedTypes.EditMode.WRITE, 0);
				}
				toggleFeedButtons(false);
			}
		});

		miningButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onSafeClick(View v) {
				Fragment fragment = fragmentAdapter.getFragmentByKey("home");
				if (fragment instanceof HomeFragment) {
					((HomeFragment) fragment).onResult(FeedTypes.RewardType.MINING, FeedTypes.EditMode.WRITE, 0);
				}
				toggleFeedButtons(false);
			}
		});
	}

	/**
	 * Shows or hides the overlay and both choices together; when shown, the overlay gets a dark
	 * background and the button its close icon. Visibility is set before the animations start.
	 * Only while shown are the choice buttons clickable, focusable and enabled and the overlay
	 * clickable and focusable.
	 */
	private void toggleFeedButtons(boolean show) {
		FrameLayout writeFeedLayout = (FrameLayout) findViewById(R.id.layout_write_feed);
		LinearLayout dailyFeedLayout = (LinearLayout) findViewById(R.id.layout_daily_feed);
		LinearLayout miningFeedLayout = (LinearLayout) findViewById(R.id.layout_mining_feed);
		ImageView dailyFeedButton = (ImageView) findViewById(R.id.btn_daily_feed);
		ImageView miningFeedButton = (ImageView) findViewById(R.id.btn_mining_feed);
		Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.show_feed_button_layout);
		Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.hide_feed_button_layout);

		if (show) {
			writeFeedLayout.setVisibility(View.VISIBLE);
			dailyFeedLayout.setVisibility(View.VISIBLE);
			miningFeedLayout.setVisibility(View.VISIBLE);
			writeFeedLayout.setBackground(getResources().getDrawable(R.color.c_99000000));
			miningFeedLayout.startAnimation(showAnimation);
			dailyFeedLayout.startAnimation(showAnimation);
			writeFeedButton.setImageResource(R.drawable.btn_mainfeed_write_x);
		} else {
			writeFeedLayout.setVisibility(View.GONE);
			dailyFeedLayout.setVisibility(View.GONE);
			miningFeedLayout.setVisibility(View.GONE);
			writeFeedLayout.setBackground(getResources().getDrawable(android.R.color.transparent));
			miningFeedLayout.startAnimation(hideAnimation);
			dailyFeedLayout.startAnimation(hideAnimation);
			writeFeedButton.setImageResource(R.drawable.btn_mainfeed_write);
		}

		dailyFeedButton.setClickable(show);
		dailyFeedButton.setFocusable(show);
		dailyFeedButton.setEnabled(show);
		miningFeedButton.setClickable(show);
		miningFeedButton.setFocusable(show);
		miningFeedButton.setEnabled(show);
		writeFeedLayout.setClickable(show);
		writeFeedLayout.setFocusable(show);
	}

	/**
	 * Posts to the main looper, so the request is sent after the current main-thread work, here
	 * onCreate, has returned. It sends the user key with the last stored chat index, and
	 * createSyncChatHandler stores the reply.
	 */
	private void syncChatFromServer() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int lastChatIndex = DatabaseService.getInstance(getApplicationContext()).getLastChatIndex();
				GetMessageListRequest getMessageListParam = new GetMessageListRequest(new UserManager().getKey(getApplicationContext()), lastChatIndex);
				ChatManager loginInformation = new ChatManager();
				loginInformation.requestMessageList(getMessageListParam, createSyncChatHandler(loginInformation));
			}
		});
	}

	private void unregisterActionReceiver() {
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
	}

	/**
	 * Sends the same alarm-log query as requestAlarmLogList, but the reply goes to
	 * createAlarmCheckHandler, which only flags new alarms and never moves the stored index.
	 */
	private void checkNewAlarms() {
		UserManager progress = new UserManager();
		InfoManager infoManager = new InfoManager();
		AccountRecord getAlarmLogParam = new AccountRecord();
		getAlarmLogParam.setUserId(progress.getKey(this));
		getAlarmLogParam.setNickname(getString(R.string.common_num_one));
		getAlarmLogParam.setContactEmail(getString(R.string.common_num_one));
		getAlarmLogParam.setContactPhone(getString(R.string.common_num_zero));

		infoManager.getAlarmLogList(getAlarmLogParam, createAlarmCheckHandler(progress, infoManager));
	}

	/**
	 * Compares the stored alarm index with the last entry's primary id. A stored 0 always counts
	 * as new; otherwise a non-empty list whose last id is larger counts, for example a stored 40
	 * against a last id of 45. New alarms send the account-tab broadcast and set the new-alarm
	 * flag, and the second branch also shows the more tab's icon.
	 */
	private ResponseListener createAlarmCheckHandler(UserManager progress, InfoManager infoManager) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {
					CmdParam getAlarmLogParam = infoManager.getRequest();
					boolean isResult = getAlarmLogParam.handleResponse(MainActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isResult) {
						ParamMap mapForGettingList = getAlarmLogParam.getResult();
						// Only the last element is compared, so the list is taken to end with its
						// newest entry.
						List<KeyRecord> alarmLogInfoList = (List) mapForGettingList.get("alarm_log_list");
						if (progress.getAlarmHistoryNowIdx(MainActivity.this).longValue() == 0) {
							Intent intent = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.havenew");
							sendBroadcast(intent);
							new UserManager().setNewAlarmHistory(MainActivity.this, true);
						} else if (alarmLogInfoList.size() <= 0 || progress.getAlarmHistoryNowIdx(MainActivity.this) >= alarmLogInfoList.get(alarmLogInfoList.size() - 1).getPrimaryId()) {
							return;
						} else {
							Intent intent = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.havenew");
							sendBroadcast(intent);
							showMoreTabNewIcon();
							new UserManager().setNewAlarmHistory(MainActivity.this, true);
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getAlarmListHandler");
				}
			}
		};
	}

	private void requestAlarmLogList() {
		UserManager progress = new UserManager();
		InfoManager infoManager = new InfoManager();
		AccountRecord getAlarmLogParam = new AccountRecord();
		getAlarmLogParam.setUserId(progress.getKey(this));
		getAlarmLogParam.setNickname(getString(R.string.common_num_one));
		getAlarmLogParam.setContactEmail(getString(R.string.common_num_one));
		getAlarmLogParam.setContactPhone(getString(R.string.common_num_zero));

		infoManager.getAlarmLogList(getAlarmLogParam, createAlarmLogHandler(progress, infoManager));
	}

	/**
	 * A stored index of 0 is seeded: to 1 for an empty log, else to the last entry's primary id,
	 * and the more icon is reset, so existing alarms count as seen; ids [3, 7] store 7. With an
	 * index already stored, a larger last id raises the same new-alarm signals as
	 * createAlarmCheckHandler without advancing the index.
	 */
	private ResponseListener createAlarmLogHandler(UserManager progress, InfoManager infoManager) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				try {
					CmdParam getAlarmLogParam = infoManager.getRequest();
					boolean isResult = getAlarmLogParam.handleResponse(MainActivity.this, jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true);
					if (isResult) {
						ParamMap mapForGettingList = getAlarmLogParam.getResult();
						List<KeyRecord> alarmLogInfoList = AppUtils.castList(mapForGettingList.get("alarm_log_list"), KeyRecord.class);

						if (progress.getAlarmHistoryNowIdx(MainActivity.this).longValue() == 0) {
							if (alarmLogInfoList.size() == 0) {
								// 1 rather than 0, so later checks skip this seeding branch.
								progress.setAlarmHistoryNowIdx(MainActivity.this, 1L);
							} else {
								progress.setAlarmHistoryNowIdx(MainActivity.this, alarmLogInfoList.get(alarmLogInfoList.size() - 1).getPrimaryId());
							}
							hideMoreTabIcon();
						} else if (alarmLogInfoList.size() > 0 && progress.getAlarmHistoryNowIdx(MainActivity.this) < alarmLogInfoList.get(alarmLogInfoList.size() - 1).getPrimaryId()) {
							Intent intent = new Intent("norraren.app.futurepia.messenger.activity.mainactivity.myaccounttab.icon.update.havenew");
							sendBroadcast(intent);
							showMoreTabNewIcon();
							new UserManager().setNewAlarmHistory(MainActivity.this, true);
						}
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getApplicationContext(), logTag, e, "getAlarmLogListHandler");
				}
			}
		};
	}

	/**
	 * Sets the chat icon at once from the current count, if one is already present, then follows
	 * later changes while this activity is at least started; null counts are ignored, and a null
	 * LiveData skips both steps.
	 */
	private void observeUnreadChatCount() {
		LiveData<Integer> observeChatCount = DatabaseService.getInstance(this).observeChatCount();

		if (observeChatCount == null) {
			return;
		}

		if (observeChatCount.getValue() != null) {
			updateChatTabIcon(observeChatCount.getValue().intValue() > 0);
		}

		observeChatCount.observe(this, new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				if (integer != null) {
					updateChatTabIcon(integer.intValue() > 0);
				}
			}
		});
	}

	/**
	 * Selects tab 2 and also calls tabSelected directly, so the manager sees position 2 even if
	 * that tab was already selected. When tab 2 was not selected, onTabSelected runs first and
	 * consumes inviteLinkIdx, so the direct call receives -1. The park fragment then switches to
	 * its best sub-tab.
	 */
	public void showBestTab() {
		if (fragmentAdapter != null) {
			TabLayout.Tab tab = mainTabLayout.getTabAt(2);
			tab.select();
			fragmentAdapter.tabSelected(2, inviteLinkIdx);
			inviteLinkIdx = -1;

			Fragment bestFragment = fragmentAdapter.getFragmentByPos(2);
			if (bestFragment instanceof ParkFragment) {
				((ParkFragment) bestFragment).selectTab(ParkFragment.ParkTab.BEST);
			}
		}
	}

	/**
	 * Same steps as showBestTab, ending on the fork sub-tab; onActivityResult calls it for
	 * go_fork.
	 */
	public void showForkTab() {
		if (fragmentAdapter != null) {
			TabLayout.Tab tab = mainTabLayout.getTabAt(2);
			tab.select();
			fragmentAdapter.tabSelected(2, inviteLinkIdx);
			inviteLinkIdx = -1;

			Fragment bestFragment = fragmentAdapter.getFragmentByPos(2);
			if (bestFragment instanceof ParkFragment) {
				((ParkFragment) bestFragment).selectTab(ParkFragment.ParkTab.FORK);
			}
		}
	}

	/**
	 * Same steps as showBestTab, ending on the lego list sub-tab; onActivityResult calls it for
	 * go_lego.
	 */
	public void showLegoTab() {
		if (fragmentAdapter != null) {
			TabLayout.Tab tab = mainTabLayout.getTabAt(2);
			tab.select();
			fragmentAdapter.tabSelected(2, inviteLinkIdx);
			inviteLinkIdx = -1;

			Fragment bestFragment = fragmentAdapter.getFragmentByPos(2);
			if (bestFragment instanceof ParkFragment) {
				((ParkFragment) bestFragment).selectTab(ParkFragment.ParkTab.LEGO_LIST);
			}
		}
	}

	/**
	 * Undims the home feed when it is the selected fragment, then shows the event panel and
	 * re-enables the tab bar through setEventPanelHidden(false).
	 */
	@Override
	public void onClearDim() {
		Fragment fragment = fragmentAdapter.getFragmentByPos(mainTabLayout.getSelectedTabPosition());
		if (fragment instanceof HomeFragment) {
			((HomeFragment) fragment).setFeedDimmed(false);
		}
		setEventPanelHidden(false);
	}

	/**
	 * True from API 23 on, where dangerous permissions must be requested at runtime.
	 */
	protected boolean isRuntimePermissionNeeded() {
		return Build.VERSION.SDK_INT > 22;
	}

	/**
	 * Clears any running animation before switching between VISIBLE and INVISIBLE; INVISIBLE keeps
	 * the button's layout space.
	 */
	public void setFeedButtonVisible(boolean visible) {
		if (writeFeedButton == null) {
			return;
		}
		writeFeedButton.clearAnimation();
		if (visible) {
			writeFeedButton.setVisibility(View.VISIBLE);
		} else {
			writeFeedButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Acts only on RESULT_OK under requestCodeEvent with data present; the trimmed event_type
	 * chooses the park sub-tab, and other values do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logInfo(logTag, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);

		if (requestCode == requestCodeEvent && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			String nextEventType = data.getStringExtra("event_type");

			if (nextEventType != null && nextEventType.trim().equals("go_fork")) {
				showForkTab();
			} else if (nextEventType != null && nextEventType.trim().equals("go_lego")) {
				showLegoTab();
			} else if (nextEventType != null && nextEventType.trim().equals("go_supporter")) {
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	/**
	 * Back first returns to tab 0, then closes the write menu if either choice is showing, and
	 * only then leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (mainTabLayout.getSelectedTabPosition() != 0) {
			TabLayout.Tab tab = mainTabLayout.getTabAt(0);
			tab.select();
		} else if (findViewById(R.id.layout_daily_feed).getVisibility() == View.VISIBLE || findViewById(R.id.layout_mining_feed).getVisibility() == View.VISIBLE) {
			toggleFeedButtons(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Order matters: views are bound before the sheet and tabs are built, and tabs and fragment
	 * manager exist before setupFeedButtons and handleSchemeData run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtils.logInfo(logTag, "## onCreate");
		super.onCreate(savedInstanceState);
		// Applied before the layout is inflated.
		AppUtils.applyLanguageSetting(this);
		setContentView(R.layout.activity_main);

		bindViews();
		setupEventSheet();
		setupTabs();
		initFragmentAdapter();
		setupFeedButtons();
		handleSchemeData();

		contactSync = new MqttPushService(this);
		contactSync.startService();

		// Below API 23 the phone book sync starts at once; otherwise it waits for the permission
		// result.
		if (isRuntimePermissionNeeded()) {
			requestRuntimePermissions();
		} else {
			startPhoneBookSync();
		}
		new UserManager().setOnUseChatRoom(getApplicationContext(), 0);

		registerActionReceiver();
		startService(new Intent(this, FeedWriteService.class));
        sendBroadcast(new Intent("norraren.app.futurepia.exit.login"));
        syncChatFromServer();
		refreshPushToken();
		observeUnreadChatCount();
        requestUserList();
	}

	/**
	 * Stops the push service, unregisters the receiver and clears the tab fragments before the
	 * base teardown; each step checks for a null or already-cleared field first.
	 */
	@Override
	protected void onDestroy() {
		LogUtils.logInfo(logTag, "## onDestroy()");
		if (contactSync != null) {
			contactSync.stopService();
			contactSync = null;
		}
		unregisterActionReceiver();
		if (fragmentAdapter != null) {
			fragmentAdapter.clearTabs();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LogUtils.logInfo(logTag, "## onPause()");
		super.onPause();
	}

	/**
	 * Indices follow requestRuntimePermissions' order: granting index 0 (contacts) starts the
	 * phone book sync, and granting both 1 and 2 (fine and coarse location) sends the mining
	 * refresh broadcast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startPhoneBookSync();
			}
			if (grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
				sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.feedcontent.mining.refresh"));
			}

		}
	}

	@Override
	protected void onResume() {
		LogUtils.logInfo(logTag, "## onResume()");
		super.onResume();
	}

	@Override
	public void onStart() {
		LogUtils.logInfo(logTag, "## onStart()");
		super.onStart();
		// Runs on every start, so returning to this screen seeds or re-checks the stored alarm
		// index.
		requestAlarmLogList();
	}

	/**
	 * Hiding removes the event panel and disables and half-dims the tab bar; showing reverses
	 * both. Each part applies only when the found view is the custom subclass.
	 */
	public void setEventPanelHidden(boolean isHidden) {
		View event_root = findViewById(R.id.event_root);

		if (event_root instanceof CustomCoordinatorLayout) {
			CustomCoordinatorLayout coord = (CustomCoordinatorLayout) event_root;
			if (isHidden) {
				coord.setVisibility(View.GONE);
			} else {
				coord.setVisibility(View.VISIBLE);
			}
		}

		View tab_main_layout = findViewById(R.id.tab_main_layout);

		if (tab_main_layout instanceof CustomTabLayout) {
			CustomTabLayout tabs = (CustomTabLayout) tab_main_layout;

			if (isHidden) {
				tabs.setTouchDisable(true);
				tabs.dim(0.5f);
			} else {
				tabs.setTouchDisable(false);
				tabs.clearDim();
			}
		}
	}

	/**
	 * The content container's collapse callback leads to the same collapse as a tab selection.
	 */
	@Override
	public void onCollapsed() {
		collapseEventSheet();
	}

	/**
	 * This array's order fixes the grantResults indices read in onRequestPermissionsResult.
	 */
	@TargetApi(23)
	protected void requestRuntimePermissions() {
		requestPermissions(new String[]{"android.permission.READ_CONTACTS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",}, 200);
	}

	/**
	 * onDown returns true so the detector keeps receiving the gesture. A fling always tries to
	 * expand the sheet, while scrolling expands it once until the sheet callback clears
	 * scrollHandled.
	 */
	class SheetGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			LogUtils.logInfo(logTag, "## SimpleOnGestureListener onDown");
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LogUtils.logInfo(logTag, "## SimpleOnGestureListener onSingleTapConfirmed");
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			LogUtils.logInfo(logTag, "## SimpleOnGestureListener onLongPress");
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogUtils.logInfo(logTag, "## SimpleOnGestureListener onDoubleTap");
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogUtils.logInfo(logTag, "## onFling");
			expandEventSheetOnScroll();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			LogUtils.logInfo(logTag, "## SimpleOnGestureListener onScroll");

			if (!scrollHandled) {
				expandEventSheetOnScroll();
				scrollHandled = true;
			}

			return true;
		}
	}

	/**
	 * Runs off the main thread to store the friend list. It sets each item's points from one of
	 * three numeric string resources, chosen by the language type AppUtils reports for getPhone()
	 * (ko, en or other), deletes stored ids the server no longer lists, and inserts the items. It
	 * then clears FeedTypes.enabled and broadcasts that the friend list should reload from the
	 * database.
	 */
	public class FriendSyncThread extends Thread {
		private ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> friendItems = null;
		private FragmentActivity activity = null;

		public FriendSyncThread(ArrayList<norraren.app.futurepia.messenger.dto2.UserInfo> friendItems, FragmentActivity activity) {
			this.friendItems = friendItems;
			this.activity = activity;
		}

		@Override
		public void run() {
			DatabaseService databaseService = DatabaseService.getInstance(activity);

			for (norraren.app.futurepia.messenger.dto2.UserInfo item : friendItems) {
				// getLanguageType may run twice per item, once for each branch test.
				if (AppUtils.getLanguageType(MainActivity.this, item.getPhone()) == FeedTypes.Language.ko) {
					item.setPoints(Integer.valueOf(getString(R.string.common_num_zero)));
				} else if (AppUtils.getLanguageType(MainActivity.this, item.getPhone()) == FeedTypes.Language.en) {
					item.setPoints(Integer.valueOf(getString(R.string.common_num_one)));
				} else {
					item.setPoints(Integer.valueOf(getString(R.string.common_num_two)));
				}
			}

			// remove stored entries that are no longer in the server's friend list
			List<Integer> dbFriends = databaseService.getRoomIds();
			// For stored [1, 2, 3] and server seqs [2, 3, 4], removeAll leaves [1], and only id 1
			// is deleted.
			dbFriends.removeAll(toIntegerIds(friendItems));

			for (Integer id : dbFriends) {
				databaseService.deleteMessage(id);
			}
			databaseService.insertMessages(friendItems);
			// Cleared before the broadcast, so the next friend reply can start another sync.
			FeedTypes.enabled = false;
			Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.friendandfavoriteslist.updatefromdb");
			intent.putExtra("friend_and_favorite_list_is_need_to_update_favorite_list", true);
			sendBroadcast(intent);
		}
	}
}
