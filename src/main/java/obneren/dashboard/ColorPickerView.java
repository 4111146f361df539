/*
 * Draws a horizontal multi-color gradient strip and reports the color of whatever pixel the user
 * touches. onDraw paints the strip, and the view's drawing cache keeps the rendered bitmap.
 * onTouchEvent reads a pixel from that bitmap and passes the ARGB value to the listener given at
 * construction. screenWidth starts as the display's pixel width and is reset on each configuration
 * change, which also drops the cache.
 */
package obneren.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.batman.obneren.R;

import obneren.util.Logger;
import obneren.util.WindowTagHelper;

public class ColorPickerView extends View {
    String TAG = "ColorPickerView";
    private Canvas canvas;
    private Paint paint;
    /**
     * The seven colors fill the gradient in this order; with no position array the stops are
     * spread evenly at 0, 1/6, 2/6 and so on up to 1.
     */
    private int[] gradientColors;
    private int screenWidth;
    private int blackColor = 0xFF000000;
    private int redColor = 0xFFFF0000;
    private int greenColor = 0xFF008000;
    private int blueColor = 0xFF0000FF;
    private int brownColor = 0xFFA52A2A;
    private int yellowColor = 0xFFFFFF00;
    private int violetRedColor = 0xFFC71585;
    private DisplayMetrics metrics;
    OnColorPickedListener listener;
    private Context context;

    public ColorPickerView(Context context, OnColorPickedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        gradientColors = new int[]{
                redColor, greenColor, blueColor,
                brownColor, blackColor, violetRedColor, yellowColor};
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenWidth = (metrics.widthPixels);
        // Enabling the cache is what lets getDrawingCache in onTouchEvent return the rendered
        // bitmap that touches are read from.
        this.setDrawingCacheEnabled(true);
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        Logger.log(TAG, String.valueOf(WindowTagHelper.dpToPx(newConfig.screenHeightDp)));
        Logger.log(TAG, String.valueOf(WindowTagHelper.dpToPx(newConfig.screenWidthDp)));
        screenWidth = WindowTagHelper.dpToPx(newConfig.screenWidthDp);
        // Destroying and re-enabling the cache drops the bitmap drawn at the old width, so later
        // reads match the new layout.
        this.destroyDrawingCache();
        this.setDrawingCacheEnabled(true);
        super.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.canvas = canvas;
        int padding = WindowTagHelper.pxToDp(Math.round(getResources().getDimension(R.dimen.size15dp)));
        int height = WindowTagHelper.pxToDp(Math.round(getResources().getDimension(R.dimen.size200dp)));
        int top = WindowTagHelper.pxToDp(Math.round(getResources().getDimension(R.dimen.size80dp)));
        int border = WindowTagHelper.pxToDp(Math.round(getResources().getDimension(R.dimen.size1dp)));
        int start = WindowTagHelper.pxToDp(Math.round(getResources().getDimension(R.dimen.size25dp)));
        // Both end points share the y value top, so colors change only along x; CLAMP repeats the
        // first and last colors outside the span from start to screenWidth minus border.
        LinearGradient lg = new LinearGradient(start, top, screenWidth - border, top,
                gradientColors, null, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.LINEAR_TEXT_FLAG);
        paint.setShader(lg);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With FILL_AND_STROKE the 50 px stroke is centered on the edges, so 25 px spill past each
        // side of the rectangle.
        paint.setStrokeWidth(50);
        canvas.drawRect(padding, 0, screenWidth - padding, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] eventXY = {event.getX(), event.getY()};
        // Reads the color under the touch point from the drawing cache; touches outside it are ignored.
        try {
            int selectedColor = this.getDrawingCache().getPixel((int) eventXY[0], (int) eventXY[1]);
            listener.onColorPicked(selectedColor);
        } catch (Exception e) {

        }
        // Returning true claims the whole gesture, so later move events also arrive here and
        // dragging keeps reporting colors.
        return true;
    }

    public interface OnColorPickedListener {
        public void onColorPicked(int color);
    }
}
