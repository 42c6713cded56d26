/*
 * Label item view that draws a Code128 barcode with its text in a band beside the bars, turned by
 * direction in quarter turns. Setters store a value and re-encode the bits when the text or type
 * changes. They then recompute the size in millimetres through setSize and invalidate. onDraw
 * stretches the bits across the view's pixel length, then fits the text into its band along a path
 * set by the direction. getViewData copies the settings but not the bits.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.google.zxing.oned.Code128Writer;
import labeldata.DSItemBarcodeData;

public class DSItemBarcode extends DSItemView {

	/**
	 * Bar height in millimetres: updateSize adds it unchanged to the text and gap heights after
	 * converting those from dots.
	 */
	public double barcodeHeight = 0.0;
	/**
	 * In dots; onDraw multiplies both by the item scale to get pixels.
	 */
	public int textHeight = 0;
	public int gapHeight = 0;
	public int unitWidth = 0;
	public int direction = 0;
	public int barcodeType = DSBarcodeType.Code128.getIntValue();
	public String text = "";
	/**
	 * One entry per module, true for a bar; null until encodeBits runs with the Code128 type.
	 */
	public boolean[] barcodeBits;

	public Paint paint2 = new Paint();

	public Path textPath = new Path();

	public DSItemBarcode(Context context) {
		super(context);
	}

	public double getBarcodeHeight() {
		return barcodeHeight;
	}

	public DSBarcodeType getBarcodeType() {
		return DSBarcodeType.valueOf(barcodeType);
	}

	public int getDirection() {
		return direction;
	}

	public String getText() {
		return text;
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public final void encodeBits() {
		if (this.barcodeType == DSBarcodeType.Code128.getIntValue())
		{
		    this.barcodeBits = new Code128Writer().encode(text);
		}
	}

	public final void updateSize() {
		double dpiW = getItemDpiW();
		double dpiH = getItemDpiH();

		if (barcodeBits != null && barcodeBits.length > 0) {
			double wdip = 0.0;
			double hdip = 0.0;

			// 150dpi时1dot为0.169333毫米
			wdip = barcodeBits.length / dpiW * 25.4 * unitWidth;
			hdip = barcodeHeight + (gapHeight + textHeight) / dpiH * 25.4;

			// Directions 1 and 3 are quarter turns, so width and height swap; other values leave
			// the size unchanged.
			switch (direction) {
			case 0:
			case 2: {
				this.setSize(wdip, hdip);
				break;
			}
			case 1:
			case 3: {
				this.setSize(hdip, wdip);
				break;
			}
			default:
				break;
			}
		} else
		{
		    this.setSize(10, 10);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.paint2.reset();
		this.textPath.reset();

		int w = getWidth();
		int h = getHeight();

		int maxlen = 0;
		double barcodeHeightDot = 0;
		double textHeightDot = 0;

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
			barcodeHeightDot = h - (textHeight + gapHeight) * getItemScale();
			break;
		}
		case 1:
		case 3: {
			barcodeHeightDot = w - (textHeight + gapHeight) * getItemScale();
			break;
		}
		default:
			barcodeHeightDot = w - (textHeight + gapHeight) * getItemScale();
			break;
		}

		textHeightDot = textHeight * getItemScale();

		// Pixel i maps to module floor(length * i / maxlen), so the bars stretch to any view size;
		// e.g. 100 modules over 250 pixels put pixel 125 on module 50.
		for (int i = 0; barcodeBits != null && barcodeBits.length > 0 && i < maxlen; i++) {
			double ratio = i * 1.0 / maxlen;
			int index = (int) (barcodeBits.length * ratio);
			if (barcodeBits[index]) {
				// Direction 0 has the bars at the top, 1 at the right, 2 at the bottom and 3 at
				// the left; 2 and 3 walk i backwards so the code reads in the turned order.
				switch (direction) {
				case 0: {
					canvas.drawLine(i, 0, i, (float) barcodeHeightDot, paint2);
					break;
				}
				case 1: {
					canvas.drawLine((float) (w - barcodeHeightDot), i, w, i, paint2);
					break;
				}
				case 2: {
					canvas.drawLine(maxlen - 1 - i, (float) (h - barcodeHeightDot),
							maxlen - 1 - i, h, paint2);
					break;
				}
				case 3: {
					canvas.drawLine(0, maxlen - 1 - i, (float) barcodeHeightDot, maxlen
							- 1 - i, paint2);
					break;
				}
				default:
					break;
				}
			}
		}
		
		// Steps the size down by one until the font height is strictly below the band, then
		// stretches the text to span maxlen; if nothing fits, the last size tried stays
		// unstretched.
		for (float ts = (float) textHeightDot; ts > 0; ts -= 1) {
			paint2.setTextSize(ts);
			Paint.FontMetricsInt fm = paint2.getFontMetricsInt();
			int itemH = fm.descent - fm.ascent;
			if (itemH < textHeightDot) {
				paint2.setTextScaleX((float) (maxlen) / paint2.measureText(text));
				break;
			}
		}

		Paint.FontMetricsInt fm = paint2.getFontMetricsInt();
		int itemH = fm.descent - fm.ascent;
		// Centres the glyph box in the band, measured to the baseline; e.g. band 30, height 28,
		// ascent -22 gives 1 + 22 = 23.
		int posy = ((int) textHeightDot - itemH) / 2 - fm.ascent;

		switch (direction) {
		case 0: {
			textPath.moveTo(0, (float) (h - textHeightDot + posy));
			textPath.lineTo(maxlen, (float) (h - textHeightDot + posy));
			break;
		}
		case 1: {
			textPath.moveTo((float) (textHeightDot - posy), 0);
			textPath.lineTo((float) (textHeightDot - posy), maxlen);
			break;
		}
		case 2: {
			textPath.moveTo(maxlen, (float) (textHeightDot - posy));
			textPath.lineTo(0, (float) (textHeightDot - posy));
			break;
		}
		case 3: {
			textPath.moveTo((float) (w - textHeightDot + posy), maxlen);
			textPath.lineTo((float) (w - textHeightDot + posy), 0);
			break;
		}
		default:
			break;
		}
		canvas.drawTextOnPath(text, textPath, 0, 0, paint2);

		super.onDraw(canvas);
	}

	public void setBarcodeHeight(double barcodeHeight) {
		if (this.barcodeHeight != barcodeHeight) {
			this.barcodeHeight = barcodeHeight;
			updateSize();
			invalidate();
		}
	}

	public void setBarcodeType(int barcodeType) {
		if (this.barcodeType != barcodeType) {
			this.barcodeType = barcodeType;
			// Bits are encoded before updateSize, which computes the size from them.
			encodeBits();
			updateSize();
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

	public void setText(String text) {
		this.text = text;
		encodeBits();
		updateSize();
		invalidate();
	}

	public void setUnitWidth(int unitWidth) {
		if (this.unitWidth != unitWidth) {
			this.unitWidth = unitWidth;
			updateSize();
			invalidate();
		}
	}

	@Override
	public DSItemBarcodeData getViewData() {
		DSItemBarcodeData cache = new DSItemBarcodeData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.barcodeHeight = this.barcodeHeight;
		cache.textHeight = this.textHeight;
		cache.gapHeight = this.gapHeight;
		cache.unitWidth = this.unitWidth;
		cache.direction = this.direction;
		cache.barcodeType = this.barcodeType;
		cache.text = this.text;
		return cache;
	}
}
