/*
 * Supplies page bitmaps to the PDF adapters without allocating one per page. The pool is sized
 * once from PdfRendererParams and hands out bitmaps of the first page's size. Each slot's bitmap
 * is created lazily on first use and cleared to transparent on every request. A position maps to
 * its slot by remainder, so the pool never grows, however many pages the document has.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A ring of 2n + 1 reusable bitmaps, where page i uses slot i mod size. Example: n = 1 gives 3
 * slots, and page 4 reuses slot 1.
 */
public class SimpleBitmapPool implements BitmapContainer {
    private int poolSize;
    private int width;
    private int height;
    private Bitmap.Config config;
    /**
     * A slot stays null until it is first requested, so memory is spent only on slots a page has
     * used.
     */
    Bitmap[] bitmaps;

    public SimpleBitmapPool(PdfRendererParams config) {
        this.poolSize = getPoolSize(config.getOffScreenSize());
        this.width = config.getWidth();
        this.height = config.getHeight();
        this.config = config.getConfig();

        bitmaps = new Bitmap[poolSize];
    }

    private int getPoolSize(int offScreenSize) {
        return 2 * offScreenSize + 1;
    }

    @Override
    public Bitmap get(int i) {
        return getBitmap(i);
    }

    public Bitmap getBitmap(int i) {
        int idx = getIndexFromPosition(i);

        if (bitmaps[idx] == null) {
            // Every bitmap takes the width, height and config read from the params in the
            // constructor.
            createBitmapAtIndex(idx);
        }
        // Cleared on every request, so a bitmap handed out earlier is wiped once a page mapping to
        // the same slot is requested.
        bitmaps[idx].eraseColor(Color.TRANSPARENT);
        return bitmaps[idx];
    }

    protected void createBitmapAtIndex(int idx) {
        Bitmap bitmap = Bitmap.createBitmap(
                width,
                height,
                config
        );
        bitmaps[idx] = bitmap;
    }

    protected int getIndexFromPosition(int idx) {
        // Positions are expected to be zero or more; in Java the remainder of a negative number is
        // negative, which is not a valid array index.
        return (idx % poolSize);
    }
}
