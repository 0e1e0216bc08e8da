/*
 * Shows the chat tab: a pager of header rooms, a child chat-list fragment, and a toolbar with
 * search and new-chat buttons. onCreateView sets up the toolbar, marks the recommend button
 * selected, places the child list, wires listeners and then requests recommended rooms. Two header
 * buttons switch the pager between recommended rooms and rooms found by hashtag; the hashtag path
 * chains two requests, first fetching recommended hashtags and then searching rooms by them. Both
 * paths end in setupRoomPager, which swaps the pager adapter and resets the indicator dots. Swipe
 * refresh, or a 2106 result from the recommend screen, calls refresh2, which reloads the child
 * list and whichever header mode is selected.
 */
package norraren.app.futurepia.messenger.chattab;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomPreviewActivity;
import norraren.app.futurepia.messenger.activity.chatroom.RecommendPreviewActivity;
import norraren.app.futurepia.messenger.activity.search.SearchActivity;
import norraren.app.futurepia.messenger.chatroom.adapter.ChatRoomHeaderPagerAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.KindedText;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageKey;
import norraren.app.futurepia.messenger.cache.model.PageLinks;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.feed3.ChatRoomListFragment;
import norraren.app.futurepia.messenger.feed3.Refreshable;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dto2.RoomInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.IndicatorView;

public class ChatPageTab extends Fragment implements Refreshable
{
    /********************************************************************/
    /***** Variable                                                 *****/
    /********************************************************************/
    private View rootView = null;


    /********************************************************************/
    /***** Recommend Room                                           *****/
    /********************************************************************/
    private void loadRecommendRooms() {
        // The request carries the literal 10 and the current user's key; the handler below is
        // given the same manager so it can read this request's result back through getRequest().
        KindedText params = new KindedText(10, new UserManager().getKey(getContext()));

        ChatRoomManager manager = new ChatRoomManager();
        manager.getRecommendChatRoom( params, makeRecommendHandler(manager) );
    }

    private ResponseListener makeRecommendHandler(final ChatRoomManager manager)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();
                    // The list is read only when handleResponse reports success; on any other
                    // outcome the pager keeps its current contents.
                    if( param.handleResponse(getActivity(), response,CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        // Unchecked raw cast of the "rec_chat_room" field; getView() may be null
                        // here if the view was destroyed before the response came back, and
                        // setupRoomPager then returns without touching anything.
                        ArrayList recommendList = (ArrayList)param.getResult().getField("rec_chat_room");
                        setupRoomPager(ChatRoomHeaderPagerAdapter.HeaderCategory.recommend, getView(), recommendList);
                    }
                }
                catch (Exception ex) {
                    // Any exception in the block, including a bad cast or a null field, is logged
                    // under this tag and swallowed, so a failed response leaves the header as it
                    // was.
                    LogUtils.logConnectError(getContext(), "ChatPageTap", ex,"getRecommendChatRoomHandler");
                }
            }
        };
    }

    /**
     * First step of the tag path: fetch recommended hashtags, then makeHashtagHandler starts the
     * room search with them.
     */
    private void loadHashtags() {
        SearchManager manager = new SearchManager();
        PageKey params = new PageKey();
        params.setKey(new UserManager().getKey(getContext()));
        manager.requestRecommendHashTag(params, makeHashtagHandler(manager));
    }

    private ResponseListener makeHashtagHandler(final SearchManager manager)
    {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();
                    if( param.handleResponse(getContext(), response,CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        List<FlaggedText> hashtags = (List)param.getResult().getField("hashtagList");
                        List<String> data = new ArrayList<>();
                        // Collects the text of each tag in order, for example three tags give
                        // three strings, which toJsonArray turns into one JSON array string for
                        // the search request. A null list throws inside the try and is only
                        // logged.
                        for(int j = 0;j<hashtags.size();j++) {
                            data.add(hashtags.get(j).getText());
                        }

                        // Second chained request; its response goes to makeTagSearchHandler.
                        searchByHashtag( AppUtils.toJsonArray(data) );
                    }
                }
                catch( Exception ex) {
                    LogUtils.logConnectError(getContext(), "ChatPageTap", ex,"getRecommendHashTagHandler");
                }
            }
        };
    }

    private ResponseListener makeTagSearchHandler(final SearchManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    CmdParam param = manager.getRequest();
                    if( param.handleResponse(getActivity(), response,CmdParam.ResultTiming.WHEN_SUCESS, true) ) {
                        // Rooms matching the hashtags arrive under "chatRoomByHashTag" and fill
                        // the pager in the tag category, so the adapter can tell the two modes
                        // apart.
                        ArrayList recommendList = (ArrayList)param.getResult().getField("chatRoomByHashTag");
                        setupRoomPager(ChatRoomHeaderPagerAdapter.HeaderCategory.tag, getView(), recommendList);
                    }
                }
                catch (Exception ex) {
                    LogUtils.logConnectError(getContext(), "ChatPageTap", ex,"getSearchChatRoomByHashTagHandler");
                }
            }
        };
    }

    /********************************************************************/
    /***** Method : default                                         *****/
    /********************************************************************/
    public static ChatPageTab newInstance() {
        return new ChatPageTab();
    }

    private void searchByHashtag(String hashTag) {
        // Asks only for the first page with a limit of 10, both passed as strings; no later pages
        // are requested from this fragment.
        PageLinks params = new PageLinks();
        params.setUserId(new UserManager().getKey(getContext()));
        params.setHashTag(hashTag);
        params.setLimit(String.valueOf(10));
        params.setPage("1");

        SearchManager searchMgr = new SearchManager();
        searchMgr.requestChatRoomByHashTag(params, makeTagSearchHandler(searchMgr));
    }

    /********************************************************************/
    /***** Method : UI                                              *****/
    /********************************************************************/
    private void bindListeners( View rootView )
    {
        rootView.findViewById(R.id.btn_recommend_group_room).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The selected state is the mode switch: tapping the button that is already
                // selected does nothing, so repeated taps never send a duplicate request.
                if( !view.isSelected() ) {
                    view.setSelected(true);

                    // Deselects the other header button so exactly one of the pair stays selected,
                    // which refresh2 relies on to choose what to reload.
                    if( getView() != null )
                        getView().findViewById(R.id.btn_tag_group_room).setSelected(false);
                    loadRecommendRooms();
                }
            }
        });

        rootView.findViewById(R.id.btn_tag_group_room).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (!view.isSelected()) {
                    view.setSelected(true);

                    if (getView() != null)
                        getView().findViewById(R.id.btn_recommend_group_room).setSelected(false);
                    loadHashtags();
                }
            }
        });

        rootView.findViewById(R.id.btn_go_rec_group_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RecommendPreviewActivity.class);
                // Request code 1122 is the one onActivityResult checks for together with result
                // 2106.
                startActivityForResult(intent, 1122);
            }
        });

        ViewPager multiViewPager = (ViewPager) rootView.findViewById(R.id.vp_group);
        // Keeps the indicator dot in step with the page the user lands on.
        multiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if( getView() == null) return;
                LogUtils.logInfo("ChatPageTap", "instantiateItem : position " + position);

                IndicatorView indicatorView = (IndicatorView)getView().findViewById(R.id.indicator_view);
                indicatorView.setPosition(position);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        SwipeRefreshLayout srlRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_refresh);
        srlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh2 only starts requests; the spinner is hidden after a fixed 1000 ms
                // whether or not the responses have arrived.
                refresh2();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if( getView() != null ) {
                            // The view is looked up again because the fragment's view may have
                            // been destroyed during the delay.
                            SwipeRefreshLayout layout = (SwipeRefreshLayout) getView().findViewById(R.id.srl_refresh);
                            if( layout != null )
                                layout.setRefreshing(false);
                        }
                    }
                }, 1000);
            }
        });

        final AppBarLayout appbar = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0); once it
        // collapses, a downward drag scrolls the content instead of refreshing.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if( getView() == null ) return;

                SwipeRefreshLayout mRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.srl_refresh);

                if( verticalOffset == 0 ) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }
            }
        });

        // A second pager listener turns refresh off while the pager is being dragged or settling
        // and back on when it is idle (state 0). Both this listener and the app bar listener write
        // the same enabled flag, so the latest event wins: an idle pager re-enables refresh even
        // if the bar is collapsed.
        multiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { }

            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int state) {
                if( getView() == null ) return;

                SwipeRefreshLayout mRefreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.srl_refresh);
                mRefreshLayout.setEnabled(state == 0);
            }
        });
    }

    /**
     * Installs a new adapter on every call, so the previous pages are dropped; the list may be
     * null, and the adapter receives it as is.
     */
    private void setupRoomPager(ChatRoomHeaderPagerAdapter.HeaderCategory category, View rootView, ArrayList<? extends ChatRoomDetails> recommendList)
    {
        if( rootView == null) return;

        ViewPager multiViewPager = (ViewPager) rootView.findViewById(R.id.vp_group);
        multiViewPager.setAdapter( new ChatRoomHeaderPagerAdapter(category, recommendList, new ChatRoomHeaderPagerAdapter.HeaderRoomClickListener() {
            @Override
            public void onRoomTitleClick(View view, ChatRoomDetails object) {
                openChatRoom( object );
            }
        }) );

        // Indicator View 갯수 세팅
        IndicatorView indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator_view);
        // Clears the old dots first; for example five rooms give five dots, while a null or empty
        // list leaves none.
        indicatorView.clear();
        if( recommendList != null && recommendList.isEmpty() == false )
            indicatorView.setIndicatorCount(recommendList.size()); // 인디케이터 갯수 세팅
    }

    /**
     * replace rather than add, so calling this again on a recreated view swaps the child list
     * instead of stacking a second one into the container.
     */
    private void addRecommendFragment( ) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        ChatRoomListFragment.ListType type = ChatRoomListFragment.ListType.MY_CHAT;

        transaction.replace(R.id.recChatRoomContainer, ChatRoomListFragment.newInstance( type,"" ) );
        // commit() is asynchronous, so findFragmentById may not see the new child until the
        // transaction runs; the lookups below guard with instanceof and isAdded.
        transaction.commit();
    }
    private void openSearch( ) {
        Intent searchIntent = new Intent(getContext(), SearchActivity.class);
        startActivity(searchIntent);
    }

    // Members open the chat room, everyone else gets the preview
    private void openChatRoom( ChatRoomDetails room ) {
        // Request codes 1102 and 1111 are sent, but onActivityResult acts only on 1122, so
        // returning from either room screen triggers no refresh.
        Intent roomIntent;
        int requestCode;
        // Membership comes from the clicked item's join state; openChatRoomLink decides the same
        // question from the local database instead.
        if( room.getJoinState() == FeedTypes.JoinState.join ) {
            roomIntent = new Intent(getContext(), GroupRoomActivity.class);
            roomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            roomIntent.putExtra("chat_room_idx", room.getChatRoomIdx());
            requestCode = 1102;
        } else {
            roomIntent = new Intent(getContext(), GroupRoomPreviewActivity.class);
            roomIntent.putExtra("chat_room_idx", room.getChatRoomIdx());
            requestCode = 1111;
        }
        startActivityForResult(roomIntent, requestCode);
    }

    /********************************************************************/
    /***** Tab base Overide                                         *****/
    /********************************************************************/
    @Override
    public void onLoadStart(  )
    {
        LogUtils.logInfo("ChatPageTap", "## onSelect()");
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // their status bar colour.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getActivity().getWindow();

            // The window has to draw the system bar backgrounds itself for the status bar colour
            // set next to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            // finally change the color
            window.setStatusBarColor(getContext().getResources().getColor(R.color.Color_99));
        }
    }
    @Override
    public void onLoadEnd() {
        LogUtils.logInfo("ChatPageTap", "## onUnSelect()");
    }
    @Override
    public void onRoomSelected(int chatRoomIdx) {
        LogUtils.logInfo("ChatPageTap", "## onSelect() idx : " + chatRoomIdx);
        // A room chosen from elsewhere goes through the same database-based decision as a web
        // link.
        openChatRoomLink(chatRoomIdx);
    }
    @Override
    public void onCountUpdated(int newCount)
    {
        // Passes the new count to the child list only if it implements Refreshable; otherwise the
        // update is dropped.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.recChatRoomContainer);
        if( fragment instanceof Refreshable ) {
            ((Refreshable)fragment).onCountUpdated(newCount);
        }
    }

    /********************************************************************/
    /***** RefreshAble Overide                                         *****/
    /********************************************************************/
    @Override
    public void refresh2()
    {
        LogUtils.logInfo("ChatPageTap", "[KLM] refresh");

        // refresh Recommend area
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.recChatRoomContainer);
        // The child is refreshed only when it is attached, which avoids calling into a list whose
        // transaction has not run or that has been detached.
        if( fragment != null && ((fragment instanceof Refreshable) && fragment.isAdded() )) {
            ((Refreshable)fragment).refresh2();
        }

        if(getView() != null) {
            // Reloads whichever header mode is selected. The tag branch searches with the user's
            // stored hashtags rather than fetching recommended ones first as the tag button does.
            if (getView().findViewById(R.id.btn_recommend_group_room).isSelected()) {
                loadRecommendRooms();
            } else {
                UserManager userManager = new UserManager();
                String hashTags = AppUtils.toJsonArray( userManager.getHashTags( getContext() ) );
                searchByHashtag( hashTags );
            }
        }
    }
    @Override
    public void onListEmpty()
    {
        LogUtils.logInfo("ChatPageTap", "## onReSelect()");

    }
    /**
     * Delegates the new-chat toolbar button to the child list's dialog; IllegalStateException from
     * the child fragment manager is logged rather than thrown.
     */
    public void createChatRoom2()
    {
        LogUtils.logInfo("ChatPageTap", "## createChatRoom()");
        try {

            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.recChatRoomContainer);
            if( (fragment instanceof ChatRoomListFragment) && fragment.isAdded() ) {
                ((ChatRoomListFragment) fragment).showCreateChatRoomDialog();
            }

        } catch( IllegalStateException ex ) {
            LogUtils.logException("ChatPageTap", ex);
        }
    }

    public void openChatRoomLink(int chatRoomIdx)
    {
        LogUtils.logInfo("ChatPageTap", "## goChatRoomWebLink chatRoomIdx : " + chatRoomIdx);

        // Starting an activity needs the fragment to be attached, so calls that arrive while it is
        // detached are only logged.
        if( isAdded() == false ) {
            LogUtils.logInfo("ChatPageTap", "## goChatRoomWebLink !isAdded()" );
            return;
        }

        // -1 is treated as "no room" and ignored.
        if( chatRoomIdx == -1 )
            return;

        //그룹 그룹룸에 멤버 유무에 따라 세부 그룹보기페이지 or 멤버가 아닌 상육에서의 그룹 채팅방페이지 를 띄운다.
        RoomInfo roomInfo = DatabaseService.getInstance( getContext() ).getContact(chatRoomIdx);
        // No database row, or any status other than join, counts as not a member and leads to the
        // preview screen.
        if( roomInfo != null && FeedTypes.JoinState.join.name().equals(roomInfo.getStatus())) {
            Intent groupRoomIntent = new Intent(getContext(), GroupRoomActivity.class);
            groupRoomIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            groupRoomIntent.putExtra("chat_room_idx", chatRoomIdx);
            // Only the member path sets force_go_to_chat, and it is started without a result,
            // unlike the preview, which uses request code 1111.
            groupRoomIntent.putExtra("force_go_to_chat", true);
            startActivity(groupRoomIntent);

        } else {
            Intent groupRoomIntent = new Intent(getContext(), GroupRoomPreviewActivity.class);
            groupRoomIntent.putExtra("chat_room_idx", chatRoomIdx);
            startActivityForResult(groupRoomIntent, 1111);
        }
    }
    /****************************************************************************/
    /***** Override Activity                                                *****/
    /****************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 추천채팅방화면에서 되돌아왔는데 리스트갱신명령이 있는경우 그 명령을 실행한다.
        if( requestCode == 1122
                && resultCode == 2106) {
            refresh2();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // Order matters: the recommend button is marked selected before listeners and loads start,
        // so refresh2 and the toggle logic begin in recommend mode, and the child list is placed
        // before any refresh tries to find it.
        rootView = inflater.inflate(R.layout.tab_chat_page, container, false);
        setupToolbar(rootView);

        selectRecommendTab( rootView );
        addRecommendFragment();
        bindListeners( rootView );
        // The response arrives through a listener that reads getView(), so the initial pager
        // content depends on the view still being attached when the reply is handled.
        loadRecommendRooms();
        return rootView;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the view reference at destroy; it is not cleared in onDestroyView.
        rootView = null;
    }

    @Override
    public void onResume() {
        LogUtils.logInfo("ChatPageTap", "## onResume()");
        super.onResume();
    }

    private void setupToolbar( View rootView  ) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        // The host activity is cast to AppCompatActivity and installs this toolbar as its action
        // bar, which replaces whatever action bar it had before.
        AppCompatActivity act = (AppCompatActivity)getActivity();

        if (act != null && getContext() != null) {
            act.setSupportActionBar(toolbar);
            // Without an action bar the method returns before wiring search and new chat, so those
            // buttons stay inactive.
            if( act.getSupportActionBar() == null ) return;

            // The raw bitmask replaces all previous display options at once rather than toggling
            // single flags.
            act.getSupportActionBar().setDisplayOptions(16);
            act.getSupportActionBar().setCustomView(R.layout.toolbar_layout_main_search_type);      // 커스텀뷰
            act.getSupportActionBar().setDisplayShowCustomEnabled(true);      // 커스텀뷰 사용
            act.getSupportActionBar().setElevation(0);
            View v = act.getSupportActionBar().getCustomView();
            ViewGroup.LayoutParams p = v.getLayoutParams();
            // The custom view is forced to full width and to its content's height so the search
            // field spans the toolbar.
            p.width = ViewGroup.LayoutParams.MATCH_PARENT;
            p.height= ViewGroup.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams( p );

            // The search frame is looked up through the toolbar, which now contains the inflated
            // custom view.
            FrameLayout searchLayout = (FrameLayout)toolbar.findViewById(R.id.search);

            searchLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    openSearch();
                }
            });

            // The right-hand icon is set here in code, and its button opens the chat-creation
            // dialog through createChatRoom2.
            ImageView icon = (ImageView)toolbar.findViewById(R.id.ico_right);
            icon.setImageResource(R.drawable.btn_titlebar_newchat);

            View buttonRight = toolbar.findViewById(R.id.btn_right);
            buttonRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    createChatRoom2();
                }
            });
        }
    }
    private void selectRecommendTab( View rootView )
    {
        rootView.findViewById(R.id.btn_recommend_group_room).setSelected(true);
        IndicatorView indicatorView = (IndicatorView) rootView.findViewById(R.id.indicator_view);
        // The dot drawable is set once per view; setupRoomPager later resets only the number of
        // dots, not this resource.
        indicatorView.setIndicatorResource(R.drawable.selector_indicator);
    }
}
