// Stand-in for the PdfViewPager library (not served): the zoom scale and its centre given to each page.
package es.voghdev.pdfviewpager.library.a;

public class e {
    private float scale = 1.0f;
    private float centerX;
    private float centerY;

    public float a() {
        return scale;
    }

    public float b() {
        return centerX;
    }

    public float c() {
        return centerY;
    }

    public void a(float scale) {
        this.scale = scale;
    }

    public void b(float centerX) {
        this.centerX = centerX;
    }

    public void c(float centerY) {
        this.centerY = centerY;
    }
}
