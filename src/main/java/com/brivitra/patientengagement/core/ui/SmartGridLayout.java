/*
 * A grid ViewGroup. The column count is how many itemWidth cells fit the inner width, every
 * visible child gets exactly width/columns, and each row is as tall as its tallest child.
 * onMeasure and onLayout walk the children with the same column arithmetic, so positions agree
 * with the measured height. GONE children take no cell. setItemWidth triggers a new layout pass.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows of as many columns of the item width as fit, sharing the spare
 * width evenly between them.
 */
public class SmartGridLayout extends ViewGroup {
    /**
     * In pixels. Zero or less, the default, gives a single column.
     */
    private int itemWidth;

    public SmartGridLayout(Context context) {
        super(context);
    }

    public SmartGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        requestLayout();
    }

    private int getColumnCount(int width) {
        // Example: width 1000 with itemWidth 300 gives 3 columns; width 200 still gives 1, never
        // 0, so the division below is safe.
        return itemWidth <= 0 ? 1 : Math.max(1, width / itemWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(width);
        // The spare width goes into the cells: 1000 / 3 = 333 each, and the 1 px left over stays
        // empty at the right.
        int cellWidth = width / columns;
        int height = 0;
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The height is unspecified so each child reports its natural height at the cell
            // width.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A full row adds its tallest child. A partial last row is added after the loop.
            if (++column == columns) {
                height += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
        // rowHeight is 0 when the last row was full, so no row is counted twice.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width is taken as the parent gave it. The height goes through resolveSize so an
        // exact or at-most spec is respected.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int columns = getColumnCount(width);
        int cellWidth = width / columns;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each child keeps its own measured height from the row top, so shorter children leave
            // space below them within the row.
            child.layout(x, y, x + cellWidth, y + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            x += cellWidth;
            if (++column == columns) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
                column = 0;
            }
        }
    }
}
