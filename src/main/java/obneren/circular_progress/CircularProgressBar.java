/*
 * Draws a circular progress indicator with a centred title. progress is the only value onDraw
 * needs to place the arc. animateProgressTo steps it through a ValueAnimator over one second,
 * redrawing and reporting each step to the listener, and setTitle changes the text. All geometry
 * is recomputed from the current view size on every draw, so the view adapts to any layout size.
 */
package obneren.circular_progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress bar (0-100) drawn as an arc from the top, with a title in its middle.
 */
public class CircularProgressBar extends View {
    /**
     * A percentage from 0 to 100, written only by the animator and read by onDraw.
     */
    private int progress;
    private String title = "";
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBounds = new RectF();

    /**
     * Animation callbacks: onAnimationStart() at the start, onAnimationProgress(progress) on each step,
     * onAnimationFinish() at the end.
     */
    public interface ProgressAnimationListener {
        void onAnimationProgress(int progress);

        void onAnimationStart();

        void onAnimationFinish();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0xFFDDDDDD);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFF4CAF50);
        titlePaint.setColor(0xFF000000);
        titlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Animates the progress from start to end.
     */
    public void animateProgressTo(int start, int end, final ProgressAnimationListener listener) {
        // ofInt produces whole numbers, hence the Integer cast in the update listener; a start
        // above end animates downward.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                invalidate();
                // The listener is used without a null check, so callers must pass one.
                listener.onAnimationProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationFinish();
            }
        });
        animator.start();
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Uses the shorter side so the ring fits a non-square view. Example: a 300 by 200 view
        // gives size 200 and a stroke of about 16.7.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        // Insets by half the stroke so the stroke's outer edge meets the square's edge instead of
        // being clipped, and centres the square along the longer axis. Continuing the example:
        // left is 50 + 8.3 = 58.3, top is 8.3, and the bounds are 183.3 wide.
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        arcBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        // -90 degrees is the top, and the sweep runs clockwise; progress 25 gives 90 degrees, a
        // quarter ring.
        canvas.drawArc(arcBounds, -90, 360f * progress / 100f, false, arcPaint);
        titlePaint.setTextSize(size / 5f);
        // Shifts the baseline by half of ascent plus descent so the text is centred vertically on
        // the middle of the view.
        float baseline = getHeight() / 2f - (titlePaint.descent() + titlePaint.ascent()) / 2f;
        canvas.drawText(title, getWidth() / 2f, baseline, titlePaint);
    }
}
