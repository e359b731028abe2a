/*
 * Static queries that derive game facts from a GameContext and its GameState: played, held and
 * legally playable cards, seat positions relative to the deal's first hand, each player's role and
 * whether their cards are shown, trick tallies adjusted by an accepted trick agreement, contract
 * outcome and whether the game is over. Most methods reach the state through
 * player.getGameContext() and build on one another, for example getTrickAccount on getTrickCount
 * and getPartner, and isPlayerOpen on getPlayerStatus and isFirstCard. A trick agreement passes
 * three steps: motionPossible checks the proposed count, canAcceptMotion asks the players who must
 * consent, and acceptMotion records it on the OfferManager.
 */
package com.fendezo.core.game;

import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Deal;
import com.fendezo.core.base.Hand;
import com.fendezo.core.base.Trick;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.game.interfaces.GamePlayerState;
import com.fendezo.core.game.interfaces.GameState;
import com.fendezo.core.game.interfaces.OfferManager;

public final class GameHelper {
    /**
     * Bit flags for getPlayedCards; ALL_TRICKS is OLD_TRICKS | CURRENT_TRICK (0x04 | 0x08) and
     * ALL_PLAYED_CARDS adds DISCARD to that (0x0E).
     */
    public static final int DISCARD = 0x02;
    public static final int OLD_TRICKS = 0x04;
    public static final int CURRENT_TRICK = 0x08;
    public static final int ALL_TRICKS = 0x0C;
    public static final int ALL_PLAYED_CARDS = 0x0E;

    private GameHelper() {
    }

    /**
     * Collects the cards selected by the types mask: OLD_TRICKS alone takes tricks 1 to current-1,
     * CURRENT_TRICK alone only the current trick, both together every trick from 1 to current; for
     * example current trick 4 with ALL_PLAYED_CARDS gives the discard plus tricks 1-4. A current
     * trick number of 0 leaves the loop empty.
     */
    public static CardSet getPlayedCards(GameState gameState, int types) {
        CardSet result = new CardSet();
        if ((types & DISCARD) == DISCARD) result.add(gameState.getDiscard());
        if ((types & ALL_TRICKS) > 0) {
            int firstTrick = 1;
            int lastTrick;
            switch (types & ALL_TRICKS) {
                case OLD_TRICKS:
                    lastTrick = gameState.getCurrentTrickNumber() - 1;
                    break;
                // No break: this case falls into default so lastTrick also becomes the current
                // trick, giving a one-trick range.
                case CURRENT_TRICK:
                    firstTrick = gameState.getCurrentTrickNumber();
                default:
                    lastTrick = gameState.getCurrentTrickNumber();
            }
            for (int i = firstTrick; i <= lastTrick; i++) {
                result.add(gameState.getTrickByNumber(i).toCardSet());
            }
        }
        return result;
    }

    public static boolean isWidowTurn(GameContext gameContext) {
        GameState gameState = gameContext.getGameState();
        // True only for a pass contract under the faceUpWidow convention while the current trick
        // number is below 3.
        return gameContext.getConventions().faceUpWidow && gameState.getContract() == Bid.BID_PASS && gameState.getCurrentTrickNumber() < 3;
    }

    public static boolean isGameOpen(GameContext gameContext) {
        Bid contract = gameContext.getGameState().getContract();
        // && binds tighter than ||, so any misere contract is open, and a 10-trick contract only
        // when the checkedOnly10 convention is on.
        return contract.isMisere() || contract.trickCount == 10 && gameContext.getConventions().checkedOnly10;
    }

    public static CardSet getCurrentWidow(GameContext gameContext) {
        GameState gameState = gameContext.getGameState();
        Deal deal = gameState.getDeal();
        // Works on a clone of deal.widow; only from stage PLAY on in a pass contract it drops the
        // turn0 card of tricks 1 to min(current, 2), so at trick 1 only trick 1's card is removed.
        CardSet result = deal.widow.clone();
        if (gameContext.getStage().compareTo(Stage.PLAY) >= 0 && gameState.getContract() == Bid.BID_PASS) {
            for (int i = 1, last = Math.min(gameState.getCurrentTrickNumber(), 2); i <= last; i++) {
                result.remove(gameState.getTrickByNumber(i).turn0());
            }
        }
        return result;
    }

    public static GamePlayer getHand1Player(GameState gameState) {
        return getPlayerByHand(gameState, Hand.HAND_1);
    }

    public static GamePlayer getHand2Player(GameState gameState) {
        return getPlayerByHand(gameState, Hand.HAND_2);
    }

    public static GamePlayer getHand3Player(GameState gameState) {
        return getPlayerByHand(gameState, Hand.HAND_3);
    }

    public static GamePlayer getPlayerByHand(GameState gameState, Hand hand) {
        Deal deal = gameState.getDeal();
        // Enum compareTo gives the ordinal difference, so this is hand1's ordinal shifted by the
        // hand offset, wrapped into range by % COUNT or by adding COUNT.
        int typeIndex = deal.hand1.ordinal() + hand.compareTo(Hand.HAND_1);
        PlayerType type = typeIndex >= 0 ? PlayerType.fromIndex(typeIndex % PlayerType.COUNT) : PlayerType.fromIndex(typeIndex + PlayerType.COUNT);
        return gameState.getGameContext().getPlayer(type);
    }

    /**
     * Counts tricks from 1 to the current one that are full and whose winner under the contract's
     * trump is this player's type, so the trick still in progress is not counted until it fills.
     */
    public static int getTrickCount(GamePlayer player) {
        GameState gameState = player.getGameContext().getGameState();
        int lastTrick = gameState.getCurrentTrickNumber();
        int result = 0;
        for (int i = 1; i <= lastTrick; i++) {
            Trick trick = gameState.getTrickByNumber(i);
            if (trick.isFull() && trick.trickWinner(gameState.getContract().trump) == player.getType()) result++;
        }
        return result;
    }

    /**
     * Starts from the tricks already won; an accepted trick agreement overrides or extends that
     * count, and without one the plain count is returned.
     */
    public static int getTrickAccount(GamePlayer player) {
        int result = getTrickCount(player);
        GameContext gameContext = player.getGameContext();
        GameState gameState = gameContext.getGameState();
        OfferManager offerManager = gameContext.getOfferManager();
        TrickAgreement agreement = offerManager != null ? offerManager.getTrickAgreement() : null;
        if (agreement != null && agreement.isAccepted()) {
            Bid contract = gameState.getContract();
            GamePlayer declarer = gameState.getDeclarer();
            // Parsed as (pass contract && this player's hand is the believer) || player is the
            // declarer; such a player is credited exactly the agreed believing count, while in a
            // pass contract any other player keeps the plain count.
            if (contract == Bid.BID_PASS && getPlayerHand(player) == agreement.getBeliever() || player == declarer) {
                result = agreement.getBelieving();
            } else if (contract != Bid.BID_PASS) {
                // Defenders split the tricks left after the agreed count and both defenders' own
                // tricks: believing 6, own 1 and partner 1 give delta 2, one each; with delta 3
                // the defender that has the declarer on its left gets 3/2 = 1 and the other
                // (3+1)/2 = 2.
                int delta = (10 - agreement.getBelieving() - result - getTrickCount(getPartner(player)));
                result += getLeft(player) == declarer ? delta / 2 : (delta + 1) / 2;
            }
        }
        return result;
    }

    public static CardSet getPlayingCards(GamePlayer player) {
        GameState gameState = player.getGameContext().getGameState();
        Deal deal = gameState.getDeal();
        // Dealt cards only; for the declarer of a non-pass contract the widow is added and the
        // discard removed, whatever the stage and however many tricks have been played.
        CardSet playingCards = deal.get(player.getType()).clone();
        if (player == gameState.getDeclarer() && gameState.getContract() != Bid.BID_PASS) {
            playingCards.add(deal.widow);
            playingCards.remove(gameState.getDiscard());
        }
        return playingCards;
    }

    public static CardSet getCurrentCards(GamePlayer player) {
        GameContext gameContext = player.getGameContext();
        Stage stage = gameContext.getStage();
        GameState gameState = gameContext.getGameState();
        Deal deal = gameState.getDeal();
        CardSet result = deal.get(player.getType()).clone();
        // Unlike getPlayingCards, the widow swap waits for stage CONTRACT or later, and from PLAY
        // on every card in tricks 1 to current, including the trick in progress, is taken out.
        if (player == gameState.getDeclarer() && gameState.getContract() != Bid.BID_PASS && stage.compareTo(Stage.CONTRACT) >= 0) {
            result.add(deal.widow);
            result.remove(gameState.getDiscard());
        }
        if (stage.compareTo(Stage.PLAY) >= 0) {
            int currentTrickNumber = gameState.getCurrentTrickNumber();
            for (int i = 1; i <= currentTrickNumber; i++) {
                result.remove(gameState.getTrickByNumber(i).toCardSet());
            }
        }
        return result;
    }

    public static Hand getPlayerHand(GamePlayer player) {
        PlayerType type = player.getType();
        PlayerType hand1 = player.getGameContext().getGameState().getDeal().hand1;
        // Position counted from hand1; a type ordered before hand1 gives a value below
        // HAND_1.index and wraps by adding Hand.COUNT.
        int compare = Hand.HAND_1.index + type.compareTo(hand1);
        return Hand.fromIndex(compare < Hand.HAND_1.index ? compare + Hand.COUNT : compare);
    }

    /**
     * Gives the hand index less one when there is no declarer (or its hand index is 0); otherwise
     * the forward seat distance from the declarer modulo Hand.COUNT, so the declarer gets 0 and
     * the hand after it 1.
     */
    public static int getPlayerHandNum(GamePlayer player) {
        int hand = getPlayerHand(player).index;
        GamePlayer declarer = player.getGameContext().getGameState().getDeclarer();
        int declarerHand = declarer != null ? getPlayerHand(declarer).index : 0;
        if (declarerHand == 0) {
            hand--;
        } else {
            // The added Hand.COUNT keeps the dividend non-negative, since Java % keeps its sign; the
            // declarer itself maps to 0.
            hand += Hand.COUNT;
            hand = (hand - declarerHand) % Hand.COUNT;
        }
        return hand;
    }

    public static GamePlayer getPartner(GamePlayer player) {
        GamePlayer declarer = player.getGameContext().getGameState().getDeclarer();
        // The declarer counts as its own partner; for anyone else the partner is whichever
        // neighbour is not the declarer, the right one checked first.
        if (player == declarer) return player;
        GamePlayer partner = getRight(player);
        return partner == declarer ? getLeft(player) : partner;
    }

    public static boolean isPlayerOpen(GamePlayer player) {
        GameContext gameContext = player.getGameContext();
        GameState gameState = gameContext.getGameState();
        Stage stage = gameContext.getStage();
        PlayerStatus status = getPlayerStatus(player);
        Bid contract = gameState.getContract();
        // During PLAY of an open game a player with status NONE is shown, except before the first
        // card of a BID_MISERE contract.
        boolean result = stage == Stage.PLAY && isGameOpen(gameContext) && status == PlayerStatus.NONE;
        if (result) {
            return !(isFirstCard(gameContext) && contract == Bid.BID_MISERE);
        }
        // Only PLAY has a case; every other stage falls through to the final return with result
        // false.
        switch (stage) {
            case PLAY:
                // With the firstTurnDown convention every hand stays hidden while isFirstCard
                // holds.
                if (isFirstCard(gameContext) && gameContext.getConventions().firstTurnDown) return false;
                switch (status) {
                    case DUMMY:
                        return contract != Bid.BID_PASS;
                    case DECLARER:
                        OfferManager offerManager = gameContext.getOfferManager();
                        TrickAgreement agreement = offerManager != null ? offerManager.getTrickAgreement() : null;
                        // The declarer is shown only when a trick agreement with a non-negative
                        // believing count names the declarer's own hand as believer.
                        return agreement != null && agreement.getBelieving() >= 0 && agreement.getBeliever() == getPlayerHand(player);
                    case WHIST:
                        // A whister is shown when its partner is the dummy.
                        return getPlayerStatus(getPartner(player)) == PlayerStatus.DUMMY;
                    default:
                        OfferManager teamOffer = gameContext.getOfferManager();
                        TrickAgreement teamAgreement = teamOffer != null ? teamOffer.getTrickAgreement() : null;
                        // PASS and NONE players are shown only in a pass contract where an
                        // agreement with a non-negative believing count names their hand.
                        return teamAgreement != null && contract == Bid.BID_PASS && teamAgreement.getBelieving() >= 0 && teamAgreement.getBeliever() == getPlayerHand(player);
                }
        }
        return result;
    }

    public static PlayerStatus getPlayerStatus(GamePlayer player) {
        GameContext gameContext = player.getGameContext();
        GameState gameState = gameContext.getGameState();
        GamePlayerState playerState = player.getState();
        Stage stage = gameContext.getStage();
        PlayerStatus result = PlayerStatus.NONE;
        // Checks run in order: the dummy flag counts only after stage CONTRACT, then declarer
        // status at any stage; every other player stays NONE until after CONTRACT.
        if (playerState.isDummy() && stage.compareTo(Stage.CONTRACT) > 0) {
            result = PlayerStatus.DUMMY;
        } else if (player == gameState.getDeclarer()) {
            result = PlayerStatus.DECLARER;
        } else if (stage.compareTo(Stage.CONTRACT) > 0) {
            // With the stalingrad convention a BID_6_SPADES contract makes every non-declarer a
            // WHIST whatever whist it chose.
            if (gameState.getContract() == Bid.BID_6_SPADES && gameContext.getConventions().stalingrad) {
                result = PlayerStatus.WHIST;
            } else {
                switch (playerState.getLastWhist()) {
                    case WHIST:
                    case LIGHT:
                    case DARK:
                        result = PlayerStatus.WHIST;
                        break;
                    case PASS:
                    case HALF:
                        // A passing or half-whisting player becomes DUMMY when its partner chose
                        // LIGHT, otherwise PASS; a whist value outside these cases leaves NONE.
                        result = getPartner(player).getState().getLastWhist() == Whist.LIGHT ? PlayerStatus.DUMMY : PlayerStatus.PASS;
                }
            }
        }
        return result;
    }

    public static CardSet getValidTurnCards(GamePlayer player) {
        CardSet playerCards = getCurrentCards(player);
        GameContext gameContext = player.getGameContext();
        CardSet validCards;
        Card turnCard = getTurnCard(gameContext);
        // With a lead card the player must follow its suit, else play trump if the contract has a
        // valid trump suit, else may play anything; without a lead card every held card is valid.
        // Example: hearts led, no hearts held, spades trump and two spades held gives those two
        // spades.
        if (turnCard != Card.NONE) {
            CardSet allowedSuitCards = playerCards.extract(turnCard.suit);
            Suit trump = gameContext.getGameState().getContract().trump;
            if (allowedSuitCards.isEmpty() && trump.isValidSuit) {
                allowedSuitCards.add(playerCards.listAsc(trump));
            }
            if (allowedSuitCards.isEmpty()) {
                allowedSuitCards.add(playerCards);
            }
            validCards = allowedSuitCards;
        } else {
            validCards = playerCards;
        }
        return validCards;
    }

    public static GamePlayer getLeft(GamePlayer player) {
        return player.getGameContext().getPlayer(player.getType().left());
    }

    public static GamePlayer getRight(GamePlayer player) {
        return player.getGameContext().getPlayer(player.getType().right());
    }

    public static int getAllPassesLevel(Conventions.Progression all_pass_progression, int allPassCount) {
        // Maps the all-pass count to a level: SIMPLE 1,2,2...; ARITHMETIC_BOUND 1,2,3,3...;
        // GEOMETRIC_BOUND 1,2,4,4...; ARITHMETIC_UNBOUND count+1; GEOMETRIC_UNBOUND 2 to the power
        // of the count.
        switch (all_pass_progression) {
            case SIMPLE:
                return allPassCount == 0 ? 1 : 2;
            case ARITHMETIC_BOUND:
                switch (allPassCount) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 3;
                }
            case GEOMETRIC_BOUND:
                switch (allPassCount) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    default:
                        return 4;
                }
            case ARITHMETIC_UNBOUND:
                return allPassCount + 1;
            case GEOMETRIC_UNBOUND:
                // The shift is capped at Integer.SIZE / 2 - 1 = 15, so the level stops growing at
                // 32768 from count 15 on.
                return 1 << Math.min(allPassCount, Integer.SIZE / 2 - 1);
        }
        // Reached only when the progression matches none of the cases above.
        return 1;
    }

    private static boolean isPlayed(GameState gameState) {
        OfferManager offerManager = gameState.getGameContext().getOfferManager();
        // Parsed as (manager present && agreement present and accepted) || some trick started.
        return offerManager != null && offerManager.getTrickAgreement() != null && offerManager.getTrickAgreement().isAccepted() || gameState.getCurrentTrickNumber() > 0;
    }

    public static int getContractDelta(GameState gameState) {
        GamePlayer declarer = gameState.getDeclarer();
        // Expects a declarer; a last bid of BID_WITHOUT_3 fixes the delta at -3 without counting
        // tricks. Otherwise the delta is 0 before any trick or accepted agreement, and after that
        // the trick account minus the contract's tricks, e.g. 5 against a 7-trick contract gives
        // -2.
        if (declarer.getState().getLastBid() == Bid.BID_WITHOUT_3) return -3;
        return isPlayed(gameState) ? getTrickAccount(declarer) - gameState.getContract().trickCount : 0;
    }

    public static int getRemise(GameState gameState) {
        // Undertricks as a non-negative number: delta -2 gives 2, a made contract 0.
        return Math.max(0, -getContractDelta(gameState));
    }

    public static boolean isGameFinished(GameContext gameContext) {
        Stage stage = gameContext.getStage();
        // A null stage or any stage before FINAL means not finished.
        if (stage == null) return false;
        if (stage.compareTo(Stage.FINAL) < 0) return false;
        Rule rule = gameContext.getGameRule();
        int limit = gameContext.getGameLimit();
        switch (rule) {
            case STANDARD:
                int pool = 0;
                for (PlayerType playerType : PlayerType.values()) {
                    pool += gameContext.getPlayer(playerType).getState().getScores().pool();
                }
                // STANDARD ends once all players' pools together reach limit times
                // PlayerType.COUNT, so with limit 20 the summed pools must reach 20 *
                // PlayerType.COUNT.
                return limit * PlayerType.COUNT <= pool;
            case DEAL:
                return gameContext.getGameState().getDeal().dealNumber >= limit;
            case UNLIMITED:
                return false;
            // Any rule not listed is treated as finished.
            default:
                return true;
        }
    }

    public static boolean isFirstCard(GameContext gameContext) {
        GameState gameState = gameContext.getGameState();
        GamePlayer declarer = gameState.getDeclarer();
        int trickNumber = gameState.getCurrentTrickNumber();
        Trick firstTrick = trickNumber == 1 ? gameState.getTrickByNumber(trickNumber) : null;
        // True only at trick 1 while that trick holds no cards (count() is 0) and the declarer
        // sits in HAND_1; firstTrick is fetched only for trick 1, and the null check comes before
        // count().
        return trickNumber == 1 && declarer != null && getPlayerHand(declarer) == Hand.HAND_1 && firstTrick != null && firstTrick.count() == 0;
    }

    public static Card getTurnCard(GameContext gameContext) {
        GameState gameState = gameContext.getGameState();
        int trickNumber = gameState.getCurrentTrickNumber();
        Trick currentTrick = gameState.getTrickByNumber(trickNumber);
        Bid contract = gameState.getContract();
        // Parsed as currentTrick != null ? (pass && trick <= 2 && faceUpWidow ? turn0 : turn1) :
        // Card.NONE, so in those first widow tricks the trick's turn0 card sets the suit,
        // otherwise turn1.
        return currentTrick != null ? contract == Bid.BID_PASS && trickNumber <= 2 && gameContext.getConventions().faceUpWidow ? currentTrick.turn0() : currentTrick.turn1() : Card.NONE;
    }

    public static Trick getCurrentTrick(GameContext gameContext) {
        // Null outside PLAY and while the current trick number is still 0.
        if (gameContext.getStage() != Stage.PLAY) return null;
        GameState gameState = gameContext.getGameState();
        int trickNumber = gameState.getCurrentTrickNumber();
        return trickNumber > 0 ? gameState.getTrickByNumber(trickNumber) : null;
    }

    public static boolean isTrickAgreementPossible(GameContext gameContext) {
        return !gameContext.getConventions().believingDisabled && gameContext.getStage() == Stage.PLAY;
    }

    public static boolean motionPossible(GamePlayer player, int trickAgreement) {
        GameContext gameContext = player.getGameContext();
        GameState gameState = gameContext.getGameState();
        int trickNumber = gameState.getCurrentTrickNumber();
        // No agreement while the stage or conventions forbid it or after trick 9; 11 - trickNumber
        // below counts the tricks still open including the current one, e.g. 7 at trick 4.
        if (!isTrickAgreementPossible(gameContext) || trickNumber > 9) return false;
        GamePlayer declarer = gameState.getDeclarer();
        // With no declarer the HAND_3 player's tricks serve as the base count.
        if (declarer == null) declarer = GameHelper.getHand3Player(gameState);
        int minTrickNumber = getTrickCount(declarer);
        // In a pass contract, or for a declarer whose left neighbour is hidden, the only
        // acceptable count is the proposer's tricks plus every remaining trick: trick 4 with 2 won
        // gives 9.
        if (gameState.getContract() == Bid.BID_PASS || player == declarer && !isPlayerOpen(getLeft(player))) {
            return trickAgreement == getTrickCount(player) + 11 - trickNumber;
        }
        if (gameState.getContract().isMisere()) {
            // In a misere a defender may only propose the declarer's current tricks; the declarer
            // may propose any count from that up to that plus the remaining tricks.
            return player != declarer ? trickAgreement == minTrickNumber : trickAgreement >= minTrickNumber && trickAgreement <= minTrickNumber + 11 - trickNumber;
        }
        // Otherwise only the declarer or an open player may propose, within that same range.
        return (player == declarer || isPlayerOpen(player)) && trickAgreement >= minTrickNumber && trickAgreement <= minTrickNumber + 11 - trickNumber;
    }

    private static boolean canAcceptMotion(GamePlayer player, int trickAgreement) {
        GameState gameState = player.getGameContext().getGameState();
        if (!motionPossible(player, trickAgreement)) return false;
        // For a defender in a non-pass contract the declarer alone decides; otherwise both
        // neighbours must agree, and && skips the right neighbour once the left refuses.
        if (gameState.getContract() != Bid.BID_PASS && player != gameState.getDeclarer()) {
            return gameState.getDeclarer().agreeToMotion(player, trickAgreement);
        } else {
            return getLeft(player).agreeToMotion(player, trickAgreement) && getRight(player).agreeToMotion(player, trickAgreement);
        }
    }

    public static boolean acceptMotion(GamePlayer player, int trickAgreement) {
        GameContext gameContext = player.getGameContext();
        OfferManager offerManager = gameContext.getOfferManager();
        if (offerManager == null) return false;
        // Requires an OfferManager and stage PLAY.
        if (gameContext.getStage() != Stage.PLAY) return false;
        boolean agree = canAcceptMotion(player, trickAgreement);
        if (agree) {
            // The proposer's hand and count are stored as the believing parameters before the
            // agreement itself is set.
            offerManager.setBelievingParams(getPlayerHand(player), trickAgreement);
            offerManager.setTrickAgreement();
        }
        return agree;
    }
}
