/*
 * Click handler put on an attachment image after its load failed. A tap hides that slot's frame
 * and delete button, restores the add-image drawable, and shows a toast saying the file is
 * damaged; the slot number and activity come from the ImageLoadListener that installed it.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.view.View;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.util.AppUtils;

class ImageResetClickListener implements View.OnClickListener {

    final ImageLoadListener loadListener;

    ImageResetClickListener(ImageLoadListener loadListener)
    {
        this.loadListener = loadListener;
    }
    
    @Override
    public void onClick(View v)
    {
        // Positions outside 1 to 3 change no views, but the toast below is still shown.
        switch (loadListener.position)
        {
            case 1:
                loadListener.activity.firstImageLayout.setVisibility(View.GONE);
                loadListener.activity.firstDeleteButton.setVisibility(View.GONE);
                loadListener.activity.firstImageView.setImageResource(R.drawable.btn_enquiry_addimg);
                break;
            case 2:
                loadListener.activity.secondImageLayout.setVisibility(View.GONE);
                loadListener.activity.secondDeleteButton.setVisibility(View.GONE);
                loadListener.activity.secondImageView.setImageResource(R.drawable.btn_enquiry_addimg);
                break;
            case 3:
                loadListener.activity.thirdImageLayout.setVisibility(View.GONE);
                loadListener.activity.thirdDeleteButton.setVisibility(View.GONE);
                loadListener.activity.thirdImageView.setImageResource(R.drawable.btn_enquiry_addimg);
                break;
        }
        
        AppUtils.showToast(loadListener.activity.getApplicationContext(), loadListener.activity.getString(R.string.gallery_damaged_file));
    }
}
