/*
 * Label item for text whose size comes from dot metrics: characters up to 255 count as narrow,
 * others as wide, each with its own dot width. The taller font height in use sets the height, and
 * integer width and height scales multiply both before conversion to millimetres. onDraw does not
 * use those metrics; it fits the platform font into the view at the largest size whose height fits
 * the cross axis, stretched to span the length along a path set by the direction. Bold, highlight,
 * underline and strikethrough only change drawing.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import labeldata.DSItemHardtextData;

public class DSItemHardtext extends DSItemView {

	/**
	 * Widths and heights are in dots; updateSize converts them with the item dpi.
	 */
	public int narrowCharCount = 0;
	public int narrowFontHeight = 24;
	public int narrowCharWidth = 24;
	public int wideCharCount = 0;
	public int wideFontHeight = 24;
	public int wideCharWidth = 48;

	public boolean bold = false;
	public boolean underline = false;
	public boolean highlight = false;
	public boolean strikethrough = false;

	public int direction = 0;
	/**
	 * Both scales start at 0, so the item has zero size until they are set.
	 */
	public int widthScale = 0;
	public int heightScale = 0;

	public String text = "";

	public Paint paint5 = new Paint();

	public Path textPath = new Path();

	public DSItemHardtext(Context context) {
		super(context);
	}

	public boolean getBold() {
		return bold;
	}

	public int getDirection() {
		return direction;
	}

	public int getHeightScale() {
		return heightScale;
	}

	public boolean getHighlight() {
		return highlight;
	}

	public boolean getStrikethrough() {
		return strikethrough;
	}

	public String getText() {
		return text;
	}

	public boolean getUnderline() {
		return underline;
	}

	public int getWidthScale() {
		return widthScale;
	}

	public final void countChars() {
		narrowCharCount = 0;
		wideCharCount = 0;
		if (null != text) {
			for (int i = 0; i < text.length(); i++) {
				char x = text.charAt(i);
				// E.g. "AB" plus one CJK character gives 2 narrow and 1 wide; each half of a
				// surrogate pair counts as wide.
				if (x <= 255) {
					narrowCharCount++;
				} else {
					wideCharCount++;
				}
			}
		}
	}

	/**
	 * A class with no characters is left out, so empty or null text returns wideFontHeight.
	 */
	private int getMaxFontHeight() {
		if (narrowCharCount == 0)
		{
		    return wideFontHeight;
		}
		if (wideCharCount == 0)
		{
		    return narrowFontHeight;
		}

		return Math.max(narrowFontHeight, wideFontHeight);
	}

	private void updateSize() {
		double dpiW = getItemDpiW();
		double dpiH = getItemDpiH();
		double wdip = 0.0;
		double hdip = 0.0;

		// 150dpi时1dot为0.169333毫米
		wdip = (narrowCharCount * narrowCharWidth + wideCharCount * wideCharWidth)
				/ dpiW * 25.4;
		hdip = getMaxFontHeight() / dpiH * 25.4;

		wdip *= widthScale;
		hdip *= heightScale;

		switch (direction) {
		case 0:
		case 2: {
			this.setSize(wdip, hdip);
		}
			break;
		case 1:
		case 3: {
			this.setSize(hdip, wdip);
		}
			break;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.paint5.reset();
		this.paint5.setFakeBoldText(bold);
		this.textPath.reset();
		if (null == text) {
			super.onDraw(canvas);
			return;
		}

		int w = getWidth();
		int h = getHeight();

		int maxlen = 0;
		int maxtextheight = 0;

		switch (direction) {
		case 0:
		case 2: {
			maxlen = w;
			break;
		}
		case 1:
		case 3: {
			maxlen = h;
			break;
		}
		default:
			maxlen = h;
			break;
		}

		switch (direction) {
		case 0:
		case 2: {
			maxtextheight = h;
			break;
		}
		case 1:
		case 3: {
			maxtextheight = w;
			break;
		}
		default:
			maxtextheight = w;
			break;
		}

		// Steps the size down by one until the font height is strictly below the cross axis, then
		// stretches to maxlen; if nothing fits, the last size tried stays unstretched.
		for (float ts = maxtextheight; ts > 0; ts -= 1) {
			paint5.setTextSize(ts);
			Paint.FontMetricsInt fm = paint5.getFontMetricsInt();
			int itemH = fm.descent - fm.ascent;
			if (itemH < maxtextheight) {
				paint5.setTextScaleX((float) (maxlen) / paint5.measureText(text));
				break;
			}
		}

		Paint.FontMetricsInt fm = paint5.getFontMetricsInt();
		int itemH = fm.descent - fm.ascent;
		// Centres the glyph box across the view, measured to the baseline.
		int posy = (maxtextheight - itemH) / 2 - fm.ascent;

		// Direction 0 runs left to right, 1 downward with glyph tops to the right, 2 right to left
		// upside down, 3 upward.
		switch (direction) {
		case 0: {
			textPath.moveTo(0, posy);
			textPath.lineTo(maxlen, posy);
			break;
		}
		case 1: {
			textPath.moveTo(maxtextheight - posy, 0);
			textPath.lineTo(maxtextheight - posy, maxlen);
			break;
		}
		case 2: {
			textPath.moveTo(maxlen, maxtextheight - posy);
			textPath.lineTo(0, maxtextheight - posy);
			break;
		}
		case 3: {
			textPath.moveTo(posy, maxlen);
			textPath.lineTo(posy, 0);
			break;
		}
		default:
			break;
		}
		// Highlight prints the text white on a black band.
		if (highlight) {
			canvas.drawRect(0, 0, w, h, paint5);
			// The band uses the reset paint's default black; switching to white afterwards also
			// colours the underline and strike strokes, which copy this paint.
			paint5.setColor(Color.WHITE);
		}
		canvas.drawTextOnPath(text, textPath, 0, 0, paint5);
		// drawTextOnPath draws no underline or strike-through, so they are stroked here at the
		// standard offsets from the baseline.
		if (underline) {
			// Example at text size 27: underline 3 pixels below the baseline, strike line about
			// 7.7 above, both 1.5 pixels wide.
			strokeAlongBaseline(canvas, paint5.getTextSize() / 9);
		}
		if (strikethrough) {
			strokeAlongBaseline(canvas, -paint5.getTextSize() * 6 / 21);
		}

		super.onDraw(canvas);
	}

	/**
	 * Strokes the baseline path moved by offset towards the bottom of the glyphs (a negative offset
	 * moves it up). An empty path, from an unknown direction, draws nothing.
	 */
	private void strokeAlongBaseline(Canvas canvas, float offset) {
		float[] tan = new float[2];
		// tan is the unit tangent at the path start; (-tan[1], tan[0]) turns it a quarter turn
		// toward the glyph bottoms, e.g. (1, 0) becomes (0, 1) for direction 0.
		if (new PathMeasure(textPath, false).getPosTan(0, null, tan)) {
			Path line = new Path();
			textPath.offset(-tan[1] * offset, tan[0] * offset, line);
			// A copy, so paint5 keeps its fill style while the stroke inherits its colour and text
			// size.
			Paint stroke = new Paint(paint5);
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setStrokeWidth(paint5.getTextSize() / 18);
			canvas.drawPath(line, stroke);
		}
	}

	public void setBold(boolean bold) {
		if (this.bold != bold) {
			this.bold = bold;
			invalidate();
		}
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

	public void setHighlight(boolean highlight) {
		if (this.highlight != highlight) {
			this.highlight = highlight;
			invalidate();
		}
	}

	public void setStrikethrough(boolean strikeThrough) {
		if (this.strikethrough != strikeThrough) {
			this.strikethrough = strikeThrough;
			invalidate();
		}
	}

	public void setText(String text) {
		this.text = text;
		// Counts must be refreshed before updateSize, which reads them.
		countChars();
		updateSize();
		invalidate();
	}

	public void setUnderline(boolean underline) {
		if (this.underline != underline) {
			this.underline = underline;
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
	public DSItemHardtextData getViewData() {
		DSItemHardtextData cache = new DSItemHardtextData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.narrowCharCount = this.narrowCharCount;
		cache.narrowFontHeight = this.narrowFontHeight;
		cache.narrowCharWidth = this.narrowCharWidth;
		cache.wideCharCount = this.wideCharCount;
		cache.wideFontHeight = this.wideFontHeight;
		cache.wideCharWidth = this.wideCharWidth;
		cache.bold = this.bold;
		cache.underline = this.underline;
		cache.highlight = this.highlight;
		cache.strikethrough = this.strikethrough;
		cache.direction = this.direction;
		cache.widthScale = this.widthScale;
		cache.heightScale = this.heightScale;
		cache.text = this.text;
		return cache;
	}
}
