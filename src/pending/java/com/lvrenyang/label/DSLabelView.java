/*
 * Builds the label editor screen: a scroll view with fixed padding holds the white page view, and
 * a horizontal and a vertical ruler are overlaid along the top and left edges. Page queries and
 * settings are passed through to the page view. On each draw, the visible scroll window is
 * converted into a millimetre range for both rulers.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DSLabelView extends FrameLayout {

	public DSPageView pageView;

	public DSRulerView horizontalRuler;
	public DSRulerView verticalRuler;
	public DSScrollView scrollView;
	public int rulerSize;
	public int padding;

	public DSLabelView(Context context) {
		super(context);
		// FrameLayout skips onDraw by default; clearing this flag lets onDraw update the ruler
		// ranges.
		setWillNotDraw(false);

		// Padding in pixels around the page inside the scroll view; onDraw subtracts it so the
		// rulers read 0 at the page edge.
		padding = 60;

		FrameLayout.LayoutParams scrollViewLP = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView = new DSScrollView(context);
		scrollView.setLayoutParams(scrollViewLP);
		scrollView.setPadding(padding, padding, padding, padding);
		this.addView(scrollView);

		FrameLayout.LayoutParams pageViewLP = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		pageView = new DSPageView(context);
		pageView.setLayoutParams(pageViewLP);
		pageView.setBackgroundColor(Color.WHITE);
		scrollView.addView(pageView);

		rulerSize = 40;
		FrameLayout.LayoutParams tvRulerXLP = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, rulerSize);
		horizontalRuler = new DSRulerView(context);
		horizontalRuler.orientation = 0;
		horizontalRuler.setLayoutParams(tvRulerXLP);
		// The rulers are added after the scroll view, so they are drawn over it.
		this.addView(horizontalRuler);

		FrameLayout.LayoutParams tvRulerYLP = new LayoutParams(rulerSize,
				ViewGroup.LayoutParams.MATCH_PARENT);
		verticalRuler = new DSRulerView(context);
		verticalRuler.orientation = 1;
		verticalRuler.setLayoutParams(tvRulerYLP);
		this.addView(verticalRuler);
	}

	public double getPageDpiH() {
		return pageView.getDpih();
	}

	public double getPageDpiW() {
		return pageView.getDpiw();
	}

	/**
	 * Returns only the page children that are DSItemView instances, in child order.
	 */
	public ArrayList<DSItemView> getPageItems() {
		ArrayList<DSItemView> viewList = new ArrayList<DSItemView>();
		for (int i = 0; i < pageView.getChildCount(); i++) {
			View childView = pageView.getChildAt(i);
			if (DSItemView.class.isInstance(childView)) {
				viewList.add((DSItemView) childView);
			}
		}
		return viewList;
	}

	public double getPageScale() {
		return pageView.getScale();
	}

	public double getPageSizeMmh() {
		return pageView.getMmh();
	}

	public double getPageSizeMmw() {
		return pageView.getMmw();
	}

	public String getPageVersion() {
		return pageView.getPageVersion();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		double areaWidth = this.getWidth();
		double areaHeight = this.getHeight();
		double pageWidth = pageView.getWidth();
		double pageHeight = pageView.getHeight();
		double sx = scrollView.getScrollX();
		double sy = scrollView.getScrollY();

		// Maps the visible pixel span to page millimetres; e.g. scroll 0, padding 60, a page 800
		// px wide for 100 mm and an area 1000 px wide give -7.5 to 117.5 mm.
		double startx = (sx - padding) / pageWidth * pageView.getMmw();
		double endx = (sx - padding + areaWidth) / pageWidth * pageView.getMmw();
		double starty = (sy - padding) / pageHeight * pageView.getMmh();
		double endy = (sy - padding + areaHeight) / pageHeight
				* pageView.getMmh();
		horizontalRuler.setRange(startx, endx);
		verticalRuler.setRange(starty, endy);
	}

	public void setPageScale(double scale) {
		pageView.setPageScale(scale);
	}

	public void setPageVersion(String pageVersion) {
		pageView.setPageVersion(pageVersion);
	}
}
