/*
 * Shows a title-less, full-width dialog holding one message and two tappable frames, and closes it
 * after either frame is tapped. Each tap first runs the matching left or right callback, if one
 * was given, and then dismisses. show and dismiss are guarded for an Activity-owned dialog: they
 * act only while that Activity is not finishing, and only when the showing state would actually
 * change. For any other context they call straight through.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import norraren.app.futurepia.messenger.R;

/**
 * 확인 문구 표시 다이얼로그
 */
public class MessageChoiceDialog extends Dialog implements android.view.View.OnClickListener {


    /**
     * Callback for the left frame; it runs before the dialog dismisses itself.
     */
    public interface OnLeftClickListener {

        /** 좌 버튼 클릭시 리스너 */
        void onLeftClicked();
    }

    public interface OnRightClickListener {

        /** 우 버튼 클릭시 리스너 */
        void onRightClicked();
    }


    /** 좌 버튼 클릭시 리스너 */
    private OnLeftClickListener leftListener = null;
    /** 우 버튼 클릭시 리스너 */
    private OnRightClickListener rightListener = null;


    /**
     * 생성자
     * @param context 컨텍스트
     * @param message 메시지
     * @param leftListener 좌 버튼 클릭시 리스너
     * @param rightListener 우 버튼 클릭시 리스너
     */
    public MessageChoiceDialog(final Context context, final String message, final OnLeftClickListener leftListener, final OnRightClickListener rightListener) {
        super(context);
        // Either listener may be null; a tap on that frame then only closes the dialog.
        initView(context, message, leftListener, rightListener);
    }


    /**
     * View 초기화
     */
    private void initView(final Context context, final String message, final OnLeftClickListener leftListener, final OnRightClickListener rightListener){

        this.leftListener = leftListener;
        this.rightListener = rightListener;

        // The no-title feature is requested before setContentView because Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_phone_num_change);

        // Attributes are applied after setContentView so the window spans the full width and is
        // only as tall as its content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        TextView tvBody = (TextView) findViewById(R.id.tvBody);
        // 내용 표시
        TextView popupMessageTextView = (TextView) findViewById(R.id.tvBody);
        popupMessageTextView.setText(message);

        // 좌버튼 클릭시 종료 이벤트 설정
        findViewById(R.id.frameLeft).setOnClickListener(this);
        // 우버튼 클릭시 종료 이벤트 설정
        findViewById(R.id.frameRight).setOnClickListener(this);
    }


    @Override
    public void dismiss() {

        Context context = getContext();

        // An Activity-owned dialog is dismissed only if the Activity is not finishing and the
        // dialog is showing; any other context dismisses unconditionally.
        if( context instanceof Activity){
            if(!((Activity)context).isFinishing()
                    && isShowing())
                super.dismiss();
        }else{
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view return early, so only the two frames close the dialog.
        switch(v.getId()){
            case R.id.frameLeft:
                // 좌버튼 클릭 리스너 호출
                if( leftListener != null ) leftListener.onLeftClicked();
                break;
            case R.id.frameRight:
                // 우버튼 클릭 리스너 호출
                if( rightListener != null ) rightListener.onRightClicked();
                break;

            default:
                return;
        }

        // Both frames dismiss after their callback, so callbacks need not call dismiss themselves.
        dismiss();
    }

    @Override
    public void show() {

        Context context = getContext();

        // Mirrors dismiss: an Activity-owned dialog shows only while the Activity is alive and the
        // dialog is not already shown.
        if( context instanceof Activity) {
            if(!((Activity)context).isFinishing()
                    && !isShowing())
                super.show();
        }else{
            super.show();
        }
    }
}
