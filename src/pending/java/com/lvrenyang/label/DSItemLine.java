/*
 * Label item for a straight line at an angle. updateBounds sizes the item to the bounding box of
 * the thick line, the length's projection plus the width's projection on each axis. It places the
 * endpoints in millimetres, inset by half the width projection. onDraw converts those endpoints
 * and the width to pixels with the item dpi and scale and strokes one line.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import labeldata.DSItemLineData;

public class DSItemLine extends DSItemView {

	public double degree = 0;
	public double startX = 0;
	public double startY = 0;
	public double endX = 0;
	public double endY = 0;
	/**
	 * Length and width are in millimetres; onDraw converts them with the item dpi and scale.
	 */
	public double lineLength = 0;
	public double lineWidth = 0;
	public int lineColor = 0;

	public Paint paint6 = new Paint();

	public DSItemLine(Context context) {
		super(context);
	}

	public double getDegree() {
		return degree;
	}

	public int getLineColor() {
		return lineColor;
	}

	public double getLineLength() {
		return lineLength;
	}

	public double getLineWidth() {
		return lineWidth;
	}

	/**
	 * Example: degree 30, length 20, width 1 give spans 17.32 and 10 plus 0.5 and 0.87, a 17.82 by
	 * 10.87 box, start (0.25, 10.43) and end (17.57, 0.43), rising to the right; from 90 up to 180
	 * the line falls to the right instead.
	 */
	private void updateBounds() {

		double lineWidthProjectionX = Math.abs(lineLength
				* Math.cos(degree * (Math.PI / 180))); // 第一部分：线的横向跨度
		double lineWidthProjectionY = Math.abs(lineLength
				* Math.sin(degree * (Math.PI / 180))); // 第一部分：线的纵向跨度

		double arrowWidthProjectionX = Math.abs(lineWidth
				* Math.sin(degree * (Math.PI / 180))); // 第二部分：线宽的横向跨度
		double arrowWidthProjectionY = Math.abs(lineWidth
				* Math.cos(degree * (Math.PI / 180))); // 第二部分：线宽的纵向跨度

		double totalWidth = lineWidthProjectionX + arrowWidthProjectionX;
		double totalHeight = lineWidthProjectionY + arrowWidthProjectionY;

		if (degree >= 0 && degree < 90) {
			this.startX = arrowWidthProjectionX / 2.0;
			this.startY = totalHeight - arrowWidthProjectionY / 2.0;
			this.endX = totalWidth - arrowWidthProjectionX / 2.0;
			this.endY = arrowWidthProjectionY / 2.0;
		} else if (degree >= 90 && degree < 180) {
			this.startX = arrowWidthProjectionX / 2.0;
			this.startY = arrowWidthProjectionY / 2.0;
			this.endX = totalWidth - arrowWidthProjectionX / 2.0;
			this.endY = totalHeight - arrowWidthProjectionY / 2.0;
		}

		// Angles outside 0 to 180 keep the endpoints from the previous call but still resize.
		setSize(totalWidth, totalHeight);
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.paint6.reset();

		// Millimetres to pixels: value / 25.4 * dpi * scale.
		float w = (float) (lineWidth / 25.4 * getItemDpiW() * getItemScale());
		paint6.setStrokeWidth(w);
		// Colour 0 draws white; any other value draws black.
		if (lineColor == 0)
		{
		    paint6.setColor(Color.WHITE);
		} else
		{
		    paint6.setColor(Color.BLACK);
		}

		canvas.drawLine((float) (startX / 25.4 * getItemDpiW() * getItemScale()),
				(float) (startY / 25.4 * getItemDpiH() * getItemScale()),
				(float) (endX / 25.4 * getItemDpiW() * getItemScale()),
				(float) (endY / 25.4 * getItemDpiH() * getItemScale()), paint6);

		super.onDraw(canvas);
	}

	public void setDegree(double degree) {
		if (this.degree != degree) {
			this.degree = degree;
			updateBounds();
			invalidate();
		}
	}

	/**
	 * Colour affects only drawing, so the bounds are not recomputed.
	 */
	public void setLineColor(int line_render_direction) {
		if (this.lineColor != line_render_direction) {
			this.lineColor = line_render_direction;
			invalidate();
		}
	}

	public void setLineLength(double lineLength) {
		if (this.lineLength != lineLength) {
			this.lineLength = lineLength;
			updateBounds();
			invalidate();
		}
	}

	public void setLineWidth(double lineWidth) {
		if (this.lineWidth != lineWidth) {
			this.lineWidth = lineWidth;
			updateBounds();
			invalidate();
		}
	}

	@Override
	public DSItemLineData getViewData() {
		DSItemLineData cache = new DSItemLineData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.lineLength = lineLength;
		cache.lineWidth = lineWidth;
		cache.lineColor = lineColor;
		cache.degree = degree;
		return cache;
	}
}
