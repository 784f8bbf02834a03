/*
 * Shows a bitmap behind a fixed crop frame that the user can pan with one finger and pinch-zoom
 * with two. mMatrix maps the bitmap into the view and is what onDraw paints. The Init mode is set
 * on a new bitmap or a size change, and it makes the next draw recentre the bitmap. Each gesture
 * copies mMatrix into mSavedMatrix at its start and rebuilds resultMatrix from that copy on every
 * move, so motion is measured from the gesture start. Moves whose touch points leave the frame are
 * ignored, and zoom is kept between MinScale and MaxScale.
 */
package com.dravirix.neirushop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TailoringImageView extends ImageView {

	private int img_width, img_height;
	private int width, height;
	/**
	 * Fraction of the view height taken by the crop frame, which is centred vertically.
	 */
	private final float OFFSET_RADIO = 0.6f;
	/**
	 * Pixel inset of the crop frame from the left and right view edges.
	 */
	private final int OFFSET_GAP = 5;
	private Paint mOutlinePaint;
	private PointF mPoint;
	public final float Line_width = 2f;

	private Bitmap mBitmap;
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	private Matrix resultMatrix = new Matrix();
	public static final int Mode_Init = -1, Mode_None = 0, Mode_Drag = 1,
			Mode_Zoom = 2;
	/**
	 * Starts in Init so the first onDraw centres the bitmap before any gesture.
	 */
	private int mMode = Mode_Init;
	private float mDownX;
	private float mDownY;
	private float mDistance = 0;
	private float mAngle = 0; // 旋转

	/**
	 * Bounds on the matrix x-scale accepted during a pinch; frames that would leave this range are
	 * dropped.
	 */
	private float MaxScale = 2f;
	private float MinScale = 0.3f;

	public TailoringImageView(Context context) {
		super(context);
	}

	public TailoringImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TailoringImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {

		super.setImageBitmap(bm);
		// The base view still receives a null or recycled bitmap, but the cropping fields are left
		// unchanged for it.
		if (null == bm || bm.isRecycled()) {
			return;
		}
		mBitmap = bm;
		img_width = mBitmap.getWidth();
		img_height = mBitmap.getHeight();
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
		// Forces the next onDraw to recentre the new bitmap, dropping any pan or zoom.
		mMode = Mode_Init;
		mMatrix = new Matrix();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A change in either measured dimension makes the old placement stale, so the bitmap is
		// recentred at the next draw.
		if (this.height != MeasureSpec.getSize(heightMeasureSpec)
				|| this.width != MeasureSpec.getSize(widthMeasureSpec)) {
			mMode = Mode_Init;
		}
		this.width = MeasureSpec.getSize(widthMeasureSpec);
		this.height = MeasureSpec.getSize(heightMeasureSpec);
		// The crop frame depends on the measured size, so it is recomputed on every measure pass.
		rect = getRect();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		if (null == mBitmap || mBitmap.isRecycled()) {
			return;
		}
		// Anti-aliasing and bitmap filtering smooth the bitmap once the matrix scales it.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.save();
		if (mMode == Mode_Init) {
			drawFirst();
		}
		canvas.drawBitmap(mBitmap, mMatrix, null);
		drawRect(canvas);
		canvas.restore();

	}

	float mx, my;
	RectF rect;

	private void drawFirst() {
		// Falls back to the measured size when setImageBitmap ran before the view was measured.
		if (width == 0 || height == 0) {
			width = this.getMeasuredWidth();
			height = this.getMeasuredHeight();
		}
		// Integer division centres the bitmap: height 600 and bitmap height 301 give 299/2 = 149.
		// A bitmap larger than the view gets a negative offset and overhangs both sides equally.
		my = (height - mBitmap.getHeight()) / 2;
		mx = (width - mBitmap.getWidth()) / 2;
		mMatrix = new Matrix();
		mMatrix.postTranslate(mx, my);
		mMode = Mode_None;
	}

	/**
	 * Draws the white frame outline, then darkens the bands above, left of, right of and below the
	 * frame with translucent black, leaving the inside of the frame clear.
	 */
	private void drawRect(Canvas canvas) {
		if (null == mOutlinePaint) {
			mOutlinePaint = new Paint();
		}
		if (rect == null) {
			rect = getRect();
		}
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(Line_width);
		canvas.drawRect(rect, mOutlinePaint);

		mOutlinePaint.setColor(Color.rgb(0, 0, 0));
		mOutlinePaint.setAlpha(150);
		mOutlinePaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, width, rect.top, mOutlinePaint);
		canvas.drawRect(0, rect.top, OFFSET_GAP, rect.bottom, mOutlinePaint);
		canvas.drawRect(rect.right, rect.top, width, rect.bottom, mOutlinePaint);

		canvas.drawRect(0, rect.bottom, width, height, mOutlinePaint);
	}

	/**
	 * Example: a 400 by 600 view gives top (600 - 360)/2 = 120, bottom 480, left 5 and right 395.
	 */
	public RectF getRect() {
		float top = (height - height * OFFSET_RADIO) / 2;
		float right = width - OFFSET_GAP;
		float left = OFFSET_GAP;
		float bottom = top + height * OFFSET_RADIO;
		return new RectF(left, top, right, bottom);
	}

	public boolean onTouchEvent(MotionEvent Event) {
		switch (Event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture, so a finger still down does not drag until a
			// new down event.
			mMode = Mode_None;
			break;
		case MotionEvent.ACTION_DOWN:
			mMode = Mode_Drag;
			mDownX = Event.getX();
			mDownY = Event.getY();
			// Snapshot of the placement that every later move of this drag is applied to.
			mSavedMatrix.set(mMatrix);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMode == Mode_Zoom) {
				if (Event.getX(0) < rect.left || Event.getX(0) > rect.right
						|| Event.getY(0) < rect.top
						|| Event.getY(0) > rect.bottom
						|| Event.getX(1) < rect.left
						|| Event.getX(1) > rect.right
						|| Event.getY(1) < rect.top
						|| Event.getY(1) > rect.bottom) {
					// 触点超出裁剪框时不缩放
				} else {
					resultMatrix.set(mSavedMatrix);
					// Ratio of the current finger spread to the spread at pointer-down, applied
					// around the midpoint fixed then; a change from 100 to 150 pixels gives 1.5.
					float scale = getDistance(Event) / mDistance;
					resultMatrix.postScale(scale, scale, mPoint.x, mPoint.y);
					resultMatrix.getValues(matrixValues);// 读取缩放后的值，用于限制缩放范围
					// With a saved scale of 1.5, a pinch factor of 1.5 gives 2.25, above MaxScale,
					// so the frame is consumed and mMatrix keeps its last accepted value.
					if (matrixValues[Matrix.MSCALE_X] < MinScale
							|| matrixValues[Matrix.MSCALE_X] > MaxScale) {
						return true;
					}
					mMatrix.set(resultMatrix);
					invalidate();
				}

			} else if (mMode == Mode_Drag) {
				if (null == rect) {
					rect = getRect();
				}
				if (Event.getX() < rect.left || Event.getX() > rect.right
						|| Event.getY() < rect.top
						|| Event.getY() > rect.bottom) {
					// 触点超出裁剪框时不拖动
				} else {
					resultMatrix.set(mSavedMatrix);
					// Offsets are taken from the down position rather than the previous move, so
					// the image follows the finger's total movement since the gesture began.
					float DeltalX = Event.getX() - mDownX;
					float DeltalY = Event.getY() - mDownY;
					resultMatrix.postTranslate(DeltalX, DeltalY);
					mMatrix.set(resultMatrix);
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mMode = Mode_Zoom;
			// Records the spread, angle and midpoint of the first two pointers as the reference
			// for the zoom that follows.
			mDistance = getDistance(Event);
			mAngle = getAngle(Event);
			mPoint = getMidPoint(Event);
			mSavedMatrix.set(mMatrix);
			break;
		}
		return true;
	}

	/**
	 * Scratch buffer reused on each zoom move to read back the candidate matrix.
	 */
	float[] matrixValues = new float[9];

	public boolean CheckBounary() {
		return false;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; (0,0) and (30,40) give 50. The event must carry
	 * at least two pointers.
	 */
	public float getDistance(MotionEvent Event) {
		float DeltalX = Event.getX(0) - Event.getX(1);
		float DeltalY = Event.getY(0) - Event.getY(1);
		return FloatMath.sqrt(DeltalX * DeltalX + DeltalY * DeltalY);
	}

	@SuppressLint("FloatMath")
	public PointF getMidPoint(MotionEvent Event) {
		float X = Event.getX(0) + Event.getX(1);
		float Y = Event.getY(0) + Event.getY(1);
		return new PointF(X / 2, Y / 2);
	}

	/**
	 * Radians from atan2 with the x difference as first argument, so the angle is measured from
	 * the vertical axis.
	 */
	public float getAngle(MotionEvent Event) {
		double DeltalX = Event.getX(0) - Event.getX(1);
		double DeltalY = Event.getY(0) - Event.getY(1);
		return (float) Math.atan2(DeltalX, DeltalY);
	}

}
