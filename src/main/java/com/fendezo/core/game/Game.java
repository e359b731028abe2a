/*
 * Runs a card game as a step-by-step state machine over Stage and Stage.Step, handing each step's
 * work to the current Stage with this object as context and GameHistory as the record. startGame
 * checks the player count, clears history and enters DEAL at BEFORE_STAGE. Each nextStep call then
 * runs one step, calls the hooks and listeners, and moves on, either to the next step or, at a
 * SwitchParams tipping point, to a new stage, start step and player. External turns enter through
 * nextStep(Object), which forces validation. Deal factory, offer manager and bluff handler are
 * created lazily, and state is saved as static players, dynamic position, last deal and scores.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.history.GameHistory;
import com.fendezo.core.game.history.PortableDealHistory;
import com.fendezo.core.game.interfaces.DealFactory;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GameListener;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameReferee;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.OfferManager;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.game.interfaces.WhistBluffHandler;
import com.fendezo.core.library.Predictor;
import com.fendezo.core.library.Referee;
import com.fendezo.core.library.WhistBluffHandlerImpl;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;

/**
 * Subclasses customise behaviour through the create* factory methods and the on* hooks; the step
 * loop itself is final.
 */
public class Game implements GameContext {

    private static final String INITIALIZED = "Initialized";
    private static final String STAGE = "Stage";
    private static final String STEP = "Step";
    private static final String CURRENT_PLAYER = "CurrentPlayer";
    private static final String TURN = "Turn";
    private static final String SWITCH_TURN_PARAMS = "STP";

    private static final String PLAYERS = "Players";

    private static final String VALUE = "Value";
    private static final String TYPE = "Type";

    private final Conventions mConventions;
    private final Rule mRule;
    private final int mGameLimit;
    private final GameReferee mReferee;
    /**
     * Not written by any serialize method here, so a restored game gets it only through the
     * constructor.
     */
    private final transient RandomProducer mRandomProducer;
    private final PlayerList mPlayers = new PlayerList(this);
    private final GameListenerList mListeners = new GameListenerList();
    /**
     * Also serves as the GameState returned by getGameState.
     */
    private final GameHistory mHistory = new GameHistory(this);

    private boolean mInitialized;
    private DealFactory mDealFactory;
    private OfferManager mOfferManager;
    private WhistBluffHandler mWhistBluffHandler;
    /**
     * These flags make each create* method run at most once, even when it returns null; without
     * them a null-returning factory would be called again on every getter call.
     */
    private boolean mDealFactoryCreated, mOfferManagerCreated, mWhistBluffHandlerCreated;

    private Stage mStage;
    private Stage.Step mStep;
    private PlayerType mCurrentPlayerType;
    /**
     * Holds the turn from MAKE_TURN (or nextStep(Object)) until SWITCH_TURN clears it; writeTurn
     * can save CardSet, Bid, Whist, Card, Deal and DealScore values.
     */
    private Object mTurn;

    /**
     * Set when a stage's switchTurn returns parameters; while it is non-null, the advance at the
     * end of nextStep follows its rule instead of simply taking the next step.
     */
    private Stage.SwitchParams mSwitchTurnParams;
    /**
     * Built lazily by getPredictor and dropped on every change to a stage other than PLAY and
     * before each game.
     */
    private transient Predictor mPredictor;

    private enum TurnType {CARD_SET, BID, WHIST, CARD, DEAL, DEAL_SCORE}

    /**
     * Non-static so that its message captures mTurn, mStage and mStep at the moment the turn was
     * rejected.
     */
    public class InvalidTurnException extends RuntimeException {
        private static final long serialVersionUID = -4167598319487540797L;

        public InvalidTurnException() {
            super(String.format("Invalid turn: %s (Stage: %s, Step: %s)", mTurn, mStage, mStep));
        }

        public Game getGame() {
            return Game.this;
        }
    }

    public Game(Conventions conventions, Rule rule, int gameLimit, RandomProducer randomProducer) {
        mConventions = conventions;
        mRule = rule;
        mGameLimit = gameLimit;
        mRandomProducer = randomProducer;
        mReferee = new Referee(this);
    }

    /**
     * onStageChanged fires only when the stage really differs; a change of step alone updates the
     * fields without notice.
     */
    protected final void setStageAndStep(Stage stage, Stage.Step step) {
        final Stage oldStage = mStage;

        final boolean stageChanged = stage != mStage;
        final boolean stepChanged = step != mStep;

        if (stageChanged || stepChanged) {

            mStage = stage;
            mStep = step;

            if (stageChanged) {

                // Clearing here means the next getPredictor call after returning to PLAY builds a
                // fresh Predictor for the new position.
                if (stage != Stage.PLAY && mPredictor != null)
                    mPredictor = null;

                onStageChanged(oldStage, mStage);
            }

        }

    }

    public final void setPlayer(PlayerType playerType, PlayerLevel playerLevel) {
        mPlayers.set(playerType, playerLevel);
    }

    public final boolean isInitialized() {
        return mInitialized;
    }

    protected final void setCurrentPlayerType(PlayerType playerType) {
        mCurrentPlayerType = playerType;
    }

    protected void onBeforeGame() {
        mPredictor = null;

        mListeners.beforeGame();
    }

    protected void onNotification() {
        mListeners.notification(mStage, mStep);
    }

    public final void startGame() {

        // All PlayerType.COUNT slots must have been filled through setPlayer; otherwise it throws
        // before any state changes.
        if (mPlayers.count() != PlayerType.COUNT)
            throw new IllegalStateException(String.format("Incorrect number of players: %d", mPlayers.count()));

        mHistory.clear();
        mInitialized = true;

        onBeforeGame();

        // On the first start mStage is null, so this calls onStageChanged(null, DEAL).
        setStageAndStep(Stage.DEAL, Stage.Step.BEFORE_STAGE);
    }

    public final void restartDeal() {
        // Does nothing before the game has started.
        if (mStage == null)
            return;

        // Rewinds history to the start of the current deal and drops pending switch parameters,
        // then jumps to BID with the deal's hand1 player to move. It restores the bluff statistics
        // saved when DEAL finished and clears any offers.
        mHistory.restartDeal(); // restart DEAL stage
        mSwitchTurnParams = null;

        setStageAndStep(Stage.BID, Stage.Step.BEFORE_STAGE); // restart BID stage
        setCurrentPlayerType(mHistory.getDeal().hand1); // HAND1 player goes bid

        if (mWhistBluffHandler != null)
            mWhistBluffHandler.restoreStat();

        if (mOfferManager != null)
            mOfferManager.clear();
    }

    private boolean checkGameOver() {
        return mStage == Stage.STOPPED;
    }

    public final boolean nextStep() {

        // Returns false with no side effects when the game is not initialized, not started or
        // already STOPPED.
        if (!mInitialized || mStage == null || checkGameOver())
            return false;

        // Runs while still sitting at DEAL/AFTER_TURN, before that step's work, so the saved bluff
        // statistics are exactly what restartDeal later restores.
        if (mStage == Stage.DEAL && mStep == Stage.Step.AFTER_TURN) {
            if (mWhistBluffHandler != null)
                mWhistBluffHandler.saveStat(); // The DEAL stage is passed

            if (mOfferManager != null)
                mOfferManager.clear();
        }

        // External processing before the next step
        onBeforeStep();

        // mStep must be set here; steps not listed do no work of their own but still get the
        // hooks, notification and advance below.
        switch (mStep) {
        case BEFORE_TRICK:
            mStage.beforeTrick(this, mHistory);
            break;
        case BEFORE_TURN:
            final ProgressNotifier notifier = getProgressNotifier();
            if (null != notifier) {
                notifier.onProgress(0);
            }
            break;
        case MAKE_TURN:
            // Stores whatever the stage produces so that VALIDATE_TURN and AFTER_TURN work on the
            // same object.
            mTurn = mStage.makeTurn(this);
            break;
        case VALIDATE_TURN:
            // A rejected turn throws before the hooks and the advance, so stage, step and mTurn
            // stay as they were.
            if (!mStage.validateTurn(this, mTurn))
                throw new InvalidTurnException();
            break;
        case AFTER_TURN:
            mStage.afterTurn(this, mHistory, mTurn);
            break;
        case SWITCH_TURN:
            mSwitchTurnParams = mStage.switchTurn(this, mHistory, mTurn);
            // Cleared once the turn is consumed, so it is neither reused by a later step nor
            // written by serializeDynamicData.
            mTurn = null;
            break;
        case AFTER_TRICK:
            mStage.afterTrick(this, mHistory);
            break;
        default:
            break;
        }

        // External processing after the step was complete
        onAfterStep();
        onNotification();

        // While the current step comes before the rule's tipping point, it only steps forward and
        // keeps the parameters. At or past that point it jumps to the rule's start-over step,
        // entering params.nextStage for NEXT_STAGE or PREV_STAGE and staying in the current stage
        // otherwise, then hands the turn to nextPlayerType.
        if (mSwitchTurnParams != null) {
            final Stage.SwitchRule rule = mSwitchTurnParams.switchTurnRule;
            if (mStep.compareTo(rule.tippingPointStep) < 0)
                setStageAndStep(mStage, mStep.next()); // simple step forward
            else { // turn move and reset
                setStageAndStep(
                        rule == Stage.SwitchRule.NEXT_STAGE || rule == Stage.SwitchRule.PREV_STAGE ?
                                mSwitchTurnParams.nextStage : mStage, rule.startOverStep);
                setCurrentPlayerType(mSwitchTurnParams.nextPlayerType);
                mSwitchTurnParams = null;
            }
        }
        else {
            setStageAndStep(mStage, mStep.next());
        }

        // Returns true while the game goes on, so callers can loop on it.
        return !checkGameOver();
    }

    public final boolean nextStep(Object turn) {
        // Accepted only while the game waits at MAKE_TURN; in any other state it returns false and
        // changes nothing.
        if (!mInitialized || mStage == null || mStep != Stage.Step.MAKE_TURN)
            return false;

        mTurn = turn; // set external turn
        // Skips the stage's own makeTurn, so the external turn goes straight into the normal
        // validate, after-turn and switch sequence.
        mStep = Stage.Step.VALIDATE_TURN; // force validation step

        try {
            return nextStep(); // delegate further processing
        }
        catch (InvalidTurnException e) {
            mTurn = null; // drop external turn
            mStep = Stage.Step.MAKE_TURN; // reset step to the initial one

            // Leave the game in the consistent state and let the outer code to respond somehow
            throw e;
        }
    }

    public final boolean nextStep(Stage stage, Stage.Step step) {
        // Already at the target pair returns true at once without stepping.
        boolean result = mStage == stage && mStep == step;

        if (!result) {
            do {
                // The step test ignores the stage, so it also stops in an earlier stage once the
                // step reaches the target step. The return value is the last nextStep result:
                // false if no step ran, and true after stopping at or past the target while the
                // game still runs, not necessarily exactly at the target.
                if (mStage.compareTo(stage) > 0 || mStep.compareTo(step) >= 0)
                    return result;

                result = nextStep();
            } while (result);
        }

        return result;
    }

    @Override
    public final Stage getStage() {
        return mStage;
    }

    @Override
    public final Stage.Step getStep() {
        return mStep;
    }

    @Override
    public final Conventions getConventions() {
        return mConventions;
    }

    @Override
    public final GameState getGameState() {
        return mHistory;
    }

    @Override
    public final GamePlayer getPlayer(PlayerType type) {
        return mPlayers.get(type);
    }

    @Override
    public PlayerLevel getPlayerLevel(PlayerType type) {
        return mPlayers.getLevel(type);
    }

    @Override
    public final GameReferee getReferee() {
        return mReferee;
    }

    @Override
    public final Predictor getPredictor() {
        // Cached until the stage leaves PLAY or a new game starts.
        if (mPredictor == null)
            mPredictor = new Predictor(this);

        return mPredictor;
    }

    @Override
    public final int getDealCount() {
        Deal deal = mHistory.getDeal();
        // Returns 0 until the history holds a deal.
        return deal != null ? deal.dealNumber : 0;
    }

    @Override
    public final Rule getGameRule() {
        return mRule;
    }

    @Override
    public final int getGameLimit() {
        return mGameLimit;
    }

    @Override
    public final void addListener(GameListener listener) {
        mListeners.add(listener);
    }

    @Override
    public final void removeListener(GameListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public final DealFactory getDealFactory() {
        // Same once-only lazy pattern as the offer manager and bluff handler getters.
        if (mDealFactory == null && !mDealFactoryCreated) {
            mDealFactory = createDealFactory();
            mDealFactoryCreated = true;
        }

        return mDealFactory;
    }

    @Override
    public final GamePlayer getCurrentPlayer() {
        return mCurrentPlayerType == null ? null : getPlayer(mCurrentPlayerType);
    }

    @Override
    public final OfferManager getOfferManager() {
        if (mOfferManager == null && !mOfferManagerCreated) {
            mOfferManager = createOfferManager();
            mOfferManagerCreated = true;
        }

        return mOfferManager;
    }

    @Override
    public final WhistBluffHandler getBluffHandler() {
        if (mWhistBluffHandler == null && !mWhistBluffHandlerCreated) {
            mWhistBluffHandler = createWhistBluffHandler();
            mWhistBluffHandlerCreated = true;
        }

        return mWhistBluffHandler;
    }

    protected WhistBluffHandler createWhistBluffHandler() {
        return new WhistBluffHandlerImpl();
    }

    @Override
    public RandomProducer getRandomProducer() {
        return mRandomProducer;
    }

    @Override
    public ProgressNotifier getProgressNotifier() {
        // The default returns none, so the BEFORE_TURN step does nothing unless a subclass
        // overrides this.
        return null;
    }

    // =============================== READ-WRITE ============================================== //

    private Object readTurn(GameReader source) throws IOException {
        // Expects Type before Value; the type decides how Value is read. An object with no Value
        // yields null.
        source.beginObject();

        final TurnType[] turnTypes = TurnType.values();

        TurnType turnType = null;
        Object turn = null;

        while (source.hasNext()) {
            final String name = source.nextName();
            switch (name) {
            case TYPE:
                turnType = source.nextEnum(turnTypes);
                break;

            case VALUE:
                if (turnType == null)
                    throw new IOException("Turn type wasn't specified");

                switch (turnType) {
                case CARD_SET:
                    turn = new CardSet(source.nextLong());
                    break;

                case BID:
                    turn = source.nextEnum(Bid.values());
                    break;

                case WHIST:
                    turn = source.nextEnum(Whist.values());
                    break;

                case CARD:
                    turn = source.nextEnum(Card.values());
                    break;

                case DEAL:
                    turn = Deal.restore(source);
                    break;

                case DEAL_SCORE:
                    // Starts from the players' current scores, and the stream then overwrites only
                    // the fields it contains; this needs the players already in place.
                    DealScore dealScore = new DealScore(this);
                    turn = dealScore;
                    dealScore.deserialize(source);
                    break;
                }

                // Reset so that each Value needs its own preceding Type.
                turnType = null;
                break;

            default:
                source.skipValue();
            }
        }

        source.endObject();

        return turn;
    }

    private void writeTurn(GameWriter target) throws IOException {
        target.name(TURN);
        target.beginObject();

        // A turn of any other type writes an empty object, which readTurn reads back as null.
        if (mTurn instanceof CardSet) {
            target.name(TYPE).value(TurnType.CARD_SET);
            target.name(VALUE).value(((CardSet) mTurn).toLong());
        }
        else if (mTurn instanceof Bid) {
            target.name(TYPE).value(TurnType.BID);
            target.name(VALUE).value((Bid) mTurn);
        }
        else if (mTurn instanceof Whist) {
            target.name(TYPE).value(TurnType.WHIST);
            target.name(VALUE).value((Whist) mTurn);
        }
        else if (mTurn instanceof Card) {
            target.name(TYPE).value(TurnType.CARD);
            target.name(VALUE).value((Card) mTurn);
        }
        else if (mTurn instanceof Deal) {
            target.name(TYPE).value(TurnType.DEAL);
            target.name(VALUE);
            ((Deal)mTurn).serialize(target);
        }
        else if (mTurn instanceof DealScore) {
            target.name(TYPE).value(TurnType.DEAL_SCORE);
            target.name(VALUE);
            ((DealScore)mTurn).serialize(target);
        }

        target.endObject();
    }

    public final void deserializeStaticData(GameReader source) throws IOException {
        source.beginObject();

        while (source.hasNext()) {
            final String name = source.nextName();
            if (name.equals(PLAYERS))
                mPlayers.deserialize(source);
            else if (!onDeserializeStaticData(name, source))
                source.skipValue();
        }

        source.endObject();

        // No fake players allowed here
        if (mPlayers.count() != PlayerType.COUNT)
            throw new IOException("Illegal number of players: " + mPlayers.count());
    }

    /**
     * Overwrites only the fields present, so a dump with no Turn leaves mTurn as it was. A
     * DEAL_SCORE turn reads player scores, so static data must be read first.
     */
    public final void deserializeDynamicData(GameReader source) throws IOException {
        source.beginObject();

        while (source.hasNext()) {
            final String name = source.nextName();

            if (name.equals(INITIALIZED))
                mInitialized = source.nextBoolean();
            else if (name.equals(STAGE))
                mStage = source.nextEnum(Stage.values());
            else if (name.equals(STEP))
                mStep = source.nextEnum(Stage.Step.values());
            else if (name.equals(SWITCH_TURN_PARAMS))
                mSwitchTurnParams = Stage.SwitchParams.restore(source);
            else if (name.equals(CURRENT_PLAYER))
                mCurrentPlayerType = source.nextEnum(PlayerType.values());
            else if (name.equals(TURN))
                mTurn = readTurn(source);
            else if (!onDeserializeDynamicData(name, source))
                source.skipValue();
        }

        source.endObject();
    }

    public final void serializeStaticData(GameWriter target) throws IOException {
        target.beginObject();

        target.name(PLAYERS);
        mPlayers.serialize(target);

        onSerializeStaticData(target);

        target.endObject();
    }

    public final void serializeDynamicData(GameWriter target) throws IOException {
        // Null fields are left out, and the reader then leaves them untouched; predictor,
        // factories and listeners are not saved.
        target.beginObject();

        target.name(INITIALIZED).value(mInitialized);

        if (mStage != null)
            target.name(STAGE).value(mStage);

        if (mStep != null)
            target.name(STEP).value(mStep);

        if (mTurn != null)
            writeTurn(target);

        if (mSwitchTurnParams != null) {
            target.name(SWITCH_TURN_PARAMS);
            mSwitchTurnParams.serialize(target);
        }

        if (mCurrentPlayerType != null)
            target.name(CURRENT_PLAYER).value(mCurrentPlayerType);

        onSerializeDynamicData(target);

        target.endObject();
    }

    public void deserializeLastDeal(GameReader source) throws IOException {
        mHistory.deserializeDealHistory(source, true);
    }

    public void serializeLastDeal(GameWriter target) throws IOException {
        // Picks the deal to write by the current deal count.
        mHistory.serializeDealHistory(target, getDealCount());
    }

    public void deserializeScores(GameReader source) throws IOException {
        mHistory.deserializeScores(source);
    }

    public void serializeScores(GameWriter target) throws IOException {
        mHistory.serializeScores(target);
    }

    protected final PortableDealHistory getLastDealHistory() {
        return mHistory.getLastDealHistory();
    }

    /**
     * Override this method to provide a deal factory; none is used by default.
     *
     * @return Instance of {@link DealFactory} or null
     */
    protected DealFactory createDealFactory() {
        return null;
    }

    /**
     * Returns none by default; nextStep and restartDeal then skip clearing offers.
     */
    protected OfferManager createOfferManager() {
        return null;
    }

    // ===================================== HOOKS ========================================= //

    protected void onStageChanged(Stage oldStage, Stage newStage) {}

    /**
     * Return true only after reading exactly the value for name; returning false makes the caller
     * skip it.
     */
    protected boolean onDeserializeStaticData(String name, GameReader source) throws IOException {
        return false;
    }

    /**
     * Same contract as onDeserializeStaticData, applied to the dynamic object.
     */
    protected boolean onDeserializeDynamicData(String name, GameReader source) throws IOException {
        return false;
    }

    protected void onSerializeStaticData(GameWriter target) throws IOException {}

    protected void onSerializeDynamicData(GameWriter target) throws IOException {}

    protected boolean onReadPlayerStaticData(String name, PlayerType playerType, GameReader source) throws IOException {
        return false;
    }

    protected void onWritePlayerStaticData(PlayerType playerType, GameWriter target) throws IOException {}

    /**
     * Runs before each executed step's work; it is not called when nextStep returns early or
     * nextStep(Object) is refused.
     */
    protected void onBeforeStep() {}

    /**
     * Runs after the step's work and before listener notification and the advance to the next
     * step; it is skipped when a turn fails validation.
     */
    protected void onAfterStep() {}
}
