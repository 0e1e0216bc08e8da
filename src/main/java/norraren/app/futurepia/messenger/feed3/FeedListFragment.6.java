package norraren.app.futurepia.messenger.feed3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import org.json.JSONObject;
import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.ProfileAndFootPrintActivity;
import norraren.app.futurepia.messenger.adapter.FeedAdapter;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.listener.MessageFlagsListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.ReceiptNotificationSettings;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.feed2.FeedManager;
import norraren.app.futurepia.messenger.feed.info.ChatRoomIntPair;
import norraren.app.futurepia.messenger.feed.info.ChatRoomMemberList;
import norraren.app.futurepia.messenger.feed.list.FeedListManager;
import norraren.app.futurepia.messenger.network.feedlist.data.FeedListRequest;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LocationHelper2;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * Feed list screen that loads pages of feeds into a RecyclerView, updates up and scrap counts in
 * place and opens user profiles; it also listens for feed clicks, dialog results and location
 * updates.
 */
public class FeedListFragment extends Fragment implements
		FeedAdapter.FeedClickListener,
		FeedAdapter.FeedLoadListener,
		OnDialogResultListener,
		LocationHelper2.LocationListener2
{
	/// 게시물을 보여주는 리사이클러 뷰.
	private RecyclerView recyclerView = null;
	private View headerView = null;
	private View footerView2 = null;
	private View emptyView = null;
	private View loadingView = null;

	/// 어댑터 객체.
	private FeedAdapter feedAdapter = null;

	// 로딩 다이얼로그.
	private LoadingDialog progressDialog = null;
	private InfoDialog confirmDialog = null;
	private ConfirmDialog confirmDialog2 = null;

	private View contentView = null;

	private int groupIdx = 0;
	private int userIdx = -1;
	private int selectedFeedIdx = -1;
	private int feedTypeFilter = -1;

	private ListType listType = ListType.FOLLOW;

	private int popularPage = 1;
	private int bestPage = 1;

	private int lastBodyFeedIdx = 0;
	private int lastFeedIdx = 0;

	private DatabaseService feedDb = null;


	public interface IndexListener {
		public void onIndexSelected(int idx);
	}

	/**
	 * 게시물의 리퀘스트 타입.
	 */
	public enum FeedRequestType {
		UP,
		DOWN,
		SCRAP
	}

	/**
	 * 게시물 리스트의 종류. 작업하다 보니 너무 많네. ㄷㄷ.
	 */
	public enum ListType {
		FOLLOW,
		POPULAR,
		RECOMMEND,
		BEST,
		MAIN,
		GROUP,
		POP,
		MINING,
		MY,
		MYPIN,
		SEARCH,
		SEARCH_FEED,
		FOOT_PRINT,
		FOOT_PRINT_PRIVATE,
		FOOT_PRINT_USER_FEED,
		EXHIBIT_CATEGORY

	}

	private ChatRoomDetails groupInfo;

	private boolean stateFlag;

	/**
	 * 피드리스트를 처리하는 핸들러를 생성(피드리스트 새로운 페이지를 처리하는 핸들러).
	 */
	private ResponseListener buildFeedListHandler(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try
				{
					CmdParam param = feedListManager.getCurrentRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();

						ArrayList<MessageDetail> myfeeds = AppUtils.castList(m.get("feed_list"), MessageDetail.class);

						// -1 means no feed is selected, so nothing is filtered out of the page.
						if(selectedFeedIdx != -1) {
							// The break right after remove is required, because removing an
							// element and then continuing a for-each loop would throw
							// ConcurrentModificationException. Only the first match is dropped.
							for (MessageDetail feedinfo : myfeeds) {
								if (selectedFeedIdx == feedinfo.getIdx()) {
									myfeeds.remove(feedinfo);
									break;
								}

							}
						}

						for (MessageDetail f : myfeeds) {
							FeedAdapter.FeedBodyType bodyType = FeedAdapter.FeedBodyType.MYFEEDBODY;
							f.setAudience(bodyType);
						}

						feedAdapter.applyFeeds(loadType, myfeeds);

						ArrayList<MessageDetail> newFeeds = new ArrayList<MessageDetail>();

						for (int i = 0; i < myfeeds.size(); i++) {
							MessageDetail f = (MessageDetail) myfeeds.get(i);
							f.setAudience(FeedAdapter.FeedBodyType.MYFEEDBODY);
						}

						// 마지막 게시물 번호를 기억하고 다음 페이지로.
						if (myfeeds.size() > 0) {
							// The paging cursor moves only when the page has items, so an empty
							// page leaves both the last index and the page number unchanged and
							// the same page is asked for again.
							lastBodyFeedIdx = myfeeds.get(myfeeds.size() - 1).getIdx();
							popularPage++;
						}

						feedDb.update();

						// 업데이트 리퀘스트는 빈 element 를 추가 안 해 준다.
						// 그 외에는 추가로 넣어야 할 피드들만 새 array 에 구성하고,
						// 빈 element 를 하나 게시물 끝에 추가한 뒤 어댑터에 붙인다.
						if( loadType != FeedAdapter.LoadType.UPDATE ) {
							// Here "this" is the anonymous listener, so the lock only orders calls
							// made on this one handler.
							synchronized (this) {
								if (myfeeds.size() > 0) {
									for (MessageDetail feed : myfeeds) {

										if (feedAdapter.containsFeed(feed.getIdx()) == false) {
											newFeeds.add(feed);
										}
									}

									// The empty item is added only when the server page was not
									// empty, even if every feed in it was already in the adapter;
									// in that case the list holds only this item.
									MessageDetail emptyFeed = createEmptyFeed();
									newFeeds.add(emptyFeed);

									// This is always the empty item that was just added, so it is
									// the one flagged as the end marker.
									MessageDetail marker = newFeeds.get(newFeeds.size()-1);
									marker.setMeFlag(true);

									// 어댑텅 APPEND.
									feedAdapter.appendFeeds(newFeeds);
								}
							}
						}
					} // end of success.
				}
				catch (Exception e)
				{
					if(progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		};
	}

	/**
	 * 어떤 게시물(idx)의 정보를 업데이트 받는 핸들러.(ex: up 버튼을 누른 경우 최신화된 up count 등 정보를 업데이트 하기 위한.)</br>
	 * 	 * up - updown 정보 받음.</br>
	 * 	 * scrap - insert_scrap 정보 받음.</br>
	 */
	private ResponseListener buildUpdateCounterHandler(final FeedManager feedManager, final FeedRequestType requestType, final int position)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is closed before parsing, so it closes on success, on a failure
				// status and on an exception.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedManager.getLastRequest();

					// getString throws when "status" is missing; the catch below logs it.
					String result = response.getString("status");	// 결과 판독.
					if ("success".equals(result)) {
						// json 설정.
						param.setJson(response);

						// success 처리 예.
						param.applySuccess();

						// 파라미터 맵.
						ParamMap m = param.getResult();

						ChatRoomMemberList updown = null;
						MessageDetail feed = feedAdapter.getFeed(position);


						// 요청이 어떤 타입이냐에 따라 다르게 처리.
						switch (requestType) {
							// up 요청에 대한 처리.
							case UP:
							    updown = (ChatRoomMemberList) m.get("updown");
								// The response's up state is taken only when the local state is 0.
								// The counts below are always replaced.
								if( feed.getMyUpState() == 0 ) {
									feed.setMyUpState(updown.getMyUpState()); // 응답의 것으로 업데이트.
								}
									feed.setUpCount(updown.getUpCount()); // 응답의 것으로 업데이트.
									feed.setDownCount(updown.getDownCount());

								// 어댑터에 업데이트 정보 반영.
								AppUtils.storeFeed(getActivity(), feed);
								feedAdapter.updateFeed(feed);
								String toastMessage = null;
								sendUpdateFeedBroadcast(feed);
								// Group lists always show the group message. Elsewhere a daily up
								// count above 10 (for example 11) shows the over-count message.
								if( listType == ListType.GROUP ) {
									toastMessage = getString(R.string.homepage_group_feed_up_success);
								} else if( updown.getDailyUpCount() > 10){
									toastMessage = getString(R.string.homepage_feed_up_over_count);
								} else {
									toastMessage = getString(R.string.homepage_feed_up_success);
								}
								showToast(toastMessage);
								break;
							// scrap 요청에 대한 처리.
							case SCRAP:
								// scrap 카운트 결과를 받아서 어댑터에 업데이트 반영.
								ChatRoomIntPair p = (ChatRoomIntPair) m.get("insert_scrap");
								feed.setScrapCount(p.getSecond()); // 응답의 것으로 업데이트.
								feed.setScrapState(p.getFirst()); // 응답의 것으로 업데이트.
								feedAdapter.updateFeed(feed);
								sendUpdateFeedBroadcast(feed);
								showToast(getString(R.string.homepage_feed_scrap_success));
								break;
							default:
								// Other types, such as DOWN, are ignored without touching the
								// adapter.
								return;
						}
					} else if (listType != ListType.FOOT_PRINT) {
						showFeedDeleteResult(response, position);
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterHandler");
				}
			}
		};
	}

	private ResponseListener buildFeedListHandlerForSearch(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedListManager.getCurrentRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();

						ArrayList<MessageDetail> myfeeds =  AppUtils.castList(m.get("feed_list"), MessageDetail.class);

						for (MessageDetail f : myfeeds) {
							FeedAdapter.FeedBodyType bodyType = FeedAdapter.FeedBodyType.MYFEEDBODY;
							f.setAudience(bodyType);
						}

						feedDb.update();

						feedAdapter.applyUserFeeds(loadType, myfeeds);

						// 마지막 게시물 번호를 기억하고 다음 페이지로.
						if (myfeeds.size() > 0) {
							// For example, a page of 10 feeds ending at idx 870 makes the next
							// request ask for page bestPage + 1 with last idx 870.
							lastFeedIdx = myfeeds.get(myfeeds.size() - 1).getIdx();
							bestPage++;
						}

						ArrayList<MessageDetail> newFeeds = new ArrayList<MessageDetail>();

						// 업데이트 리퀘스트는 빈 element 를 추가 안 해 준다.
						if( loadType != FeedAdapter.LoadType.UPDATE ) {
							synchronized (this) {
								if (myfeeds.size() > 0) {
									for (MessageDetail feed : myfeeds) {

										if (feedAdapter.containsFeed(feed.getIdx()) == false) {
											newFeeds.add(feed);
										}
									}

									MessageDetail emptyFeed = createEmptyFeed();
									newFeeds.add(emptyFeed);

									MessageDetail marker = newFeeds.get(newFeeds.size()-1);
									marker.setMeFlag(true);

									// 어댑텅 APPEND.
									feedAdapter.appendFeeds(newFeeds);
								}
							}
						}
					} // end of success.
				}
				catch (Exception e)
				{
				}
			}
		};
	}

    /**
     * First step of a two-request load. It reads the first list and its total, then sends a second
     * page request with the same bestPage and lastFeedIdx, because this handler does not move that
     * cursor.
     */
    private ResponseListener buildFeedPageHandler(final FeedListManager feedListManager, final FeedAdapter.LoadType loadType
			, final ArrayList<MessageDetail> myfeeds)
    {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    CmdParam param = feedListManager.getCurrentRequest();
                    if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {

                        ParamMap m = param.getResult();
						int feedCount = 0;

                        ArrayList<MessageDetail> feeds = AppUtils.castList(m.get("feed_list"), MessageDetail.class);

                        // This throws when "feed_total_count" is missing or not an Integer; the
                        // catch then closes the dialog.
                        feedCount = (Integer)m.get("feed_total_count");

                        // The selected feed is removed only when feedTypeFilter holds the ordinal
                        // of RewardType.DAILY.
                        if(selectedFeedIdx != -1 && feedTypeFilter == FeedTypes.RewardType.DAILY.ordinal()) {
                            for (MessageDetail feedinfo : feeds) {
                                if (selectedFeedIdx == feedinfo.getIdx()) {
                                    feeds.remove(feedinfo);
                                    break;
                                }

                            }
                        }

                        requestUserFeedPage(loadType, myfeeds, feeds, feedCount);
                    }
                }
                catch (Exception e)
                {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

	/**
	 * 발자취 목록에서 어떤 게시물(idx)의 scrap 결과를 받는 핸들러.</br>
	 * 	 * scrap - insert_scrap 정보 받음.</br>
	 */
	private ResponseListener buildUpdateCounterInFootPrintHandler(final FeedManager feedManager, final FeedRequestType requestType, final int position, final int feedIdx, final boolean isRefresh, final boolean silent)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}

				try
				{
					CmdParam param = feedManager.getLastRequest();

					String result = response.getString("status");	// 결과 판독.
					// 성공.
					if ("success".equals(result)) {
						// json 설정.
						param.setJson(response);

						// success 처리 예.
						param.applySuccess();

						// 파라미터 맵.
						ParamMap m = param.getResult();

						// 요청이 어떤 타입이냐에 따라 다르게 처리.
						switch (requestType) {
							// scrap 요청에 대한 처리.
							case SCRAP:
								ChatRoomIntPair p = (ChatRoomIntPair) m.get("insert_scrap");
								// The scrap counts in the response are not applied here; the feed
								// is fetched again instead, and other screens are told through a
								// broadcast.
								requestFeedForScrap(feedIdx);
								sendModifyFeedBroadcast(feedIdx);

								// silent suppresses only the toast; the refetch and the broadcast
								// still happen.
								if(!silent) {
									showToast(getString(R.string.homepage_feed_scrap_success));
								}

                                break;
							default:
								break;
						}
					} else if (listType != ListType.FOOT_PRINT) {
						showFeedDeleteResult(response, position);
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUpdateCounterInFootPrintHandler");
				}
			}
		};
	}

	/**
	 * Asks for 10 feeds of userIdx, using the bestPage and lastFeedIdx cursor. The search handler
	 * advances that cursor when the page is not empty.
	 */
	private void requestUserFeeds(FeedAdapter.LoadType loadType)
	{
		FeedListRequest request = new FeedListRequest();
		request.setAccessToken(new UserManager().getAccessToken(getActivity()));
		request.setPage(bestPage);
		request.setCount(10);
		request.setUserIdx(String.valueOf(userIdx));
		request.setLastIdx(lastFeedIdx);
		request.setDetail(true);
		FeedListManager feedListManager = new FeedListManager();
		feedListManager.send(request, buildFeedListHandlerForSearch(feedListManager, loadType));
	}

	private void requestUserByIdx(int idx, int moveFeedNum)
	{
		UserInfoRequest request = new UserInfoRequest();
		UserManager userManager = new UserManager();
		request.setAccessToken(userManager.getAccessToken(getContext()));
		request.setUserIdx(String.valueOf(idx));
		userManager.getUserInfo(request, buildUserByIdxHandler(userManager, idx, moveFeedNum));
	}

	/**
	 * Same request as requestUserFeeds, but the handler also receives the first list and its total
	 * count.
	 */
	private void requestUserFeedPage(FeedAdapter.LoadType loadType, ArrayList<MessageDetail> myfeeds, ArrayList<MessageDetail> feeds, int totalCount)
	{
		FeedListRequest request = new FeedListRequest();
		request.setAccessToken(new UserManager().getAccessToken(getActivity()));
		request.setPage(bestPage);
		request.setCount(10);
		request.setUserIdx(String.valueOf(userIdx));
		request.setLastIdx(lastFeedIdx);
		request.setDetail(true);
		FeedListManager feedListManager = new FeedListManager();
		feedListManager.send(request, createFeedListHandler(feedListManager, loadType, myfeeds, feeds, totalCount));
	}

	private TextView countText = null;
	private View moreButton = null;
	private View deleteButton = null;

	private MessageDetail selectedFeed = null;

	private LinearLayoutManager layoutManager = null;
	private EndlessScrollListener endlessScrollListener;

	private RefreshListener refreshListener;

	private int lastVisiblePos = -1;

	private ReceiptNotificationSettings feedBundle;

	private MessageFlagsListener feedListener = null;

	/**
	 * Asks for report text for a feed. Blank or whitespace-only input shows an error toast and
	 * opens the dialog again. Other input is passed to requestFeedReport without trimming.
	 */
	private void promptForInput(final MessageDetail feed) {

		if( feed == null ) {
			return;
		}

		final Activity activity = getActivity();
		// A dialog needs a live activity, so nothing is shown once it is gone or finishing.
		if (activity == null) return;
		if (activity.isFinishing()) return;

		InputDialog settingDialog = new InputDialog(activity,
				R.string.user_profile_input_title_msg,
				R.string.mypage_friend_profile_input,
				new InputDialog.CancelListener() {
					@Override
					public void onCancel() {
						sendHideKeyboardBroadcast();
					}
				},
				new InputDialog.InputListener() {
					@Override
					public void onInput(final String input) {
						if( input == null ) {
							return;
						}
						if( input.trim().isEmpty() ) {
							if( activity == null ) {
								return;
							}
							// The application context is used here so the toast does not depend on
							// the activity window.
							Context context = activity.getApplicationContext();
							if( context == null ) {
								return;
							}
							AppUtils.showToast(context, context.getString(R.string.user_profile_empty_input_err_msg));
							if( feed == null ) {
								return;
							}
							// 빈 입력이면 다시 입력을 받는다.
							promptForInput(feed);
						}
						else {
							if( feed == null ) {
								return;
							}
							if( input == null ) {
								return;
							}
							requestFeedReport(feed, input);
						}
					}
				});


		settingDialog.setHideKeyboard(true);
		settingDialog.show();
	}

	/**
	 * userNickName must hold a decimal number. Integer.valueOf throws otherwise, and the catch
	 * closes the dialog and logs the error.
	 */
	private ResponseListener buildUserLookupHandler(final UserManager userManager, final String userNickName)
	{
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {

				try
				{
					CmdParam param = userManager.getHttpRequest();
					if( param.handleResponse(getActivity(), response, CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
						ParamMap m = param.getResult();
						UserInfo user = (UserInfo) m.get("user_info");
						if (user.isActive()) {
							openProfile(Integer.valueOf(userNickName));
						} else {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}


							// 차단된 회원이면 차단 확인용으로 프로필 화면을 연다.
							Intent intent = new Intent(getActivity(), ProfileAndFootPrintActivity.class);
							// The id goes in as a string under "people_Info", together with the
							// blocked flag.
							intent.putExtra("people_Info",String.valueOf(userNickName));
							intent.putExtra("is_user_blocked", true);
							startActivity(intent);
						}
					} else {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
					}
				catch (Exception e)
				{
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					LogUtils.logConnectError(getActivity(), "FeedListFragment", e, "getUserByIdxHandler");
				}
            }
        };
    }

	/**
	 * Like buildUserLookupHandler, but it also carries the feed number to move to. In the blocked
	 * case that number is passed to the profile screen as a string extra.
	 */
	private ResponseListener buildUserByIdxHandler(final UserManager userManager, final int userIdx, final int moveFeedNum) {
		return new ResponseListener() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					CmdParam param = userManager.getHttpRequest();
					if (param.handleResponse(getContext(), response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
						ParamMap m = param.getResult();
						UserInfo user = (UserInfo) m.get("user_info");
						if (user.isActive()) {
							openProfileAndMove(userIdx, moveFeedNum);
						} else {
							// 차단된 회원이면 차단 확인용으로 프로필 화면을 연다.
							Intent intent = new Intent(getContext(), ProfileAndFootPrintActivity.class);
							intent.putExtra("people_Info",String.valueOf(userIdx));
							intent.putExtra("is_user_blocked", true);
							intent.putExtra("move_feed_num", String.valueOf(moveFeedNum));

							startActivity(intent);
						}
					}
				}
				catch (Exception e)
				{
					LogUtils.logConnectError(getContext(), "FeedListFragment", e, "getUserByIdxHandler");
				}
			}
		};
	}

	/**
	 * 스크롤 리스너를 세팅.
	 */
	private void setupScrollListener()
	{
		// The header count is passed so that header rows are not counted as feeds when paging.
		endlessScrollListener = new EndlessScrollListener(layoutManager, feedAdapter.getHeaderCount(), true) {
			// 항목들을 끝에 붙여 주는 처리.
			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

				// These lists page by page number, so the page is passed as both arguments.
				if (listType == ListType.MYPIN || listType == ListType.MINING) {
					addNextPageList(listType, page, page);
				} else if (listType == ListType.POP || listType == ListType.RECOMMEND) {
					// These lists never load more items on scroll.
					return;
				} else {
					// 마지막 항목의 번호를 파라미터로 넘김.
					int index = totalItemsCount - feedAdapter.getHeaderCount() - 1;
					if (index < 0) return;

					MessageDetail lastFeed = feedAdapter.getFeedItem(index);
					boolean isLoading = feedAdapter.isLoading();
					// Nothing is requested while the adapter already reports a load in progress.
					// The flag is cleared after every call.
					if (lastFeed != null && !isLoading) {
						addNextPageList(listType, page, lastFeed.getIdx());
					}

					feedAdapter.setLoading(false);
				}
			}

			@Override
			public void onNotLoading(int page, int totalItemsCount, RecyclerView view) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		};

		recyclerView.addOnScrollListener(endlessScrollListener);
	}

}
