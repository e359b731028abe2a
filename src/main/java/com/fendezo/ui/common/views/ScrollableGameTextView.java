/*
 * Adds scrollbar drawing to a GameTextView, initialised from an empty attribute set.
 */
package com.fendezo.ui.common.views;

import android.content.Context;
import android.content.res.TypedArray;

public class ScrollableGameTextView extends GameTextView {

	public ScrollableGameTextView(Context context) {
		super(context);

		TypedArray a = context.obtainStyledAttributes(new int[0]);
		try {
			initializeScrollbars(a);
		} finally {
			// Recycled even if initialisation throws.
			a.recycle();
		}
	}

}
