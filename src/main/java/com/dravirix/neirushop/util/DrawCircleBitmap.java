/*
 * Crops bitmaps into shapes. createCircleImage masks the top-left square of the source with a
 * circle on a transparent canvas. createSqureImage takes the centred square. createRanticleImage
 * centre-crops to a target ratio and scales the result to the exact target size.
 */
package com.dravirix.neirushop.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

//圆形的裁剪
public class DrawCircleBitmap {
	public static Bitmap createCircleImage(Bitmap source, int min)   
	    {   
	        final Paint paint = new Paint();   
	        paint.setAntiAlias(true);   
	        // ARGB_4444 keeps an alpha channel, so the corners outside the circle stay
	        // transparent.
	        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_4444);   
	        /**  
	         * 产生一个同样大小的画布  
	         */   
	        Canvas canvas = new Canvas(target);   
	        /**  
	         * 首先绘制圆形  
	         */   
	        canvas.drawCircle(min/2, min/2, min/2, paint);   
	        /**  
	         * 使用SRC_IN  
	         */   
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));   
	        /**  
	         * 绘制图片  
	         */   
	        canvas.drawBitmap(source, 0, 0, paint);   
	        return target;   
	    }  
	

	//正方形的裁剪
	public static Bitmap createSqureImage(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap NewImage = null;
		int sqrWidth = Math.min(width, height);
		// The longer side is trimmed equally at both ends: 300x500 gives a 300x300 square starting
		// at y = 100.
		if (width < height) {
			NewImage = Bitmap.createBitmap(source, 0, (height - width) / 2, sqrWidth, sqrWidth);
		} else {
			NewImage = Bitmap.createBitmap(source, (width - height) / 2, 0, sqrWidth, sqrWidth);
		}

		return NewImage;
	} 
	
	//矩形的裁剪
	public static Bitmap createRanticleImage(Bitmap source, int rWidth, int rHeight) {
		int width = source.getWidth();
		int height = source.getHeight();
		Bitmap NewImage = null;
		// Crops the centre to the rWidth:rHeight ratio at full width or full height, then scales it
		// to rWidth x rHeight; 500x300 for 600x300 crops 500x250 starting at y = 25.
		if (width * rHeight < rWidth * height) {
			NewImage = Bitmap.createBitmap(source, 0, (height - width * rHeight / rWidth) / 2, width, width * rHeight / rWidth);
		} else {
			NewImage = Bitmap.createBitmap(source, (width - height * rWidth / rHeight) / 2, 0, height * rWidth / rHeight, height);
		}

		// The filter flag smooths the scaled result, and the output is always exactly rWidth x
		// rHeight.
		return Bitmap.createScaledBitmap(NewImage, rWidth, rHeight, true);
	} 
	  
}
