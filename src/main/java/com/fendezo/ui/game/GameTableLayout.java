/*
 * Lays out the card-game table screen and drives its views from service actions. initViews builds
 * the avatar, cards, name, trick-count and helper views for each seat at fixed reference
 * coordinates and stores them in per-seat maps. dispatchAction then routes each action to those
 * views. Actions that move cards (widow, discard, played card, collected trick) pause the
 * receiver, disable the GameController and run an Animator animation. They forward the action from
 * the animation's end callback and return early. Every other action falls through to the
 * controller and the message view. The mInitialized flag, set last in initViews and cleared by
 * destroy, gates all action handling.
 */
package com.fendezo.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.game.Player;
import com.fendezo.ui.common.AbstractGameLayout;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.common.views.DecorativeTextView;
import com.fendezo.ui.common.views.GameButton;
import com.fendezo.ui.game.animation.AnimationEventHandler;
import com.fendezo.ui.game.animation.Animator;
import com.fendezo.ui.game.animation.ProtectedRunnable;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.game.views.CardsHelperView;
import com.fendezo.ui.game.views.ComputerOfferView;
import com.fendezo.ui.game.views.GameMessageView;
import com.fendezo.ui.game.views.PlayerCardsView;
import com.fendezo.ui.game.views.PlayerNameView;
import com.fendezo.ui.game.views.TrickCountView;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.actions.ServiceAction;
import com.fendezo.ui.service.data.InitGameData;
import com.fendezo.ui.service.data.PlayerData;
import com.fendezo.ui.service.data.PlayerMisereData;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.PoolData;
import com.fendezo.ui.service.data.TrickData;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public final class GameTableLayout extends AbstractGameLayout {
    /**
     * Card view heights in reference units: 450 normally, 415 while a computer offer bubble sits
     * above that seat's cards.
     */
    private final static int CARDS_HEIGHT_NORMAL = 450;
    private final static int CARDS_HEIGHT_OFFER = 415;

    /**
     * Card view tops to pair with the heights above. The normal bottom edge is 125 + 450 = 575.
     * With an offer it is 200 + 415 = 615, so the hand moves down 75 and shrinks by 35.
     */
    private final static int CARDS_TOP_NORMAL = 125;
    private final static int CARDS_TOP_OFFER = 200;

    /**
     * Views per seat. Each add also attaches the view to this layout. Avatar and helper maps hold
     * only LEFT and RIGHT, so get(BOTTOM) on them returns null.
     */
    private PlayerTypeMap<AvatarView> mAvatarViews = new PlayerTypeMap<AvatarView>();
    private PlayerTypeMap<PlayerCardsView> mPlayerCardsViews = new PlayerTypeMap<PlayerCardsView>();
    private PlayerTypeMap<PlayerNameView> mPlayerNameViews = new PlayerTypeMap<PlayerNameView>();
    private PlayerTypeMap<TrickCountView> mTrickCountViews = new PlayerTypeMap<TrickCountView>();
    private PlayerTypeMap<CardsHelperView> mHelperViews = new PlayerTypeMap<CardsHelperView>();

    /**
     * Single views created in initViews or on demand. The victory banner, custom button and offer
     * bubble are null whenever they are not on screen.
     */
    private GameMessageView mGameMessage;
    private ImageView mMenuButton;
    private GameButton mCustomButton;
    private DecorativeTextView mVictoryView;
    private ComputerOfferView mOfferView;

    private Animator mAnimator;
    private GameController mGameController;
    private GameReceiver mReceiver;

    /**
     * True while the custom button is shown. It guards both show and hide and is checked again by
     * the click listeners.
     */
    private boolean mCustomButtonVisible;
    /**
     * Status of the current banner: 0 builds a defeat banner, 1 a victory banner, any other value
     * a draw banner.
     */
    private int mVictoryStatus;
    /**
     * When true, SHOW_FINAL does not offer the replay button.
     */
    private boolean mTournament;
    /**
     * Set only at the end of initViews and cleared in destroy. dispatchAction does nothing while
     * it is false.
     */
    private boolean mInitialized;

    /**
     * Uses the smaller of the two screen scale factors for the card size. This makes cards fit the
     * tighter dimension.
     */
    public GameTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.game_background);

        float scale = Math.min(getScreenScaleFactorX(), getScreenScaleFactorY());
        CardManager.init(scale);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Must run once before actions are handled. Children are drawn in the order they are added, so
     * later views such as the trick counts draw over the cards and name views.
     */
    public void initViews(boolean tournament) {
        mTournament = tournament;
        int pwidth = 246;
        int rwidth = 195;
        int sheight = 80;
        int lcleft = 150;
        int lctop = 125;
        int lwidth = 422;
        int lcwidth = 422;
        // lctop (125) and lcheight equal CARDS_TOP_NORMAL and CARDS_HEIGHT_NORMAL.
        // hideComputerOffer restores the side hands to exactly these values.
        int lcheight = CARDS_HEIGHT_NORMAL;

        Context context = getContext();
        // Only the two opponent seats get avatars. The right avatar's x is 1069 + 50 = 1119.
        mAvatarViews.add(Player.Type.LEFT, new AvatarView(context),
                            new LayoutParams(10, 6, 150, 150).scaleProportional())
                    .add(Player.Type.RIGHT, new AvatarView(context),
                            new LayoutParams(1069 + 50, 6, 150, 150).scaleProportional());

        // The left hand and the bottom hand both start at x = 150 - 129 = 21. The right hand
        // starts at 842. The bottom hand spans 1238 wide at y 570.
        mPlayerCardsViews.add(Player.Type.LEFT, new PlayerCardsView(context),
                        new LayoutParams(lcleft - 129, lctop, lwidth, lcheight))
                    .add(Player.Type.RIGHT, new PlayerCardsView(context),
                        new LayoutParams(842, lctop, lcwidth, lcheight))
                    .add(Player.Type.BOTTOM, new PlayerCardsView(context),
                        new LayoutParams(lcleft - 129, 570, 1238, 225));

        // Side name labels sit at y = 80 - 37 = 43. The bottom label sits at 442,500 above the
        // player's hand.
        mPlayerNameViews.add(Player.Type.LEFT, new PlayerNameView(context),
                            new LayoutParams(pwidth, sheight - 37, rwidth, 82).setTextSize(35.0f))
                        .add(Player.Type.RIGHT, new PlayerNameView(context),
                            new LayoutParams(841, sheight - 37, rwidth, 82).setTextSize(35.0f))
                        .add(Player.Type.BOTTOM, new PlayerNameView(context),
                                new LayoutParams(442, 500, 400, 60).setTextSize(35.0f));

        // The controller is created before the remaining views and is set as the layout's touch
        // listener, so it receives touches on the table itself.
        mGameController = new GameController(this);
        setOnTouchListener(mGameController);

        mGameMessage = new GameMessageView(context);
        mGameMessage.setTypeface(PrefApplication.getRegularFont());
        mGameMessage.setTextColor(0xFF152E07);
        // Status message at the top centre, 365 wide, with 25-unit text.
        addView(mGameMessage, new LayoutParams(459, 18, 365, 38).setTextSize(25f));

        mMenuButton = new ImageView(context);
        mMenuButton.setImageResource(R.drawable.menu_button);
        addView(mMenuButton, new LayoutParams(427, 487, 90, 90).scaleProportional());

        // Trick counters use y = 80 - 38 = 42 for the side seats. The bottom counter sits beside
        // the menu button at y 487.
        mTrickCountViews.add(Player.Type.LEFT, new TrickCountView(context),
                            new LayoutParams(155, sheight - 38, 100, 80).setTextSize(30.0f).scaleProportional())
                        .add(Player.Type.RIGHT, new TrickCountView(context),
                            new LayoutParams(1025, sheight - 38, 100, 80).setTextSize(30.0f).scaleProportional())
                        .add(Player.Type.BOTTOM, new TrickCountView(context),
                            new LayoutParams(748, 487, 100, 80).setTextSize(30f).scaleProportional());

        // Helper panels exist only for the side seats, left at x = 150 - 92 = 58. SHOW_MISERE
        // decides which one is visible.
        mHelperViews.add(Player.Type.LEFT, new CardsHelperView(context),
                            new LayoutParams(lcleft - 92, 357, 300, 219).setTextSize(32.0f))
                        .add(Player.Type.RIGHT, new CardsHelperView(context),
                                new LayoutParams(925, 357, 300, 219).setTextSize(32.0f));
        // Set last so that dispatchAction cannot reach a map or view that is not yet built.
        mInitialized = true;
    }

    /**
     * Rebuilds the banner only when none is shown or the status changed. For example, a second
     * call with 1 while a victory banner is up does nothing. A call with 2 then removes it and
     * builds a draw banner.
     */
    private void showVictory(int status) {
        if (mVictoryView == null || mVictoryStatus != status) {
            hideVictory();
            mVictoryStatus = status;
            if (mVictoryStatus == 0) {
                mVictoryView = new DecorativeTextView.Builder(getContext(), 128, 100f, R.string.defeat).setCenter()
                        .setGradient(0xFFEA1F1A, 0xFFBA1D1A).addLayer(0xFFED1F1A, 5f, 2f).build();
                mVictoryView.setBackgroundResource(R.drawable.game_defeat);
            } else {
                mVictoryView = new DecorativeTextView.Builder(getContext(), 128, 100f,
                        (mVictoryStatus == 1) ? R.string.victory : R.string.draw).setCenter()
                        .setColor(0xFFFFFFFF).addLayer(0xFFE2001A, 10f, 0f).build();
                mVictoryView.setBackgroundResource(R.drawable.game_victory);
            }
            // The banner is placed at x = 100 + 30 = 130, y 667, 1020 wide, whichever status is
            // shown.
            addView(mVictoryView, new LayoutParams(100 + 30, 667, 1020, 128).scaleProportional());
        }
    }

    private void hideVictory() {
        if (mVictoryView != null) {
            removeView(mVictoryView);
            mVictoryView = null;
        }
    }

    /**
     * Only one custom button can exist. While it is visible, any further call is ignored even with
     * different text or a different listener, so a caller wanting another button must hide the
     * current one first.
     */
    private void showCustomButton(int textId, View.OnClickListener listener) {
        if (!mCustomButtonVisible) {
            mCustomButtonVisible = true;
            if (mCustomButton == null) {
                mCustomButton = new GameButton(getContext());
                mCustomButton.setBackgroundResource(R.drawable.offer_button);
                mCustomButton.setText(textId);
                mCustomButton.setTextColor(0xFF172E03);
                mCustomButton.setOnClickListener(listener);
                // Index 0 puts the button first among the children, so every other view draws over
                // it.
                addView(mCustomButton, 0, alignCenterHorizontal(463, -2, 39).setTextSize(30.0f));
                // The bottom player's name label gets the same click listener, so tapping the name
                // acts like the button. hideCustomButton clears it.
                mPlayerNameViews.get(Player.Type.BOTTOM).setOnClickListener(listener);
            }
        }
    }

    /**
     * Removes the button and drops the reference. The next showCustomButton therefore builds a
     * fresh button with its own text and listener.
     */
    private void hideCustomButton() {
        if (mCustomButtonVisible) {
            mCustomButtonVisible = false;
            if (mCustomButton != null) {
                removeView(mCustomButton);
                mCustomButton = null;
                mPlayerNameViews.get(Player.Type.BOTTOM).setOnClickListener(null);
            }
        }
    }

    /**
     * Restores the hand of the seat that had the bubble to the normal top and height, then removes
     * the bubble.
     */
    private void hideComputerOffer() {
        if (mOfferView != null) {
            Player.Type playerType = mOfferView.getPlayerType();
            LayoutParams lp = (LayoutParams) mPlayerCardsViews.get(playerType).getLayoutParams();
            lp.y = CARDS_TOP_NORMAL;
            lp.height = CARDS_HEIGHT_NORMAL;

            removeView(mOfferView);
            mOfferView = null;
            // Changing the layout params in place does not move the view by itself. requestLayout
            // makes the new y and height take effect.
            requestLayout();
        }
    }

    /**
     * A null seat hides any bubble. The same seat keeps the existing bubble and only replaces its
     * text. A different seat first restores the previous seat's hand, then builds a new bubble.
     */
    private void showComputerOffer(Player.Type playerType, String message) {
        if (playerType == null) {
            hideComputerOffer();
        } else {
            if (mOfferView == null || mOfferView.getPlayerType() != playerType) {
                hideComputerOffer();
                mOfferView = new ComputerOfferView(getContext());
                mOfferView.setPlayerType(playerType);
                if (playerType == Player.Type.LEFT) {
                    // The bubble is 295 by 130 at y 105, over the left hand at x 145 or the right
                    // hand at x 845.
                    addView(mOfferView, new LayoutParams(145, 105, 295, 130));
                } else {
                    addView(mOfferView, new LayoutParams(845, 105, 295, 130));
                }
                // The seat's hand is pushed down from 125 to 200 and shortened from 450 to 415 to
                // make room for the bubble.
                LayoutParams lp = (LayoutParams) mPlayerCardsViews.get(playerType).getLayoutParams();
                lp.y = CARDS_TOP_OFFER;
                lp.height = CARDS_HEIGHT_OFFER;
                requestLayout();
            }
            mOfferView.setMessage(message);
        }
    }

    /**
     * The controller is destroyed only if initViews ran. CardManager is released in every case,
     * pairing with the init in the constructor.
     */
    protected void destroy() {
        if (mInitialized) {
            mInitialized = false;
            mGameController.destroy();
        }
        CardManager.release();
    }

    public View getMenuButton() {
        return mMenuButton;
    }

    public void setAnimator(Animator animator) {
        mAnimator = animator;
    }

    public void setReceiver(GameReceiver receiver) {
        mReceiver = receiver;
    }

    /**
     * Runs only between initViews and destroy. Cases that end in return hand the action to the
     * controller from an animation callback. They skip the shared forwarding at the bottom, so the
     * message view never receives those actions.
     */
    public void dispatchAction(final Action action) {
        if (mInitialized) {
            final PlayerCardsView playerCardsView;
            switch (action.getType()) {
                // Visits every seat. Only non-bottom seats have avatars to update. Any banner and
                // custom button left from a previous game are removed.
                case INIT_GAME:
                    InitGameData gameBegin = (InitGameData) action.getData();
                    for (Player.Type type : Player.Type.values()) {
                        PlayerData data = gameBegin.getPlayerData(type);
                        if (type != Player.Type.BOTTOM) {
                            mAvatarViews.get(type).setPlayerLevel(data.level, data.imageId, data.isRandom);
                        }
                        mPlayerNameViews.get(type).setPlayerName(data.name);
                    }
                    hideVictory();
                    hideCustomButton();
                    break;
                // Puts the seat's hand into two-card selection for the discard.
                case SELECT_DISCARD:
                    PlayerTurnParams orderTurnParams = (PlayerTurnParams) action.getData();
                    playerCardsView = mPlayerCardsViews.get(orderTurnParams.playerType);
                    playerCardsView.selectCards(2, orderTurnParams);
                    break;
                // One-card selection for the seat to move. If a partner seat different from the
                // mover is given, that hand is also made selectable with the same params.
                case SELECT_CARD:
                    PlayerTurnParams turnParams = (PlayerTurnParams) action.getData();
                    playerCardsView = mPlayerCardsViews.get(turnParams.playerType);
                    playerCardsView.selectCards(1, turnParams);

                    if (turnParams.partnerType != null && turnParams.partnerType != turnParams.playerType) {
                        PlayerCardsView partnerView = mPlayerCardsViews.get(turnParams.partnerType);
                        partnerView.selectCards(1, turnParams);
                    }
                    // The offer button tracks the offers flag on each card selection: shown when
                    // offers are available, hidden otherwise.
                    if (turnParams.areOffersAvailable()) {
                        showCustomButton(R.string.offer, mOfferListener);
                    } else {
                        hideCustomButton();
                    }
                    break;
                // Cancels selection on every hand and removes any custom button.
                case END_SELECT:
                    for (PlayerCardsView cardsView : mPlayerCardsViews) {
                        cardsView.cancelSelection();
                    }
                    hideCustomButton();
                    break;
                case SHOW_DEAL:
                    PlayerTurnData dealData = (PlayerTurnData) action.getData();
                    mPlayerCardsViews.get(dealData.playerType).setCards(dealData.getCards(), dealData.isOpen());
                    // A bid label is shown only when the whist is NONE and a bid exists. Otherwise
                    // the whist value is shown, even when it is NONE.
                    if (dealData.getWhist() == Whist.NONE && dealData.getBid() != null) {
                        mPlayerNameViews.get(dealData.playerType).setBid(dealData.getBid(), dealData.getRaspasLevel());
                    } else {
                        mPlayerNameViews.get(dealData.playerType).setWhist(dealData.getWhist());
                    }
                    break;
                case SHOW_BID:
                    PlayerTurnData bidData = (PlayerTurnData) action.getData();
                    mPlayerNameViews.get(bidData.playerType).setBid(bidData.getBid(), bidData.getRaspasLevel());
                    break;
                case SHOW_WIDOW:
                    // Animates only when the action is animated and its data is permanent.
                    // Otherwise the action just falls through. The controller receives it twice:
                    // first marked non-permanent before the animation, then marked permanent when
                    // the animation ends.
                    if (action.isAnimated()) {
                        final PlayerTurnData widowData = (PlayerTurnData) action.getData();
                        if (widowData.isPermanent()) {
                            mReceiver.pause();
                            widowData.setPermanent(false);
                            mGameController.setEnabled(false);
                            mGameController.dispatchAction(action);

                            // Animation 1 runs from the controller to its widow target. The end
                            // callback re-enables the controller and resumes the receiver, so this
                            // step stays paused until the animation completes.
                            mAnimator.showAnimation(1, mGameController,
                                                    mGameController.getAnimationTarget(GameController.ViewType.WIDOW),
                                                    new AnimationEventHandler().setOnEnd(new ProtectedRunnable() {
                                                        @Override
                                                        public void onRun() {
                                                            widowData.setPermanent(true);
                                                            mGameController.dispatchAction(action);
                                                            mGameController.setEnabled(true);
                                                            mReceiver.resume();
                                                        }
                                                    }),
                                                    widowData.getCards().listAsc());
                            return;
                        }
                    }
                    break;
                // Not gated by isAnimated. The widow cards are added hidden to the seat's hand
                // first. When animation 2 ends they are added through addCards, and only then is
                // the action forwarded.
                case HIDE_WIDOW:
                    final PlayerTurnData hideWidowData = (PlayerTurnData) action.getData();
                    if (hideWidowData.isPermanent()) {
                        final PlayerCardsView cardsView = mPlayerCardsViews.get(hideWidowData.playerType);
                        mReceiver.pause();
                        cardsView.addCardsHidden(hideWidowData.getCards());
                        mGameController.setEnabled(false);
                        mAnimator.showAnimation(2, mGameController.getAnimationSource(GameController.ViewType.WIDOW),
                                cardsView, new AnimationEventHandler().setOnEnd(new ProtectedRunnable() {
                            @Override
                            public void onRun() {
                                cardsView.addCards(hideWidowData.getCards());
                                mGameController.dispatchAction(action);
                                mGameController.setEnabled(true);
                                mReceiver.resume();
                            }
                        }), hideWidowData.getCards().listAsc());
                        return;
                    }
                    break;
                // Same two-phase permanent flag as the widow. The discarded cards leave the hand
                // when animation 3 starts, not when it ends, and fly to the widow target.
                case SHOW_DISCARD:
                    final PlayerTurnData discardData = (PlayerTurnData) action.getData();
                    if (discardData.isPermanent()) {
                        final PlayerCardsView cardsView = mPlayerCardsViews.get(discardData.playerType);
                        mReceiver.pause();
                        discardData.setPermanent(false);
                        mGameController.setEnabled(false);
                        mGameController.dispatchAction(action);

                        mAnimator.showAnimation(3, cardsView,
                                mGameController.getAnimationTarget(GameController.ViewType.WIDOW),
                                new AnimationEventHandler().setOnStart(new ProtectedRunnable() {
                                    @Override
                                    protected void onRun() {
                                        cardsView.removeCards(discardData.getCards());
                                    }
                                }).setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        discardData.setPermanent(true);
                                        mGameController.dispatchAction(action);
                                        mGameController.setEnabled(true);
                                        mReceiver.resume();
                                    }
                                }), discardData.getCards().listAsc());
                        return;
                    }
                    break;
                // Animation 4 runs from the widow area to the controller. The controller receives
                // the action only once, at the end.
                case HIDE_DISCARD:
                    final PlayerTurnData hideDiscardData = (PlayerTurnData) action.getData();
                    if (hideDiscardData.isPermanent()) {
                        mReceiver.pause();
                        mGameController.setEnabled(false);
                        mAnimator.showAnimation(4, mGameController.getAnimationSource(GameController.ViewType.WIDOW),
                                mGameController, new AnimationEventHandler().setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        mGameController.dispatchAction(action);
                                        mGameController.setEnabled(true);
                                        mReceiver.resume();
                                    }
                                }), hideDiscardData.getCards().listAsc());
                        return;
                    }
                    break;
                case SHOW_WHIST:
                    PlayerTurnData whistData = (PlayerTurnData) action.getData();
                    mPlayerNameViews.get(whistData.playerType).setWhist(whistData.getWhist());
                    break;
                // The receiver is paused before branching, so both branches resume it from their
                // end callbacks. With a seat, the card leaves that hand at animation start
                // (animation 6). Without a seat, the controller itself is the source (animation
                // 5).
                case SHOW_CARD:
                    final PlayerTurnData turnData = (PlayerTurnData) action.getData();
                    if (turnData.isPermanent()) {
                        mReceiver.pause();
                        if (turnData.playerType != null) {
                            final PlayerCardsView cardsView = mPlayerCardsViews.get(turnData.playerType);
                            // Any pending selection is cancelled and the hand's open state is
                            // taken from the data before the card is removed.
                            cardsView.cancelSelection();
                            cardsView.setOpen(turnData.isOpen());
                            turnData.setPermanent(false);
                            mGameController.setEnabled(false);
                            mGameController.dispatchAction(action);

                            mAnimator.showAnimation(6, cardsView,
                                    mGameController.getAnimationTarget(GameController.ViewType.TRICK),
                                    new AnimationEventHandler().setOnStart(new ProtectedRunnable() {
                                        @Override
                                        protected void onRun() {
                                            cardsView.removeCard(turnData.getCard(), turnData.isOpen());
                                        }
                                    }).setOnEnd(new ProtectedRunnable() {
                                        @Override
                                        public void onRun() {
                                            turnData.setPermanent(true);
                                            mGameController.dispatchAction(action);
                                            mGameController.setEnabled(true);
                                            mReceiver.resume();
                                        }
                                    }), turnData.getCard());
                        } else {
                            turnData.setPermanent(false);
                            mGameController.setEnabled(false);
                            mGameController.dispatchAction(action);

                            mAnimator.showAnimation(5, mGameController,
                                    mGameController.getAnimationTarget(GameController.ViewType.TRICK),
                                    new AnimationEventHandler().setOnEnd(new ProtectedRunnable() {
                                        @Override
                                        public void onRun() {
                                            turnData.setPermanent(true);
                                            mGameController.dispatchAction(action);
                                            mGameController.setEnabled(true);
                                            mReceiver.resume();
                                        }
                                    }), turnData.getCard());
                        }
                        return;
                    }
                    break;
                // Every counter gets its seat's trick count. Only the counter whose seat equals
                // firstHand is flagged.
                case SHOW_TRICK:
                    final TrickData trickData = (TrickData) action.getData();
                    for (TrickCountView trickCountView : mTrickCountViews) {
                        Player.Type type = trickCountView.getPlayerType();
                        int trickCount = trickData.getTrickCount(type);
                        trickCountView.setTrickCount(trickCount, trickData.firstHand == type);
                    }
                    break;
                // Always animated, with no permanent check. The trick flies from the controller's
                // trick area into the winning seat's hand, and the action is forwarded at the end.
                case HIDE_TRICK:
                    final PlayerTurnData hideTrickData = (PlayerTurnData) action.getData();
                    mReceiver.pause();
                    mGameController.setEnabled(false);
                    mAnimator.showAnimation(7, mGameController.getAnimationSource(GameController.ViewType.TRICK),
                            mPlayerCardsViews.get(hideTrickData.playerType), new AnimationEventHandler().setOnEnd(new ProtectedRunnable() {
                                @Override
                                public void onRun() {
                                    mGameController.dispatchAction(action);
                                    mGameController.setEnabled(true);
                                    mReceiver.resume();
                                }
                            }), hideTrickData.getCards().listAsc());
                    return;
                // With null data the target seat stays null. Each helper panel is visible only if
                // its seat matches. For example, data for LEFT shows the left panel and makes the
                // right one invisible.
                case SHOW_MISERE:
                    PlayerMisereData misereData = (PlayerMisereData) action.getData();
                    Player.Type playerType = null;
                    if (misereData != null) {
                        playerType = misereData.playerType;
                    }

                    for (CardsHelperView helperView : mHelperViews) {
                        if (helperView.getPlayerType() == playerType) {
                            helperView.show(misereData.playerCards, misereData.filterCards);
                            helperView.setVisibility(View.VISIBLE);
                        } else {
                            helperView.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // The replay button is not offered in tournaments. If a custom button is already
                // visible, this call leaves it unchanged.
                case SHOW_FINAL:
                    if (!mTournament) {
                        showCustomButton(R.string.replay_deal, mReplayRoundListener);
                    }
                    break;
                // The button is hidden first, then the banner shows the bottom player's status
                // from the pool data.
                case SHOW_GAME_OVER:
                    PoolData poolData = (PoolData) action.getData();
                    hideCustomButton();
                    showVictory(poolData.playerStatus(Player.Type.BOTTOM));
                    break;
                // Marks as current only the name label whose seat equals the switching seat. All
                // other labels are cleared.
                case SWITCH_TURN:
                    PlayerTurnData switchData = (PlayerTurnData) action.getData();
                    for (PlayerNameView nameView : mPlayerNameViews) {
                        nameView.setCurrent(nameView.getPlayerType() == switchData.playerType);
                    }
                    break;
                // After a settings change, only open hands are redrawn.
                case UI_SETTINGS_CHANGED:
                    for (PlayerCardsView cardsView : mPlayerCardsViews) {
                        if (cardsView.isOpen()) {
                            cardsView.updateCards();
                        }
                    }
                    break;
                // Any value other than -2 or -1 changes nothing here, but the action is still
                // forwarded below.
                case COMPUTER_OFFER:
                    // -2 hides the offer, -1 shows it for the given player
                    switch (action.getInt()) {
                        case -2:
                            showComputerOffer(null, "");
                            break;
                        case -1:
                            showComputerOffer(action.getPlayerType(), action.getString());
                            break;
                    }
                    break;
            }

            // Shared forwarding for every case that did not return: the controller first, then the
            // message view.
            mGameController.dispatchAction(action);
            mGameMessage.dispatchAction(action);
        }
    }

    /**
     * Not gated by mInitialized. Every avatar gets the progress value, flagged active only for the
     * matching seat. BOTTOM has no avatar, so its progress marks none.
     */
    public void dispatchProgress(Action action) {
        Player.Type playerType = action.getPlayerType();
        int progress = action.getProgress();
        for (AvatarView avatarView : mAvatarViews) {
            avatarView.setProgress(avatarView.getPlayerType() == playerType, progress);
        }
    }

    /**
     * Fires from the offer button or the bottom name label. It sends USER_OFFER with int -4 only
     * while the button is visible.
     */
    private final View.OnClickListener mOfferListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomButtonVisible) {
                new ServiceAction(PrefEvent.USER_OFFER).setInt(-4).execute();
            }
        }
    };

    /**
     * Requests a replay of the round, again only while the custom button is visible.
     */
    private final View.OnClickListener mReplayRoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCustomButtonVisible) {
                new ServiceAction(PrefEvent.REPLAY_ROUND).execute();
            }
        }
    };

    /**
     * Inner class, so add attaches each view to the enclosing layout. A second add for the same
     * seat replaces the map entry, while both views remain children of the layout.
     */
    private class PlayerTypeMap<T extends View> implements Iterable<T> {
        private final Map<Player.Type, T> mContainer = new EnumMap<Player.Type, T>(Player.Type.class);

        public PlayerTypeMap<T> add(Player.Type playerType, T view, LayoutParams lp) {
            // Only views implementing PlayerView learn their seat. The loops in dispatchAction and
            // dispatchProgress compare against that seat.
            if (PlayerView.class.isInstance(view)) {
                ((PlayerView) view).setPlayerType(playerType);
            }
            mContainer.put(playerType, view);
            addView(view, lp);
            return this;
        }

        /**
         * Returns null for a seat that was never added, such as BOTTOM in the avatar and helper
         * maps.
         */
        public T get(Player.Type playerType) {
            return mContainer.get(playerType);
        }

        @Override
        public Iterator<T> iterator() {
            // EnumMap iterates its values in the declaration order of Player.Type, so loops visit
            // seats in a fixed order.
            return mContainer.values().iterator();
        }
    }
}
