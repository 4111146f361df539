// Stand-in for the PdfViewPager library (not served): the container that hands out a bitmap for each page.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

public interface BitmapContainer {
    Bitmap get(int page);
}
