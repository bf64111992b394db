/*
 * Subclasses the Glide request manager so that its builders and default options are the app's own
 * Glide types. b constructs a GlideRequestBuilder from the inherited fields h and i, and every
 * load overload starts from m before loading into it. v wraps any foreign options object in a
 * GlideRequestOptions before handing it to super.
 */
package app.melody.rssi;

import android.content.Context;
import android.net.Uri;

import c3.h_2;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(com.bumptech.glide.Glide glide, z2.f_2 lifecycle, z2.l_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder b(Class cls) {
        // The inherited fields h and i fill the Glide and Context slots of the builder
        // constructor.
        return new GlideRequestBuilder(h, this, cls, i);
    }

    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder d() {
        // The cast throws ClassCastException if the inherited call returns a builder of another
        // class.
        return (GlideRequestBuilder) super.d();
    }

    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder m() {
        return (GlideRequestBuilder) super.m();
    }


    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder load(Uri uri) {
        // Each load overload starts from m and loads into it; the final cast relies on
        // GlideRequestBuilder's own load overrides returning that type.
        return (GlideRequestBuilder) m().load(uri);
    }


    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder load(Integer num) {
        return (GlideRequestBuilder) m().load(num);
    }

    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder load(File file) {
        return (GlideRequestBuilder) m().load(file);
    }


    @Override // com.bumptech.glide.RequestManager
    public RequestBuilder load(String str) {
        return (GlideRequestBuilder) m().load(str);
    }

    @Override // com.bumptech.glide.RequestManager
    public void v(h_2 options) {
        // Options that are already the app's subclass pass through unchanged; anything else is
        // copied onto a fresh GlideRequestOptions through applyOptions. Either way super.v
        // receives a GlideRequestOptions.
        if (options instanceof GlideRequestOptions) {
            super.v(options);
        } else {
            super.v(new GlideRequestOptions().applyOptions(options));
        }
    }

}
