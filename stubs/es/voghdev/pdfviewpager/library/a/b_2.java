// Stand-in for the PdfViewPager library (not served): the container that hands out a bitmap for each page.
package es.voghdev.pdfviewpager.library.a;

import android.graphics.Bitmap;

public interface b_2 {
    Bitmap a(int page);
}
