/*
 * Runs the card game engine inherited from Game on behalf of an Android UI service and turns each
 * engine notification into UI events. The engine calls onNotification at every stage and step, and
 * performServiceNotification queues the matching Events in the shared mEventGroup. continueGame
 * and nextDeal first flush any pending events, then internalContinueGame steps the engine until a
 * human turn needs input or a broadcast asks it to pause. Human replies come back through makeTurn
 * and are accepted only with the turn code of the latest request. Offers, progress reporting, the
 * one-time library load and save/restore of metadata and the trick agreement are handled by the
 * inner classes and the serialization hooks.
 */
package com.fendezo.ui.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Hand;
import com.fendezo.core.base.Trick;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.ICardSet;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.Game;
import com.fendezo.core.game.GameHelper;
import com.fendezo.core.game.PlayerStatus;
import com.fendezo.core.game.PlayerType;
import com.fendezo.core.game.Rule;
import com.fendezo.core.game.Stage;
import com.fendezo.core.game.TrickAgreement;
import com.fendezo.core.game.history.PortableDealHistory;
import com.fendezo.core.game.interfaces.DealFactory;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GamePlayerState;
import com.fendezo.core.game.interfaces.OfferManager;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.library.RandomDealer;
import com.fendezo.core.optional.DelphiRandom;
import com.fendezo.core.optional.LookLibrary;
import com.fendezo.core.optional.LookLibraryLoader;
import com.fendezo.core.optional.MersenneTwisterFast;
import com.fendezo.core.optional.RandomAdapter;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameWriter;
import com.fendezo.ui.service.data.ComputerOfferData;
import com.fendezo.ui.service.data.GameStateData;
import com.fendezo.ui.service.data.HistoryData;
import com.fendezo.ui.service.data.InitGameData;
import com.fendezo.ui.service.data.Metadata;
import com.fendezo.ui.service.data.OfferData;
import com.fendezo.ui.service.data.PlayerData;
import com.fendezo.ui.service.data.PlayerMisereData;
import com.fendezo.ui.service.data.PlayerTurnData;
import com.fendezo.ui.service.data.PlayerTurnParams;
import com.fendezo.ui.service.data.PoolData;
import com.fendezo.ui.service.data.ProgressData;
import com.fendezo.ui.service.data.TrickData;
import com.fendezo.ui.service.messages.Event;
import com.fendezo.ui.service.messages.EventConsts;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventGroup;
import com.fendezo.ui.service.messages.ServiceEventType;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ServiceGame extends Game {
  private static final String TAG = "ServiceGame";

  private static final boolean LOG = false;

  private static final String METADATA = "Metadata";
  private static final String TRICK_AGREEMENT = "TrickAgreement";

  /**
   * Queue of events built by the notify methods and sent in batches. Callers treat a true result
   * from broadcast() as a signal to stop stepping the engine and wait.
   */
  private final transient ServiceEventGroup mEventGroup = new ServiceEventGroup();

  private final Metadata mMetadata = new Metadata();
  /**
   * Filled for every PlayerType in the constructor, so get(playerType) returns a Metadata for any
   * valid type.
   */
  private final Map<PlayerType, Metadata> mPlayerMetadata = new EnumMap<PlayerType, Metadata>(PlayerType.class);

  /**
   * Package-private so the owning service can raise its stop flag, which aborts computer thinking
   * and the library load.
   */
  final LocalProgressNotifier mProgressNotifier;
  private final TurnDelayHelper mTurnDelayHelper;
  private final Random mRandom;

  /**
   * Incremented by newTurnParams for each selection request. makeTurn rejects any reply whose code
   * differs, so stale replies to older requests are dropped.
   */
  private transient int mTurnCode;
  /**
   * Set when a selection request is broadcast and cleared by the first matching makeTurn, so a
   * duplicate reply with the same code is ignored.
   */
  private transient boolean mTurnsAccepted;
  private boolean mIsFullVersion;
  /**
   * Set when an AFTER_TRICK step is reached inside internalContinueGame and returned by
   * continueGame.
   */
  private boolean mSaveGameFlag;
  private boolean mCoreInitialized;

  /**
   * Last progress value sent to the UI. START_PROGRESS resets it at each BEFORE_TURN, and
   * STOP_PROGRESS (-1) hides the indicator.
   */
  private transient int mProgress;

  private static final int START_PROGRESS = 0;
  private static final int STOP_PROGRESS = -1;

  /**
   * Selectors for notifyCard: the trick's turn0 card, or the card most recently added to the
   * current trick.
   */
  private static final int ZERO_TRICK_CARD = 1;
  private static final int LAST_TRICK_CARD = 2;

  public ServiceGame(Conventions conventions, int gameLimit) {
    // The engine gets its own DelphiRandom. mRandom below is used only to jitter the progress
    // shown after computer turns.
    super(conventions, Rule.STANDARD, gameLimit, new DelphiRandom());

    for (PlayerType playerType : PlayerType.values()) {
      mPlayerMetadata.put(playerType, new Metadata());
    }

    mProgressNotifier = new LocalProgressNotifier();
    mTurnDelayHelper = new TurnDelayHelper();
    mRandom = new Random();
  }

  // NOTIFICATIONS

  @Override
  protected void onNotification() {
    // The base handling runs first, so stage and step already hold their new values when they are
    // read for the service events.
    super.onNotification();

    performServiceNotification(getStage(), getStep());
  }

  @Override
  protected void onStageChanged(Stage prevStage, Stage nextStage) {
    // Enum order is used as the order of stages. When the next stage is declared earlier than the
    // previous one, events queued for the old stage are dropped, and the pool is resent so the
    // scores shown are current.
    if (nextStage != null && prevStage != null && prevStage.compareTo(nextStage) > 0) {
      // Stage went back, clear pending events and notify pool
      mEventGroup.clear();
      mEventGroup.add(notifyPool());
    }
  }

  /**
   * Returns the player's current cards. While the declarer of a non-pass contract is discarding,
   * the widow is added from BEFORE_TURN through AFTER_TURN, so the UI shows the cards the declarer
   * is choosing the discard from.
   */
  private CardSet getPlayerCards(GamePlayer player) {
    CardSet cardSet = GameHelper.getCurrentCards(player);

    if (player == getGameState().getDeclarer()
        && getGameState().getContract() != Bid.BID_PASS
        && getStage() == Stage.DISCARD
        && getStep().compareTo(Stage.Step.BEFORE_TURN) >= 0
        && getStep().compareTo(Stage.Step.AFTER_TURN) <= 0) {
      // Step from BEFORE_TURN through AFTER_TURN
      cardSet.add(getGameState().getDeal().widow);
    }

    return cardSet;
  }

  // State

  private Event notifyStateUpdate() {
    // No deal or stage yet, so there is nothing to describe. The null result is passed to
    // mEventGroup.add like the other notify results.
    if (getGameState() == null || getGameState().getDeal() == null || getStage() == null) {
      return null;
    }

    GameStateData data = new GameStateData(canSkipRound());
    GamePlayer currPlayer = getCurrentPlayer();

    // The all-passes level is sent only for a pass contract. From CONTRACT onward it is computed
    // unconditionally, and before that raspasLevel(false) returns 0 because the stage is still
    // before PLAY.
    data.setStage(getStage())
        .setHand1(getGameState().getDeal().hand1)
        .setCurrentPlayer(currPlayer != null ? currPlayer.getType() : null)
        .setAllPassesLevel(getGameState().getContract() == Bid.BID_PASS ? raspasLevel(getStage().compareTo(Stage.CONTRACT) >= 0) : 0)
        .setContract(getGameState().getContract());

    for (PlayerType playerType : PlayerType.values()) {
      GameStateData.PlayerStateData playerState = data.getPlayerState(playerType);

      GamePlayer player = getPlayer(playerType);
      GamePlayerState playerGameState = player.getState();

      playerState.setBid(playerGameState.getLastBid())
          .setWhist(playerGameState.getLastWhist())
          .setCards(getStage().compareTo(Stage.FINAL) >= 0 ? GameHelper.getPlayingCards(player) : getPlayerCards(player))
          .setTrickCount(GameHelper.getTrickAccount(player))
          .setOpen(playerType == PlayerType.BOTTOM || getStage().compareTo(Stage.FINAL) >= 0 || GameHelper.isPlayerOpen(player))
          .setStatus(GameHelper.getPlayerStatus(player));
    }

    return MessageUtils.getEvent(ServiceEvent.UPDATE_GAME_STATE, data);
  }

  private String formatGameMessage(int message, Object... args) {
    // message is a string resource id; args fill its format placeholders.
    return PrefApplication.getLocalizedResources().getString(message, args);
  }

  private Event notifyGameMessage(int message) {
    return notifyGameMessage(formatGameMessage(message));
  }

  private Event notifyGameMessage(String message) {
    return MessageUtils.getEvent(ServiceEvent.UPDATE_GAME_MESSAGE, message);
  }

  private Event notifyTurnMessage(Stage stage, Stage.Step step) {
    // Turn prompts are shown only as a turn begins or is being made, not after it.
    if (step != Stage.Step.BEFORE_TURN && step != Stage.Step.MAKE_TURN) {
      return null;
    }

    GamePlayer player = getCurrentPlayer();
    // For a human turn, the prompt asks for the action of the current stage. Stages without a
    // prompt give no message.
    if (isHumanTurn(player)) {
      switch (stage) {
        case BID:
          return notifyGameMessage(R.string.select_bid);
        case DISCARD:
          return notifyGameMessage(R.string.select_discard);
        case CONTRACT:
          return notifyGameMessage(R.string.select_contract);
        case WHIST:
          return notifyGameMessage(R.string.make_your_choice);
        case PLAY:
          return notifyGameMessage(R.string.make_turn);
      }

      return null;
    }

    // Not a human turn: names whose turn it is. This includes BOTTOM when BOTTOM is a dummy or
    // whist play is automatic, because isHumanTurn is then false for it.
    if (player != null) {
      switch (player.getType()) {
        case LEFT:
          return notifyGameMessage(R.string.left_turn);
        case RIGHT:
          return notifyGameMessage(R.string.right_turn);
        case BOTTOM:
          return notifyGameMessage(R.string.bottom_turn);
      }
    }

    return null;
  }

  // Player's turns

  private Event notifyBid() {
    // Relies on a current player. In BID this is reached only at AFTER_TURN, where the engine
    // keeps the bidder as current.
    PlayerTurnData data = newTurnData()
        .setBid(getCurrentPlayer().getState().getLastBid(), raspasLevel(false));
    return MessageUtils.getEvent(ServiceEvent.SHOW_BID, data);
  }

  private Event notifyHideWidow() {
    PlayerTurnData data = newTurnData()
        .setCards(getGameState().getDeal().widow)
        .setOpen(true);
    return MessageUtils.getEvent(ServiceEvent.HIDE_WIDOW, data);
  }

  private Event notifyDiscard() {
    PlayerTurnData data = newTurnData()
        .setCards(getGameState().getDiscard())
        .setOpen(getCurrentPlayer().getType() == PlayerType.BOTTOM);
    return MessageUtils.getEvent(ServiceEvent.SHOW_DISCARD, data);
  }

  private Event notifyHideDiscard() {
    PlayerTurnData data = newTurnData()
        .setCards(getGameState().getDiscard())
        .setOpen(getCurrentPlayer().getType() == PlayerType.BOTTOM);
    return MessageUtils.getEvent(ServiceEvent.HIDE_DISCARD, data);
  }

  private Event notifyHideTrick() {
    Trick trick = GameHelper.getCurrentTrick(this);
    // The trick winner is computed with the contract's trump. -1 marks data that is not a reply to
    // a selection request.
    PlayerTurnData data = new PlayerTurnData(trick.trickWinner(getGameState().getContract().trump), -1L)
        .setCards(GameHelper.getCurrentTrick(this).toCardSet());
    data.canSkipRound = canSkipRound();
    return MessageUtils.getEvent(ServiceEvent.HIDE_TRICK, data);
  }

  private Event notifyWhist() {
    PlayerTurnData data = newTurnData().setWhist(getCurrentPlayer().getState().getLastWhist());
    return MessageUtils.getEvent(ServiceEvent.SHOW_WHIST, data);
  }

  private Event notifyPool() {
    PoolData data = newPoolData();
    return MessageUtils.getEvent(ServiceEvent.NOTIFY_POOL, data);
  }

  /**
   * ZERO_TRICK_CARD yields an event only when the trick's turn0 is a real card. LAST_TRICK_CARD
   * always yields the latest card. Any other index returns null.
   */
  private Event notifyCard(int cardIndex) {
    switch (cardIndex) {
      case ZERO_TRICK_CARD: {
        Card card = GameHelper.getCurrentTrick(this).turn0();
        if (card != Card.NONE) {
          PlayerTurnData data = new PlayerTurnData()
              .setOpen(true)
              .setCard(card);
          return MessageUtils.getEvent(ServiceEvent.SHOW_CARD, data);
        }
        break;
      }
      case LAST_TRICK_CARD: {
        PlayerTurnData data = newTurnData()
            .setCard(GameHelper.getCurrentTrick(this).last());
        data.canSkipRound = canSkipRound();
        return MessageUtils.getEvent(ServiceEvent.SHOW_CARD, data);
      }
    }

    return null;
  }

  /**
   * Maps each stage and step pair to the events queued for the UI. Pairs not listed add nothing.
   * The second switch applies to every stage: progress restarts at BEFORE_TURN, is hidden at
   * MAKE_TURN, and AFTER_TRICK requests a save.
   */
  private void performServiceNotification(Stage stage, Stage.Step step) {
    switch (stage) {
      case BID:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyHistory());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyTurnMessage(stage, step));
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyBid());
            break;
        }
        break;

      case DISCARD:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyWidow());
            mEventGroup.add(notifyHistory());
            // Order matters: the state, the open widow and the history are queued before the widow
            // is hidden again.
            mEventGroup.add(notifyHideWidow());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyTurnMessage(stage, step));
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyDiscard());
            mEventGroup.add(notifyHideDiscard());
            break;
        }
        break;

      case CONTRACT:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyHistory());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyTurnMessage(stage, step));
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyBid());
            break;
        }
        break;

      case WHIST:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyHistory());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyTurnMessage(stage, step));
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyWhist());
            break;
        }
        break;

      case PLAY:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyHistory());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyMisere());
            mEventGroup.add(notifyTurnMessage(stage, step));
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyCard(LAST_TRICK_CARD));
            // Once the last card fills the trick, the whole trick is shown before AFTER_TRICK
            // hides it.
            if (GameHelper.getCurrentTrick(this).isFull()) {
              mEventGroup.add(notifyCurrentTrick());
            }
            break;
          case BEFORE_TRICK:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyHistory());
            // The previous trick is cleared before the new trick's turn0 card, if any, is drawn.
            mEventGroup.add(ServiceEvent.CLEAR_TRICK);
            mEventGroup.add(notifyCard(ZERO_TRICK_CARD));
            break;
          case AFTER_TRICK:
            mEventGroup.add(notifyStateUpdate());
            mEventGroup.add(notifyHideTrick());
            break;
        }
        break;

      case FINAL:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(ServiceEvent.END_SELECT);
            mEventGroup.add(notifyMisere());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            break;
          case AFTER_TURN:
            mEventGroup.add(notifyPool());
            mEventGroup.add(notifyHistory());
            // notifyFinal adds its events straight into the group, including cancelling a pending
            // computer offer.
            notifyFinal(mEventGroup);
            break;
        }
        break;

      case OVER:
        switch (step) {
          case BEFORE_STAGE:
            mEventGroup.add(notifyHistory());
            break;
          case BEFORE_TURN:
            mEventGroup.add(notifyStateUpdate());
            break;
          case AFTER_TURN:
            notifyFinished(mEventGroup);
            break;
        }
        break;
    }

    switch (step) {
      case BEFORE_TURN:
        processProgress(START_PROGRESS);
        break;
      case AFTER_TRICK:
        // Reported by continueGame() as a request to save the game
        mSaveGameFlag = true;
        break;
      case MAKE_TURN:
        processProgress(STOP_PROGRESS);
        break;
    }
  }

  /**
   * Reports a trick offer made by a computer hand. Offers by BOTTOM's own hand are not shown here.
   * The offer counts as "no more tricks" when believing does not exceed the tricks already taken,
   * and as "the rest" when it reaches taken tricks plus those left. Example: 3 tricks taken at
   * trick number 6 gives 3 + 11 - 6 = 8, so believing 8 or more means the rest, 3 or less means
   * none, and 5 is a specific offer.
   */
  private void notifyComputerOffer() {
    TrickAgreement trickAgreement = getOfferManager().getTrickAgreement();
    Hand believer = trickAgreement.getBeliever();

    if (believer != null && believer != GameHelper.getPlayerHand(getPlayer(PlayerType.BOTTOM))) {
      int believing = trickAgreement.getBelieving();

      GamePlayer player = GameHelper.getPlayerByHand(getGameState(), believer);
      ComputerOfferData data;

      if (believing <= GameHelper.getTrickCount(player)) {
        data = ComputerOfferData.forGeneralOffer(player.getType(), EventConsts.COMPUTER_OFFER_NO_MORE_TRICKS);
      } else if (believing >= GameHelper.getTrickCount(player) + 11 - getGameState().getCurrentTrickNumber()) {
        data = ComputerOfferData.forGeneralOffer(player.getType(), EventConsts.COMPUTER_OFFER_REST_TRICKS);
      } else {
        data = ComputerOfferData.forSpecificOffer(player.getType(), EventConsts.COMPUTER_OFFER_SPECIFIC, believing);
      }

      mEventGroup.add(notifyMisere());
      mEventGroup.add(ServiceEvent.NOTIFY_COMPUTER_OFFER, data);
    }
  }

  /**
   * Values above 100 are clamped to 100, and an unchanged value is ignored. A positive value below
   * the current one is dropped, so progress only grows within a turn. Example: at 40, a 30 is
   * ignored, but 0 or -1 always goes through.
   */
  private void processProgress(int progress) {
    if (progress > 100) {
      progress = 100;
    }

    int oldProgress = mProgress;

    if (oldProgress == progress) {
      return;
    }

    if (progress > 0 && progress < oldProgress) {
      return;
    }

    mProgress = progress;

    boolean stop = progress == STOP_PROGRESS;

    // Outside BID to PLAY, or from AFTER_TRICK on, a zero progress without a player is broadcast
    // first.
    if (!stop && (getStage().compareTo(Stage.BID) < 0 ||
        getStage().compareTo(Stage.PLAY) > 0 ||
        getStep().compareTo(Stage.Step.AFTER_TRICK) >= 0)) {
      MessageUtils.broadcast(ServiceEvent.PROGRESS_PLAYER, new ProgressData(0));
    }

    GamePlayer mp = getCurrentPlayer();
    if (!stop && mp != null && !isHumanTurn(mp)) {
      // A dummy's turn is attributed to its partner, whose decision it reflects.
      if (GameHelper.getPlayerStatus(mp) == PlayerStatus.DUMMY) {
        mp = GameHelper.getPartner(mp);
      }

      MessageUtils.broadcast(ServiceEvent.PROGRESS_PLAYER, new ProgressData(mp.getType(), progress));
    } else {
      MessageUtils.broadcast(ServiceEvent.PROGRESS_PLAYER, new ProgressData(0));
    }
  }

  // Misere

  private void misereFilterCards(CardSet filterCards, CardSet playerCards, Trick trick) {
    CardSet trickCards = trick.toCardSet();

    if (CardSet.common(trickCards, playerCards).count() > 0 &&
        CardSet.common(CardSet.ofSuit(trick.turn1().suit), trickCards, playerCards).count() == 0)
      filterCards.add(CardSet.ofSuit(trick.turn1().suit));
  }

  // Turn

  private boolean isHumanTurn(GamePlayer player) {
    if (player == null) {
      return false;
    }

    if (getStage() == Stage.PLAY && getGameState().getContract() == Bid.BID_PASS) {
      return !player.isComputer();
    }

    if (getStage() == Stage.PLAY && GameHelper.isGameOpen(this)
        && getGameState().getDeclarer().isComputer()
        && GameHelper.getPlayerStatus(player) == PlayerStatus.NONE) {
      return !getConventions().autoWhistControl;
    }

    GamePlayer partner = GameHelper.getPartner(player);

    return ((!player.isComputer() && GameHelper.getPlayerStatus(player) != PlayerStatus.DUMMY)
        || (getStage() == Stage.PLAY && GameHelper.isPlayerOpen(player) && !partner.isComputer()
        && GameHelper.getPlayerStatus(partner) != PlayerStatus.DUMMY));
  }

  boolean broadcastPendingEvent() {
    return mEventGroup.broadcast();
  }

  /**
   * Pending events take priority. The engine advances only when the flush does not ask to pause.
   */
  void nextDeal() {
    if (broadcastPendingEvent()) {
      return;
    }

    internalContinueGame();
  }

  /**
   * Returns true only if stepping passed an AFTER_TRICK step, telling the caller to save. Stepping
   * beyond FINAL's AFTER_TURN is left to nextDeal, so the final screen stays up.
   */
  boolean continueGame() {
    if (broadcastPendingEvent()) {
      return false;
    }

    if (getStage() == Stage.FINAL && getStep().compareTo(Stage.Step.AFTER_TURN) >= 0) {
      return false;
    }

    mSaveGameFlag = false;
    internalContinueGame();
    return mSaveGameFlag;
  }

  private void internalContinueGame() {
    // Loops step by step until a human selection is requested, a broadcast asks to pause, the game
    // ends, or the stop flag is raised.
    for (; ; ) {
      if (getStep() == Stage.Step.MAKE_TURN) {
        GamePlayer player = getCurrentPlayer();

        if (isHumanTurn(player)) {
          boolean added = false;

          switch (getStage()) {
            case BID:
              mEventGroup.add(ServiceEvent.SELECT_BID,
                  newTurnParams()
                      .setValidBids(getReferee().validBids())
                      .setRaspasLevel(getGameState().getContract() == Bid.BID_PASS ? raspasLevel(true) : 0)
                      .setCards(GameHelper.getCurrentCards(player)));
              added = true;
              break;
            case DISCARD:
              mEventGroup.add(ServiceEvent.SELECT_DISCARD,
                  newTurnParams().setCards(getGameState().getDeal().widow));
              added = true;
              break;
            case CONTRACT:
              mEventGroup.add(ServiceEvent.SELECT_CONTRACT,
                  newTurnParams()
                      .setValidBids(getReferee().validContracts())
                      .setCards(GameHelper.getCurrentCards(player)));
              added = true;
              break;
            case WHIST:
              mEventGroup.add(ServiceEvent.SELECT_WHIST,
                  newTurnParams().setValidWhists(getReferee().validWhists()));
              added = true;
              break;
            case PLAY: {
              CardSet cardSet = GameHelper.getValidTurnCards(player);

              // A single legal card is not offered for selection. The loop falls through to
              // nextStep without a human reply.
              if (cardSet.count() == 1) {
                break;
              }

              mEventGroup.add(ServiceEvent.SELECT_CARD,
                  newTurnParams()
                      .setCards(cardSet)
                      .setOffersAvailable(areOffersAvailable()));
              added = true;
              break;
            }
          }

          // Only after the request is broadcast is a reply accepted. The loop then exits to wait
          // for makeTurn.
          if (added) {
            mTurnsAccepted = true;
            mEventGroup.broadcast();
            break;
          }
        }
      }

      try {
        if (!nextStep()) {
          notifyFinished(mEventGroup);
          break;
        }
      } catch (StopGameException e) {
        e.printStackTrace();
        return;
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
        return;
      }

      if (mEventGroup.broadcast()) {
        break;
      }

      // Checked after each step so a stop request between steps ends the loop without stepping
      // further.
      if (mProgressNotifier.stop) {
        return;
      }
    }

    processProgress(STOP_PROGRESS);
  }

  /**
   * Applies a human reply. The turn code must match the latest request, and mTurnsAccepted is
   * cleared first, so a reply is used at most once. The stage decides which field of the data is
   * the move. Stages without human moves are ignored after END_SELECT is queued.
   */
  void makeTurn(PlayerTurnData playerTurnData) {
    long turnCode = playerTurnData.turnCode;

    if (mTurnsAccepted && mTurnCode == turnCode) {
      mTurnsAccepted = false;
    } else {
      return;
    }

    mEventGroup.add(ServiceEvent.END_SELECT);

    Object turn = null;

    switch (getStage()) {
      case BID:
        turn = playerTurnData.getBid();
        break;
      case DISCARD:
        turn = playerTurnData.getCards();
        break;
      case CONTRACT:
        turn = playerTurnData.getBid();
        break;
      case WHIST:
        turn = playerTurnData.getWhist();
        break;
      case PLAY:
        turn = playerTurnData.getCard();
        break;
      default:
        return;
    }

    try {
      if (nextStep(turn)) {
        continueGame();
      }
    } catch (InvalidTurnException e) {
      e.printStackTrace();

      internalContinueGame();
    } catch (StopGameException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
    }
  }

  // Data

  private PoolData newPoolData() {
    PoolData data = new PoolData(getConventions().gameStyle, getGameLimit());
    for (PlayerType playerType : PlayerType.values()) {
      GamePlayer player = getPlayer(playerType);
      data.setScore(player.getType(), player.getState().getScores());
    }
    return data;
  }

  /**
   * turn0 is stored without a player. Turns 1 up to fullCount() - 1 are assigned starting at
   * firstPlayerType and advancing with next(), one player per turn.
   */
  private TrickData newTrickData(Trick trick) {
    TrickData data = new TrickData();

    if (trick != null) {
      data.setTrick(null, trick.turn0());

      PlayerType turnPlayerType = trick.firstPlayerType;
      for (int i = 1; i < trick.fullCount(); ++i) {
        data.setTrick(turnPlayerType, trick.turn(i));
        turnPlayerType = turnPlayerType.next();
      }
    }

    return data;
  }

  private PlayerTurnData newTurnData() {
    GamePlayer player = getCurrentPlayer();
    // Turn code -1 marks event data rather than a selection request. Cards are shown face up for a
    // human or an open player.
    return player != null ?
        new PlayerTurnData(player.getType(), -1L)
            .setOpen(!player.isComputer() || GameHelper.isPlayerOpen(player))
        : new PlayerTurnData();
  }

  private PlayerTurnParams newTurnParams() {
    // Requires a current player. The partner's type is included only when the partner's cards are
    // open, so the UI can offer those cards too.
    GamePlayer partner = GameHelper.getPartner(getCurrentPlayer());

    PlayerType partnerType = partner != null && GameHelper.isPlayerOpen(partner) ?
        partner.getType() : null;

    mTurnCode++;
    return new PlayerTurnParams(getCurrentPlayer().getType(), partnerType, mTurnCode);
  }

  // Player's turn data

  private Event notifyWidow() {
    PlayerTurnData data = newTurnData().setCards(getGameState().getDeal().widow).setOpen(true);
    return MessageUtils.getEvent(ServiceEvent.SHOW_WIDOW, data);
  }

  /**
   * Builds the information shown about a closed misère declarer who is not BOTTOM. playerCards is
   * the declarer's dealt hand plus the widow and the discard. filterCards is every played card
   * plus each lead suit the declarer failed to follow. In other cases the event is still sent,
   * with null data.
   */
  private Event notifyMisere() {
    PlayerMisereData data = null;
    GamePlayer declarer = getGameState().getDeclarer();

    if (getStage() == Stage.PLAY
        && getGameState().getContract().isMisere()
        && declarer.getType() != PlayerType.BOTTOM
        && !GameHelper.isPlayerOpen(declarer)) {
      data = new PlayerMisereData(declarer.getType());

      Deal deal = getGameState().getDeal();
      CardSet playerCards = new CardSet(deal.get(declarer.getType()));
      playerCards.add(deal.widow, getGameState().getDiscard());

      CardSet filterCards = new CardSet(GameHelper.getPlayedCards(getGameState(), GameHelper.ALL_TRICKS));

      // Checks completed tricks only. Example: at current trick number 4, tricks 1 to 3 are
      // examined.
      for (int trickNumber = 1, stopTrickNumber = getGameState().getCurrentTrickNumber() - 1;
           trickNumber <= stopTrickNumber;
           ++trickNumber) {
        misereFilterCards(filterCards, playerCards, getGameState().getTrickByNumber(trickNumber));
      }

      Trick trick = GameHelper.getCurrentTrick(this);
      // The current trick is checked only once it has a turn1 card, because the lead suit comes
      // from that card.
      if (trick != null && trick.turn1() != Card.NONE) {
        misereFilterCards(filterCards, playerCards, trick);
      }

      data.playerCards.replace(playerCards);
      data.filterCards.replace(filterCards);
    }

    return MessageUtils.getEvent(ServiceEvent.NOTIFY_MISERE, data);
  }

  private Event notifyCurrentTrick() {
    TrickData data = newTrickData(GameHelper.getCurrentTrick(this));
    data.canSkipRound = canSkipRound();
    return MessageUtils.getEvent(ServiceEvent.SHOW_TRICK, data);
  }

  /**
   * True only in PLAY when BOTTOM is a dummy, letting the UI skip ahead through tricks.
   */
  private boolean canSkipRound() {
    if (getStage() != Stage.PLAY) {
      return false;
    }

    return GameHelper.getPlayerStatus(getPlayer(PlayerType.BOTTOM)) == PlayerStatus.DUMMY;
  }

  private void notifyFinal(ServiceEventGroup group) {
    TrickAgreement trickAgreement = getOfferManager().getTrickAgreement();

    if (trickAgreement.getBeliever() != null
        && trickAgreement.getBeliever() != GameHelper.getPlayerHand(getPlayer(PlayerType.BOTTOM))) {
      // Cancel trick agreement with computer player.
      group.add(ServiceEvent.NOTIFY_COMPUTER_OFFER, ComputerOfferData.toCancelOffer());
    }

    PoolData data = newPoolData();

    String title;

    // In the Leningrad style, the pool left is three times the game size minus every player's
    // pool. Example: size 20 gives 60, and pools of 20, 15 and 10 leave 15. When nothing is left,
    // a conclusion title is used instead.
    if (data.gameStyle == Conventions.GameStyle.LENINGRAD) {
      int pool = data.gameSize * 3;

      for (PlayerType playerType : PlayerType.values()) {
        pool -= data.getScore(playerType).pool;
      }

      if (pool > 0) {
        title = formatGameMessage(R.string.pool_left_in_the_game, pool);
      } else {
        title = formatGameMessage(R.string.conclusion);
      }

      int delta = data.getScore(PlayerType.BOTTOM).whistDelta;
      if (delta != 0) {
        // Appends BOTTOM's whist delta with its sign, e.g. "(+12)". A zero delta is left out.
        title = String.format("%s (%+d)", title, delta);
      }
    } else {
      int delta = data.getScore(PlayerType.BOTTOM).whistDelta;
      // Other styles show BOTTOM's total and whist delta, both signed, e.g. "+34 (-6)".
      title = String.format("%+d (%+d)", data.getScore(PlayerType.BOTTOM).total, delta);
    }

    group.add(notifyGameMessage(title));
    group.add(ServiceEvent.SHOW_FINAL, data);
  }

  private void notifyFinished(ServiceEventGroup group) {
    String gameOverMessage = formatGameMessage(R.string.game_over);
    PoolData data = newPoolData();
    // Wins and losses get their own suffix, and a draw gets the draw text. Any other status adds
    // no suffix.
    int playerStatus = data.playerStatus(PlayerType.BOTTOM);

    if (playerStatus != EventConsts.PLAYER_DRAW) {
      switch (playerStatus) {
        case EventConsts.PLAYER_LOSES:
          gameOverMessage += formatGameMessage(R.string.game_over_lose);
          break;
        case EventConsts.PLAYER_WINS:
          gameOverMessage += formatGameMessage(R.string.game_over_win);
          break;
      }
    } else {
      gameOverMessage += formatGameMessage(R.string.game_over_draw);
    }

    group.add(notifyGameMessage(gameOverMessage));
    group.add(ServiceEvent.SHOW_GAME_OVER, data);
  }

  /**
   * Chooses what the history panel shows. Nothing before DISCARD or during the first trick of
   * all-pass play. Up to PLAY: the widow during trick 1, later the previous trick. After PLAY: the
   * full deal history in the full version when one exists, otherwise the discard, or the widow
   * when the discard is empty.
   */
  private Event notifyHistory() {
    if (getStage() == null || getStage().compareTo(Stage.DISCARD) < 0
        || (getStage() == Stage.PLAY && getGameState().getCurrentTrickNumber() <= 1
        && getGameState().getContract() == Bid.BID_PASS)) {
      return MessageUtils.getEvent(ServiceEvent.NOTIFY_HISTORY, new HistoryData(EventConsts.HISTORY_NOT_AVAILABLE));
    }

    HistoryData data;

    if (getStage().compareTo(Stage.PLAY) <= 0) {
      if (getGameState().getCurrentTrickNumber() <= 1) {
        data = new HistoryData(EventConsts.HISTORY_WIDOW)
            .setCardSet(getGameState().getDeal().widow);
      } else {
        Trick trick = getGameState().getTrickByNumber(getGameState().getCurrentTrickNumber() - 1);
        data = new HistoryData(EventConsts.HISTORY_LAST_TRICK)
            .setTrickData(newTrickData(trick));
      }
    } else {
      if (mIsFullVersion) {
        PortableDealHistory dealHistory = getLastDealHistory();
        if (dealHistory != null) {
          data = new HistoryData(16)
              .setFullHistory(dealHistory);
          return MessageUtils.getEvent(ServiceEvent.NOTIFY_HISTORY, data);
        }
      }
      int state = getGameState().getDiscard().isEmpty() ?
          16777218 :
          16777220;
      ICardSet cardSet = getGameState().getDiscard().isEmpty() ?
          getGameState().getDeal().widow :
          getGameState().getDiscard();
      data = new HistoryData(state).setCardSet(cardSet);
    }

    return MessageUtils.getEvent(ServiceEvent.NOTIFY_HISTORY, data);
  }

  // Metadata

  void putMetadata(Metadata metadata) {
    // Copies the values into the existing object, which is the one serialized by
    // onSerializeStaticData. null is ignored.
    if (metadata != null) {
      mMetadata.copyFrom(metadata);
    }
  }

  void putMetadata(PlayerType playerType, Metadata metadata) {
    if (metadata != null) {
      mPlayerMetadata.get(playerType).copyFrom(metadata);
    }
  }

  // Init

  private Event notifyInitGame() {
    // Includes each player's level and metadata, for every PlayerType.
    InitGameData data = new InitGameData(mMetadata);

    for (PlayerType playerType : PlayerType.values()) {
      data.setPlayerData(playerType, new PlayerData(getPlayerLevel(playerType), mPlayerMetadata.get(playerType)));
    }

    return MessageUtils.getEvent(ServiceEvent.INIT_GAME, data);
  }

  /**
   * Restarts and positions the engine at DEAL/SWITCH_TURN. Nothing is broadcast here, so the next
   * continueGame or initGame reports the new state.
   */
  void recreateGame() {
    startGame();

    try {
      nextStep(Stage.DEAL, Stage.Step.SWITCH_TURN);
    } catch (StopGameException e) {
      e.printStackTrace();
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
    }
  }

  /**
   * Loads the core library once, starts a game if none is initialized, and broadcasts a full
   * snapshot ending with INIT_GAME_FINISHED. Events queued after that broadcast stay pending until
   * the next continueGame or nextDeal flushes them.
   */
  void initGame() {
    if (!mCoreInitialized) {
      initCore();
    }

    if (!isInitialized()) {
      startGame();

      try {
        nextStep(Stage.DEAL, Stage.Step.SWITCH_TURN);
      } catch (StopGameException e) {
        e.printStackTrace();
        return;
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
        return;
      }
    }

    // setIgnoreStopEvents is on only for the snapshot broadcast below and is turned off right
    // after it.
    mEventGroup.setIgnoreStopEvents(true);

    mEventGroup.add(notifyInitGame());
    mEventGroup.add(notifyMisere());
    mEventGroup.add(notifyStateUpdate());
    mEventGroup.add(notifyTurnMessage(getStage(), getStep()));
    mEventGroup.add(notifyHistory());
    mEventGroup.add(notifyPool());

    switch (getStage()) {
      case STOPPED:
        break;
      case DEAL:
        break;
      case BID:
        break;
      case DISCARD:
        break;
      case CONTRACT:
        break;
      case WHIST:
        break;
      case PLAY: {
        Trick trick = GameHelper.getCurrentTrick(this);
        // A partly played trick belongs to the snapshot. A full one is queued after the snapshot,
        // below.
        if (trick != null && !trick.isFull()) {
          mEventGroup.add(notifyCurrentTrick());
        }
        break;
      }
      case FINAL:
        break;
      case OVER:
        break;
    }

    mEventGroup.add(ServiceEvent.INIT_GAME_FINISHED);
    mEventGroup.broadcast();
    mEventGroup.setIgnoreStopEvents(false);

    switch (getStage()) {
      case DEAL:
        break;
      case BID:
        break;
      case DISCARD:
        break;
      case CONTRACT:
        break;
      case WHIST:
        break;
      case PLAY:
        // Queued, not broadcast, so the full trick appears on the next flush, ahead of its
        // AFTER_TRICK hide.
        if (GameHelper.getCurrentTrick(this) != null && GameHelper.getCurrentTrick(this).isFull()) {
          mEventGroup.add(notifyCurrentTrick());
        }

        break;
      case FINAL:
        notifyFinal(mEventGroup);
        break;
      case OVER:
      case STOPPED:
        // A stopped or finished game shows the game-over screen again after restore.
        notifyFinished(mEventGroup);
        break;
    }
  }

  // Offer

  private boolean areOffersAvailable() {
    GamePlayer player = getPlayer(PlayerType.BOTTOM);
    // Offers require PLAY, trick number 9 or less, and BOTTOM not being a dummy. They are
    // available if any motion from 0 to 10 is possible.
    boolean areOffersAvailable = getStage() == Stage.PLAY
        && getGameState().getCurrentTrickNumber() <= 9
        && GameHelper.getPlayerStatus(player) != PlayerStatus.DUMMY;

    if (areOffersAvailable) {
      areOffersAvailable = false;

      for (int motion = 0; motion <= 10; motion++) {
        if (GameHelper.motionPossible(player, motion)) {
          areOffersAvailable = true;
        }
      }
    }

    return areOffersAvailable;
  }

  /**
   * Handles a trick offer from the human. USER_OFFER_REQUEST_DATA only sends the data for the
   * offer dialog and returns false. Any other value is a motion, put to GameHelper.acceptMotion.
   * The result is broadcast, and true is returned only when it was accepted.
   */
  boolean makeOffer(int motion) {
    GamePlayer player = getPlayer(PlayerType.BOTTOM);
    boolean ablePlay = getStage() == Stage.PLAY
        && getGameState().getCurrentTrickNumber() <= 9
        && GameHelper.getPlayerStatus(player) != PlayerStatus.DUMMY;

    if (!ablePlay) {
      MessageUtils.broadcast(ServiceEvent.NOTIFY_USER_OFFER,
          new OfferData().setAction(EventConsts.USER_OFFER_NOT_AVAILABLE));
      return false;
    }

    if (motion == EventConsts.USER_OFFER_REQUEST_DATA) {
      GamePlayer declarer = getGameState().getDeclarer();

      if (declarer == null) {
        // With no declarer, as in all-pass play, the trick count is taken from the hand3 player
        // instead.
        declarer = GameHelper.getHand3Player(getGameState());
      }

      OfferData data = new OfferData();
      data.setContract(getGameState().getContract());
      data.setDeclarerTrickCount(GameHelper.getTrickCount(declarer));
      data.setPlayerTrickCount(GameHelper.getTrickCount(player));
      data.setTurnCount(getGameState().getCurrentTrickNumber());
      data.setPlayerIsDeclarer(player == getGameState().getDeclarer());

      boolean possible = false;

      for (int m = 0; m <= 10; ++m) {
        boolean motionPossible = GameHelper.motionPossible(player, m);
        if (motionPossible) {
          possible = true;
        }
        data.setMotionPossible(m, motionPossible);
      }

      data.setAction(possible ? EventConsts.USER_OFFER_SHOW : EventConsts.USER_OFFER_NOT_AVAILABLE);

      MessageUtils.broadcast(ServiceEvent.NOTIFY_USER_OFFER, data);
      return false;
    }

    boolean acceptMotion;
    try {
      acceptMotion = GameHelper.acceptMotion(player, motion);
    } catch (StopGameException e) {
      e.printStackTrace();
      return false;
    }

    int action = acceptMotion ? EventConsts.USER_OFFER_ACCEPTED : EventConsts.USER_OFFER_DECLINED;

    MessageUtils.broadcast(ServiceEvent.NOTIFY_USER_OFFER, new OfferData().setAction(action));

    return action == EventConsts.USER_OFFER_ACCEPTED;
  }

  /**
   * With inPlay false, the result is 0 unless the stage is PLAY or later and the contract is a
   * pass. With inPlay true, the level is always computed from the progression convention and the
   * deal's round number.
   */
  private int raspasLevel(boolean inPlay) {
    if (!inPlay && (getStage() == null || getStage().compareTo(Stage.PLAY) < 0
        || getGameState().getContract() != Bid.BID_PASS)) {
      return 0;
    }

    return GameHelper.getAllPassesLevel(getConventions().progression, getGameState().getDeal().roundNumber);
  }

  /**
   * On accept, pending events are dropped, a cancel for the offer dialog is queued, and
   * setTrickAgreement moves the game to FINAL. On decline, the cancel is put ahead of anything
   * already pending, so the dialog closes first.
   */
  boolean acceptComputerOffer(int action) {
    if (action == EventConsts.COMPUTER_OFFER_ACCEPT) {
      mEventGroup.clear();
      mEventGroup.add(ServiceEvent.NOTIFY_COMPUTER_OFFER, ComputerOfferData.toCancelOffer());
      getOfferManager().setTrickAgreement();
      return true;
    }

    mEventGroup.addFirst(ServiceEvent.NOTIFY_COMPUTER_OFFER, ComputerOfferData.toCancelOffer());
    return false;
  }

  // Models

  @Override
  public ProgressNotifier getProgressNotifier() {
    return mProgressNotifier;
  }

  @Override
  protected OfferManager createOfferManager() {
    return new LocalOfferManager();
  }

  @Override
  protected DealFactory createDealFactory() {
    // Each deal reseeds a Mersenne Twister from the current time, draws a deal code with the
    // dealSharpness convention, and splits the cards into three hands. hand1 goes to RIGHT, hand2
    // to BOTTOM and hand3 to LEFT.
    return new DealFactory() {
      private final Random mRandom = new MersenneTwisterFast();
      private final RandomProducer mRandomAdapter = new RandomAdapter(mRandom);

      @Override
      public Deal generateDeal(PlayerType firstPlayer, int dealNumber, int roundNumber) {
        Deal.Builder builder = new Deal.Builder(firstPlayer, dealNumber, roundNumber);
        RandomDealer dealer = new RandomDealer(mRandomAdapter);

        mRandom.setSeed(System.currentTimeMillis());

        long dealCode = dealer.randomDealCode(getConventions().dealSharpness);
        CardSet hand1 = new CardSet();
        CardSet hand2 = new CardSet();
        CardSet hand3 = new CardSet();

        dealer.randomDeal(dealCode, hand1, hand2, hand3);

        builder.set(PlayerType.RIGHT, hand1);
        builder.set(PlayerType.BOTTOM, hand2);
        builder.set(PlayerType.LEFT, hand3);

        return builder.build();
      }
    };
  }

  /**
   * Keeps the current trick agreement in one builder. The same TrickAgreement is read, accepted,
   * serialized and cleared through it.
   */
  private class LocalOfferManager implements OfferManager {
    private final TrickAgreement.Builder mTrickAgreementBuilder;

    public LocalOfferManager() {
      mTrickAgreementBuilder = new TrickAgreement.Builder();
    }

    @Override
    public void setBelievingParams(Hand believer, int believing) {
      // Stores the computer's offer, then reports it to the UI right away.
      mTrickAgreementBuilder
          .setBeliever(believer)
          .setBelieving(believing);
      notifyComputerOffer();
    }

    @Override
    public TrickAgreement getTrickAgreement() {
      return mTrickAgreementBuilder.getTrickAgreement();
    }

    @Override
    public void setTrickAgreement() {
      // Accepted only when the engine allows an agreement and an offer exists. The game then jumps
      // to FINAL/BEFORE_STAGE with no current player, skipping the remaining tricks.
      if (GameHelper.isTrickAgreementPossible(ServiceGame.this)) {
        if (getTrickAgreement().getBeliever() != null) {
          mTrickAgreementBuilder.setAccepted(true);
          setStageAndStep(Stage.FINAL, Stage.Step.BEFORE_STAGE);
          setCurrentPlayerType(null);
        }
      }
    }

    @Override
    public void clear() {
      mTrickAgreementBuilder.clear();
    }
  }

  /**
   * Bridges engine progress callbacks to processProgress. Being volatile, stop is seen here as
   * soon as any thread writes it.
   */
  final class LocalProgressNotifier implements ProgressNotifier {
    public volatile boolean stop;

    @Override
    public void stopCheck() {
      if (stop) {
        throw new StopGameException();
      }
    }

    @Override
    public void onProgress(int progress) {
      // The stop check comes first, so no progress is reported once a stop is requested.
      stopCheck();
      processProgress(progress);
    }
  }

  @Override
  protected boolean onDeserializeStaticData(String name, GameReader reader) throws IOException {
    // Only the METADATA entry is handled here. false lets the base reader handle any other name.
    if (name.equals(METADATA)) {
      mMetadata.deserialize(reader);

      return true;
    }

    return false;
  }

  @Override
  protected void onSerializeStaticData(GameWriter writer) throws IOException {
    writer.name(METADATA);
    mMetadata.serialize(writer);
  }

  @Override
  protected boolean onDeserializeDynamicData(String name, GameReader reader) throws IOException {
    if (name.equals(TRICK_AGREEMENT)) {
      // Reads into the agreement held by the offer manager, so a restored game keeps its offer
      // state.
      getOfferManager().getTrickAgreement().deserialize(reader);

      return true;
    }

    return false;
  }

  @Override
  protected void onSerializeDynamicData(GameWriter writer) throws IOException {
    writer.name(TRICK_AGREEMENT);
    getOfferManager().getTrickAgreement().serialize(writer);
  }

  @Override
  protected boolean onReadPlayerStaticData(String name, PlayerType playerType, GameReader reader) throws IOException {
    // Reads into the entry created in the constructor for this player.
    if (name.equals(METADATA)) {
      mPlayerMetadata.get(playerType).deserialize(reader);

      return true;
    }

    return false;
  }

  @Override
  protected void onWritePlayerStaticData(PlayerType playerType, GameWriter writer) throws IOException {
    writer.name(METADATA);
    mPlayerMetadata.get(playerType).serialize(writer);
  }

  void setStopEvents(Set<ServiceEventType> stopEvents) {
    mEventGroup.setStopEvents(stopEvents);
  }

  void setFullVersion(boolean fullVersion) {
    mIsFullVersion = fullVersion;
  }

  @Override
  protected void onBeforeStep() {
    mTurnDelayHelper.turnStart(this);
  }

  @Override
  protected void onAfterStep() {
    if (mTurnDelayHelper.isTurnProcessed()) {
      // Jumps progress by a random amount after a processed turn. nextInt(100 - mProgress) gives 0
      // to 99 - mProgress. Example: at 40 the result is 40 to 99. An increment of 0 is dropped as
      // unchanged.
      if (mProgress < 100) {
        processProgress(mProgress + mRandom.nextInt(100 - mProgress));
      }
      mTurnDelayHelper.turnEnd();
    }
  }

  private static class StopGameException extends RuntimeException {
    private static final long serialVersionUID = -2030249758423425972L;
  }

  /**
   * Loads the LookLibrary from app assets once per process, since its instance is static. On
   * success mCoreInitialized is set. An invalid library or any Throwable broadcasts
   * ERROR_OUT_OF_MEMORY and leaves the flag false, so the next initGame tries again.
   */
  private void initCore() {
    if (mCoreInitialized) {
      return;
    }

    Context context = PrefApplication.getInstance();

    if (LookLibrary.getInstance() == null) {
      final AssetManager assetManager = context.getAssets();

      try {
        LookLibrary library = new LookLibrary(new LookLibraryLoader() {
          @Override
          public InputStream getInputStream(String sign) {
            // Aborts the load as soon as the service asks the game to stop.
            if (mProgressNotifier.stop) {
              throw new LoadingInterruptedException();
            }

            InputStream stream = null;

            try {
              // An asset that cannot be opened yields null. library.isValid() then decides whether
              // the load failed.
              stream = assetManager.open(sign);
            } catch (IOException e) {
              e.printStackTrace();
            }

            return stream;
          }
        });

        if (!library.isValid()) {
          MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
          return;
        }

        LookLibrary.setInstance(library);
      } catch (Throwable th) {
        th.printStackTrace();
        MessageUtils.broadcast(ServiceEvent.ERROR_OUT_OF_MEMORY);
        return;
      }
    }

    mCoreInitialized = true;
  }
}
