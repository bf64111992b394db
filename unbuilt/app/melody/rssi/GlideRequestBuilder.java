package app.melody.rssi;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Each override casts to GlideRequestBuilder so fluent chains stay typed. The casts hold only
 * while super returns this or a copy of this class.
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder {
    public GlideRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override // com.bumptech.glide.RequestBuilder, com.bumptech.glide.request.BaseRequestOptions
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast relies on clone keeping the runtime class.
        return (GlideRequestBuilder) super.clone();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions e_5() {
        // e_5 here delegates to clone().
        return clone();
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder J(RequestListener listener) {
        return (GlideRequestBuilder) super.J(listener);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder K_2(com.bumptech.glide.request.BaseRequestOptions options) {
        return (GlideRequestBuilder) super.K_2(options);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder transition(com.bumptech.glide.TransitionOptions transitionOptions) {
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions RequestListener(Class cls) {
        return (GlideRequestBuilder) super.g(cls);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions h(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestBuilder) super.h(strategy);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions i(DownsampleStrategy strategy) {
        return (GlideRequestBuilder) super.i(strategy);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions j(int i) {
        return (GlideRequestBuilder) super.j(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions k(int i) {
        return (GlideRequestBuilder) super.k(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions o() {
        // Sets A and returns this without calling the superclass.
        A = true;
        return this;
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions p() {
        return (GlideRequestBuilder) super.p();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions q() {
        return (GlideRequestBuilder) super.q();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions s() {
        return (GlideRequestBuilder) super.s();
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions u(int i, int i2) {
        return (GlideRequestBuilder) super.u(i, i2);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions v(int i) {
        return (GlideRequestBuilder) super.v(i);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions x(com.bumptech.glide.Priority priority) {
        return (GlideRequestBuilder) super.x(priority);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions C(boolean flag) {
        return (GlideRequestBuilder) super.C(flag);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions B(com.bumptech.glide.load.Key key) {
        return (GlideRequestBuilder) super.B(key);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions I(boolean flag) {
        return (GlideRequestBuilder) super.I(flag);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions F(Transformation transformation) {
        // Calls G with true rather than super.F.
        return (GlideRequestBuilder) G(transformation, true);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions a(com.bumptech.glide.request.BaseRequestOptions options) {
        // Routes through K_2, not super.a, so options applied by either method take the same path.
        return (GlideRequestBuilder) super.K_2(options);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(Integer num) {
        // Unlike the other load overloads, the result of X is also passed through L.
        return (GlideRequestBuilder) L(X(num));
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(File file) {
        // File, String and Object loads go straight through X.
        return (GlideRequestBuilder) X(file);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder V(Object obj) {
        return (GlideRequestBuilder) X(obj);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions A(Option option, Object obj) {
        return (GlideRequestBuilder) super.A(option, obj);
    }

    @Override // com.bumptech.glide.request.BaseRequestOptions
    public com.bumptech.glide.request.BaseRequestOptions D(Resources.Theme theme) {
        return (GlideRequestBuilder) super.D(theme);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(String str) {
        return (GlideRequestBuilder) X(str);
    }
}
