package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Subclass that narrows every chained builder call to ImageRequestBuilder, so callers keep this
 * type across a chain without casting. The casting overrides assume the superclass hands back an
 * instance of this class; any other type fails with ClassCastException at the cast.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so instances come from ImageRequestManager.g rather than from callers
     * directly.
     */
    ImageRequestBuilder(
        Glide glide,
        RequestManager requestManager,
        Class<TranscodeType> transcodeClass,
        Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> r0(boolean isRequiredDecode) {
        // Cast of the superclass result; it holds only while that result is an
        // ImageRequestBuilder.
        return (ImageRequestBuilder<TranscodeType>) super.r0(isRequiredDecode);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> s0(RequestListener<TranscodeType> targetListener) {
        // Unlike the casting overrides, this one ignores the superclass return value and always
        // returns this same instance.
        super.s0(targetListener);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> a(BaseRequestOptions<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The clone keeps the runtime class, so the cast to this subtype holds for copies too.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> f(Class<?> transcodeClass) {
        return (ImageRequestBuilder<TranscodeType>) super.f(transcodeClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> g(DiskCacheStrategy diskCacheStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.h(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.i(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> j() {
        return (ImageRequestBuilder<TranscodeType>) super.j();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> I0(RequestListener<TranscodeType> targetListener) {
        return (ImageRequestBuilder<TranscodeType>) super.I0(targetListener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> J0(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.J0(bitmap);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> K0(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.K0(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> L0(Uri uri) {
        // Returns this rather than the superclass result, so the model is set on the instance the
        // caller already holds.
        super.L0(uri);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> M0(Integer drawableId) {
        return (ImageRequestBuilder<TranscodeType>) super.M0(drawableId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> N0(Object model) {
        // Same pattern as L0: the model is applied to this instance and this instance is returned.
        super.N0(model);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> O0(String url) {
        super.O0(url);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> S() {
        return (ImageRequestBuilder<TranscodeType>) super.S();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> T() {
        return (ImageRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> U() {
        return (ImageRequestBuilder<TranscodeType>) super.U();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> X(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.X(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> Y(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.Y(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> Z(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.Z(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> b0(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.b0(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> g0(Option<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.g0(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> h0(Key key) {
        return (ImageRequestBuilder<TranscodeType>) super.h0(key);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> i0(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.i0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> k0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.k0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> T0(float thumbSizeMultiplier) {
        // Returns this regardless of what T0 returns in the superclass.
        super.T0(thumbSizeMultiplier);
        return this;
    }

    @Override
    public ImageRequestBuilder<TranscodeType> l0(Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.l0(transformation);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> q0(Transformation<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.q0(transformations);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> U0(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Returns this, so transition options chain on the same builder.
        super.U0(transitionOptions);
        return this;
    }
}
