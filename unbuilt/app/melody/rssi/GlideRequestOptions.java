package app.melody.rssi;

import android.content.res.Resources;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Every override casts the superclass result to this type, so chained calls keep returning
 * GlideRequestOptions. A super method returning another runtime class would throw
 * ClassCastException.
 */
public final class GlideRequestOptions extends RequestOptions {

    /**
     * Typed wrapper over a(options). GlideRequestManager.v uses it to copy other options into this
     * type.
     */
    public GlideRequestOptions applyOptions(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public com.bumptech.glide.request.BaseRequestOptions a(com.bumptech.glide.request.BaseRequestOptions options) {
        return (GlideRequestOptions)super.a(options);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public Object clone() {
        // Copies through e_5() rather than Object.clone().
        return (GlideRequestOptions)super.e_5();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions d() {
        return (GlideRequestOptions)super.d();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions e_5() {
        return (GlideRequestOptions)super.e_5();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions g(Class cls) {
        return (GlideRequestOptions)super.g(cls);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions h(DiskCacheStrategy strategy) {
        return (GlideRequestOptions)super.h(strategy);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions i(DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.i(strategy);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions j(int i) {
        return (GlideRequestOptions)super.j(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions k(int i) {
        return (GlideRequestOptions)super.k(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions o() {
        // Sets A directly and returns this without calling the superclass.
        A = true;
        return this;
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions p() {
        return (GlideRequestOptions)super.p();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions q() {
        return (GlideRequestOptions)super.q();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions s() {
        return (GlideRequestOptions)super.s();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions u(int i, int i2) {
        return (GlideRequestOptions)super.u(i, i2);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions v(int i) {
        return (GlideRequestOptions)super.v(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions x(Priority priority) {
        return (GlideRequestOptions)super.x(priority);
    }


    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions C(boolean flag) {
        return (GlideRequestOptions)super.C(flag);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions B(com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions)super.B(key);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions I(boolean flag) {
        return (GlideRequestOptions)super.I(flag);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions F(Transformation transformation) {
        // Calls G with true rather than super.F.
        return (GlideRequestOptions)G(transformation, true);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions A(com.bumptech.glide.load.Option option, Object obj) {
        return (GlideRequestOptions)super.A(option, obj);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions D(Resources.Theme theme) {
        return (GlideRequestOptions)super.D(theme);
    }

    @SafeVarargs
    @Override // com.bumptech.glide.request.BaseRequestOptions
    public final com.bumptech.glide.request.BaseRequestOptions H(Transformation... transformations) {
        return (GlideRequestOptions)super.H(transformations);
    }


}
