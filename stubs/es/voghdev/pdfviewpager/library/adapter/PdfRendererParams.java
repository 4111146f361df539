// Stand-in for the PdfViewPager library (not served): the render parameters the page bitmaps are built from.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

public class PdfRendererParams {
    private float renderQuality;
    private int offScreenSize;
    private int width;
    private int height;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;

    public void setRenderQuality(float renderQuality) {
        this.renderQuality = renderQuality;
    }

    public void setOffScreenSize(int offScreenSize) {
        this.offScreenSize = offScreenSize;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOffScreenSize() {
        return offScreenSize;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
