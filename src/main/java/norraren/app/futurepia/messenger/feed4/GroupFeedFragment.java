/*
 * Hosts one group's feed as a child FeedListFragment tagged "group_feed_" plus the group id, with
 * a notice banner above it. loadFeed fetches the group notice through ChatRoomNoticeHandler. On
 * level 100 the banner is shown only if the database has no count for that group and notice, and
 * the notice index goes to the child list. The swipe gesture, onLoadStart, refresh2 and the
 * child's best-tap callback each fetch the notice again. The swipe also broadcasts a group
 * feed-list update, and onLoadStart and refresh2 also call the child's refresh. The shared Handler
 * stops the swipe spinner one second after the last pull.
 */
package norraren.app.futurepia.messenger.feed4;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.feed.handler.ChatRoomNoticeHandler;
import norraren.app.futurepia.messenger.feed.handler.FeedItemListener;
import norraren.app.futurepia.messenger.feed3.FeedListFragment;
import norraren.app.futurepia.messenger.feed3.OnDialogResultListener;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.link.LinkNavigator;
import norraren.app.futurepia.messenger.model2.Deal;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class GroupFeedFragment extends Fragment implements OnDialogResultListener, Refreshable{
    /**
     * Zero means no group, and loadFeed returns at once unless this is positive.
     */
    private int groupId = 0;
    /**
     * Stays -1 when the argument is missing and is passed unchanged to the child list.
     */
    private int refeedOption = -1;

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private Handler handler;

    public GroupFeedFragment() {
        FeedTypes.JoinState.guest.name();
        // Message 0 is the delayed "stop refreshing" signal posted by the swipe listener.
        // Returning false lets the Handler's own default handling run after this callback.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(swipeRefresh != null) swipeRefresh.setRefreshing(false);
                return false;
            }
        });
    }

    /**
     * The view is passed in, not read from getView, so the notice callback works on the view that
     * existed when the fetch started.
     */
    private void loadFeed(View view){
        if (groupId <= 0){
            // 그룹 정보가 없을 경우..
            return;
        }

        ChatRoomNoticeHandler helper = new ChatRoomNoticeHandler(getContext(), new FeedItemListener() {
            @Override
            public void onFeedEdited(int feedIdx, int level, Deal feed) {
                // A notice that comes after the fragment was detached has no screen to show on.
                if (getContext() == null) return;
                // Level 100 is the case that carries a notice, and any other level hides the
                // banner. Example: with level 100 and a count of 0 rows for (groupId, notice
                // index), the banner is shown; with a count of 3 it stays hidden.
                if (level == 100) {
                    LogUtils.logDebug("FeedFragment", "[PMJ] onGetComplete : chatRoomIdx = " + feedIdx + ", " + level + ", " + feed.getStatus() + ", " + feed.getName());
                    DatabaseService databaseService = DatabaseService.getInstance(getContext());
                    int row = databaseService.countChatMessages(groupId, feed.getStatus());
                    if (row == 0) {
                        showNotice(view, feed);
                    } else {
                        setNoticeVisible(view, false);
                    }

                    // The child may not be added yet, because onCreateView calls loadFeed before
                    // setupFeedFragment. In that case only a debug line is logged.
                    Fragment fragment = getChildFragmentManager().findFragmentByTag("group_feed_" + groupId);
                    if (fragment instanceof FeedListFragment) {
                        FeedListFragment feedListFragment = (FeedListFragment)fragment;
                        feedListFragment.setChatRoomNoticeIdx(feed.getStatus());
                    } else
                        LogUtils.logDebug("FeedFragment", "don't have feed list fragment");

                } else {
                    LogUtils.logDebug("FeedFragment", "[PMJ] onGetComplete : chatRoomIdx = " + feedIdx + ", " + level);
                    setNoticeVisible(view, false);
                }
            }

            @Override
            public void onFeedRemoved(int chatRoomIdx, int status) {

            }

            @Override
            public void onFeedLiked(int chatRoomIdx, int status) {

            }
        });
        helper.fetchNoticeFeed(groupId);
    }

    /**
     * Stores the group id, the refeed type and the join state under the keys that onCreate reads
     * back.
     */
    public static GroupFeedFragment newInstance(int groupIdx, int refeedType, String joinState)
    {
        GroupFeedFragment fragment = new GroupFeedFragment();
        Bundle args = new Bundle();
        args.putInt("group_id", groupIdx);
        args.putInt("use_refeed", refeedType);
        args.putString("group_join_status", joinState);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            groupId = getArguments().getInt("group_id");
            refeedOption = getArguments().getInt("use_refeed", -1);
            getArguments().getString("group_join_status");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        // The notice fetch starts before the child list exists, and its callback copes with a
        // missing child. setupRefresh must run after rootView is assigned, because it finds the
        // swipe container in it.
        loadFeed(rootView);
        setupFeedFragment();
        setupRefresh();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onListEmpty() {

    }

    private void setupRefresh()
    {
        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (getContext() != null) {
                    loadFeed(rootView);

                    // The group list type is sent as its enum name in the "feed_list_type" extra,
                    // so receivers of this action can tell which list to reload.
                    Intent intent = new Intent("norraren.app.futurepia.messenger.fragment.feedListUpdate");
                    intent.putExtra("feed_list_type", FeedListFragment.ListType.GROUP.name());
                    getContext().sendBroadcast(intent);
                }
                // Removing any pending message first keeps a single stop timer. Example: pulls at
                // 0 ms and 600 ms stop the spinner at 1600 ms, not at 1000 ms.
                handler.removeMessages(0);
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessageDelayed(msg, 1000);
            }
        });
    }

    private void setupFeedFragment()
    {
        FragmentManager childFragmentManager = getChildFragmentManager();
        if(childFragmentManager == null){
            AppUtils.showDebugToast(getContext(), "fragment manager is null");
            return;
        }
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        // A list kept from before the view was re-created is reused, not added a second time.
        Fragment restoredFragment = childFragmentManager.findFragmentByTag("group_feed_" + groupId);
        Fragment feedFragment = restoredFragment != null ? restoredFragment : FeedListFragment.newGroupInstance(FeedListFragment.ListType.GROUP, groupId, refeedOption);
        ((FeedListFragment) feedFragment).setBestTapListener(new FeedListFragment.RefreshListener() {
            @Override
            public void onDone() {
                if(getView() != null) {

                    loadFeed(getView());
                }
            }
        });
        FragmentActivity activity = getActivity();
        if (activity instanceof FeedListFragment.FeedSelectListener) {
            FeedListFragment.FeedSelectListener listener = (FeedListFragment.FeedSelectListener)activity;
            ((FeedListFragment)feedFragment).setFeedSelectListener(listener);
        }

        // A restored child is already in feed_container, so the transaction is left uncommitted
        // and nothing is added twice.
        if (restoredFragment != null) return;
        fragmentTransaction.add(R.id.feed_container, feedFragment, "group_feed_" + groupId);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    /**
     * Fills the collapsed banner with the notice text and binds its buttons. Each handler captures
     * this deal, and a later call replaces the handlers with ones bound to the newer notice.
     */
    private void showNotice(View rootView, Deal deal)
    {
        LogUtils.logDebug("FeedFragment", "[PMJ] setupNotice : feedIdx = " + deal.getStatus());
        setNoticeVisible(rootView, true);
        View foldContainer = rootView.findViewById(R.id.notice_fold_container);
        View expandContainer = rootView.findViewById(R.id.notice_expand_container);
        TextView expandContent = rootView.findViewById(R.id.txt_notice_expand);
        TextView authorName = rootView.findViewById(R.id.txt_notice_author);

        View noticeContainer = rootView.findViewById(R.id.notice_container);
        noticeContainer.setVisibility(View.VISIBLE);

        TextView content = rootView.findViewById(R.id.txt_notice);
        content.setText(deal.getName());

        rootView.findViewById(R.id.btn_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldContainer.setVisibility(View.GONE);
                expandContainer.setVisibility(View.VISIBLE);
                expandContent.setText(deal.getName());
                // The expanded view shows the deal's code as the author line.
                authorName.setText(deal.getCode());
            }
        });

        rootView.findViewById(R.id.btn_fold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldContainer.setVisibility(View.VISIBLE);
                expandContainer.setVisibility(View.GONE);
            }
        });


        // Records the group and notice index in the database and hides the banner. The root comes
        // from getView, so a destroyed view is skipped.
        rootView.findViewById(R.id.btn_not_open_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseService databaseService = DatabaseService.getInstance(getContext());
                databaseService.insertChatRange(groupId, deal.getStatus());
                View root = getView();
                if (root != null)
                    setNoticeVisible(root, false);
            }
        });

        rootView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close hides both the folded and the expanded containers but leaves
                // notice_container visible.
                foldContainer.setVisibility(View.GONE);
                expandContainer.setVisibility(View.GONE);
            }
        });


        rootView.findViewById(R.id.txt_notice_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkNavigator linkNavigator = new LinkNavigator();
                // Opens the notice's feed using its rank and status values with the DAILY reward
                // type.
                linkNavigator.openFeed(getContext(), deal.getRank(), deal.getStatus(), FeedTypes.RewardType.DAILY);
            }
        });
    }

    private void setNoticeVisible(View rootView, boolean visible)
    {
        View noticeContainer = rootView.findViewById(R.id.notice_container);
        if (visible)
            noticeContainer.setVisibility(View.VISIBLE);
        else
            noticeContainer.setVisibility(View.GONE);

    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if(swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            // Drops the pending stop message so it cannot fire after the fragment is detached.
            // This happens only when the swipe view was set up.
            handler.removeMessages(0);
        }
    }

    @Override
    public void onRoomSelected(int position)
    {

    }

    /**
     * Hands the new refeed setting to the child list and redraws only the rows on screen, not the
     * whole list.
     */
    public void refreshUI(int key)
    {
        LogUtils.logInfo("FeedFragment", "## refreshUI useRefeed : " + key);
        Fragment feedFragment = getChildFragmentManager().findFragmentByTag("group_feed_" + groupId);
        if(feedFragment instanceof FeedListFragment)
        {
            FeedListFragment fragment = (FeedListFragment)feedFragment;
            fragment.setUseRefeed(key);
            fragment.refreshVisibleRows();
        }
    }

    /**
     * Fetches the notice again and reloads the child list. Both steps are skipped when the view is
     * gone.
     */
    @Override
    public void onLoadStart()
    {
        if(getView() != null)
        {
            loadFeed(getView());

            Fragment feedFragment = getChildFragmentManager().findFragmentByTag("group_feed_" + groupId);
            if(feedFragment instanceof FeedListFragment)
            {
                FeedListFragment fragment = (FeedListFragment)feedFragment;
                fragment.refresh();
            } else
                LogUtils.logDebug("FeedFragment", "don't have feed list fragment");
        }
    }

    @Override
    public void onLoadEnd()
    {

    }

    /**
     * Does the same as onLoadStart, fetching the notice again and then refreshing the child list.
     */
    @Override
    public void refresh2()
    {
        if(getView() != null)
        {
            loadFeed(getView());

            Fragment feedFragment = getChildFragmentManager().findFragmentByTag("group_feed_" + groupId);
            if(feedFragment instanceof FeedListFragment)
            {
                FeedListFragment fragment = (FeedListFragment)feedFragment;
                fragment.refresh();
            } else
                LogUtils.logDebug("FeedFragment", "don't have feed list fragment");
        }
    }

    @Override
    public void onCountUpdated(int list_count)
    {

    }

    @Override public void onResult(FeedTypes.RewardType reward_type, FeedTypes.EditMode edit_mode, int key)
    {
        FragmentManager fragmentManager = getChildFragmentManager();
        if(fragmentManager == null)
            return;

        Fragment feedFragment = fragmentManager.findFragmentByTag("group_feed_" + groupId);
        if (feedFragment != null) {
            if (feedFragment instanceof OnDialogResultListener) {
                OnDialogResultListener listener = (OnDialogResultListener)feedFragment;
                // Forwards the dialog result to the child list but always passes this fragment's
                // groupId, not the incoming key.
                listener.onResult(reward_type, edit_mode, groupId);
            } else
                LogUtils.logDebug("FeedFragment", "don't have feed list fragment");

        }
    }

    public void setFeedCallback(FeedCallback callback)
    {

    }

    public interface FeedCallback
    {

    }
}
