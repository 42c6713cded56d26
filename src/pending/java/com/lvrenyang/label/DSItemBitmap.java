/*
 * Label item that shows a bitmap stretched to fill the view and turned by direction in quarter
 * turns. The size comes from imgWidth and imgHeight times integer scales, not from the bitmap's
 * own pixels, and swaps for directions 1 and 3. onDraw builds one matrix that scales the bitmap to
 * the unturned box, rotates it about the origin and translates it back into view.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import bitmaputil.BitmapScaler;

import labeldata.DSItemBitmapData;

public class DSItemBitmap extends DSItemView {
	public Bitmap bitmap = null;
	public int widthScale = 0;
	public int heightScale = 0;
	public int direction = 0;
	public double imgWidth = 0;
	public double imgHeight = 0;

	public Paint paint3 = new Paint();
	public Matrix matrix = new Matrix();

	public DSItemBitmap(Context context) {
		super(context);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDirection() {
		return direction;
	}

	public int getHeightScale() {
		return heightScale;
	}

	public double getImgHeight() {
		return imgHeight;
	}

	public double getImgWidth() {
		return imgWidth;
	}

	public int getWidthScale() {
		return widthScale;
	}

	/**
	 * Directions outside 0 to 3 leave the size as it was; a zero scale gives a zero size.
	 */
	private void updateSize() {
		double wdip = imgWidth * widthScale;
		double hdip = imgHeight * heightScale;

		switch (direction) {
		case 0:
		case 2: {
			setSize(wdip, hdip);
		}
			break;
		case 1:
		case 3: {
			setSize(hdip, wdip);
		}
			break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint3.reset();
		matrix.reset();

		float w = getWidth();
		float h = getHeight();

		// Target size before rotation: for directions 1 and 3 the view's height becomes the
		// bitmap's width.
		float sx = 0.0f, sy = 0.0f, dx = 0.0f, dy = 0.0f;
		switch (direction) {
		case 0:
		case 2: {
			sx = w;
			sy = h;
		}
			break;
		case 1:
		case 3: {
			sx = h;
			sy = w;
		}
			break;
		default:
			sx = h;
			sy = w;
			break;
		}

		// Rotation about the origin moves the image out of view; e.g. direction 1 maps (x, y) to
		// (-y, x), putting it at x from -w to 0, so dx = w brings it back.
		switch (direction) {
		case 0: {
			dx = 0;
			dy = 0;
		}
			break;
		case 1: {
			dx = w;
			dy = 0;
		}
			break;
		case 2: {
			dx = w;
			dy = h;
		}
			break;
		case 3: {
			dx = 0;
			dy = h;
		}
			break;
		}

		// Scaling comes first so it applies to the bitmap's own axes before they turn.
		matrix.postScale(sx / bitmap.getWidth(), sy / bitmap.getHeight());
		matrix.postRotate(direction * 90);
		matrix.postTranslate(dx, dy);

		canvas.drawBitmap(bitmap, matrix, paint3);

		super.onDraw(canvas);
	}

	/**
	 * Only the drawn image changes; the size still follows imgWidth and imgHeight.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		updateSize();
		invalidate();
	}

	public void setDirection(int direction) {
		if (this.direction != direction) {
			this.direction = direction;
			updateSize();
			invalidate();
		}
	}

	public void setHeightScale(int heightScale) {
		if (this.heightScale != heightScale) {
			this.heightScale = heightScale;
			updateSize();
			invalidate();
		}
	}

	public void setImgHeight(double imgHeight) {
		if (this.imgHeight != imgHeight) {
			this.imgHeight = imgHeight;
			updateSize();
			invalidate();
		}
	}

	public void setImgWidth(double imgWidth) {
		if (this.imgWidth != imgWidth) {
			this.imgWidth = imgWidth;
			updateSize();
			invalidate();
		}
	}

	public void setWidthScale(int widthScale) {
		if (this.widthScale != widthScale) {
			this.widthScale = widthScale;
			updateSize();
			invalidate();
		}
	}

	@Override
	public DSItemBitmapData getViewData() {
		DSItemBitmapData cache = new DSItemBitmapData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.widthScale = widthScale;
		cache.heightScale = heightScale;
		cache.direction = direction;
		cache.imgWidth = imgWidth;
		cache.imgHeight = imgHeight;
		cache.bitmap = BitmapScaler.scale(bitmap, 0);
		return cache;
	}
}
