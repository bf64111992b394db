/*
 * Subclasses the Glide request builder so that chained option and load calls hand back a
 * GlideRequestBuilder rather than the base type. Most overrides call the inherited method and cast
 * the result. The cast throws ClassCastException if the inherited call ever returns an object of
 * another class. A few members differ: o sets A in place without calling super; F and the load
 * methods route through the inherited G, X and L; and a forwards to K_2 instead of super.a.
 * GlideRequestManager creates these builders in b.
 */
package app.melody.rssi;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import c3.g;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

import k2.h_2;
import k2.m_2;

import t2.j_2;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder {
    public GlideRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager, Class transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override // com.bumptech.glide.RequestBuilder, c3.a_2
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder) super.clone();
    }

    @Override // c3.a_2
    public c3.a_2 e_5() {
        return clone();
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder J(g listener) {
        return (GlideRequestBuilder) super.J(listener);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder K_2(c3.a_2 options) {
        return (GlideRequestBuilder) super.K_2(options);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder transition(com.bumptech.glide.TransitionOptions transitionOptions) {
        return (GlideRequestBuilder) super.transition(transitionOptions);
    }

    @Override // c3.a_2
    public c3.a_2 g(Class cls) {
        return (GlideRequestBuilder) super.g(cls);
    }

    @Override // c3.a_2
    public c3.a_2 h(m2.k_2 strategy) {
        return (GlideRequestBuilder) super.h(strategy);
    }

    @Override // c3.a_2
    public c3.a_2 i(j_2 strategy) {
        return (GlideRequestBuilder) super.i(strategy);
    }

    @Override // c3.a_2
    public c3.a_2 j(int i) {
        return (GlideRequestBuilder) super.j(i);
    }

    @Override // c3.a_2
    public c3.a_2 k(int i) {
        return (GlideRequestBuilder) super.k(i);
    }

    @Override // c3.a_2
    public c3.a_2 o() {
        // Unlike its neighbours, this sets the inherited flag A on this builder directly and
        // returns it without calling super.
        A = true;
        return this;
    }

    @Override // c3.a_2
    public c3.a_2 p() {
        return (GlideRequestBuilder) super.p();
    }

    @Override // c3.a_2
    public c3.a_2 q() {
        return (GlideRequestBuilder) super.q();
    }

    @Override // c3.a_2
    public c3.a_2 s() {
        return (GlideRequestBuilder) super.s();
    }

    @Override // c3.a_2
    public c3.a_2 u(int i, int i2) {
        return (GlideRequestBuilder) super.u(i, i2);
    }

    @Override // c3.a_2
    public c3.a_2 v(int i) {
        return (GlideRequestBuilder) super.v(i);
    }

    @Override // c3.a_2
    public c3.a_2 x(com.bumptech.glide.Priority priority) {
        return (GlideRequestBuilder) super.x(priority);
    }

    @Override // c3.a_2
    public c3.a_2 C(boolean flag) {
        return (GlideRequestBuilder) super.C(flag);
    }

    @Override // c3.a_2
    public c3.a_2 B(k2.f_2 key) {
        return (GlideRequestBuilder) super.B(key);
    }

    @Override // c3.a_2
    public c3.a_2 I(boolean flag) {
        return (GlideRequestBuilder) super.I(flag);
    }

    @Override // c3.a_2
    public c3.a_2 F(m_2 transformation) {
        // Calls the inherited G with true rather than super.F, then casts the result.
        return (GlideRequestBuilder) G(transformation, true);
    }

    @Override // c3.a_2
    public c3.a_2 a(c3.a_2 options) {
        // Forwards to K_2 rather than super.a, so applying options from either entry point takes
        // the same path.
        return (GlideRequestBuilder) super.K_2(options);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(Integer num) {
        // Integer loads pass through the inherited X and then L; the other load overloads here use
        // X alone.
        return (GlideRequestBuilder) L(X(num));
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(File file) {
        // File, String and generic Object loads take the same route through X, casting its result
        // back to this subclass.
        return (GlideRequestBuilder) X(file);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder V(Object obj) {
        return (GlideRequestBuilder) X(obj);
    }

    @Override // c3.a_2
    public c3.a_2 A(h_2 option, Object obj) {
        return (GlideRequestBuilder) super.A(option, obj);
    }

    @Override // c3.a_2
    public c3.a_2 D(Resources.Theme theme) {
        return (GlideRequestBuilder) super.D(theme);
    }

    @Override // com.bumptech.glide.RequestBuilder
    public RequestBuilder load(String str) {
        return (GlideRequestBuilder) X(str);
    }
}
