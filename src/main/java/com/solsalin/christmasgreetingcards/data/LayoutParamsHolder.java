/*
 * Copies the size and four margins out of a RelativeLayout.LayoutParams into plain ints and builds
 * a fresh LayoutParams from them again. setLayoutParams fills the holder and getLayoutParams reads
 * it back.
 */
package com.solsalin.christmasgreetingcards.data;

import android.widget.RelativeLayout;

import java.io.Serializable;

/**
 * Holds a {@link RelativeLayout.LayoutParams} for serialization purposes
 */
public class LayoutParamsHolder implements Serializable {

	/**
	 * This value is kept fixed so that Java serialization accepts instances written earlier;
	 * changing it makes old streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private int width;

	private int height;

	private int leftMargin;

	private int topMargin;

	private int rightMargin;

	private int bottomMargin;

	/**
	 * Any rules set on the original params, such as alignment, are not stored and are absent from
	 * the rebuilt object.
	 */
	RelativeLayout.LayoutParams getLayoutParams() {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;
		params.rightMargin = rightMargin;
		params.bottomMargin = bottomMargin;
		return params;
	}

	void setLayoutParams(final RelativeLayout.LayoutParams layoutParams) {
		width = layoutParams.width;
		height = layoutParams.height;
		leftMargin = layoutParams.leftMargin;
		topMargin = layoutParams.topMargin;
		rightMargin = layoutParams.rightMargin;
		bottomMargin = layoutParams.bottomMargin;
	}
}
