package norraren.app.futurepia.messenger.util;

import android.content.Context;

import com.bumptech.glide.c;
import com.bumptech.glide.p.a;

import java.io.InputStream;

/**
 * Image-loading module whose only change from its base is one registration that sends URL models
 * through the OkHttp integration.
 */
public class CustomAppGlideModule extends a {
    @Override
    public void a(Context context, c glide, com.bumptech.glide.i_2 registry) {
        // The base setup runs first, so the registration below is added after it.
        super.a(context, glide, registry);

        // Load URL models through OkHttp
        registry.r(com.bumptech.glide.load.q.g_2.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.c.a());
    }
}
