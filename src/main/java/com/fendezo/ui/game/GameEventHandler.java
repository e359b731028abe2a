/*
 * A Handler that turns game-service messages into screen updates and service commands for the card
 * table. handleMessage unwraps each message into an event and its payload. Local control events
 * either become ServiceCommand calls through MessageUtils.execute or change state here; error
 * events become toasts; all other game events go to dispatchAction, which updates views through
 * GameLayoutHelper and forwards the event to its GameController. Animated events disable the
 * controller, run an Animator animation, and in the end callback give the original event to the
 * controller and re-enable it; most of them also broadcast LOCAL_CONTINUE_GAME. mCurrentMode moves
 * to FINAL or FINISHED when a deal or the game ends, and from then dispatchAction drops events
 * until a local new, next, replay or init event sets it back to REGULAR.
 */
package com.fendezo.ui.game;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.elterel.activity.MenuActivity;
import com.elterel.ad.AdManager;
import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.rating.RateBeggar;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.cards.Card;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Stage;
import com.fendezo.ui.activities.OfferActivity;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.views.CardsHelperView;
import com.fendezo.ui.game.views.PlayerNameView;
import com.fendezo.ui.game.views.cards.CardView;
import com.fendezo.ui.game.views.cards.TrickView;
import com.fendezo.ui.game.views.cards.WidowView;
import com.fendezo.ui.integration.CoreWrapper;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.service.data.ComputerOfferData;
import com.fendezo.ui.service.data.GameStateData;
import com.fendezo.ui.service.data.HistoryData;
import com.fendezo.ui.service.data.InitGameData;
import com.fendezo.ui.service.data.OfferData;
import com.fendezo.ui.service.data.PlayerData;
import com.fendezo.ui.service.data.PlayerMisereData;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PoolData;
import com.fendezo.ui.service.data.ProgressData;
import com.fendezo.ui.service.messages.Event;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceCommand;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;
import com.fendezo.ui.tour.City;
import com.fendezo.ui.tour.CityManager;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * The constructor calls no super constructor explicitly, so Handler's no-argument constructor
 * binds this handler to the Looper of the thread that creates it, and every view update below runs
 * on that thread.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class GameEventHandler extends Handler {
    private static final String TAG = GameEventHandler.class.getSimpleName();
    private static final boolean LOG = false;

    // REGULAR accepts every event. FINAL is entered at SHOW_FINAL and FINISHED at SHOW_GAME_OVER.
    // In either of those two modes, dispatchAction returns at once, and the trick and card
    // animation end callbacks return without advancing the game.
    private static final int MODE_REGULAR = 0;
    private static final int MODE_FINAL = 1;
    private static final int MODE_FINISHED = 2;

    // Filled in two places: INIT_GAME sets the city id, and NOTIFY_POOL sets the winner flag and
    // the bottom player's total score. The tournament game-over menu reads that score back.
    private final GameResult mResult = new GameResult();
    // True from INIT_GAME until INIT_GAME_FINISHED. While it is set, continueGame sends nothing,
    // so state updates and selection ends in that window do not ask the service to continue.
    private boolean mInitializing;
    // Set only by the skip-deal button. When it is set and the payload's canSkipRound allows it,
    // trick and card animations get the no-animation flag and computer offers are accepted without
    // being shown. It is cleared when a state update reports that the deal can no longer be
    // skipped.
    private boolean mSkipRound;
    // Holds the last NOTIFY_POOL payload and stays null until the first one arrives.
    private Serializable mPoolAction;
    // Until the game's first history arrives, the history menu shows it as not available (type 1).
    private Serializable mHistoryAction = new HistoryData(EventConsts.HISTORY_NOT_AVAILABLE);

    private final GameActivity mActivity;
    // May be null; every ad helper below checks for null before using it.
    private final AdManager mAdManager;
    private final Animator<Card> mAnimator;
    private final GameLayoutHelper mGameLayoutHelper;
    // Chooses between the two game-over menus and keeps the replay-deal button from appearing.
    private final boolean mIsTournament;

    public Serializable getPoolAction() {
        return mPoolAction;
    }

    public Serializable getHistoryAction() {
        return mHistoryAction;
    }

    public GameResult getResult() {
        return mResult;
    }

    // Posted 500 ms after an out-of-memory error, once the layout has been disabled, to end the
    // activity with finish().
    private Runnable getDelayedCloseActivityAction() {
        return new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        };
    }

    // Used in the same way for a loading error, but it goes through the activity's own
    // loading-error path instead of a plain finish().
    private Runnable getDelayedFinishGameAction() {
        return new Runnable() {
            @Override
            public void run() {
                mActivity.finishGameOnLoadingError();
            }
        };
    }

    // The custom button carries this listener after SHOW_FINAL. handleMessage handles
    // LOCAL_REPLAY_DEAL by resetting the mode to REGULAR and sending REPLAY_DEAL.
    private final View.OnClickListener mReplayRoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MessageUtils.broadcast(ServiceEvent.LOCAL_REPLAY_DEAL);
        }
    };

    // The flag is set before the offer is accepted, so whatever the acceptance triggers already
    // sees skip mode. The button is hidden so it cannot be pressed twice.
    private final View.OnClickListener mSkipRoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSkipRound = true;
            mGameLayoutHelper.hideCustomButton();
            mGameLayoutHelper.acceptOfferIfAvailable();
        }
    };

    // Reset to REGULAR only in handleMessage, by LOCAL_CREATE_GAME, LOCAL_INIT_GAME,
    // LOCAL_NEXT_DEAL and LOCAL_REPLAY_DEAL, because dispatchAction ignores events once the mode
    // has left REGULAR.
    private int mCurrentMode = MODE_REGULAR;

    // Stores the collaborators as given. adManager may be null, and the ad helpers allow for that.
    GameEventHandler(GameActivity activity,
                     GameLayoutHelper gameLayoutHelper,
                     AdManager adManager,
                     Animator<Card> animator,
                     boolean isTournament
    ) {
        mActivity = activity;
        mGameLayoutHelper = gameLayoutHelper;
        mAdManager = adManager;
        mAnimator = animator;
        mIsTournament = isTournament;
    }

    @Override
    public void handleMessage(Message msg) {
        Object data;
        ServiceEvent<?> event;
        // A negative what marks a message whose obj is an Event wrapper holding both the event and
        // its payload. Otherwise what is the event's integer code, decoded with
        // ServiceEvent.fromInt, and obj is the payload.
        if (msg.what < 0) {
            Event e = (Event) msg.obj;
            event = e.event;
            data = e.data;
        } else {
            event = ServiceEvent.fromInt(msg.what);
            data = msg.obj;
        }

        // Local control events are handled here whatever the mode is, so they still work after a
        // deal or game has ended. Remaining types go to dispatchError when ServiceEvent marks them
        // as errors, and otherwise to dispatchAction.
        switch (event.type) {
            case LOCAL_CANCEL_DELAYED_EVENTS:
                cancelDelayedEvents();
                break;
            case PROGRESS_PLAYER:
                dispatchProgress(ServiceEvent.PROGRESS_PLAYER.getValue(data));
                break;
            case EVENT_GROUP:
                handleMessages(ServiceEvent.EVENT_GROUP.getValue(data));
                break;
            case NOTIFY_USER_OFFER:
                dispatchUserOfferNotification(ServiceEvent.NOTIFY_USER_OFFER.getValue(data));
                break;
            case LOCAL_CREATE_GAME:
                // The single-game menu offers a new game or exit. The tournament menu shows only
                // exit, with the score taken from mResult, which NOTIFY_POOL last set. Both menus
                // use REQUEST_CODE_NEW_GAME.
                mCurrentMode = MODE_REGULAR;
                if (!mIsTournament) {
                    new MenuActivity.StartParams(mActivity)
                            .setMessage(R.string.single_game_over)
                            .addButton(R.string.new_game)
                            .addButton(R.string.exit)
                            .execute(GameConsts.REQUEST_CODE_NEW_GAME);
                } else {
                    (new MenuActivity.StartParams(mActivity))
                            .setMessageText(mActivity.getResources()
                                    .getString(R.string.tour_game_over, mResult.getScore()))
                            .addButton(R.string.exit)
                            .execute(GameConsts.REQUEST_CODE_NEW_GAME);
                }
                break;
            case LOCAL_INIT_GAME:
                // Each of these three commands resets the mode before it is sent, so later events
                // pass the mode check in dispatchAction again.
                mCurrentMode = MODE_REGULAR;
                MessageUtils.execute(ServiceCommand.INIT_GAME);
                break;
            case LOCAL_NEXT_DEAL:
                mCurrentMode = MODE_REGULAR;
                MessageUtils.execute(ServiceCommand.NEXT_DEAL);
                break;
            case LOCAL_REPLAY_DEAL:
                mCurrentMode = MODE_REGULAR;
                MessageUtils.execute(ServiceCommand.REPLAY_DEAL);
                break;
            case LOCAL_RECREATE_GAME:
                MessageUtils.execute(ServiceCommand.RECREATE_GAME);
                break;
            case LOCAL_CONTINUE_GAME:
                continueGame();
                break;
            case LOCAL_MAKE_TURN:
                // The turn payload is forwarded to the service unchanged.
                MessageUtils.execute(ServiceCommand.MAKE_TURN,
                        ServiceEvent.LOCAL_MAKE_TURN.getValue(data));
                break;
            case LOCAL_USER_OFFER:
                // The offer payload arrives boxed and is unboxed with intValue for the command;
                // the computer offer below is handled the same way.
                MessageUtils.execute(ServiceCommand.USER_OFFER,
                        ServiceEvent.LOCAL_USER_OFFER.getValue(data).intValue());
                break;
            case LOCAL_COMPUTER_OFFER:
                MessageUtils.execute(ServiceCommand.COMPUTER_OFFER,
                        ServiceEvent.LOCAL_COMPUTER_OFFER.getValue(data).intValue());
                break;
            case LOCAL_HIDE_COMPUTER_OFFER:
                // A null player with empty text clears the computer offer display, just as
                // COMPUTER_OFFER_CLOSE does in dispatchAction.
                mGameLayoutHelper.showComputerOffer(null, "");
                break;
            default:
                if (ServiceEvent.isError(event)) {
                    dispatchError(event);
                } else {
                    dispatchAction(event, data);
                }
                break;
        }
    }

    // Stops the running Animator animation and the per-hand card animations, and cancels any
    // pending delayed button click. The controller is re-enabled because every animated event in
    // dispatchAction disables it until its end callback runs. Called for
    // LOCAL_CANCEL_DELAYED_EVENTS and just before the mode becomes FINAL.
    private void cancelDelayedEvents() {
        mAnimator.cancelCurrentAnimation();
        mGameLayoutHelper.mGameController.setEnabled(true);

        for (CardView view : mGameLayoutHelper.mCardsViews) {
            view.cancelAnimation();
        }
        mGameLayoutHelper.mGameController.cancelDelayedButtonClick();
    }

    // Each grouped event goes straight to dispatchAction in list order, skipping the local and
    // error branches of handleMessage. So within a group, only the event types that dispatchAction
    // handles take effect.
    void handleMessages(List<Event> messages) {
        for (Event e : messages) {
            dispatchAction(e.event, e.data);
        }
    }


    // The guard keeps every caller, including the LOCAL_CONTINUE_GAME path, from advancing the
    // game between INIT_GAME and INIT_GAME_FINISHED.
    private void continueGame() {
        if (!mInitializing) {
            MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
        }
    }

    // Does nothing unless the ad manager can place ads at several positions. The BOTTOM ordinal is
    // passed as the slot.
    private void showBottomAd() {
        if (mAdManager != null && mAdManager.multipleLocationsSupported()) {
            mAdManager.show(PlayerType.BOTTOM.ordinal());
        }
    }

    // Puts the ad over a computer player's hand only if the ad fits that area and the hand is
    // hidden. Example: if player_cards_width plus AD_EXTRA_WIDTH is 300 and the scale factor is
    // 1.5, an ad wider than 450 returns early, leaving the current ad as it is. The left hand is
    // chosen when it is closed and shows no misere helper; otherwise the right hand is chosen.
    private void showPlayerAd() {
        if (mAdManager != null && mAdManager.multipleLocationsSupported()) {
            float screenFactorX = mGameLayoutHelper.getScreenScaleFactorX();
            int playerAreaWidth = mActivity.getResources().getInteger(R.integer.player_cards_width) + GameActivity.AD_EXTRA_WIDTH;
            int adWidth = mAdManager.getAdWidth(mActivity);
            if (adWidth > playerAreaWidth * screenFactorX) {
                return;
            }

            CardView leftCards = mGameLayoutHelper.mCardsViews.get(PlayerType.LEFT);
            CardView rightCards = mGameLayoutHelper.mCardsViews.get(PlayerType.RIGHT);
            CardView cardsToShow;
            if (!leftCards.isOpen() && !mGameLayoutHelper.isMisereVisible(PlayerType.LEFT)) {
                cardsToShow = leftCards;
            } else {
                cardsToShow = rightCards;
            }

            // Only the right hand can fail this check, because the left was chosen only after
            // passing it. If both hands are open or showing a misere helper, the ad is hidden.
            if (!cardsToShow.isOpen() && !mGameLayoutHelper.isMisereVisible(cardsToShow.getPlayerType())) {
                mAdManager.show(cardsToShow.getPlayerType().ordinal());
            } else {
                mAdManager.hide();
            }
        }
    }

    private void hideAd() {
        if (mAdManager != null && mAdManager.multipleLocationsSupported()) {
            mAdManager.hide();
        }
    }

    // A saving error only shows a toast. Memory and loading errors also disable the layout and end
    // the activity 500 ms later through a new Handler on the current thread's looper. Any other
    // error type is ignored.
    private void dispatchError(ServiceEvent<?> event) {
        switch (event.type) {
            case ERROR_SAVING_GAME:
                mActivity.showToast(R.string.error_saving_game);
                break;
            case ERROR_OUT_OF_MEMORY:
                mActivity.showToast(R.string.error_out_of_memory);
                mGameLayoutHelper.enableLayout(false);
                new Handler().postDelayed(getDelayedCloseActivityAction(), 500);
                break;
            case ERROR_LOADING_GAME:
                mActivity.showToast(R.string.error_loading_game);
                mGameLayoutHelper.enableLayout(false);
                new Handler().postDelayed(getDelayedFinishGameAction(), 500);
                break;
        }
    }


    // Three actions map to a toast string. USER_OFFER_SHOW instead opens OfferActivity with the
    // payload and leaves message at 0, so no toast appears. An unknown action does nothing.
    private void dispatchUserOfferNotification(OfferData data) {
        int message = 0;
        switch (data.getAction()) {
            case EventConsts.USER_OFFER_NOT_AVAILABLE:
                message = R.string.offers_not_available;
                break;
            case EventConsts.USER_OFFER_DECLINED:
                message = R.string.offer_declined;
                break;
            case EventConsts.USER_OFFER_ACCEPTED:
                message = R.string.offer_accepted;
                break;
            case EventConsts.USER_OFFER_SHOW:
                new OfferActivity.StartParams(mActivity)
                        .setData(data)
                        .execute();
                break;
        }
        if (message != 0) {
            mActivity.showToast(message);
        }
    }

    // Game events reach this method from handleMessage and handleMessages. Events are dropped
    // until the layout is initialized, because every branch writes into its views.
    public void dispatchAction(ServiceEvent<?> event, Object data) {
        if (!mGameLayoutHelper.isInitialized()) {
            return;
        }

        // Once the deal or the game is over, further events are ignored
        if (mCurrentMode == MODE_FINAL || mCurrentMode == MODE_FINISHED) {
            return;
        }

        switch (event.type) {
            // Clears the flag, ends the loading display, and then sends INIT_GAME_FINISHED
            // followed by CONTINUE_GAME, in that order, so the service continues right after the
            // finish is confirmed.
            case INIT_GAME_FINISHED:
                mInitializing = false;
                mGameLayoutHelper.endGameLoading();
                MessageUtils.execute(ServiceCommand.INIT_GAME_FINISHED);
                MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
                return;
            case INIT_GAME:
                // The flag stays set until INIT_GAME_FINISHED, so continueGame calls in between
                // send nothing.
                mInitializing = true;
                InitGameData initData = ServiceEvent.INIT_GAME.getValue(data);
                GameMetadata metadata = new GameMetadata(initData.metadata);

                mResult.setCityId(metadata.getCityId());

                // For a negative city id, city stays null, and the two computer players take their
                // avatar and name from their level info instead of the city.
                City city = null;
                if (metadata.getCityId() >= 0) {
                    city = CityManager.getInstance().get(metadata.getCityId());
                }
                for (PlayerType player : PlayerType.values()) {
                    PlayerData playerData = initData.getPlayerData(player);
                    PlayerMetadata playerMetadata = new PlayerMetadata(playerData.metadata);

                    String playerName;
                    if (player != PlayerType.BOTTOM) {
                        final CoreWrapper.LevelInfo levelInfo;
                        // A random opponent shows the RANDOM level's info. The avatar still
                        // receives the real level and the random flag, and SHOW_GAME_OVER later
                        // reads that level back to reveal the opponent's real name.
                        if (!playerMetadata.isRandom()) {
                            levelInfo = CoreWrapper.getLevelInfo(playerData.level);
                        } else {
                            levelInfo = CoreWrapper.getLevelInfo(PlayerLevel.RANDOM);
                        }
                        int imageId;
                        // LEFT takes the city's or level's left-side image and name; any other
                        // non-bottom player takes the right-side ones.
                        switch (player) {
                            case LEFT:
                                imageId = city != null ? city.leftImageId : levelInfo.leftAvatarImageId;
                                playerName = city != null ? city.leftPlayerName : mActivity.getString(levelInfo.nameId);
                                break;
                            default:
                                imageId = city != null ? city.rightImageId : levelInfo.rightAvatarImageId;
                                playerName = city != null ? city.rightPlayerName : mActivity.getString(levelInfo.nameId);
                                break;
                        }
                        mGameLayoutHelper.mAvatarViews.get(player).setPlayerLevel(
                                playerData.level,
                                imageId,
                                playerMetadata.isRandom()
                        );
                    } else {
                        // The human player at the bottom has no avatar level, so only the name
                        // from the settings is shown.
                        playerName = PrefSettings.getDisplayedPlayerName();
                    }
                    mGameLayoutHelper.mPlayerNameViews.get(player).setPlayerName(playerName);
                }
                // Clears anything left over from an earlier game: the ad, the victory banner and
                // the custom button.
                hideAd();
                mGameLayoutHelper.hideVictory();
                mGameLayoutHelper.hideCustomButton();
                break;
            case NOTIFY_HISTORY:
                mHistoryAction = ServiceEvent.NOTIFY_HISTORY.getValue(data);
                break;
            case UPDATE_GAME_STATE:
                GameStateData gameState = ServiceEvent.UPDATE_GAME_STATE.getValue(data);
                // During bidding, the previous deal's ad, banner and button are removed. In later
                // stages, the skip-deal button is shown while skipping is allowed and has not been
                // chosen yet. Once skipping is no longer allowed, the button is hidden and the
                // flag is cleared, so the next deal starts without skip mode.
                if (gameState.getStage() == Stage.BID) {
                    hideAd();
                    mGameLayoutHelper.hideVictory();
                    mGameLayoutHelper.hideCustomButton();
                } else {
                    if (gameState.canSkipGame()) {
                        if (!mSkipRound) {
                            mGameLayoutHelper.showCustomButton(R.string.skip_deal, mSkipRoundListener);
                        }
                    } else {
                        mGameLayoutHelper.hideCustomButton();
                        mSkipRound = false;
                    }
                }

                Stage stage = gameState.getStage();
                for (PlayerType player : PlayerType.values()) {
                    GameStateData.PlayerStateData playerState = gameState.getPlayerState(player);
                    mGameLayoutHelper.mCardsViews.get(player).setCards(
                            playerState.getCards(),
                            playerState.isOpen()
                    );
                    // compareTo uses the Stage enum's declaration order, so WHIST and every stage
                    // declared after it count here. At those stages each non-declarer shows its
                    // whist choice, unless the contract is in MISERES_PASS. The declarer, and
                    // every player under such a contract or before WHIST, shows the bid with the
                    // all-passes level.
                    if (stage.compareTo(Stage.WHIST) >= 0 &&
                            !Bid.MISERES_PASS.contains(gameState.getContract()) &&
                            playerState.getStatus() != PlayerStatus.DECLARER) {
                        mGameLayoutHelper.mPlayerNameViews.get(player).setWhist(playerState.getWhist());
                    } else {
                        mGameLayoutHelper.mPlayerNameViews.get(player).setBid(playerState.getBid(), gameState.getAllPassesLevel());
                    }
                    // The second argument marks the player who is hand1 in the game state.
                    mGameLayoutHelper.mTrickCountViews.get(player).setTrickCount(
                            playerState.getTrickCount(), gameState.getHand1() == player
                    );
                    mGameLayoutHelper.mPlayerNameViews.get(player).setCurrent(player == gameState.getCurrentPlayer());
                }
                // The controller gets the event only after the hands and name views are updated.
                // Ad placement is checked again because hands may have opened, and then the
                // service is asked to continue.
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                showPlayerAd();
                continueGame();
                break;
            case SHOW_FINAL:
                // The replay button appears only outside tournaments and only when replay is
                // enabled in settings.
                if (!mIsTournament && PrefSettings.isReplayGameEnabled()) {
                    mGameLayoutHelper.showCustomButton(R.string.replay_deal, mReplayRoundListener);
                }
                showBottomAd();
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                if (RateBeggar.check()) {
                    RateBeggar.show(mActivity, StartActivity.GOOGLE_PLAY_LINK);
                }
                // The mode becomes FINAL last, so the calls above still run. Pending animation
                // callbacks that fire afterwards see a mode other than REGULAR and stop, and every
                // later game event is dropped until a local deal or game event resets the mode.
                cancelDelayedEvents();
                mCurrentMode = MODE_FINAL;
                break;
            case SHOW_GAME_OVER:
                hideAd();
                mGameLayoutHelper.hideCustomButton();
                // The banner reflects the bottom player's status in the game-over payload.
                mGameLayoutHelper.showVictory(
                        ServiceEvent.SHOW_GAME_OVER.getValue(data).playerStatus(PlayerType.BOTTOM)
                );
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                // Every computer player's name view gets the name of the level stored on its
                // avatar, which shows the real opponent after a random pairing. The bottom player
                // keeps the name from the settings.
                for (PlayerNameView nameView : mGameLayoutHelper.mPlayerNameViews) {
                    if (nameView.getPlayerType() != PlayerType.BOTTOM) {
                        PlayerLevel level = mGameLayoutHelper.mAvatarViews.get(nameView.getPlayerType()).getPlayerLevel();
                        nameView.setRealPlayerName(mActivity.getString(CoreWrapper.getLevelInfo(level).nameId));
                    } else {
                        nameView.setRealPlayerName(PrefSettings.getDisplayedPlayerName());
                    }
                }
                // After this, only the local events handled in handleMessage, such as
                // LOCAL_CREATE_GAME, have any effect.
                mCurrentMode = MODE_FINISHED;
                break;
            case NOTIFY_POOL:
                PoolData poolData = ServiceEvent.NOTIFY_POOL.getValue(data);
                // The bottom player counts as the winner only when its status equals PLAYER_WINS,
                // and the score is that player's total.
                mResult.setIsWinner(poolData.playerStatus(PlayerType.BOTTOM) == EventConsts.PLAYER_WINS).setScore(poolData.getScore(PlayerType.BOTTOM).total);
                mPoolAction = poolData;
                break;
            case CLEAR_TRICK:
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case SHOW_TRICK:
                // Unlike the other controller calls, this one also passes the skip flag.
                mGameLayoutHelper.mGameController.dispatchAction(event, data, mSkipRound);
                break;
            case HIDE_TRICK:
                PlayerTurnData trickData = ServiceEvent.HIDE_TRICK.getValue(data);
                // The controller stays disabled until the end callback runs. The cards move from
                // the trick area to the hand view of the payload's player, and they skip the
                // animation only when the payload allows skipping and the user chose to skip.
                mGameLayoutHelper.mGameController.setEnabled(false);
                mAnimator.showAnimation(
                        trickData.canSkipRound && mSkipRound,
                        Animator.ANIMATION_CARD_DISAPPEARANCE,
                        mGameLayoutHelper.mGameController.getAnimationSource(GameController.ViewType.TRICK),
                        mGameLayoutHelper.mCardsViews.get(trickData.playerType),
                        mAnimator.newEventHandler()
                                .setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        // If SHOW_FINAL or SHOW_GAME_OVER arrived during the
                                        // animation, the callback stops here, so a finished deal
                                        // is not advanced by a late animation.
                                        if (mCurrentMode != MODE_REGULAR) {
                                            return;
                                        }
                                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                        mGameLayoutHelper.mGameController.setEnabled(true);
                                        // handleMessage handles LOCAL_CONTINUE_GAME by calling
                                        // continueGame, which sends nothing while the game is
                                        // initializing.
                                        MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                                    }
                                }),
                        trickData.getCards().listAsc()
                );
                break;
            case SHOW_CARD:
                final PlayerTurnData turnData =
                        ServiceEvent.SHOW_CARD.getValue(data);

                // If the trick view is the current animation target and already holds this
                // player's card, the card is not animated a second time. The controller just gets
                // the event, and the game continues.
                if (turnData.playerType != null) {
                    AnimationProvider<Card> currentTarget = mGameLayoutHelper.mGameController.getCurrentAnimationTarget();
                    if (currentTarget instanceof TrickView) {
                        TrickView trickView = (TrickView) currentTarget;
                        if (trickView.contains(turnData.playerType, turnData.getCard(), true)) {
                            mGameLayoutHelper.mGameController.dispatchAction(event, data);
                            MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                            break;
                        }
                    }

                    final CardView cardsView = mGameLayoutHelper.mCardsViews.get(turnData.playerType);
                    // The selection is cleared and the hand is opened or closed as the payload
                    // says. The controller gets LOCAL_SHOW_CARD before the animation starts; the
                    // original SHOW_CARD reaches it only from the end callback.
                    mGameLayoutHelper.cancelSelection();
                    cardsView.setOpen(turnData.isOpen());
                    mGameLayoutHelper.mGameController.setEnabled(false);
                    mGameLayoutHelper.mGameController.dispatchAction(ServiceEvent.LOCAL_SHOW_CARD, data);

                    final boolean noAnimation = turnData.canSkipRound && mSkipRound;
                    mAnimator.showAnimation(
                            noAnimation,
                            Animator.ANIMATION_DRAW_CARD_OPEN,
                            cardsView,
                            mGameLayoutHelper.mGameController.getAnimationTarget(GameController.ViewType.TRICK),

                            mAnimator.newEventHandler()
                                    .setOnStart(new ProtectedRunnable() {
                                        @Override
                                        protected void onRun() {
                                            // The card leaves the hand view when the animation
                                            // starts, not when it ends, so the hand no longer
                                            // shows it while it moves to the trick.
                                            cardsView.removeCard(turnData.getCard());
                                        }
                                    })
                                    .setOnEnd(new ProtectedRunnable() {
                                        @Override
                                        public void onRun() {
                                            if (mCurrentMode != MODE_REGULAR) {
                                                return;
                                            }
                                            // With the animation skipped, the hand view's own
                                            // animation is cancelled as well, before the
                                            // controller receives the card.
                                            if (noAnimation) {
                                                cardsView.cancelAnimation();
                                            }
                                            mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                            mGameLayoutHelper.mGameController.setEnabled(true);
                                            MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                                        }
                                    }),
                            turnData.getCard()
                    );
                } else {
                    // With no player, there is no hand for the card to come from, so it appears
                    // from the controller view into the trick area.
                    mGameLayoutHelper.mGameController.setEnabled(false);
                    mGameLayoutHelper.mGameController.dispatchAction(ServiceEvent.LOCAL_SHOW_CARD, data);
                    mAnimator.showAnimation(
                            Animator.ANIMATION_CARD_APPEARANCE,
                            mGameLayoutHelper.mGameController,
                            mGameLayoutHelper.mGameController.getAnimationTarget(GameController.ViewType.TRICK),
                            mAnimator.newEventHandler()
                                    .setOnEnd(new ProtectedRunnable() {
                                        @Override
                                        public void onRun() {
                                            if (mCurrentMode != MODE_REGULAR) {
                                                return;
                                            }
                                            mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                            mGameLayoutHelper.mGameController.setEnabled(true);
                                            MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                                        }
                                    }),
                            turnData.getCard()
                    );
                }
                break;
            case SHOW_WIDOW:
                final PlayerTurnData showWidowData = ServiceEvent.SHOW_WIDOW.getValue(data);
                // Unlike the trick and card cases, this end callback neither checks the mode nor
                // broadcasts LOCAL_CONTINUE_GAME.
                mGameLayoutHelper.mGameController.setEnabled(false);
                mGameLayoutHelper.mGameController.dispatchAction(ServiceEvent.LOCAL_SHOW_WIDOW, data);
                mAnimator.showAnimation(
                        Animator.ANIMATION_CARD_APPEARANCE,
                        mGameLayoutHelper.mGameController,
                        mGameLayoutHelper.mGameController.getAnimationTarget(GameController.ViewType.WIDOW),
                        mAnimator.newEventHandler()
                                .setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                        mGameLayoutHelper.mGameController.setEnabled(true);
                                    }
                                }),
                        showWidowData.getCards().listAsc()
                );
                break;
            case HIDE_WIDOW:
                final PlayerTurnData hideWidowData = ServiceEvent.HIDE_WIDOW.getValue(data);
                final CardView cardsView = mGameLayoutHelper.mCardsViews.get(hideWidowData.playerType);
                // The widow cards are added to the taker's hand hidden first, then animated from
                // the widow area into that hand. showAllCards makes them visible only in the end
                // callback.
                cardsView.addCardsHidden(hideWidowData.getCards());
                mGameLayoutHelper.mGameController.setEnabled(false);
                mAnimator.showAnimation(
                        Animator.ANIMATION_TAKE_CARD,
                        mGameLayoutHelper.mGameController.getAnimationSource(GameController.ViewType.WIDOW),
                        cardsView,
                        mAnimator.newEventHandler()
                                .setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        cardsView.showAllCards();
                                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                        mGameLayoutHelper.mGameController.setEnabled(true);
                                        MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                                    }
                                }),
                        hideWidowData.getCards().listAsc()
                );
                break;
            case SELECT_DISCARD:
                // The layout marks the discard selection before the controller is told about it.
                mGameLayoutHelper.selectDiscard(ServiceEvent.SELECT_DISCARD.getValue(data));
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case HIDE_DISCARD:
                // The cards disappear from the widow area toward the controller view. The end
                // callback hands over the event and asks the service to continue.
                PlayerTurnData hideDiscardData = ServiceEvent.HIDE_DISCARD.getValue(data);
                mGameLayoutHelper.mGameController.setEnabled(false);
                mAnimator.showAnimation(
                        Animator.ANIMATION_CARD_DISAPPEARANCE,
                        mGameLayoutHelper.mGameController.getAnimationSource(GameController.ViewType.WIDOW),
                        mGameLayoutHelper.mGameController,
                        mAnimator.newEventHandler()
                                .setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                        mGameLayoutHelper.mGameController.setEnabled(true);
                                        MessageUtils.broadcast(ServiceEvent.LOCAL_CONTINUE_GAME);
                                    }
                                }),
                        hideDiscardData.getCards().listAsc()
                );
                break;
            case SHOW_DISCARD:
                final PlayerTurnData discardData =
                        ServiceEvent.SHOW_DISCARD.getValue(data);

                // This is the same shortcut as for SHOW_CARD. If the widow view is already the
                // animation target and holds the same cards, the controller gets the event without
                // an animation.
                AnimationProvider<Card> currentTarget = mGameLayoutHelper.mGameController.getCurrentAnimationTarget();
                if (currentTarget instanceof WidowView) {
                    WidowView widowView = (WidowView) currentTarget;
                    if (widowView.containsSameCards(discardData.getCards().listAsc(), true)) {
                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                        break;
                    }
                }

                final CardView discardCardsView = mGameLayoutHelper.mCardsViews.get(discardData.playerType);
                mGameLayoutHelper.mGameController.setEnabled(false);
                mGameLayoutHelper.mGameController.dispatchAction(ServiceEvent.LOCAL_SHOW_DISCARD, data);
                mAnimator.showAnimation(
                        Animator.ANIMATION_DRAW_CARD,
                        discardCardsView,
                        mGameLayoutHelper.mGameController.getAnimationTarget(GameController.ViewType.WIDOW),
                        mAnimator.newEventHandler()
                                .setOnStart(new ProtectedRunnable() {
                                    @Override
                                    protected void onRun() {
                                        // The discarded cards leave the hand when the animation
                                        // starts.
                                        discardCardsView.removeCards(discardData.getCards());
                                    }
                                })
                                .setOnEnd(new ProtectedRunnable() {
                                    @Override
                                    public void onRun() {
                                        // This end callback does not broadcast
                                        // LOCAL_CONTINUE_GAME.
                                        mGameLayoutHelper.mGameController.dispatchAction(event, data);
                                        mGameLayoutHelper.mGameController.setEnabled(true);
                                    }
                                }),
                        discardData.getCards().listAsc()
                );
                break;
            case SELECT_CARD:
                mGameLayoutHelper.selectCard(ServiceEvent.SELECT_CARD.getValue(data));
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case END_SELECT:
                // The selection is cleared before the controller is told, and then the game
                // continues.
                mGameLayoutHelper.cancelSelection();
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                continueGame();
                break;
            case SELECT_BID:
            case SELECT_WHIST:
            case SELECT_CONTRACT:
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case LOCAL_SHOW_DISCARD:
            case LOCAL_SHOW_CARD:
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case SHOW_BID:
                PlayerTurnData bidTurnData = ServiceEvent.SHOW_BID.getValue(data);
                // The name view shows the bid together with the payload's raspas level before the
                // controller gets the event.
                mGameLayoutHelper.mPlayerNameViews.get(bidTurnData.playerType).setBid(bidTurnData.getBid(), bidTurnData.getRaspasLevel());
                mGameLayoutHelper.mGameController.dispatchAction(event, data);
                break;
            case LOCAL_SHOW_BID:
                // bidTurnData is the variable declared in the SHOW_BID case, because all switch
                // cases share one scope. The SHOW_BID accessor reads the payload, so
                // LOCAL_SHOW_BID must carry the same PlayerTurnData type. The controller is not
                // told here.
                bidTurnData = ServiceEvent.SHOW_BID.getValue(data);
                mGameLayoutHelper.mPlayerNameViews.get(bidTurnData.playerType).setBid(bidTurnData.getBid(), bidTurnData.getRaspasLevel());
                break;
            case SHOW_WHIST:
                PlayerTurnData whistTurnData = ServiceEvent.SHOW_WHIST.getValue(data);
                // Only the name view is updated; the controller does not receive SHOW_WHIST.
                mGameLayoutHelper.mPlayerNameViews.get(whistTurnData.playerType).setWhist(whistTurnData.getWhist());
                break;
            case NOTIFY_MISERE:
                PlayerMisereData misereData = ServiceEvent.NOTIFY_MISERE.getValue(data);
                // A null payload leaves playerType null, so a helper view with a set player type
                // is hidden. The view matching the misere player shows the payload's player cards
                // and filter cards.
                PlayerType playerType = null;
                if (misereData != null) {
                    playerType = misereData.playerType;
                }
                for (CardsHelperView helperView : mGameLayoutHelper.mHelperViews) {
                    if (helperView.getPlayerType() == playerType) {
                        helperView.show(misereData.playerCards, misereData.filterCards);
                        helperView.setVisibility(View.VISIBLE);
                    } else {
                        helperView.setVisibility(View.INVISIBLE);
                    }
                }
                // The ad is placed again because showPlayerAd avoids hands whose misere helper is
                // visible.
                showPlayerAd();
                continueGame();
                break;
            case NOTIFY_COMPUTER_OFFER:
                ComputerOfferData offerData = ServiceEvent.NOTIFY_COMPUTER_OFFER.getValue(data);
                String message = null;
                // CLOSE clears the display. SHOW picks the text by offer type, inserting the count
                // for a specific number of tricks. An unknown type leaves message null, so nothing
                // is shown.
                switch (offerData.action) {
                    case EventConsts.COMPUTER_OFFER_CLOSE:
                        mGameLayoutHelper.showComputerOffer(null, "");
                        break;
                    case EventConsts.COMPUTER_OFFER_SHOW:
                        switch (offerData.type) {
                            case EventConsts.COMPUTER_OFFER_SPECIFIC:
                                message = mActivity.getString(R.string.offer_taking, offerData.count);
                                break;
                            case EventConsts.COMPUTER_OFFER_NO_MORE_TRICKS:
                                message = mActivity.getString(R.string.offer_no_more_my_tricks);
                                break;
                            case EventConsts.COMPUTER_OFFER_REST_TRICKS:
                                message = mActivity.getString(R.string.offer_rest_tricks_are_mine);
                                break;
                        }
                        if (message != null) {
                            // After the user chose to skip, the offer is never shown. These three
                            // broadcasts hide it, cancel the pending animations and then accept
                            // it, in that order.
                            if (mSkipRound) {
                                MessageUtils.broadcast(ServiceEvent.LOCAL_HIDE_COMPUTER_OFFER);
                                MessageUtils.broadcast(ServiceEvent.LOCAL_CANCEL_DELAYED_EVENTS);
                                MessageUtils.broadcast(ServiceEvent.LOCAL_COMPUTER_OFFER, EventConsts.COMPUTER_OFFER_ACCEPT);
                            } else {
                                mGameLayoutHelper.showComputerOffer(offerData.playerType, message);
                            }
                        }
                        break;
                }
                break;

            case UPDATE_GAME_MESSAGE:
                // message is the variable declared in the NOTIFY_COMPUTER_OFFER case, because
                // switch cases share one scope. It is assigned here before use.
                message = ServiceEvent.UPDATE_GAME_MESSAGE.getValue(data);
                mGameLayoutHelper.mGameMessage.setText(message);
                continueGame();
                break;
        }
    }

    private void dispatchProgress(ProgressData data) {
        mGameLayoutHelper.dispatchProgress(data);
    }

    // Builds a new EnumSet on each call, so callers can change it without affecting others. In
    // dispatchAction, every type here except SHOW_TRICK either starts an Animator animation, ends
    // the deal or game, or calls continueGame.
    static Set<ServiceEventType> getStopEvents() {
        return EnumSet.of(
                ServiceEventType.SHOW_WIDOW, ServiceEventType.HIDE_WIDOW,
                ServiceEventType.SHOW_DISCARD, ServiceEventType.HIDE_DISCARD,
                ServiceEventType.SHOW_CARD, ServiceEventType.SHOW_TRICK, ServiceEventType.HIDE_TRICK,
                ServiceEventType.SHOW_FINAL, ServiceEventType.SHOW_GAME_OVER,
                ServiceEventType.END_SELECT, ServiceEventType.UPDATE_GAME_STATE,
                ServiceEventType.UPDATE_GAME_MESSAGE, ServiceEventType.NOTIFY_MISERE
        );
    }
}
