/*
 * Shows the user's favorites and friends as one RecyclerView list, built from database rows and
 * changed by server requests. The flat list displayItems holds a favorites header row, the
 * favorite rows, a margin row, a friends header row and then the friend rows. favoriteItems and
 * friendItems hold each section's current rows, and the backup lists take a section's rows while
 * it is collapsed. Each block, favorite, hide or remove action sends a request through UserManager
 * with a callback that, on success, updates the adapter, the in-memory lists and the database, and
 * may send broadcasts. onAttach binds the host activity's listeners, onCreate builds the lists
 * from the arguments, and onCreateView creates the adapter and pushes the first page, in that
 * order.
 */
package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.common.Constants.FriendViewType;
import norraren.app.futurepia.messenger.adapter.FriendAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.BlockUserRequest;
import norraren.app.futurepia.messenger.api.request.ChatInvite;
import norraren.app.futurepia.messenger.api.request.ChatLink;
import norraren.app.futurepia.messenger.api.request.ChatMute;
import norraren.app.futurepia.messenger.api.request.ChatPrefs;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.listener.IntCallback;
import norraren.app.futurepia.messenger.listener.ItemClickSupport;
import norraren.app.futurepia.messenger.listener.ItemStringListener;
import norraren.app.futurepia.messenger.listener.LongCallback;
import norraren.app.futurepia.messenger.listener.StringActionListener;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.HttpRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Section lists, backups and displayItems are shared state; every mutation of one section has to
 * keep displayItems in the header, favorites, margin, friend header, friends order that the index
 * searches below rely on.
 */
public class FriendListFragment extends Fragment {
	// Layout fields
	private View emptyView;

	private LoadingDialog loadingDialog = null;
	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	private FriendAdapter adapter = null;
	/**
	 * Created in initViews, and cleared and set to null in onDestroy.
	 */
	private List<String> favoriteIds = null;
	private List<String> friendIds = null;
	private List<String> hiddenIds = null;

	private ItemStringListener clickListener = null;
	private StringActionListener longClickListener = null;
	/**
	 * Receives follower and friend counts; refreshList and several callbacks call it without a
	 * null check, so the host activity needs to implement LongCallback.
	 */
	private LongCallback webApiListener = null;
	private IntCallback favoritesListener;
	private Activity activity = null;

	/**
	 * Raw database rows read in onCreate, before they are converted to UserInfo rows.
	 */
	List<norraren.app.futurepia.messenger.dto2.UserInfo> favoriteEntities = null;
	List<norraren.app.futurepia.messenger.dto2.UserInfo> friendEntities = null;

	/**
	 * Rows of each section while it is expanded; a collapsed section's list is emptied and its
	 * rows sit in the matching backup list.
	 */
	List<UserInfo> favoriteItems = null;
	List<UserInfo> friendItems = null;

	/**
	 * Flat list in adapter order: favorites header, favorites, margin, friend header, friends.
	 */
	List<UserInfo> displayItems = null;

	List<UserInfo> favoriteItemsBackup = null;
	List<UserInfo> friendItemsBackup = null;

	/**
	 * Stays -1 until onCreate reads the follower count from the arguments (default 0 there).
	 */
	private long followerCount = -1;
	/**
	 * Page number for refreshList; loadNextPage increments it and onNotLoading resets it to 1.
	 */
	private int page = 1;
	private boolean favoritesExpanded = true;
	private boolean friendsExpanded = true;

	public FriendListFragment() {
		new Handler();
	}

	/**
	 * Builds the block callback; minusFollowing also sends a broadcast carrying the current user's
	 * idx.
	 */
	private HttpRequest.ResponseListener blockUserCallback(final UserManager userManager, final UserInfo userInfo, final boolean minusFollowing) {
		return new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed before the result is checked, so a failed or throwing response also
				// closes the dialog.
				if (FriendListFragment.this.loadingDialog != null)
					FriendListFragment.this.loadingDialog.dismiss();
				try {
					CmdParam cmd = userManager.getHttpRequest();
					if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						cmd.getResult();

						FriendListFragment.this.adapter.getItems();
						// On success the user is dropped from the adapter, from displayItems and
						// both section lists, and then the remaining friend count is reported.
						FriendListFragment.this.adapter.removeItemFromAll(userInfo);
						removeUserFromLists(userInfo.getSeq());
						FriendListFragment.this.webApiListener.onLongEvent(friendItems.size());

						// The local row is keyed by the numeric seq, so a non-numeric seq throws
						// here and lands in the catch below.
						DatabaseService.getInstance(getActivity()).deleteMessage(Integer.valueOf(userInfo.getSeq()));
						if(minusFollowing) {
							Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
							intent.putExtra("foot_print_minus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
							getActivity().sendBroadcast(intent);
						}
						// Only this last broadcast checks getActivity() for null; the earlier
						// steps use it directly.
						if (getActivity() != null)
							getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getActivity(), "MyFriendListFragment", e, "registerBlockUserHandler");
				}

			}
		};
	}
	/**
	 * On success the user is marked favorite with rank 1 and saved; the in-memory section lists
	 * are left as they are.
	 */
	private HttpRequest.ResponseListener favoriteUserCallback(final UserManager userManager, final UserInfo userInfo) {
		return new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (FriendListFragment.this.loadingDialog != null)
					FriendListFragment.this.loadingDialog.dismiss();
				try {
					CmdParam cmd = userManager.getHttpRequest();
					if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						cmd.getResult();

						userInfo.setFavorite(true);
						userInfo.setRank(1);
						// insertMessage writes the entity built by toFriendEntity, whose seq comes
						// from the user's seq string.
						DatabaseService.getInstance(getContext()).insertMessage(toFriendEntity(userInfo));
						Intent intent = new Intent("norraren.app.futurepia.messenger.activity.setting.myfriendandfavoriteslist.favoriteslist.update");
						getActivity().sendBroadcast(intent);
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getActivity(), "MyFriendListFragment", e, "registerFavoriteUserHandler");
				}

			}
		};
	}
	/**
	 * Same flow as the block callback, except the following-count broadcast is always sent and no
	 * feed refresh broadcast follows.
	 */
	private HttpRequest.ResponseListener hiddenUserCallback(final UserManager userManager, final UserInfo userInfo) {
		return new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (FriendListFragment.this.loadingDialog != null)
					FriendListFragment.this.loadingDialog.dismiss();
				try {
					CmdParam cmd = userManager.getHttpRequest();
					if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						cmd.getResult();

						FriendListFragment.this.adapter.getItems();
						FriendListFragment.this.adapter.removeItemFromAll(userInfo);
						removeUserFromLists(userInfo.getSeq());
						FriendListFragment.this.webApiListener.onLongEvent(friendItems.size());


						DatabaseService.getInstance(getActivity()).deleteMessage(Integer.valueOf(userInfo.getSeq()));
						Intent intent = new Intent("norraren.app.futurepia.messenger.activity.fragment.footprint.footprintheaderfragment.footprint.minusmyfollowingcount");
						intent.putExtra("foot_print_minus_my_following_count_user_idx", Integer.valueOf(new UserManager().getUserIdx(getActivity())));
						getActivity().sendBroadcast(intent);
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getActivity(), "MyFriendListFragment", e, "registerHiddenUserHandler");
				}

			}
		};
	}
	/**
	 * On success the user leaves the favorites section only, then is saved again as a non-favorite
	 * with rank 0.
	 */
	private HttpRequest.ResponseListener removeFavoriteCallback(final UserManager userManager, final UserInfo userInfo) {
		return new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (FriendListFragment.this.loadingDialog != null)
					FriendListFragment.this.loadingDialog.dismiss();
				try {
					CmdParam cmd = userManager.getHttpRequest();
					if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						cmd.getResult();

						// The adapter and list updates run only when the seq is found among the
						// adapter items, and the loop stops at the first match.
						List<UserInfo> items = FriendListFragment.this.adapter.getItems();
						String fId = userInfo.getSeq();
						for (int i = 0; i < items.size(); i++) {
							if(fId.equals(items.get(i).getSeq())) {
								FriendListFragment.this.adapter.removeItem(userInfo);
								// remove the favorite from the favorites section
								removeFavoriteById(fId);
								// Stays 0 if no margin row exists, which makes the next loop
								// remove nothing.
								int marginIndex = 0;
								for (int y = 0; y < displayItems.size(); y++) {
									if (displayItems.get(y).getItemType() == FriendViewType.MARGIN) {
										marginIndex = y;
										break;
									}
								}

								// Only rows before the margin row, i.e. in the favorites section,
								// are checked, so the same user's row in the friends section
								// stays.
								for (int y = 0; y < marginIndex; y++) {
									if(displayItems.get(y).getSeq() != null && displayItems.get(y).getSeq().equals(fId)) {
										displayItems.remove(y);
									}
								}
								break;
							}
						}

						// Save to the database
						DatabaseService databaseService = DatabaseService.getInstance(getActivity());
						// The database write runs whether or not the seq was found in the adapter.
						userInfo.setFavorite(false);
						userInfo.setRank(0);
						databaseService.insertMessage(toFriendEntity(userInfo));
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getActivity(), "MyFriendListFragment", e, "removeFavoriteUserHandler");
				}
			}
		};
	}
	/**
	 * On success the user is removed from the adapter, the lists and the database, the remaining
	 * friend count is reported, and the feed refresh broadcast is sent.
	 */
	private HttpRequest.ResponseListener removeFriendCallback(final UserManager userManager, final UserInfo userInfo) {
		return new HttpRequest.ResponseListener() {

			@Override
			public void onResponse(JSONObject response) {
				if (FriendListFragment.this.loadingDialog != null)
					FriendListFragment.this.loadingDialog.dismiss();
				try {
					CmdParam cmd = userManager.getHttpRequest();
					if (cmd.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						cmd.getResult();
						FriendListFragment.this.adapter.getItems();
						FriendListFragment.this.adapter.removeItemFromAll(userInfo);
						removeUserFromLists(userInfo.getSeq());
						DatabaseService.getInstance(getActivity()).deleteMessage(Integer.valueOf(userInfo.getSeq()));
						FriendListFragment.this.webApiListener.onLongEvent(friendItems.size());
						if (getActivity() != null)
							getActivity().sendBroadcast(new Intent("norraren.app.futurepia.messenger.fragment.followFeed.refresh"));
					}
				} catch (Exception e) {
					LogUtils.logConnectError(getActivity(), "MyFriendListFragment", e, "reqRemoveFriendHandler");
				}
			}
		};
	}

	/**
	 * Needs recyclerView, layoutManager and adapter, so it runs after initViews.
	 */
	private void setupListeners() {
		ItemClickSupport.get(this.recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View v) {
				final UserInfo item = adapter.getItem(position);
				if (FriendListFragment.this.clickListener != null) {
					// Header rows are told apart from user rows by comparing the position with the
					// adapter's header indexes; the row object is passed along in every case.
					if (position == FriendListFragment.this.adapter.getFavoriteHeaderIndex()) {
						FriendListFragment.this.clickListener.onItemString(item, "favoritelist_header");
					} else if (position == FriendListFragment.this.adapter.getFriendHeaderIndex()) {
						FriendListFragment.this.clickListener.onItemString(item, "friendlist_header");
					} else {
						FriendListFragment.this.clickListener.onItemString(item, "friendlist");
					}
				}
			}
		});

		ItemClickSupport.get(this.recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
				final UserInfo item = adapter.getItem(position);
				if (FriendListFragment.this.longClickListener != null) {
					if (position == FriendListFragment.this.adapter.getFavoriteHeaderIndex()) {
						FriendListFragment.this.longClickListener.onStringAction(item, "favoritelist_header");
					} else if (position == FriendListFragment.this.adapter.getFriendHeaderIndex()) {
						FriendListFragment.this.longClickListener.onStringAction(item, "friendlist_header");
					} else if (position >= FriendListFragment.this.adapter.getFriendHeaderIndex()) {
						FriendListFragment.this.longClickListener.onStringAction(item, "friendlist");
					} else {
						FriendListFragment.this.longClickListener.onStringAction(item, "favoriteslist");
					}
				}
				return true;
			}
		});
		final EndlessScrollListener endlessScrollListener = new EndlessScrollListener(layoutManager) {
			@Override
			public void onLoadMore(int page, final int totalItemsCount, RecyclerView view) {
				// Page 1 is already shown by loadFirstPage, so only later pages trigger a load.
				if(page != 1){
					loadNextPage(page);
				}
				layoutManager.scrollToPosition(totalItemsCount);

			}

			@Override
			public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
					// Resets paging, cuts the adapter back to its first 20 items and resets the
					// listener's own counters so loading can start again from page 1.
					FriendListFragment.this.page = 1;
					FriendListFragment.this.getAdapter().truncateItems(20);
					this.reset();
			}
		};
	}

	/**
	 * The adapter starts with an empty list; real rows arrive through loadFirstPage and the load
	 * methods.
	 */
	private void initViews(View view) {
		// Setup recyclerview
		recyclerView = (RecyclerView)view.findViewById(R.id.rv_people_list);
		recyclerView.setHasFixedSize(false);

		// Setup layout manager
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		// create an empty adapter and add it to the recycler view
		adapter = new FriendAdapter();
		adapter.setItems(new ArrayList<UserInfo>());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(false);

		// Caps the recycled view pool at 20 views for the view type the adapter reports for
		// position 0.
		recyclerView.getRecycledViewPool().setMaxRecycledViews(adapter.getItemViewType(0), 20);

		favoriteIds = new ArrayList<>();
		friendIds = new ArrayList<>();
		hiddenIds = new ArrayList<>();
	}

	// Load the next page
	private void loadNextPage(int offset) {
		// The page field, not the argument, decides what loads, so successive calls load pages 2,
		// 3 and so on.
		page++;
		loadPage(page);
	}

	private void removeDisplayedUser(String userId) {

		// Walks backwards so a removal does not shift rows not yet visited, which removes every
		// row with that seq.
		for (int i = displayItems.size() - 1; i >= 0; i--) {
			if (displayItems.get(i).getSeq() != null && displayItems.get(i).getSeq().equals(userId)) {
				displayItems.remove(i);
			}
		}

	}

	private void removeFavoriteById(String userId) {
		// Scans from the end and stops at the first match, so only the last row with that seq is
		// removed.
		for (int i = favoriteItems.size() - 1; i >= 0; i--) {
			if (favoriteItems.get(i).getSeq() != null && favoriteItems.get(i).getSeq().equals(userId)) {
				favoriteItems.remove(i);
				break;
			}
		}
	}

	private void removeFriendById(String userId) {
		// Same single-removal rule as removeFavoriteById, for the friends section.
		for (int i = friendItems.size() - 1; i >= 0; i--) {
			if (friendItems.get(i).getSeq() != null && friendItems.get(i).getSeq().equals(userId)) {
				friendItems.remove(i);
				break;
			}
		}
	}

	/**
	 * Rows with a null seq, such as headers and the margin row, never match and are kept.
	 */
	private void removeUserFromLists(String userId) {
		removeDisplayedUser(userId);
		removeFriendById(userId);
		removeFavoriteById(userId);
	}

	/**
	 * Every call reports followerCount, but only page 1 replaces the adapter contents and sets the
	 * friend rows as the filter source.
	 */
	private void refreshList(int page) {
		webApiListener.onLongEvent(followerCount);
		if(page == 1) {
			adapter.applyChange(displayItems, FriendAdapter.ChangeType.UPDATE);
			adapter.setFilterSource(friendItems);
		}

	}


	/**
	 * Maps database rows to list rows field by field; toFriendEntity applies the reverse mapping,
	 * so a round trip keeps each value in the same place.
	 */
	private ArrayList<UserInfo> toUserItems(List<norraren.app.futurepia.messenger.dto2.UserInfo> records) {
		ArrayList<UserInfo> items = new ArrayList<>();
		for(norraren.app.futurepia.messenger.dto2.UserInfo record: records) {
			UserInfo entity = new UserInfo();
			entity.setDomain(record.getNickname());
			entity.setProfileImg(record.getEmail());
			entity.setUserId(record.getAddress());
			entity.setAge(record.getAge());
			entity.setGender(record.getGender());
			entity.setNickname(record.getPhone());

			entity.setRank(record.getRank());
			// Rank 1 is the favorite marker; every other rank maps to a non-favorite.
			if(record.getRank() == 1) {
				entity.setFavorite(true);
			} else {
				entity.setFavorite(false);
			}

			// A seq of -1 leaves both seq and idx unset; otherwise both get the same string, e.g.
			// seq 57 gives "57" for each.
			int idx = record.getSeq();
			if(idx != -1) {
				try {
					entity.setSeq(String.valueOf(idx));
					// the friend idx is the friend's user idx, which opening his profile reads
					entity.setIdx(String.valueOf(idx));
				} catch (NumberFormatException e) {
					LogUtils.logDebug("MyFriendListFragment", e.getMessage());
				}
			}
			items.add(entity);
		}
        return items;
    }

	/**
	 * Builds the database row saved by the favorite and remove-favorite paths.
	 */
	private norraren.app.futurepia.messenger.dto2.UserInfo toFriendEntity(UserInfo item) {
		norraren.app.futurepia.messenger.dto2.UserInfo entity = new norraren.app.futurepia.messenger.dto2.UserInfo();
		entity.setNickname(item.getDomain());
		entity.setEmail(item.getProfileImage());
		entity.setAddress(item.getUserId());
		entity.setAge(item.getAge());
		entity.setGender(item.getGender());
		entity.setPhone(item.getNickname());
		entity.setRank(item.getRank());

		// Picks one of three numeric string resources from the language type of the phone field,
		// and Integer.valueOf then parses it into the points value.
		String temp = getString(
				AppUtils.getLanguageType(getActivity(), entity.getPhone()) == FeedTypes.Language.ko?R.string.common_num_zero:
						AppUtils.getLanguageType(getActivity(), entity.getPhone()) == FeedTypes.Language.en?R.string.common_num_one:R.string.common_num_two);
		entity.setPoints(Integer.valueOf(temp));
		String idx = item.getSeq();
		// A null or empty seq leaves the entity's seq unset; a non-numeric seq is logged and also
		// left unset.
		if(idx != null && !idx.isEmpty()) {
			try {
				entity.setSeq(Integer.valueOf(idx));
			} catch (NumberFormatException e) {
				LogUtils.logDebug("MyFriendListFragment", e.getMessage());
			}
		}
		return entity;
	}

	/**
	 * Collapsing moves the friend rows into friendItemsBackup and trims displayItems after the
	 * friend header; expanding moves them back.
	 */
	public void toggleFriends() {
		if(friendsExpanded) {
			friendsExpanded = false;
			friendItemsBackup.clear();
			friendItemsBackup.addAll(friendItems);
			friendItems.clear();
			// past the end when there is no friend header
			int friendIndex = displayItems.size();
			for (int y = 0; y < displayItems.size(); y++) {
				if (displayItems.get(y).getItemType() == FriendViewType.MY_FRIEND_HEADER) {
					friendIndex = y;
					break;
				}
			}

			// Removes from the end down to just after the friend header; for [header, f1, margin,
			// friendHeader, a, b] the header is at 3, so indexes 5 and 4 go. With no friend
			// header, friendIndex is the list size and nothing is removed.
			for (int y = displayItems.size() - 1; y > friendIndex; y--) {
				displayItems.remove(y);
			}
			adapter.setFriendExpanded(false);
			adapter.clearFriendItems();
		} else {
			// Expanding appends the backup to the end of displayItems, which is right only because
			// the friends section is last.
			friendsExpanded = true;
			friendItems.clear();
			friendItems.addAll(friendItemsBackup);
			displayItems.addAll(friendItemsBackup);
			adapter.setFriendExpanded(true);
			adapter.addItems(friendItemsBackup);
			friendItemsBackup.clear();
		}
	}

	/**
	 * Rows are read only when getMaxMessageId is above 0; the query used depends on
	 * UserManager.isUserTelCountryIsKorea.
	 */
	public void loadFriendList() {
		DatabaseService databaseService = DatabaseService.getInstance(getContext());
		long lastMessageId = databaseService.getMaxMessageId();
		if (lastMessageId > 0) {
			List<norraren.app.futurepia.messenger.dto2.UserInfo> list;
			if(new UserManager().isUserTelCountryIsKorea(getActivity())) {
				list = databaseService.getFailedMessages();
			} else {
				list = databaseService.getSentMessages();
			}
			if (list != null) {
				ArrayList<UserInfo> sortedItems = toUserItems(list);
				// Synchronized on the fragment, like the other load methods, so their adapter and
				// list updates do not interleave.
				synchronized (this) {
					adapter.updateWithDiff(sortedItems);
					adapter.setFilterSource(sortedItems);
				}
			}
		}
	}

	/**
	 * Sends a block request for the user's seq, with the key from UserManager, and handles the
	 * answer in blockUserCallback.
	 */
	public void blockUser(final UserInfo userInfo, boolean minusFollowing) {
		final UserManager userManager = new UserManager();

		BlockUserRequest friend = new BlockUserRequest();
		friend.setKey(userManager.getKey(getActivity()));
		friend.setTargetId(userInfo.getSeq());
		userManager.registerBlockUser(friend, blockUserCallback(userManager, userInfo, minusFollowing));
	}

	/**
	 * Sends a favorite request for the user's seq and handles the answer in favoriteUserCallback.
	 */
	public void favoriteUser(final UserInfo userInfo) {
		final UserManager userManager = new UserManager();

		ChatInvite friend = new ChatInvite();
		friend.setKey(userManager.getKey(getActivity()));
		friend.setTargetId(userInfo.getSeq());
		userManager.registerFavoriteUser(friend, favoriteUserCallback(userManager, userInfo));
	}

	/**
	 * Sends a hide request for the user's seq and handles the answer in hiddenUserCallback.
	 */
	public void hideUser(final UserInfo userInfo) {
		final UserManager userManager = new UserManager();

		ChatMute friend = new ChatMute();
		friend.setKey(userManager.getKey(getActivity()));
		friend.setTargetId(userInfo.getSeq());
		userManager.registerHiddenUser(friend, hiddenUserCallback(userManager, userInfo));
	}

	/**
	 * Rebuilds displayItems from the section lists while keeping each header's type and expanded
	 * flag; a row type that is not found falls back to the row at index 0.
	 */
	public void rebuildDisplayList() {
		int favoriteIndex = 0;
		for(int y=0;y < displayItems.size(); y++) {
			if(displayItems.get(y).getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
				favoriteIndex = y;
				break;
			}
		}

		int marginIndex = 0;
		for(int y=0;y < displayItems.size(); y++) {
			if(displayItems.get(y).getItemType() == FriendViewType.MARGIN) {
				marginIndex = y;
				break;
			}
		}

		int friendIndex = 0;
		for(int y=0;y < displayItems.size(); y++) {
			if(displayItems.get(y).getItemType() == FriendViewType.MY_FRIEND_HEADER) {
				friendIndex = y;
				break;
			}
		}

		// Fresh row objects are filled before the clear, because clearing drops the old header
		// rows that hold these values.
		UserInfo header = new UserInfo();
		UserInfo margin = new UserInfo();
		UserInfo myFriendHeader = new UserInfo();
		header.setItemType(displayItems.get(favoriteIndex).getItemType());
		header.setExpanded(displayItems.get(favoriteIndex).isExpanded());
		margin.setItemType(displayItems.get(marginIndex).getItemType());
		myFriendHeader.setItemType(displayItems.get(friendIndex).getItemType());
		myFriendHeader.setExpanded(displayItems.get(friendIndex).isExpanded());
		// Collapsed sections add only their header, since the expanded flags decide whether
		// favoriteItems and friendItems follow.
		displayItems.clear();
		displayItems.add(header);
		if(favoritesExpanded) {
			displayItems.addAll(favoriteItems);
		}
		displayItems.add(margin);
		displayItems.add(myFriendHeader);
		if(friendsExpanded)
			displayItems.addAll(friendItems);
	}


	/**
	 * Sends a remove-favorite request for the user's seq and handles the answer in
	 * removeFavoriteCallback.
	 */
	public void removeFavorite(final UserInfo userInfo) {
		final UserManager userManager = new UserManager();

		ChatPrefs friend = new ChatPrefs();
		friend.setKey(userManager.getKey(getActivity()));
		friend.setTargetId(userInfo.getSeq());
		userManager.removeFavoriteFriend(friend, removeFavoriteCallback(userManager, userInfo));
	}

	/**
	 * Sends a remove-friend request for the user's seq and handles the answer in
	 * removeFriendCallback.
	 */
	public void removeFriend(final UserInfo userInfo) {
		final UserManager userManager = new UserManager();

		ChatLink friend = new ChatLink();
		friend.setKey(userManager.getKey(getActivity()));
		friend.setTargetId(userInfo.getSeq());
		userManager.removeFriend(friend, removeFriendCallback(userManager, userInfo));
	}

	/**
	 * favoriteIds is a plain list, so adding the same uid twice stores it twice.
	 */
	public void addFavoriteId(String uid, boolean updateUI) {
		adapter.setFavorite(uid, updateUI);
		favoriteIds.add(uid);
	}

	/**
	 * Updates the adapter and the id list at once, then saves the user with rank 1 or 0; unlike
	 * the callbacks, no server request is sent.
	 */
	public void setFavorite(UserInfo userInfo, boolean favorite) {
		adapter.setFavorite(userInfo.getSeq(), favorite);
		DatabaseService databaseService = DatabaseService.getInstance(getActivity());
		// List.remove(Object) removes only the first matching id.
		if(favorite)
			favoriteIds.add(userInfo.getSeq());
		else
			favoriteIds.remove(userInfo.getSeq());

		// save to database
		userInfo.setRank(favorite?1:0);
		userInfo.setFavorite(favorite);
		databaseService.insertMessage(toFriendEntity(userInfo));
	}

	public void scrollToPosition(int position) {
		layoutManager.scrollToPosition(position);
	}

	/**
	 * The page number comes from a parsed string resource, and refreshList updates the adapter
	 * only when that number is 1.
	 */
	public void loadFirstPage() {
		refreshList(Integer.valueOf(getString(R.string.common_num_one)));
	}

	public void loadPage(int page) {
		refreshList(page);
	}

	/**
	 * Reloads favorite rows with the same query pair that onCreate uses for favorites; a collapsed
	 * section receives them in its backup list so expanding shows them.
	 */
	public void loadFavoriteList() {
		DatabaseService databaseService = DatabaseService.getInstance(getContext());
		long lastMessageId = databaseService.getMaxMessageId();
		if (lastMessageId > 0) {
			List<norraren.app.futurepia.messenger.dto2.UserInfo> list;
			if(new UserManager().isUserTelCountryIsKorea(getActivity())) {
				list = databaseService.getAllMessages();
			} else {
				list = databaseService.getPendingMessages();
			}

			if (list != null) {
				ArrayList<UserInfo> sortedItems = toUserItems(list);
				synchronized (this) {
					// Rows are marked favorite in whichever list they land in.
					if(favoritesExpanded) {
						favoriteItems.clear();
						favoriteItems.addAll(sortedItems);
						for(UserInfo userInfo: favoriteItems) {
							userInfo.markFavorite(true);
						}
					} else {
						favoriteItemsBackup.clear();
						favoriteItemsBackup.addAll(sortedItems);
						for(UserInfo userInfo: favoriteItemsBackup) {
							userInfo.markFavorite(true);
						}
					}
					rebuildDisplayList();
				}
				// Runs outside the synchronized block, after displayItems has been rebuilt.
				adapter.updateWithDiff(displayItems);
			}
		}
	}

	/**
	 * Same as loadFavoriteList for the friends section, with the friend query pair and no favorite
	 * marking.
	 */
	public void appendFriendList() {
		DatabaseService databaseService = DatabaseService.getInstance(getContext());
		long lastMessageId = databaseService.getMaxMessageId();
		if (lastMessageId > 0) {
			List<norraren.app.futurepia.messenger.dto2.UserInfo> list;
			if(new UserManager().isUserTelCountryIsKorea(getActivity())) {
				list = databaseService.getFailedMessages();
			} else {
				list = databaseService.getSentMessages();
			}
			if (list != null) {
				ArrayList<UserInfo> sortedItems = toUserItems(list);
				synchronized (this) {
					if(friendsExpanded) {
						this.friendItems.clear();
						this.friendItems.addAll(sortedItems);
					} else {
						friendItemsBackup.clear();
						friendItemsBackup.addAll(sortedItems);
					}
					rebuildDisplayList();
				}
				adapter.updateWithDiff(displayItems);
			}
		}
	}

	/**
	 * Hands the rename to the adapter; the section lists are not touched.
	 */
	public void updateItem(String id, String nickname) {
		adapter.renameItem(id, nickname);
	}

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context has to be an Activity, otherwise the cast throws ClassCastException outside
        // any catch.
        Activity activity = (Activity) context;
        this.activity = activity;

        // Initialize the click listener.
        try {
            // Each listener is cast separately; an activity that lacks one interface only logs,
            // and that field stays null.
            this.clickListener = (ItemStringListener) activity;
        }
        catch (ClassCastException e) {
			LogUtils.logDebug("MyFriendListFragment", "ClassCastException : " + activity.toString()
                    + " must implement OnClickFragmentRecyclerViewItemListener");
        }

        // Initialize the long click listener.
        try {
            this.longClickListener = (StringActionListener)activity;
        }
        catch (ClassCastException e) {
			LogUtils.logDebug("MyFriendListFragment", "ClassCastException : " + activity.toString()
                    + " must implement mOnLongClickFragmentRecyclerViewItemListener");
        }

        // Initialize the web API listener.
        try {
            this.webApiListener = (LongCallback) activity;
        }
        catch (ClassCastException e) {
			LogUtils.logDebug("MyFriendListFragment", "ClassCastException : " + activity.toString()
                    + " must implement OnWebAPICompleteListener");
        }

        // Initialize the favorites listener.
		try {
			this.favoritesListener = (IntCallback) activity;
		}
		catch (ClassCastException e) {
			LogUtils.logDebug("MyFriendListFragment", "ClassCastException : " + activity.toString()
					+ " must implement OnWebAPIGetFavoritesCompleteListener");
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // The section lists and displayItems are built only when arguments are present, and most
        // methods read them afterwards.
        if(getArguments() != null) {
            // init the display
            followerCount = getArguments().getLong("my_follower_num", 0);
			FriendViewType type = (FriendViewType) getArguments().getSerializable("arg_list_type");
			DatabaseService databaseService = DatabaseService.getInstance(getActivity());
			// The database query pair depends on UserManager.isUserTelCountryIsKorea; the favorite
			// rows are marked favorite right after conversion.
			if(new UserManager().isUserTelCountryIsKorea(getActivity())) {
				favoriteEntities = databaseService.getAllMessages();
				friendEntities = databaseService.getFailedMessages();
			} else {
				favoriteEntities = databaseService.getPendingMessages();
				friendEntities = databaseService.getSentMessages();
			}

			favoriteItems = toUserItems(favoriteEntities);
			for(UserInfo userInfo: favoriteItems) {
				userInfo.markFavorite(true);
			}

			friendItems = toUserItems(friendEntities);

			favoriteItemsBackup = new ArrayList<>();
			friendItemsBackup = new ArrayList<>();
			List<UserInfo> filterItems = new ArrayList<UserInfo>();

			// Initial order of displayItems, which toggleFavorites, toggleFriends and
			// rebuildDisplayList search by row type.
			displayItems = new ArrayList<>();
			UserInfo header = new UserInfo();
			header.setItemType(FriendViewType.MY_FAVORITE_HEADER);
			header.setExpanded(favoritesExpanded);
			displayItems.add(header);
			displayItems.addAll(favoriteItems);
			UserInfo margin = new UserInfo();
			margin.setItemType(FriendViewType.MARGIN);
			displayItems.add(margin);
			UserInfo myFriendHeader = new UserInfo();
			myFriendHeader.setItemType(FriendViewType.MY_FRIEND_HEADER);
			myFriendHeader.setExpanded(friendsExpanded);
			displayItems.add(myFriendHeader);
			displayItems.addAll(friendItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog exists before any request can be sent, and the callbacks dismiss it on
        // answer.
        this.loadingDialog = new LoadingDialog(getActivity());
        View view = inflater.inflate(R.layout.fragment_people_list, container, false);

		// Setup UI component fields
		emptyView = view.findViewById(R.id.notFoundSearch);

		// Fixed order: initViews creates the views and adapter that setupListeners and
		// loadFirstPage use.
		initViews(view);

		// Setup the handlers and listeners for the fragment.
		setupListeners();

		// Load first data.
		loadFirstPage();

        return view;
    }

	@Override
	public void onDestroy() {
        // Drops views, adapter, id lists and listeners so a destroyed fragment keeps no references
        // to them.
        this.loadingDialog = null;
		recyclerView = null;
		layoutManager = null;
		adapter = null;

		// Clear the id lists.
		if(this.favoriteIds != null)
			this.favoriteIds.clear();
		this.favoriteIds = null;
		if(this.friendIds != null)
			this.friendIds.clear();
		this.friendIds = null;
		if(this.hiddenIds != null)
			this.hiddenIds.clear();
		this.hiddenIds = null;

		// Release the listeners.
		this.clickListener = null;
		this.longClickListener = null;
		this.webApiListener = null;
		this.activity = null;
        super.onDestroy();
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	public FriendAdapter getAdapter() {
        return this.adapter;
    }

	/**
	 * Matches by seq in favoriteItems only, so while favorites are collapsed (rows moved to the
	 * backup) it returns false.
	 */
	public boolean isFavorite(UserInfo userInfo) {
		boolean found = false;
		for(UserInfo f: this.favoriteItems) {
			if(f.getSeq() != null && f.getSeq().equals(userInfo.getSeq())) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Collapsing moves the favorite rows into favoriteItemsBackup and trims displayItems between
	 * the favorites header and the margin row; expanding restores them through rebuildDisplayList.
	 */
	public void toggleFavorites() {
		if(favoritesExpanded) {
			favoritesExpanded = false;
			favoriteItemsBackup.clear();
			favoriteItemsBackup.addAll(favoriteItems);
			favoriteItems.clear();
			int favoriteIndex = 0;
			for(int y=0;y < displayItems.size(); y++) {
				if(displayItems.get(y).getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
					favoriteIndex = y;
					break;
				}
			}
			int marginIndex = 0;
			for(int y=0;y < displayItems.size(); y++) {
				if(displayItems.get(y).getItemType() == FriendViewType.MARGIN) {
					marginIndex = y;
					break;
				}
			}

			// Removes the rows strictly between the two indexes; for [header, f1, f2, margin,
			// friendHeader] that is indexes 2 and 1, leaving [header, margin, friendHeader].
			for(int y=marginIndex - 1;y > favoriteIndex; y--) {
				displayItems.remove(y);
			}


			adapter.setFavoriteExpanded(false);
			adapter.clearFavoriteItems();

		} else {
			// Expanding rebuilds the whole display list instead of inserting rows, because
			// favorites sit in the middle of displayItems.
			favoritesExpanded = true;
			favoriteItems.clear();
			favoriteItems.addAll(favoriteItemsBackup);
			int favoriteIndex = 0;
			for(int y=0;y < displayItems.size(); y++) {
				if(displayItems.get(y).getItemType() == FriendViewType.MY_FAVORITE_HEADER) {
					favoriteIndex = y;
					break;
				}
			}
			// Set before the rebuild, which copies this header's expanded flag into the new header
			// row.
			displayItems.get(favoriteIndex).setExpanded(true);
			rebuildDisplayList();
			adapter.setFavoriteExpanded(true);
			adapter.updateWithDiff(displayItems);
			favoriteItemsBackup.clear();
			scrollToPosition(0);
		}
	}
}
