/*
 * Builds a Glide bitmap target that decodes into an unattached ImageView sized to the real screen.
 * It then copies the loaded bitmap, minus a strip of startOffset pixels on the left and topOffset
 * pixels at the top, into the ImageView given to the constructor. Offsets are stored in fields by
 * newBitmapTarget and read only when the bitmap arrives, so a later newBitmapTarget call changes
 * the crop of any earlier target still loading.
 */
package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ChatRoomCoverTargetHelper {

    private Context context;
    private ImageView imageView;
    private int startOffset = 0;
    private int topOffset = 0;

    public ChatRoomCoverTargetHelper(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;
    }

    public BitmapImageViewTarget newBitmapTarget(int startOffset, int topOffset) {
        this.topOffset = topOffset;
        this.startOffset = startOffset;
        Point p = AppUtils.getRealScreenSize(context);

        LogUtils.logInfo("ChatRoomCoverTargetHelper", "newBitmapTarget : screen size = " + p.x + "/" + p.y);

        // This local view shadows the field and only holds the decoded bitmap; its screen-sized
        // layout params give Glide dimensions to load at, even though it is never shown.
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(p.x, p.y));

        BitmapImageViewTarget bitmapTarget = new BitmapImageViewTarget(imageView) {

            @Override
            protected void setResource(Bitmap resource) {
                if (resource == null) {
                    return;
                }

                if ((context != null) && (ChatRoomCoverTargetHelper.this.imageView != null)) {
                    super.setResource(resource);

                    // super.setResource put the bitmap on the unattached view as a BitmapDrawable,
                    // so it is read back from there.
                    Bitmap bitmap = ((BitmapDrawable)view.getDrawable()).getBitmap();
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    int startOffset = ChatRoomCoverTargetHelper.this.startOffset;
                    int topOffset = ChatRoomCoverTargetHelper.this.topOffset;

                    LogUtils.logInfo("ChatRoomCoverTargetHelper", "setResource : bitmap size = " + w + "/" + h +
                            ", start offset = " + startOffset + ", top offset = " + topOffset);

                    // Example: a 1080 x 1920 bitmap with offsets 0 and 200 gives a 1080 x 1720
                    // bitmap; offsets equal to or larger than the width or height make
                    // createBitmap throw.
                    Bitmap newBitmap = Bitmap.createBitmap(w - startOffset, h - topOffset, Bitmap.Config.ARGB_8888);

                    Canvas canvas = new Canvas(newBitmap);
                    canvas.drawBitmap(bitmap, new Rect(startOffset, topOffset, w, h),
                            new Rect(0, 0, (w - startOffset), (h - topOffset)), null);

                    ChatRoomCoverTargetHelper.this.imageView.setImageBitmap(newBitmap);
                }
            }
        };

        return bitmapTarget;
    }
}
