/*
 * SeekBar drawn vertically. onDraw rotates the canvas so the view's height becomes the drawing x
 * axis, then paints a thin track, a progress bar rising from the bottom and a thumb bitmap placed
 * by scaling progress. Touches are ignored, so progress changes only through setProgress.
 * showAndFade makes the bar fully opaque and can fade it out.
 */
package net.prisario.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.widget.SeekBar;

import com.photo.selfie.camera.R;

public class VerticalSeekBar extends SeekBar {
	private int thumbResId = R.drawable.thumb;
	/**
	 * Decoded in onMeasure on each measure pass; onDraw relies on measurement having run first.
	 */
	private Bitmap thumbBitmap;
	private int trackColor;
	private Context context;
	private Paint trackPaint;
	private Paint progressPaint;
	private Paint thumbPaint;
	public boolean autoHide = false;
	/**
	 * The track is twice this value thick, 4 px, centred across the view's width.
	 */
	private int trackHalfWidth;
	/**
	 * Zero gives the track and progress bars square corners.
	 */
	private int cornerRadius;
	/**
	 * Fades from opaque to transparent over 1000 ms. fillAfter keeps the bar invisible until
	 * showAndFade resets it.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			clearAnimation();
			AlphaAnimation animation = new AlphaAnimation(1f, 0.0f);
			animation.setDuration(1000);
			animation.setFillAfter(true);
			VerticalSeekBar.this.setAnimation(animation);
			animation.start();
		}
	};

	public VerticalSeekBar(Context context) {

		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		// The thumb drawable and the track colour can come from XML attributes. They default to
		// R.drawable.thumb and colorPrimary_trans.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomVerticalSeekBar);
		trackHalfWidth = 2;
		thumbResId = a.getResourceId(R.styleable.CustomVerticalSeekBar_vsbThumb, R.drawable.thumb);
		cornerRadius = 0;
		int defColor = ContextCompat.getColor(context, R.color.colorPrimary_trans);
		trackColor = a.getInteger(R.styleable.CustomVerticalSeekBar_vsbTrackColor, defColor);
		a.recycle();
		init(context);

	}

	private void initPaints() {

		trackPaint = new Paint();
		trackPaint.setDither(true);
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setColor(trackColor);

		progressPaint = new Paint();
		progressPaint.setDither(true);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.FILL);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		// Progress is painted with the same colour as the track, so the two bars look alike.
		progressPaint.setColor(trackColor);

		thumbPaint = new Paint();
		thumbPaint.setDither(true);
		thumbPaint.setAntiAlias(true);
	}

	private void init(Context context) {

		this.context = context;
		initPaints();
	}

	/**
	 * Cancels any pending or running fade and restores full alpha, so each call restarts the 2000
	 * ms countdown when fade is true.
	 */
	public void showAndFade(boolean fade) {
		this.removeCallbacks(this.hideRunnable);
		clearAnimation();
		this.setAlpha(1.0f);
		if (fade) {
			this.postDelayed(this.hideRunnable, 2000);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		// After rotate(-90) and translate(-height, 0), a drawing point (x, y) lands at view point
		// (y, height - x). So x = 0 is the bottom, x = height is the top, and y runs across the
		// width.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		// The track starts half a thumb width from each end, so a thumb centred on either end
		// stays inside the view.
		RectF trackRect = new RectF(thumbBitmap.getWidth() / 2, getWidth() / 2 - trackHalfWidth, getHeight() - thumbBitmap.getWidth() / 2,
				getWidth() / 2 + trackHalfWidth);
		// 画轨迹
		canvas.drawRoundRect(trackRect, this.cornerRadius, this.cornerRadius, trackPaint);

		// Skips the progress bar and the thumb when max is 0, which avoids dividing by zero.
		if (getMax() != 0) {
			// 画进度
			RectF progressRect = new RectF(thumbBitmap.getWidth() / 2, getWidth() / 2 - trackHalfWidth, getProgress()
					* (getHeight() - thumbBitmap.getWidth()) / getMax() + thumbBitmap.getWidth() / 2, getWidth() / 2 + trackHalfWidth);
			canvas.drawRoundRect(progressRect, this.cornerRadius, this.cornerRadius, progressPaint);
			// 画滑块
			int x = getProgress() * (getHeight() - thumbBitmap.getWidth()) / getMax();
			canvas.drawBitmap(thumbBitmap, x, 0, thumbPaint);
		}

	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Decoding here sets the thumb size before it is used in the sizing below.
		thumbBitmap = BitmapFactory.decodeResource(this.context.getResources(), thumbResId);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// EXACTLY adds the thumb width to the given size, for example 100 becomes 140 with a 40 px
		// thumb. Any other mode measures to the thumb width alone.
		widthSize = (widthMode == MeasureSpec.EXACTLY) ? (thumbBitmap.getWidth() + widthSize) : thumbBitmap.getWidth();
		// The height gets the same treatment, but the fallback adds 50 px on top of the thumb
		// height.
		heightSize = (heightMode == MeasureSpec.EXACTLY) ? (thumbBitmap.getHeight() + heightSize) : thumbBitmap.getHeight() + 50;

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Passes width and height swapped to SeekBar, so its internal layout runs as if horizontal
		// with a length equal to the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false drops every touch, so the user cannot drag the thumb.
		return false;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Re-runs the swapped size update on every progress change, with the old sizes passed as
		// 0.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
