// Stand-in for the PdfViewPager library (not served): the render parameters the page bitmaps are built from.
package es.voghdev.pdfviewpager.library.a;

import android.graphics.Bitmap;

public class d {
    private float renderQuality;
    private int offScreenSize;
    private int width;
    private int height;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public void a(float renderQuality) {
        this.renderQuality = renderQuality;
    }

    public void c(int offScreenSize) {
        this.offScreenSize = offScreenSize;
    }

    public void a(int width) {
        this.width = width;
    }

    public void b(int height) {
        this.height = height;
    }

    public int a() {
        return width;
    }

    public int b() {
        return height;
    }

    public int c() {
        return offScreenSize;
    }

    public Bitmap.Config d() {
        return config;
    }
}
