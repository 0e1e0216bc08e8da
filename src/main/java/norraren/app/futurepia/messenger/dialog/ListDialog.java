/*
 * Shows a list of strings in a borderless, full-width dialog and reports the row the user taps.
 * The constructor stores the list, the start index and the listener, then builds the window and
 * gives the ListView a ListAdapter that reads the same list. A row tap goes to the adapter's
 * onClick, which closes the dialog and then passes the row index to the listener; the index is
 * kept as the tag of the row's frame. show and dismiss act only on a live Activity, and only when
 * the dialog's visible state would change.
 */
package norraren.app.futurepia.messenger.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import norraren.app.futurepia.messenger.R;

/**
 * 리스트 다이얼로그 클래스
 */
public class ListDialog extends Dialog {
    /**
     * Kept by reference, not copied. It must not be null, because getCount calls size on it.
     */
    private List<String> items;
    private int selectedIndex;
    private OnItemSelectedListener listener;
    
    private ListAdapter adapter; 

    // 아이템 리스너
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    // 생성자
    public ListDialog(Context context, List<String> items, int selectedIndex, OnItemSelectedListener listener) {
        super(context);
        setup(context, items, selectedIndex, listener);
    }

    /**
     * 설정
     */
    private void setup(Context context, List<String> items, int selectedIndex, OnItemSelectedListener listener) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;

        // 타이틀 바 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 컨텐트 뷰
        setContentView(R.layout.dialog_list);

        // 다이얼로그 사이즈
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The full width and wrapped height take effect only once the attributes are written back
        // with setAttributes.
        getWindow().setAttributes(lp);

        // 리스트 설정
        adapter = new ListAdapter();
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        // Brings the row at selectedIndex into view when the list opens.
        listView.setSelection(selectedIndex);
        
        // 닫기 버튼
        TextView confirmButton = (TextView)findViewById(R.id.text_confirm);
        View confirmFrame = findViewById(R.id.frame_confirm);
        // The frame around the confirm text takes the click, so tapping anywhere in that area
        // closes the dialog and reports no selection.
        confirmFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 다이얼로그 닫기
     */
    @Override
    public void dismiss() {
        Context context = getContext();
        // Closes only if the owning Activity is not finishing and the dialog is currently showing,
        // so calling it twice or during teardown does nothing.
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
     * 다이얼로그 보이기
     */
    @Override
    public void show() {
        Context context = getContext();
        // A second show while the dialog is visible, or a show after the Activity began finishing,
        // does nothing.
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

    /**
     * 아이템 홀더
     */
    private class ItemHolder {
        public TextView titleView;
        public FrameLayout itemFrame;

        public ItemHolder(View item) {
            titleView = (TextView) item.findViewById(R.id.text_item);
            itemFrame = (FrameLayout) item.findViewById(R.id.frame_item);
        }
    }

    /**
     * 리스트 아답터
     */
    private class ListAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            View result = convertView;

            // 뷰 생성
            if (result == null) {
                // Inflated with a null parent, so the ListView supplies the row's layout params
                // and the root layout_* attributes of the item layout are ignored.
                result = LayoutInflater.from(getContext()).inflate(R.layout.adapter_list_dialog, null);
                ItemHolder holder = new ItemHolder(result);
                // The holder and the click listener are attached only when a row view is first
                // created; recycled views keep both.
                holder.itemFrame.setOnClickListener(this);
                result.setTag(holder);
            }

            // 데이터 설정
            ItemHolder holder = (ItemHolder) result.getTag();
            holder.titleView.setText(items.get(index));
            // The tag is reset on every bind so a recycled row reports its current position. For
            // example, a view first built for row 0 and reused for row 12 now reports 12.
            holder.itemFrame.setTag(index);

            return result;
        }

        @Override
        public void onClick(View view) {
            // The dialog is closed before the listener is called. The index comes from the tag set
            // in getView.
            dismiss();
            // Get item index.
            int index = (Integer) view.getTag();
            // call listener:
            if (listener != null) {
                listener.onItemSelected(index);
            }
        }
    }
}
