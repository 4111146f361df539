package es.voghdev.pdfviewpager.library.a;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A ring of 2n + 1 reusable bitmaps, where page i uses slot i mod size. Example: n = 1 gives 3
 * slots, and page 4 reuses slot 1.
 */
public class f implements b_2 {
    private int b;
    private int c;
    private int d;
    private Bitmap.Config e;
    Bitmap[] a;

    public f(d config) {
        this.b = e(config.c());
        this.c = config.a();
        this.d = config.b();
        this.e = config.d();

        a = new Bitmap[b];
    }

    private int e(int poolSize) {
        return 2 * poolSize + 1;
    }

    @Override
    public Bitmap a(int i) {
        return b(i);
    }

    public Bitmap b(int i) {
        int idx = d(i);

        if (a[idx] == null) {
            c(idx);
        }
        // Cleared on every request, so a bitmap handed out earlier is wiped once a page mapping to
        // the same slot is requested.
        a[idx].eraseColor(Color.TRANSPARENT);
        return a[idx];
    }

    protected void c(int idx) {
        Bitmap bitmap = Bitmap.createBitmap(
                c,
                d,
                e
        );
        a[idx] = bitmap;
    }

    protected int d(int idx) {
        return (idx % b);
    }
}
