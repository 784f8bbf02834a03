package com.dravirix.neirushop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crop view: a fixed crop box in the middle of the view, with the picture dragged and
 * pinch-zoomed under it. The picture always covers the box, and the area outside the box is
 * dimmed. getCropImage() returns what lies in the box, at the box's size.
 */
public class CropImageView extends View {

	private Drawable mDrawable;
	private int mCropWidth, mCropHeight;
	private Matrix mMatrix = new Matrix();
	private Matrix mSavedMatrix = new Matrix();
	/**
	 * Set when the picture or the view size changes. The fit waits until onDraw or getCropImage,
	 * when the view has its size.
	 */
	private boolean mNeedFit;
	/**
	 * The scale at which the picture just covers the box; zooming never goes below it.
	 */
	private float mMinScale;
	private float mDownX, mDownY, mDistance, mMidX, mMidY;
	private boolean mZoom;
	private Paint mPaint = new Paint();

	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the picture and the box size in px; the picture is scaled to cover the box and centred
	 * on it.
	 */
	public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
		mDrawable = drawable;
		mCropWidth = cropWidth;
		mCropHeight = cropHeight;
		mDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mNeedFit = true;
		invalidate();
	}

	/** Returns the part of the picture inside the box, cropWidth by cropHeight px. */
	public Bitmap getCropImage() {
		Bitmap bitmap = Bitmap.createBitmap(mCropWidth, mCropHeight, Bitmap.Config.ARGB_8888);
		if (mDrawable != null) {
			fitIfNeeded();
			RectF box = getBox();
			Canvas canvas = new Canvas(bitmap);
			// Moves the box's top-left corner to the bitmap's origin before the picture's matrix
			// applies.
			canvas.translate(-box.left, -box.top);
			canvas.concat(mMatrix);
			mDrawable.draw(canvas);
		}
		return bitmap;
	}

	private RectF getBox() {
		float left = (getWidth() - mCropWidth) / 2f;
		float top = (getHeight() - mCropHeight) / 2f;
		return new RectF(left, top, left + mCropWidth, top + mCropHeight);
	}

	private void fitIfNeeded() {
		int w = mDrawable.getIntrinsicWidth(), h = mDrawable.getIntrinsicHeight();
		// A drawable without an intrinsic size is never fitted, and mNeedFit stays set.
		if (!mNeedFit || w <= 0 || h <= 0) {
			return;
		}
		mNeedFit = false;
		// The larger ratio covers both sides. For example, a 400 x 200 picture in a 200 x 200 box
		// gets scale 1, and its sides are cut off.
		mMinScale = Math.max((float) mCropWidth / w, (float) mCropHeight / h);
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate((getWidth() - w * mMinScale) / 2f, (getHeight() - h * mMinScale) / 2f);
	}

	/** Keeps the scale at least the covering one and moves the picture back over the box. */
	private void keepCovering() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Only the X scale is checked; every scale here is uniform, so Y matches it.
		if (values[Matrix.MSCALE_X] < mMinScale) {
			float s = mMinScale / values[Matrix.MSCALE_X];
			// Scales around the last pinch centre, so that point stays in place.
			mMatrix.postScale(s, s, mMidX, mMidY);
		}
		RectF image = new RectF(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
		mMatrix.mapRect(image);
		RectF box = getBox();
		// Moves back by the gap on one side only. Once the scale covers the box, the picture
		// cannot leave gaps on both sides.
		float dx = image.left > box.left ? box.left - image.left : (image.right < box.right ? box.right - image.right : 0);
		float dy = image.top > box.top ? box.top - image.top : (image.bottom < box.bottom ? box.bottom - image.bottom : 0);
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The next draw fits the picture again and recentres the box, dropping any zoom or drag.
		mNeedFit = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null) {
			return;
		}
		fitIfNeeded();
		canvas.save();
		canvas.concat(mMatrix);
		mDrawable.draw(canvas);
		canvas.restore();

		RectF box = getBox();
		mPaint.setStyle(Paint.Style.FILL);
		// An alpha of 150 out of 255 dims the area outside the box.
		mPaint.setColor(Color.argb(150, 0, 0, 0));
		// Four bands around the box: above it, left of it, right of it and below it.
		canvas.drawRect(0, 0, getWidth(), box.top, mPaint);
		canvas.drawRect(0, box.top, box.left, box.bottom, mPaint);
		canvas.drawRect(box.right, box.top, getWidth(), box.bottom, mPaint);
		canvas.drawRect(0, box.bottom, getWidth(), getHeight(), mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2f);
		canvas.drawRect(box, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDrawable == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mZoom = false;
			mDownX = event.getX();
			mDownY = event.getY();
			mSavedMatrix.set(mMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third finger does not restart it.
			if (event.getPointerCount() == 2) {
				mZoom = true;
				mDistance = getDistance(event);
				mMidX = (event.getX(0) + event.getX(1)) / 2;
				mMidY = (event.getY(0) + event.getY(1)) / 2;
				mSavedMatrix.set(mMatrix);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move is applied to the matrix saved at the start of the gesture.
			mMatrix.set(mSavedMatrix);
			// mDistance > 0 avoids dividing by zero when both fingers went down at the same point.
			if (mZoom && event.getPointerCount() >= 2 && mDistance > 0) {
				float scale = getDistance(event) / mDistance;
				mMatrix.postScale(scale, scale, mMidX, mMidY);
			} else if (!mZoom) {
				mMatrix.postTranslate(event.getX() - mDownX, event.getY() - mDownY);
			}
			keepCovering();
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Back to dragging from where the zoom ended, with the finger that stays.
			mZoom = false;
			// The finger that stays is taken as the other one of the first two.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mDownX = event.getX(index);
			mDownY = event.getY(index);
			mSavedMatrix.set(mMatrix);
			break;
		}
		return true;
	}

	private float getDistance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
