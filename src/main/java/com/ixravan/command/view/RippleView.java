/*
 * A ValueAnimator moves one phase from 0 to 1 every WAVE_DURATION ms and repeats without end.
 * onDraw turns that phase into WAVE_COUNT filled circles offset by equal fractions. Each circle
 * grows from the center to the smaller half-dimension while its alpha falls from MAX_ALPHA to 0. A
 * non-null mAnimator is what makes onDraw paint, so stopRipple nulls it and invalidates to erase
 * the circles; detaching from the window stops the animation too.
 */
package com.ixravan.command.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.ixravan.command.R;

/**
 * Ripple shown while shouting: circles grow from the center and fade out, one after another.
 * Nothing is drawn until startRipple(); stopRipple() ends the animation and clears the view.
 */
public class RippleView extends View {

    private static final int WAVE_COUNT = 3;
    private static final long WAVE_DURATION = 2400;
    /**
     * Alpha of a circle at radius 0, on the 0 to 255 scale.
     */
    private static final int MAX_ALPHA = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    /**
     * Phase of the first wave, 0 to 1; the other waves follow at equal steps.
     */
    private float mPhase;

    public RippleView(Context context) {
        super(context);
        init();
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint.setStyle(Paint.Style.FILL);
        // Only the colour is taken from colorAccent; onDraw overrides its alpha for each circle.
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    public void startRipple() {
        // A second start while running is ignored, so animators never stack.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(WAVE_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // Linear timing makes the circles grow at constant speed.
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            // Each frame stores the new phase and requests a redraw.
            mPhase = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stopRipple() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Invalidating even without an animator makes onDraw run with a null mAnimator and paint
        // nothing.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping before super keeps the endless animator from invalidating a detached view.
        stopRipple();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAnimator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle just touches the nearer pair of edges.
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Example: phase 0.5 gives fractions 0.5, 0.833 and 0.167; %1 wraps each wave back to
            // the center once it reaches full size.
            float fraction = (mPhase + (float) i / WAVE_COUNT) % 1f;
            // For fraction 0.833, alpha is 200 × 0.167, which truncates to 33, so the outermost
            // circle is the faintest.
            mPaint.setAlpha((int) (MAX_ALPHA * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, mPaint);
        }
    }
}
