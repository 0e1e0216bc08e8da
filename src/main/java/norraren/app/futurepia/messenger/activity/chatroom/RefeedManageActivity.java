/*
 * Shows and changes a group room's refeed setting through a two-option radio group. onCreate needs
 * a positive "chat_room_idx" extra, then sets up the toolbar and a LoadingDialog and asks for the
 * room info. The reply checks radio_refeed_on when getLastReadIndex returns 1, and
 * radio_refeed_off otherwise. The save button sends the selection as 1 or 0 with the room index
 * and user key. On success it sends push command 11 for the room and finishes. Each request shows
 * the shared dialog, each response handler dismisses it before parsing, and onDestroy dismisses
 * and drops it.
 */
package norraren.app.futurepia.messenger.activity.chatroom;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.chatroom2.ChatRoomDetails;
import norraren.app.futurepia.messenger.dialog.LoadingDialog;
import norraren.app.futurepia.messenger.net.ResponseListener;
import norraren.app.futurepia.messenger.network.CmdParam;
import norraren.app.futurepia.messenger.chatroom.ChatRoomManager;
import norraren.app.futurepia.messenger.network.api.request.ChatRoomInfoRequest;
import norraren.app.futurepia.messenger.network.api.request.IndexedEntry;
import norraren.app.futurepia.messenger.api.storage.UserManager;
import norraren.app.futurepia.messenger.handler.MqttPushService;
import norraren.app.futurepia.messenger.util.AppUtils;
import norraren.app.futurepia.messenger.util.LogUtils;

public class RefeedManageActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Starts at -1 until onCreate reads the extra. After the check in onCreate it is always
     * positive, and both requests use it.
     */
    private int chatRoomIdx = -1;
    /**
     * Shared by both requests. It is set to null in onDestroy, and every use checks for null, so a
     * response that arrives after destroy skips the dialog.
     */
    private LoadingDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refeed_manage);

        // A missing extra defaults to 0, which fails the <= 0 test, so the screen closes before
        // any request is made.
        if(getIntent() == null || (chatRoomIdx = getIntent().getIntExtra("chat_room_idx", 0)) <= 0)
        {
            AppUtils.showToast(getApplicationContext(), getString(R.string.common_unknown_error));
            LogUtils.logDebug("RefeedManageActivity", "room id error");
            finish();
            return;
        }

        setupToolbar();

        // The dialog is created before requestChatRoomInfo so that the first request can show it.
        loadingDialog = new LoadingDialog(this);
        requestChatRoomInfo(chatRoomIdx);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dismissing here keeps a dialog that is still showing from outliving the activity when no
        // response has come back yet.
        if(loadingDialog != null)
        {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 재피드 관련해서 사용자가 설정한 정보를 읽기 위해 서버에 요청을 한다.
     *
     * @param chatRoomIdx
     */
    private void requestChatRoomInfo(int chatRoomIdx)
    {
        // Only negative indexes stop the request here; onCreate has already rejected 0 and below.
        if(chatRoomIdx < 0)
        {
            LogUtils.logInfo("RefeedManageActivity", "## getChatRoomInfo cRI invalid");
            return;
        }

        // 로딩을 표시한다.
        if(loadingDialog != null && loadingDialog.isShowing() == false)
            loadingDialog.show();

        // 채팅방 정보를 요청한다.
        ChatRoomInfoRequest request = new ChatRoomInfoRequest();
        request.setUserId(new UserManager().getKey(this));
        request.setRoomIdx(chatRoomIdx);

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        // The manager is handed to the handler so the response is parsed through this manager's
        // own CmdParam.
        chatRoomManager.getChatRoomInfo(request, createChatRoomInfoHandler(chatRoomManager));
    }

    /**
     * getChatRoomInfo 응답 핸들러.
     * @param chatRoomManager
     * @return 응답 핸들러.
     */
    private ResponseListener createChatRoomInfoHandler(final ChatRoomManager chatRoomManager)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // 로딩을 종료한다.
                if(loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                try
                {
                    CmdParam cmdParam = chatRoomManager.getRequest();
                    // The room info is read only when handleResponse returns true; otherwise the
                    // radio group keeps its current state.
                    if(cmdParam.handleResponse(RefeedManageActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        // 채팅방 정보 추출.
                        ChatRoomDetails chatRoomDetails = (ChatRoomDetails) cmdParam.getResult().get("chat_room_info");
                        // A null room info also leaves the radio group as the layout set it.
                        if(chatRoomDetails != null)
                        {
                            // 재피드 설정값 표시.
                            updateRadioGroup(chatRoomDetails.getLastReadIndex());
                        }
                    }

                }
                catch (Exception exception)
                {
                    // Any exception, including a failed cast of the result, is only logged; the
                    // dialog was already dismissed above.
                    LogUtils.logConnectError(RefeedManageActivity.this, "RefeedManageActivity", exception, "## getChatRoomInfoHandler");
                }
            }
        };
    }

    /**
     * 재피드 관련해서 사용자가 선택한 메뉴값을 읽는다.
     *
     * @return
     */
    private int getRefeedSelection()
    {
        // 0 is the default, so any checked id other than radio_refeed_on gives 0, including the -1
        // that RadioGroup returns when nothing is checked.
        int refeedSelection = 0;
        RadioGroup refeedRadioGroup = (RadioGroup) findViewById(R.id.radio_grp_refeed);
        if(refeedRadioGroup == null)
        {
            LogUtils.logInfo("RefeedManageActivity", "## getRadioGroup rG null");
            // -1 is returned only when the layout has no radio group.
            return -1;
        }
        // For example, radio_refeed_on checked gives 1, and radio_refeed_off or no selection gives
        // 0.
        refeedSelection = refeedRadioGroup.getCheckedRadioButtonId() == R.id.radio_refeed_on ? 1 : refeedSelection;
        return refeedSelection;
    }


    /**
     * LayoutToolbar 처리.
     */
    private void setupToolbar()
    {
        // Toolbar 설정.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() == null)
            return;

        // 타이틀 제거..
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.toolbar_layout_default);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // The custom view is stretched to match_parent below so the default toolbar layout fills
        // the bar.
        View layout = getSupportActionBar().getCustomView();

        // 넓이를 강제로 꽉 채움.
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layout.setLayoutParams(lp);

        ((TextView) toolbar.findViewById(R.id.title)).setText(R.string.group_room_info_menu_refeed_auth);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back closes the screen without sending any change.
                RefeedManageActivity.this.finish();
            }
        });
    }

    /**
     * 재피드 라디오 그룹을 업데이트한다.
     *
     * @param refeedSelection
     */
    private void updateRadioGroup(int refeedSelection)
    {
        RadioGroup refeedRadioGroup = (RadioGroup) findViewById(R.id.radio_grp_refeed);
        if(refeedRadioGroup == null)
        {
            LogUtils.logInfo("RefeedManageActivity", "## updateRadioGrp rG null");
            return;
        }

        // Only the value 1 checks the on button; 0, -1 or any other value checks the off button.
        refeedRadioGroup.check(refeedSelection == 1 ? R.id.radio_refeed_on : R.id.radio_refeed_off);
    }

    /**
     * 재피드 설정.
     */
    private void requestUpdateRefeed(int chatRoomIdx, int isUseRefeed)
    {
        // Like requestChatRoomInfo, this stops only negative indexes, and no request or loading
        // dialog starts for them.
        if(chatRoomIdx < 0)
        {
            LogUtils.logInfo("RefeedManageActivity", "## updateUseRefeed cRI invalid");
            return;
        }

        // 로딩을 표시한다.
        if(loadingDialog != null && loadingDialog.isShowing() == false)
            loadingDialog.show();

        LogUtils.logInfo("RefeedManageActivity", "## updateUseRefeed cRI : " + chatRoomIdx + ", uR : " + isUseRefeed);
        IndexedEntry request = new IndexedEntry();
        request.setUserId(new UserManager().getKey(this));
        request.setRoomIdx(chatRoomIdx);
        // The value is whatever getRefeedSelection returned when save was tapped.
        request.setUseRefeed(isUseRefeed);

        ChatRoomManager chatRoomManager = new ChatRoomManager();
        chatRoomManager.updateUseRefeed(request, createUpdateRefeedHandler(chatRoomManager));
    }

    /**
     * 재피드 업데이트 요청 후 응답 핸들러.
     * @param chatRoomManager
     * @return getRefeedUpdateHandler 응답 핸들러.
     */
    private ResponseListener createUpdateRefeedHandler(final ChatRoomManager chatRoomManager)
    {
        return new ResponseListener()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                // 로딩 종료
                if(loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();

                try
                {
                    // On success, push command 11 is sent for this room before the screen closes.
                    // On failure the screen stays open with the user's selection, so save can be
                    // tapped again.
                    if(chatRoomManager.getRequest().handleResponse(RefeedManageActivity.this, response, CmdParam.ResultTiming.WHEN_SUCESS, true))
                    {
                        // 재피드 변경 통지.
                        MqttPushService.sendPushCommand(RefeedManageActivity.this, 11, chatRoomIdx);

                        // 성공하면 화면 종료.
                        finish();
                    }
                    else
                    {
                        LogUtils.logInfo("RefeedManageActivity", "## getUpdateUseRefeedHandler fail");
                    }
                }
                catch (Exception exception)
                {
                    LogUtils.logConnectError(RefeedManageActivity.this, "RefeedManageActivity", exception, "## getUpdateUseRefeedHandler");
                }
            }
        };
    }

    @Override
    public void onClick(View v)
    {
        // Only the save button is handled; clicks from any other view are ignored.
        if(v.getId() == R.id.btn_save)
        {
            // 재피드 선택값 추출.
            int refeedSelection = getRefeedSelection();

            // 재피드 설정값 보냄.
            requestUpdateRefeed(chatRoomIdx, refeedSelection);
        }
    }
}
