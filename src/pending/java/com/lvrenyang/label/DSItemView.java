/*
 * Base view for one item placed on a label page: it keeps the item's position and size in
 * millimetres and turns them into pixel margins and a pixel size for its FrameLayout parent, using
 * the dots per inch and the display scale. The user can drag the item within the page or tap it to
 * toggle its checked state. setPosition, setSize and setItemScale all lead into updateLayout,
 * while onTouchEvent converts drag deltas back into millimetres through setPosition. onDraw shows
 * the checked and dragging states as coloured borders, and getViewData snapshots the fields into a
 * DSItemData.
 */
package com.lvrenyang.label;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import labelutil.DSItemData;

public class DSItemView extends View {

    public String itemName;

    public double positionMmx;
    public double positionMmy;
    public double sizeMmw;
    public double sizeMmh;

    /**
     * Dots per inch for each axis; together with itemScale they turn millimetres into screen
     * pixels.
     */
    public double dpiW;
    public double dpiH;

    public double itemScale;

    /**
     * Toggled by a tap; onDraw shows it as a red border.
     */
    public boolean checked;
    public int type;

    public Paint paint = new Paint();

    /**
     * Raw screen coordinates of the previous touch event, the base for each drag delta.
     */
    public float lastTouchX;
    public float lastTouchY;

    public boolean dragging;
    /**
     * Set to 1 once a single move step reaches 5 px on either axis, which stops the release from
     * counting as a tap.
     */
    public int moved;

    public DSItemView(Context context) {
        super(context);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Converts millimetres to pixels as mm / 25.4 * dpi * itemScale; e.g. 25.4 mm at 203 dpi and
     * scale 2 gives 406 px. The values are truncated to ints and take effect as FrameLayout
     * margins and size.
     */
    public void updateLayout() {
        double tmpx = positionMmx / 25.4 * dpiW * itemScale;
        double tmpy = positionMmy / 25.4 * dpiH * itemScale;
        double tmpw = sizeMmw / 25.4 * dpiW * itemScale;
        double tmph = sizeMmh / 25.4 * dpiH * itemScale;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                (int) tmpw, (int) tmph);
        lp.leftMargin = (int) tmpx;
        lp.topMargin = (int) tmpy;
        this.setLayoutParams(lp);
    }

    public void setPosition(double mmx, double mmy) {
        this.positionMmx = mmx;
        this.positionMmy = mmy;
        updateLayout();
    }

    public void setSize(double mmw, double mmh) {
        this.sizeMmw = mmw;
        this.sizeMmh = mmh;
        updateLayout();
    }
    
    public double getItemDpiH() {
        return dpiH;
    }

    public double getItemDpiW() {
        return dpiW;
    }
    
    public String getItemName() {
        return itemName;
    }

    public double getItemPositionMmx() {
        return positionMmx;
    }

    public double getItemPositionMmy() {
        return positionMmy;
    }

    public double getItemScale() {
        return itemScale;
    }

    public double getItemSizeMmh() {
        return sizeMmh;
    }

    public double getItemSizeMmw() {
        return sizeMmw;
    }

    public DSItemType getItemType() {
        return DSItemType.valueOf(type);
    }

    public DSItemData getViewData() {
        DSItemData item = new DSItemData();
        item.type = type;
        item.itemName = itemName;
        item.positionMmx = positionMmx;
        item.positionMmy = positionMmy;
        item.sizeMmw = sizeMmw;
        item.sizeMmh = sizeMmh;
        item.dpiW = dpiW;
        item.dpiH = dpiH;
        item.itemScale = itemScale;
        return item;
    }

    @Override
    public void onDraw(Canvas canvas) {
        paint.reset();

        int width = getWidth();
        int height = getHeight();

        // The stroke is centred on each line, so insetting by half its width keeps all 5 px inside
        // the view.
        if (checked) {
            paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            float offset = paint.getStrokeWidth() / 2;
            canvas.drawLine(offset, 0, offset, height, paint);
            canvas.drawLine(width - offset, 0, width - offset, height, paint);
            canvas.drawLine(0, offset, width, offset, paint);
            canvas.drawLine(0, height - offset, width, height - offset, paint);
        }

        // Drawn after the checked border, so during a drag green covers red.
        if (dragging) {
            paint.setColor(Color.GREEN);
            paint.setStrokeWidth(5);
            float offset = paint.getStrokeWidth() / 2;
            canvas.drawLine(offset, 0, offset, height, paint);
            canvas.drawLine(width - offset, 0, width - offset, height, paint);
            canvas.drawLine(0, offset, width, offset, paint);
            canvas.drawLine(0, height - offset, width, height - offset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                invalidate();
                // A release with no move step of 5 px or more is treated as a tap.
                if (0 == moved) {
                    return this.performClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are used because the view itself moves during the drag, which
                // would shift any coordinates taken relative to it.
                float x = event.getRawX() - lastTouchX;
                float y = event.getRawY() - lastTouchY;
                float left = this.getLeft() + x;
                float top = this.getTop() + y;

                // Reverses the updateLayout conversion to get the new position in millimetres.
                double mmx = left / itemScale / dpiW * 25.4;
                double mmy = top / itemScale / dpiH * 25.4;

                // The parent must be a DSPageView, since its page size bounds the drag.
                DSPageView pageView = (DSPageView) this.getParent();
                double pageMmw = pageView.getMmw();
                double pageMmh = pageView.getMmh();

                // Far edges are clamped before near edges, so an item larger than the page ends up
                // at 0.
                if (mmx + sizeMmw > pageMmw) {
                    mmx = pageMmw - sizeMmw;
                }

                if (mmy + sizeMmh > pageMmh) {
                    mmy = pageMmh - sizeMmh;
                }

                if (mmx < 0) {
                    mmx = 0;
                }

                if (mmy < 0) {
                    mmy = 0;
                }
                setPosition(mmx, mmy);

                // Moving the anchor on every step makes each delta incremental rather than
                // measured from the press point.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();

                int offsetX = 5;
                int offsetY = 5;
                // The threshold is checked per step, so many small steps under 5 px never mark the
                // gesture as moved.
                if (Math.abs(x) >= offsetX || Math.abs(y) >= offsetY) {
                    moved = 1;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                invalidate();
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                moved = 0;
                break;
        }
        // Returning true for every action keeps this view receiving the move and up events that
        // follow the down.
        return true;
    }
    
    @Override
    public boolean performClick() {
        // A tap flips the checked flag before the standard click handling runs.
        setChecked(!this.isChecked());
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.invalidate();
    }

    public void setItemName(String name) {
        itemName = name;
    }

    public void setItemScale(double itemScale) {
        this.itemScale = itemScale;
        updateLayout();
    }
}
