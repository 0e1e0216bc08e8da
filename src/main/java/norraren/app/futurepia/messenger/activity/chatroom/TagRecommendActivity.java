/*
 * Shows a horizontal row of hashtags and a paged vertical list of group chat rooms matching the
 * selected tags. onCreate installs the toolbar, then both list adapters, then seeds the tags, so
 * adapters and the scroll listener exist before any data arrives. Tags come from the "hash_tag"
 * and "hash_tag_select" extras, or, when the list extra is missing, from the user's account with
 * every tag selected. Tag selection, seeding and scrolling to the end all go through
 * loadChatRoomsByTag: page 1 replaces the room list and later pages append to it. A room preview
 * reports back with request code 1111, and on RESULT_OK the room is marked joined and 2106 is set
 * as this screen's result.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.GroupRoomAdapter;
import norraren.app.futurepia.messenger.chatroom.adapter.TagAdapter;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageLinks;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatEmoji;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

public class TagRecommendActivity extends AppCompatActivity {

    /**
     * Dismissed in onPause when showing, so the dialog never stays attached while the screen is in
     * the background.
     */
    private InputDialog inputDialog;
    /**
     * Held as a field so loadChatRoomsByTag can reset its paging state whenever a fresh page-1
     * search starts.
     */
    private EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_chat_room);

        //Toolbar
        setupToolbar();

        //tag list
        setupTagList();

        //chat room list
        setupChatRoomList();

        //tag data
        loadTagsFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (inputDialog != null && inputDialog.isShowing()) {
            inputDialog.dismiss();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }

        getSupportActionBar().setDisplayOptions(16);
        // The custom layout replaces the default title area. The title and back views below are
        // looked up inside the toolbar because they come from this layout.
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        //toolbar
        View rooView = getSupportActionBar().getCustomView();
        // Stretches the custom view to fill the whole toolbar in both directions and paints it the
        // same purple used for the tag dividers.
        rooView.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        ViewGroup.LayoutParams layoutParams = rooView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rooView.setLayoutParams(layoutParams);

        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View btnBack = toolbar.findViewById(R.id.back);
        title.setText(R.string.chatroom_tag_recommend);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setupTagList() {

        RecyclerView rvTag = (RecyclerView) findViewById(R.id.rv_tag);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

        rvTag.setLayoutManager(layoutManager);
        rvTag.setHasFixedSize(false);
        // RECOMMEND mode is passed to the adapter, and onAddClicked is left empty, so the add
        // action has no effect on this screen.
        rvTag.setAdapter(new TagAdapter(new TagAdapter.TagListener() {
            @Override
            public void onAddClicked() {
            }

            @Override
            public void onTagSelected(int pos, FlaggedText tag) {
                // reload
                if (rvTag.getAdapter() != null) {
                    // Every selection change reads the full set of currently selected tags, not
                    // just the tapped one, and restarts the search at page 1.
                    List<FlaggedText> tags = ((TagAdapter) rvTag.getAdapter()).getSelectedTags();

                    loadChatRoomsByTag(AppUtils.toJsonArrayOfItems(tags), 1);
                }
            }
        }, TagAdapter.TagMode.RECOMMEND));

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getApplicationContext(),
                layoutManager.getOrientation()) {

            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the last tag gets an extra right offset, so the row ends with a margin.
                // With 5 tags, only adapter position 4 matches getItemCount() - 1.
                if (parent.getAdapter() != null && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() -1) {
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.tag_chat_room_tag_start_margin);
                }
            }
        };

        // Dividers between tags are drawn in the toolbar purple.
        itemDecoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.grape_purple)));
        rvTag.addItemDecoration(itemDecoration);

    }

    private void setupChatRoomList() {
        RecyclerView rvRoom = (RecyclerView) findViewById(R.id.rv_chat_room);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvRoom.setLayoutManager(layoutManager);

        rvRoom.setHasFixedSize(false); //외부 변경이 리스트의 크기를 변경시킬 수 있는지 여부
        rvRoom.setAdapter(new GroupRoomAdapter(new GroupRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(int position, ChatRoomDetails chatRoomInfo) {

                // A room whose getSenderKind() is join opens directly with CLEAR_TOP. Any other
                // room opens a preview under request code 1111, which onActivityResult listens
                // for. Both pass getMaxMembers() as the "chat_room_idx" extra.
                if (chatRoomInfo.getSenderKind() == FeedTypes.JoinState.join) {
                    Intent intentChatRoom = new Intent(getApplicationContext(), GroupRoomActivity.class);
                    intentChatRoom.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentChatRoom.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                    startActivity(intentChatRoom);
                } else {
                    Intent intent = new Intent(getApplicationContext(), GroupRoomPreviewActivity.class);
                    intent.putExtra("chat_room_idx", chatRoomInfo.getMaxMembers());
                    TagRecommendActivity.this.startActivityForResult(intent,1111);
                }
            }
        }));

        // Retain an instance so that you can call `reset()` for fresh searches
        scrollListener = new EndlessScrollListener(layoutManager) {
            // The selected tags are read again on each call, so later pages use the current
            // filter, and the page number comes from the listener.
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView rv) {
                //태그
                RecyclerView rvTag = (RecyclerView) findViewById(R.id.rv_tag);
                if (rvTag.getAdapter() != null) {
                    List<FlaggedText> tags = ((TagAdapter) rvTag.getAdapter()).getSelectedTags();

                    loadChatRoomsByTag(AppUtils.toJsonArrayOfItems(tags), page);
                }
            }

            @Override
            public void onNotLoading(int page, int lastVisibleItemPosition, RecyclerView rv) {
            }
        };

        rvRoom.addOnScrollListener(scrollListener);
    }

    private void loadTagsFromIntent() {
        // Stays true unless the intent carries a "hash_tag" list. In that case the account's own
        // tags are fetched instead.
        boolean isGetMyTag = true;

        Intent intent = getIntent();
        if (intent != null) {

            //선택된 tag list
            ArrayList<FlaggedText> tags = getIntent().getParcelableArrayListExtra("hash_tag");
            // Defaults to the whole passed list with the flags it arrived with. It is narrowed
            // only when a single tag was also passed.
            List<FlaggedText> searchTags = tags;

            //선택된 1개 태그
            FlaggedText tagSelect = getIntent().getParcelableExtra("hash_tag_select");

            if (tags != null) {
                setTagList(tags);

                //1개 선택된 태그
                if (tagSelect != null) {
                    RecyclerView rvTag = (RecyclerView) findViewById(R.id.rv_tag);
                    //리사이클러뷰의 선택 여부
                    List<FlaggedText> tagsFromList = ((TagAdapter) rvTag.getAdapter()).getTags();

                    int idx = 0;
                    // Walks tags.size() entries of the adapter's own list, which setTagList just
                    // filled from the same list. Each row whose text equals the selected tag is
                    // flagged and scrolled to, and every other row is unflagged. Example: tags [a,
                    // b, c] with b selected leave only b flagged and idx at 1.
                    for (int idxOfTagList = 0; idxOfTagList < tags.size(); idxOfTagList++) {
                        if (tagsFromList.get(idxOfTagList).getText().equals(tagSelect.getText())) {

                            tagsFromList.get(idxOfTagList).setFlagged(true);
                            rvTag.getAdapter().notifyItemChanged(idxOfTagList);
                            rvTag.scrollToPosition(idxOfTagList);

                            idx++;
                        } else {
                            tagsFromList.get(idxOfTagList).setFlagged(false);
                            rvTag.getAdapter().notifyItemChanged(idxOfTagList);
                        }
                    }

                    //탭의 setting
                    ((TagAdapter) rvTag.getAdapter()).setSelectedCount(idx);

                    // After the loop only the matching tag or tags are selected, so the search
                    // uses just those.
                    searchTags = ((TagAdapter) rvTag.getAdapter()).getSelectedTags();
                }

                loadChatRoomsByTag(AppUtils.toJsonArrayOfItems(searchTags), 1);

                isGetMyTag = false;
            }
        }

        if (isGetMyTag) {
            loadMyTags();
        }
    }

    private void loadMyTags() {
        UserManager userManager = new UserManager();
        ChatEmoji chatEmoji = new ChatEmoji();
        // The request is keyed with the stored user key read from UserManager.
        chatEmoji.setKey(userManager.getKey(getApplicationContext()));

        userManager.getMyAccount(chatEmoji, new ResponseListener() {
            @Override
            public void onResponse(JSONObject msJsonData) {
                try {
                    CmdParam request = userManager.getHttpRequest();
                    // The "hashtag" value is read only when handleResponse accepts the response as
                    // a success.
                    if (request.handleResponse(TagRecommendActivity.this, msJsonData, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<String> tempTags = (List<String>) request.getResult().getValue("hashtag");

                        ArrayList<FlaggedText> itemList = new ArrayList<>();
                        FlaggedText item;

                        // Every account tag is marked flagged, so the first room search covers all
                        // of them. A null tag list throws here and is logged by the catch below.
                        for (String text : tempTags) {
                            item = new FlaggedText();
                            item.setText(text);
                            item.setFlagged(true);
                            itemList.add(item);
                        }

                        //태그 셋팅
                        setTagList(itemList);


                        //태그에 연결된 채팅방들에 대해 로드
                        loadChatRoomsByTag(AppUtils.toJsonArrayOfItems(itemList), 1);

                    }
                } catch (Exception e) {
                    // Failures are only logged under the "getMyTag" label. The tag row and room
                    // list are left unchanged.
                    LogUtils.logConnectError(TagRecommendActivity.this.getApplicationContext(), "TagRecommendActivity", e, "getMyTag");
                }

            }
        });
    }

    private void loadChatRoomsByTag(String hashTags, int page) {

        // A page-1 search means a new tag filter, so the endless-scroll counters restart. The null
        // check covers calls made before setupChatRoomList has run.
        if (page == 1) {
            if (scrollListener != null) {
                scrollListener.reset();
            }
        }

        PageLinks pageLinks = new PageLinks();
        pageLinks.setUserId(new UserManager().getKey(getApplicationContext()));
        pageLinks.setHashTags(hashTags);
        // Rooms are requested 10 per page, and the size and page number are sent as strings.
        pageLinks.setSize(String.valueOf(10));
        pageLinks.setPage(String.valueOf(page));

        final SearchManager searchManager = new SearchManager();

        searchManager.requestChatRoomByHashTag(pageLinks, new ResponseListener() {
            @Override
            public void onResponse(JSONObject msJsonData) {
                // The empty state is shown if the first page is rejected or throws. A later page
                // always counts as non-empty, even when it fails or returns no rooms, so the rooms
                // already listed stay visible.
                boolean isEmpty = page == 1;

                try {
                    CmdParam request = searchManager.getRequest();
                    if (request.handleResponse(TagRecommendActivity.this, msJsonData, CmdParam.ResultTiming.WHEN_SUCESS, true)) {

                        // The rooms are read from the "chatRoomByHashTag" result value.
                        List<ChatRoomDetails> roomList = (List<ChatRoomDetails>) request.getResult().getValue("chatRoomByHashTag");


                        if (page == 1) {
                            // Page 1 replaces the list even when the result is null or empty. This
                            // clears rooms left over from the previous tag filter.
                            setChatRooms(roomList);

                            if (roomList != null && roomList.size() > 0) {
                                isEmpty = false;
                            }
                        } else {
                            // Later pages are appended below the rooms already shown.
                            addChatRooms(roomList);
                            isEmpty = false;
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logConnectError(TagRecommendActivity.this.getApplicationContext(), "TagRecommendActivity", e, "getSearchChatRoomByHashTagHandler");
                }

                // Runs after every response, accepted or not, so the view toggles once per
                // request.
                showEmptyState(isEmpty);
            }
        });

    }

    /**
     * The no-data container and the room list are always shown in opposite states.
     */
    private void showEmptyState(boolean isEmpty) {
        //no data
        View noData = findViewById(R.id.no_data_container);
        noData.setVisibility(isEmpty ? View.VISIBLE : View.GONE);


        //recycle view
        RecyclerView rvRoom = (RecyclerView) findViewById(R.id.rv_chat_room);
        rvRoom.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }


    /**
     * Does nothing if the tag list has no adapter yet. setChatRooms and addChatRooms below follow
     * the same rule for the room list.
     */
    private void setTagList(ArrayList<FlaggedText> items) {
        RecyclerView rvTag = (RecyclerView) findViewById(R.id.rv_tag);
        if (rvTag.getAdapter() == null) {
            return;
        }

        TagAdapter adapter = (TagAdapter) rvTag.getAdapter();
        adapter.setTags(items);
    }

    private void setChatRooms(List<ChatRoomDetails> roomList) {
        RecyclerView rvRoom = (RecyclerView) findViewById(R.id.rv_chat_room);
        if (rvRoom.getAdapter() == null) {
            return;
        }

        GroupRoomAdapter adapter = (GroupRoomAdapter) rvRoom.getAdapter();
        adapter.setRooms(roomList);
    }

    private void addChatRooms(List<ChatRoomDetails> roomList) {
        RecyclerView rvRoom = (RecyclerView) findViewById(R.id.rv_chat_room);
        if (rvRoom.getAdapter() == null) {
            return;
        }

        GroupRoomAdapter adapter = (GroupRoomAdapter) rvRoom.getAdapter();
        adapter.addRooms(roomList);
    }

    /**
     * Lets the room list show a changed join state for one room, identified by its index, without
     * reloading the page.
     */
    private void updateChatRoomTag(int chatRoomIdx, FeedTypes.JoinState joinState) {
        RecyclerView rvRoom = (RecyclerView) findViewById(R.id.rv_chat_room);
        if (rvRoom.getAdapter() == null) {
            return;
        }

        GroupRoomAdapter adapter = (GroupRoomAdapter) rvRoom.getAdapter();
        adapter.updateRoomTag(chatRoomIdx, joinState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only preview results (1111) with RESULT_OK are handled. The default index of 0 means no
        // room was returned, so nothing is updated, but 2106 is still set as this screen's result.
        if(requestCode == 1111){
            if(resultCode == RESULT_OK){
                if(data!=null) {
                    int chatroomIdx = data.getIntExtra("chat_room_idx",0);
                    if (chatroomIdx>0){
                        updateChatRoomTag(chatroomIdx, FeedTypes.JoinState.join);
                    }
                }
                setResult(2106);
            }
        }
    }
}
