/*
 * Glide request listener for one of the three attachment slots of QuestionsListActivity. When an
 * image is ready it reveals that slot's frame and delete button in the activity. When loading
 * fails it replaces the image view's click handler with an ImageResetClickListener, which reads
 * this listener's activity and position to reset the same slot.
 */
package norraren.app.futurepia.messenger.activity.setting;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ImageLoadListener implements RequestListener<Drawable> {

    /**
     * activity and position are package-visible because ImageResetClickListener reads them to find
     * the slot it clears.
     */
    final QuestionsListActivity activity;
    final ImageView imageView;
    final int       position;

    ImageLoadListener(QuestionsListActivity activity, ImageView imageView, int position)
    {
        this.activity  = activity;
        this.imageView = imageView;
        this.position  = position;
    }
    
    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
    {
        // Positions 1 to 3 map to the first, second and third slot; any other value changes
        // nothing. Returning false in every case lets Glide still put the drawable into the
        // target.
        switch (position)
        {
            case 1:
                activity.firstImageLayout.setVisibility(View.VISIBLE);
                activity.firstDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                activity.secondImageLayout.setVisibility(View.VISIBLE);
                activity.secondDeleteButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                activity.thirdImageLayout.setVisibility(View.VISIBLE);
                activity.thirdDeleteButton.setVisibility(View.VISIBLE);
                break;
            default:
                return false;
        }
        
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
    {
        // Returning false lets Glide show the request's error drawable; the view's earlier click
        // handler is replaced, so the next tap on it resets the slot.
        imageView.setOnClickListener(new ImageResetClickListener(this));
        return false;
    }
}
