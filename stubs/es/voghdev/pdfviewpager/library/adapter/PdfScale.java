// Stand-in for the PdfViewPager library (not served): the zoom scale and its centre given to each page.
package es.voghdev.pdfviewpager.library.adapter;

public class PdfScale {
    private float scale = 1.0f;
    private float centerX;
    private float centerY;

    public float getScale() {
        return scale;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }
}
