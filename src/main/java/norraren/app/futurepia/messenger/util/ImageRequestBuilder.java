/*
 * Narrows Glide's RequestBuilder so that every chained call keeps returning ImageRequestBuilder
 * instead of the base type. Each override calls the superclass method and casts its result; a cast
 * holds as long as the superclass returns this builder or a copy made by clone, which keeps the
 * runtime class. Instances come from ImageRequestManager.as, whose asBitmap, asDrawable and load
 * results are cast to this type in the same way.
 */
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
 * TranscodeType is the resource class requested through as, such as Bitmap or Drawable, and it
 * stays fixed for the builder and its clones.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so instances come from ImageRequestManager.as rather than from callers
     * directly.
     */
    ImageRequestBuilder(
        Glide glide,
        RequestManager requestManager,
        Class<TranscodeType> transcodeClass,
        Context context) {
        // All state lives in the superclass; this subclass adds no fields, so cloning needs no
        // extra copying.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean isRequiredDecode) {
        // Only the return type changes; the flag goes to the superclass unchanged.
        return (ImageRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(isRequiredDecode);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> targetListener) {
        // Like the other overrides, this one casts and returns the superclass result.
        return (ImageRequestBuilder<TranscodeType>) super.addListener(targetListener);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // The given options go to the superclass's apply; this override only narrows the type of
        // the builder it returns.
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the copy is an ImageRequestBuilder and this
        // cast holds.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> decode(Class<?> transcodeClass) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(transcodeClass);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // The strategy is passed on unchanged; only the returned type is narrowed.
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    /**
     * The error and placeholder overloads take a resource id or a Drawable as the superclass does,
     * and differ only in return type.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> error(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> targetListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(targetListener);
    }

    /**
     * Each load overload sets the model; the narrowed return lets chains such as
     * load(url).centerCrop() stay typed as ImageRequestBuilder.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Uri uri) {
        // Returns the superclass result, which is the instance that carries the model.
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Integer drawableId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(drawableId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(Object model) {
        // Same pattern as load(Uri): the superclass result, which carries the model, is returned.
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> load(String url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }

    /**
     * The optional crop variants defer to the superclass in the same way as centerCrop.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Width and height are passed to the superclass unchanged.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> priority(Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> signature(Key key) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(float thumbSizeMultiplier) {
        // Returns what thumbnail returns in the superclass.
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbSizeMultiplier);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    /**
     * Varargs form; the whole array goes to the superclass overload.
     */
    @Override
    public ImageRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    public ImageRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Returns the superclass result, so transition options chain on the builder that holds them.
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }
}
