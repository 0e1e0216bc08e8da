/*
 * Shows a bottom sheet menu built from a list of ClickableItem, one inflated row per item with an
 * icon and a text. Tapping a row runs that item's click listener, if there is one, and then closes
 * the sheet. A separate cancel button only closes it.
 */
package norraren.app.futurepia.messenger.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.ClickableItem;

public class MenuBottomSheetDialog extends BottomSheetDialog {
    
    public MenuBottomSheetDialog(final Context context, List<ClickableItem> clickableItemList) {
        super(context);
        
        LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bottom_sheet_menu, null);
        
        // Rows are added to the inflated layout before it becomes the dialog's content.
        populateMenuItems(ll, clickableItemList);
        
        this.setContentView(ll);
        
        ll.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }
    
    private void populateMenuItems(final LinearLayout ll, List<ClickableItem> itemList) {
        int length = itemList.size();
        
        for(int i=0; i<length; i++) {
            final ClickableItem item = itemList.get(i);
            
            View view = LayoutInflater.from(getContext()).inflate(R.layout.row_bottom_sheet_menu_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_icon);
            // getIndex is passed as the image resource and getCount as the row text.
            iv.setImageResource(item.getIndex());
            TextView tv = (TextView) view.findViewById(R.id.tv_text);
            tv.setText(item.getCount());
            
            // The tag holds the row's position in the list.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(item.getClickListener() != null) {
                        item.getClickListener().onClick(v);
                    } 
                   // The sheet closes whether or not the item has a listener.
                   MenuBottomSheetDialog.this.dismiss();
                }
            });
            
            // Inserting at index i keeps rows in list order ahead of any children already in the
            // layout.
            ll.addView(view, i);
        }
    }

}
