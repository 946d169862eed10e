/*
 * Keeps two matrices: touchMatrix holds gesture zoom, pan and turn, and applyMatrix recomputes
 * drawMatrix as the fit-centre placement followed by touchMatrix. Gestures, layout and
 * setImageResource all go through applyMatrix, while animate bypasses it to interpolate drawMatrix
 * between two screen rectangles and resets touchMatrix when it completes. getInfo reports
 * placement in screen coordinates so another PhotoView can animate from or to it; a grow asked for
 * before layout waits in pendingFrom until onLayout.
 */
package com.tw.soldeno.customview.view.PicturesClickImage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture inside itself (as FIT_CENTER would) through its own matrix,
 * so it can tell where the picture is drawn on screen (getInfo) and grow from or shrink to such a
 * place (animaFrom, animaTo). After enable() two fingers zoom it (and turn it, unless
 * disableRotate() was called), one finger moves it while zoomed, and a tap clicks it.
 */
public class PhotoView extends ImageView {

    /** Length of the grow and shrink animations, in milliseconds. */
    private static final int ANIMA_DURATION = 300;
    /** The largest zoom, relative to the fitted size. */
    private static final float MAX_SCALE = 3f;

    /** Zoom, move and turn by touch, applied over the fitted placement. */
    private final Matrix touchMatrix = new Matrix();
    /** What the picture is drawn with. */
    private final Matrix drawMatrix = new Matrix();

    /**
     * Read on every touch, so disableRotate takes effect even after enable().
     */
    private boolean rotateEnabled = true;
    /**
     * All three detectors stay null until enable(); onTouchEvent tests only gestureDetector to
     * decide whether touch handling is on.
     */
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private RotateGestureDetector rotateDetector;

    private ValueAnimator animator;
    /** A grow asked for before the view had its size; it starts once laid out. */
    private ImageState pendingFrom;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw with whatever setImageMatrix receives, which is how
        // fitMatrix and touchMatrix take effect.
        super.setScaleType(ScaleType.MATRIX);
    }

    /** Turns on zoom, move and tap by touch. */
    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // mapRadius(1) reads the current zoom factor from the matrix; a turn does not
                // change it.
                float zoom = touchMatrix.mapRadius(1f);
                // Example: at zoom 2.5 a pinch factor of 1.5 asks for 3.75, clamped to 3, so
                // postScale applies 3/2.5 = 1.2 about the fingers' focus.
                float target = Math.max(1f, Math.min(MAX_SCALE, zoom * detector.getScaleFactor()));
                touchMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is needed for GestureDetector to go on to report taps
                // and scrolls of the same gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size one finger does not move the picture; the distances are
                // negated so the picture follows the finger.
                if (touchMatrix.mapRadius(1f) > 1f) {
                    touchMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        rotateDetector = new RotateGestureDetector(new RotateListener() {
            @Override
            public void onRotate(float degrees, float focusX, float focusY) {
                touchMatrix.postRotate(degrees, focusX, focusY);
                applyMatrix();
            }
        });
    }

    /** Keeps two fingers from turning the picture. */
    public void disableRotate() {
        rotateEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (rotateEnabled) {
            rotateDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        // Runs on the final finger lift while zoom is 1, which onScale never lets it drop below;
        // any turn is kept and only the centre offset is undone.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && touchMatrix.mapRadius(1f) <= 1f) {
            // Back at the fitted size: move the picture's centre back to where it sits fitted.
            int[] origin = new int[2];
            RectF fitted = imageRect(fitMatrix(), origin);
            RectF drawn = imageRect(drawMatrix, origin);
            // origin stays zeros, so both rects are view-local; example: a drawn centre at (520,
            // 900) and a fitted one at (540, 960) give postTranslate(20, 60).
            touchMatrix.postTranslate(fitted.centerX() - drawn.centerX(), fitted.centerY() - drawn.centerY());
            applyMatrix();
        }
        return true;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A new resource drops the zoom, pan and turn left from the previous picture.
        touchMatrix.reset();
        applyMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // fitMatrix depends on the view size, so the placement is recomputed on each layout before
        // any pending grow starts.
        applyMatrix();
        if (pendingFrom != null) {
            ImageState from = pendingFrom;
            pendingFrom = null;
            animaFrom(from);
        }
    }

    /**
     * Where and how big the picture is drawn, in screen coordinates: currentRect as drawn now,
     * initialRect as fitted without touch zoom, supportRect the part of it inside the view.
     */
    public ImageState getInfo() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        RectF viewRect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        RectF initial = imageRect(fitMatrix(), location);
        RectF current = imageRect(drawMatrix, location);
        RectF visible = new RectF(current);
        // intersect leaves visible unchanged when there is no overlap, so it is emptied
        // explicitly.
        if (!visible.intersect(viewRect)) {
            visible.setEmpty();
        }
        PointF center = new PointF(current.centerX(), current.centerY());
        Drawable drawable = getDrawable();
        // baseScale is fitted width over intrinsic width and scale is current width over fitted
        // width; example: a 1000 px wide picture fitted to 500 px and zoomed to 1000 px gives
        // baseScale 0.5 and scale 2.
        float baseScale = drawable == null ? 1f : initial.width() / drawable.getIntrinsicWidth();
        float scale = initial.width() == 0 ? 1f : current.width() / initial.width();
        return new ImageState(initial, current, visible, viewRect, center, scale, baseScale, ScaleType.FIT_CENTER);
    }

    /** Grows (or shrinks) the picture from where state had it drawn to its own fitted place. */
    public void animaFrom(ImageState state) {
        // Before layout there is no size to fit into, so the request waits for onLayout; a later
        // call replaces an earlier one.
        if (getWidth() == 0) {
            pendingFrom = state;
            return;
        }
        // Resetting first makes getInfo().currentRect the fitted rectangle, which becomes the
        // animation's target.
        touchMatrix.reset();
        applyMatrix();
        animate(state.currentRect, getInfo().currentRect, null);
    }

    /** Moves the picture from where it is drawn now to where state had it, then runs end. */
    public void animaTo(ImageState state, Runnable end) {
        // On completion touchMatrix is reset and the fitted placement is drawn again before end
        // runs.
        animate(getInfo().currentRect, state.currentRect, end);
    }

    private void animate(RectF fromOnScreen, RectF toOnScreen, final Runnable end) {
        Drawable drawable = getDrawable();
        if (animator != null) {
            animator.cancel();
        }
        int[] location = new int[2];
        getLocationOnScreen(location);
        final RectF from = new RectF(fromOnScreen);
        from.offset(-location[0], -location[1]);
        final RectF to = new RectF(toOnScreen);
        to.offset(-location[0], -location[1]);
        // The animation maps the drawable's intrinsic bounds, so a drawable must be set before
        // animating.
        final RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        final RectF step = new RectF();

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMA_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Each edge moves linearly: at f = 0.5 a rect going from (0,0,100,100) to
                // (100,100,300,300) is (50,50,200,200).
                step.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                drawMatrix.setRectToRect(picture, step, Matrix.ScaleToFit.FILL);
                setImageMatrix(drawMatrix);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel() also fires onAnimationEnd, so this flag keeps a cancelled run from
            // resetting the matrix or calling end; the animation that replaced it owns those
            // steps.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Cleared only on normal completion, so a cancelled animator never nulls out the
                // one that replaced it.
                animator = null;
                touchMatrix.reset();
                applyMatrix();
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /** Draws the picture fitted, with the touch zoom over it. */
    private void applyMatrix() {
        // Touch changes are post-concatenated, so they act in view coordinates after fitting,
        // matching the focus points the gestures report.
        drawMatrix.set(fitMatrix());
        drawMatrix.postConcat(touchMatrix);
        setImageMatrix(drawMatrix);
    }

    private Matrix fitMatrix() {
        Matrix fit = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0) {
            RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF space = new RectF(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            fit.setRectToRect(picture, space, Matrix.ScaleToFit.CENTER);
        }
        return fit;
    }

    private RectF imageRect(Matrix matrix, int[] location) {
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        rect.offset(location[0], location[1]);
        return rect;
    }
}
