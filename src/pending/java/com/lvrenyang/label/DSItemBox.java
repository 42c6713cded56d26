/*
 * Label item that draws a rectangular frame filling the view. The size is boxWidth by boxHeight
 * through setSize. The border width, in millimetres, becomes a pixel stroke from the item dpi and
 * scale, and each edge is inset by half the stroke so the whole border stays inside the view.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import labeldata.DSItemBoxData;

public class DSItemBox extends DSItemView {

	/**
	 * Box size is passed unchanged to setSize by updateSize.
	 */
	public double boxWidth = 0.0;
	public double boxHeight = 0.0;
	public double borderWidth = 0.0;
	public int borderColor = 0;

	public Paint paint4 = new Paint();

	public DSItemBox(Context context) {
		super(context);
	}

	public int getBorderColor() {
		return borderColor;
	}

	public double getBorderWidth() {
		return borderWidth;
	}

	public double getBoxHeight() {
		return boxHeight;
	}

	public double getBoxWidth() {
		return boxWidth;
	}

	private void updateSize() {
		this.setSize(boxWidth, boxHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.paint4.reset();

		int cx = getWidth();
		int cy = getHeight();

		// Example: 0.5 mm at 150 dpi and scale 1 gives 0.5 / 25.4 * 150 = 2.95 pixels.
		float w = (float) (borderWidth / 25.4 * getItemDpiW() * getItemScale());
		paint4.setStrokeWidth(w);
		// Colour 0 draws white; any other value draws black.
		if (borderColor == 0)
		{
		    paint4.setColor(Color.WHITE);
		} else
		{
		    paint4.setColor(Color.BLACK);
		}

		// Left, right, top and bottom edges in that order; the strokes overlap at the corners.
		canvas.drawLine(paint4.getStrokeWidth() / 2.0f, 0,
				paint4.getStrokeWidth() / 2.0f, cy, paint4);
		canvas.drawLine(cx - paint4.getStrokeWidth() / 2.0f, 0,
				cx - paint4.getStrokeWidth() / 2.0f, cy, paint4);
		canvas.drawLine(0, paint4.getStrokeWidth() / 2.0f, cx,
				paint4.getStrokeWidth() / 2.0f, paint4);
		canvas.drawLine(0, cy - paint4.getStrokeWidth() / 2.0f, cx,
				cy - paint4.getStrokeWidth() / 2.0f, paint4);

		super.onDraw(canvas);
	}

	public void setBorderColor(int borderColor) {
		if (this.borderColor != borderColor) {
			this.borderColor = borderColor;
			updateSize();
			invalidate();
		}
	}

	/**
	 * Border width changes only the drawing, not the item size, so updateSize is not called.
	 */
	public void setBorderWidth(double borderWidth) {
		if (this.borderWidth != borderWidth) {
			this.borderWidth = borderWidth;
			invalidate();
		}
	}

	public void setBoxHeight(double boxHeight) {
		if (this.boxHeight != boxHeight) {
			this.boxHeight = boxHeight;
			updateSize();
			invalidate();
		}
	}

	public void setBoxWidth(double boxWidth) {
		if (this.boxWidth != boxWidth) {
			this.boxWidth = boxWidth;
			updateSize();
			invalidate();
		}
	}

	@Override
	public DSItemBoxData getViewData() {
		DSItemBoxData cache = new DSItemBoxData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.boxWidth = boxWidth;
		cache.boxHeight = boxHeight;
		cache.borderWidth = borderWidth;
		cache.borderColor = borderColor;
		return cache;
	}

}
