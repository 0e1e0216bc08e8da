/*
 * Shows recommended group rooms for one category, which arrives as a parcel in the launching
 * intent. The toolbar shows the category's text, one of three random background drawables, and a
 * remote image that Glide loads over it. onCreate checks the category, then builds the
 * RecyclerView and its endless-scroll listener before the toolbar and the first page request, so
 * loadRecommendRooms(1) finds the listener already set. Each response is read back through the
 * same ChatRoomManager's CmdParam, pushed into the GroupRoomAdapter, and then showEmptyState
 * switches between the list and the empty view. A tapped room opens either the room or a preview,
 * and a successful preview comes back through onActivityResult.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom.adapter.GroupRoomAdapter;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.chatroom2.FileInfo;
import norraren.app.futurepia.messenger.listener.EndlessScrollListener;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.KindedText;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.FeedTypes;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 추천 그룹방 화면..
 */
public class RecommendChatRoomActivity extends AppCompatActivity
{
    /**
     * Parcel from the "group_room_category" extra, non-null once onCreate passes its check. The
     * toolbar uses getMime and getHash as its texts, the image URL is built from getName and
     * getPath, and the room request sends getIndex.
     */
    FileInfo category;
    /**
     * Created in setupRecyclerView and reset whenever page 1 is requested; stays null only before
     * setupRecyclerView runs.
     */
    EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_chat_room);

        // 값 셋팅 검사.
        if(getIntent() == null || (this.category = getIntent().getParcelableExtra("group_room_category")) == null)
        {
            // Every later step reads category, so without it the activity shows an error toast and
            // finishes before any view setup. The return keeps the rest of onCreate from running
            // after finish().
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug("RecommendChatRoomActivity", "room id error");
            finish();
            return;
        }

        // 반투명 상태바.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 데이터 설정.
        setupRecyclerView();

        // ToolBar 설정.
        setupToolbar();

        // 추천 그룹방 요청.
        loadRecommendRooms(1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * ToolBar 설정..
     */
    private void setupToolbar()
    {
        // Toolbar 설정.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With no action bar the custom view is never set, so the title, description, background
        // and back button stay unconfigured.
        if(getSupportActionBar() == null)
            return;

        // 타이틀 제거..
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_recommend_group_room);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // 카타고리별 상단 배경 이미지 설정.
        View toolbarContent = getSupportActionBar().getCustomView();

        // 랜덤 배경 설정.
        setRandomCategoryBackground(toolbarContent);

        // 현재 켜는 화면에 대한 카타고리 이미지로 설정.
        loadCategoryImage((ImageView) toolbarContent.findViewById(R.id.iv_category_bg));

        // 부모 레이아웃과 같은 크기로 조정..
        ViewGroup.LayoutParams lp = toolbarContent.getLayoutParams();
        // The custom view is stretched to match_parent in both directions so its background and
        // category image fill the whole toolbar.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        toolbarContent.setLayoutParams(lp);

        // 타이틀 설정.
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(category.getMime()); // 그룹방 카타고리 이름
        ((TextView) toolbar.findViewById(R.id.tv_desc)).setText(category.getHash()); // 그룹방 카타고리 설명

        // 백키  함수.
        toolbar.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finishing here sets no result; only a successful preview in onActivityResult
                // sets 2106.
                RecommendChatRoomActivity.this.finish();
            }
        });
    }

    /**
     * 배경 이미지 랜덤으로 설정..
     * @param view
     */
    private void setRandomCategoryBackground(View view)
    {
        Random random = new Random();
        // Each of 0, 1 and 2 maps to one drawable; for example, rand 1 picks bg2. The initial
        // value keeps the variable definitely assigned, since the switch has no default.
        int rand = random.nextInt(3); // 0,1,2
        int drawablePosition = R.drawable.recommend_chat_room_category_bg1;
        switch (rand)
        {
            case 0:
                drawablePosition = R.drawable.recommend_chat_room_category_bg1;
                break;

            case 1:
                drawablePosition = R.drawable.recommend_chat_room_category_bg2;
                break;

            case 2:
                drawablePosition = R.drawable.recommend_chat_room_category_bg3;
                break;
        }

        // The random drawable is the background of the whole custom view, and iv_category_bg draws
        // on top of it. When that image is transparent, this background is what shows.
        view.setBackgroundResource(drawablePosition);
    }

    /**
     * 카타고리 이미지 다운로드.
     */
    private void loadCategoryImage(ImageView backgroundView)
    {
        if(backgroundView == null)
            return;

        // Each path that has no image sets the view to transparent rather than leaving it unset,
        // so the random background stays visible.
        if(category == null)
        {
            // 이미지 제거.
            backgroundView.setImageResource(android.R.color.transparent);
            return;
        }

        // The URL is a plain concatenation with no separator added: a base of "a/" and a path of
        // "b.png" give "a/b.png".
        final String fileBaseUrl = category.getName();
        final String fileName = category.getPath();

        if(fileName == null || fileName.isEmpty())
        {
            // 이미지 제거.
            backgroundView.setImageResource(android.R.color.transparent);
            return;
        }

        // 이미지 다운로드.
        Glide.with(this).load(fileBaseUrl + fileName).listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                // 그라데이션 이미지로 대체..
                backgroundView.setImageResource(android.R.color.transparent);
                // Returning true marks the failure as handled, so Glide does not apply its own
                // failure handling to the target. The transparent image then leaves the random
                // background visible.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                             DataSource dataSource, boolean isFirstResource)
            {
                // Returning false lets Glide put the loaded drawable into the view itself.
                return false;
            }
        }).into(backgroundView);
    }

    /**
     * 서버에서 추천방을 한페이지씩 읽어 온다.
     *
     * @param page
     */
    private void loadRecommendRooms(final int page)
    {
        // Page 1 is a fresh load, so the scroll listener's state is reset before the request. The
        // call from onCreate already finds a listener because setupRecyclerView runs first.
        if(page == 1)
        {
            if(scrollListener != null)
            {
                scrollListener.reset();
            }
        }

        // 요청 설정.
        final KindedText kindedText = new KindedText(category.getIndex(), 10, new UserManager().getKey(this));

        // The request carries the category index, the value 10 and the user key. The page number
        // only decides below how the response is applied to the list.
        final ChatRoomManager chatRoomManager = new ChatRoomManager();
        // A new manager is made for each request, and the listener reads the result back through
        // getRequest() on this same instance, so each response is parsed with its own request.
        chatRoomManager.getRecommendChatRoom(kindedText, new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // 빈화면 표시 할지 플래그..
                boolean showEmpty = page == 1;

                // Any exception, including a failed cast of the result, is only logged. showEmpty
                // then keeps its initial value, so only a failed first page shows the empty view.
                try
                {
                    // 결과 처리..
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    // A rejected response also leaves showEmpty at its initial value.
                    if(cmdParam.handleResponse(RecommendChatRoomActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        // 채팅방 정보 추출.
                        List<ChatRoomDetails> updatedRooms = (List<ChatRoomDetails>) cmdParam.getResult().get("rec_chat_room");
                        // On the first page, the empty view depends on what came back. For
                        // example, a null list or a list of 0 rooms gives showEmpty true, which
                        // hides the list and shows no_data_container.
                        if(page == 1)
                        {
                            // 정보 표시.
                            addRooms(updatedRooms);
                            showEmpty = updatedRooms == null || updatedRooms.isEmpty() == true;
                        }
                        else
                        {
                            // 받아온 데이터를 추가한다.
                            updateRoomList(updatedRooms);
                            // Later pages never bring up the empty view, even if they return no
                            // rooms, so a list already on screen stays visible.
                            showEmpty = false;
                        }

                        // 정보 표시.
                        addRooms(updatedRooms);
                    }

                }
                catch (Exception e)
                {
                    // The error is logged under the request name "getRecommendChatRoom";
                    // showEmptyState still runs after the catch.
                    LogUtils.logConnectError(getApplicationContext(), "RecommendChatRoomActivity", e, "getRecommendChatRoom");
                }

                // 빈 화면 표시 여부..
                showEmptyState(showEmpty);
            }
        });
    }

    /**
     * 추천 그룹방 RecyclerView 설정..
     */
    private void setupRecyclerView()
    {
        // RecyclerView 설정..
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_list);

        // 레이아웃 매니저 설정..
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The same LinearLayoutManager is handed to EndlessScrollListener below, so the listener
        // reads the positions of the list it is attached to.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false); // 높이가 변하므로 false..

        // Adapter 설정.
        GroupRoomAdapter adapter = new GroupRoomAdapter(new GroupRoomAdapter.OnRoomClickListener()
        {
            @Override
            public void onRoomClick(int position, ChatRoomDetails room)
            {
                // 상세화면 호출..
                Intent intent;
                // The join state picks the screen. A joined room opens directly; any other state
                // opens a preview for a result, so a join made there can be reflected in this
                // list.
                if(room.getSenderKind() == FeedTypes.JoinState.join)
                {
                    intent = new Intent(getApplicationContext(), GroupRoomActivity.class);
                    // CLEAR_TOP makes Android drop any activities above an existing
                    // GroupRoomActivity in the task instead of stacking another on top of them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The room index comes from getMaxMembers and is sent under "chat_room_idx",
                    // the same key onActivityResult reads back from the preview.
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    startActivity(intent);
                }
                else
                {
                    // 미리보기..
                    intent = new Intent(getApplicationContext(), GroupRoomPreviewActivity.class);
                    intent.putExtra("chat_room_idx", room.getMaxMembers());
                    // Request code 1111 is the one onActivityResult checks.
                    startActivityForResult(intent, 1111);
                }

            }
        });
        recyclerView.setAdapter(adapter);

        // 스크롤 리스너 설정.
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                // 첫 페이지를 제외하고 로드한다.
                if(page == 1)
                    return;

                // Only page numbers other than 1 reach this request; page 1 is always loaded by
                // onCreate.
                loadRecommendRooms(page);
            }

            @Override
            public void onNotLoading(int page, int totalItemsCount, RecyclerView view)
            {
            }
        };

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * RecyclerView 업데이트.
     *
     * @param rooms
     */
    private void addRooms(List<ChatRoomDetails> rooms)
    {
        // The adapter is looked up on every call, and a missing adapter makes this a no-op. This
        // method passes the list to setRooms, while updateRoomList passes it to addRooms.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_list);
        if(recyclerView.getAdapter() != null)
            ((GroupRoomAdapter) recyclerView.getAdapter()).setRooms(rooms);
    }

    /**
     * RecyclerView 업데이트.
     *
     * @param rooms
     */
    private void updateRoomList(List<ChatRoomDetails> rooms)
    {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_list);
        if(recyclerView.getAdapter() != null)
            ((GroupRoomAdapter) recyclerView.getAdapter()).addRooms(rooms);
    }

    /**
     * 빈 화면 표시 여부 설정.
     *
     * @param showEmpty
     */
    private void showEmptyState(boolean showEmpty)
    {
        // 해당 피드가 없습니다.
        findViewById(R.id.no_data_container).setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        // The list and the empty container always take opposite visibilities, so exactly one of
        // them is shown.
        findViewById(R.id.rv_recommend_list).setVisibility(showEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * 그룹방 가입 상태 변경안내..
     * @param roomIdx
     * @param userJoinState
     */
    private void updateRoomJoinState(int roomIdx, FeedTypes.JoinState userJoinState)
    {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recommend_list);
        // updateRoomTag receives the room index and the new join state; with no adapter nothing
        // changes.
        if(recyclerView.getAdapter() != null)
            ((GroupRoomAdapter) recyclerView.getAdapter()).updateRoomTag(roomIdx, userJoinState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 가입성공.
        if(requestCode == 1111 && resultCode == RESULT_OK)
        {
            // Without data no row is updated, but the result 2106 is still set.
            if(data != null)
            {
                int roomIdx = data.getIntExtra("chat_room_idx", 0);
                // A missing extra reads as 0 and is ignored, as is any other non-positive index.
                if(roomIdx > 0)
                    updateRoomJoinState(roomIdx, FeedTypes.JoinState.join);
            }
            // Result code 2106 goes to the caller whenever the preview returned RESULT_OK, whether
            // or not a row was updated.
            setResult(2106);
        }
    }
}
