/*
 * Builds a recommendation screen with two sections: group chat rooms for one of two category tabs,
 * and chat rooms that match a row of hashtags. onCreate sets up the toolbar, the three
 * RecyclerViews and the click handlers, selects the left tab, then starts two server requests. The
 * hashtag request shows the tags and then searches rooms for them. The category request fills the
 * two tabs from the first two categories and loads rooms for whichever tab is selected. Each
 * response handler pushes its data into the matching adapter and toggles that section's no-data
 * view. Taps on rooms, tags or the "more" buttons start other activities for a result, and
 * onActivityResult either marks a room as joined or reloads both sections.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.GroupRoomAdapter;
import norraren.app.futurepia.messenger.chatroom.adapter.TagAdapter;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.FileInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.KindedText;
import norraren.app.futurepia.messenger.network.api.request.NameHolder;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageKey;
import norraren.app.futurepia.messenger.cache.model.PageLinks;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * State is kept in two fields, the last category list and the hashtag input dialog; everything
 * else lives in the adapters of the three RecyclerViews, which the helpers look up by view id each
 * time they need them.
 */
public class RecommendPreviewActivity extends AppCompatActivity {

    /**
     * Holds the hashtag input dialog. It is replaced each time the add button is pressed, and
     * onPause closes it if it is still showing.
     */
    private InputDialog hashTagDialog;

    /**
     * Holds the categories from the last successful category response, or null until one arrives.
     * Index 0 feeds the left tab and index 1 the right tab, so every reader checks the size before
     * indexing.
     */
    private List<FileInfo> categories;

    /**
     * Replaces the action bar's content with a custom layout tinted purple, then wires its title
     * and back button. It returns early when no support action bar is available.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() == null) return;
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = getSupportActionBar().getCustomView();
        customView.setBackgroundColor(getResources().getColor(R.color.grape_purple));
        // Forcing MATCH_PARENT in both directions makes the custom view, and with it the purple
        // background, cover the whole bar area.
        ViewGroup.LayoutParams lp = customView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(lp);


        // Title and back are looked up on the toolbar, which now holds the custom view attached
        // above.
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);
        title.setText(R.string.chatroom_recommend_group);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without setting a result.
                finish();
            }
        });
    }

    /**
     * Sets up the vertical list of recommended rooms for the selected category;
     * showRecommendChatRooms fills its adapter later.
     */
    private void setupRecommendList() {
        RecyclerView rvRecommendList = (RecyclerView) findViewById(R.id.rv_recommend_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvRecommendList.setLayoutManager(layoutManager);
        rvRecommendList.setHasFixedSize(false);

        rvRecommendList.setAdapter(new GroupRoomAdapter(new GroupRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(int index, ChatRoomDetails room) {
                // A room already joined opens the chat room directly, clearing any activities
                // above an existing instance of it. Any other room opens a preview started with
                // request code 1111, whose result can mark the room as joined.
                if(room.getSenderKind() == FeedTypes.JoinState.join) {
                    Intent intent = new Intent(getApplicationContext(), GroupRoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The value from getMaxMembers travels under the chat_room_idx key, and
                    // onActivityResult reads that same key back to find the room.
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), GroupRoomPreviewActivity.class);
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    startActivityForResult(intent, 1111);
                }

            }
        }));

        // When an adapter is attached, each item's bottom offset is overwritten with
        // list_divider_height, replacing the bottom value the base class computed.
        DividerItemDecoration listDecoration = new DividerItemDecoration(getApplicationContext(), layoutManager.getOrientation()){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null) {
                    outRect.bottom = getResources().getDimensionPixelSize(
                            R.dimen.list_divider_height);
                }
            }
        };

        // Colour used for the gaps between rooms.
        ColorDrawable rightDivideColor = new ColorDrawable(getResources().getColor(R.color.Color_24));
        listDecoration.setDrawable(rightDivideColor);
        rvRecommendList.addItemDecoration(listDecoration);
    }

    /**
     * Sets up a horizontal row of hashtags whose adapter, in RECOMMEND_PREVIEW mode, reports both
     * tag taps and presses of the add button.
     */
    private void setupTagList() {
        RecyclerView rvTagList = (RecyclerView) findViewById(R.id.rv_tag_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false);
        rvTagList.setLayoutManager(layoutManager);
        rvTagList.setHasFixedSize(false);

        rvTagList.setAdapter(new TagAdapter(new TagAdapter.TagListener(){
            @Override
            public void onTagSelected(int position, FlaggedText tag) {
              
                // Opens the tag recommendation screen with the full tag list under hash_tag, plus
                // one preselected tag when the position check passes.
                if(rvTagList.getAdapter()!=null) {
                    Intent intent = new Intent(RecommendPreviewActivity.this, TagRecommendActivity.class);

                    if(rvTagList.getAdapter()!=null) {
                        ArrayList<FlaggedText> tags = ((TagAdapter) rvTagList.getAdapter()).getTags();

                        intent.putParcelableArrayListExtra("hash_tag", tags);
                        // The preselected tag is the one at position minus one. For example, with
                        // three tags, a tap reported at position 2 sends tags.get(1), the second
                        // tag.
                        if(tags.size()>=position) {
                            intent.putExtra("hash_tag_select", tags.get(position-1));
                        }
                    }

                    // Request code 1109 shares its result handling with the tag "more" button: a
                    // result of 2106 reloads both sections.
                    startActivityForResult(intent, 1109);
                }

            }
            @Override
            public void onAddClicked() {
                if(hashTagDialog != null && hashTagDialog.isShowing()) {
                    // 이미 Dialog가 표시 중이면 닫는다
                    hashTagDialog.dismiss();
                }

                // The message is formatted with 10, the same character limit that onInput enforces
                // after the '#'. The listener validates the text before anything is added.
                hashTagDialog = new InputDialog(RecommendPreviewActivity.this,
                        getResources().getString(R.string.hash_tag_input_title),
                        String.format(getResources().getString(R.string.hashtag_menu_add_message_box_ment), 10),
                        null,
                        new InputDialog.InputListener() {
                            @Override
                            public void onInput(String input) {
                                // The checks run in order: missing leading '#', then only '#',
                                // then a space; the first one that fails picks the toast text. For
                                // example, "tag" fails the first check, "#" the second and "# a"
                                // the third.
                                String errorMessage = null;

                                if(input.indexOf("#") != 0) {        // Hashtag 문자로 시작해야 한다
                                    errorMessage = getResources().getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_start_char);
                                }
                                else if(input.length() == 1) {
                                    //해시태그 문자 '#'만 입력한 경우
                                    errorMessage = getResources().getString(R.string.tag_recommend_no_hash_tag);
                                }
                                else if(input.contains(" ")) {
                                    errorMessage = getResources().getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_contain_space_char);
                                }

                                if(errorMessage != null) {
                                    AppUtils.showToast(RecommendPreviewActivity.this, errorMessage);
                                } else {
                                    // The limit of 11 counts the '#', so 10 characters may follow
                                    // it. "#abcdefghij" (11 characters) is added, while
                                    // "#abcdefghijk" (12) only shows a toast.
                                    if ( input.length() > 11 ) {         // 해시태그 문자를 포함하여 입력길이를 제한한다.
                                        errorMessage = String.format( getResources().getString(R.string.hashtag_menu_add_btn_vali_msg_over_limit_len), 10 );
                                        AppUtils.showToast(RecommendPreviewActivity.this, errorMessage);
                                    } else {           // 해시태그 추가
                                        addHashTag(input);
                                        // The dialog is closed only here, after a valid tag has
                                        // been added; on every error path it stays showing with a
                                        // toast so the text can be corrected.
                                        hashTagDialog.dismiss();
                                    }
                                }
                            }
                        }
                );

                // Prefills the field with the default text and puts the cursor after it before the
                // dialog is shown.
                hashTagDialog.setInputText(getString(R.string.hashtag_menu_add_view_default_text));
                hashTagDialog.placeCursorAtEnd();
                hashTagDialog.setDismissOnConfirm(false);
                hashTagDialog.show();
            }
        }, TagAdapter.TagMode.RECOMMEND_PREVIEW));

        //RecyclerView 아이템 간격 설정
        DividerItemDecoration listDecoration = new DividerItemDecoration(getApplicationContext(), layoutManager.getOrientation()){
            // Only the last tag gets extra right space of tag_chat_room_tag_start_margin; all
            // other items keep the offsets from the base class.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = getResources().getDimensionPixelSize(R.dimen.tag_chat_room_tag_start_margin);
                }
            }
        };

        ColorDrawable divideColor = new ColorDrawable(getResources().getColor(R.color.c_f7f6fd));
        listDecoration.setDrawable(divideColor);
        rvTagList.addItemDecoration(listDecoration);

    }

    /**
     * Uses the same vertical layout, click handling and divider as setupRecommendList, but for
     * rooms found by hashtag; showTagRecommendChatRooms fills it.
     */
    private void setupTagRecommendList() {
        RecyclerView rvTagRecommendList = (RecyclerView) findViewById(R.id.rv_tag_recommend_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        rvTagRecommendList.setLayoutManager(layoutManager);
        rvTagRecommendList.setHasFixedSize(false);

        rvTagRecommendList.setAdapter(new GroupRoomAdapter(new GroupRoomAdapter.OnRoomClickListener() {
            @Override
            public void onRoomClick(int index, ChatRoomDetails room) {
                // Joined rooms open directly. Others open a preview with request code 1111, whose
                // result updates both room lists through updateRoomJoinState.
                if(room.getSenderKind() == FeedTypes.JoinState.join) {
                    Intent intent = new Intent(getApplicationContext(), GroupRoomActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), GroupRoomPreviewActivity.class);
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    startActivityForResult(intent, 1111);
                }
            }
        }));

        DividerItemDecoration listDecoration = new DividerItemDecoration(getApplicationContext(), layoutManager.getOrientation()){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null) {
                    outRect.bottom = getResources().getDimensionPixelSize(
                            R.dimen.list_divider_height);
                }
            }
        };

        ColorDrawable rightDivideColor = new ColorDrawable(getResources().getColor(R.color.Color_24));
        listDecoration.setDrawable(rightDivideColor);
        rvTagRecommendList.addItemDecoration(listDecoration);
    }

    /**
     * Wires the two "more" buttons and the two category tabs.
     */
    private void setClickListeners() {
        findViewById(R.id.btn_recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecommendPreviewActivity.this, RecommendChatRoomActivity.class);
                // The category behind the selected tab is sent only when it exists. With
                // categories null, or holding just one entry while the right tab is selected, the
                // next screen gets no category extra.
                int selectedIndex = getSelectedTabIndex();
                if(categories != null && selectedIndex < categories.size()) {
                    intent.putExtra("group_room_category", (Parcelable) categories.get(selectedIndex));
                }
                // A result of 2106 from request 1108 reloads both sections, the same as request
                // 1109.
                startActivityForResult(intent, 1108);
            }
        });

        findViewById(R.id.btn_tag_recommend_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecommendPreviewActivity.this, TagRecommendActivity.class);

                // Nothing opens if the tag row has no adapter. Otherwise the adapter's selected
                // count is set to its tag count, and the whole list is sent as hash_tag.
                RecyclerView rvTagList = (RecyclerView) findViewById(R.id.rv_tag_list);
                if(rvTagList.getAdapter()!=null) {
                    ArrayList<FlaggedText> tags = ((TagAdapter) rvTagList.getAdapter()).getTags();

                    RecyclerView.Adapter adapter = rvTagList.getAdapter();
                    if (adapter != null && adapter instanceof TagAdapter ) {
                        ((TagAdapter) rvTagList.getAdapter()).setSelectedCount(tags.size());
                    }

                    intent.putParcelableArrayListExtra("hash_tag", tags);
                    startActivityForResult(intent, 1109);
                }
            }
        });

        findViewById(R.id.btn_left_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight changes at once, but rooms reload only when categories has an
                // entry for this tab; before the category response arrives, a tap only moves the
                // highlight.
                selectTab(0);

                if(categories != null && categories.size() > 0) {
                    loadRecommendChatRoom(categories.get(0).getIndex());
                }
            }
        });

        findViewById(R.id.btn_right_tab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right tab needs at least two categories before it can load rooms.
                selectTab(1);

                if(categories != null && categories.size() > 1) {
                    loadRecommendChatRoom(categories.get(1).getIndex());
                }
            }
        });
    }

    /**
     * nextInt(3) yields 0, 1 or 2, and each value maps to one of three background drawables for
     * the tab area.
     */
    private void setRandomTabBackground() {
        Random rand = new Random();
        int n = rand.nextInt(3);
        int bgRes = R.drawable.recommend_chat_room_category_bg1;
        switch(n){
            case 0: bgRes = R.drawable.recommend_chat_room_category_bg1; break;
            case 1: bgRes = R.drawable.recommend_chat_room_category_bg2; break;
            case 2: bgRes = R.drawable.recommend_chat_room_category_bg3; break;
        }

        findViewById(R.id.tab_bg).setBackgroundResource(bgRes);
    }

    /**
     * Marks the button, indicator and label of one side as selected and clears the other side. An
     * index other than 0 or 1 leaves all six views unchanged.
     */
    private void selectTab(int index) {
        ImageView btnLeftTab = (ImageView) findViewById(R.id.btn_left_tab);
        View vLeftIndicator = findViewById(R.id.v_left_indicator);
        TextView tvLeftTabLabel = (TextView) findViewById(R.id.tv_left_tab_label);
        ImageView btnRightTab = (ImageView) findViewById(R.id.btn_right_tab);
        View vRightIndicator = findViewById(R.id.v_right_indicator);
        TextView tvRightTabLabel = (TextView) findViewById(R.id.tv_right_tab_label);
        switch(index) {
            case 0 : {
                btnLeftTab.setSelected(true);
                vLeftIndicator.setSelected(true);
                tvLeftTabLabel.setSelected(true);
                btnRightTab.setSelected(false);
                vRightIndicator.setSelected(false);
                tvRightTabLabel.setSelected(false);
                break;
            }
            case 1 : {
                btnLeftTab.setSelected(false);
                vLeftIndicator.setSelected(false);
                tvLeftTabLabel.setSelected(false);
                btnRightTab.setSelected(true);
                vRightIndicator.setSelected(true);
                tvRightTabLabel.setSelected(true);
                break;
            }
        }
    }

    /**
     * The left button's selected flag is the only source: selected means 0, and anything else
     * means 1. onCreate calls selectTab(0) before any load, so the index starts at 0.
     */
    private int getSelectedTabIndex() {
        int tabIndex = 0;
        if(findViewById(R.id.btn_left_tab).isSelected()) {
            tabIndex = 0;
        } else {
            tabIndex = 1;
        }

        return tabIndex;
    }

    /**
     * Requests categories with the user's key. On success it stores them, fills at most the first
     * two tabs with an image and a label, then loads rooms for the tab selected at that moment.
     */
    private void loadRecommendCategories() {

        final UserManager userManager = new UserManager();
        // NameHolder wraps the user's key taken from UserManager for this request.
        NameHolder keyHolder = new NameHolder(userManager.getKey(getApplicationContext()));
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getRecommendChatRoomCategory(keyHolder, new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The request is read back from the same manager that sent it, and the
                            // rest of the block runs only when handleResponse returns true.
                            CmdParam cmd = chatRoomManager.getRequest();

                            if (cmd.handleResponse(RecommendPreviewActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                                List<FileInfo> fileInfos = (List<FileInfo>) cmd.getResult().getValue("rec_chat_room_category");
                                categories = fileInfos;

                                //내려받은 카테고리 정보 세팅
                                if(categories != null && categories.size() > 0) {
                                    // The loop stops at two because the screen has two tabs. For
                                    // example, with five categories, tabs 0 and 1 take the first
                                    // two, and the rest stay in the list without a tab.
                                    for(int i=0 ; i<categories.size() && i < 2; i++) {
                                        FileInfo category = categories.get(i);
                                        // getName is passed as the base URL and getPath as the
                                        // icon path, while getMime becomes the tab label.
                                        loadCategoryImage(i, category.getName(), category.getPath());
                                        setTabLabel(i, category.getMime());
                                    }

                                    // The selected tab is read when the response arrives, since
                                    // the user may have switched tabs in the meantime. With one
                                    // category and the right tab selected, no rooms load.
                                    if(getSelectedTabIndex() == 0) {
                                        if(categories.size() > 0)
                                            loadRecommendChatRoom(categories.get(0).getIndex());
                                    } else {
                                        if(categories.size() > 1) {
                                            loadRecommendChatRoom(categories.get(1).getIndex());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception is only logged, and the tabs keep whatever they showed
                            // before.
                            LogUtils.logConnectError(getApplicationContext(), "RecommendPreviewActivity", e, "getRecommendChatRoom");
                        }
                    }
                }
        );

    }

    /**
     * Uses the left button for index 0 and the right button for any other index, then loads
     * baseUrl + iconPath into it. A null or empty path shows a transparent image instead.
     */
    private void loadCategoryImage(int tabIndex, String baseUrl, String iconPath) {
        final ImageView tabImage;
        if(tabIndex == 0) {
            tabImage = (ImageView) findViewById(R.id.btn_left_tab);
        } else {
            tabImage = (ImageView) findViewById(R.id.btn_right_tab);
        }

        if(iconPath == null || iconPath.isEmpty()) {
            tabImage.setImageResource(android.R.color.transparent);
        } else {
            Glide.with(this).load(baseUrl + iconPath).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide place the loaded drawable on the target itself.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    tabImage.setImageResource(android.R.color.transparent);
                    // Returning true marks the failure as handled here, so the transparent image
                    // set above is what stays in the tab.
                    return true;
                }
            }).into(tabImage);
        }
    }

    /**
     * Unlike loadCategoryImage, this ignores any index other than 0 and 1.
     */
    private void setTabLabel(int tabIndex, String label) {
        TextView tvTabLabel;

        if(tabIndex == 0) {
            tvTabLabel = (TextView) findViewById(R.id.tv_left_tab_label);
        } else if(tabIndex == 1) {
            tvTabLabel = (TextView) findViewById(R.id.tv_right_tab_label);
        } else {
            return;
        }

        tvTabLabel.setText(label);
    }

    /**
     * Requests recommended rooms for one category id and updates the room list and its empty state
     * from the response.
     */
    private void loadRecommendChatRoom(int category) {
        LogUtils.logInfo("RecommendPreviewActivity", "getRecommendChatRoom : " + category);
        final UserManager userManager = new UserManager();
        // KindedText carries the category id, the constant 3 and the user's key.
        KindedText keyHolder = new KindedText(category, 3, userManager.getKey(this));
        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.getRecommendChatRoom(keyHolder, new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // dataEmpty starts as true, so a failed response or an exception still shows the
                // no-data view for this section.
                boolean dataEmpty = true;
                try {
                    CmdParam cmd = chatRoomManager.getRequest();
                    if(cmd.handleResponse(RecommendPreviewActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        List<ChatRoomDetails> rooms = (List<ChatRoomDetails>) cmd.getResult().getValue("rec_chat_room");
                        dataEmpty = (rooms == null || rooms.isEmpty());
                        // The list is replaced before the empty flag is applied, so the adapter
                        // holds the new result even when the section ends up hidden.
                        showRecommendChatRooms(rooms);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "RecommendPreviewActivity", e, "getRecommendChatRoom");
                }

                // Placed after the try, so every response, successful or not, updates the
                // section's visibility.
                showRecommendEmptyState(dataEmpty);
            }
        });
    }

    /**
     * Requests recommended hashtags; the handler from createHashTagHandler shows them and then
     * starts the room search for them.
     */
    private void loadRecommendHashTags() {
        final UserManager userManager = new UserManager();
        SearchManager searchManager = new SearchManager();

        PageKey pageKey = new PageKey();
        pageKey.setKey(userManager.getKey(RecommendPreviewActivity.this));
        searchManager.requestRecommendHashTag(
                pageKey,
                createHashTagHandler(searchManager) );
    }

    /**
     * The handler reads the request back from the SearchManager passed in, which is the same
     * instance loadRecommendHashTags used to send it.
     */
    private ResponseListener createHashTagHandler(SearchManager searchManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // 해시태그 문서들 얻기
                    CmdParam cmd = searchManager.getRequest();
                    if (cmd.handleResponse(
                            RecommendPreviewActivity.this,
                            response,
                            CmdParam.ResultTiming.WHEN_SUCESS,
                            true)) {
                        // castList turns the raw hashtagList value into a list of FlaggedText
                        // items.
                        ArrayList<FlaggedText> hashTags =
                                AppUtils.castList(
                                        cmd.getResult().getValue("hashtagList"),
                                        FlaggedText.class);
                        showHashTags(hashTags);

                        //해쉬태그 추천방 로드
                        String query = AppUtils.toJsonArrayOfItems(hashTags);
                        loadChatRoomByHashTag(query, 1);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(
                            RecommendPreviewActivity.this,
                            "RecommendPreviewActivity",
                            e,
                            "getRecommendHashTagHandler");
                }
            }
        };
    }

    /**
     * Searches rooms that match a JSON array of hashtags, three per page, for the given page
     * number.
     */
    private void loadChatRoomByHashTag(String tags, int page) {
        PageLinks pageLinks = new PageLinks();
        pageLinks.setSessionKey(new UserManager().getKey(getApplicationContext()));
        pageLinks.setHashTags(tags);
        // The page size and the page number are both sent as strings.
        pageLinks.setCount(String.valueOf(3));
        pageLinks.setPage(String.valueOf(page));
        SearchManager searchManager = new SearchManager();
        searchManager.requestChatRoomByHashTag(
                pageLinks,
                new ResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean dataEmpty = true;
                        try {
                            CmdParam cmd = searchManager.getRequest();
                            if (cmd.handleResponse(
                                    RecommendPreviewActivity.this,
                                    response,
                                    CmdParam.ResultTiming.WHEN_SUCESS,
                                    true)) {
                                List<ChatRoomDetails> rooms =
                                        (List<ChatRoomDetails>)
                                                cmd.getResult().getValue("chatRoomByHashTag");
                                // Only page 1 replaces the list and can show the empty state. Any
                                // later page leaves the list alone and counts as having data.
                                // Every caller in this class asks for page 1.
                                if(page == 1) {
                                    showTagRecommendChatRooms(rooms);
                                    dataEmpty = (rooms == null || rooms.size() <= 0);
                                } else {
                                    dataEmpty = false;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logConnectError(
                                    getApplicationContext(),
                                    "RecommendPreviewActivity",
                                    e,
                                    "getSearchChatRoomByHashTagHandler");
                        }
                        // As with category rooms, a failure or exception leaves dataEmpty true,
                        // which shows the no-data text.
                        showTagEmptyState(dataEmpty);
                    }
                }
        );
    }

    /**
     * Adds the typed tag to the adapter, then searches page 1 for the adapter's selected tags,
     * which replaces the tag section's room list.
     */
    private void addHashTag(String hashTag) {
        RecyclerView rvTagList = (RecyclerView) findViewById(R.id.rv_tag_list);

        if(rvTagList.getAdapter() != null) {
            ((TagAdapter) rvTagList.getAdapter()).addTag(hashTag);
            String query = AppUtils.toJsonArrayOfItems(((TagAdapter) rvTagList.getAdapter()).getSelectedTags());
            loadChatRoomByHashTag(query, 1);
        }
    }

    /**
     * This and the two show helpers below do nothing when the list has no adapter; the setup
     * methods attach one in onCreate.
     */
    private void showRecommendChatRooms(List<ChatRoomDetails> rooms) {
        RecyclerView rvRecommendList = (RecyclerView) findViewById(R.id.rv_recommend_list);
        if(rvRecommendList.getAdapter() != null) {
            ((GroupRoomAdapter) rvRecommendList.getAdapter()).setRooms(rooms);
        }
    }

    private void showTagRecommendChatRooms(List<ChatRoomDetails> rooms) {
        RecyclerView rvTagRecommendList = (RecyclerView) findViewById(R.id.rv_tag_recommend_list);
        if(rvTagRecommendList.getAdapter() != null) {
            ((GroupRoomAdapter) rvTagRecommendList.getAdapter()).setRooms(rooms);
        }
    }

    private void showHashTags(ArrayList<FlaggedText> tags) {
        RecyclerView rvTagList = (RecyclerView) findViewById(R.id.rv_tag_list);
        if(rvTagList.getAdapter() != null) {
            ((TagAdapter) rvTagList.getAdapter()).setTags(tags);
        }
    }

    /**
     * Starts both requests, hashtags first. Each one updates only its own section when its
     * response arrives.
     */
    private void reloadRecommendData() {
        loadRecommendHashTags();
        loadRecommendCategories();
    }

    /**
     * Request 1111 comes from the preview screens, while 1108 and 1109 come from the room "more"
     * screen and the tag screens.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1111) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    // The id defaults to 0 when the extra is missing, and only positive ids update
                    // any join state.
                    int chatRoomId = data.getIntExtra("chat_room_idx", 0);
                    if(chatRoomId > 0) {
                        updateRoomJoinState(chatRoomId, FeedTypes.JoinState.join);
                    }
                }
            }
        } else if(requestCode == 1108 || requestCode == 1109) {
            if(resultCode == 2106) {
                reloadRecommendData();
                // Passes the same 2106 code on as this screen's own result.
                setResult(2106);
            }
        }
    }

    /**
     * Both lists are updated because the same room id can appear in the category list and in the
     * hashtag list.
     */
    private void updateRoomJoinState(int roomId, FeedTypes.JoinState joinState) {
        RecyclerView rvRecommendList = (RecyclerView) findViewById(R.id.rv_recommend_list);
        if(rvRecommendList.getAdapter() != null) {
            ((GroupRoomAdapter) rvRecommendList.getAdapter()).updateRoomTag(roomId, joinState);
        }

        RecyclerView rvTagRecommendList = (RecyclerView) findViewById(R.id.rv_tag_recommend_list);
        if(rvTagRecommendList.getAdapter() != null) {
            ((GroupRoomAdapter) rvTagRecommendList.getAdapter()).updateRoomTag(roomId, joinState);
        }
    }

    /**
     * When empty, the no-data text is shown and the section group hidden; otherwise it is the
     * reverse.
     */
    private void showRecommendEmptyState(boolean isEmpty) {
        findViewById(R.id.tv_recommend_no_data).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_recommend).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void showTagEmptyState(boolean isEmpty) {
        findViewById(R.id.tv_tag_no_data).setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_tag_recommend).setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * The order matters here. The adapters must exist before reloadRecommendData, because the
     * response handlers look them up. selectTab(0) also has to run before the category response,
     * so that getSelectedTabIndex reports the left tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_preview);
        setupToolbar();
        setRandomTabBackground();
        setupRecommendList();
        setupTagList();
        setupTagRecommendList();
        setClickListeners();

        selectTab(0);
        reloadRecommendData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the input dialog if it is still open when the activity pauses.
        if(hashTagDialog != null && hashTagDialog.isShowing()) {
            hashTagDialog.dismiss();
        }
    }
}
