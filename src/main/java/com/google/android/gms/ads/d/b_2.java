/*
 * Hosts one child view and centers it, sizing itself from that child or, when there is no visible
 * child, from the configured AdSize. The ad listener, size and unit id all live in one delegate
 * object, and the getters and setters only forward to it. onMeasure runs before onLayout and
 * records the child's measured size, which onLayout then reads to place it; only the child at
 * index 0 is ever measured or laid out here.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.internal.avo;
import com.google.android.gms.internal.bji;
import com.google.android.gms.internal.jm;

@bji
public final class b_2 extends ViewGroup {

    /**
     * Every ad property getter and setter in this class forwards to this single object, created
     * together with the view.
     */
    private avo delegate = new avo();

    protected b_2(Context context) {
        super(context);
    }

    public final AdListener getAdListener() {
        return delegate.b();
    }

    public final AdSize getAdSize() {
        return delegate.c();
    }

    public final String getAdUnitId() {
        return delegate.e();
    }

    /**
     * @see View#onLayout(boolean, int, int, int, int).
     */
    @Override
    final protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        // A missing or GONE child leaves nothing to place.
        if (child == null || child.getVisibility() == GONE) return;

        final int width = child.getMeasuredWidth();
        final int height = child.getMeasuredHeight();
        // Positions are relative to this view, so the free space is split evenly: with r - l = 400
        // and width 320, childLeft is 40 and the child spans 40 to 360; integer division drops an
        // odd leftover pixel.
        final int childLeft = (r - l - width) / 2;
        final int childTop = (b - t - height) / 2;
        child.layout(childLeft, childTop, childLeft + width, childTop + height);
    }

    /**
     * @see View#onMeasure(int, int).
     */
    @Override
    final protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        View child = getChildAt(0);
        if (child == null || child.getVisibility() == GONE) {
            // poll the AdSize. It may be invalid, in which case we leave the width and height at 0.
            AdSize adSize = null;
            // A NullPointerException here is caught and passed to jm.b with a message, and adSize
            // stays null so the size remains zero.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                jm.b("Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                // The two values read from the AdSize for this context replace the zero defaults
                // as the desired size.
                width = adSize.b(context);
                height = adSize.a(context);
            }
        } else {
            // measureChild builds the child's specs from this view's specs, its padding and the
            // child's layout params; the child's measured size becomes this view's desired size.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = child.getMeasuredWidth();
            height = child.getMeasuredHeight();
        }

        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        // resolveSize keeps the desired size under UNSPECIFIED, takes the spec size under EXACTLY
        // and caps at it under AT_MOST: a desired width of 320 against AT_MOST 300 gives 300.
        setMeasuredDimension(View.resolveSize(width, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(AdListener l) {
        delegate.a(l);
    }

    public final void setAdSize(AdSize size) {
        delegate.a(new AdSize[]{size});
    }

    public final void setAdUnitId(String adUnitId) {
        delegate.a(adUnitId);
    }
}
