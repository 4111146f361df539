/*
 * Holds two flags set and read through a(boolean)/a() and b(boolean)/b(), a Bundle created with
 * the object, a VideoController and two views. The View-taking methods a, b and c and the
 * no-argument e() do nothing here and are left for subclasses to override, while d() and h() are
 * overridable reads of a protected view and a private flag.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.internal.bji;

@bji
public class f {
    protected boolean a;
    protected boolean b;
    protected View d;
    private View e;
    private VideoController videoController;
    private boolean g;
    protected Bundle c = new Bundle();

    public void a(View view) {
    }

    public final void a(VideoController value) {
        this.videoController = value;
    }

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return a;
    }

    public void b(View view) {
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return b;
    }

    public final Bundle c() {
        return c;
    }

    public void c(View view) {
    }

    public View d() {
        return d;
    }

    public void e() {
    }

    public final View f() {
        return e;
    }

    public final VideoController g() {
        return videoController;
    }

    public boolean h() {
        return g;
    }
}
