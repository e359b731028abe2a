/*
 * Binds the game screen's per-seat views to player seats and manages its overlays: the win, draw
 * or defeat banner, an optional promotion panel, a custom button and a computer offer panel that
 * moves a card fan. It also runs card selection for a turn. selectCard or selectDiscard stores the
 * turn parameters and the selecting card views, and picks a drag handler for the trick or widow
 * target. CardSelectionListener then turns taps, drags and drops into broadcast service events,
 * and cancelSelection clears that state. initViews must run before the selection and overlay
 * methods, because it fills the seat maps and creates the GameController that those methods use.
 */
package com.fendezo.ui.game;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.elterel.animation.AnimationProvider;
import com.elterel.dragndrop.DragLayer;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.DecorativeTextView;
import com.elterel.view.GameButton;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.temp.SolitairePromotionView;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.PlayerType;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.interfaces.PlayerView;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.game.views.CardsHelperView;
import com.fendezo.ui.game.views.ComputerOfferView;
import com.fendezo.ui.game.views.GameMessageView;
import com.fendezo.ui.game.views.PlayerNameView;
import com.fendezo.ui.game.views.TrickCountView;
import com.fendezo.ui.game.views.cards.CardView;
import com.fendezo.ui.game.views.cards.TrickView;
import com.fendezo.ui.game.views.cards.WidowView;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.ProgressData;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import static com.fendezo.core.game.PlayerType.BOTTOM;
import static com.fendezo.core.game.PlayerType.LEFT;
import static com.fendezo.core.game.PlayerType.RIGHT;

/**
 * The fields are package-private and this helper is handed to the GameController it creates, so
 * that controller can reach the same view state.
 */
public final class GameLayoutHelper {

    final GameActivity mActivity;
    final AbstractGameLayout mGameLayout;
    /**
     * Null until initViews creates it; destroy and selectCard dereference it.
     */
    GameController mGameController;

    /** view stuff */
    final PlayerTypeMap<AvatarView> mAvatarViews = new PlayerTypeMap<>();
    /**
     * Only this map and the name and trick-count maps include BOTTOM; the avatar and helper maps
     * hold LEFT and RIGHT only.
     */
    final PlayerTypeMap<CardView> mCardsViews = new PlayerTypeMap<>();
    final PlayerTypeMap<PlayerNameView> mPlayerNameViews = new PlayerTypeMap<>();
    final PlayerTypeMap<TrickCountView> mTrickCountViews = new PlayerTypeMap<>();
    final PlayerTypeMap<CardsHelperView> mHelperViews = new PlayerTypeMap<>();
    GameMessageView mGameMessage;
    View mMenuButton;

    /**
     * 1 while playing a card and 2 while discarding; the drag-cancel path and DiscardDragHandler
     * reuse it with mTurnParams to re-arm a selection.
     */
    int mNumberOfSelectionCards;
    PlayerTurnParams mTurnParams;
    CardView mPrimaryCardSelection;
    /**
     * Set only when selectCard finds a partner seat different from the acting player; otherwise
     * null.
     */
    CardView mSecondaryCardSelection;

    /** drag-n-drop */
    DragHandler mDragHandler;
    /**
     * Its listener, registered in the constructor, forwards drops to whichever mDragHandler is
     * current.
     */
    final DragLayer<Card> mDragLayer;

    private GameButton mCustomButton;
    /**
     * Tracked apart from the button because the button is inflated lazily, and it makes repeated
     * show or hide calls no-ops.
     */
    private boolean mCustomButtonVisible;
    private ComputerOfferView mOfferView;
    private DecorativeTextView mVictoryView;
    private SolitairePromotionView mSolitairePromotionView;
    /**
     * Status of the banner now on screen; showVictory compares against it to avoid rebuilding an
     * identical banner.
     */
    private int mVictoryStatus;
    private boolean mInitialized;

    /**
     * Per-mode drag strategy: a start puts a hidden placeholder into the target, an unsuccessful
     * end removes it, and a drop completes or continues the move.
     */
    interface DragHandler {
        void onDragStart(Card card);
        void onDragEnd(Card card);
        void onDrop(Card card);
    }

    /**
     * No drop can arrive without a prior drag start, and onCardDrag starts drags only while
     * mDragHandler is non-null, so onCardDrop dereferences it without a check.
     */
    public GameLayoutHelper(GameActivity activity, DragLayer<Card> dragLayer) {
        mActivity = activity;
        mDragLayer = dragLayer;
        dragLayer.setCardDragListener(new DragLayer.CardDragListener<Card>() {

            @Override
            public void onCardDrop(Card card) {
                mDragHandler.onDrop(card);
            }

            @Override
            public void onCardDragCancel(AnimationProvider<Card> source) {
                // A drag start takes the source view out of edit mode, so on cancel the primary
                // fan is re-armed with the stored count and turn parameters.
                if (source == mPrimaryCardSelection) {
                    mPrimaryCardSelection.selectCards(mNumberOfSelectionCards, mTurnParams);
                }
            }
        });
        // Every other view in this helper is looked up inside this root rather than through the
        // activity.
        mGameLayout = (AbstractGameLayout) activity.findViewById(R.id.game_root);
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Card views must be registered before updateCardSelectionMethods iterates them, and the flag
     * is set last so isInitialized reports true only after every map is filled.
     */
    public void initViews() {
        mAvatarViews
                .add(LEFT, R.id.avatar_left)
                .add(RIGHT, R.id.avatar_right);
        mCardsViews
                .add(LEFT, R.id.cards_left)
                .add(RIGHT, R.id.cards_right)
                .add(BOTTOM, R.id.cards_bottom);
        updateCardSelectionMethods();
        mPlayerNameViews
                .add(LEFT, R.id.player_name_left)
                .add(RIGHT, R.id.player_name_right)
                .add(BOTTOM, R.id.player_name_bottom);
        mGameController = new GameController(this);
        // The controller receives touches for the whole layout.
        mGameLayout.setOnTouchListener(mGameController);
        mGameMessage = (GameMessageView) mGameLayout.findViewById(R.id.game_message);
        mMenuButton = mGameLayout.findViewById(R.id.menu_button);
        mTrickCountViews
                .add(LEFT, R.id.trick_count_left)
                .add(RIGHT, R.id.trick_count_right)
                .add(BOTTOM, R.id.trick_count_bottom);
        mHelperViews
                .add(LEFT, R.id.helper_left)
                .add(RIGHT, R.id.helper_right);
        mInitialized = true;
    }

    /**
     * Reads the turn-action preference on each call, so calling it again applies a changed
     * setting; each fan gets its own listener, and with it its own position buffer.
     */
    public void updateCardSelectionMethods() {
        for (CardView cardsView : mCardsViews) {
            cardsView.setCardSelectionMethod(PrefSettings.getTurnAction());
            cardsView.setSelectionListener(new CardSelectionListener());
        }
    }

    /**
     * Only LEFT and RIGHT have helper views registered.
     */
    public boolean isMisereVisible(PlayerType playerType) {
        return mHelperViews.get(playerType).getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds only when no banner is shown or the status changed. For example, two calls with
     * PLAYER_WINS build one banner; a later PLAYER_LOSES removes it and any promotion panel, then
     * adds the defeat banner. Win and draw use white text, pick the string by status, and may add
     * the promotion panel; a defeat uses gradient text and never shows the promotion.
     */
    void showVictory(int victoryStatus) {
        if (mVictoryView == null || mVictoryStatus != victoryStatus) {
            hideVictory();
            mVictoryStatus = victoryStatus;
            // 0 is a defeat, 1 a victory, anything else a draw
            if (victoryStatus != EventConsts.PLAYER_LOSES) {
                DecorativeTextView.Builder builder = new DecorativeTextView.Builder(mGameLayout.getContext(),
                        128, 100f, victoryStatus == EventConsts.PLAYER_WINS ? R.string.victory : R.string.draw,
                        PrefApplication.getSemiboldFont());
                mVictoryView = builder
                        .setCenter()
                        .setColor(0xFFFFFFFF)
                        .addLayer(0xFFE2001A, 10f, 0f)
                        .build();
                mVictoryView.setBackgroundResource(R.drawable.game_victory);
                mSolitairePromotionView = showPromotion();
                if (mSolitairePromotionView != null) {
                    mSolitairePromotionView.setBackgroundColor(0xBF000000);
                    // The stub is only a placeholder; its layout params give the panel's position
                    // and size.
                    mGameLayout.addView(mSolitairePromotionView, mGameLayout.findViewById(R.id.promotion_stub).getLayoutParams());
                }
            } else {
                DecorativeTextView.Builder builder = new DecorativeTextView.Builder(mGameLayout.getContext(),
                        128, 100f, R.string.defeat, PrefApplication.getSemiboldFont());
                mVictoryView = builder
                        .setCenter()
                        .setGradient(0xFFEA1F1A, 0xFFBA1D1A)
                        .addLayer(0xFFED1F1A, 5f, 2f)
                        .build();
                mVictoryView.setBackgroundResource(R.drawable.game_defeat);
            }
            // Added after the promotion panel, so the banner is drawn above it.
            mGameLayout.addView(mVictoryView, mGameLayout.findViewById(R.id.victory_view_stub).getLayoutParams());
        }
    }

    /**
     * Both the user setting and the view's own check must allow it; the view is inflated without a
     * parent, and the caller adds it.
     */
    private SolitairePromotionView showPromotion() {
        boolean showPromotion = PrefSettings.showSolitairePromotion() && SolitairePromotionView.shouldShowSolitairePromotion();
        if (showPromotion) {
            return (SolitairePromotionView) LayoutInflater.from(mActivity).inflate(R.layout.solitaire_promotion, null, false);
        }
        return null;
    }

    /**
     * Does nothing when neither view is shown, so it can precede any rebuild.
     */
    void hideVictory() {
        if (mVictoryView != null) {
            mGameLayout.removeView(mVictoryView);
            mVictoryView = null;
        }
        if (mSolitairePromotionView != null) {
            mGameLayout.removeView(mSolitairePromotionView);
            mSolitairePromotionView = null;
        }
    }

    /**
     * While visible, further calls are ignored, so the first call's text and listener stay in
     * place. The stub is looked up only once, because inflating replaces it in the hierarchy. The
     * bottom player's name gets the same listener, so tapping it acts like the button.
     */
    void showCustomButton(int textResourceId, View.OnClickListener listener) {
        if (mCustomButtonVisible) {
            return;
        }
        mCustomButtonVisible = true;
        if (mCustomButton == null) {
            mCustomButton = (GameButton) ((ViewStub)
                    mGameLayout.findViewById(R.id.custom_button_stub)).inflate();
        }
        mCustomButton.setText(textResourceId);
        mCustomButton.setOnClickListener(listener);
        mCustomButton.setVisibility(View.VISIBLE);
        mPlayerNameViews.get(BOTTOM).setOnClickListener(listener);
    }

    /**
     * Hides the button rather than removing it so the next show reuses it; the name's click
     * listener is cleared together with it.
     */
    void hideCustomButton() {
        if (!mCustomButtonVisible) {
            return;
        }
        mCustomButtonVisible = false;
        if (mCustomButton != null) {
            mCustomButton.setVisibility(View.GONE);
            mPlayerNameViews.get(BOTTOM).setOnClickListener(null);
        }
    }

    /**
     * Puts the fan's y and height back to the normal resource values that showComputerOffer
     * replaced, then removes the panel and requests a new layout.
     */
    void hideComputerOffer() {
        if (mOfferView != null) {
            Resources res = mGameLayout.getResources();
            PlayerType playerType = mOfferView.getPlayerType();
            AbstractGameLayout.LayoutParams lp =
                    (AbstractGameLayout.LayoutParams) mCardsViews.get(playerType).getLayoutParams();
            lp.y = res.getInteger(R.integer.cards_top_normal);
            lp.originalHeight = res.getInteger(R.integer.cards_height_normal);
            mGameLayout.removeView(mOfferView);
            mOfferView = null;
            mGameLayout.requestLayout();
        }
    }

    /**
     * A null seat only hides the panel. The same seat only updates the message. A different seat
     * first removes the old panel, restoring its fan. The new panel goes to the left stub for LEFT
     * and to the right stub for any other seat, and that seat's fan switches to the offer top and
     * height values.
     */
    void showComputerOffer(PlayerType playerType, String message) {
        if (playerType == null) {
            hideComputerOffer();
            return;
        }
        if (mOfferView == null || mOfferView.getPlayerType() != playerType) {
            hideComputerOffer();
            Resources res = mGameLayout.getResources();
            mOfferView = new ComputerOfferView(mGameLayout.getContext());
            mOfferView.setPlayerType(playerType);
            int stubId = (playerType == LEFT ? R.id.computer_offer_left_stub : R.id.computer_offer_right_stub);
            mGameLayout.addView(mOfferView, mGameLayout.findViewById(stubId).getLayoutParams());
            AbstractGameLayout.LayoutParams lp =
                    (AbstractGameLayout.LayoutParams) mCardsViews.get(playerType).getLayoutParams();
            lp.y = res.getInteger(R.integer.cards_top_offer);
            lp.originalHeight = res.getInteger(R.integer.cards_height_offer);
            mGameLayout.requestLayout();
        }
        mOfferView.setMessage(message);
    }

    /**
     * Returns whether a panel existed to accept, so a caller can fall back when no offer is shown.
     */
    boolean acceptOfferIfAvailable() {
        if (mOfferView != null) {
            mOfferView.acceptOffer();
            return true;
        }
        return false;
    }

    /**
     * Pending delayed clicks are cancelled only if initViews ran. Card bitmaps are released only
     * when the activity is finishing, so a recreation such as a rotation keeps them.
     */
    void destroy() {
        if (mInitialized) {
            mInitialized = false;
            mGameController.cancelDelayedButtonClick();
        }
        if (mActivity.isFinishing()) {
            CardManager.releaseInstance();
        }
    }

    /**
     * Every avatar is updated: only the one whose seat matches progress.playerType is told it is
     * active, and all receive the same progress value.
     */
    void dispatchProgress(ProgressData progress) {
        for (AvatarView avatarView : mAvatarViews) {
            avatarView.setProgress(avatarView.getPlayerType() == progress.playerType, progress.progress);
        }
    }

    /**
     * The layout is disabled after loading begins, and endGameLoading reverses the two steps in
     * the opposite order.
     */
    void startGameLoading() {
        mActivity.startBackgroundLoading();
        mGameLayout.disableLayout();
    }

    void endGameLoading() {
        mGameLayout.enableLayout();
        mActivity.endBackgroundLoading();
    }

    void enableLayout(boolean enabled) {
        mGameLayout.setEnabled(enabled);
    }

    float getScreenScaleFactorX() {
        return mGameLayout.getScreenScaleFactorX();
    }

    public GameActivity getActivity() {
        return mActivity;
    }

    AbstractGameLayout getLayout() {
        return mGameLayout;
    }

    /**
     * One card is chosen, and the partner's fan is armed too when a distinct partner seat is
     * given. The offer button appears only when the turn allows offers. setCurrentView must run
     * before getCurrentAnimationTarget, whose result is cast to TrickView for the drag handler.
     */
    void selectCard(PlayerTurnParams turnParams) {
        mNumberOfSelectionCards = 1;
        mTurnParams = turnParams;
        mPrimaryCardSelection = mCardsViews.get(mTurnParams.playerType);
        mPrimaryCardSelection.selectCards(mNumberOfSelectionCards, mTurnParams);
        if (mTurnParams.partnerType != null && mTurnParams.partnerType != mTurnParams.playerType) {
            mSecondaryCardSelection = mCardsViews.get(mTurnParams.partnerType);
            mSecondaryCardSelection.selectCards(mNumberOfSelectionCards, mTurnParams);
        } else {
            mSecondaryCardSelection = null;
        }
        if (mTurnParams.areOffersAvailable()) {
            showCustomButton(R.string.offer, mOfferListener);
        } else {
            hideCustomButton();
        }
        mGameController.setCurrentView(GameController.ViewType.TRICK);
        mDragHandler = new CardDragHandler((TrickView) mGameController.getCurrentAnimationTarget(), mTurnParams.playerType);
    }

    /**
     * Two cards go to the widow; no partner fan or custom button is used, and the target is cast
     * to WidowView.
     */
    void selectDiscard(PlayerTurnParams turnParams) {
        mNumberOfSelectionCards = 2;
        mTurnParams = turnParams;
        mPrimaryCardSelection = mCardsViews.get(mTurnParams.playerType);
        mPrimaryCardSelection.selectCards(mNumberOfSelectionCards, mTurnParams);
        mSecondaryCardSelection = null;
        hideCustomButton();
        mGameController.setCurrentView(GameController.ViewType.WIDOW);
        mDragHandler = new DiscardDragHandler((WidowView) mGameController.getCurrentAnimationTarget());
    }

    /**
     * Does nothing when no selection is active. Clearing mDragHandler makes onCardDrag ignore
     * further drags.
     */
    void cancelSelection() {
        if (mPrimaryCardSelection == null) {
            return;
        }
        mPrimaryCardSelection.cancelSelection();
        if (mSecondaryCardSelection != null) {
            mSecondaryCardSelection.cancelSelection();
            mSecondaryCardSelection = null;
        }
        mDragHandler = null;
        mTurnParams = null;
        mPrimaryCardSelection = null;
        hideCustomButton();
    }

    /**
     * Used as the custom button's listener during selectCard and broadcasts an offer request.
     */
    private final View.OnClickListener mOfferListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageUtils.broadcast(ServiceEvent.LOCAL_USER_OFFER, Integer.valueOf(EventConsts.USER_OFFER_REQUEST_DATA));
        }
    };

    /**
     * The EnumMap makes iteration follow PlayerType declaration order and skip seats never added.
     * add stamps the seat onto the view; adding a seat again replaces its view. The id overload
     * casts findViewById without checking.
     */
    class PlayerTypeMap<T extends View & PlayerView> implements Iterable<T> {
        private final Map<PlayerType, T> mContainer = new EnumMap<>(PlayerType.class);

        public PlayerTypeMap<T> add(PlayerType playerType, int viewId) {
            //noinspection unchecked
            return add(playerType, (T) mGameLayout.findViewById(viewId));
        }

        public PlayerTypeMap<T> add(PlayerType playerType, T view) {
            view.setPlayerType(playerType);
            mContainer.put(playerType, view);
            return this;
        }

        public T get(PlayerType playerType) {
            return mContainer.get(playerType);
        }

        @Override
        public Iterator<T> iterator() {
            return mContainer.values().iterator();
        }
    }

    class CardSelectionListener implements AbstractCardView.SelectionListener<Card> {

        /**
         * Reused buffer for the source view's position, avoiding an allocation on every drag
         * event.
         */
        private final int[] mPosition = new int[2];

        @Override
        public void onCardsSelected(AbstractCardView<Card> source, Card[] cards) {
            CardView cardView = (CardView) source;
            PlayerTurnData data = new PlayerTurnData(cardView.getPlayerType(), cardView.getTurnCode());
            if (cards.length == 1) {
                data.setCard(cards[0]);
            } else {
                data.setCards(new CardSet(cards));
            }
            MessageUtils.broadcast(ServiceEvent.LOCAL_MAKE_TURN, data);
        }

        @Override
        public void onSelectionChanged(AbstractCardView<Card> source) {
            CardView cardView = (CardView) source;
            // With one card allowed, a show-card event is broadcast only when something is
            // selected. With two, a discard preview is broadcast even for an empty or partial
            // selection. Any other maximum count broadcasts nothing.
            switch (source.getMaxSelectionCount()) {
                case 1: {
                    Card[] cards = source.getSelection();
                    if (cards.length > 0) {
                        MessageUtils.broadcast(ServiceEvent.LOCAL_SHOW_CARD,
                                new PlayerTurnData(cardView.getPlayerType(), cardView.getTurnCode())
                                        .setCard(cards[0]));
                    }
                    break;
                }
                case 2: {
                    MessageUtils.broadcast(ServiceEvent.LOCAL_SHOW_DISCARD,
                            new PlayerTurnData(cardView.getPlayerType(), cardView.getTurnCode())
                                    .setCards(new CardSet(source.getSelection())));
                    break;
                }
            }
        }

        @Override
        public void onCardDrag(AbstractCardView<Card> source, Card card, int x, int y, int action) {
            if (mDragHandler == null) {
                return;
            }
            CardView cardsView = (CardView) source;
            AbstractGameLayout.getViewPosition(source, mPosition);
            x += mPosition[0];
            y += mPosition[1];
            // 1 starts the drag, 2 moves it, 3 finishes it
            switch (action) {
                case AbstractCardView.SelectionListener.DRAG_STATE_STARTING: {
                    CardSet validCards = cardsView.getValidCards();
                    if (mDragLayer.startDrag(card, x, y, source,
                            validCards != null && validCards.contains(card) ?
                                    mGameController.getCurrentAnimationTarget() : null)) {
                        mDragHandler.onDragStart(card);
                        source.setEditMode(false);
                    }
                    break;
                }
                case AbstractCardView.SelectionListener.DRAG_STATE_MOVING: {
                    mDragLayer.continueDrag(x, y);
                    break;
                }
                case AbstractCardView.SelectionListener.DRAG_STATE_ENDING: {
                    if (mDragLayer.finishDrag()) {
                        source.removeCard(card);
                    } else {
                        mDragHandler.onDragEnd(card);
                    }
                    break;
                }
            }
        }

    }

    /**
     * Places the dragged card hidden in the trick under the acting player's seat; a drop triggers
     * the trick view's controller click.
     */
    class CardDragHandler implements DragHandler {

        private final TrickView mTrickView;
        private final PlayerType mPlayerType;

        CardDragHandler(TrickView trickView, PlayerType playerType) {
            mTrickView = trickView;
            mPlayerType = playerType;
        }

        @Override
        public void onDragStart(Card card) {
            mTrickView.addCardHidden(mPlayerType, card);
        }

        @Override
        public void onDragEnd(Card card) {
            mTrickView.removeCard(mPlayerType, card);
        }

        @Override
        public void onDrop(Card card) {
            mTrickView.controllerClick();
        }
    }

    /**
     * A drop completes the discard through controllerClick once the widow is full; otherwise the
     * primary fan is re-armed so the next card can be dragged.
     */
    class DiscardDragHandler implements DragHandler {

        private final WidowView mWidowView;

        public DiscardDragHandler(WidowView widowView) {
            mWidowView = widowView;
        }

        @Override
        public void onDragStart(Card card) {
            mWidowView.addCardHidden(card);
        }

        @Override
        public void onDragEnd(Card card) {
            mWidowView.removeLastCard(card);
        }

        @Override
        public void onDrop(Card card) {
            if (mWidowView.isFull()) {
                mWidowView.controllerClick();
            } else {
                mPrimaryCardSelection.selectCards(mNumberOfSelectionCards, mTurnParams);
            }
        }

    }

}
