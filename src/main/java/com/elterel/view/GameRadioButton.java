/*
 * A RadioButton whose single-argument setTextSize takes pixels rather than the platform's default
 * unit.
 */
package com.elterel.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.elterel.layout.ScalableFontView;

public class GameRadioButton extends RadioButton implements ScalableFontView {

	public GameRadioButton(final Context context) {
		super(context);
	}

	@Override
	public void setTextSize(final float textSize) {
		// size is given in pixels
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
}
