/*
 * While a countdown runs, a self-posting runnable redraws the view every 50 ms. The remaining
 * fraction comes from the uptime clock rather than from a frame count, so skipped frames do not
 * skew it. running and startTime are the shared state: updateView sets both, destroy clears
 * running, and getLeftFraction reads them on each draw. Ticking stops once the fraction reaches
 * zero, and the empty ring stays until updateView or destroy is called.
 */
package com.dd.vactor.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dd.vactor.util.DimensionUtil;

/**
 * Ring that empties over the max time (in minutes): a grey track with a pink arc for the time
 * left. updateView starts the count from full, destroy stops it and shows the full ring again.
 */
public class TimerCountdownView extends View {

    private static final long FRAME_MS = 50;

    /**
     * In minutes, default 1. Because the fraction is recomputed on every draw, setMaxTime takes
     * effect on the next frame, even in the middle of a countdown.
     */
    private float maxTime = 1f;
    private long startTime = 0;
    private boolean running = false;

    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Stops re-posting once time runs out or destroy has cleared running. The invalidate
            // just above still draws the final empty or full ring.
            if (running && getLeftFraction() > 0) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public TimerCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DimensionUtil.dpToPx(context, 4);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xffe0e0e0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xffff5c8a);
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void updateView() {
        // Removes any pending tick first, so repeated calls never leave two runnables posting.
        removeCallbacks(tick);
        startTime = SystemClock.uptimeMillis();
        running = true;
        post(tick);
    }

    public void destroy() {
        removeCallbacks(tick);
        running = false;
        invalidate();
    }

    private float getLeftFraction() {
        if (!running) {
            return 1f;
        }
        float total = maxTime * 60 * 1000;
        // Example: maxTime 2 gives 120000 ms. After 30000 ms, left is 1 - 0.25 = 0.75, which draws
        // a 270-degree arc.
        float left = 1f - (SystemClock.uptimeMillis() - startTime) / total;
        return Math.max(0f, Math.min(1f, left));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts ticking after reattachment, since onDetachedFromWindow removed the pending
        // tick. Because the fraction is based on startTime, the ring jumps straight to the real
        // remaining time.
        if (running) {
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // Uses the smaller padded side so the ring stays round, then centres it along the other
        // axis.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insets the oval by half the stroke width so the stroke is not clipped at the view's
        // edges.
        oval.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(oval, trackPaint);
        // Starts at -90 degrees, which is the top, and sweeps clockwise by the remaining share of
        // 360.
        canvas.drawArc(oval, -90, 360 * getLeftFraction(), false, arcPaint);
    }
}
