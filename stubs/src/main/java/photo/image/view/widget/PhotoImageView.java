// Stand-in for the zoomable photo view library (no usable one is served): a plain ImageView that shows the picture fitted, without pinch zoom.
package photo.image.view.widget;

import android.content.Context;
import android.widget.ImageView;

public class PhotoImageView extends ImageView {

    public PhotoImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
