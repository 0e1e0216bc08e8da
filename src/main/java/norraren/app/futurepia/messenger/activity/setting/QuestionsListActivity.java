/*
 * Screen for writing a support question with up to three attached images and for browsing the
 * user's earlier questions, switched by two tabs. onCreate sets up the toolbar, then the views and
 * loading dialog, then the listeners, then fetches the question list. Attachment paths stay packed
 * from the first slot: picking fills the lowest empty slot, and deleting shifts later images
 * forward. Sending asks for confirmation, uploads the images one at a time while collecting their
 * returned ids in uniqueIds, registers the question with those ids, then reloads the list, which
 * also clears the form and dismisses the loading dialog.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.common.GalleryActivity;
import norraren.app.futurepia.messenger.adapter.QuestionsListAdapter;
import norraren.app.futurepia.messenger.dialog.ConfirmDialog;
import norraren.app.futurepia.messenger.dialog.InfoDialog;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.model2.SelectionSet;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.network.ParamMap;
import norraren.app.futurepia.messenger.info.InfoManager;
import norraren.app.futurepia.messenger.network.password.body.GroupRecord;
import norraren.app.futurepia.messenger.network.password.body.LocaleRecord;
import norraren.app.futurepia.messenger.network.password.body.PairRecord;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class QuestionsListActivity extends AppCompatActivity implements View.OnClickListener
{

    private Toolbar toolbar                           = null;
    private LoadingDialog progressDialog = null;
    private InfoDialog messageDialog   = null;
    private TextView      questionTab                 = null;
    private TextView      questionContentsTab         = null;
    private ScrollView    questionLayout              = null;
    private LinearLayout  questionListLayout          = null;
    private EditText      questionInput               = null;
    /**
     * The slot views are package-visible because ImageLoadListener and ImageResetClickListener
     * show, hide and reset them by slot number.
     */
    ImageView   firstImageView                  = null;
    ImageView   secondImageView                 = null;
    ImageView   thirdImageView                  = null;
    /**
     * Each slot layout is the frame around an image; it becomes visible once Glide has loaded a
     * picture into the slot, or when a delete shifts an image into it.
     */
    View        firstImageLayout                = null;
    View        secondImageLayout               = null;
    View        thirdImageLayout                = null;
    ImageView   firstDeleteButton               = null;
    ImageView   secondDeleteButton              = null;
    ImageView   thirdDeleteButton               = null;
    private FrameLayout         sendButton        = null;
    private RecyclerView        questionRecycler  = null;
    private QuestionsListAdapter questionAdapter = null;
    /**
     * Holds the last fetched question list; each successful fetch replaces it.
     */
    private ArrayList<SelectionSet> myQuestions     = null;
    /**
     * A null path marks an empty slot. Picking and deleting keep the three packed from the front,
     * so secondImagePath is only set while firstImagePath is, and thirdImagePath only while both
     * are.
     */
    private String                  firstImagePath  = null;
    private String                  secondImagePath = null;
    private String                  thirdImagePath  = null;
    /**
     * Upload ids returned by the server, in upload order; cleared at the start of each submission
     * and read by registerQuestion.
     */
    private List<String>            uniqueIds       = null;

    /**
     * Names the slot whose upload is in flight, so the upload handler knows which slot to try
     * next.
     */
    public enum UploadStep
    {
        FIRST,
        SECOND,
        THIRD
    }

    /**
     * true shows the compose tab and false the list tab; the two labels swap text and background
     * colors, so the selected one gets Color_99 text on Color_03. The keyboard is hidden only when
     * switching to the list.
     */
    private void selectTab(boolean selectedQuestion)
    {
        if (selectedQuestion)
        {
            questionTab.setTextColor(getResources().getColor(R.color.Color_99));
            questionTab.setBackground(getResources().getDrawable(R.color.Color_03));

            questionContentsTab.setTextColor(getResources().getColor(R.color.Color_03));
            questionContentsTab.setBackground(getResources().getDrawable(R.color.Color_99));

            questionLayout.setVisibility(View.VISIBLE);
            questionListLayout.setVisibility(View.GONE);
        } else
        {
            hideKeyboard();
            questionContentsTab.setTextColor(getResources().getColor(R.color.Color_99));
            questionContentsTab.setBackground(getResources().getDrawable(R.color.Color_03));

            questionTab.setTextColor(getResources().getColor(R.color.Color_03));
            questionTab.setBackground(getResources().getDrawable(R.color.Color_99));

            questionLayout.setVisibility(View.GONE);
            questionListLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the toolbar content with toolbar_layout_default stretched to the full bar, sets its
     * title, and makes its back view close the activity.
     */
    private void setupToolbar()
    {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        View mCustomView = getSupportActionBar().getCustomView();

        ViewGroup.LayoutParams layoutParams = mCustomView.getLayoutParams();
        layoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mCustomView.setLayoutParams(layoutParams);

        TextView title  = toolbar.findViewById(R.id.title);
        View     toback = toolbar.findViewById(R.id.back);
        title.setText(R.string.setting_menu_1_question);
        toback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void showMessageDialog(String message)
    {
        // The confirm callback is empty, so the dialog only informs; the reference is kept in
        // messageDialog until onDestroy clears it.
        messageDialog = new InfoDialog(this, message, 1, new InfoDialog.ConfirmListener()
        {
            @Override
            public void onConfirm()
            {

            }
        });
        messageDialog.show();
    }

    // Attached images are uploaded one after another; the question is registered after the last one.
    private void uploadImageFile(final String path, final String content, final UploadStep step)
    {
        // rotateImage gives the path to upload; an empty result ends the whole submission here,
        // dismissing the loading dialog without registering the question.
        final String newPath = AppUtils.rotateImage(this, path);
        if (newPath.isEmpty())
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
            return;
        }

        PairRecord pairRecord = new PairRecord();
        // The upload record pairs the session key with the file to send.
        pairRecord.setLeft(new UserManager().getKey(this));
        pairRecord.setRight(newPath);

        InfoManager infoManager = new InfoManager();
        // The handler receives this InfoManager so it can read the request's parsed result once
        // the response arrives.
        infoManager.questionFileUpload(pairRecord, createUploadHandler(infoManager, newPath, content, step));
    }

    private ResponseListener createUploadHandler(final InfoManager infoManager, final String newPath, final String content, final UploadStep step)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    CmdParam request = infoManager.getRequest();
                    // handleResponse with WHEN_SUCESS decides success; when it returns false the
                    // chain stops and only the loading dialog is dismissed, so the question is not
                    // registered.
                    if (request.handleResponse(QuestionsListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        ParamMap result  = request.getResult();
                        // Each upload adds one id. With two attached images the list holds the
                        // first image's id and then the second's, and registerQuestion sends them
                        // in that order.
                        String   uniqId = (String) result.get("unique_id");
                        uniqueIds.add(uniqId);

                        // Only paths that contain the package name are deleted after upload; other
                        // paths are left in place.
                        if (newPath.contains(getPackageName()))
                        {
                            AppUtils.deleteLocalFile(newPath);
                        }

                        // The next slot's path is read when the response arrives. With paths A and
                        // B and no third, FIRST uploads A, SECOND uploads B, and SECOND then finds
                        // no third path and registers.
                        switch (step)
                        {
                            case FIRST:
                                if (secondImagePath != null && !secondImagePath.isEmpty())
                                {
                                    uploadImageFile(secondImagePath, content, UploadStep.SECOND);
                                } else
                                {
                                    registerQuestion(content);
                                }
                                break;
                            case SECOND:
                                if (thirdImagePath != null && !thirdImagePath.isEmpty())
                                {
                                    uploadImageFile(thirdImagePath, content, UploadStep.THIRD);
                                } else
                                {
                                    registerQuestion(content);
                                }
                                break;
                            case THIRD:
                                registerQuestion(content);
                                break;
                        }
                    } else
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e)
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    LogUtils.logConnectError(getApplicationContext(), "QuestionsListActivity", e, "uploadImgFileHandler");
                }
            }
        };
    }

    /**
     * Rejects files over 100 * 1024 * 1024 = 104,857,600 bytes with a dialog and otherwise loads
     * the image into the given slot. File.length is 0 for a file that does not exist, so such a
     * path passes the check and is left to Glide's failure handling.
     */
    private void addPicture3(String selectedPath, ImageView imageView, int position)
    {
        try
        {

            LogUtils.logDebug("QuestionsListActivity", "selectedPath : " + selectedPath);
            File file = new File(selectedPath);
            long size = file.length();
            if (size > 100 * 1024 * 1024)
            {
                new InfoDialog(this, getResources().getString(R.string.gallery_large_size_file), 1, null).show();
            } else
            {
                loadImage(selectedPath, imageView, position);
            }
        } catch (Exception e)
        {
            LogUtils.logDebug("QuestionsListActivity", "addPicture() : " + e.getMessage());
        }
    }

    private void submitQuestion()
    {
        // The text is trimmed, so input of only spaces counts as empty and shows a prompt instead
        // of submitting.
        final String content = questionInput.getText().toString().trim();
        if (content.isEmpty())
        {
            showMessageDialog(getString(R.string.setting_menu_question_input_contents));
            return;
        }

        hideKeyboard();

        new ConfirmDialog(this,
                R.string.one_vs_one_question_regist_question, ConfirmDialog.Visibility.VISIBLE,
                new ConfirmDialog.LeftClickListener()
                {
                    // The left button cancels; nothing is sent.
                    @Override
                    public void onLeftClick()
                    {

                    }
                },
                new ConfirmDialog.RightClickListener()
                {
                    @Override
                    public void onRightClick()
                    {
                        // From here the loading dialog stays up until the chain ends: failure
                        // handlers dismiss it, and on success the finally block in
                        // createMyQuestionsHandler does.
                        if (progressDialog != null)
                        {
                            progressDialog.show();
                        }

                        // Clearing first keeps ids from an earlier failed attempt out of this
                        // question.
                        uniqueIds.clear();
                        // Only the first slot is checked, which relies on paths being packed from
                        // the front: with no first image there are no images at all.
                        if (firstImagePath != null && !firstImagePath.isEmpty())
                        {
                            uploadImageFile(firstImagePath, content, UploadStep.FIRST);
                        } else
                        {
                            registerQuestion(content);
                        }
                    }
                }
        ).show();
    }

    /**
     * Request code 2 is the one onActivityResult handles; it reads the slot back from the result
     * under TARGET_IMAGE_VIEW_POSITION.
     */
    private void openGallery(int position)
    {
        Intent intent = new Intent(QuestionsListActivity.this, GalleryActivity.class);
        intent.putExtra("GALLERY_MAX_SELECT", 1);
        intent.putExtra("GALLERY_TYPE", 2);
        intent.putExtra("GALLERY_TARGET_IMAGE_VIEW_POSITION", position);
        startActivityForResult(intent, 2);
    }

    /**
     * isSend is false for the first load and true after a question is registered, when the handler
     * also clears the form. progressDialog is used without a null check, so initViews must have
     * run first.
     */
    private void loadMyQuestions(final boolean isSend)
    {
        LocaleRecord locale = new LocaleRecord();
        UserManager  user   = new UserManager();
        InfoManager  info   = new InfoManager();

        locale.setLocale(user.getKey(this));

        // During a submission the dialog is already showing, so it is not shown a second time.
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }

        info.getMyQuestion(locale, createMyQuestionsHandler(info, isSend));
    }

    private ResponseListener createMyQuestionsHandler(final InfoManager info, final boolean isSend)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    CmdParam request = info.getRequest();
                    if (request.handleResponse(QuestionsListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        ParamMap result    = request.getResult();
                        Object   questions = result.get("questions");
                        // castList turns the questions value into SelectionSet items; a null or
                        // empty result shows the no-data text instead of the list.
                        myQuestions = AppUtils.castList(questions, SelectionSet.class);

                        if (myQuestions != null && myQuestions.size() > 0)
                        {
                            questionRecycler.setVisibility(View.VISIBLE);
                            questionAdapter.setItems(myQuestions);
                            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
                        } else
                        {
                            questionRecycler.setVisibility(View.GONE);
                            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
                        }

                        // After a successful send, all three slots, their paths and the text box
                        // are reset, then the success message is shown.
                        if (isSend)
                        {

                            thirdImageLayout.setVisibility(View.GONE);
                            thirdDeleteButton.setVisibility(View.GONE);
                            thirdImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                            secondImageLayout.setVisibility(View.GONE);
                            secondDeleteButton.setVisibility(View.GONE);
                            secondImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                            firstImageLayout.setVisibility(View.GONE);
                            firstDeleteButton.setVisibility(View.GONE);
                            firstImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                            firstImagePath = null;
                            secondImagePath = null;
                            thirdImagePath = null;

                            questionInput.setText("");

                            showMessageDialog(getString(R.string.setting_menu_question_regist_result));
                        }
                    }
                } catch (Exception e)
                {
                    LogUtils.logConnectError(getApplicationContext(), "QuestionsListActivity", e, "getMyQuestionHandler");
                } finally
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                }
            }
        };
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(questionInput.getWindowToken(), 0);
    }

    /**
     * Binds every view field, builds the list adapter and the loading dialog, and sizes the six
     * slot views; it must run before setListeners and loadMyQuestions, which use these fields.
     */
    private void initViews()
    {
        questionTab = findViewById(R.id.tv_question);
        questionTab.setOnClickListener(this);

        questionContentsTab = findViewById(R.id.tv_question_contents);
        questionContentsTab.setOnClickListener(this);

        questionLayout = findViewById(R.id.layout_question);
        questionListLayout = findViewById(R.id.layout_question_list);

        questionInput = findViewById(R.id.edit_input_question);

        firstImageView = findViewById(R.id.iv_attached_img_first);
        secondImageView = findViewById(R.id.iv_attached_img_second);
        thirdImageView = findViewById(R.id.iv_attached_img_third);

        firstImageLayout = findViewById(R.id.v_attached_img_first);
        secondImageLayout = findViewById(R.id.v_attached_img_second);
        thirdImageLayout = findViewById(R.id.v_attached_img_third);

        firstDeleteButton = findViewById(R.id.btn_delete_iv_first);
        secondDeleteButton = findViewById(R.id.btn_delete_iv_second);
        thirdDeleteButton = findViewById(R.id.btn_delete_iv_third);

        sendButton = findViewById(R.id.btn_send);

        // The adapter starts with an empty list so the recycler can be attached before the first
        // fetch returns.
        myQuestions = new ArrayList<>();
        questionAdapter = new QuestionsListAdapter();
        questionAdapter.setItems(myQuestions);
        questionRecycler = findViewById(R.id.recycler_question_contents);
        questionRecycler.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        questionRecycler.setLayoutManager(layoutManager);
        questionRecycler.setAdapter(questionAdapter);
        questionRecycler.setNestedScrollingEnabled(false);
        questionRecycler.setHasFixedSize(false);
        // Keeps up to 20 recycled views of the view type the adapter reports for position 0.
        questionRecycler.getRecycledViewPool().setMaxRecycledViews(questionAdapter.getItemViewType(0), 20);

        progressDialog = new LoadingDialog(this);

        Display display = getWindowManager().getDefaultDisplay();
        Point   size    = new Point();
        display.getSize(size);
        // 52 dp of margins and gaps are subtracted from the screen width before it is split into
        // three equal squares. If the screen is 1080 px wide and the margin converts to 156 px,
        // each slot is (1080 - 156) / 3 = 308 px.
        int marginDp = 16 + 16 + 10 + 10;
        int marginPx = AppUtils.dpToPx(getApplicationContext(), marginDp);
        int imageSize = (size.x - marginPx) / 3;

        setSquareSize(firstImageView, imageSize);
        setSquareSize(secondImageView, imageSize);
        setSquareSize(thirdImageView, imageSize);
        setSquareSize(firstImageLayout, imageSize);
        setSquareSize(secondImageLayout, imageSize);
        setSquareSize(thirdImageLayout, imageSize);

        // Runs last because it needs sendButton and questionRecycler, which are bound above.
        adjustBottomMargins();
    }

    private void registerQuestion(final String content)
    {
        // GroupRecord fields carry the question: the group name is the session key, the group id is
        // the question text, and the group type is the upload ids as a JSON array such as
        // ["a","b"]. It is "[]" when there are no images.
        GroupRecord objGroup = new GroupRecord();
        UserManager objUser  = new UserManager();
        InfoManager objInfo  = new InfoManager();

        objGroup.setGroupName(objUser.getKey(this));
        objGroup.setGroupId(content);

        // Because uploads run in slot order, the ids come first slot first.
        if (uniqueIds != null && uniqueIds.size() > 0)
        {
            JSONArray jsonArray = new JSONArray(uniqueIds);
            objGroup.setGroupType(jsonArray.toString());
            LogUtils.logDebug("QuestionsListActivity", "uniqueId = " + jsonArray.toString());
        } else
        {
            objGroup.setGroupType("[]");
        }

        // On success the register handler reloads the list, and that reload clears the form.
        objInfo.registerQuestion(objGroup, createRegisterHandler(objInfo));
    }

    private ResponseListener createRegisterHandler(final InfoManager objInfo)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    CmdParam request = objInfo.getRequest();
                    if (request.handleResponse(QuestionsListActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        // loadMyQuestions(true) leaves the dialog that is already showing up and
                        // dismisses it when the reload finishes.
                        loadMyQuestions(true);
                    } else
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                        }
                    }
                } catch (Exception e)
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }
                    LogUtils.logConnectError(getApplicationContext(), "QuestionsListActivity", e, "registerQuestionHandler");
                }
            }
        };
    }

    /**
     * Sets the navigation bar's height as the bottom margin of the send button and of the list.
     * The height comes from the system dimension navigation_bar_height and is 0 if that resource
     * is missing. Both views' layout params are cast to LinearLayout.LayoutParams, so their
     * parents must be LinearLayouts.
     */
    private void adjustBottomMargins()
    {
        if (!AppUtils.hasNavigationBar(getResources())) return;

        int bottomMargin     = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            bottomMargin = getResources().getDimensionPixelSize(resourceId);
        }

        LinearLayout.LayoutParams p      = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        p.bottomMargin = bottomMargin;
        sendButton.setLayoutParams(p);

        LinearLayout.LayoutParams recycleParam = (LinearLayout.LayoutParams) questionRecycler.getLayoutParams();
        recycleParam.bottomMargin = bottomMargin;
        questionRecycler.setLayoutParams(recycleParam);
    }

    private void setListeners()
    {
        sendButton.setOnClickListener(this);

        // Tapping an image slot opens the gallery for that slot; a failed load later replaces this
        // listener with ImageResetClickListener.
        firstImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openGallery(1);
            }
        });

        secondImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openGallery(2);
            }
        });

        thirdImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openGallery(3);
            }
        });

        // Deleting the first slot shifts later images forward: paths A, B, C become B, C, empty;
        // A, B becomes B, empty; A alone leaves every slot empty. Moved images are reloaded into
        // their new views with matching slot numbers.
        firstDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The branch is chosen by the highest filled slot, which works because paths are
                // packed from the front.
                if (thirdImagePath != null)
                {
                    firstImageLayout.setVisibility(View.VISIBLE);
                    firstDeleteButton.setVisibility(View.VISIBLE);
                    loadImage(secondImagePath, firstImageView, 1);

                    secondImageLayout.setVisibility(View.VISIBLE);
                    secondDeleteButton.setVisibility(View.VISIBLE);
                    loadImage(thirdImagePath, secondImageView, 2);

                    thirdImageLayout.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    thirdImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                    firstImagePath = secondImagePath;
                    secondImagePath = thirdImagePath;
                    thirdImagePath = null;
                } else if (secondImagePath != null)
                {
                    firstImagePath = secondImagePath;
                    secondImagePath = null;

                    firstImageLayout.setVisibility(View.VISIBLE);
                    firstDeleteButton.setVisibility(View.VISIBLE);
                    loadImage(firstImagePath, firstImageView, 1);

                    secondImageLayout.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    secondImageView.setImageResource(R.drawable.btn_enquiry_addimg);
                } else if (firstImagePath != null)
                {
                    firstImagePath = null;

                    firstImageLayout.setVisibility(View.GONE);
                    firstDeleteButton.setVisibility(View.GONE);
                    firstImageView.setImageResource(R.drawable.btn_enquiry_addimg);
                }
            }
        });

        // Deleting the second slot moves the third image into it when there is one, so A, B, C
        // becomes A, C, empty; otherwise the second slot is simply cleared.
        secondDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (thirdImagePath != null)
                {
                    secondImageLayout.setVisibility(View.VISIBLE);
                    secondDeleteButton.setVisibility(View.VISIBLE);
                    loadImage(thirdImagePath, secondImageView, 2);

                    thirdImageLayout.setVisibility(View.GONE);
                    thirdDeleteButton.setVisibility(View.GONE);
                    thirdImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                    secondImagePath = thirdImagePath;
                    thirdImagePath = null;
                } else
                {
                    secondImageLayout.setVisibility(View.GONE);
                    secondDeleteButton.setVisibility(View.GONE);
                    secondImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                    secondImagePath = null;
                }
            }
        });

        // The third slot has nothing after it, so deleting only clears it.
        thirdDeleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                thirdImageLayout.setVisibility(View.GONE);
                thirdDeleteButton.setVisibility(View.GONE);
                thirdImageView.setImageResource(R.drawable.btn_enquiry_addimg);

                thirdImagePath = null;
            }
        });
    }

    /**
     * Loads the file into the slot view with Glide, uses the loading picture as both placeholder
     * and error image, and center-crops it into the square. The ImageLoadListener shows the slot
     * frame and delete button on success; on failure it makes the next tap reset the slot. An
     * empty path does nothing.
     */
    private void loadImage(String path, ImageView imageView, int position)
    {
        if (path.isEmpty()) return;

        com.bumptech.glide.Glide.with(this)
             .load(path)
             .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
             .placeholder(R.drawable.img_loading_pic)
             .error(R.drawable.img_loading_pic)
             .centerCrop()
             .listener(new ImageLoadListener(this, imageView, position))
             .into(imageView);
    }

    /**
     * Gives both dimensions the same pixel size so the slot is square; the view must already have
     * layout params from its layout.
     */
    private void setSquareSize(View layout, int size)
    {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.width = size;
        params.height = size;
        layout.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 2 from openGallery are handled; a cancelled pick or null
        // data changes nothing.
        if (resultCode == RESULT_OK && requestCode == 2)
        {
            if (data == null) return;
            ArrayList<String> imagesArrayList = data.getStringArrayListExtra("GALLERY");
            // -1 is used when the slot extra is missing, and it matches no case below, so the
            // picked image is dropped.
            int targetImageView = data.getIntExtra("TARGET_IMAGE_VIEW_POSITION", -1);
            if (imagesArrayList.size() > 0)
            {
                // The image goes into the tapped slot only if every earlier slot is filled;
                // otherwise it goes into the first empty earlier slot, and only the first returned
                // path is used. For example, tapping slot 3 with only slot 1 filled fills slot 2,
                // and tapping any slot with nothing filled fills slot 1; an image already in the
                // chosen slot is replaced.
                switch (targetImageView)
                {
                    case 1:
                        firstImagePath = imagesArrayList.get(0);
                        addPicture3(firstImagePath, firstImageView, 1);
                        break;
                    case 2:
                        if (firstImagePath != null)
                        {
                            secondImagePath = imagesArrayList.get(0);
                            addPicture3(secondImagePath, secondImageView, 2);
                        } else
                        {
                            firstImagePath = imagesArrayList.get(0);
                            addPicture3(firstImagePath, firstImageView, 1);
                        }
                        break;
                    case 3:
                        if (firstImagePath != null)
                        {
                            if (secondImagePath != null)
                            {
                                thirdImagePath = imagesArrayList.get(0);
                                addPicture3(thirdImagePath, thirdImageView, 3);
                            } else
                            {
                                secondImagePath = imagesArrayList.get(0);
                                addPicture3(secondImagePath, secondImageView, 2);
                            }
                        } else
                        {
                            firstImagePath = imagesArrayList.get(0);
                            addPicture3(firstImagePath, firstImageView, 1);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the two tabs and the send button use this listener; image slots and delete buttons
        // get their own listeners in setListeners.
        switch (v.getId())
        {
            case R.id.tv_question:
                selectTab(true);
                break;

            case R.id.tv_question_contents:
                selectTab(false);
                break;

            case R.id.btn_send:
                submitQuestion();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        // Created before the views and the first fetch; each submission clears it and refills it.
        uniqueIds = new ArrayList<>();

        // initViews binds the views and creates progressDialog, which setListeners and
        // loadMyQuestions then use.
        setupToolbar();
        initViews();
        setListeners();

        // The first fetch fills the list tab without touching the form.
        loadMyQuestions(false);
    }

    @Override
    protected void onDestroy()
    {
        // Drops the view, dialog and adapter references and empties both lists before the
        // framework teardown.
        LogUtils.logDebug("QuestionsListActivity", "onDestory()");
        toolbar = null;
        progressDialog = null;
        messageDialog = null;

        questionTab = null;
        questionContentsTab = null;
        questionLayout = null;
        questionListLayout = null;

        questionInput = null;
        firstImageView = null;
        secondImageView = null;
        thirdImageView = null;
        firstImageLayout = null;
        secondImageLayout = null;
        thirdImageLayout = null;
        firstDeleteButton = null;
        secondDeleteButton = null;
        thirdDeleteButton = null;
        sendButton = null;

        questionRecycler = null;
        questionAdapter = null;
        if (myQuestions != null)
        {
            myQuestions.clear();
            myQuestions = null;
        }

        if (uniqueIds != null)
        {
            uniqueIds.clear();
            uniqueIds = null;
        }
        super.onDestroy();
    }

}
