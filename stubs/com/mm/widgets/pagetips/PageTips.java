// Stand-in for the widget library's PageTips: shows which page of the play windows is current,
// as a row of dots, or as "current/count" text when there are more pages than the dot limit.
package com.mm.widgets.pagetips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PageTips extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int maxDots = 10;
	private int pageCount = 1;
	private int currentPage = 1;

	public PageTips(Context context) {
		this(context, null);
	}

	public PageTips(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** Up to this many pages are drawn as dots; more are drawn as text. */
	public void setMaxConntInDrawType(int count) {
		maxDots = count;
		requestLayout();
		invalidate();
	}

	/** currentPage counts from 1. */
	public void setPages(int pageCount, int currentPage) {
		this.pageCount = Math.max(pageCount, 1);
		this.currentPage = Math.min(Math.max(currentPage, 1), this.pageCount);
		requestLayout();
		invalidate();
	}

	/** The height the tips take, known before layout. */
	public int getViewHeight() {
		return (int) (drawsText() ? paint.getFontSpacing() + 4 * density : 12 * density);
	}

	private boolean drawsText() {
		return pageCount > maxDots;
	}

	private String text() {
		return currentPage + "/" + pageCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (drawsText() ? paint.measureText(text()) + 8 * density : pageCount * 14 * density);
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getViewHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getHeight() / 2f;
		if (drawsText()) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawText(text(), getWidth() / 2f, cy - (paint.ascent() + paint.descent()) / 2, paint);
			return;
		}
		float step = 14 * density;
		float x = (getWidth() - pageCount * step) / 2 + step / 2;
		for (int i = 1; i <= pageCount; i++, x += step) {
			paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(x, cy, 4 * density, paint);
		}
	}
}
