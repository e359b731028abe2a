/*
 * A text view that shows its text on a single line and scrolls it indefinitely as a marquee. Every
 * constructor applies the same setup through init.
 */
package com.fendezo.ui.game.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elterel.view.GameTextView;

public class GameMessageView extends GameTextView {

    public GameMessageView(Context context) {
        super(context);
        init();
    }

    public GameMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSingleLine();
        setHorizontallyScrolling(true);
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setFocusable(true);
        // Focusability and the selected state are needed because a marquee scrolls only while the
        // view is selected or focused.
        setFocusableInTouchMode(true);
        setSelected(true);
    }
}
