/*
 * A RadioButton whose single-argument setTextSize takes pixels rather than scaled units, as the
 * other game views here do.
 */
package com.fendezo.ui.common.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.fendezo.ui.common.interfaces.ScalableFontView;

public class GameRadioButton extends RadioButton implements ScalableFontView {

	public GameRadioButton(Context context) {
		super(context);
	}

	public void setTextSize(float size) {
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

}
