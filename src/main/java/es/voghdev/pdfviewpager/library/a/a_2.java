package es.voghdev.pdfviewpager.library.a;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.voghdev.pdfviewpager.library.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

/**
 * Opens the PDF in the constructor through c(). Each page is rendered into a bitmap taken from d.
 */
public class a_2 extends PagerAdapter {
    PdfRenderer c_3;
    b_2 d;
    LayoutInflater e;
    String a;
    Context b;
    protected float f;
    protected int g;

    public a_2(Context context, String path) {
        this.a = path;
        this.b = context;
        // f is the zoom applied to the first page's size when the bitmap config is built; g is
        // passed into that config.
        this.f = 2;
        this.g = 1;

        c();
    }

    /**
     * All bitmaps are sized from page 0 only. Example: a 612 by 792 page at zoom 2 gives 1224 by
     * 1584. The page is closed before returning because PdfRenderer allows only one open page at a
     * time.
     */
    private d a(PdfRenderer renderer, float zoom) {
        PdfRenderer.Page page = a(renderer, 0);
        d config = new d();
        config.a(zoom);
        config.c(g);
        config.a((int)(page.getWidth() * zoom));
        config.b((int) (page.getHeight() * zoom));
        page.close();

        return config;
    }

    private boolean b(String path) {
        // A path without a leading "/" is treated as a name inside the app cache directory.
        return !path.startsWith("/");
    }

    protected PdfRenderer.Page a(PdfRenderer renderer, int pageIndex) {
        return renderer.openPage(pageIndex);
    }

    /**
     * Tries the path as given, then the cache directory for relative names, then the content
     * resolver for absolute paths, opened read-only.
     */
    protected ParcelFileDescriptor a(String partialPath) throws FileNotFoundException {
        File file = new File(partialPath);

        ParcelFileDescriptor parcelFileDescriptor;
        if(file.exists()) {
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            if (b(partialPath)) {
                parcelFileDescriptor = ParcelFileDescriptor.open(new File(b.getCacheDir(), partialPath), ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                URI uriPdfFile = URI.create(String.format("file://%s", partialPath));
                ContentResolver contentResolver = b.getContentResolver();
                parcelFileDescriptor = contentResolver.openFileDescriptor(Uri.parse(uriPdfFile.toString()), "r");
            }
        }

        return parcelFileDescriptor;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = e.inflate(R.layout.view_pdf_page, container, false);
        ImageView pdfPageImage = (ImageView) pageView.findViewById(R.id.imageView);
        if (c_3 != null && getCount() >= position) {
            PdfRenderer.Page page = a(c_3, position);
            Bitmap bitmap = d.a(position);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Closed right after rendering so the next openPage call can succeed.
            page.close();
            pdfPageImage.setImageBitmap(bitmap);
            ((ViewPager) container).addView(pageView, 0);
        }

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        // Zero when the renderer could not be opened, so the pager shows no pages.
        return c_3 != null ? c_3.getPageCount() : 0;
    }

    /**
     * Closes the renderer and with it the file it reads, once the adapter is no longer shown.
     */
    public void close() {
        if (c_3 != null) {
            c_3.close();
            c_3 = null;
        }
    }

    /**
     * Any IOException is only printed. c_3 then stays null, the inflater and d are not set, and
     * getCount returns 0.
     */
    protected void c() {
        try {
            c_3 = new PdfRenderer(a(a));

            e = (LayoutInflater) b.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            d config = a(c_3, f);
            d = new f(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
