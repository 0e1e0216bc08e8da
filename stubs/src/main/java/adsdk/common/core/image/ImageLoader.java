// Stand-in for the ad SDK's image loader (the SDK is not served): draws the close button and logo images itself.
package adsdk.common.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

public class ImageLoader {

    public enum ImageType {
        LOGO
    }

    /** Sends the close button image (a white cross on a dark circle) to the handler as msg.obj. */
    public void loadCenteredImage(Context context, ViewGroup layout, Handler handler) {
        int size = Math.round(30 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(size / 10f);
        canvas.drawLine(size * 0.3f, size * 0.3f, size * 0.7f, size * 0.7f, paint);
        canvas.drawLine(size * 0.7f, size * 0.3f, size * 0.3f, size * 0.7f, paint);
        send(handler, bitmap);
    }

    /** Sends the image of the given type (the logo: a small grey square) to the handler as msg.obj. */
    public void loadTypedImage(ImageType type, Context context, Handler handler) {
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        send(handler, bitmap);
    }

    private void send(Handler handler, Bitmap bitmap) {
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }
}
