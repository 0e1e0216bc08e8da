/*
 * Runs a bottom sheet where the user re-feeds or edits a feed: it shows the feed's profile image
 * and name, a hashtag field, an explanation field and, when the feed's page index is zero, a
 * choice of audience scope. The constructor stores the feed, mode and callback; onCreate closes a
 * sheet re-created without a feed, onCreateDialog inflates and fills the views and installs the
 * listeners, and onStart collapses the sheet. While open, the sheet's state drives the keyboard:
 * expanding shows it for the focused field and any other state hides it. The back key and the back
 * button lead to a confirmation dialog whose confirm side dismisses the sheet. Submitting checks
 * the input and hands hashtags, trimmed text and the scope ordinal to ReFeedSubmitListener;
 * onDestroy drops the view references.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.callback.TouchListener;
import norraren.app.futurepia.messenger.callback.ViewToggleListener;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.MessageDetail;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.FeedTypes.AudienceScope;
import norraren.app.futurepia.messenger.util.FeedUtils;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.view.FPEditTextForFeed;

public class ReFeedDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private MessageDetail feed;

    /**
     * Set in onCreateDialog and cleared in onDestroy, so handlers that can run outside that span
     * check it for null.
     */
    private BottomSheetBehavior behavior;

    private ReFeedSubmitListener callback;

    private static String TAG = "ReFeedBottomSheetDialog";

    private View rootView;

    private NestedScrollView scrollView;
    private LinearLayout bodyLayout;

    private FPEditTextForFeed hashTagEdit;
    private EditText explainEdit;

    /**
     * Always holds the last scope passed to updateOpenScope; submitFeed sends its ordinal.
     */
    private AudienceScope openScope;

    private ConfirmDialog exitDialog;

    /**
     * Updated by focus listeners and read by showKeyboard and hideKeyboard to decide which field
     * gets the keyboard; the hashtag field wins when both are true.
     */
    private boolean hashTagFocused = false;
    private boolean explainFocused = false;

    private FeedTypes.EditMode mode;

    /**
     * The feed must be non-null for the sheet to open, because onCreate closes the sheet when it
     * is null.
     */
    public ReFeedDialog(MessageDetail feed, FeedTypes.EditMode mode, ReFeedSubmitListener callback) {
        this.feed = feed;
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * Used when the system re-creates the sheet, after a rotation or a process restore. The feed
     * and callback are not kept, so onCreate closes such a sheet.
     */
    public ReFeedDialog() {
    }

    /**
     * mode is read in onCreateDialog and when the exit dialog is first built, so a change after
     * those points does not alter what is shown.
     */
    public void setMode(FeedTypes.EditMode mode) {
        this.mode = mode;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        rootView = View.inflate(getContext(), R.layout.view_re_feed_bottom_sheet, null);

        scrollView = rootView.findViewById(R.id.scroll_view);
        bodyLayout = rootView.findViewById(R.id.linear_body);

        hashTagEdit = rootView.findViewById(R.id.edit_hash_tag);
        // Nested scrolling is turned off on both fields so their scrolling does not drive the
        // bottom sheet or the outer NestedScrollView.
        ViewCompat.setNestedScrollingEnabled(hashTagEdit, false);

        explainEdit = rootView.findViewById(R.id.edit_explain);
        ViewCompat.setNestedScrollingEnabled(explainEdit, false);

        dialog.setContentView(rootView);
        // The behavior comes from the sheet container that setContentView places rootView in, so
        // it must be looked up after that call.
        behavior = BottomSheetBehavior.from((View) rootView.getParent());

        // The image and name depend on upvotes: with 0 upvotes the profile image URL and nickname
        // are used, otherwise the summary and locale fields.
        String thumbnail = feed.getUpvotes() == 0 ? feed.getProfileImageUrl() : feed.getSummary();

        AppUtils.loadProfileImage(getContext(),
                rootView.findViewById(R.id.iv_profile),
                feed.getTitle2(), thumbnail);

        ((TextView) rootView.findViewById(R.id.tv_nickname)).setText(feed.getUpvotes() == 0 ? feed.getNickname() : feed.getLocale());

        TextView reFeedTextView = rootView.findViewById(R.id.tv_re_feed);

        // WRITE starts from scope ALL with empty fields; any other mode restores the scope, tags
        // and trimmed explanation from the feed.
        if (mode == FeedTypes.EditMode.WRITE) {
            reFeedTextView.setText(getString(R.string.refeed_do_refeed));

            updateOpenScope(AudienceScope.ALL);
        } else {
            reFeedTextView.setText(getString(R.string.homepage_modify_feed));

            updateOpenScope(AudienceScope.fromOrdinal(feed.getPageIndex()));

            if (feed.getTags() != null) {
                hashTagEdit.setHashTags(feed.getTags());
            }

            if (feed.getDescription3() != null) {
                explainEdit.setText(feed.getDescription3().trim());
            }
        }

        // A nonzero page index hides the scope row and resets the scope to ALL, overriding the
        // value set above; for example page index 2 in edit mode submits ALL.
        if (feed.getPageIndex() == 0) {
            rootView.findViewById(R.id.linear_open_degree).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.linear_open_degree).setVisibility(View.GONE);

            updateOpenScope(AudienceScope.ALL);
        }

        setupListeners();

        setCancelable(false);

        // Heights are only known after layout, so this waits for the first layout pass and removes
        // itself so it runs once; the root is stretched to the full display height and the peek
        // height is set to the measured body height.
        bodyLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bodyLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LinearLayout topLayout = rootView.findViewById(R.id.linear_main_root);
                topLayout.getLayoutParams().height = getScreenHeight();
                behavior.setPeekHeight(rootView.findViewById(R.id.linear_body).getHeight());
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                LogUtils.logDebug(TAG, "[Nao] onKey = " + keyCode);

                if (behavior == null)
                    return false;

                // Back first collapses the sheet, then asks before leaving
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 4 is the value of BottomSheetBehavior.STATE_COLLAPSED. The action is not
                    // checked, so the down and up events of one press both arrive here; the
                    // isShowing check in showExitDialog keeps the confirmation from being shown
                    // twice.
                    if (behavior.getState() != 4) {
                        behavior.setState(4);
                    } else {
                        showExitDialog();
                    }
                }

                // The key is never consumed; since the sheet is not cancelable, back does not
                // close it through the default handling.
                return false;
            }
        });

        return dialog;
    }

    private void setupListeners() {
        if (rootView == null || getContext() == null)
            return;

        if (hashTagEdit != null) {
            hashTagEdit.setEditTextIsFocusedHandler(new ViewToggleListener() {
                @Override
                public void onViewToggled(View view, boolean focus) {
                    hashTagFocused = focus;
                }
            });

            hashTagEdit.setEditTextOnTouchListener(new TouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // The view two levels up is told not to intercept, so the scroll container
                        // does not take the gesture while the field is touched.
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                        // On finger up the sheet expands, the content scrolls by the profile
                        // block's layout height, and focus moves to the field. The scroll is
                        // posted, so it runs only after this handler, and its 200 ms sleep on the
                        // same thread, return; interception is then allowed again.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                            LinearLayout linearLayout = rootView.findViewById(R.id.linear_profile);

                            scrollContent(linearLayout.getLayoutParams().height);

                            Thread.sleep(200);

                            v.performClick();

                            v.requestFocus();

                            v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.toString());
                    }

                    return false;
                }
            });
        }

        rootView.findViewById(R.id.edit_explain).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                        LinearLayout linearLayout = rootView.findViewById(R.id.linear_top);

                        // Same sequence as the hashtag field, but the scroll distance is the top
                        // block's layout height.
                        scrollContent(linearLayout.getLayoutParams().height);

                        Thread.sleep(200);

                        v.performClick();

                        v.requestFocus();

                        v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, e.toString());
                }

                return false;
            }
        });

        rootView.findViewById(R.id.edit_explain).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                explainFocused = hasFocus;
            }
        });

        if (behavior != null) {
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    if (getContext() == null)
                        return;

                    if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        showKeyboard();
                    } else {
                        hideKeyboard();

                        if (bodyLayout != null) {
                            behavior.setPeekHeight(bodyLayout.getHeight());
                        }
                    }
                }
            });
        }

        // The submit button uses a debounced listener so that rapid taps go through onSafeClick.
        rootView.findViewById(R.id.btn_re_feed).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View v) {
                submitFeed();
            }
        });
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.tv_open_all).setOnClickListener(this);
        rootView.findViewById(R.id.tv_open_follow).setOnClickListener(this);
        rootView.findViewById(R.id.tv_open_me).setOnClickListener(this);
    }

    private void hideKeyboard() {
        if (getContext() == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Only the focused field loses its keyboard and focus; if neither is focused the method
        // returns before making the body focusable.
        if (hashTagFocused && hashTagEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(hashTagEdit.getEditText().getWindowToken(), 0);
            hashTagEdit.getEditText().clearFocus();
        } else if (explainFocused && explainEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(explainEdit.getWindowToken(), 0);
            explainEdit.clearFocus();
        } else {
            return;
        }

        bodyLayout.setFocusable(true);
        bodyLayout.setFocusableInTouchMode(true);
    }

    private void showKeyboard() {
        if (getContext() == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The focused field takes focus and the other field is cleared, so only one field holds
        // focus while the keyboard is up.
        if (hashTagFocused && hashTagEdit != null) {
            hashTagEdit.requestFocus();

            explainEdit.clearFocus();

            inputMethodManager.showSoftInput(hashTagEdit.getEditText(), 0);
        } else if (explainFocused && explainEdit != null) {
            explainEdit.requestFocus();

            hashTagEdit.clearFocus();

            inputMethodManager.showSoftInput(explainEdit, 0);
        } else {
            return;
        }

        bodyLayout.setFocusable(true);
        bodyLayout.setFocusableInTouchMode(true);
    }

    /**
     * If the sheet views or any of the three scope labels are missing, it returns without touching
     * openScope. Otherwise exactly one label is selected, for example FOLLOW selects only
     * tv_open_follow.
     */
    private void updateOpenScope(AudienceScope mode) {
        if (rootView == null)
            return;

        TextView allTextView = rootView.findViewById(R.id.tv_open_all);
        TextView followTextView = rootView.findViewById(R.id.tv_open_follow);
        TextView meTextView = rootView.findViewById(R.id.tv_open_me);

        if (allTextView == null || followTextView == null || meTextView == null)
            return;

        openScope = mode;

        switch (mode) {
            case ALL:
                allTextView.setSelected(true);
                followTextView.setSelected(false);
                meTextView.setSelected(false);
                break;
            case FOLLOW:
                allTextView.setSelected(false);
                followTextView.setSelected(true);
                meTextView.setSelected(false);
                break;
            case ME:
                allTextView.setSelected(false);
                followTextView.setSelected(false);
                meTextView.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                showExitDialog();
            }
            break;
            case R.id.tv_open_all:
                updateOpenScope(AudienceScope.ALL);
                break;
            case R.id.tv_open_follow:
                updateOpenScope(AudienceScope.FOLLOW);
                break;
            case R.id.tv_open_me:
                updateOpenScope(AudienceScope.ME);
                break;
        }
    }

    private void submitFeed() {
        if (getContext() == null)
            return;

        ArrayList<String> hashTags = hashTagEdit.getHashTags();

        // Validation is delegated to FeedUtils; on failure nothing is submitted.
        if (!FeedUtils.validateHashtags(getContext(), hashTags))
            return;

        String contents = explainEdit.getText().toString();

        // An explanation of only spaces counts as empty: "   " shows the notice, while "  hi  " is
        // submitted as "hi".
        if (contents.trim().isEmpty()) {
            new InfoDialog(getContext(), getString(R.string.homepage_write_explain_empty), null).show();
            return;
        }

        callback.submit(hashTags, contents.trim(), openScope.ordinal());
    }

    private void scrollContent(final int y) {
        if (scrollView != null) {
            // Posting defers the scroll until the current touch handling has finished.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, y);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-created without a feed: there is nothing to show or submit, so the sheet goes away.
        if (feed == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onCreateDialog runs before onStart, so behavior is set here unless onCreate closed a
        // re-created sheet. Each start returns the sheet to the collapsed state.
        if (behavior != null)
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void showExitDialog() {
        // The exit dialog is built once and reused, so its title reflects the mode at the first
        // call. Left does nothing here; right dismisses the whole sheet.
        if (exitDialog == null) {
            String dialogTitle = getString(
                    mode == FeedTypes.EditMode.WRITE ?
                            R.string.re_feed_bottom_sheet_write_exit :
                            R.string.re_feed_bottom_sheet_modify_exit
            );

            exitDialog = new ConfirmDialog(getActivity(), dialogTitle, ConfirmDialog.Visibility.VISIBLE,
                    new ConfirmDialog.LeftClickListener() {
                        @Override
                        public void onLeftClick() {}
                    },
                    new ConfirmDialog.RightClickListener() {
                        @Override
                        public void onRightClick() {
                            dismiss();
                        }
                    });
        }

        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    private static int getScreenHeight() {
        // Taken from the system resources, so this is the full display height in pixels rather
        // than the height of this window.
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onDestroy() {
        // Views and the behavior are released here; the null checks in the handlers cover calls
        // that arrive after this.
        openScope = null;

        behavior = null;

        rootView = null;
        scrollView = null;
        bodyLayout = null;

        hashTagEdit = null;
        explainEdit = null;

        exitDialog = null;

        super.onDestroy();
    }

    /**
     * scope is the ordinal of the chosen AudienceScope; contents is already trimmed and non-empty.
     */
    public interface ReFeedSubmitListener {
        void submit(ArrayList<String> hashTags, String contents, int scope);
    }
}
