/*
 * Displays a block of text as a label item: the text is laid out with a TextPaint into a
 * StaticLayout wrapped at a width derived from outerWidth, rendered to a bitmap, stretched by
 * widthScale and heightScale, and drawn turned by a multiple of 90 degrees. Every setter except
 * setDirection re-renders renderedBitmap and then calls refreshSize, which sets the item's
 * millimetre size from that bitmap. So renderedBitmap must exist before onDraw or setDirection
 * runs. getViewData copies these settings into a DSItemTextData.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import bitmaputil.BitmapScaler;

import labelutil.DSItemTextData;
import labelutil.TextLayoutRenderer;

public class DSItemText extends DSItemView {

	/**
	 * Horizontal and vertical stretch factors applied to the rendered bitmap; their setters
	 * replace values of zero or less with 1.0.
	 */
	public double widthScale;
	public double heightScale;

	/**
	 * Wrapping width of the text in millimetres, measured on the stretched output, so the layout
	 * itself wraps at this width divided by widthScale.
	 */
	public double outerWidth;

	/**
	 * Quarter turns clockwise; refreshSize and the translation in onDraw handle only the values 0
	 * to 3.
	 */
	public int direction;

	public Bitmap renderedBitmap;

	public TextPaint textPaint = new TextPaint();
	public float textSize;

	public Typeface typeface;
	public String text;
	public boolean bold;
	public boolean underline;
	public float spacingMult;
	public float spacingAdd;
	public Paint bitmapPaint = new Paint();
	public Matrix matrix = new Matrix();

	public DSItemText(Context context) {
		super(context);
	}

	public boolean getBold() {
		return bold;
	}

	public int getDirection() {
		return direction;
	}

	public double getHeightScale() {
		return heightScale;
	}

	public double getOuterWidth() {
		return outerWidth;
	}

	public String getText() {
		return text;
	}

	public float getTextSize() {
		return textSize;
	}

	public double getWidthScale() {
		return widthScale;
	}

	@Override
	public void onDraw(Canvas canvas) {
		bitmapPaint.reset();
		matrix.reset();

		float width = getWidth();
		float height = getHeight();

		// For quarter and three-quarter turns the bitmap is scaled to the swapped dimensions, so
		// after rotation it fills the view's width and height.
		float w = (direction == 0 || direction == 2) ? width : height;
		float h = (direction == 0 || direction == 2) ? height : width;

		matrix.postScale(w / renderedBitmap.getWidth(), h
				/ renderedBitmap.getHeight());

		// Rotation is about the origin and moves the image out of the view, and the translation
		// below shifts it back; e.g. direction 1 turns a bitmap spanning x 0..height, y 0..width
		// into x -width..0, y 0..height, and adding width returns it to 0..width.
		matrix.postRotate(direction * 90);

		if (direction == 0)
			matrix.postTranslate(0, 0);
		else if (direction == 1)
			matrix.postTranslate(width, 0);
		else if (direction == 2)
			matrix.postTranslate(width, height);
		else if (direction == 3)
			matrix.postTranslate(0, height);

		canvas.drawBitmap(renderedBitmap, matrix, bitmapPaint);
		// The base class draws the checked and drag borders after the text, so they lie on top.
		super.onDraw(canvas);
	}

	/**
	 * Returns the millimetre width the text needs after horizontal stretching; e.g. 100 px of
	 * text, widthScale 2 and 254 dpi give 200 px, which is 20 mm.
	 */
	public final double measureOuterWidth() {
		applyPaint();

		double textWidth = Layout.getDesiredWidth(text, textPaint); // px
		double outWidth = textWidth * widthScale; // px
		double outWidthMm = outWidth / getItemDpiW() * 25.4;// mm
		return outWidthMm;
	}

	/**
	 * Sets the item frame from the bitmap, swapping width and height for directions 1 and 3 so the
	 * frame matches what onDraw paints.
	 */
	private void refreshSize() {
		double textWidthMmw = renderedBitmap.getWidth() / getItemDpiW() * 25.4;
		double textWidthMmh = renderedBitmap.getHeight() / getItemDpiH() * 25.4;
		if (direction == 0 || direction == 2) {
			setSize(textWidthMmw, textWidthMmh);
		} else if (direction == 1 || direction == 3) {
			setSize(textWidthMmh, textWidthMmw);
		}
	}

	public final Bitmap renderBitmap() {
		applyPaint();

		// Converts outerWidth back to unstretched pixels; e.g. 20 mm at 254 dpi with widthScale 2
		// gives 100, plus one pixel so a truncated fraction cannot narrow the wrap width below the
		// computed value.
		int textWidth = (int) (outerWidth * getItemDpiW() / 25.4 / widthScale) + 1;
		StaticLayout layout = new StaticLayout(text, textPaint, textWidth,
				Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);

		Bitmap bmp = TextLayoutRenderer.render(layout);
		bmp = BitmapScaler.scale(bmp, (float) widthScale, (float) heightScale);

		return bmp;
	}

	/**
	 * Copies the style fields onto textPaint; measuring and rendering call it first so both use
	 * the current settings.
	 */
	public final void applyPaint() {
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(textSize);
		textPaint.setFakeBoldText(bold);
		textPaint.setUnderlineText(underline);
	}

	public void setBold(boolean bold) {
		this.bold = bold;
		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	/**
	 * Changes only the item frame and the drawing transform; the bitmap is reused because the
	 * rotation is applied at draw time.
	 */
	public void setDirection(int direction) {
		if (this.direction != direction) {
			this.direction = direction;

			refreshSize();
			invalidate();
		}
	}

	public void setHeightScale(double heightScale) {
		this.heightScale = heightScale <= 0 ? 1.0 : heightScale;

		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	public void setOuterWidth(double outerWidth) {
		// Zero or less selects an automatic width, the one measureOuterWidth gives for the current
		// text.
		this.outerWidth = outerWidth <= 0 ? measureOuterWidth() : outerWidth;

		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	public void setText(String text) {
		this.text = text;

		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;

		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	public void setWidthScale(double widthScale) {
		this.widthScale = widthScale <= 0 ? 1.0 : widthScale;

		renderedBitmap = renderBitmap();
		refreshSize();
		invalidate();
	}

	/**
	 * Copies the same base fields as DSItemView.getViewData, then the text settings.
	 */
	@Override
	public DSItemTextData getViewData() {
		DSItemTextData data = new DSItemTextData();
		data.type = type;
		data.itemName = itemName;
		data.positionMmx = positionMmx;
		data.positionMmy = positionMmy;
		data.sizeMmw = sizeMmw;
		data.sizeMmh = sizeMmh;
		data.dpiW = dpiW;
		data.dpiH = dpiH;
		data.itemScale = itemScale;
		data.textSize = textSize;
		data.bold = bold;
		data.underline = underline;
		data.outerWidth = outerWidth;
		data.spacingMult = spacingMult;
		data.spacingAdd = spacingAdd;
		data.direction = direction;
		data.widthScale = widthScale;
		data.heightScale = heightScale;
		data.text = text;
		return data;
	}
}
