/*
 * Lets the user edit a list of hashtags, with behaviour chosen by the origin value read from the
 * launching intent. From the user's own settings, stored tags are shown as removable chips and
 * recommended tags are fetched from the server; each add or remove is sent to the server at once,
 * and the local list and chips change only after a successful response. From chat room creation or
 * chat room settings, edits stay local until the complete button sends them all through
 * ChatRoomManager. The selectedTags list and the children of selectedLayout are kept in the same
 * order, with the add button as the last child, because removals look up a view by list index.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.chatroom.GroupRoomActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.NameAliasNote;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageKey;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatMembers;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;
import norraren.app.futurepia.messenger.view.HashTagTextView;

public class HashTagMenuActivity extends AppCompatActivity {
    private Toolbar toolbar = null;

    /**
     * Read once in readIntent and checked by almost every method to pick between the
     * server-per-edit flow and the local-then-submit flow.
     */
    private ActivityOrigin origin;
    /**
     * Target room for submitHashTags and for the GroupRoomActivity launch; 0 when the intent
     * carries no index.
     */
    private int chatRoomIdx;

    /**
     * Holds one chip per entry of selectedTags, in the same order, followed by the add button as
     * the final child.
     */
    private CustomFlowLayout selectedLayout = null;
    private CustomFlowLayout recommendLayout = null;

    /**
     * Text of the currently chosen tags. Its positions must match the chip positions in
     * selectedLayout, since removeSelectedTagView uses an index from this list to pick the child
     * view.
     */
    private List<String> selectedTags = new LinkedList<>();
    /**
     * Starting tags: the intent's parcelable list, replaced by the stored user tags in the
     * my-settings flow. Either source may be null.
     */
    private List<FlaggedText> initialHashTags = null;
    /**
     * Every recommendation chip that was created, kept so a successful delete can unhighlight the
     * chip with the same text.
     */
    private List<HashTagTextView> recommendViews = new LinkedList<>();
    /**
     * Snapshot of the stored user tags taken before the recommendation request. It is used only to
     * pre-highlight recommended chips and is not updated by later edits.
     */
    private List<FlaggedText> myHashTags = null;

    public enum ActivityOrigin {
        FROM_MY_SETTING,
        FROM_CREATE_CHAT_ROOM,
        FROM_CHAT_ROOM_SETTING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hashtag_menu);

        // Must run before bindViews and setupCompleteButton, because both branch on origin.
        readIntent();
        bindViews();
        setupToolbar();
        setupCompleteButton();

        // Creating a chat room starts with no tags, so only the add button is placed. Chat room
        // settings start from the intent's tags and get no recommendations.
        if (origin == ActivityOrigin.FROM_MY_SETTING) {
            loadInitialTags();
            loadMyHashTags();
        } else if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM) {
            addAddButton();
        } else {
            loadInitialTags();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases view references and empties the tag lists when the screen is torn down.
        toolbar = null;
        selectedLayout = null;

        if (this.selectedTags != null) {
            this.selectedTags.clear();
            this.selectedTags = null;
        }

        if (this.initialHashTags != null) {
            this.initialHashTags.clear();
            this.initialHashTags = null;
        }

        recommendLayout = null;

        if (this.recommendViews != null) {
            this.recommendViews.clear();
            this.recommendViews = null;
        }

        if (this.myHashTags != null) {
            this.myHashTags.clear();
            this.myHashTags = null;
        }

        super.onDestroy();
    }

    private void readIntent() {
        Intent intent = getIntent();
        try {
            // A missing extra makes valueOf receive null and throw NullPointerException, and an
            // unknown name throws IllegalArgumentException; both fall back to the my-settings
            // flow.
            origin = ActivityOrigin.valueOf(intent.getStringExtra("from_activity"));
        } catch (NullPointerException | IllegalArgumentException e) {
            origin = ActivityOrigin.FROM_MY_SETTING;
        }
        this.chatRoomIdx = intent.getIntExtra("chat_room_idx", 0);
        this.initialHashTags = intent.getParcelableArrayListExtra("hash_tag");
    }

    /**
     * Replaces the default action bar content with a custom layout stretched to the full bar, then
     * sets its title and a back control that simply finishes the activity without saving.
     */
    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);

        View customView = this.getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = customView.getLayoutParams();
        params.width = ActionBar.LayoutParams.MATCH_PARENT;
        params.height = ActionBar.LayoutParams.MATCH_PARENT;
        customView.setLayoutParams(params);

        TextView title = (TextView)toolbar.findViewById(R.id.title);
        View back = toolbar.findViewById(R.id.back);

        title.setText(R.string.hashtag_menu_title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * In the chat room flows the chat room section is shown and the recommendation section is
     * hidden. Chat room settings also relabel the complete button as save.
     */
    private void bindViews() {
        selectedLayout = (CustomFlowLayout)findViewById(R.id.layout_selected_hashtags);
        recommendLayout = (CustomFlowLayout)findViewById(R.id.layout_recommend_hashtags);
        LinearLayout layoutChatRoom = (LinearLayout)findViewById(R.id.ll_chat_room);
        LinearLayout layoutRecommend = (LinearLayout)findViewById(R.id.ll_recommend_tag);

        if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM || origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING) {
            if (origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING) {
                TextView btnComplete = (TextView)findViewById(R.id.btn_complete);
                btnComplete.setText(R.string.common_save);
            }
            layoutChatRoom.setVisibility(View.VISIBLE);
            layoutRecommend.setVisibility(View.GONE);
        } else {
            layoutChatRoom.setVisibility(View.GONE);
            layoutRecommend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No listener is attached in the my-settings flow, since each edit there is already saved
     * through the server as it happens.
     */
    private void setupCompleteButton() {
        if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM || origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING) {
            findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitHashTags();
                }
            });
        }
    }

    /**
     * Fills selectedTags and selectedLayout from initialHashTags. addSelectedTagView appends the
     * add button after each chip, so a non-empty list always ends with one add button.
     */
    private void loadInitialTags() {
        if (origin == ActivityOrigin.FROM_MY_SETTING) {
            UserManager userManager = new UserManager();
            // Stored user tags overwrite whatever list the intent carried.
            this.initialHashTags = userManager.getHashTagObjects(this);
        }

        if (this.initialHashTags != null && this.initialHashTags.size() > 0) {
            for (int i=0; i<this.initialHashTags.size(); i++) {
                String hashTag = this.initialHashTags.get(i).getText();
                this.selectedTags.add(hashTag);
                addSelectedTagView(hashTag);
            }
        } else {
            // With no starting tags no chip was added, so the add button has to be placed here on
            // its own.
            if (origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING || origin == ActivityOrigin.FROM_MY_SETTING) {
                addAddButton();
            }
        }
    }

    /**
     * The stored tags must be read before the request goes out, because the response handler
     * compares recommendations against myHashTags.
     */
    private void loadMyHashTags() {
        UserManager userManager = new UserManager();
        this.myHashTags = userManager.getHashTagObjects(this);
        requestRecommendTags();
    }

    /**
     * The request is keyed by the current user's key wrapped in a PageKey. The result arrives
     * asynchronously in the handler built below.
     */
    private void requestRecommendTags() {
        PageKey pageKey = new PageKey();
        UserManager userManager = new UserManager();
        String myCode = userManager.getKey(this);
        pageKey.setKey(myCode);

        SearchManager searchManager = new SearchManager();
        searchManager.requestRecommendHashTag(pageKey, createRecommendHandler(searchManager));
    }

    /**
     * The SearchManager is captured so the handler can read the request object that parsed the
     * response.
     */
    private ResponseListener createRecommendHandler(final SearchManager searchManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    CmdParam cmdParam = searchManager.getRequest();
                    if (cmdParam.checkResult(HashTagMenuActivity.this, jObj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // The result entry is expected to hold FlaggedText objects; a different
                        // shape throws and lands in the catch below, which only logs.
                        List hashTagList = (List)cmdParam.getResult().get("hashtagList");
                        List<String> myHashTagTexts = new ArrayList<>();

                        // Recommended tags the user already owns are drawn as selected. For
                        // example, with stored tags #a and #b and recommendations #b and #c, only
                        // #b starts highlighted.
                        if (HashTagMenuActivity.this.myHashTags != null) {
                            for (FlaggedText eachText : HashTagMenuActivity.this.myHashTags) {
                                myHashTagTexts.add(eachText.getText());
                            }
                        }

                        for (int i=0; i<hashTagList.size(); i++) {
                            String tag = ((FlaggedText)hashTagList.get(i)).getText();
                            addRecommendTagView(tag, myHashTagTexts.contains(tag));
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "HashTagMenuActivity", e, "createGetRecommendHashTagHandler");
                }
            }
        };
    }

    /**
     * Builds one recommendation chip, 7dp left margin and 11dp bottom margin, whose click toggles
     * the tag. A toggle is sent through addHashTag or removeHashTag, so in the my-settings flow
     * the server is updated first.
     */
    public void addRecommendTagView(final String tag, boolean isMyHashTag) {
        final Context context = this;
        final HashTagTextView tv_hashtag = (HashTagTextView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_fp_hashtagtext, null);
        ViewGroup.MarginLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppUtils.dpToPx(this, 7.0f);
        layoutParams.bottomMargin = AppUtils.dpToPx(this, 11.0f);

        tv_hashtag.setText(tag);

        // The selected flag, text colour and background are always changed together, and the click
        // handler reads the flag to decide between add and remove.
        if (isMyHashTag == true) {
            tv_hashtag.setSelected(true);
            tv_hashtag.setTextColor(ContextCompat.getColor(context, R.color.Color_99));
            tv_hashtag.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_clicked));
        } else {
            tv_hashtag.setSelected(false);
            tv_hashtag.setTextColor(ContextCompat.getColor(context, R.color.Color_11));
            tv_hashtag.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_unclicked));
        }

        tv_hashtag.setLayoutParams(layoutParams);
        tv_hashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Deselecting sends a remove. When more than three tags are selected, the chip
                    // is unhighlighted at once. In either case a successful delete response
                    // unhighlights every recommendation chip with that text.
                    if (tv_hashtag.getSelected()) {
                        if (selectedTags.size() > 3) {
                            tv_hashtag.setSelected(false);
                            tv_hashtag.setTextColor(ContextCompat.getColor(context, R.color.Color_11));
                            tv_hashtag.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_unclicked));
                        }

                        removeHashTag(tv_hashtag.getText().toString());
                    } else {
                        // More than nine existing tags means ten are already chosen, so a new
                        // selection is refused with a toast and the chip stays unhighlighted.
                        if (selectedTags.size() > 9) {
                            AppUtils.showToast(getApplicationContext(), getString(R.string.hashtag_menu_add_limit_error_msg));
                            return;
                        }

                        tv_hashtag.setSelected(true);
                        tv_hashtag.setTextColor(ContextCompat.getColor(context, R.color.Color_99));
                        tv_hashtag.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_clicked));

                        addHashTag(tv_hashtag.getText().toString());
                    }
            }
        });

        // Any exception from adding the chip to the layout is swallowed, and the chip is still
        // recorded in recommendViews.
        try {
            recommendLayout.addView(tv_hashtag);
        } catch (Exception e) {

        }

        // Recording the chip lets the delete handler find it later by text.
        recommendViews.add(tv_hashtag);
    }

    /**
     * Inflates the add control with 7dp margins and appends it as the last child of
     * selectedLayout. Its click opens a text dialog whose input is checked before addHashTag is
     * called.
     */
    private void addAddButton() {
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ConstraintLayout addingLayout = (ConstraintLayout)inflater.inflate(R.layout.view_fp_my_hashtagtext_add_btn, null);
        ViewGroup.MarginLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppUtils.dpToPx(this, 7.0f);
        layoutParams.bottomMargin = AppUtils.dpToPx(this, 7.0f);
        addingLayout.setLayoutParams(layoutParams);

        HashTagTextView addButton = (HashTagTextView) addingLayout.findViewById(R.id.tv_mypage_adding_hashtag);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The same ten-tag cap as the recommendation chips: with ten tags selected the dialog
            // is not opened.
            if (selectedTags.size() > 9) {
                AppUtils.showToast(getApplicationContext(), getString(R.string.hashtag_menu_add_limit_error_msg));
                return;
            } else {
                InputDialog inputDialog = new InputDialog(HashTagMenuActivity.this,
                getString(R.string.hashtag_menu_add_message_box_ment, 10),
                getString(R.string.input_text), null,
                new InputDialog.InputListener() {
                    @Override
                    public void onInput(String charSequence) {
                        boolean isSelectedTag = false;

                        // Duplicates are matched after trimming and lower-casing both sides, so "
                        // #Food " counts as a copy of "#food".
                        for (String tag : selectedTags) {
                            if (tag.trim().toLowerCase().equals(charSequence.trim().toLowerCase())) {
                            isSelectedTag = true;
                            break;
                            }
                        }

                        if (isSelectedTag) {
                            showErrorDialog(getString(R.string.hashtag_menu_add_btn_vali_msg_dupl_str));
                        } else {
                            // Checks run in order and only the first failure is reported: must
                            // start with '#', must be more than just '#', no space inside the
                            // trimmed text, then length.
                            if (!charSequence.trim().startsWith("#")) {
                                showErrorDialog(getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_start_char));
                            } else if (charSequence.trim().length() == 1) {
                                showErrorDialog(getString(R.string.tag_recommend_no_hash_tag));
                            } else if (charSequence.trim().indexOf(" ") > -1) {
                                showErrorDialog(getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_contain_space_char));
                            } else if (charSequence.trim().length() > 11){
                                showErrorDialog(getString(R.string.hashtag_menu_add_btn_vali_msg_over_limit_len, 10));
                            } else {
                                // Input that reaches this point but fails Validator is dropped
                                // without any message.
                                if (Validator.isValid(charSequence)) {
                                    addHashTag(charSequence);
                                }
                            }
                        }
                        }
                    });
                    // The dialog opens pre-filled with a default string, and the cursor is placed
                    // after it so typing appends to it.
                    inputDialog.setInputText(getString(R.string.hashtag_menu_add_view_default_text));
                    inputDialog.placeCursorAtEnd();
                    inputDialog.show();
                }
            }
        });

        selectedLayout.addView(addingLayout);
    }

    /**
     * The chat room flows change only local state. The my-settings flow sends the full new list to
     * the server and waits for the response before touching the list or views.
     */
    private void addHashTag(final String hashTag) {
        // The list keeps the text as passed in, while the chip shows the trimmed form.
        if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM || origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING) {
            selectedTags.add(hashTag);
            addSelectedTagView(hashTag.trim());
        } else {
            // Prevents sending a request for a tag that is already chosen.
            if (selectedTags.contains(hashTag)) {
                return;
            }

            // The request carries a copy of the whole list with the new tag appended. selectedTags
            // itself changes only in the success handler.
            final List<String> selectedTagsCopy = new ArrayList<>();
            selectedTagsCopy.addAll(selectedTags);
            selectedTagsCopy.add(hashTag);
            ChatMembers members = new ChatMembers();
            final UserManager userManager = new UserManager();
            members.setKey(userManager.getKey(this));
            members.setHashTagList(selectedTagsCopy);

            ResponseListener listener = createUpdateHandler(hashTag, HashTagAction.ADD, userManager);
            userManager.setMyHashTag(members, listener);
        }
    }

    /**
     * The chat room flows drop the chip and list entry immediately. The my-settings flow sends the
     * list without the tag and removes it locally only on success.
     */
    private void removeHashTag(final String hashTag) {
        if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM || origin == ActivityOrigin.FROM_CHAT_ROOM_SETTING) {
            removeSelectedTagView(hashTag);
        } else {
            // The list is copied so the current selection stays intact if the request fails.
            final List<String> selectedTagCopy = copyWithout(selectedTags, hashTag);
            ChatMembers members = new ChatMembers();
            final UserManager userManager = new UserManager();
            members.setKey(userManager.getKey(this));
            members.setHashTagList(selectedTagCopy);

            ResponseListener listener =createUpdateHandler(hashTag, HashTagAction.DELETE, userManager);
            userManager.setMyHashTag(members, listener);
        }
    }

    /**
     * Tells the shared update handler whether a successful response should add or remove the tag
     * locally.
     */
    private enum HashTagAction{
        ADD, DELETE
    }

    /**
     * Builds the response handler for a my-settings add or remove. The UserManager that sent the
     * request is captured because its request object checks the response.
     */
    private ResponseListener createUpdateHandler(final String hashTag, final HashTagAction hashTagAction, final UserManager userManager) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    // When the check fails, nothing local changes, so the list and chips keep
                    // matching the server's last accepted state.
                    if (userManager.getHttpRequest().checkResult(HashTagMenuActivity.this, jObj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        if (hashTagAction == HashTagAction.ADD) {
                            // An empty tag is never added as a chip, but the list is still saved
                            // below.
                            if (!hashTag.isEmpty()) {
                                selectedTags.add(hashTag);
                                addSelectedTagView(hashTag.trim());
                            }
                        } else {
                            if (!hashTag.isEmpty()) {
                                removeSelectedTagView(hashTag);
                            }

                            // A tag removed from the chip row is also unhighlighted among the
                            // recommendations, matched by exact text.
                            for (HashTagTextView tv : recommendViews) {
                                if (tv.getText().toString().equals(hashTag)) {
                                    tv.setSelected(false);
                                    tv.setTextColor(ContextCompat.getColor(HashTagMenuActivity.this, R.color.Color_11));
                                    tv.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_unclicked));
                                }
                            }
                        }

                        // After each accepted change the local copy of the user's tags is replaced
                        // with the current list.
                        userManager.setMyHashTagList(HashTagMenuActivity.this, selectedTags);
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "HashTagMenuActivity", e, "createSetHashTagHandler");
                }
            }
        };
    }

    /**
     * The confirm callback does nothing, so the dialog only informs the user.
     */
    private void showErrorDialog(String msg) {
        InfoDialog dialog = new InfoDialog(this, msg, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // nothing to do on confirm
            }
        });
        dialog.show();
    }

    /**
     * Adds a removable chip for the tag. Its delete icon reads the chip's current text and passes
     * it to removeHashTag, so removal follows the same flow rules as any other remove.
     */
    private void addSelectedTagView(String tag) {
        // the add button is always the last child; it is re-added after the new tag
        removeLastSelectedView();
        final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ConstraintLayout constraintLayout = (ConstraintLayout)inflater.inflate(R.layout.view_fp_my_hashtagtext, null);
        final TextView textView = (TextView)constraintLayout.findViewById(R.id.tv_myhashtagtext);
        final ImageView imageButton = (ImageView)constraintLayout.findViewById(R.id.iv_myhashtagdelbtn);
        ViewGroup.MarginLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = AppUtils.dpToPx(this, 7.0f);
        layoutParams.bottomMargin = AppUtils.dpToPx(this, 7.0f);
        textView.setText(tag);
        constraintLayout.setLayoutParams(layoutParams);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedTag = textView.getText().toString();
                removeHashTag(selectedTag);
            }
        });

        selectedLayout.addView(constraintLayout);
        addAddButton();
    }

    /**
     * Chip positions match list positions. For example, with tags [#a, #b] and children [#a chip,
     * #b chip, add], removing #b gives index 1, which drops the #b chip and leaves [#a] with [#a
     * chip, add].
     */
    private void removeSelectedTagView(String hashTag) {
        int index = selectedTags.indexOf(hashTag);
        if (index > -1) {
            // An index past the last child leaves both the layout and the list unchanged.
            if (selectedLayout.getChildCount() - 1 < index) {
                return;
            }

            selectedLayout.removeView(selectedLayout.getChildAt(index));
            selectedTags.remove(index);
        }
    }

    /**
     * Removes whatever view is currently last, which callers rely on being the add button.
     */
    private void removeLastSelectedView() {
        selectedLayout.removeView(selectedLayout.getChildAt(selectedLayout.getChildCount() - 1));
    }

    /**
     * Returns a new list without the first occurrence of the tag. The input list is left as it is,
     * and a missing tag gives an unchanged copy.
     */
    private List<String> copyWithout(List<String> fromList, String hashTag) {
        List<String> newList = new ArrayList<>();
        newList.addAll(fromList);

        int index = newList.indexOf(hashTag);
        if (index > -1) {
            newList.remove(index);
        }

        return newList;
    }

    /**
     * Used only by the chat room flows. It sends the room index as a string, the user's key and
     * every selected tag in one request.
     */
    private void submitHashTags() {
        NameAliasNote nameAliasNote = new NameAliasNote();
        nameAliasNote.setChatRoomIdx(String.valueOf(chatRoomIdx));
        UserManager userManager = new UserManager();
        nameAliasNote.setMyCode(userManager.getKey(this));

        // The tags are joined into a single value by AppUtils.listToString.
        nameAliasNote.setHashTags(AppUtils.listToString(selectedTags));

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        ResponseListener listener = createSubmitHandler(chatRoomManager);
        chatRoomManager.setHashTag(nameAliasNote, listener);
    }

    /**
     * The ChatRoomManager that sent the request is captured so its request object can check the
     * response.
     */
    private ResponseListener createSubmitHandler(final ChatRoomManager chatRoomManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jObj) {
                try {
                    if (chatRoomManager.getRequest().checkResult(HashTagMenuActivity.this, jObj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // A newly created room is opened with CLEAR_TOP and its index, so a
                        // matching activity already in the back stack is brought forward and the
                        // activities above it are cleared.
                        if (origin == ActivityOrigin.FROM_CREATE_CHAT_ROOM) {
                            Intent intent = new Intent(HashTagMenuActivity.this, GroupRoomActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("chat_room_idx", chatRoomIdx);

                            startActivity(intent);
                        } else {
                            // From chat room settings, the selection is returned to the caller
                            // under the same "hash_tag" key that readIntent reads, with each tag
                            // wrapped in a FlaggedText.
                            Intent intent = new Intent();
                            ArrayList<FlaggedText> hashTags;
                            if (selectedTags == null) {
                                hashTags = new ArrayList<>();
                            } else {
                                hashTags = new ArrayList<>(selectedTags.size());
                            }

                            for (String tag : selectedTags) {
                                hashTags.add(new FlaggedText(tag));
                            }

                            intent.putParcelableArrayListExtra("hash_tag", hashTags);
                            HashTagMenuActivity.this.setResult(RESULT_OK, intent);
                        }

                        // The screen closes only after a successful submit. On failure it stays
                        // open with the current selection.
                        finish();
                    }
                } catch (Exception e) {
                    LogUtils.logException(getApplicationContext(), "HashTagMenuActivity", e, "createSetHashTagHandler");
                }
            }
        };
    }

}
