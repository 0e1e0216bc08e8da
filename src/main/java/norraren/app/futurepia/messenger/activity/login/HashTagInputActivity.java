/*
 * Lets a user pick between three and ten hashtags from a server-recommended list, then saves the
 * choice and opens the main screen. On creation it reads the user's stored hashtags, requests
 * recommendations with the user's key, and inflates one toggleable tag view per recommended text,
 * pre-selecting the ones the user already has. Clicking a tag flips its selected state and keeps a
 * running count in selectedCount, refusing an eleventh selection. The toolbar confirm button
 * recounts the selected views; if the count fits, it stores the list locally, sends it to the
 * server and, on success, starts MainActivity in a cleared task.
 */
package norraren.app.futurepia.messenger.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.MainActivity;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.search.SearchManager;
import norraren.app.futurepia.messenger.cache.model.PageKey;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatMembers;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.handler.BackPressExitHandler;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.FlaggedText;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;
import norraren.app.futurepia.messenger.view.HashTagTextView;

// 해시태그 입력 화면
public class HashTagInputActivity extends AppCompatActivity {

    /**
     * Shown when confirm is pressed, and dismissed both at the end of that click and by each
     * response handler.
     */
    private LoadingDialog progressDialog = null;

    private BackPressExitHandler backPressHandler ;

    private Toolbar toolbar = null;

    private CustomFlowLayout tagFlowLayout = null;
    /**
     * Every inflated tag view in insertion order; the confirm button reads selection state from
     * this list, not from the layout's children.
     */
    private List<HashTagTextView> tagViews = new LinkedList<>();

    private List<FlaggedText> recommendedTags = null; // 사용자가 이미 가진 해시태그 (선택된 태그뷰 표시용)

    /**
     * Running number of selected tag views, raised for pre-selected tags in addTagView and moved
     * by each click; the confirm button does its own recount instead of reading it.
     */
    private int selectedCount = 0;

    @Override
    public void onBackPressed() {
        // Back presses are handed entirely to backPressHandler; super.onBackPressed is not called
        // here.
        backPressHandler.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hash_tag_input);
        this.initToolbar();

        progressDialog = new LoadingDialog(this);
        backPressHandler = new BackPressExitHandler(this);

        // Sends a broadcast with this action to whatever receivers are registered for it; nothing
        // here listens for it.
        Intent i = new Intent("norraren.app.futurepia.exit.login");
        sendBroadcast(i);

        this.initTagView();

        // Runs after initTagView, so tagFlowLayout is set by the time recommended tags arrive and
        // are added.
        loadUserHashTags();
    }

    @Override
    protected void onDestroy() {
        toolbar = null;

        // Once these fields are nulled, a late recommendation response finds recommendedTags null
        // and returns early, and addTagView skips its null list and layout.
        if (this.tagViews != null) {
            tagViews.clear();
            tagViews = null;
        }

        if (this.recommendedTags != null) {
            recommendedTags.clear();
            recommendedTags = null;
        }

        tagFlowLayout = null;

        super.onDestroy();
    }

    /**
     *  유저가 가진 해시태그를 불러온 뒤 추천 해시태그를 요청한다.
     */
    private void loadUserHashTags() {
        UserManager um = new UserManager();
        // Must be filled before the recommendation request is sent, since the handler marks a
        // recommended tag selected only if its text appears here; if this is null, the handler
        // adds no tags at all.
        this.recommendedTags = um.getHashTagObjects(this);
        this.loadRecommendHashTags();
    }

    private void loadRecommendHashTags() {
        SearchManager sm = new SearchManager();
        PageKey pk = new PageKey();
        pk.setKey(new UserManager().getKey(this));
        // The handler gets the same SearchManager so it can read back the request object that
        // carries the parsed result.
        sm.requestRecommendHashTag(pk, createRecommendHashTagHandler(sm));
    }

    private ResponseListener createRecommendHashTagHandler(final SearchManager sm) {
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject result) {
                if (sm == null) {
                    return;
                }
                try {
                    CmdParam req = sm.getRequest();
                    // Tags are drawn only when handleResponse returns true; in every case the
                    // finally block dismisses the progress dialog.
                    if (req.handleResponse(HashTagInputActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS,true)) {
                        List<FlaggedText> hashtagList = (List<FlaggedText>) req.getResult().getValue("hashtagList");
                        String fTag;
                        int i;
                        List<String> tags = new ArrayList<>();
                        if (recommendedTags == null) {
                            return;
                        }
                        if (hashtagList == null) {
                            return;
                        }
                        // Plain text copies let contains match by string equality; e.g. owned
                        // 'travel' with recommended 'travel' and 'food' shows travel selected and
                        // food unselected.
                        for (FlaggedText ft : recommendedTags) {
                            tags.add(ft.getText());
                        }
                        for (i=0; i<hashtagList.size(); i++) {
                            fTag = hashtagList.get(i).getText();
                            // The loop stops at the first null or blank text, so tags after it are
                            // not shown even if they have text.
                            if (fTag == null || fTag.trim().isEmpty()) {
                                break;
                            }

                            // 기존에 사용자가 선택한 태그로 등록돼있는 태그인경우 선택된뷰로 만들어야 하겠다.
                            addTagView(fTag, tags.contains(fTag));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "HashTagInputActivity", e, "getRecommendHashTagHandler");
                } finally {
                    if (HashTagInputActivity.this.progressDialog != null) {
                        HashTagInputActivity.this.progressDialog.dismiss();
                    }
                }
            }
        };
    }

    private void initTagView() {
        this.tagFlowLayout = findViewById(R.id.hash_tag_input_tagview);
    }

    // 해시태그 뷰를 추가한다. preSelected 이면 선택된 상태로 표시한다.
    public void addTagView(String tagText, boolean preSelected) {
        LayoutInflater minflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are built by hand below before the view is
        // added to the flow layout.
        final HashTagTextView tagView = (HashTagTextView) minflater.inflate(R.layout.view_fp_hashtagtext, null);
        CustomFlowLayout.FlowLayoutParams lp = new CustomFlowLayout.FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to pixels so spacing stays the same across screen
        // densities.
        lp.leftMargin = AppUtils.dpToPx(this, 7.0f);
        lp.bottomMargin = AppUtils.dpToPx(this, 11.0f);
        tagView.setText(tagText);
        if (preSelected) {
            // Pre-selected tags count toward the limit, but nothing caps them here, so more than
            // ten owned tags can start the count above ten; the confirm check then rejects that
            // set.
            selectedCount++;
            tagView.setSelected(true);
            tagView.setTextColor(getResources().getColor(R.color.Color_99));
            tagView.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_clicked));
        }
        else {
            tagView.setSelected(false);
            tagView.setTextColor(getResources().getColor(R.color.Color_11));
            tagView.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_unclicked));
        }
        tagView.setLayoutParams(lp);

        // 태그뷰를 선택/해제할 때 최대 10개까지만 선택되도록 한다.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 선택이 된상태였다면 다시 unselect
                if (tagView.getSelected()) {
                    selectedCount--;
                    tagView.setSelected(false);
                    tagView.setTextColor(getResources().getColor(R.color.Color_11));
                    tagView.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_unclicked));
                }
                // 선택되지 않은 상태였다면 선택
                else {
                    // 10개를 초과하여 선택하지 못하게 처리한다.
                    if (selectedCount > 9) {
                        AppUtils.showToast(getApplicationContext(), HashTagInputActivity.this.getString(R.string.hash_tag_input_explanation4));
                        return;
                    }
                    selectedCount++;
                    tagView.setSelected(true);
                    tagView.setTextColor(getResources().getColor(R.color.Color_11));
                    tagView.setBackground(getResources().getDrawable(R.drawable.a_c_btn_hash_tag_dynamic_view_clicked));
                }
            }
        });

        // Both guards matter once onDestroy has nulled these fields.
        if (tagFlowLayout != null) {
            tagFlowLayout.addView(tagView);
        }

        if (tagViews != null) {
            tagViews.add(tagView);
        }
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // A link's extras that IntroActivity put here open its screen from the main one.
        intent.putExtras(getIntent());
        // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh task, so back
        // from the main screen cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        this.finish();
    }

    private void submitHashTags(List<FlaggedText> tags) {
        UserManager um = new UserManager();
        ChatMembers req = new ChatMembers();
        req.setUserKey(um.getKey(this));

        ArrayList<String> strTags = new ArrayList<>();
        for (FlaggedText ft : tags) {
            strTags.add(ft.getText());
        }
        req.setHashTagList(strTags);

        // The list is saved locally before the server call, so it stays stored even when the
        // request then fails.
        um.setMyHashTagList(this, strTags);

        // Success or failure is judged in the handler built from the same UserManager, which reads
        // back its request object.
        um.setMyHashTag(req, createSetHashTagHandler(um, strTags));
    }

    private ResponseListener createSetHashTagHandler(UserManager um, ArrayList<String> tags) {
        final UserManager fum = um;
        return new ResponseListener() {

            @Override
            public void onResponse(JSONObject result) {
                if (fum == null) {
                    return;
                }
                boolean success = false;
                try {
                    // success stays false if handleResponse throws, so the error dialog is shown
                    // in that case as well.
                    success = fum.getHttpRequest().handleResponse(HashTagInputActivity.this, result, CmdParam.ResultTiming.WHEN_SUCESS,true);
                } catch (Exception e) {
                    LogUtils.logConnectError(getApplicationContext(), "HashTagInputActivity", e, "createSetHashTagHandler");
                } finally {
                    if (HashTagInputActivity.this.progressDialog != null) {
                        HashTagInputActivity.this.progressDialog.dismiss();
                    }
                    if (!success) {
                        showErrorDialog(getString(R.string.hash_tag_input_error_msg1));
                    }
                }
                // Navigation runs outside the finally block and only on success, so a failed save
                // keeps the user on this screen to try again.
                if (success) {
                    navigateToMain();
                    HashTagInputActivity.this.finish();
                }
            }
        };
    }

    private void initToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // Only the custom view is displayed, replacing the default title and home layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_hashtag_input);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View cView = getSupportActionBar().getCustomView();
        ViewGroup.LayoutParams params = cView.getLayoutParams();
        // The custom view is stretched to fill the toolbar so its title and confirm button can be
        // laid out across it.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cView.setLayoutParams(params);

        TextView txtViewTitle = this.toolbar.findViewById(R.id.title);
        View backBtn = this.toolbar.findViewById(R.id.btn_hash_tag_input_toolbar_confirm);

        txtViewTitle.setText(R.string.hash_tag_input_title);
        TextView txtViewExplaination1 = findViewById(R.id.txt_hash_tag_input_explanation1);
        TextView txtViewExplaination2 = findViewById(R.id.txt_hash_tag_input_explanation2);
        // Looks the string up by name at runtime in the app package and renders it as HTML.
        txtViewExplaination1.setText(AppUtils.fromHtml(getResources().getString(getResources().getIdentifier("hash_tag_input_explanation1", "string", "norraren.app.futurepia.messenger"))));
        txtViewExplaination2.setText(AppUtils.fromHtml(getResources().getString(getResources().getIdentifier("hash_tag_input_explanation2", "string", "norraren.app.futurepia.messenger"))));

        // The view with the confirm id, held in backBtn, submits the selection.
        backBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // 해시태그 선택에서 선택된 태그를 뽑아와야 한다. 체크가 된놈만 제대로 등록해야함
                // 현재 이화면의 기본정책은 3개 이상 10개 이하로 선택되어지는것이 타당함.
                UserManager um = new UserManager();
                // Recounted from the views here rather than taken from the selectedCount field.
                int selectedCount = 0;
                List<FlaggedText> hashTags = new ArrayList<>();
                for (HashTagTextView tv : tagViews) {
                    if (tv.getSelected()) {
                        selectedCount++;
                        FlaggedText h = new FlaggedText();
                        h.setText(tv.getText().toString());
                        hashTags.add(h);
                    }
                }
                // Accepts three to ten tags: for example, 2 shows explanation2 and 11 shows
                // explanation4, while 3 or 10 are submitted.
                if (selectedCount > 2 && selectedCount < 11) {
                    // Contact sync flags are set before the request, whether or not the save later
                    // succeeds.
                    um.setSyncContactNeed(HashTagInputActivity.this, true);
                    um.setSyncContactFirstTime(HashTagInputActivity.this, false);

                    HashTagInputActivity.this.submitHashTags(hashTags);
                }
                else {
                    if (selectedCount  <= 2) {
                        HashTagInputActivity.this.showErrorDialog(HashTagInputActivity.this.getString(R.string.hash_tag_input_explanation2));
                    }
                    else if (selectedCount >= 11) {
                        HashTagInputActivity.this.showErrorDialog(HashTagInputActivity.this.getString(R.string.hash_tag_input_explanation4));
                    }
                }

                // Dismissed as soon as submitHashTags returns, before its response arrives; the
                // response handler dismisses it again.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void showErrorDialog(String errorMsg) {
        // The confirm callback is empty, so pressing confirm triggers nothing beyond what the
        // dialog itself does.
        new InfoDialog(this, errorMsg, 1, new InfoDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
            }
        }).show();
    }
}
