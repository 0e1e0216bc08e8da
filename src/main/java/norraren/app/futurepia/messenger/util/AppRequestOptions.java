package norraren.app.futurepia.messenger.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.r.a;

// Narrows the return type of the inherited option setters to this class
public final class AppRequestOptions extends com.bumptech.glide.r.h_2 implements Cloneable {
    /**
     * Each override casts the parent's result, which holds only while the parent returns this
     * object or a copy of this class. A parent setter without an override here returns the parent
     * type in chained calls.
     */
    @Override
    public AppRequestOptions a(a<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public AppRequestOptions clone() {
        // Returns the parent's copy, typed as this class.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class<?> type) {
        return (AppRequestOptions) super.f(type);
    }

    @Override
    public AppRequestOptions g(com.bumptech.glide.load.p.j_2 value) {
        return (AppRequestOptions) super.g(value);
    }

    @Override
    public AppRequestOptions h(com.bumptech.glide.load.r.d.n value) {
        return (AppRequestOptions) super.h(value);
    }

    @Override
    public AppRequestOptions i(int value) {
        return (AppRequestOptions) super.i(value);
    }

    /**
     * Unlike the others, this returns this and drops the value returned by super.R().
     */
    @Override
    public AppRequestOptions R() {
        super.R();
        return this;
    }

    @Override
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions X(int first, int second) {
        return (AppRequestOptions) super.X(first, second);
    }

    @Override
    public AppRequestOptions Y(int value) {
        return (AppRequestOptions) super.Y(value);
    }

    @Override
    public AppRequestOptions Z(Drawable drawable) {
        return (AppRequestOptions) super.Z(drawable);
    }

    @Override
    public AppRequestOptions b0(com.bumptech.glide.g_2 value) {
        return (AppRequestOptions) super.b0(value);
    }

    @Override
    public <Y> AppRequestOptions g0(com.bumptech.glide.load.i_2<Y> key, Y value) {
        return (AppRequestOptions) super.g0(key, value);
    }

    @Override
    public AppRequestOptions h0(com.bumptech.glide.load.g_2 value) {
        return (AppRequestOptions) super.h0(value);
    }

    @Override
    public AppRequestOptions i0(float value) {
        return (AppRequestOptions) super.i0(value);
    }

    @Override
    public AppRequestOptions k0(boolean flag) {
        return (AppRequestOptions) super.k0(flag);
    }

    @Override
    public AppRequestOptions l0(com.bumptech.glide.load.n<Bitmap> value) {
        return (AppRequestOptions) super.l0(value);
    }

    @Override
    public AppRequestOptions r0(boolean flag) {
        return (AppRequestOptions) super.r0(flag);
    }
}
