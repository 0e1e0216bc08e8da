package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.adapter.NoticePopUpAdapter;
import norraren.app.futurepia.messenger.model2.NoticeAlertItem;
import norraren.app.futurepia.messenger.util.LogUtils;

/**
 * 공지 다이얼로그
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
    /**
     * Set in setup. It stays null only if dialog_notice has no rv_notice.
     */
    private RecyclerView recyclerView = null;

    // 다이얼로그를 닫을 때 리스너
    public interface OnNoticeCloseListener {
        void onClose();
    }
    private OnNoticeCloseListener listener;


    public NoticeDialog(Context context, OnNoticeCloseListener listener) {
        super(context);
        setup(context, listener);
    }

    /*****************************************************************
     *                      # setup
     *****************************************************************/
    private void setup(Context context, OnNoticeCloseListener listener) {
        // Back and outside taps are ignored, so only the two close buttons end the dialog.
        setCancelable(false);

        this.listener = listener;

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_notice);

        // 다이얼로그 사이즈
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // 다이얼로그 버튼들
        FrameLayout frameOnlySame = findViewById(R.id.btn_notice_pop_up_only_today_close);
        FrameLayout frameOnly = findViewById(R.id.btn_notice_pop_up_close);

        // 버튼들
        recyclerView = findViewById(R.id.rv_notice);
        // Both buttons route to onClick, which tells them apart by id.
        findViewById(R.id.btn_notice_pop_up_only_today_close).setOnClickListener(this);
        findViewById(R.id.btn_notice_pop_up_close).setOnClickListener(this);
    }

    /**
     * 공지 목록에 아이템을 설정합니다.
     */
    private void setItems(List<NoticeAlertItem> items) {
        if (recyclerView == null) {
            LogUtils.logDebug("NoticeDialog", "In setAdapter, recycler view is null");
            return;
        }

        // 아답터 생성
        NoticePopUpAdapter adapter = new NoticePopUpAdapter();

        // 리사이클러 뷰 아답터 설정
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        } else {
            // Later calls reuse the installed adapter, so its items are replaced instead of
            // swapping adapters. The cast assumes no other adapter type was set on this view.
            adapter = (NoticePopUpAdapter) recyclerView.getAdapter();
        }

        // 아이템 설정
        adapter.setItems(items);
    }

    /**
     * 리사이클러 뷰 설정
     */
    private void setupRecycler() {
        // 리사이클러 뷰 레이아웃 매니저 설정
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getContext());
        // With a wrap-content window height, the list size follows its content. It is not treated
        // as fixed.
        recyclerView.setHasFixedSize(false);
        // A new layout manager is installed on every showNotices call.
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Sets the layout manager before the items, so the list can lay out as soon as it has data.
     * This can be called before or after show.
     */
    public void showNotices(List<NoticeAlertItem> items) {
        // 리사이클러 뷰 설정
        setupRecycler();

        // 아이템 설정
        setItems(items);
    }

    /**
     * 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        // Runs only while the activity is alive and the dialog is visible. Otherwise the call is
        // ignored.
        Context context = getContext();
        if (context instanceof Activity) {
            // Dismiss하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && isShowing()) {
                // Activity가 살아 있으면서 show상태인 경우만 dismiss 진행.
                super.dismiss();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 dismiss 진행
            super.dismiss();
        }
    }

    /**
     * 클릭 이벤트 처리
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // No break here. After notifying the listener, control falls through to the plain
            // close below.
            case R.id.btn_notice_pop_up_only_today_close:
                // 리스너 호출 후 아래 닫기로 이어진다.
                if (listener != null) {
                    listener.onClose();
                }
            // The plain close button dismisses without calling the listener. Only the other button
            // reports onClose.
            case R.id.btn_notice_pop_up_close:
                // 닫기
                dismiss();
                break;
        }
    }

    /**
     * 다이얼로그 보이기
     */
    @Override
    public void show() {
        // Ignored on a finishing activity or while already visible.
        Context context = getContext();
        if (context instanceof Activity) {
            // show하는 Activity가 finish된 상태인지 check
            if (!((Activity) context).isFinishing() && !isShowing()) {
                // Activity가 살아 있으면서 dismiss상태인 경우만 show 진행.
                super.show();
            }
        } else {
            // Activity context가 아닌 경우는 그대로 show 진행
            super.show();
        }
    }
}
