/*
 * Collects a fork post on one screen: a subject, an explanation, an application amount capped by
 * the user's balance, hashtags, up to two links and a set of pictures, and then submits them to
 * the server. The hashtag strip, link slots and picture adapter each keep a Java list that must
 * stay in step with its views. Submitting runs as a chain: validate, confirm, upload each picture
 * in turn on a background thread while collecting the returned unique ids, and then register the
 * fork with those ids. The loading dialog stays up across the whole chain and is dismissed on
 * failure or once registration answers.
 */
package norraren.app.futurepia.messenger.activity.fork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.fork.ForkPictureAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.park.fork.ForkManager;
import norraren.app.futurepia.messenger.fork.model.ForkProfile;
import norraren.app.futurepia.messenger.fork.model.ForkUserInfo;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.ChatAccounts;
import norraren.app.futurepia.messenger.api.request.ChatBadge;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.InputDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Validator;
import norraren.app.futurepia.messenger.view.CustomFlowLayout;
import norraren.app.futurepia.messenger.view.HashTagTextView;

/**
 * Acts as its own focus listener for the text fields and as the picture adapter's action listener,
 * so that adding or tapping a picture opens the gallery from here.
 */
public class WriteForkActivity extends AppCompatActivity implements View.OnFocusChangeListener, ForkPictureAdapter.PictureActionListener
{

    /**
     * Only the ordinals are used: FIRST is 0 and SECOND is 1, which match the indices of the first
     * and second entries in the links list.
     */
    private enum LinkSlot { FIRST, SECOND }

    private LoadingDialog loadingDialog;
    private EditText subjectEdit;
    private EditText explainEdit;
    private EditText applyAmountEdit;
    private FrameLayout plusButton;
    private ImageView plusImage;
    private FrameLayout minusButton;
    private ImageView minusImage;
    private TextView applyAmountInfo;
    private TextView balanceText;
    private CustomFlowLayout hashTagLayout;
    /**
     * Stays null until loadBalance gets a successful response, so the amount watcher does not cap
     * the amount before then.
     */
    private BigDecimal balance;
    private ForkPictureAdapter pictureAdapter;
    /**
     * Holds the picture position between onPictureClick and onActivityResult, and goes back to -1
     * after every result so that a stale index is never reused.
     */
    private int pendingPictureIndex = -1;

    /**
     * Normalises the amount field on each edit: empty text becomes "0", the value is capped at the
     * balance, and the plus and minus images are enabled to match.
     */
    AmountTextWatcher amountWatcher = new AmountTextWatcher();
    private class AmountTextWatcher implements TextWatcher
    {
        /**
         * Holds the last text this watcher wrote back. Calling setText inside onTextChanged fires
         * the watcher again, and the equality check below ends that second pass.
         */
        private String _text;
        private EditText _editText;
        void setEditText(EditText editText) { _editText = editText; }
        @Override public void beforeTextChanged( CharSequence s, int a, int b, int c ) { }
        @Override public void onTextChanged( CharSequence s, int a, int b, int c ) {
            String text = _editText.getText().toString();
            // Without this return, the setText call below would re-enter the watcher with no end.
            if (text.equals(_text))
                return;
            // Clearing the field is treated as zero, so "0" is written back and the minus image is
            // disabled.
            if (text.isEmpty())
                text = "0";
            try {
                BigDecimal amount = new BigDecimal(text);
                // BigDecimal.equals compares scale as well as value, so only a plain zero such as
                // "0" takes this branch, while "0.0" falls through to the later branches.
                if (amount.equals( BigDecimal.ZERO ))
                {
                    plusImage.setEnabled(true);
                    minusImage.setEnabled(false);
                }
                else
                if (balance != null && amount.compareTo(balance) >= 0)
                {
                    // Reaching the balance exactly also disables plus. Example: with a balance of
                    // 20000, typing 25000 makes amount 20000, and the field is rewritten to
                    // "20000".
                    plusImage.setEnabled(false);
                    minusImage.setEnabled(true);
                    amount = balance;
                } else {
                    plusImage.setEnabled(true);
                    minusImage.setEnabled(true);
                }
                // The text is written back even when nothing was capped, and the cursor moves to
                // the end so typing can go on. Input such as "1,000" fails to parse and is only
                // logged, leaving the field as it is.
                text = amount.toString();
                _text = text;
                _editText.setText(text);
                _editText.setSelection(text.length());
            } catch (NumberFormatException ex){
                LogUtils.logConnectError( WriteForkActivity.this, "WriteForkActivity", ex, "NumberTextWatcher" );
            }
        }
        @Override public void afterTextChanged( Editable s ) { }
    }

    /**
     * Tag texts in the order they were added. Index i matches child i of the hashtag flow layout,
     * which removeHashTag relies on.
     */
    private List<String> hashTags = new LinkedList<String>();
    /**
     * Links entered by the user, at most two. Entry 0 shows in the first slot and entry 1 in the
     * second.
     */
    private List<String> links = new ArrayList<>();
    /**
     * Unique ids returned by the picture uploads, in upload order. startRegister clears it, and
     * uploadResponse compares its size with the picture count to know when every upload has
     * finished.
     */
    private List<String> uniqueIds = new ArrayList<>();

    /**
     * Rebuilds the two link rows from the list each time. Both rows are hidden first, then one is
     * shown per entry, so after a deletion any leftover row disappears. Input is disabled while
     * two links are held.
     */
    private void refreshLinkViews()
    {
        final EditText edit_input_link = findViewById(R.id.edit_input_link);
        final ImageView btn_add_link = findViewById(R.id.btn_add_link);
        final FrameLayout frame_link1 = findViewById(R.id.frame_link1);
        final TextView tv_link1 = findViewById(R.id.tv_link1);
        final FrameLayout frame_link2 = findViewById(R.id.frame_link2);
        final TextView tv_link2 = findViewById(R.id.tv_link2);

        frame_link1.setVisibility(View.GONE);
        frame_link2.setVisibility(View.GONE);
        for (int i = 0; i < links.size(); i ++)
        {
            if (i == 0) {
                frame_link1.setVisibility(View.VISIBLE);
                tv_link1.setText(links.get(i));
            }

            if (i == 1) {
                frame_link2.setVisibility(View.VISIBLE);
                tv_link2.setText(links.get(i));
            }
        }

        if(links.size() == 2){
            edit_input_link.setEnabled(false);
            btn_add_link.setEnabled(false);
        } else {
            edit_input_link.setEnabled(true);
            btn_add_link.setEnabled(true);
        }
    }

    /**
     * Must run after initViews, because it uses the fields set there. The amount watcher gets its
     * EditText before any typing can call onTextChanged.
     */
    private void bindListeners() {
        subjectEdit.setOnFocusChangeListener(this);
        explainEdit.setOnFocusChangeListener(this);
        applyAmountEdit.setOnFocusChangeListener(this);
        applyAmountEdit.addTextChangedListener(amountWatcher);
        amountWatcher.setEditText(applyAmountEdit);
        if (plusButton != null) {
            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Commas are removed before parsing. Setting the text runs the amount
                        // watcher, which caps the sum at the balance. An empty field does not
                        // parse and is only logged.
                        String text = applyAmountEdit.getText().toString().replace(",", "");
                        BigDecimal amount = new BigDecimal(text);
                        // Adds a fixed step of 100. Example: 9900 becomes 10000, the minimum
                        // amount that validateInput accepts.
                        BigDecimal sum = amount.add(new BigDecimal(100));
                        String strSum = sum.toString();
                        applyAmountEdit.setText(strSum);
                    } catch (NumberFormatException ex){
                        LogUtils.logException("WriteForkActivity", ex );
                    }
                }
            });
        }
        if (minusButton != null) {
            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String text = applyAmountEdit.getText().toString().replace(",", "");
                        BigDecimal amount = new BigDecimal(text);
                        // Subtracts 100 and floors the result at zero. Example: 50 becomes -50,
                        // which is raised to 0, and the watcher then disables the minus image.
                        BigDecimal sub = amount.subtract(new BigDecimal(100));
                        if (sub.compareTo(BigDecimal.ZERO) < 0)
                            sub = BigDecimal.ZERO;
                        String strSub = sub.toString();
                        applyAmountEdit.setText(strSub);
                    } catch (NumberFormatException ex){
                        LogUtils.logException("WriteForkActivity", ex);
                    }
                }
            });
        }
        // A debounced listener keeps rapid taps from opening more than one confirm dialog.
        findViewById(R.id.btn_application).setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onSafeClick(View v) {
                confirmRegister();
            }
        });

    }

    private void setBalanceText(String balance)
    {
        balanceText.setText(balance);
    }

    /**
     * Replaces the action bar content with a custom layout that has a back button and a title, and
     * hides the right-hand icon.
     */
    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // DISPLAY_SHOW_CUSTOM
        getSupportActionBar().setDisplayOptions(16);
        getSupportActionBar().setCustomView(R.layout.toolbar_activity_betting_type);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);
        View mCustomView = getSupportActionBar().getCustomView();
        // The custom view is stretched to match its parent so that it fills the toolbar.
        ViewGroup.LayoutParams params = mCustomView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mCustomView.setLayoutParams(params);


        View back = toolbar.findViewById(R.id.back);
        TextView tvTitle = toolbar.findViewById(R.id.title);

        View icoRight = toolbar.findViewById(R.id.ico_right);
        icoRight.setVisibility(View.GONE);

        tvTitle.setText(getResources().getString(R.string.fork_make));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows a one-button info dialog whose confirm does nothing beyond what the dialog does
     * itself. All validation errors on this screen are shown this way.
     */
    private void showMessage(String msg)
    {
        InfoDialog guide = new InfoDialog(WriteForkActivity.this, msg, 1, new InfoDialog.ConfirmListener(){
            @Override
            public void onConfirm() {

            }
        });
        guide.show();
    }

    /**
     * Uploads the picture at index on a new thread. The response listener then either starts the
     * next index or submits the fork, so the pictures upload one at a time and in order.
     */
    private void uploadPictures(List<String> list, int index) {
        String path = list.get(index);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rotatePath = AppUtils.rotateImage(WriteForkActivity.this, path);
                // When rotation yields an empty path, the thread ends with no upload and no
                // callback, so the chain stops at this picture.
                if(rotatePath.isEmpty())
                    return;
                // The upload request carries the user key as its name and the rotated file path as
                // its title.
                ForkUserInfo forkUserInfo = new ForkUserInfo();
                UserManager manager = new UserManager();
                forkUserInfo.setName(manager.getKey(WriteForkActivity.this));
                forkUserInfo.setTitle(rotatePath);

                ForkManager forkManager = new ForkManager();
                // The listener captures the same ForkManager, so it can read this call's request
                // state when the response comes back.
                forkManager.forkFileUpload(forkUserInfo, uploadResponse(forkManager, list, rotatePath, index));
            }
        }).start();
    }

    /**
     * Adds a tag view before the add button. The add button is always the last child, so it is
     * removed first, the tag is appended, and a new add button is appended after it. This keeps
     * the tags at child indices 0 to n-1 in line with the list. Duplicates are skipped exactly
     * (case-sensitive); the input dialog has already rejected case-insensitive ones.
     */
    private void addHashTag2(String tag)
    {
        if (hashTags.contains(tag))
            return;
        try {
            // Removes the current add button so that the new tag lands where it was.
            removeLastHashTagView();
            LayoutInflater inflater = (LayoutInflater) WriteForkActivity.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            final ConstraintLayout hashTagLayout = (ConstraintLayout) inflater.inflate(R.layout.view_fork_hashtag_text, null);
            final TextView tvHashTag = hashTagLayout.findViewById(R.id.tv_hash_tag);
            final ImageView btnDelHashTag = hashTagLayout.findViewById(R.id.btn_delete_hash_tag);
            CustomFlowLayout.FlowLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = AppUtils.dpToPx(WriteForkActivity.this, 7.0F);
            layoutParams.bottomMargin = AppUtils.dpToPx(WriteForkActivity.this, 7.0F);

            tvHashTag.setText(tag);
            hashTagLayout.setLayoutParams(layoutParams);

            btnDelHashTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetSoftInputMode();
                    String tag = tvHashTag.getText().toString();
                    removeHashTag(tag);
                }
            });

            // The tag view is added before the text is recorded, so the view index and the list
            // index grow together.
            this.hashTagLayout.addView(hashTagLayout);

            hashTags.add(tvHashTag.getText().toString());

            // Puts a fresh add button back at the end of the strip.
            addHashTagAddButton();

        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "addHashTag() : " + e.getMessage());
        }
    }


    /**
     * Adds one gallery path to the adapter unless the file is larger than 104857600 bytes (100 ×
     * 1024 × 1024). A missing file reports length 0 and passes this check.
     */
    private void addPicture2(String path)
    {
        try {
            LogUtils.logDebug( "WriteForkActivity", "selectedPath : " + path );

            if ( new File( path ).length() > 104857600L ) {
                InfoDialog guide = new InfoDialog(WriteForkActivity.this, getResources().getString(R.string.gallery_large_size_file), 1, null);
                guide.show();
            } else {
                pictureAdapter.addPicture(path);
            }
        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "addPicture() : " + e.getMessage());
        }
    }

    /**
     * Replaces the picture at pictureIndex under the same size limit as addPicture2. The default
     * index of -1 means no picture was tapped, and that case returns early.
     */
    private void changePicture2(String path, int pictureIndex)
    {
        if( pictureIndex < 0 )
            return ;
        try {
            LogUtils.logDebug( "WriteForkActivity", "selectedPath : " + path );
            if ( new File( path ).length() > 104857600L ) {
                InfoDialog guide = new InfoDialog(WriteForkActivity.this, getResources().getString(R.string.gallery_large_size_file), 1, null);
                guide.show();
            } else {
                pictureAdapter.replacePicture(path, pictureIndex);
            }
        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "changePicture() : " + e.getMessage());
        }
    }

    /**
     * Returns true only for non-empty text in which AppUtils.containsUrl finds a URL. Otherwise it
     * shows the matching message and returns false.
     */
    private boolean isValidLink(String link)
    {
        // 링크가 비어있는 경우
        if(link.isEmpty()) {
            showMessage(getString(R.string.fork_register_empty_link));
        } else if(!AppUtils.containsUrl(link)) {
            showMessage(getString(R.string.fork_register_error_link));
        } else
            return true;
        return false;
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure. A parse error in any
     * field is only logged and returns false with no message.
     */
    private boolean validateInput()
    {
        try {
            String subject = subjectEdit.getText().toString();
            subject = subject.trim();
            // Spaces and newlines are not counted. For example, "a b c d e f g h i j" leaves 10
            // characters and passes the at-least-10 check.
            subject = subject.replace(" ", "");
            subject = subject.replace("\n", "");

            if(subject.length() < 10) {
                showMessage(getString(R.string.fork_register_error_subject));
                return false;
            }

            String explain = explainEdit.getText().toString();
            explain = explain.trim();
            explain = explain.replace(" ", "");
            explain = explain.replace("\n", "");

            if(explain.length() < 10) {
                showMessage(getString(R.string.fork_register_error_explain));
                return false;
            }

            // At least one hashtag is required.
            if(hashTags != null && hashTags.size() == 0) {
                showMessage(getString(R.string.fork_register_error_tag));
                return false;
            }

            // Commas are removed so that formatted input parses. An empty field gets its own
            // message, unlike other text that does not parse.
            String strAmount = applyAmountEdit.getText().toString().replace(",", "");
            if(strAmount.isEmpty()) {
                showMessage(getString(R.string.fork_register_error_application_fee));
                return false;
            }

            // Example: "9,999" becomes 9999, which is below 10000, so the minimum-amount guide is
            // shown.
            BigDecimal applyAmount = new BigDecimal(strAmount);
            // 신청금액이 10,000보다 작으면
            BigDecimal mustAppyAmount = new BigDecimal(10000);
            if(applyAmount.compareTo(mustAppyAmount) < 0) {
                String bettingAmount = AppUtils.formatNumber(10000);
                String msg = String.format(getResources().getString(R.string.fork_apply_min_amount_guide), bettingAmount);
                showMessage(msg);
                return false;
            }
        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "## checkValidation() : " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Hides the keyboard, validates, and asks for confirmation. Only the right-hand button goes on
     * to startRegister.
     */
    private void confirmRegister()
    {
        resetSoftInputMode();

        if(validateInput()) {
            ConfirmDialog confirm = new ConfirmDialog( WriteForkActivity.this, R.string.fork_register_fork
                    , ConfirmDialog.Visibility.VISIBLE
                    , new ConfirmDialog.LeftClickListener(){
                @Override
                public void onLeftClick() {

                }
            }, new ConfirmDialog.RightClickListener(){
                @Override
                public void onRightClick() {
                    startRegister();
                }
            });

            confirm.show();
        }
    }

    /**
     * Removes the link at a slot index and redraws the rows. An index with no entry, such as 1
     * when only one link is held, throws inside the try and is only logged, so the list stays
     * unchanged.
     */
    private void deleteLink2(int index) {
        try {
            if(links != null && links.size() > 0) {
                links.remove(index);
                refreshLinkViews();
            }
        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "deleteLink() : " + e.getMessage());
        }
    }

    /**
     * Builds the listener for one picture upload. The picture list, the uploaded file's path and
     * its index are passed along so that the next step can be chosen.
     */
    private ResponseListener uploadResponse(ForkManager forkManager, List<String> list, String pictureForkPath, int index) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    CmdParam cmd = forkManager.getRequest();
                    if(cmd.handleResponse(WriteForkActivity.this, jsonObj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Ids are appended in upload order. When the count equals the picture
                        // count, every picture is done. Example: with 3 pictures, the third
                        // success makes the size 3 and submitFork runs. Otherwise index + 1 is
                        // uploaded.
                        String unique_id = (String) cmd.getResult().getValue("unique_id");
                        uniqueIds.add(unique_id);

                        // 앱 패키지 경로에 있는 파일이면 삭제
                        if(pictureForkPath.contains(getPackageName())) {
                            AppUtils.deleteLocalFile(pictureForkPath);
                        }

                        LogUtils.logDebug("WriteForkActivity", "[Dana] picture path = " + pictureForkPath + ", getPackageName = " + getPackageName());

                        // 모든 이미지가 업로드되면 등록, 아니면 다음 이미지 업로드
                        if (list.size() == uniqueIds.size())
                            submitFork();
                        else
                            uploadPictures(list, index + 1);
                    } else if ( loadingDialog != null ) {
                        loadingDialog.dismiss();
                    }
                } catch( Exception e ){
                    // The loading dialog is dismissed when an exception occurs or when
                    // handleResponse rejects the response.
                    if ( loadingDialog != null )
                        loadingDialog.dismiss();
                    LogUtils.logConnectError(WriteForkActivity.this, "WriteForkActivity", e, "forkFileUploadHandler");
                }
            }
        };
    }

    // 잔고 가져오기
    private void loadBalance()
    {
        // Asks for the user's account block with the stored key. On success, the balance is parsed
        // into a BigDecimal and shown as the server's string.
        UserManager manager = new UserManager();
        ChatBadge badge = new ChatBadge();
        badge.setKey(manager.getKey(WriteForkActivity.this));

        manager.getMyAccountBlock(badge, new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                try {
                    CmdParam cmd = manager.getHttpRequest();
                    if (cmd.handleResponse(WriteForkActivity.this, jsonObj, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        ChatAccounts result = (ChatAccounts) cmd.getResult().getValue("user_block_info");
                        // From here on the amount watcher caps input at this value. A value that
                        // does not parse lands in the catch, and the balance text is reset to
                        // zero.
                        balance = new BigDecimal(result.getBalance());
                        setBalanceText(result.getBalance());
                    }
                } catch( Exception e ) {
                    LogUtils.logConnectError( WriteForkActivity.this, "WriteForkActivity", e, "getSNACBalance()" );
                    // 잔고를 요청하던 중 문제가 생긴 경우
                    if (balanceText != null)
                        balanceText.setText(R.string.common_num_zero);
                }
            }
        });
    }

    /**
     * Starts the submit chain. Clearing the ids first means a retry does not count uploads from an
     * earlier attempt.
     */
    private void startRegister()
    {
        // The loading dialog is dismissed only when a step fails or registration answers.
        loadingDialog.show();
        uniqueIds.clear();
        List<String> list = pictureAdapter.getPictures();
        if(list != null && list.size() > 0) {
            uploadPictures(list, 0);
        } else {
            submitFork();

        }
    }

    /**
     * Sets the window's soft-input state to always hidden. It is called before dialogs and after
     * tag or link input.
     */
    private void resetSoftInputMode()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Looks up the views and creates the loading dialog and picture adapter. Later setup steps and
     * the listeners all rely on these fields.
     */
    private void initViews()
    {
        loadingDialog = new LoadingDialog(this);
        subjectEdit = (EditText) findViewById(R.id.edit_subject);
        explainEdit = (EditText) findViewById(R.id.edit_explain);
        balanceText = (TextView) findViewById(R.id.tv_my_balance);
        applyAmountEdit = (EditText) findViewById(R.id.edit_apply_amount);
        plusButton = (FrameLayout) findViewById(R.id.btn_plus);
        plusImage = (ImageView) findViewById(R.id.iv_plus);
        minusButton = (FrameLayout) findViewById(R.id.btn_minus);
        minusImage = (ImageView) findViewById(R.id.iv_minus);
        // The field starts empty, which the watcher treats as 0, so minus starts disabled.
        minusImage.setEnabled(false);
        applyAmountInfo = (TextView) findViewById(R.id.tv_apply_amount_info);
        String bettingAmount = AppUtils.formatNumber(10000);
        String msg = String.format(getResources().getString(R.string.fork_apply_min_amount_guide), bettingAmount);
        applyAmountInfo.setText(msg);

        hashTagLayout = findViewById(R.id.layout_hashtags);
        // The pictures scroll in a horizontal row.
        pictureAdapter = new ForkPictureAdapter(WriteForkActivity.this, 5);
        RecyclerView rvForkPicture = findViewById(R.id.rv_fork_picture);
        rvForkPicture.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvForkPicture.setAdapter(pictureAdapter);
        rvForkPicture.setHasFixedSize(false);
    }

    // Fork 작성하기
    private void submitFork() {

        try {
            // Builds the registration request. The field values go into ForkProfile setters as
            // they stand: the subject into setNickname, the explanation into setEmail, and the
            // amount without commas into setName.
            ForkProfile req = new ForkProfile();

            UserManager manager = new UserManager();
            String pk_id = manager.getKey(WriteForkActivity.this);
            req.setUserId(pk_id);
            req.setNickname(subjectEdit.getText().toString());
            req.setEmail(explainEdit.getText().toString());
            req.setName(applyAmountEdit.getText().toString().replace(",", ""));

            // hashtag
            if(hashTags != null && hashTags.size() > 0) {
                // Hashtags go into setPhone as a JSON array string, and "[]" is sent when there
                // are none. Picture ids go into setMemo the same way.
                JSONArray tags = new JSONArray(hashTags);
                req.setPhone(tags.toString());
            } else
                req.setPhone("[]");

            // 이미지
            if(uniqueIds != null && uniqueIds.size() > 0) {
                JSONArray picture = new JSONArray(uniqueIds);
                req.setMemo(picture.toString());
                LogUtils.logDebug("WriteForkActivity", "[Dana] uniqueId = " + picture.toString());
            } else {
                req.setMemo("[]");
            }

            // 링크
            if(links != null && links.size() > 0) {
                // The first link goes into setTag and the second into setUrl. With no links,
                // neither is set.
                for (int i = 0; i < links.size(); i++) {
                    if (i == 0)
                        req.setTag(links.get(i));
                    if (i == 1)
                        req.setUrl(links.get(i));
                }
            }

            // 주소
            req.setAddress(manager.getPwCrypto(WriteForkActivity.this));

            // Any exception while building or sending the request dismisses the loading dialog and
            // is logged, which ends the chain.
            ForkManager forkManager = new ForkManager();
            forkManager.registerFork(req, registerResponse(forkManager));

        } catch ( Exception e ) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            LogUtils.logConnectError(WriteForkActivity.this, "WriteForkActivity", e, "goWriteFork");
        }
    }

    /**
     * Handles the registration reply. On success it shows a completion dialog whose confirm closes
     * this screen.
     */
    private ResponseListener registerResponse(ForkManager forkManager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                // The dialog is dismissed before the reply is checked, so it closes on success and
                // on failure alike.
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                try {
                    CmdParam cmd = forkManager.getRequest();
                    if (cmd.handleResponse(WriteForkActivity.this, jsonObj, CmdParam.ResultTiming.WHEN_SUCESS, true)){
                        InfoDialog infoDialog = new InfoDialog( WriteForkActivity.this, R.string.fork_register_complete, 0, new InfoDialog.ConfirmListener()
                        {
                            @Override
                            public void onConfirm()
                            {
                                finish();
                            }
                        });
                        infoDialog.show();
                    }
                } catch( Exception e ) {
                    LogUtils.logConnectError(WriteForkActivity.this, "WriteForkActivity", e, "registerForkHandler");
                }
            }
        };
    }

    /**
     * Removes a tag by finding its list index and removing the view at that same child index. This
     * works only because tag views sit before the add button in the order they were added.
     */
    private void removeHashTag(String tag) {
        int index = hashTags.indexOf(tag);
        if (index > -1) {
            // Skips the removal when the layout has fewer children than the index, so that
            // getChildAt is never given a position with no view.
            if (hashTagLayout.getChildCount() - 1 < index)
                return;
            hashTagLayout.removeView(hashTagLayout.getChildAt(index));
            hashTags.remove(index);
        }
    }

    /**
     * Removes the last child of the strip, which is the add button whenever addHashTag2 calls it.
     */
    private void removeLastHashTagView()
    {
        int index = hashTagLayout.getChildCount() - 1;
        hashTagLayout.removeView(hashTagLayout.getChildAt(index));
    }

    /**
     * Appends the add-tag button to the end of the strip. It runs once in onCreate and again after
     * each tag is added.
     */
    private void addHashTagAddButton() {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            ConstraintLayout hashTagLayout = (ConstraintLayout) inflater.inflate(R.layout.view_fork_hashtag_add_btn, null);
            CustomFlowLayout.FlowLayoutParams layoutParams = new CustomFlowLayout.FlowLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = AppUtils.dpToPx(WriteForkActivity.this, 7.0F);
            hashTagLayout.setLayoutParams(layoutParams);

            HashTagTextView tvHashTag = hashTagLayout.findViewById(R.id.tv_add_hash_tag);
            tvHashTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No more tags can be added once 1000 are held.
                    if (hashTags.size() >= 1000) {
                        AppUtils.showToast(WriteForkActivity.this, getString(R.string.hashtag_menu_add_limit_error_msg));
                        return;
                    }

                    InputDialog dialog = new InputDialog( WriteForkActivity.this
                            , getString(R.string.hashtag_menu_add_message_box_ment, 10)
                            , getString(R.string.input_text)
                            , new InputDialog.CancelListener() {
                        @Override
                        public void onCancel()
                        {
                            resetSoftInputMode();
                        }
                    }
                            , new InputDialog.InputListener() {
                        @Override
                        public void onInput( String text )
                        {
                            // Checks for a duplicate case-insensitively and ignoring outer spaces,
                            // so "#Cat" matches an existing "#cat".
                            boolean bRet = false;
                            for( String tag : hashTags ) {
                                if( tag.trim().toLowerCase().equals(text.trim().toLowerCase()) ) {
                                    bRet = true;
                                    break;
                                }
                            }
                            // Rules in order: not a duplicate, starts with '#', not '#' alone, no
                            // spaces, and at most 11 characters including '#' (10 after it). Only
                            // then does Validator.isValidTag decide whether the tag is added.
                            if( bRet )
                                showMessage(getString(R.string.hashtag_menu_add_btn_vali_msg_dupl_str));
                            else if( text.trim().isEmpty() || text.trim().charAt(0) != '#' )
                                showMessage(getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_start_char));
                            else if( text.trim().length() == 1 ) {
                                // Text made only of '#' is turned down here.
                                showMessage(getString(R.string.tag_recommend_no_hash_tag));
                            }
                            else if( text.contains( " " ) )
                                showMessage(getString(R.string.hashtag_menu_add_btn_vali_msg_wrong_contain_space_char));
                            else if( text.trim().length() > 11 )
                                // 태그는 %d자 이하로 작성해야 합니다.
                                showMessage(getString(R.string.hashtag_menu_add_btn_vali_msg_over_limit_len, 10));
                            else if( Validator.isValidTag( text ) ) {
                                // The untrimmed text is passed on. It has no spaces at this point
                                // because the space check above has already run.
                                addHashTag2( text );
                            }
                            // Runs after every input, whether or not the tag was accepted.
                            resetSoftInputMode();
                        }
                    }
                    );
                    // The dialog opens with default text and the cursor at its end, so typing
                    // continues after it.
                    dialog.setInputText( getString( R.string.hashtag_menu_add_view_default_text ) );
                    dialog.placeCursorAtEnd();
                    dialog.show();
                }
            });

            this.hashTagLayout.addView(hashTagLayout);
        } catch (Exception e) {
            LogUtils.logDebug("WriteForkActivity", "setHashTag() : " + e.getMessage());
        }
    }

    /**
     * Wires the link add button and the two delete buttons. Adding needs valid text and fewer than
     * two links, and it clears the input field.
     */
    private void bindLinkButtons()
    {
        final EditText edit_input_link = findViewById(R.id.edit_input_link);
        final ImageView btn_add_link = findViewById(R.id.btn_add_link);

        btn_add_link.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onSafeClick(View v) {
                String link = edit_input_link.getText().toString();
                // Invalid input shows a message and keeps the typed text in the field for editing.
                if(!isValidLink(link)) return;

                resetSoftInputMode();
                edit_input_link.setText("");
                // The size check stops a third link even when the button was not yet disabled.
                if (links != null && links.size() < 2 && !link.isEmpty()) {
                    links.add(link);
                    refreshLinkViews();
                }
            }
        });

        findViewById(R.id.btn_del_link1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each delete button removes the entry for its own slot index.
                deleteLink2(LinkSlot.FIRST.ordinal());
            }
        });
        findViewById( R.id.btn_del_link2 ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLink2(LinkSlot.SECOND.ordinal());
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Mirrors focus into the view's selected state for the three text fields.
        v.setSelected(hasFocus);
    }

    @Override
    public void onAddPicture() {
        // Opens the gallery for one picture with request code 2. onActivityResult then adds it as
        // a new picture.
        Intent gallery = new Intent( WriteForkActivity.this, GalleryActivity.class );
        gallery.putExtra( "GALLERY_MAX_SELECT", 1 );
        gallery.putExtra( "GALLERY_TYPE", 2 );
        startActivityForResult( gallery, 2 );
    }

    @Override
    public void onPictureClick(int position)
    {
        // Remembers which picture to replace, then opens the same gallery with request code 22.
        pendingPictureIndex = position;
        Intent gallery = new Intent( WriteForkActivity.this, GalleryActivity.class );
        gallery.putExtra( "GALLERY_MAX_SELECT", 1 );
        gallery.putExtra( "GALLERY_TYPE", 2 );
        startActivityForResult( gallery, 22 );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // The results are read only when the gallery returns RESULT_OK with data, and only the
        // first returned path is used.
        if( resultCode == RESULT_OK ) {
            if ( requestCode == 2 ) {
                if ( data != null ) {
                    ArrayList<String> result = data.getStringArrayListExtra( "GALLERY" );
                    if ( result.size() > 0 )
                        addPicture2( result.get( 0 ) );
                }
            }
            else
            if( requestCode == 22 ) {
                if( data != null ) {
                    ArrayList<String> result = data.getStringArrayListExtra( "GALLERY" );
                    if( result.size() > 0 )
                        changePicture2( result.get( 0 ), pendingPictureIndex );
                }
            }
        }

        // Reset after every result, including a cancel, so that a later add cannot replace an old
        // slot.
        pendingPictureIndex = -1;
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Setup order matters: initViews sets the fields that loadBalance, the link buttons, the
        // add-tag button and bindListeners all use.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_write_fork );

        setupToolbar();

        initViews();

        loadBalance();

        bindLinkButtons();

        addHashTagAddButton();

        bindListeners();
    }

    @Override
    protected void onDestroy()
    {
        // Releases views, the watcher, the lists and the adapter. Callbacks that arrive later
        // check loadingDialog and balanceText for null before using them.
        super.onDestroy();
        subjectEdit = null;
        explainEdit = null;
        applyAmountEdit = null;
        plusButton = null;
        plusImage = null;
        minusButton = null;
        minusImage = null;
        applyAmountInfo = null;
        balanceText = null;
        hashTagLayout = null;
        amountWatcher = null;
        if (uniqueIds != null) {
            uniqueIds.clear();
            uniqueIds = null;
        }

        if (links != null) {
            links.clear();
            links = null;
        }

        if (hashTags != null) {
            hashTags.clear();
            hashTags = null;
        }
        if (pictureAdapter != null) {
            pictureAdapter.clear();
            pictureAdapter = null;
        }
        loadingDialog = null;
    }
}
