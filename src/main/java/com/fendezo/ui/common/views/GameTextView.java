/*
 * A TextView that centres its text and, like the other game views, treats the single-argument text
 * size as pixels instead of scaled units. onDraw only defers to TextView.
 */
package com.fendezo.ui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.fendezo.ui.common.interfaces.ScalableFontView;

public class GameTextView extends TextView implements ScalableFontView {

	private static final boolean DEBUG = false;

	private Paint mDebugPaint;

	public GameTextView(Context context) {
		super(context);
		// Centres the text both horizontally and vertically within the view's bounds.
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
