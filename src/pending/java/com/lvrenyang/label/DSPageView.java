/*
 * Holds the page size in millimetres, its dots per inch and a display scale, sizes itself in
 * pixels from them, and hosts the item views as children. setPageScale passes a new scale to the
 * page size and to every child item. onDraw paints a light grey grid every 10 mm, and getViewData
 * collects the page fields and each item's data into a DSPageData.
 */
package com.lvrenyang.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import labelutil.DSPageData;

@SuppressLint("ClickableViewAccessibility")
public class DSPageView extends FrameLayout {
	public double mmw;
	public double mmh;
	public double dpiw;
	public double dpih;
	public double scale;
	public String pageVersion;
	public Paint paint = new Paint();

	public DSPageView(Context context) {
		super(context);
		// Needed so that onDraw runs and draws the grid for this layout.
		this.setWillNotDraw(false);
		pageVersion = "";
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	public double getDpih() {
		return dpih;
	}

	public double getDpiw() {
		return dpiw;
	}

	public double getMmh() {
		return mmh;
	}

	public double getMmw() {
		return mmw;
	}

	public String getPageVersion() {
		return pageVersion;
	}

	public double getScale() {
		return scale;
	}

	public DSPageData getViewData() {
		DSPageData pageData = new DSPageData();
		pageData.mmw = mmw;
		pageData.mmh = mmh;
		pageData.dpiw = dpiw;
		pageData.dpih = dpih;
		pageData.scale = scale;
		pageData.pageVersion = pageVersion;
		// Every child is cast to DSItemView, so the page must hold no other view type.
		for (int i = 0; i < this.getChildCount(); i++) {
			DSItemView itemView = (DSItemView) this.getChildAt(i);
			pageData.items.add(itemView.getViewData());
		}
		return pageData;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.reset();
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		int w = this.getWidth();
		int h = this.getHeight();
		int i = 0;
		// Draws a line every 10 mm from 0 up to but not at mmw; e.g. a 50 mm page 400 px wide gets
		// lines at 0, 80, 160, 240 and 320 px.
		while (i < mmw) {
			float x = (float) (w / mmw * i);
			canvas.drawLine(x, 0, x, h / 1.0f, paint);
			i += 10;
		}
		i = 0;
		while (i < mmh) {
			float y = (float) (h / mmh * i);
			canvas.drawLine(0, y, w / 1.0f, y, paint);
			i += 10;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure still measures the children, but the page's own size is replaced by its
		// millimetre size in pixels.
		setMeasuredDimension((int) (mmw / 25.4 * dpiw * scale),
				(int) (mmh / 25.4 * dpih * scale));
	}

	@Override
	public void removeAllViews() {
		super.removeAllViews();
	};

	@Override
	public void removeView(View view) {
		super.removeView(view);
	};

	public final void updateSize() {
		// Requires layout params to be set already, as DSLabelView does when it adds the page.
		ViewGroup.LayoutParams lp = this.getLayoutParams();
		lp.width = (int) (mmw / 25.4 * dpiw * scale);
		lp.height = (int) (mmh / 25.4 * dpih * scale);
		this.setLayoutParams(lp);
	}

	/**
	 * Updates the page size first, then each item, which recomputes its own pixel layout from the
	 * new scale.
	 */
	public void setPageScale(double scale) {
		this.scale = scale;
		updateSize();

		int size = this.getChildCount();
		for (int i = 0; i < size; i++) {
			DSItemView childView = (DSItemView) this.getChildAt(i);
			childView.setItemScale(scale);
		}
	}

	public void setPageVersion(String pageVersion) {
		this.pageVersion = pageVersion;
	}
}
