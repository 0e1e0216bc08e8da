/*
 * Draws a bitmap clipped to a circle with a thin grey outline. The constructor wires the bitmap
 * into a clamped shader paint, onBoundsChange squares the bounds and derives a slightly smaller
 * outline rectangle from them, and draw fills the outer oval with the shader and then strokes the
 * inner one.
 */
package norraren.app.futurepia.messenger.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleBitmapDrawable extends Drawable {
  /**
   * Taken from the bitmap width and reported as both intrinsic width and height; it stays 0 when
   * the bitmap is null.
   */
  private int mSize;

  private Bitmap mBitmap;
  private Paint mBitmapPaint;
  private Paint mBorderPaint;

  private RectF mBounds;
  private RectF mInnerBounds;

  public CircleBitmapDrawable(Bitmap bitmap) {
    this.mBitmap = bitmap;

    mBounds = new RectF();
    mInnerBounds = new RectF();

    mBitmapPaint = new Paint();
    mBitmapPaint.setAntiAlias(true);
    mBitmapPaint.setDither(true);
    mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    mBorderPaint = new Paint();
    mBorderPaint.setAntiAlias(true);
    mBorderPaint.setDither(true);
    mBorderPaint.setColor(0xff4c4c4c);
    mBorderPaint.setStyle(Paint.Style.STROKE);
    // A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
    mBorderPaint.setStrokeWidth(0);

    if(bitmap != null){
      mSize = bitmap.getWidth();
      bitmap.getHeight();
    }

  }

  @Override
  public void draw(Canvas canvas) {
    // The fill goes first so the outline is painted on top of the image.
    canvas.drawOval(mBounds, mBitmapPaint);
    canvas.drawOval(mInnerBounds, mBorderPaint);
  }

  @Override
  public int getIntrinsicHeight() {
    return mSize;
  }

  @Override
  public int getIntrinsicWidth() {
    return mSize;
  }

  @Override
  public int getOpacity() {
    // Translucent because pixels outside the oval are left transparent.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);

    // Clamps right and bottom to the smaller of the two, changing the passed rect itself: bounds
    // (0,0,120,80) become (0,0,80,80), and the outline rect becomes (1,1,78,78).
    if(bounds.right < bounds.bottom){
      bounds.bottom = bounds.right;
    } else if(bounds.bottom < bounds.right){
      bounds.right = bounds.bottom;
    }

    /* 테두리 선을 그릴 안쪽 영역 */
    Rect inner = new Rect(bounds.left + 1, bounds.top + 1, bounds.right - 2, bounds.bottom - 2);

    mInnerBounds.set(inner);
    mBounds.set(bounds);
  }

  @Override
  public void setAlpha(int alpha) {
    // Only the image paint takes the alpha, so the outline stays fully opaque; an unchanged value
    // skips the redraw.
    if (mBitmapPaint.getAlpha() != alpha) {
      mBitmapPaint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    mBitmapPaint.setColorFilter(cf);
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    mBitmapPaint.setFilterBitmap(filter);
    invalidateSelf();
  }
}
