/*
 * Builds the start screen as a fixed-coordinate layout holding two game buttons, an about button,
 * a help button, a market button and four language flags, plus a premium button and a what's-new
 * button that are added or removed on demand. The single-game, tournament and buy buttons carry
 * ids from Buttons, so one listener handed in through setOnClickListener can tell them apart with
 * Buttons.byId. setPurchased and updateNewButton can be called repeatedly; each adds its button
 * only when it is absent and removes it when it is no longer needed. Tapping a flag saves the
 * language and recreates the hosting activity so the new locale is applied.
 */
package com.fendezo.ui.mainscreen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.fendezo.R;
import com.fendezo.ui.activities.AboutActivity;
import com.fendezo.ui.activities.WhatsNewActivity;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.PrefSettings;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.views.GameButton;
import com.fendezo.ui.market.MarketActivity;

public class StartScreenLayout extends AbstractGameLayout {

    /**
     * Ids for the buttons that report to the shared click listener; an id is the ordinal offset by
     * BASE, so SINGLE_GAME is 240, TOURN_GAME 241 and BUY 242.
     */
    public enum Buttons {
        SINGLE_GAME,
        TOURN_GAME,
        BUY;

        private static final int BASE = 240;

        public int getId() {
            return ordinal() + BASE;
        }

        /**
         * Inverse of getId, so byId(241) gives TOURN_GAME; an id outside 240 to 242 indexes past
         * the values array and throws ArrayIndexOutOfBoundsException.
         */
        public static Buttons byId(int id) {
            return Buttons.values()[id - BASE];
        }
    }

    private final GameButton mSingleGameBtn;
    private final GameButton mTournamentGameBtn;
    private final Button mInfoBtn;
    private final Button mMarketButton;
    /**
     * mBuyButton and mWhatsNewBtn are null whenever their buttons are not on screen; the methods
     * below use that null check so they never add a button twice.
     */
    private GameButton mBuyButton;
    private Button mWhatsNewBtn;
    /**
     * Kept so that a buy button created later in setPurchased gets the same listener as the game
     * buttons.
     */
    private OnClickListener mOnClickListener;

    public StartScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.start_background);

        mSingleGameBtn = new GameButton(context);
        mSingleGameBtn.setBackgroundResource(R.drawable.new_game_button_start);
        mSingleGameBtn.setTextColor(0xFF0F1C08);
        mSingleGameBtn.setText(R.string.single_game);
        mSingleGameBtn.setTypeface(PrefApplication.getSemiboldFont());
        mSingleGameBtn.setId(Buttons.SINGLE_GAME.getId());
        addView(mSingleGameBtn, alignCenterHorizontal(525, 422, 88).setTextSize(45));

        mTournamentGameBtn = new GameButton(context);
        mTournamentGameBtn.setBackgroundResource(R.drawable.new_game_button_start);
        mTournamentGameBtn.setTextColor(0xFF0F1C08);
        mTournamentGameBtn.setText(R.string.tournament);
        mTournamentGameBtn.setTypeface(PrefApplication.getSemiboldFont());
        mTournamentGameBtn.setId(Buttons.TOURN_GAME.getId());
        addView(mTournamentGameBtn, alignCenterHorizontal(373, 422, 88).setTextSize(45));

        mInfoBtn = new Button(context);
        mInfoBtn.setBackgroundResource(R.drawable.start_button_info);
        mInfoBtn.setOnClickListener(CommonHelper.getStartActivityListener(AboutActivity.class));
        addView(mInfoBtn, new LayoutParams(1012, 677, 102, 102).scaleProportional());

        CommonHelper.addHelpButton(this, 1146, 677, HelpPages.COMMON_RULES);

        mMarketButton = new Button(context);
        mMarketButton.setBackgroundResource(R.drawable.market);
        // Started for a result; MarketActivity sets RESULT_OK when its buy button is pressed.
        mMarketButton.setOnClickListener(CommonHelper.getStartActivityForResultListener(MarketActivity.class, 6));
        addView(mMarketButton, new LayoutParams(0, 0, 206, 153));

        addLanguageButton(430, "en", R.drawable.flag_uk);
        addLanguageButton(520, "ru", R.drawable.flag_russia);
        addLanguageButton(610, "uk", R.drawable.flag_ukraine);
        addLanguageButton(700, "sr", R.drawable.flag_serbia);
    }

    private void addLanguageButton(int top, String lang, int imageId) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(imageId);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setOnClickListener(new LangClickListener(lang));
        // The flag of the stored language is drawn opaque and every other flag at alpha 63 of 255,
        // so the current choice stands out.
        if (!PrefSettings.getLanguage().equals(lang)) {
            button.getDrawable().setAlpha(63);
        } else {
            button.getDrawable().setAlpha(255);
        }
        addView(button, new LayoutParams(50, top, 80, 80));
    }

    /**
     * The listener goes to the game buttons rather than to the layout itself and is also stored
     * for the buy button; setPurchased copies the stored value when it creates that button, so
     * this must be called before setPurchased(false) for buy clicks to reach the listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
        mSingleGameBtn.setOnClickListener(listener);
        mTournamentGameBtn.setOnClickListener(listener);
    }

    /**
     * Passing true removes the buy button if it is present; passing false creates it once, and
     * further false calls leave it as it is.
     */
    public void setPurchased(boolean purchased) {
        if (purchased) {
            if (mBuyButton != null) {
                removeView(mBuyButton);
                mBuyButton = null;
            }
        } else if (mBuyButton == null) {
            mBuyButton = new GameButton(getContext());
            mBuyButton.setBackgroundResource(R.drawable.new_game_button_start);
            mBuyButton.setTextColor(0xFF0F1C08);
            mBuyButton.setText(R.string.premium);
            mBuyButton.setTypeface(PrefApplication.getSemiboldFont());
            mBuyButton.setId(Buttons.BUY.getId());
            mBuyButton.setOnClickListener(mOnClickListener);
            addView(mBuyButton, alignCenterHorizontal(677, 422, 88).setTextSize(45));
        }
    }

    /**
     * Shows the what's-new button while the installed version code is newer than the one saved in
     * settings, e.g. saved 12 and installed 13, and removes it once the saved code has caught up.
     */
    public void updateNewButton(Context ctx) {
        // Starting at Integer.MIN_VALUE means a failed package lookup makes the comparison below
        // false, so the button is hidden rather than shown.
        int versionCode = Integer.MIN_VALUE;
        try {
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (PrefSettings.getLastVersionCode() < versionCode) {
            if (mWhatsNewBtn == null) {
                mWhatsNewBtn = new Button(ctx);
                mWhatsNewBtn.setBackgroundResource(R.drawable.whats_new);
                mWhatsNewBtn.setOnClickListener(CommonHelper.getStartActivityListener(WhatsNewActivity.class));
                addView(mWhatsNewBtn, new LayoutParams(1004, 0, 276, 233));
            }
        } else if (mWhatsNewBtn != null) {
            removeView(mWhatsNewBtn);
            mWhatsNewBtn = null;
        }
    }

    /**
     * One listener per flag, each bound to its own language code.
     */
    private static class LangClickListener implements OnClickListener {

        private final String mLang;

        private LangClickListener(String lang) {
            mLang = lang;
        }

        @Override
        public void onClick(View v) {
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Tapping the flag that is already selected stores an empty string instead of the
            // code, so a second tap undoes the choice.
            if (PrefSettings.getLanguage().equals(mLang)) {
                PrefSettings.setLanguage("");
                PrefApplication.setAppLocale("");
            } else {
                PrefSettings.setLanguage(mLang);
                PrefApplication.setAppLocale(mLang);
            }

            // Requires the flag's context to be an Activity, or the cast throws
            // ClassCastException. Recreating the activity rebuilds this layout, so the flags'
            // alpha values follow the new setting.
            Activity activity = (Activity) v.getContext();
            CommonHelper.recreateActivity(activity, true);
        }
    }
}
