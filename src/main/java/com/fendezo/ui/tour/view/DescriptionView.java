/*
 * A panel laid out in its own 1070 by 174 basic space, with a city icon on the left and a
 * vertically centred text block beside it. LevelDetailsLayout places it at exactly that size and
 * passes in the city image and the description.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.assets.ResourceConstants;

public class DescriptionView extends AbstractGameLayout {
    private final ImageView mIcon;
    private final GameTextView mText;

    public DescriptionView(Context context) {
        this(context, null);
    }

    public DescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // These basic dimensions set the coordinate space for the child layout params below.
        mBasicWidth = 1070;
        mBasicHeight = 174;

        setBackgroundResource(R.drawable.tournament_city_description_background);

        mIcon = new ImageView(context);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon fills the leftmost 175 units at full height and keeps its aspect ratio when
        // scaled.
        addView(mIcon, new LayoutParams(0, 0, 175, 174).scaleProportional());

        mText = new GameTextView(context);
        mText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mText.setTypeface(PrefApplication.getSemiboldFont());
        mText.setTextColor(ResourceConstants.Color.TOUR_LEVEL_DESCRIPTION);
        // The text starts at 225, which leaves a gap after the icon, and uses most of the height.
        addView(mText, new LayoutParams(225, 8, 880, 150).setTextSize(ResourceConstants.TextSize.TOUR_LEVEL_DESCRIPTION));
    }

    public void setBitmap(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    public void setText(String text) {
        mText.setText(text);
    }
}
