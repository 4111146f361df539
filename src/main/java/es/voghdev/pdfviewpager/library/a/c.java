package es.voghdev.pdfviewpager.library.a;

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

import java.lang.ref.WeakReference;

/**
 * Attaches a PhotoViewAttacher to each page image and keeps it in h by position. The WeakReference means h
 * alone does not keep it alive.
 */
public class c extends es.voghdev.pdfviewpager.library.a.a_2 implements uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener {
    e i = new e();
    SparseArray<WeakReference<uk.co.senab.photoview.PhotoViewAttacher>> h;
    View.OnClickListener j = new es.voghdev.pdfviewpager.library.b.a_2();

    public c(Context context, String path) {
        super(context, path);

        h = new SparseArray<>();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = e.inflate(R.layout.view_pdf_page, container, false);
        ImageView pdfPageImage = (ImageView) pageView.findViewById(R.id.imageView);
        if (c_3 != null && getCount() >= position) {
            PdfRenderer.Page page = a(c_3, position);
            Bitmap bitmap = d.a(position);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            uk.co.senab.photoview.PhotoViewAttacher attacher = new uk.co.senab.photoview.PhotoViewAttacher(pdfPageImage);
            attacher.setScale(this.i.a(), this.i.b(), this.i.c(), true);
            attacher.setOnMatrixChangeListener(this);
            // A later call for the same position replaces the earlier entry.
            h.put(position, new WeakReference<>(attacher));
            pdfPageImage.setImageBitmap(bitmap);

            // Forwards taps on the page to j, which the builder can replace.
            attacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    c.this.j.onClick(view);
                }
            });
            attacher.update();
            ((ViewPager) container).addView(pageView, 0);
        }

        return pageView;
    }

    @Override
    public void onMatrixChanged(RectF rectF) {
        i.a();
    }

    /**
     * Builder defaults: empty path, 1 in f, 2 in g.
     */
    public static class a_2  {

        String b = "";

        float c = 1.0f;
        float d = 0;
        float e = 0;

        int f = 1;

        float g = 2;

        Context a;

        View.OnClickListener h = new es.voghdev.pdfviewpager.library.b.a_2();

        public a_2(Context context) {
            this.a = context;
        }

        public a_2 a(int startPage) {
            this.f = startPage;
            return this;
        }

        public a_2 a(String path) {
            this.b = path;
            return this;
        }

        public c a() {
            // The constructor opens the renderer and builds the bitmap pool with the defaults, so
            // both are built again once the g and f values below are set.
            c pdfAdapter =  new c(a, b);

            pdfAdapter.i.a(c);
            pdfAdapter.i.b(d);
            pdfAdapter.i.c(e);
            pdfAdapter.g = f;
            pdfAdapter.f = g;
            pdfAdapter.j = h;
            pdfAdapter.close();
            pdfAdapter.c();

            return pdfAdapter;
        }
    }
}
