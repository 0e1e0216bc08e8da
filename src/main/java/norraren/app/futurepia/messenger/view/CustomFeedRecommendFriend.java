/*
 * Shows a horizontally scrolling row of recommended friends under a header, kept hidden until a
 * fetch fills it and hidden again once it empties. getRecommendFriend requests the list, its
 * handler fills the adapter, and onItemRemoved sets visibility from the adapter's item count.
 * Tapping follow on an item sends a register request and a user lookup at the same time. A
 * successful register removes the item, notifies the add-friend listener and bumps the cached
 * friend count, while a successful lookup stores the user in the local database. Positions of
 * register requests still awaiting a response sit in pendingPositions so each removal can shift
 * the others.
 */
package norraren.app.futurepia.messenger.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.activity.setting.RecFriendActivity;
import norraren.app.futurepia.messenger.adapter.MarginItemDecoration;
import norraren.app.futurepia.messenger.feed.RecommendFriendAdapter;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.api.request.UserInfoRequest;
import norraren.app.futurepia.messenger.useraddress.UserAddressManager;
import norraren.app.futurepia.messenger.useraddress.request.RecommendFriendRequest;
import norraren.app.futurepia.messenger.useraddress.request.RegisterFriendRequest;
import norraren.app.futurepia.messenger.database.DatabaseService;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.model2.UserDetail;
import norraren.app.futurepia.messenger.model2.UserInfo;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;
import norraren.app.futurepia.messenger.util.Prefs;

/**
 * The type Custom feed recommend friend.
 */
public class CustomFeedRecommendFriend extends LinearLayout implements RecommendFriendAdapter.OnItemRemovedListener, RecommendFriendAdapter.RecommendClickListener {

    /**
     * The type On add friend listener.
     */
    public interface OnAddFriendListener {

        /**
         * On friend added.
         */
        void onFriendAdded();
    }

    /**
     * Inflated header row holding the title, more button and RecyclerView; every later view lookup
     * goes through it.
     */
    private View headerView;
    /**
     * Created in setRecyclerView; stays null only if the context was null at that point.
     */
    private RecommendFriendAdapter adapter;
    private OnAddFriendListener addFriendListener;
    /**
     * Last style applied by setLayoutStyle, reported by getIsDefaultColor.
     */
    private boolean isDefaultColor;
    /**
     * One single-element array per register request still awaiting a response, holding the adapter
     * position it will remove; the array wrapper lets other handlers decrement that index in
     * place.
     */
    private final ArrayList<int[]> pendingPositions = new ArrayList<>();

    /**
     * Instantiates a new Custom feed recommend friend.
     *
     * @param context the context
     */
    public CustomFeedRecommendFriend(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * Instantiates a new Custom feed recommend friend.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public CustomFeedRecommendFriend(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so layout params are set explicitly on the next line.
        headerView = layoutInflater.inflate(R.layout.row_following_header, null);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Starts hidden; only onItemRemoved shows it, once the adapter has items.
        setVisibility(GONE);
        addView(headerView);

        setListener(headerView);
        setRecyclerView(headerView);
    }

    private void fetchUserByIdx(UserInfo info) {
        if (info == null) return;
        UserInfoRequest request = new UserInfoRequest();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getContext()));
        request.setIdx(info.getIdx());
        userManager.getUserByIdx(request, createUserByIdxHandler(userManager, info));
    }

    /**
     * Reads the parsed result through the same UserManager that sent the request, and stores the
     * user only when handleResponse reports success.
     */
    private ResponseListener createUserByIdxHandler(UserManager userManager, UserInfo info) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = userManager.getHttpRequest();
                    if (param.handleResponse(getContext(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        UserInfo userInfo = (UserInfo) param.getResult().getValue("user_info");
                        // Copies the idx of the clicked item onto the returned user, so
                        // saveFriendToDb keys the database row by it.
                        userInfo.setIdx(info.getIdx());
                        saveFriendToDb(userInfo);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedRecommendFriend", e, "getUserByIdxHandler");
                }
            }
        };
    }

    private ResponseListener createRecommendFriendHandler(UserAddressManager manager) {
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    CmdParam param = manager.getCurrentRequest();
                    if (param.handleResponse(getContext(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        // Replaces the adapter's content in UPDATE mode with the returned
                        // recommend_friend list cast to UserInfo.
                        ArrayList list = AppUtils.castList(param.getResult().getValue("recommend_friend"), UserInfo.class);
                        adapter.updateItems(list, RecommendFriendAdapter.RecommendUpdateMode.UPDATE);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedRecommendFriend", e, "recommendFriendHandler");
                } finally {
                    // Runs even after a failed response or an exception, so visibility always
                    // follows the adapter's current item count.
                    onItemRemoved();
                }
            }
        };
    }

    private void registerFriend(UserInfo info, int position) {
        if (info == null) return;
        RegisterFriendRequest request = new RegisterFriendRequest();
        UserAddressManager manager = new UserAddressManager();

        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getContext()));
        request.setName(info.getName());
        request.setFriendIdx(info.getIdx());
        // The handler captures the position the item had when it was clicked. That index is
        // shifted by earlier removals before it is removed once the response arrives.
        manager.registerFriend(request, createRegisterFriendHandler(manager, position));
    }

    private ResponseListener createRegisterFriendHandler(UserAddressManager manager, int position) {
        // Registered before the request goes out, so removals by responses that arrive earlier can
        // already shift this index.
        final int[] pending = {position};
        pendingPositions.add(pending);
        return new ResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Taken out first so the shift loop below never adjusts this request's own index;
                // on failure it is simply dropped without shifting others, since no item was
                // removed.
                pendingPositions.remove(pending);
                try {
                    CmdParam param = manager.getCurrentRequest();
                    if (param.handleResponse(getContext(), jsonObject, CmdParam.ResultTiming.WHEN_SUCESS, true)) {
                        if (adapter != null) {
                            adapter.removeItemAt(pending[0]);
                            // Every still-pending index past the removed one moves down by one.
                            // Example: follows at positions 2 and 5; when the response for 2
                            // succeeds, item 2 is removed and the other index becomes 4, which
                            // still points at the same user.
                            for (int[] other : pendingPositions) {
                                if (other[0] > pending[0]) other[0]--;
                            }
                            // Called on every successful register, so a listener must be set
                            // through setOnAddFriendListener before then.
                            addFriendListener.onFriendAdded();
                        }
                        // 친구 수 업데이트
                        UserManager um = new UserManager();
                        UserDetail detail = um.loadUserInfo(getContext());
                        String friendCount = detail.getFriendCount();
                        // Adds one to the stored count, e.g. "4" becomes "5"; a null or empty
                        // count becomes the common_num_one string. A non-numeric count throws
                        // NumberFormatException, which the catch below logs, and the save is
                        // skipped.
                        detail.setFriendCount(friendCount != null && !friendCount.isEmpty() ? String.valueOf(Integer.valueOf(friendCount) + 1) : getContext().getString(R.string.common_num_one));
                        um.saveUserInfo(getContext(), detail);
                    }
                } catch (Exception e) {
                    LogUtils.logConnectError(getContext(), "CustomFeedRecommendFriend", e, "registerFriendHandler");
                }
            }
        };
    }

    private void saveFriendToDb(final UserInfo info) {
        if (getContext() == null) return;

        // Copies the recommendation into the message-database record field by field as written:
        // domain to nickname, profile image to email, user id to address and nickname to phone,
        // with fixed age, gender and rank.
        norraren.app.futurepia.messenger.dto2.UserInfo messageUserInfo = new norraren.app.futurepia.messenger.dto2.UserInfo();
        messageUserInfo.setNickname(info.getDomain());
        messageUserInfo.setEmail(info.getProfileImage());
        messageUserInfo.setAddress(info.getUserId());
        messageUserInfo.setAge(1);
        messageUserInfo.setGender(0);
        messageUserInfo.setPhone(info.getNickname());
        messageUserInfo.setRank(0);
        String idx = info.getIdx();
        // Seq is set only from a non-empty numeric idx; otherwise it keeps the record's default
        // and the parse failure is only logged.
        if (idx != null && !idx.isEmpty()) {
            try {
                messageUserInfo.setSeq(Integer.parseInt(idx));
            } catch (NumberFormatException e) {
                LogUtils.logDebug("CustomFeedRecommendFriend", e.getMessage());
            }
        }
        // Points come from the language type of the phone field, which holds the nickname: ko
        // picks common_num_zero, en picks common_num_one, and any other type picks common_num_two,
        // each parsed from its string resource.
        messageUserInfo.setPoints(AppUtils.getLanguageType(getContext(), messageUserInfo.getPhone()) == FeedTypes.Language.ko ?
                Integer.parseInt(getContext().getString(R.string.common_num_zero))
                : AppUtils.getLanguageType(getContext(), messageUserInfo.getPhone()) == FeedTypes.Language.en ?
                Integer.parseInt(getContext().getString(R.string.common_num_one))
                : Integer.parseInt(getContext().getString(R.string.common_num_two))
        );
        DatabaseService databaseService = DatabaseService.getInstance(getContext());
        // Upsert keyed by seq: an existing row is updated, otherwise a new one is inserted.
        if (databaseService.getMessage(messageUserInfo.getSeq()) != null) {
            databaseService.updateMessage(messageUserInfo);
        } else {
            databaseService.insertMessage(messageUserInfo);
        }
    }

    private void setListener(View view) {
        // The more button opens RecFriendActivity; DebouncedClickListener routes taps through
        // onSafeClick.
        view.findViewById(R.id.btn_next).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSafeClick(View view) {
                if (getContext() != null) {
                    getContext().startActivity(new Intent(getContext(), RecFriendActivity.class));
                }
            }
        });
    }

    private void setRecyclerView(View view) {

        if (getContext() == null) return;

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        adapter = new RecommendFriendAdapter();

        RecyclerView friendRecyclerView = view.findViewById(R.id.rv_recommend_friend);
        friendRecyclerView.setLayoutManager(lm);
        friendRecyclerView.setAdapter(adapter);
        friendRecyclerView.setHasFixedSize(true);
        // Keeps up to six recycled views of view type 0 in the pool.
        friendRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 6);
        friendRecyclerView.addItemDecoration(new MarginItemDecoration(0, getResources().getDimensionPixelSize(R.dimen.custom_feed_recommend_friend_margin), 0, 0) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (parent.getAdapter() == null) {
                    outRect.left = 0;
                } else {
                    // The first item gets the side margin on the left and the normal margin on the
                    // right, the last gets the side margin on the right, and the rest use
                    // MarginItemDecoration's offsets. With a single item only the first-item
                    // branch runs, so it gets no right side margin.
                    if (position == 0) {
                        outRect.left = getResources().getDimensionPixelSize(R.dimen.custom_feed_recommend_friend_side_margin);
                        outRect.right = getResources().getDimensionPixelSize(R.dimen.custom_feed_recommend_friend_margin);
                    } else if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.right = getResources().getDimensionPixelSize(R.dimen.custom_feed_recommend_friend_side_margin);
                    } else {
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
            }
        });

        friendRecyclerView.setNestedScrollingEnabled(false);
        friendRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                // Sets the shared Prefs.firstLaunch flag to false on press and back to true on
                // release of each gesture inside the list.
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        Prefs.firstLaunch = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        Prefs.firstLaunch = true;
                        break;
                }
                // Returning false means this listener never takes over the gesture, so scrolling
                // and child clicks proceed normally.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
            }
        });
        // The adapter reports removals and follow clicks back to this view.
        adapter.setRemovedListener(this);
        adapter.setClickListener(this);
    }

    @Override
    public void onItemRemoved() {
        // Hides the whole widget when the list is empty; otherwise makes both the list and the
        // widget visible.
        if (adapter.getItemCount() == 0) {
            setVisibility(GONE);
        } else {
            headerView.findViewById(R.id.rv_recommend_friend).setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onFollowClick(UserInfo info, int position) {
        // Starts two independent requests whose responses can arrive in either order.
        registerFriend(info, position);
        fetchUserByIdx(info);
    }

    /**
     * Gets is default color.
     *
     * @return the is default color
     */
    public boolean getIsDefaultColor() {
        return isDefaultColor;
    }

    /**
     * Get recommend friend.
     */
    public void getRecommendFriend() {
        // Does nothing without a context; otherwise requests recommendations, and the handler
        // fills the adapter and updates visibility.
        if (getContext() == null) return;
        RecommendFriendRequest request = new RecommendFriendRequest();
        UserManager userManager = new UserManager();
        request.setKey(userManager.getKey(getContext()));
        UserAddressManager manager = new UserAddressManager();
        manager.recommendFriend(request, createRecommendFriendHandler(manager));
    }

    /**
     * Sets layout style.
     *
     * @param isDefaultColor the is default color
     */
    public void setLayoutStyle(boolean isDefaultColor) {
        // Nothing changes, isDefaultColor included, unless the header is inflated and a context
        // exists; then background, title color and more-icon drawable all come from one of two
        // resource sets.
        if (headerView != null && getContext() != null) {
            this.isDefaultColor = isDefaultColor;
            ConstraintLayout rootFollowReco = (ConstraintLayout) headerView.findViewById(R.id.view_root);
            TextView tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
            ImageView ivMore = (ImageView) headerView.findViewById(R.id.iv_more);

            if (isDefaultColor) {
                rootFollowReco.setBackgroundColor(getContext().getResources().getColor(R.color.c_f8f8f8));
                tvTitle.setTextColor(getContext().getResources().getColor(R.color.c_333333));
                ivMore.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_main_followmore));
            } else {
                rootFollowReco.setBackgroundColor(getContext().getResources().getColor(R.color.c_3a3b4a));
                tvTitle.setTextColor(getContext().getResources().getColor(R.color.Color_99));
                ivMore.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ico_mainfork_more));
            }
        }
    }

    /**
     * Sets on add friend listener.
     *
     * @param listener the listener
     */
    public void setOnAddFriendListener(OnAddFriendListener listener) {
        this.addFriendListener = listener;
    }

}
