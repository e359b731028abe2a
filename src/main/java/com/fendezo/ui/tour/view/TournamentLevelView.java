/*
 * Shows one tournament city as a tile: a square city picture centred in the space above a centred
 * name and a small read-only five-star rating showing the city's difficulty. Every size is derived
 * from setScale, which must run before measuring because the base width, height and image padding
 * are multiplied by the scale; with the default scale of zero the tile measures as zero by zero.
 * setCity fills the name and rating, setCityImage swaps the picture and recycles the bitmap it
 * replaces, and setEnabled shows or hides an overlay laid over the picture.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.tour.City;

public class TournamentLevelView extends ViewGroup {
    /**
     * Base tile size in unscaled units; onMeasure multiplies by mScale and adds twice the scaled
     * padding to the width, so scale 1.5 gives a desired size of 282 + 30 = 312 by 375.
     */
    private static final int BASIC_WIDTH = 188;
    private static final int BASIC_HEIGHT = 250;
    private static final int IMAGE_PADDING = 10;
    private final ImageView mIcon;
    private final TextView mName;
    private final RatingBar mRatingBar;
    private City mCity;
    private float mScale;
    private int mPadding;
    private Bitmap mCityImage;
    /**
     * Holds the last value given to setEnabled so a repeated call with the same value does
     * nothing; starting at true makes an initial setEnabled(true) a no-op.
     */
    private boolean mEnabled = true;
    private final View mDisableOverlay;

    public TournamentLevelView(Context context) {
        super(context);

        mIcon = new ImageView(context);
        mIcon.setBackgroundResource(R.drawable.tournament_city_background);
        // Lets the icon's background drawable follow the tile's pressed or focused state.
        mIcon.setDuplicateParentStateEnabled(true);
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDisableOverlay = new View(context);
        // Added after the icon so it draws on top of the picture; onLayout gives it the same
        // square as the icon.
        addView(mDisableOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mName = new TextView(context);
        mName.setDuplicateParentStateEnabled(true);
        mName.setTextColor(ResourceConstants.Color.TOUR_CITY_NAME);
        mName.setTypeface(PrefApplication.getSemiboldFont());
        addView(mName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRatingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        mRatingBar.setIsIndicator(true);
        mRatingBar.setNumStars(5);
        addView(mRatingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public City getCity() {
        return mCity;
    }

    public void setCity(City city) {
        // city must not be null; its difficulty is shown directly as the number of stars out of
        // five.
        mCity = city;
        mName.setText(city.name);
        mRatingBar.setRating(city.difficulty);
    }

    public void setCityImage(Bitmap cityImage) {
        // Takes ownership of the new bitmap and recycles the one it replaces, so callers must not
        // use a bitmap after replacing it; passing null clears the picture and frees the current
        // one.
        final Bitmap oldBitmap = mCityImage;
        mCityImage = cityImage;
        mIcon.setImageBitmap(mCityImage);

        // release old image after image has been updated
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == mEnabled) {
            return;
        }

        mEnabled = enabled;
        if (mEnabled) {
            mDisableOverlay.setVisibility(GONE);
        } else {
            // The disabled background is applied each time the tile is disabled, and only then.
            mDisableOverlay.setBackgroundResource(R.drawable.tournament_city_overlay_disable);
            mDisableOverlay.setVisibility(VISIBLE);
        }
    }

    public void setScale(float scale) {
        mScale = scale;

        // Pixel units so the scale applies directly to the base text size.
        mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceConstants.TextSize.TOUR_CITY_NAME * mScale);

        // Truncated toward zero, so scale 1.5 gives 15 px of padding.
        mPadding = (int) (IMAGE_PADDING * mScale);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        final int desiredWidth = (int) (BASIC_WIDTH * mScale) + mPadding * 2;
        final int desiredHeight = (int) (BASIC_HEIGHT * mScale);

        // resolveSize uses the exact size under EXACTLY and caps the desired size under AT_MOST.
        int width = resolveSize(desiredWidth, widthSpec);
        int height = resolveSize(desiredHeight, heightSpec);

        // Children get the parent's own specs; onLayout places the icon and overlay itself and
        // uses only the measured sizes of the name and rating.
        measureChild(mIcon, widthSpec, heightSpec);
        measureChild(mName, widthSpec, heightSpec);
        measureChild(mRatingBar, widthSpec, heightSpec);
        if (mDisableOverlay.getVisibility() != GONE) {
            measureChild(mDisableOverlay, widthSpec, heightSpec);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        final int ratingWidth = mRatingBar.getMeasuredWidth();
        final int ratingHeight = mRatingBar.getMeasuredHeight();
        final int nameWidth = mName.getMeasuredWidth();
        final int nameHeight = mName.getMeasuredHeight();
        // Name and rating are stacked against the bottom edge, so the name starts their combined
        // height above it.
        final int nameTop = height - nameHeight - ratingHeight;
        final int nameLeft = (width - nameWidth) / 2;

        mName.layout(nameLeft, nameTop, nameLeft + nameWidth, nameTop + nameHeight);
        mRatingBar.layout((width - ratingWidth) / 2, nameTop + nameHeight, (width - ratingWidth) / 2 + ratingWidth, (nameTop + nameHeight) + ratingHeight);

        // some of height is reserved for text -> adjust. Textview is placed under city picture.
        int imageSize = Math.min(width, nameTop) - mPadding;
        // Example: width 312, nameTop 320, padding 15 gives imageSize 297, left 7 and top 11,
        // centring the square in the area above the name.
        int left = (width - imageSize) / 2;
        int top = (nameTop - imageSize) / 2;
        int right = left + imageSize;
        int bottom = top + imageSize;

        mIcon.layout(left, top, right, bottom);
        if (mDisableOverlay.getVisibility() != GONE) {
            // The overlay is laid over exactly the icon's square, not the whole tile.
            mDisableOverlay.layout(left, top, right, bottom);
        }
    }
}
