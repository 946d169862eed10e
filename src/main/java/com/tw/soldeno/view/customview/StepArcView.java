/*
 * Draws a step counter as a ring: a full outer track, a progress arc over it, a thinner inner
 * ring, and centred text for the count, a subtitle and a fixed label. setCurrentCount stores the
 * texts, picks the count's text size and animates progressSweep. Each update invalidates the view,
 * so onDraw repaints the progress arc. Arcs start at 270 degrees (straight up), and the ring is
 * sized from the view's width.
 */
package com.tw.soldeno.view.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.tw.soldeno.R;
import com.tw.soldeno.control.PreferenceStore;

public class StepArcView extends View {
	/**
	 * Pixel values used as stroke widths and as the inset of the outer ring; the inner ring is
	 * inset by its own width plus 50.
	 */
	private float outerStrokeWidth = 27.0f;
	private float innerStrokeWidth = 6.0f;
	private float textSize = 0f;
	private String countText = "0";
	private String subtitleText = "1";
	private float startAngle = 270;
	private float sweepAngle = 360;
	/**
	 * Degrees of progress drawn by drawProgressArc; it can exceed 360, in which case drawArc draws
	 * a full circle.
	 */
	private float progressSweep = 0;

	private int animDuration = 2000;

	public StepArcView(Context context) {
		super(context);
	}

	public StepArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StepArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int dpToPx(float dp) {
		// Rounds half away from zero: at density 1.5, 25 dp gives 37.5 + 0.5, truncated to 38 px.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp >= 0 ? 0.5f : -0.5f));
	}

	private void animateProgress(float startSweep, float targetProgress, final int duration) {
		ValueAnimator animator = ValueAnimator.ofFloat(startSweep, targetProgress);
		animator.setDuration(duration);
		animator.setTarget(progressSweep);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Each frame stores the value and invalidates, so onDraw picks it up on the next
				// pass.
				progressSweep = (Float) animator.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	private void drawCount(Canvas canvas, float centX) {
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		paint.setColor(getResources().getColor(R.color.white));
		Rect textBounds = new Rect();
		paint.getTextBounds(this.countText, 0, this.countText.length(), textBounds);
		// The baseline sits half the text height plus 20 px below the view's vertical centre,
		// using integer division; for a 400 px high view and 60 px text, 30 + 200 + 20 = 250.
		canvas.drawText(this.countText, centX, textBounds.height() / 2 + getHeight()
				/ 2 + 20, paint);
	}

	private void drawOuterArc(Canvas canvas, RectF oval) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.bluegreen));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(outerStrokeWidth);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
	}

	private void drawSubtitle(Canvas canvas, float centX) {
		Paint paint = new Paint();
		paint.setTextSize(dpToPx(16));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		Rect textBounds = new Rect();
		paint.getTextBounds(this.subtitleText, 0, this.subtitleText.length(),
				textBounds);
		// Placed below the count: the subtitle's own height plus the count's height at textSize,
		// measured from the centre.
		canvas.drawText(this.subtitleText, centX, textBounds.height() + getHeight()
				/ 2 + getFontHeight(textSize), paint);
	}

	private void drawProgressArc(Canvas canvas, RectF oval) {
		Paint paint = new Paint();
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(outerStrokeWidth);
		paint.setColor(getResources().getColor(R.color.lightgreen));
		canvas.drawArc(oval, startAngle, progressSweep, false, paint);
	}

	private void drawTotalLabel(Canvas canvas, float centX) {
		Paint paint = new Paint();
		paint.setTextSize(36);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setColor(getResources().getColor(R.color.white));
		Rect textBounds = new Rect();
		paint.getTextBounds("总步数", 0, "总步数".length(), textBounds);
		// Placed above the count by subtracting the count's height at textSize from a position
		// that is the label's height below the centre.
		canvas.drawText("总步数", centX, textBounds.height() + getHeight() / 2
				- getFontHeight(textSize), paint);
	}

	private void drawInnerArc(Canvas canvas, RectF oval) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.arc_in));
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(innerStrokeWidth);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
	}

	public String getCurrentCount() {
		return this.countText;
	}

	/**
	 * Measures countText rather than any given string, so the subtitle and the label are spaced by
	 * the count's height.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Rect rect = new Rect();
		paint.getTextBounds(this.countText, 0, this.countText.length(), rect);
		return rect.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 获取圆心的x坐标
		float centX = getWidth() / 2;
		// Both ovals use the width for their height as well, so the rings assume the view is at
		// least as tall as it is wide.
		RectF oval = new RectF(
				// 左边距
				outerStrokeWidth,
				// 上边距
				outerStrokeWidth,
				// 右边距
				centX * 2 - outerStrokeWidth,
				// 下边距
				centX * 2 - outerStrokeWidth);
		// With innerStrokeWidth 6, the inner ring sits 56 px in from each side.
		RectF innerOval = new RectF(innerStrokeWidth + 50,
				innerStrokeWidth + 50,
				centX * 2 - innerStrokeWidth - 50,
				centX * 2 - innerStrokeWidth - 50);
		// init bluegreen
		drawOuterArc(canvas, oval);

		// init lightgreen
		drawProgressArc(canvas, oval);

		drawInnerArc(canvas, innerOval);

		drawCount(canvas, centX);
		drawSubtitle(canvas, centX);
		drawTotalLabel(canvas, centX);

	}

	/**
	 * stepLength is the number of steps in one full circle: with stepLength 1000 and stepTotal
	 * 2500, the target is 2.5 * 360 = 900 degrees.
	 */
	public void setCurrentCount(int stepLength, int stepTotal, String subtitle, boolean move) {
		this.countText = (stepTotal + "");
		this.subtitleText = (subtitle + "");
		setTextSize(stepTotal);

		if (!move) {
			// Without move, the arc grows from zero to the target.
			animateProgress(0, (stepTotal / (float) stepLength) * sweepAngle, animDuration);
		} else {
			int totalStep = PreferenceStore.getInstance().getIntValue("total_step");
			float lastProgress = (totalStep / (float) stepLength) * sweepAngle;
			float currentProgress = (stepTotal / (float) stepLength) * sweepAngle;

			// Progress of the stored total within its last circle, found by integer remainder: a
			// total of 2500 with a circle of 1000 leaves 500, i.e. 180 degrees. With move true, a
			// zero stepLength throws ArithmeticException on this division.
			float lastCircleProgress = (totalStep - (totalStep / stepLength) * stepLength) / (float) stepLength * sweepAngle;

			if (totalStep < stepLength) {
				lastCircleProgress = lastProgress;
				animateProgress(lastCircleProgress, currentProgress, animDuration);
			} else {
			animateProgress(lastCircleProgress, currentProgress, animDuration);
			}
		}
	}

	public void setTextSize(int stepTotal) {
		// Counts characters, so a minus sign counts as a digit; 12345 has 5 and gets 40 dp.
		int digitCount = String.valueOf(stepTotal).length();
		if (digitCount <= 4) {
			this.textSize = dpToPx(50);
		} else if (digitCount > 4 && digitCount <= 6) {
			this.textSize = dpToPx(40);
		} else if (digitCount > 6 && digitCount <= 8) {
			this.textSize = dpToPx(30);
		} else if (digitCount > 8) {
			this.textSize = dpToPx(25);
		}
	}
}
