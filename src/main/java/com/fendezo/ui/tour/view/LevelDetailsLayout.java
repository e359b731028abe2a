/*
 * Lays out the city details screen. It holds a caption, a description panel, two opponent avatars
 * with name plates, level description panels, a pool length spinner, back, help and settings
 * buttons, and a start button. The constructor only builds the views. setCity fills them from a
 * City, either naming each opponent's fixed level or summarising a random level mix as
 * percentages. updateActionButtonText sets the state of the start button. LevelDetailsActivity
 * passes the city bitmap through setCityIcon and listens to the start button through
 * setStartListener. Pool changes go straight to preferences, where game creation reads them.
 */
package com.fendezo.ui.tour.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.newgame.view.GameSpinnerView;
import com.fendezo.ui.settings.TourSettingsActivity;
import com.fendezo.ui.tour.City;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class LevelDetailsLayout extends AbstractGameLayout {
    private static final int AVATAR_SIZE = 210;
    private static final int AVATAR_TOP = 80;
    /**
     * 210 + 76 = 286, so the left avatar starts at x 286 and the right one at 286 * 2 + 210 = 782.
     */
    private static final int AVATAR_SPACING = AVATAR_SIZE + 76;
    private static final int AVATAR_NAME_WIDTH = 320;
    private static final int AVATAR_NAME_HEIGHT = 69;
    private static final int AVATAR_NAME_TOP = 302;
    /**
     * Shifts each 320-wide name plate so it centres under its 210-wide avatar. For the left side,
     * the plate spans 231 to 551 and the avatar 286 to 496, and both are centred on 391.
     */
    private static final int AVATAR_NAME_DX = -55;

    /**
     * Keyed by player side; only LEFT and RIGHT are filled, in the constructor.
     */
    private final Map<PlayerType, AvatarView> mAvatarViews;
    private final Map<PlayerType, GameTextView> mNameViews;
    private final GameTextView mLeftPlayerDescription;
    private final GameTextView mRightPlayerDescription;
    private final GameTextView mGeneralDescription;
    private final GameButton mStartBtn;
    private final GameTextView mCaption;
    private final DescriptionView mDescription;
    private final GameSpinnerView mPoolSpinner;

    public LevelDetailsLayout(Context context) {
        this(context, null);
    }

    public LevelDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.new_game_background);

        Typeface semiboldFont = PrefApplication.getSemiboldFont();

        mCaption = new GameTextView(context);
        mCaption.setTypeface(semiboldFont);
        mCaption.setTextColor(ResourceConstants.Color.TOUR_LEVEL_CAPTION);
        addView(mCaption, alignCenterHorizontal(20, 1280, 50).setTextSize(ResourceConstants.TextSize.TOUR_LEVEL_CAPTION));

        mDescription = new DescriptionView(context);
        addView(mDescription, alignCenterHorizontal(389, 1070, 174));

        mAvatarViews = new EnumMap<>(PlayerType.class);
        mNameViews = new EnumMap<>(PlayerType.class);

        mLeftPlayerDescription = new GameTextView(context);
        mLeftPlayerDescription.setVisibility(GONE);
        mLeftPlayerDescription.setBackgroundResource(R.drawable.tournament_city_description_background);
        mLeftPlayerDescription.setGravity(Gravity.CENTER);
        mLeftPlayerDescription.setTypeface(semiboldFont);
        mLeftPlayerDescription.setTextColor(0xFFF7DB75);
        // The three description panels share the avatars' top and height and tile the row: left 0
        // to 391, general 391 to 887, right 887 to 1278. setCity shows either the two side panels
        // or the general one.
        addView(mLeftPlayerDescription, new LayoutParams(0, 80, 391, 210).setTextSize(32).scaleProportional());

        mRightPlayerDescription = new GameTextView(context);
        mRightPlayerDescription.setVisibility(GONE);
        mRightPlayerDescription.setBackgroundResource(R.drawable.tournament_city_description_background);
        mRightPlayerDescription.setGravity(Gravity.CENTER);
        mRightPlayerDescription.setTypeface(semiboldFont);
        mRightPlayerDescription.setTextColor(0xFFF7DB75);
        addView(mRightPlayerDescription, new LayoutParams(887, 80, 391, 210).setTextSize(32).scaleProportional());

        mGeneralDescription = new GameTextView(context);
        mGeneralDescription.setVisibility(GONE);
        mGeneralDescription.setBackgroundResource(R.drawable.tournament_city_description_background);
        mGeneralDescription.setGravity(Gravity.CENTER);
        mGeneralDescription.setTypeface(semiboldFont);
        mGeneralDescription.setTextColor(0xFFF7DB75);
        addView(mGeneralDescription, new LayoutParams(391, 80, 496, 210).setTextSize(32).scaleProportional());

        AvatarView leftAvatarView = new AvatarView(context);
        leftAvatarView.setPlayerType(PlayerType.LEFT);
        leftAvatarView.setProgress(true, 0);
        mAvatarViews.put(PlayerType.LEFT, leftAvatarView);
        addView(leftAvatarView, new LayoutParams(AVATAR_SPACING, AVATAR_TOP, AVATAR_SIZE, AVATAR_SIZE).scaleProportional());

        AvatarView rightAvatarView = new AvatarView(context);
        rightAvatarView.setPlayerType(PlayerType.RIGHT);
        rightAvatarView.setProgress(true, 0);
        mAvatarViews.put(PlayerType.RIGHT, rightAvatarView);
        addView(rightAvatarView, new LayoutParams(AVATAR_SPACING * 2 + AVATAR_SIZE, AVATAR_TOP, AVATAR_SIZE, AVATAR_SIZE).scaleProportional());

        GameTextView leftNameView = new GameTextView(context);
        leftNameView.setTypeface(semiboldFont);
        leftNameView.setTextColor(ResourceConstants.Color.TOUR_AVATAR_CAPTION);
        leftNameView.setBackgroundResource(R.drawable.new_game_name_background);
        mNameViews.put(PlayerType.LEFT, leftNameView);
        addView(leftNameView,
            new LayoutParams(AVATAR_NAME_DX + AVATAR_SPACING, AVATAR_NAME_TOP, AVATAR_NAME_WIDTH, AVATAR_NAME_HEIGHT)
                .setTextSize(ResourceConstants.TextSize.TOUR_AVATAR_CAPTION));

        GameTextView rightNameView = new GameTextView(context);
        rightNameView.setTypeface(semiboldFont);
        rightNameView.setTextColor(ResourceConstants.Color.TOUR_AVATAR_CAPTION);
        rightNameView.setBackgroundResource(R.drawable.new_game_name_background);
        mNameViews.put(PlayerType.RIGHT, rightNameView);
        addView(rightNameView,
            new LayoutParams(AVATAR_NAME_DX + AVATAR_SPACING * 2 + AVATAR_SIZE, AVATAR_NAME_TOP,
                AVATAR_NAME_WIDTH, AVATAR_NAME_HEIGHT).setTextSize(ResourceConstants.TextSize.TOUR_AVATAR_CAPTION));

        mPoolSpinner = new GameSpinnerView(context);
        mPoolSpinner.setBackgroundResource(R.drawable.new_game_pool_length_background);
        mPoolSpinner.setText(R.string.pool);
        mPoolSpinner.setRange(CommonHelper.POOL_MIN_VALUE, CommonHelper.POOL_MAX_VALUE);
        mPoolSpinner.setStep(CommonHelper.POOL_STEP_VALUE);
        // Starts from the stored pool length. Each change is saved at once, and
        // LevelDetailsActivity reads it back when it creates the game.
        mPoolSpinner.setValue(PrefSettings.getPoolLength());
        mPoolSpinner.setUpdateListener(new GameSpinnerView.UpdateListener() {
            @Override
            public void onChange(GameSpinnerView sender) {
                PrefSettings.setPoolLength(mPoolSpinner.getValue());
            }
        });
        addView(mPoolSpinner, new LayoutParams(420, 584, 448, 80).scaleProportional());

        CommonHelper.addBackButton(this);
        CommonHelper.addHelpButton(this, HelpPages.CONVENTIONS);
        CommonHelper.addSettingsButton(this, TourSettingsActivity.class);

        mStartBtn = new GameButton(context);
        mStartBtn.setTypeface(semiboldFont);
        mStartBtn.setTextColor(ResourceConstants.Color.TOUR_BUTTON);
        mStartBtn.setBackgroundResource(R.drawable.start_screen_button);
        // The click listener is attached later through setStartListener.
        addView(mStartBtn, new LayoutParams(969, 677, 285, 102).setTextSize(ResourceConstants.TextSize.TOUR_BUTTON));
    }

    public void setCityIcon(Bitmap bitmap) {
        mDescription.setBitmap(bitmap);
    }

    public void setCity(City city) {
        mCaption.setText(city.title);
        mDescription.setText(city.description);
        // A single generator serves both sides' level lookups.
        Random random = new Random();
        mAvatarViews.get(PlayerType.LEFT).setPlayerLevel(city.getLeftPlayerLevel(random), city.leftImageId, city.isRandom);
        mAvatarViews.get(PlayerType.RIGHT).setPlayerLevel(city.getRightPlayerLevel(random), city.rightImageId, city.isRandom);
        mNameViews.get(PlayerType.LEFT).setText(city.leftPlayerName);
        mNameViews.get(PlayerType.RIGHT).setText(city.rightPlayerName);

        Resources res = getResources();
        // Random cities get one combined panel that lists the level mix; fixed cities show each
        // opponent's level above their own side.
        if (city.isRandom) {
            mLeftPlayerDescription.setVisibility(GONE);
            mRightPlayerDescription.setVisibility(GONE);
            mGeneralDescription.setVisibility(VISIBLE);

            // Counts how often each level appears in randomLevels. The EnumMap lists them in enum
            // declaration order, whatever the order of the list.
            Map<PlayerLevel, AtomicInteger> levelCounts = new EnumMap<>(PlayerLevel.class);
            for (PlayerLevel level : city.randomLevels) {
                AtomicInteger count = levelCounts.get(level);
                if (count == null) {
                    count = new AtomicInteger();
                    levelCounts.put(level, count);
                }
                count.incrementAndGet();
            }

            StringBuilder builder = new StringBuilder();
            for (Map.Entry<PlayerLevel, AtomicInteger> entry : levelCounts.entrySet()) {
                builder.append(res.getString(CoreWrapper.getLevelInfo(entry.getKey()).nameId));
                builder.append(" — ");
                // Each level's share of the list, rounded. Example: with five entries, two of them
                // one level, 2 * 100 / 5 = 40 gives "40%". An empty list never reaches this line,
                // because the loop body does not run.
                builder.append(Integer.toString(Math.round(entry.getValue().intValue() * 100.0f / city.randomLevels.size())));
                builder.append("%");
                builder.append('\n');
            }

            // The last line gives the most cheaters the city allows, one or two depending on the
            // city's flag, followed by the cheater level's name.
            if (city.oneCheater) {
                builder.append("<= 1 x ");
            } else {
                builder.append("<= 2 x ");
            }

            builder.append(res.getString(CoreWrapper.getLevelInfo(PlayerLevel.CHEATER).nameId));

            mGeneralDescription.setText(builder.toString());
        } else {
            mLeftPlayerDescription.setVisibility(VISIBLE);
            mRightPlayerDescription.setVisibility(VISIBLE);
            mGeneralDescription.setVisibility(GONE);

            // Each side's panel shows its level name, taken from CoreWrapper's string id for that
            // level.
            mLeftPlayerDescription.setText(res.getString(CoreWrapper.getLevelInfo(city.getLeftPlayerLevel(random)).nameId));
            mRightPlayerDescription.setText(res.getString(CoreWrapper.getLevelInfo(city.getRightPlayerLevel(random)).nameId));
        }
    }

    public void setStartListener(OnClickListener listener) {
        mStartBtn.setOnClickListener(listener);
    }

    public void updateActionButtonText(boolean enabled) {
        // An available city shows the start label. An unavailable one shows the closed label and
        // its button is made non-clickable.
        if (enabled) {
            mStartBtn.setText(R.string.start);
        } else {
            mStartBtn.setClickable(false);
            mStartBtn.setText(enabled ? R.string.start : R.string.closed);
        }
        mStartBtn.setText(enabled ? R.string.start : R.string.closed);
    }
}
