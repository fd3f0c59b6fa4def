/*
 * Final options subclass whose overrides forward to the superclass and cast the result back to
 * AppRequestOptions, so chained calls keep this type. applyOptions merges another options object
 * into this one through the superclass a. AppRequestManager relies on applyOptions to convert
 * options of any other type. l, x and i do their own work instead of plain forwarding.
 */
package app.glide.request;

import c.c.a.g_2;
import c.c.a.n.l;
import c.c.a.n.m;
import c.c.a.n.r;
import c.c.a.n.t.k;
import c.c.a.n.v.c.p;
import c.c.a.r.f_2;

public final class AppRequestOptions extends f_2 implements Cloneable {

    public AppRequestOptions applyOptions(c.c.a.r.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public Object clone() {
        // Returns the copy made by c_5, so clone and c_5 agree. The cast throws if that copy is
        // not an AppRequestOptions.
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public c.c.a.r.a_2 B(boolean doNotAnimate) {
        return (AppRequestOptions) super.B(doNotAnimate);
    }

    @Override
    public c.c.a.r.a_2 a(c.c.a.r.a_2 other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public c.c.a.r.a_2 b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public c.c.a.r.a_2 c_5() {
        return (AppRequestOptions) super.c_5();
    }

    @Override
    public c.c.a.r.a_2 d(Class resourceClass) {
        return (AppRequestOptions) super.d(resourceClass);
    }

    @Override
    public c.c.a.r.a_2 e(k diskCacheStrategy) {
        return (AppRequestOptions) super.e(diskCacheStrategy);
    }

    @Override
    public c.c.a.r.a_2 f(c.c.a.n.v.c.k strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public c.c.a.r.a_2 g(int value) {
        return (AppRequestOptions) super.g(value);
    }

    @Override
    public c.c.a.r.a_2 h(int resourceId) {
        return (AppRequestOptions) super.h(resourceId);
    }

    @Override
    public c.c.a.r.a_2 l() {
        // Sets u directly and returns this instance without calling the superclass l.
        u = true;
        return this;
    }

    @Override
    public c.c.a.r.a_2 m() {
        return (AppRequestOptions) super.m();
    }

    @Override
    public c.c.a.r.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public c.c.a.r.a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public c.c.a.r.a_2 q(int width, int height) {
        return (AppRequestOptions) super.q(width, height);
    }

    @Override
    public c.c.a.r.a_2 r(int resourceId) {
        return (AppRequestOptions) super.r(resourceId);
    }

    @Override
    public c.c.a.r.a_2 s(g_2 priority) {
        return (AppRequestOptions) super.s(priority);
    }

    @Override
    public c.c.a.r.a_2 u(m option, Object argument) {
        return (AppRequestOptions) super.u(option, argument);
    }

    @Override
    public c.c.a.r.a_2 v(l key) {
        return (AppRequestOptions) super.v(key);
    }

    @Override
    public c.c.a.r.a_2 w(boolean skipMemoryCache) {
        return (AppRequestOptions) super.w(skipMemoryCache);
    }

    @Override
    public c.c.a.r.a_2 x(r transformation) {
        // Calls y with true rather than forwarding to the superclass x.
        return (AppRequestOptions) y(transformation, true);
    }

    @Override
    public c.c.a.r.a_2 i() {
        // Applies c.c.a.n.v.c.k.a together with a new p through z, then sets the field z on the
        // options that z returned, before the cast.
        c.c.a.r.a_2 options = z(c.c.a.n.v.c.k.a, new p());
        options.z = true;
        return (AppRequestOptions) options;
    }

}
