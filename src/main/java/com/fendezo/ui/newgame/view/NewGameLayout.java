/*
 * Builds the new-game screen: two player-level pickers, three game-style buttons, a pool-length
 * spinner, settings, back and help buttons, and a start button. Each control writes its choice to
 * PrefSettings as soon as it changes, so the screen keeps no unsaved selections of its own. When
 * either player level changes, its picker calls checkFullVersionConditions on the layout. That
 * call decides whether a purchase is needed and switches the start button's label. The owner of
 * the layout reads isPurchaseRequired and attaches its own click handler through
 * setStartBtnListener.
 */
package com.fendezo.ui.newgame.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.GameButton;
import com.elterel.view.GameTextView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.assets.ResourceConstants;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.settings.GameSettingsActivity;

import java.lang.ref.WeakReference;

public class NewGameLayout extends AbstractGameLayout {

    /**
     * Spinner for the pool length; its value is saved on every change, so it is never read back
     * elsewhere in this class.
     */
    private final GameSpinnerView mPoolSelectView;
    /**
     * One button serves two roles: its label reads start or purchase, depending on the last
     * checkFullVersionConditions result.
     */
    private final GameButton mStartBtn;
    private final SelectPlayerLevel mLeftPlayerLevelSelector;
    private final SelectPlayerLevel mRightPlayerLevelSelector;

    /**
     * Cached result of the latest checkFullVersionConditions call; it is false until the end of
     * the constructor.
     */
    private boolean mPurchaseRequired;

    public NewGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.new_game_background);

        // The pickers are built before mStartBtn exists. This works because their constructors
        // call only their own updateViews and never checkFullVersionConditions.
        mLeftPlayerLevelSelector = new SelectPlayerLevel(this, PlayerType.LEFT);
        mRightPlayerLevelSelector = new SelectPlayerLevel(this, PlayerType.RIGHT);
        // The selector is not kept in a field. It stays reachable because each of its three
        // buttons holds it as a click listener.
        new GameStyleSelector(this);

        CommonHelper.addSettingsButton(this, GameSettingsActivity.class);

        mStartBtn = new GameButton(context);
        mStartBtn.setTextColor(ResourceConstants.Color.NEW_GAME_BUTTON);
        mStartBtn.setTypeface(PrefApplication.getSemiboldFont());
        // This label is provisional; the checkFullVersionConditions call at the end of the
        // constructor may replace it with the purchase text.
        mStartBtn.setText(R.string.start);
        mStartBtn.setBackgroundResource(R.drawable.start_screen_button);
        addView(mStartBtn, new LayoutParams(969, 677, 285, 102).setTextSize(ResourceConstants.TextSize.NEW_GAME_BUTTON).scaleProportional());

        CommonHelper.addBackButton(this);
        CommonHelper.addHelpButton(this, HelpPages.CONVENTIONS);

        mPoolSelectView = new GameSpinnerView(context);
        mPoolSelectView.setBackgroundResource(R.drawable.new_game_pool_length_background);
        mPoolSelectView.setText(R.string.pool_length);
        mPoolSelectView.setRange(CommonHelper.POOL_MIN_VALUE, CommonHelper.POOL_MAX_VALUE);
        mPoolSelectView.setSteps(CommonHelper.POOL_STEP_VALUE, CommonHelper.POOL_BIGSTEP_VALUE);
        // The spinner starts at the saved pool length. The listener is attached afterwards, so
        // this initial setValue cannot trigger a save.
        mPoolSelectView.setValue(PrefSettings.getPoolLength());
        mPoolSelectView.setUpdateListener(new GameSpinnerView.UpdateListener() {
            @Override
            public void onChange(GameSpinnerView view) {
                // Each change is persisted immediately, so closing the screen loses nothing.
                PrefSettings.setPoolLength(mPoolSelectView.getValue());
            }
        });
        addView(mPoolSelectView, alignCenterHorizontal(540, 631, 122).scaleProportional());

        // This must stay after mStartBtn is assigned, because the check relabels that button; it
        // sets the initial label from the saved levels.
        checkFullVersionConditions();
    }

    public boolean isPurchaseRequired() {
        return mPurchaseRequired;
    }

    /**
     * A purchase is required only when the app is not the full version and at least one chosen
     * level is not free. For example, with a non-full version, a free left level and a non-free
     * right level, the result is true and the button reads purchase. With the full version, the
     * result is false whatever levels are chosen.
     */
    public void checkFullVersionConditions() {
        CoreWrapper.LevelInfo leftLevelInfo = CoreWrapper.getLevelInfo(mLeftPlayerLevelSelector.level());
        CoreWrapper.LevelInfo rightLevelInfo = CoreWrapper.getLevelInfo(mRightPlayerLevelSelector.level());
        boolean purchaseRequired = false;
        if (!PrefSettings.isFullVersion() && (!leftLevelInfo.isFree || !rightLevelInfo.isFree)) {
            purchaseRequired = true;
        }
        mPurchaseRequired = purchaseRequired;
        mStartBtn.setText(purchaseRequired ? R.string.purchase : R.string.start);
    }

    /**
     * The same listener receives clicks in both start and purchase modes, so it has to consult
     * isPurchaseRequired to tell them apart.
     */
    public void setStartBtnListener(View.OnClickListener listener) {
        mStartBtn.setOnClickListener(listener);
    }

    /**
     * One picker per side. The avatar's player level is the single source of truth for the current
     * selection, and every other view is refreshed from it.
     */
    private static class SelectPlayerLevel implements View.OnClickListener {

        /**
         * The parent is held weakly; onClick simply skips the purchase recheck if the layout has
         * been collected.
         */
        private final WeakReference<NewGameLayout> mParent;
        private final PlayerType mPlayerType;
        private final GameTextView mCaption;
        private final Button mPrevBtn;
        private final AvatarView mAvatar;
        private final Button mNextBtn;
        private final GameTextView mName;

        public SelectPlayerLevel(NewGameLayout parent, PlayerType playerType) {
            mParent = new WeakReference<NewGameLayout>(parent);
            mPlayerType = playerType;

            boolean forLeft = playerType == PlayerType.LEFT;
            // The initial level comes from the saved preference for this side.
            PlayerLevel level = forLeft ? PrefSettings.getLeftPlayerLevel() : PrefSettings.getRightPlayerLevel();

            Context context = parent.getContext();

            mCaption = new GameTextView(context);
            mCaption.setTypeface(PrefApplication.getRegularFont());
            mCaption.setTextColor(ResourceConstants.Color.NEW_GAME_AVATAR_CAPTION);
            mCaption.setText(forLeft ? R.string.left_player : R.string.right_player);

            mAvatar = new AvatarView(context);
            mAvatar.setProgress(true, 0);
            mAvatar.setPlayerType(playerType);
            mAvatar.setPlayerLevel(level);

            mPrevBtn = new Button(context);
            mPrevBtn.setBackgroundResource(R.drawable.new_game_button_left);
            mPrevBtn.setOnClickListener(this);

            mNextBtn = new Button(context);
            mNextBtn.setBackgroundResource(R.drawable.new_game_button_right);
            mNextBtn.setOnClickListener(this);

            mName = new GameTextView(context);
            mName.setTextColor(ResourceConstants.Color.NEW_GAME_PLAYER);
            mName.setTypeface(PrefApplication.getSemiboldFont());
            mName.setBackgroundResource(R.drawable.new_game_name_background);

            // Both branches add the same five views with the same arguments, except the first
            // LayoutParams value, which places them on the left or the right half.
            if (forLeft) {
                parent.addView(mCaption, new LayoutParams(216, 30, 315, 45).setTextSize(ResourceConstants.TextSize.NEW_GAME_AVATAR_CAPTION));
                parent.addView(mAvatar, new LayoutParams(268, 80, 210, 210).scaleProportional());
                parent.addView(mPrevBtn, new LayoutParams(186, 120, 78, 131));
                parent.addView(mNextBtn, new LayoutParams(481, 120, 78, 131));
                parent.addView(mName, new LayoutParams(126, 305, 488, 102).setTextSize(55));
            } else {
                parent.addView(mCaption, new LayoutParams(754, 30, 315, 45).setTextSize(ResourceConstants.TextSize.NEW_GAME_AVATAR_CAPTION));
                parent.addView(mAvatar, new LayoutParams(806, 80, 210, 210).scaleProportional());
                parent.addView(mPrevBtn, new LayoutParams(726, 120, 78, 131));
                parent.addView(mNextBtn, new LayoutParams(1020, 120, 78, 131));
                parent.addView(mName, new LayoutParams(656, 305, 488, 102).setTextSize(55));
            }
            // Fills the name and sets the arrow states for the initial level.
            updateViews();
        }

        /**
         * Reads the level from the avatar, so the avatar must be updated first. Disabling prev at
         * the first level and next at the last keeps clicks from stepping past either end.
         */
        private void updateViews() {
            PlayerLevel level = mAvatar.getPlayerLevel();
            mName.setText(CoreWrapper.getLevelInfo(level).nameId);
            mPrevBtn.setEnabled(!CoreWrapper.isFirstLevel(level));
            mNextBtn.setEnabled(!CoreWrapper.isLastLevel(level));
        }

        @Override
        public void onClick(View view) {
            // Clicks from any view other than the two arrows are ignored. Otherwise the order is:
            // step the level, store it in the avatar, refresh the labels, save the level for this
            // side, then have the layout recheck the purchase state.
            PlayerLevel level = mAvatar.getPlayerLevel();
            if (view == mPrevBtn) {
                level = CoreWrapper.getPrevLevel(level);
            } else if (view == mNextBtn) {
                level = CoreWrapper.getNextLevel(level);
            } else {
                return;
            }
            mAvatar.setPlayerLevel(level);
            updateViews();
            switch (mPlayerType) {
                case LEFT:
                    PrefSettings.setLeftPlayerLevel(level);
                    break;
                case RIGHT:
                    PrefSettings.setRightPlayerLevel(level);
                    break;
            }
            // If the layout is gone, the new level is still saved, but no button is relabeled.
            NewGameLayout parent = mParent.get();
            if (parent != null) {
                parent.checkFullVersionConditions();
            }
        }

        public PlayerLevel level() {
            return mAvatar.getPlayerLevel();
        }

    }

    /**
     * Three mutually exclusive buttons. Each button's tag holds its GameStyle, and that tag is how
     * the chosen style is read back and saved.
     */
    private static class GameStyleSelector implements View.OnClickListener {

        private final GameButton mLeningradBtn;

        private final GameButton mRostovBtn;

        private final GameButton mSochiBtn;

        /**
         * The currently highlighted button, set initially from the saved style.
         */
        private GameButton mSelectedBtn;

        public GameStyleSelector(NewGameLayout parent) {
            Typeface font = PrefApplication.getSemiboldFont();
            Context context = parent.getContext();

            mLeningradBtn = new GameButton(context);
            mLeningradBtn.setText(R.string.leningrad);
            mLeningradBtn.setTextColor(ResourceConstants.Color.NEW_GAME_TYPE);
            mLeningradBtn.setTypeface(font);
            mLeningradBtn.setOnClickListener(this);
            mLeningradBtn.setBackgroundResource(R.drawable.new_game_type_normal);
            // The tag is the only link from a button to its style; updateGameStyleState casts it
            // back.
            mLeningradBtn.setTag(Conventions.GameStyle.LENINGRAD);
            parent.addView(mLeningradBtn, new LayoutParams(42, 428, 370, 107).setTextSize(ResourceConstants.TextSize.NEW_GAME_TYPE).scaleProportional());

            mRostovBtn = new GameButton(context);
            mRostovBtn.setText(R.string.rostov);
            mRostovBtn.setTextColor(ResourceConstants.Color.NEW_GAME_TYPE);
            mRostovBtn.setTypeface(font);
            mRostovBtn.setOnClickListener(this);
            mRostovBtn.setBackgroundResource(R.drawable.new_game_type_normal);
            mRostovBtn.setTag(Conventions.GameStyle.ROSTOV);
            parent.addView(mRostovBtn, alignCenterHorizontal(428, 370, 107).setTextSize(ResourceConstants.TextSize.NEW_GAME_TYPE).scaleProportional());

            mSochiBtn = new GameButton(context);
            mSochiBtn.setText(R.string.sochi);
            mSochiBtn.setTextColor(ResourceConstants.Color.NEW_GAME_TYPE);
            mSochiBtn.setTypeface(font);
            mSochiBtn.setOnClickListener(this);
            mSochiBtn.setBackgroundResource(R.drawable.new_game_type_normal);
            mSochiBtn.setTag(Conventions.GameStyle.SOCHI);
            parent.addView(mSochiBtn, new LayoutParams(868, 428, 370, 107).setTextSize(ResourceConstants.TextSize.NEW_GAME_TYPE).scaleProportional());

            switch (PrefSettings.getGameStyle()) {
                case LENINGRAD:
                    mSelectedBtn = mLeningradBtn;
                    break;
                case ROSTOV:
                    mSelectedBtn = mRostovBtn;
                    break;
                case SOCHI:
                    mSelectedBtn = mSochiBtn;
                    break;
            }
            // Highlights the initial button and saves its style again, which leaves the preference
            // unchanged.
            updateGameStyleState();
        }

        @Override
        public void onClick(View view) {
            // The previous button is reset before the switch. Clicking the already selected button
            // resets it and then highlights it again. The cast holds because only these three
            // GameButtons use this listener.
            mSelectedBtn.setBackgroundResource(R.drawable.new_game_type_normal);
            mSelectedBtn = (GameButton) view;
            updateGameStyleState();
        }

        private void updateGameStyleState() {
            mSelectedBtn.setBackgroundResource(R.drawable.new_game_type_selected);
            PrefSettings.setGameStyle((Conventions.GameStyle) mSelectedBtn.getTag());
        }

    }

}
