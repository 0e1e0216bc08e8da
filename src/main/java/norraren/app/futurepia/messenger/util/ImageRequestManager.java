package norraren.app.futurepia.messenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builders are ImageRequestBuilder and whose default options are always
 * AppRequestOptions.
 */
public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void C(RequestOptions options) {
        // Options of any other type are copied into a fresh AppRequestOptions through a(options).
        // The base class therefore always receives the app's subtype, and options already of that
        // type pass through unchanged.
        if (!(options instanceof AppRequestOptions)) {
            options = new AppRequestOptions().a(options);
        }
        super.C(options);
    }

    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> g(
        Class<ResourceType> resourceClass) {
        // Factory for every typed builder; it passes this manager along with the inherited c and d
        // fields.
        return new ImageRequestBuilder<>(c, this, resourceClass, d);
    }

    @Override
    public ImageRequestBuilder<Bitmap> j() {
        // Casts here hold only if the superclass builds its builders through g above.
        return (ImageRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public ImageRequestBuilder<Drawable> k() {
        return (ImageRequestBuilder<Drawable>) super.k();
    }

    @Override
    public ImageRequestBuilder<Drawable> t(Bitmap bitmap) {
        return (ImageRequestBuilder<Drawable>) super.t(bitmap);
    }

    @Override
    public ImageRequestBuilder<Drawable> u(Drawable drawable) {
        return (ImageRequestBuilder<Drawable>) super.u(drawable);
    }

    @Override
    public ImageRequestBuilder<Drawable> v(Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.v(uri);
    }

    @Override
    public ImageRequestBuilder<Drawable> w(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) super.w(resourceId);
    }

    @Override
    public ImageRequestBuilder<Drawable> x(String string) {
        return (ImageRequestBuilder<Drawable>) super.x(string);
    }
}
