/*
 * Runs a deal of the game as a chain of stages. Each stage produces the acting player's turn,
 * checks it, records it through a HistoryWriter and returns SwitchParams naming the next player
 * and whether play continues in the stage, starts a new trick or changes stage. The usual path is
 * DEAL, BID, then DISCARD, CONTRACT, WHIST and PLAY as the contract needs, then FINAL, which leads
 * back to DEAL or on to OVER and STOPPED. Step fixes the hook order and SwitchRule pairs each kind
 * of switch with two steps.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GameReferee;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.HistoryWriter;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameRestorable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;

/**
 * Enum of game stages
 */
public enum Stage {
    /**
     * Creates the next Deal, choosing its dealer, deal number and round number from the previous
     * deal's contract and the conventions.
     */
    DEAL {
        @Override
        Deal makeTurn(GameContext context)
        {
            GameState state = context.getGameState();
            Conventions conventions = context.getConventions();
            // Stays 0, which restarts the round sequence, unless a case below carries the round
            // over.
            int nextRoundNumber = 0;

            if (context.getDealCount() == 0) {
                // The first deal of the game is dealt by the right player
                PlayerType dealer = PlayerType.RIGHT;
                // The opening deal gets deal number 1 and round 0.
                return context.getDealFactory().generateDeal(dealer, 1, 0);
            }

            int roundNumber = state.getDeal().roundNumber;
            switch (state.getContract()) {
                case BID_PASS:
                    // With the SPECIAL exit the counter cycles through 0, 1 and 2: after round 2,
                    // a passed-out deal gives 3 % 3 = 0.
                    if (conventions.raspasExit == Conventions.RaspasExit.SPECIAL) {
                        roundNumber++;
                        nextRoundNumber = roundNumber % 3;
                    } else {
                        // Round number is capped at 100
                        roundNumber++;
                        // For example, round 99 gives 100, and round 100 gives min(101, 100) =
                        // 100.
                        nextRoundNumber = Math.min(roundNumber, 100);
                    }
                    break;
                case BID_MISERE:
                case BID_MISERE_NW:
                    // Without remise exit, a misere with a nonzero contract delta keeps the
                    // current round number instead of resetting it to 0.
                    if (!conventions.remiseExitAllowed && GameHelper.getContractDelta(state) != 0) {
                        nextRoundNumber = roundNumber;
                    }
                    break;
                default:
                    // Any other contract keeps the round in the same way when GameHelper.getRemise
                    // reports a nonzero value.
                    if (!conventions.remiseExitAllowed && GameHelper.getRemise(state) != 0) {
                        nextRoundNumber = roundNumber;
                    }
                    break;
            }

            // The dealer stays after a misere with a nonzero contract delta
            PlayerType dealer = state.getDeal().hand1;
            boolean keepDealer = state.getContract().isMisere() && GameHelper.getContractDelta(state) != 0;
            if (!keepDealer) {
                // A round number of 0 always moves the deal to the next player. Otherwise
                // raspasSliding decides: RsSliding moves it every deal, Rs3Time moves it only when
                // the round is a multiple of 3, such as 3 or 6, and any other setting keeps the
                // dealer.
                if (nextRoundNumber == 0) {
                    dealer = dealer.next();
                } else if (conventions.raspasSliding == Conventions.RaspasSliding.RsSliding) {
                    dealer = dealer.next();
                } else if (conventions.raspasSliding == Conventions.RaspasSliding.Rs3Time && nextRoundNumber % 3 == 0) {
                    dealer = dealer.next();
                }
            }
            // getDealCount() is the number of deals made so far, so the new deal gets the next
            // number.
            return context.getDealFactory().generateDeal(dealer, context.getDealCount() + 1, nextRoundNumber);
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            // A Deal passes only when its own validate() returns null.
            return (turn instanceof Deal) && ((Deal)turn).validate() == null;
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            historyWriter.addDeal((Deal) turn);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            Deal deal = (Deal) turn;
            // Bidding starts with the deal's hand1 player.
            return SwitchParams.forNextStage(BID, deal.hand1);
        }
    },
    BID {
        @Override
        Bid makeTurn(GameContext context) {
            GamePlayer player = context.getCurrentPlayer();
            return player.pickBid();
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            return (turn instanceof Bid) && context.getReferee().validBid((Bid) turn);
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            Bid bid = (Bid) turn;
            historyWriter.addBid(context.getCurrentPlayer().getType(), bid);
        }

        // Walks left from the current player to the first player whose last bid is not a pass; if
        // none is found within PlayerType.COUNT steps, the current player is kept. Bidding ends
        // (tabuz) once that player has bid and both neighbours have passed; otherwise that player
        // bids next.
        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            GamePlayer player = context.getCurrentPlayer();
            GamePlayer left = GameHelper.getLeft(player);
            boolean tabuz = false;
            for (int i = 0; i < PlayerType.COUNT; i++) {
                if (left.getState().getLastBid() != Bid.BID_PASS) {
                    player = left;
                    break;
                } else {
                    left = GameHelper.getLeft(left);
                }
            }

            if (player.getState().getLastBid() != Bid.BID_NONE) {
                if (GameHelper.getLeft(player).getState().getLastBid() == Bid.BID_PASS &&
                        GameHelper.getRight(player).getState().getLastBid() == Bid.BID_PASS) {
                    tabuz = true;
                }
            }

            if (!tabuz)
                return SwitchParams.forNextTurn(player.getType());

            GameState state = context.getGameState();
            final Bid contract = state.getContract();
            // An all-pass or BID_MISERE_NW goes straight to play led by hand1. Any other contract
            // passes to the declarer: at CONTRACT when the contract's unwidow flag is set, and at
            // DISCARD otherwise.
            switch (contract) {
                case BID_PASS:
                case BID_MISERE_NW:
                    return SwitchParams.forNextStage(PLAY, state.getDeal().hand1);
                default:
                    return SwitchParams.forNextStage(
                            contract.unwidow ? CONTRACT : DISCARD, state.getDeclarer().getType());
            }
        }
    },

    DISCARD {
        @Override
        CardSet makeTurn(GameContext context) {
            GamePlayer player = context.getCurrentPlayer();
            return player.pickDiscard();
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            return turn instanceof CardSet && context.getReferee().validDiscard((CardSet) turn);
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            CardSet cardSet = (CardSet) turn;
            historyWriter.addDiscard(context.getCurrentPlayer().getType(), cardSet);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            GameState state = context.getGameState();
            // After discarding, the declarer names the final contract.
            return SwitchParams.forNextStage(CONTRACT, state.getDeclarer().getType());
        }
    },

    CONTRACT {
        @Override
        Bid makeTurn(GameContext context) {
            GamePlayer player = context.getCurrentPlayer();
            return player.pickContract();
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            return turn instanceof Bid && context.getReferee().validContract((Bid) turn);
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            // BID_BACK_DISCARD returns to the discard instead of naming a contract, so nothing is
            // recorded for it.
            if (turn == Bid.BID_BACK_DISCARD)
                return;

            Bid contract = (Bid) turn;
            historyWriter.addContract(context.getGameState().getDeclarer().getType(), contract);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            if (turn == Bid.BID_BACK_DISCARD) {
                // Removes the recorded discard and sends the same player back to DISCARD with the
                // PREV_STAGE rule.
                historyWriter.cancelDiscard();
                return SwitchParams.forPrevStage(DISCARD, context.getCurrentPlayer().getType());
            }

            GameState state = context.getGameState();
            GamePlayer declarer = state.getDeclarer();
            // The route is chosen from the declarer's last bid as stored in its state, not from
            // the turn object.
            Bid bid = declarer.getState().getLastBid();
            GamePlayer player = context.getCurrentPlayer();
            Stage targetStage;
            // BID_WITHOUT_3 skips whisting and play and goes straight to scoring.
            if (bid == Bid.BID_WITHOUT_3) {
                targetStage = FINAL;
            } else if (bid == Bid.BID_PASS ||
                    GameHelper.isGameOpen(context)) {
                targetStage = PLAY;
            } else {
                // Stalingrad rule for bid 6 in spades, adding whists for other players
                if (context.getConventions().stalingrad && bid == Bid.BID_6_SPADES) {
                    // Every player other than the current one is recorded as whisting, so the
                    // WHIST stage is never entered.
                    for (PlayerType whistPlayerType : PlayerType.values()) {
                        if (whistPlayerType == player.getType())
                            continue;

                        historyWriter.addWhist(whistPlayerType, Whist.WHIST);
                    }
                    targetStage = PLAY;
                } else {
                    targetStage = WHIST;
                }
            }
            // Whisting starts with the player to the left of the declarer; every other target
            // stage starts with hand1.
            return SwitchParams.forNextStage(targetStage, targetStage == WHIST
                    ? GameHelper.getLeft(declarer).getType()
                    : state.getDeal().hand1);
        }
    },

    WHIST {
        @Override
        Whist makeTurn(GameContext context) {
            GamePlayer player = context.getCurrentPlayer();
            Whist whist = player.pickWhist();
            GameReferee referee = context.getReferee();
            // An invalid pick is replaced by the first valid option in the order PASS, HALF,
            // LIGHT. If none of these is valid, the original pick is returned and then fails
            // validateTurn.
            if (!referee.validWhist(whist)) {
                // Emulate possible user actions
                if (referee.validWhist(Whist.PASS)) {
                    whist = Whist.PASS;
                } else if (referee.validWhist(Whist.HALF)) {
                    whist = Whist.HALF;
                } else if (referee.validWhist(Whist.LIGHT)) {
                    whist = Whist.LIGHT;
                }
            }
            return whist;
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            return turn instanceof Whist && context.getReferee().validWhist((Whist) turn);
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            Whist whist = (Whist) turn;
            historyWriter.addWhist(context.getCurrentPlayer().getType(), whist);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            GameReferee referee = context.getReferee();
            GamePlayer player = context.getCurrentPlayer();
            // The phase ends once the referee offers no more whist options.
            if (referee.validWhists().isEmpty()) {
                // Whist turn phase is over
                if (player.getState().getLastWhist().isWhist() ||
                        GameHelper.getPartner(player).getState().getLastWhist().isWhist()) {
                    // Play, led by hand1, follows if either this player or the partner chose a
                    // whist.
                    return SwitchParams.forNextStage(PLAY, context.getGameState().getDeal().hand1);
                }
                // No players added whist
                return SwitchParams.forNextStage(FINAL, null);
            }
            // When LIGHT is still offered and this player's status is WHIST, the same player acts
            // again; in every other case the turn goes to the partner.
            if (referee.validWhists().contains(Whist.LIGHT) &&
                    GameHelper.getPlayerStatus(player) == PlayerStatus.WHIST) {
                return SwitchParams.forNextTurn(player.getType());
            }
            return SwitchParams.forNextTurn(GameHelper.getPartner(player).getType());
        }
    },

    PLAY {
        // Opens a trick for the current player and, on a widow turn, records one widow card as the
        // trick's first card with a null player.
        @Override
        void beforeTrick(GameContext context, HistoryWriter historyWriter) {
            GamePlayer player = context.getCurrentPlayer();
            historyWriter.startTrick(player.getType());
            Card widowCard;
            // Check for widow card turn
            CardSet widow;
            if (GameHelper.isWidowTurn(context)) {
                widow = GameHelper.getCurrentWidow(context);
            } else {
                widow = null;
            }
            if (widow != null && !widow.isEmpty()) {
                if (widow.count() == 1) {
                    widowCard = widow.top();
                } else {
                    // Several widow cards: a new producer instance is seeded from the widow's
                    // cards, so equal widow contents give equal seeds.
                    RandomProducer random = context.getRandomProducer().newInstance();
                    random.setRandomSeed(widow.toLong());
                    widowCard = widow.randomCard(random);
                }
                historyWriter.addTrickCard(null, widowCard);
            } else {
                // Without a widow card, Card.NONE fills that slot so the trick still starts with a
                // player-less entry.
                historyWriter.addTrickCard(null, Card.NONE);
            }
        }

        @Override
        Card makeTurn(GameContext context) {
            GamePlayer player = context.getCurrentPlayer();
            CardSet validCards = GameHelper.getValidTurnCards(player);

            // Check that there is only one valid card
            if (validCards.count() == 1)
                return validCards.top();

            // Ask player for card
            Card card = player.pickTurn();

            // Check that player bid valid card
            if (card == Card.NONE || !context.getReferee().validTurn(card)) {
                // Converting invalid card to allowed card
                card = validCards.top();
            }
            return card;
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            return turn instanceof Card && context.getReferee().validTurn((Card) turn);
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            Card card = (Card) turn;
            historyWriter.addTrickCard(context.getCurrentPlayer().getType(), card);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            GameState state = context.getGameState();
            // A trick closes only when it is full and a winner can be found under the contract's
            // trump; otherwise play passes to the left.
            Trick trick = state.getTrickByNumber(state.getCurrentTrickNumber());
            if (trick.isFull()) {
                PlayerType winner = trick.trickWinner(state.getContract().trump);
                if (winner != null) {
                    // Trick is over
                    if (state.getCurrentTrickNumber() == 10) {
                        // Game round is over too
                        return SwitchParams.forNextStage(FINAL, null);
                    }
                    // On a widow turn the next trick is led by hand1 rather than by the trick
                    // winner.
                    if (!GameHelper.isWidowTurn(context)) {
                        return SwitchParams.forNextTrick(winner);
                    }
                    return SwitchParams.forNextTrick(state.getDeal().hand1);
                }
            }
            return SwitchParams.forNextTurn(GameHelper.getLeft(context.getCurrentPlayer()).getType());
        }

        @Override
        void afterTrick(GameContext context, HistoryWriter historyWriter) {
            historyWriter.endTrick();
        }
    },

    FINAL {
        @Override
        DealScore makeTurn(GameContext context) {
            // Fills a new DealScore through ScoreUtils.calculateScore from the finished deal's
            // state, the conventions, the game limit and the rule.
            DealScore score = new DealScore(context);
            GameState state = context.getGameState();
            int limit = context.getGameLimit();
            Rule rule = context.getGameRule();
            return ScoreUtils.calculateScore(state, context.getConventions(), limit, rule, score);
        }

        @Override
        boolean validateTurn(GameContext context, Object turn) {
            // Any DealScore is valid
            return turn instanceof DealScore;
        }

        @Override
        void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            historyWriter.addScore((DealScore) turn);
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            // No next player is given; DEAL picks its own dealer from the previous deal.
            return SwitchParams.forNextStage(
                    GameHelper.isGameFinished(context) ? OVER : DEAL, null);
        }
    },
    /**
     * Produces a null turn, which the default validateTurn accepts, and then moves to STOPPED.
     */
    OVER {
        @Override
        Object makeTurn(GameContext context) {
            return null;
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            return SwitchParams.forNextStage(STOPPED, null);
        }
    },
    /**
     * Terminal stage: asking it for a turn or a switch throws IllegalStateException.
     */
    STOPPED {
        @Override
        Object makeTurn(GameContext context) {
            throw new IllegalStateException();
        }

        @Override
        SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn) {
            throw new IllegalStateException();
        }
    };

    /**
     * Hook order within a cycle; next() follows declaration order, so reordering the constants
     * changes the cycle.
     */
    public enum Step {
        BEFORE_STAGE,
        BEFORE_TRICK,
        BEFORE_TURN,
        MAKE_TURN,
        VALIDATE_TURN,
        AFTER_TURN,
        SWITCH_TURN,
        AFTER_TRICK,
        AFTER_STAGE;

        /**
         * values() returns a new array on each call, so one copy is cached for next().
         */
        private static final Step[] VALUES = values();

        public Step next() {
            final int nextOrdinal = ordinal() + 1;
            // AFTER_STAGE is the last step, so it yields null.
            return nextOrdinal < VALUES.length
                    ? VALUES[nextOrdinal]
                    : null;
        }
    }

    /**
     * NEXT_TURN and PREV_STAGE take SWITCH_TURN as their first step, NEXT_TRICK takes AFTER_TRICK
     * and NEXT_STAGE takes AFTER_STAGE. Their second steps are BEFORE_TURN, BEFORE_TRICK and
     * BEFORE_STAGE respectively.
     */
    enum SwitchRule {
        NEXT_TURN(Step.SWITCH_TURN, Step.BEFORE_TURN),
        NEXT_TRICK(Step.AFTER_TRICK, Step.BEFORE_TRICK),
        NEXT_STAGE(Step.AFTER_STAGE, Step.BEFORE_STAGE),
        PREV_STAGE(Step.SWITCH_TURN, Step.BEFORE_STAGE);

        public final Step tippingPointStep;
        public final Step startOverStep;

        SwitchRule(Step tippingPointStep, Step startOverStep) {
            this.tippingPointStep = tippingPointStep;
            this.startOverStep = startOverStep;
        }
    }

    // Body
    abstract Object makeTurn(GameContext context);

    /**
     * Defaults accept any turn and make the trick and turn hooks no-ops; OVER depends on the
     * accepting default for its null turn.
     */
    boolean validateTurn(GameContext context, Object turn) { return true; }

    void beforeTrick(GameContext context, HistoryWriter historyWriter) {}

    void afterTurn(GameContext context, HistoryWriter historyWriter, Object turn) {}

    void afterTrick(GameContext context, HistoryWriter historyWriter) {}

    abstract SwitchParams switchTurn(GameContext context, HistoryWriter historyWriter, Object turn);

    /**
     * SwitchParams contains data needed to switch into next turn
     */
    static class SwitchParams implements GameRestorable<SwitchParams> {
        /**
         * Property names shared by serialize and restore.
         */
        private static final String RULE = "Rule";
        private static final String STAGE = "Stage";
        private static final String PLAYER = "Player";

        /**
         * nextStage is null for NEXT_TURN and NEXT_TRICK. nextPlayerType is null for some stage
         * switches, such as FINAL's switch to DEAL or OVER.
         */
        final SwitchRule switchTurnRule;
        final Stage nextStage;
        final PlayerType nextPlayerType;

        static final SwitchParams forNextTurn(PlayerType nextPlayerType) {
            return new SwitchParams(SwitchRule.NEXT_TURN, null, nextPlayerType);
        }

        static final SwitchParams forNextTrick(PlayerType nextPlayerType) {
            return new SwitchParams(SwitchRule.NEXT_TRICK, null, nextPlayerType);
        }

        static final SwitchParams forNextStage(Stage stage, PlayerType nextPlayerType) {
            return new SwitchParams(SwitchRule.NEXT_STAGE, stage, nextPlayerType);
        }

        static final SwitchParams forPrevStage(Stage stage, PlayerType nextPlayerType) {
            return new SwitchParams(SwitchRule.PREV_STAGE, stage, nextPlayerType);
        }

        private SwitchParams(SwitchRule switchTurnRule, Stage nextStage, PlayerType nextPlayerType) {
            this.switchTurnRule = switchTurnRule;
            this.nextStage = nextStage;
            this.nextPlayerType = nextPlayerType;
        }

        /**
         * Fields missing from the input stay null. serialize omits null fields, so a switch
         * without a stage or player survives a round trip. Unknown names are skipped.
         */
        public static SwitchParams restore(GameReader reader) throws IOException {
            SwitchRule switchTurnRule = null;
            Stage nextStage = null;
            PlayerType nextPlayerType = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                switch (name) {
                    case RULE:
                        switchTurnRule = reader.nextEnum(SwitchRule.values());
                        break;
                    case STAGE:
                        nextStage = reader.nextEnum(Stage.values());
                        break;
                    case PLAYER:
                        nextPlayerType = reader.nextEnum(PlayerType.values());
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            return new SwitchParams(switchTurnRule, nextStage, nextPlayerType);
        }

        @Override public void serialize(GameWriter writer) throws IOException {
            writer.beginObject();
            if (switchTurnRule != null) {
                writer.name(RULE).value(switchTurnRule);
            }
            if (nextStage != null) {
                writer.name(STAGE).value(nextStage);
            }
            if (nextPlayerType != null) {
                writer.name(PLAYER).value(nextPlayerType);
            }
            writer.endObject();
        }
    }
}
