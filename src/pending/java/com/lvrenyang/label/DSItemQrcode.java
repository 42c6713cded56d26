/*
 * Label item that encodes its text as a QR symbol through QrCodeEncoder and turns the square
 * module matrix into a bitmap with one pixel per module. It draws that bitmap stretched to fill
 * the view and turned by direction in quarter turns. setText, setEcc and setVersion always
 * re-encode and then resize; unitWidth and direction only resize. The size is the module count
 * converted from dots to millimetres and multiplied by unitWidth.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.lvrenyang.qrcode.QrCodeEncoder;

import labeldata.DSItemQrcodeData;

public class DSItemQrcode extends DSItemView {

	public int version = 0;
	/**
	 * The encoder receives ecc - 1, so a stored 1 means encoder level 0.
	 */
	public int ecc = 0;
	public int unitWidth = 0;
	public int direction = 0;
	public String text = "";

	/**
	 * Null until an encode succeeds; a failed encode keeps the previous bitmap.
	 */
	public Bitmap bitmap = null;

	public Paint paint7 = new Paint();
	public Matrix matrix = new Matrix();

	public DSItemQrcode(Context context) {
		super(context);
	}

	public int getDirection() {
		return direction;
	}

	public int getEcc() {
		return ecc;
	}

	public String getText() {
		return text;
	}

	public int getUnitWidth() {
		return unitWidth;
	}

	public int getVersion() {
		return version;
	}

	private void updateSize() {
		double dpiW = getItemDpiW();
		double dpiH = getItemDpiH();

		if (bitmap != null) {

			double wdip = 0.0;
			double hdip = 0.0;

			// Example at 150 dpi: 25 modules with unitWidth 4 give 25 / 150 * 25.4 * 4 = 16.93 mm.
			wdip = bitmap.getWidth() / dpiW * 25.4 * unitWidth;
			hdip = bitmap.getHeight() / dpiH * 25.4 * unitWidth;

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
		    // Without a symbol the item takes a fixed 10 by 10 size.
		    this.setSize(10, 10);
		}
	}

	public final Bitmap matrixToBitmap(Boolean matrix[][]) {
		// The row count sets both sides, so the matrix is treated as square; row y becomes pixel
		// row y, true black and false white.
		int len = matrix.length;
		int pixels[] = new int[len * len];
		Bitmap bitmap = Bitmap.createBitmap(len, len, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < len; y++) {
			for (int x = 0; x < len; x++) {
				pixels[len * y + x] = (matrix[y][x] ? Color.BLACK : Color.WHITE);
			}
		}
		bitmap.setPixels(pixels, 0, len, 0, 0, len, len);
		return bitmap;
	}

	public final void updateQrCode() {
		int minVersion = QrCodeEncoder.minVersion(text, ecc - 1);
		// Version only rises here: a value below the minimum for this text and level is raised, so
		// getVersion can return more than was set.
		if (this.version < minVersion) {
			this.version = minVersion;
		}

		QrCodeEncoder qrCodeEncoder = QrCodeEncoder.encode(this.text,
				ecc - 1, this.version);

		if (qrCodeEncoder != null) {
			this.bitmap = matrixToBitmap(qrCodeEncoder.getMatrix());
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		this.paint7.reset();
		matrix.reset();

		float w = getWidth();
		float h = getHeight();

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

		// Direction 3 maps (x, y) to (y, -x), so dy = h moves the image back into the range 0 to
		// h.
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

		// Drawn only when a bitmap exists. The scale, rotate and translate order matches the bitmap
		// item.
		if (bitmap != null) {
			matrix.postScale(sx / bitmap.getWidth(), sy / bitmap.getHeight());
			matrix.postRotate(direction * 90);
			matrix.postTranslate(dx, dy);

			canvas.drawBitmap(bitmap, matrix, paint7);
		}

		super.onDraw(canvas);
	}

	public void setDirection(int direction) {
		if (this.direction != direction) {
			this.direction = direction;
			updateSize();
			invalidate();
		}
	}

	public void setEcc(int ecc) {
		this.ecc = ecc;
		updateQrCode();
		updateSize();
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		updateQrCode();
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

	public void setVersion(int version) {
		this.version = version;
		updateQrCode();
		updateSize();
		invalidate();
	}

	/**
	 * The bitmap is not copied; it derives from text, ecc and version.
	 */
	@Override
	public DSItemQrcodeData getViewData() {
		DSItemQrcodeData cache = new DSItemQrcodeData();
		cache.type = type;
		cache.itemName = itemName;
		cache.positionMmx = positionMmx;
		cache.positionMmy = positionMmy;
		cache.sizeMmw = sizeMmw;
		cache.sizeMmh = sizeMmh;
		cache.dpiW = dpiW;
		cache.dpiH = dpiH;
		cache.itemScale = itemScale;
		cache.version = this.version;
		cache.ecc = this.ecc;
		cache.unitWidth = this.unitWidth;
		cache.direction = this.direction;
		cache.text = text;
		return cache;
	}
}
