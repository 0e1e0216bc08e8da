package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.FeedTypes.FeedSort;

/**
 * 필터 선택 다이얼로그
 */
public class MineFilterDialog extends Dialog implements View.OnClickListener {
    /**
     * Without a listener, only the cancel button can close this dialog.
     */
    private OnFilterSelectedListener listener;

    // 아이템 선택 리스너
    public interface OnFilterSelectedListener {
        void onFilterSelected(FeedSort filter);
    }

    // 생성자
    public MineFilterDialog(Context context, OnFilterSelectedListener listener) {
        super(context);
        setup(context, listener);
    }

    /**
     * 설정
     */
    private void setup(Context context, OnFilterSelectedListener listener) {
        // Back and outside taps do not close it, so the four buttons are the only way out.
        setCancelable(false);

        this.listener = listener;

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_mine_filter);

        // 버튼들
        findViewById(R.id.btn_all).setOnClickListener(this);
        findViewById(R.id.btn_hotspot).setOnClickListener(this);
        findViewById(R.id.btn_deadline).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        // Skipped while the activity is finishing or the dialog is hidden, so repeated calls are
        // harmless.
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
        // 리스너가 없으면 닫지 않고 그대로 둔다.
        switch (view.getId()) {
            // A break inside the if sends control to dismiss only after the listener ran. Without
            // a listener the method returns and the dialog stays open.
            case R.id.btn_all:
                if (listener != null) {
                    listener.onFilterSelected(FeedSort.ALL);
                    break;
                }
                return;
            // Cancel always closes and reports no filter.
            case R.id.btn_cancel:
                break;
            case R.id.btn_deadline:
                if (listener != null) {
                    listener.onFilterSelected(FeedSort.DEADLINE);
                    break;
                }
                return;
            case R.id.btn_hotspot:
                if (listener != null) {
                    listener.onFilterSelected(FeedSort.HOTSPOT);
                    break;
                }
                return;
            default:
                // Clicks from any other view neither report nor close.
                return;
        }

        // Shared exit for cancel and for filter buttons whose listener was called.
        dismiss();
    }

    /**
     * 다이얼로그 보이기
     */
    @Override
    public void show() {
        // Not shown on a finishing activity, and a second call while visible does nothing.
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
