// Stand-in for the PdfViewPager library (not served): the pager that shows the PDF pages, used in a layout.
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PDFViewPager extends ViewPager {

    public PDFViewPager(Context context, AttributeSet attrs) {
        // Unlike the library, reads no layout attributes and sets no adapter, so no pages show.
        super(context, attrs);
    }
}
