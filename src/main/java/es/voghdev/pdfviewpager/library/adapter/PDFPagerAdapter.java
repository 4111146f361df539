/*
 * Adds pinch zoom to the base PDF adapter. Each rendered page image gets a PhotoViewAttacher set
 * to a shared starting scale and centre, and taps on the page go to a click listener. The Builder
 * collects the path, starting zoom, off-screen size and listener, constructs the adapter, and
 * copies those values in. It then reopens the renderer with close and init so the pool reflects
 * them. Page lookup, rendering and the pool come from the base class; this class replaces
 * instantiateItem and keeps the attacher bookkeeping.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.voghdev.pdfviewpager.library.R;
import es.voghdev.pdfviewpager.library.util.EmptyClickListener;

import java.lang.ref.WeakReference;

/**
 * Attaches a PhotoViewAttacher to each page image and keeps it in attachers by position. The
 * WeakReference means attachers alone does not keep it alive.
 */
public class PDFPagerAdapter extends BasePDFPagerAdapter implements uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener {
    /**
     * The starting zoom and focal point applied to every new page's attacher; the Builder sets it
     * in create.
     */
    PdfScale scale = new PdfScale();
    /**
     * Keyed by page position and written in instantiateItem. No entry is removed here, so entries
     * for destroyed pages remain, their references possibly cleared.
     */
    SparseArray<WeakReference<uk.co.senab.photoview.PhotoViewAttacher>> attachers;
    /**
     * Replaced in Builder.create by the Builder's listener.
     */
    View.OnClickListener pageClickListener = new EmptyClickListener();

    public PDFPagerAdapter(Context context, String path) {
        super(context, path);

        // Assigned after super returns, and the base constructor has already run init. The pager
        // calls instantiateItem only later, so the map exists by the time it is used.
        attachers = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = inflater.inflate(R.layout.view_pdf_page, container, false);
        ImageView pdfPageImage = (ImageView) pageView.findViewById(R.id.imageView);
        if (renderer != null && getCount() >= position) {
            PdfRenderer.Page page = getPDFPage(renderer, position);
            Bitmap bitmap = bitmapContainer.get(position);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            uk.co.senab.photoview.PhotoViewAttacher attacher = new uk.co.senab.photoview.PhotoViewAttacher(pdfPageImage);
            // The final true animates the change. With the Builder defaults of scale 1 at (0, 0),
            // a page starts at the attacher's base scale.
            attacher.setScale(this.scale.getScale(), this.scale.getCenterX(), this.scale.getCenterY(), true);
            attacher.setOnMatrixChangeListener(this);
            // A later call for the same position replaces the earlier entry.
            attachers.put(position, new WeakReference<>(attacher));
            pdfPageImage.setImageBitmap(bitmap);

            // Forwards taps on the page to pageClickListener, which the builder can replace.
            attacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    PDFPagerAdapter.this.pageClickListener.onClick(view);
                }
            });
            // Recomputes the attacher's matrix now that the bitmap is on the image.
            attacher.update();
            ((ViewPager) container).addView(pageView, 0);
        }

        return pageView;
    }

    @Override
    public void onMatrixChanged(RectF rectF) {
        scale.getScale();
    }

    /**
     * Builder defaults: empty path, 1 in offScreenSize, 2 in renderQuality.
     */
    public static class Builder  {

        /**
         * create passes this path unchanged to the adapter constructor, which opens it in init.
         */
        String pdfPath = "";

        /**
         * Copied into the adapter's PdfScale by create and applied to every page's attacher.
         */
        float scale = 1.0f;
        float centerX = 0;
        float centerY = 0;

        int offScreenSize = 1;

        float renderQuality = 2;

        Context context;

        View.OnClickListener pageClickListener = new EmptyClickListener();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOffScreenSize(int offScreenSize) {
            this.offScreenSize = offScreenSize;
            return this;
        }

        public Builder setPdfPath(String path) {
            this.pdfPath = path;
            return this;
        }

        public PDFPagerAdapter create() {
            // The constructor opens the renderer and builds the bitmap pool with the defaults, so
            // both are built again once the renderQuality and offScreenSize values below are set.
            PDFPagerAdapter pdfAdapter =  new PDFPagerAdapter(context, pdfPath);

            pdfAdapter.scale.setScale(scale);
            pdfAdapter.scale.setCenterX(centerX);
            pdfAdapter.scale.setCenterY(centerY);
            pdfAdapter.offScreenSize = offScreenSize;
            pdfAdapter.renderQuality = renderQuality;
            pdfAdapter.pageClickListener = pageClickListener;
            // Releases the renderer opened with the defaults before init reopens it. Example:
            // offScreenSize 2 yields a new pool of 5 bitmaps in place of the 3 built by the
            // constructor.
            pdfAdapter.close();
            pdfAdapter.init();

            return pdfAdapter;
        }
    }
}
