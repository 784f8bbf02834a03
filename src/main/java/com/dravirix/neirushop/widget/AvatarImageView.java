package com.dravirix.neirushop.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravirix.neirushop.util.DrawCircleBitmap;

/**
 * 圆形头像: draws the centre square of its bitmap as a circle filling the smaller side of the
 * view. Drawables that are not bitmaps are drawn as a plain ImageView would.
 */
public class AvatarImageView extends ImageView {

	private Bitmap mSource;
	private Bitmap mCircle;

	public AvatarImageView(Context context) {
		super(context);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int min = Math.min(getWidth(), getHeight());
		Bitmap source = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		// Falls back for drawables that are not bitmaps, for recycled bitmaps, and for a view not
		// yet laid out.
		if (source == null || source.isRecycled() || min <= 0) {
			super.onDraw(canvas);
			return;
		}
		// The round copy is made again only when the bitmap or the size changes.
		if (source != mSource || mCircle == null || mCircle.getWidth() != min) {
			// The source is cropped to its centre square first, so scaling to min x min does not
			// stretch it.
			Bitmap square = Bitmap.createScaledBitmap(DrawCircleBitmap.createSqureImage(source), min, min, true);
			mCircle = DrawCircleBitmap.createCircleImage(square, min);
			mSource = source;
		}
		// The circle is centred along the longer side. For example, a 200 x 100 view draws it at
		// (50, 0).
		canvas.drawBitmap(mCircle, (getWidth() - min) / 2, (getHeight() - min) / 2, null);
	}
}
