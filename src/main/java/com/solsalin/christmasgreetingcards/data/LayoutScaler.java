/*
 * Fits a box of a given aspect ratio into a parent view and answers size and percentage queries
 * against it. getInstance stores the view size and ratio in static fields and recomputes the box.
 * Each call therefore overwrites the values that every holder of the single instance sees. The
 * getters return zero until getInstance has run once.
 */
package com.solsalin.christmasgreetingcards.data;

import android.content.Context;

public class LayoutScaler {
	private static LayoutScaler utils;

	private static int parentLayoutWidth;
	private static int parentLayoutHeight;
	
	static int xRatio = 1;
	static int yRatio = 1;
	
	static int layoutWidth;
	static int layoutHeight;
	
	

	public static int dpToPx(Context context, int dps) {
		final float scale = context.getResources().getDisplayMetrics().xdpi / 160.f;
		return Math.round(dps*scale);
	}
	
	public static LayoutScaler getInstance(Context context, int[] viewSize, int[] ratio) {
		if (utils == null) 
			utils = new LayoutScaler();
		parentLayoutWidth = viewSize[0];
		parentLayoutHeight = viewSize[1];
		xRatio = ratio[0];
		yRatio = ratio[1];
		init(context);
		return utils;
	}

	private static void init(Context context) {
		// With a parent of 1080x1920 and ratio 4:3, this branch gives width 1080 and height
		// 1080*3/4 = 810. Multiplying before dividing leaves the integer truncation to the last
		// step.
		if (xRatio > yRatio) {
			layoutWidth = parentLayoutWidth;
			layoutHeight = parentLayoutWidth * yRatio / xRatio;
		}
		else if(xRatio < yRatio) {
			layoutHeight = parentLayoutHeight;
			layoutWidth = parentLayoutHeight * xRatio / yRatio;
		} else {
			layoutHeight = layoutWidth = parentLayoutWidth;
		}
		
	}

	public String getColor(int color) {
		return String.format("#%06X", 0xFFFFFF & color);
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	public int getLayoutWidth() {
		return layoutWidth;
	}

	public float getPercentageRelativeToLayoutHeight(float value) {
		return value * layoutHeight / 100.f;
	}

	public float getPercentageRelativeToLayoutWidth(float value) {
		return value * layoutWidth / 100.f;
	}
}
