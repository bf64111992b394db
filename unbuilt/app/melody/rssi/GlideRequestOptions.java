/*
 * Subclasses the Glide options type h_2 so that each chained option call returns a
 * GlideRequestOptions. Most overrides call the inherited method and cast its result. The cast
 * throws ClassCastException if the inherited call returns another type. Among the exceptions,
 * clone and e_5 both go through super.e_5, o sets the inherited flag A in place, and F goes
 * through the inherited G. applyOptions is the entry GlideRequestManager.v uses to copy foreign
 * options onto a new instance.
 */
package app.melody.rssi;

import android.content.res.Resources;

import c3.h_2;

import com.bumptech.glide.Priority;

import k2.m_2;

import m2.k_2;

import t2.j_2;

public final class GlideRequestOptions extends h_2 {

    /**
     * Typed entry point for super.a, so callers get a GlideRequestOptions without casting.
     */
    public GlideRequestOptions applyOptions(c3.a_2<?> options) {
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public c3.a_2 a(c3.a_2 options) {
        return (GlideRequestOptions)super.a(options);
    }

    @Override // c3.a_2
    public Object clone() {
        // Shares e_5's path, so both copying routes yield the same subclass.
        return (GlideRequestOptions)super.e_5();
    }

    @Override // c3.a_2
    public c3.a_2 d() {
        return (GlideRequestOptions)super.d();
    }

    @Override // c3.a_2
    public final c3.a_2 e_5() {
        return (GlideRequestOptions)super.e_5();
    }

    @Override // c3.a_2
    public final c3.a_2 g(Class cls) {
        return (GlideRequestOptions)super.g(cls);
    }

    @Override // c3.a_2
    public final c3.a_2 h(k_2 strategy) {
        return (GlideRequestOptions)super.h(strategy);
    }

    @Override // c3.a_2
    public final c3.a_2 i(j_2 strategy) {
        return (GlideRequestOptions)super.i(strategy);
    }

    @Override // c3.a_2
    public final c3.a_2 j(int i) {
        return (GlideRequestOptions)super.j(i);
    }

    @Override // c3.a_2
    public final c3.a_2 k(int i) {
        return (GlideRequestOptions)super.k(i);
    }

    @Override // c3.a_2
    public final c3.a_2 o() {
        // Mutates this instance and returns it, unlike the other overrides, which call super.
        A = true;
        return this;
    }

    @Override // c3.a_2
    public final c3.a_2 p() {
        return (GlideRequestOptions)super.p();
    }

    @Override // c3.a_2
    public final c3.a_2 q() {
        return (GlideRequestOptions)super.q();
    }

    @Override // c3.a_2
    public final c3.a_2 s() {
        return (GlideRequestOptions)super.s();
    }

    @Override // c3.a_2
    public final c3.a_2 u(int i, int i2) {
        return (GlideRequestOptions)super.u(i, i2);
    }

    @Override // c3.a_2
    public final c3.a_2 v(int i) {
        return (GlideRequestOptions)super.v(i);
    }

    @Override // c3.a_2
    public final c3.a_2 x(Priority priority) {
        return (GlideRequestOptions)super.x(priority);
    }


    @Override // c3.a_2
    public final c3.a_2 C(boolean flag) {
        return (GlideRequestOptions)super.C(flag);
    }

    @Override // c3.a_2
    public final c3.a_2 B(k2.f_2 key) {
        return (GlideRequestOptions)super.B(key);
    }

    @Override // c3.a_2
    public final c3.a_2 I(boolean flag) {
        return (GlideRequestOptions)super.I(flag);
    }

    @Override // c3.a_2
    public final c3.a_2 F(m_2 transformation) {
        // Calls the inherited G with true rather than super.F.
        return (GlideRequestOptions)G(transformation, true);
    }

    @Override // c3.a_2
    public final c3.a_2 A(k2.h_2 option, Object obj) {
        return (GlideRequestOptions)super.A(option, obj);
    }

    @Override // c3.a_2
    public final c3.a_2 D(Resources.Theme theme) {
        return (GlideRequestOptions)super.D(theme);
    }

    /**
     * Java allows SafeVarargs only on methods that cannot be overridden, which is why this
     * override is final.
     */
    @SafeVarargs
    @Override // c3.a_2
    public final c3.a_2 H(m_2... transformations) {
        return (GlideRequestOptions)super.H(transformations);
    }


}
