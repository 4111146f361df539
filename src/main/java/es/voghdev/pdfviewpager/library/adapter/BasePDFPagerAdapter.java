/*
 * Shows a PDF one page per pager view. The constructor stores the path and defaults, then init
 * opens a read-only descriptor through getSeekableFileDescriptor, wraps it in a PdfRenderer, sizes
 * bitmaps from the first page and builds a SimpleBitmapPool. instantiateItem opens each requested
 * page, renders it into the pool's bitmap for that position and shows it in an inflated ImageView.
 * The renderer is the shared state: getCount and instantiateItem test it for null, close releases
 * it, and init can then be called again to reopen it.
 */
package es.voghdev.pdfviewpager.library.adapter;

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
 * Opens the PDF in the constructor through init(). Each page is rendered into a bitmap taken from
 * bitmapContainer.
 */
public class BasePDFPagerAdapter extends PagerAdapter {
    /**
     * Null until init succeeds, and null again after close; getCount and instantiateItem both
     * check it before use.
     */
    PdfRenderer renderer;
    /**
     * Built in init from the first page's size, so every page bitmap has the same dimensions
     * whatever the page's own size.
     */
    BitmapContainer bitmapContainer;
    LayoutInflater inflater;
    String pdfPath;
    Context context;
    protected float renderQuality;
    protected int offScreenSize;

    public BasePDFPagerAdapter(Context context, String path) {
        this.pdfPath = path;
        this.context = context;
        // renderQuality is the zoom applied to the first page's size when the bitmap config is
        // built; offScreenSize is passed into that config.
        this.renderQuality = 2;
        this.offScreenSize = 1;

        // init reads renderQuality and offScreenSize, so they must hold their final values before
        // this call; a subclass that changes them later has to close and call init again.
        init();
    }

    /**
     * All bitmaps are sized from page 0 only. Example: a 612 by 792 page at zoom 2 gives 1224 by
     * 1584. The page is closed before returning because PdfRenderer allows only one open page at a
     * time.
     */
    private PdfRendererParams extractPdfParamsFromFirstPage(PdfRenderer renderer, float zoom) {
        PdfRenderer.Page page = getPDFPage(renderer, 0);
        PdfRendererParams config = new PdfRendererParams();
        config.setRenderQuality(zoom);
        config.setOffScreenSize(offScreenSize);
        config.setWidth((int)(page.getWidth() * zoom));
        config.setHeight((int) (page.getHeight() * zoom));
        page.close();

        return config;
    }

    private boolean isCacheName(String path) {
        // A path without a leading "/" is treated as a name inside the app cache directory.
        return !path.startsWith("/");
    }

    protected PdfRenderer.Page getPDFPage(PdfRenderer renderer, int pageIndex) {
        return renderer.openPage(pageIndex);
    }

    /**
     * Tries the path as given, then the cache directory for relative names, then the content
     * resolver for absolute paths, opened read-only.
     */
    protected ParcelFileDescriptor getSeekableFileDescriptor(String partialPath) throws FileNotFoundException {
        // Example: if "doc.pdf" does not exist as given, it has no leading slash and is opened as
        // cacheDir/doc.pdf.
        File file = new File(partialPath);

        ParcelFileDescriptor parcelFileDescriptor;
        if(file.exists()) {
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            if (isCacheName(partialPath)) {
                // ParcelFileDescriptor.open throws FileNotFoundException when the cache file is
                // missing, and init catches it as an IOException.
                parcelFileDescriptor = ParcelFileDescriptor.open(new File(context.getCacheDir(), partialPath), ParcelFileDescriptor.MODE_READ_ONLY);
            } else {
                URI uriPdfFile = URI.create(String.format("file://%s", partialPath));
                ContentResolver contentResolver = context.getContentResolver();
                parcelFileDescriptor = contentResolver.openFileDescriptor(Uri.parse(uriPdfFile.toString()), "r");
            }
        }

        return parcelFileDescriptor;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false. The view is added to the pager only when a page was
        // rendered, but it is returned in either case.
        View pageView = inflater.inflate(R.layout.view_pdf_page, container, false);
        ImageView pdfPageImage = (ImageView) pageView.findViewById(R.id.imageView);
        if (renderer != null && getCount() >= position) {
            PdfRenderer.Page page = getPDFPage(renderer, position);
            // Bitmaps are reused by position modulo the pool size. With the default pool of 3,
            // positions 0 and 3 share one bitmap.
            Bitmap bitmap = bitmapContainer.get(position);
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
        // Only removes the view; the bitmap stays in the pool for the next position that maps to
        // its slot.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public int getCount() {
        // Zero when the renderer could not be opened, so the pager shows no pages.
        return renderer != null ? renderer.getPageCount() : 0;
    }

    /**
     * Closes the renderer and with it the file it reads, once the adapter is no longer shown.
     */
    public void close() {
        // Setting the field to null makes a second close do nothing, and getCount returns 0 until
        // init runs again.
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    /**
     * Any IOException is only printed. renderer then stays null, the inflater and bitmapContainer
     * are not set, and getCount returns 0.
     */
    protected void init() {
        try {
            // PdfRenderer needs a seekable descriptor, which a descriptor opened on a regular file
            // provides.
            renderer = new PdfRenderer(getSeekableFileDescriptor(pdfPath));

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Opens and closes page 0, so this has to finish before instantiateItem opens any
            // page.
            PdfRendererParams config = extractPdfParamsFromFirstPage(renderer, renderQuality);
            bitmapContainer = new SimpleBitmapPool(config);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
