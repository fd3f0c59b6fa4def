/*
 * Subclass of the request builder h whose overrides forward to the superclass and cast each result
 * back to AppRequestBuilder, so chained option calls keep this type. The Uri, File, Object and
 * String model setters go through R, and the Bitmap setter also applies options built by
 * f_2.C(k.b). A few overrides do their own work: l sets the field u directly, j stores one option
 * value under two keys, and x calls y with true. AppRequestManager creates instances of this class
 * in its j method.
 */
package app.glide.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import c.c.a.g_2;
import c.c.a.h;
import c.c.a.i;
import c.c.a.j;
import c.c.a.n.m;
import c.c.a.n.r;
import c.c.a.n.t.k;
import c.c.a.n.v.c.l;
import c.c.a.r.e_2;
import c.c.a.r.f_2;

import java.io.File;
import java.util.List;

public class AppRequestBuilder<TranscodeType> extends h<TranscodeType> implements Cloneable {


    public AppRequestBuilder(c.c.a.c_2 glide, i requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public c.c.a.r.a_2 B(boolean v) {
        // Every cast in these overrides throws ClassCastException if the superclass returns an
        // object that is not an AppRequestBuilder.
        return (AppRequestBuilder) super.B(v);
    }

    @Override
    public h C(e_2 listener) {
        return (AppRequestBuilder) super.C(listener);
    }

    @Override
    public h D_2(c.c.a.r.a_2 arg) {
        return (AppRequestBuilder) super.D_2(arg);
    }

    @Override
    public c.c.a.r.a_2 a(c.c.a.r.a_2 other) {
        return (AppRequestBuilder) super.D_2(other);
    }

    @Override
    public h K(e_2 listener) {
        return (AppRequestBuilder) super.K(listener);
    }

    @Override
    public h L(Bitmap bitmap) {
        // The Bitmap is set as the model through R, and then D_2 merges in the options from
        // f_2.C(k.b), which sets this setter apart from the other model setters.
        return (AppRequestBuilder) R(bitmap).D_2(f_2.C(k.b));
    }

    @Override
    public h M(Uri uri) {
        return (AppRequestBuilder) R(uri);
    }

    @Override
    public h N(File file) {
        return (AppRequestBuilder) R(file);
    }

    @Override
    public h O(Integer resourceId) {
        return (AppRequestBuilder) super.O(resourceId);
    }

    @Override
    public h P(Object model) {
        return (AppRequestBuilder) R(model);
    }

    @Override
    public h Q(String s) {
        return (AppRequestBuilder) R(s);
    }

    @Override
    public h T(h requestBuilder) {
        return (AppRequestBuilder) super.T(requestBuilder);
    }

    @Override
    public h U(List requestBuilders) {
        return (AppRequestBuilder) super.U(requestBuilders);
    }

    @Override
    public h V(h[] requestBuilders) {
        return (AppRequestBuilder) super.V(requestBuilders);
    }

    @Override
    public h W(j priority) {
        return (AppRequestBuilder) super.W(priority);
    }


    @Override
    public AppRequestBuilder<TranscodeType> c_5() {
        // The generic cast keeps TranscodeType, so callers of c_5 need no unchecked cast of their
        // own.
        return (AppRequestBuilder<TranscodeType>) super.c_5();
    }

    @Override
    public Object clone() {
        // Routed through c_5 so that clone and c_5 produce their copies the same way.
        return c_5();
    }

    @Override
    public c.c.a.r.a_2 d(Class resourceClass) {
        return (AppRequestBuilder) super.d(resourceClass);
    }

    @Override
    public c.c.a.r.a_2 e(k diskCacheStrategy) {
        return (AppRequestBuilder) super.e(diskCacheStrategy);
    }

    @Override
    public c.c.a.r.a_2 f(c.c.a.n.v.c.k strategy) {
        return (AppRequestBuilder) super.f(strategy);
    }

    @Override
    public c.c.a.r.a_2 g(int value) {
        return (AppRequestBuilder) super.g(value);
    }

    @Override
    public c.c.a.r.a_2 h(int resourceId) {
        return (AppRequestBuilder) super.h(resourceId);
    }

    @Override
    public c.c.a.r.a_2 j(c.c.a.n.b_2 option) {
        // The same option value is stored under l.f and under c.c.a.n.v.g.i.a, each through u, so
        // both keys end up holding it.
        return (AppRequestBuilder) u(l.f, option).u(c.c.a.n.v.g.i.a, option);
    }

    @Override
    public c.c.a.r.a_2 l() {
        // Sets u and returns this same instance without calling the superclass l at all.
        u = true;
        return this;
    }

    @Override
    public c.c.a.r.a_2 m() {
        return (AppRequestBuilder) super.m();
    }

    @Override
    public c.c.a.r.a_2 n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public c.c.a.r.a_2 o() {
        return (AppRequestBuilder) super.o();
    }

    @Override
    public c.c.a.r.a_2 q(int width, int height) {
        return (AppRequestBuilder) super.q(width, height);
    }

    @Override
    public c.c.a.r.a_2 r(int resourceId) {
        return (AppRequestBuilder) super.r(resourceId);
    }

    @Override
    public c.c.a.r.a_2 s(g_2 priority) {
        return (AppRequestBuilder) super.s(priority);
    }

    @Override
    public c.c.a.r.a_2 u(m option, Object argument) {
        return (AppRequestBuilder) super.u(option, argument);
    }

    @Override
    public c.c.a.r.a_2 v(c.c.a.n.l key) {
        return (AppRequestBuilder) super.v(key);
    }

    @Override
    public c.c.a.r.a_2 w(boolean skipMemoryCache) {
        return (AppRequestBuilder) super.w(skipMemoryCache);
    }

    @Override
    public c.c.a.r.a_2 x(r transformation) {
        // Delegates to y with the flag true instead of forwarding to the superclass x.
        return (AppRequestBuilder) y(transformation, true);
    }

}
