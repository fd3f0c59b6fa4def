/*
 * Subclass of the request manager i that makes its builders AppRequestBuilder and its applied
 * options AppRequestOptions. j constructs each builder from this manager and the inherited fields
 * b_4 and c_4. The model helpers n through s start from l and then set the model with the matching
 * builder setter. v wraps any other options type before handing it to the superclass.
 */
package app.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import c.c.a.h;
import c.c.a.i;
import c.c.a.o.l;
import c.c.a.o.q;
import c.c.a.r.e_2;
import c.c.a.r.f_2;

import java.io.File;

public class AppRequestManager extends i {

    public AppRequestManager(c.c.a.c_2 glide, l lifecycle, q treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public i i(e_2 requestListener) {
        j_3.add(requestListener);
        return this;
    }

    @Override
    public h j(Class resourceClass) {
        return new AppRequestBuilder<>(b_4, this, resourceClass, c_4);
    }

    @Override
    public h k() {
        return (AppRequestBuilder) super.k();
    }

    @Override
    public h l() {
        return (AppRequestBuilder) super.l();
    }

    @Override
    public h n(Bitmap bitmap) {
        return (AppRequestBuilder) l().L(bitmap);
    }

    @Override
    public h o(Uri uri) {
        return (AppRequestBuilder) l().M(uri);
    }

    @Override
    public h p(File file) {
        return (AppRequestBuilder) l().N(file);
    }

    @Override
    public h q(Integer resourceId) {
        return (AppRequestBuilder) l().O(resourceId);
    }

    @Override
    public h r(Object model) {
        return (AppRequestBuilder) l().P(model);
    }

    @Override
    public h s(String s) {
        return (AppRequestBuilder) l().Q(s);
    }

    @Override
    public void v(f_2 options) {
        if (options instanceof AppRequestOptions) {
            super.v(options);
        } else {
            // Copies the given options into a fresh AppRequestOptions through applyOptions. Null
            // also takes this branch, because instanceof is false for null.
            super.v(new AppRequestOptions().applyOptions(options));
        }
    }
}
