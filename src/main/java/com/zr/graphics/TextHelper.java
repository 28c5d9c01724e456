/*
 * Renders a string into a new ARGB_8888 bitmap with Android's Paint and Canvas. One form draws a
 * dark outline first and the fill over it; the other draws only the fill. The class holds no
 * state.
 */
package com.zr.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextHelper
{
	/**
	 * The outline width is textHeight/8, at least 1, and the bitmap is the text bounds plus that
	 * width on each side. For example, textHeight 40 gives a width of 5, and bounds of 100x30 give
	 * a 110x40 bitmap. The offset -left+stroke, -top+stroke puts the bounds' corner stroke pixels
	 * inside the bitmap.
	 */
	public static Bitmap createTextBitmap(String text, int textHeight, int textColor, Typeface typeface, float strokeWidth)
	{
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		paint.setTextSize(textHeight);
		int fillColor = paint.getColor(); // Store fill color
		
		paint.setStyle(Paint.Style.STROKE);
		int strokeSize = textHeight/8 >= 1 ? textHeight/8 : 1;
		paint.setStrokeWidth(strokeSize);
		paint.setColor(0xF0000000);
		
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		
		int width = rect.right - rect.left + strokeSize*2;
		int height = rect.bottom - rect.top + strokeSize*2;
		
		Bitmap textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawText(text, -rect.left + strokeSize, -rect.top + strokeSize, paint);
		
		// The fill is drawn second, over the outline, so only the part of the outline outside the
		// glyphs shows.
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0.0f);
		canvas.drawText(text, -rect.left + strokeSize, -rect.top + strokeSize, paint);
		
		return textBitmap;
	}

	/**
	 * The width is the truncated measureText result and the height is textHeight; the baseline
	 * sits at y = textSize.
	 */
	public static Bitmap createTextBitmapNoStroke(String text, int textHeight, int textColor, Typeface typeface)
	{
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTypeface(typeface);
		paint.setTextSize(textHeight);
		int fillColor = paint.getColor();
		
		paint.setStyle(Paint.Style.STROKE);
		
		Bitmap textBitmap = Bitmap.createBitmap((int)paint.measureText(text), textHeight, Bitmap.Config.ARGB_8888);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0.0f);
		
		Canvas canvas = new Canvas(textBitmap);
		canvas.drawText(text, 0, paint.getTextSize(), paint);
		
		return textBitmap;
	}
	
}
