/*
 * Searches the play of a three-seat trick game depth-first: seat 0 maximises, and seats 1 and 2
 * minimise the value that compareW0 and extractW0 read from an encoded long. calculateCount either
 * settles a finished three-card trick by lookup, or narrows ValidCardSet to the cards allowed at
 * the root and calls CountHands. CountHands recurses one whole trick at a time. It caches each
 * subtree value in the inherited hash table, keyed by the remaining card set and indexed by the
 * next leader. ValidCardSet and FOptimalTurn are state inherited from LookOver and shared across
 * the recursion: the first is consumed once and reset, and the second receives the chosen trick.
 */
package com.fendezo.core.library;

import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.LookLibrary;

/**
 * Fixes the table references and search bounds at construction; everything else it reads (S012,
 * FTrump, IncTrick, the hash table) comes from LookOver.
 */
public class LookOverPlay extends LookOver {

    /**
     * Indexed as [suit][index from getSet], giving the card bytes to try in that suit; it is the
     * same array object held by the LookLibrary singleton.
     */
    private final byte[][][] CardList;
    /**
     * The constructor points all three names at the one NoSeq table, so choosing FSetRen or
     * FSetNoRen in CountHands does not change the table getSet reads.
     */
    private final short[][] NoSeq, FSetRen, FSetNoRen;
    /**
     * Start values for running bests: HiTrick seeds a minimiser's best so any real value is lower,
     * and LoTrick seeds a maximiser's best.
     */
    private final long HiTrick, LoTrick;

    /**
     * Uses initialTime 1 and bounds built by LookOverUtils.newCount from 13 and -1.
     */
    public LookOverPlay(ProgressNotifier stopSignal) {
        this(stopSignal, 1, LookOverUtils.newCount(13, 0), LookOverUtils.newCount(-1, 0));
    }

    public LookOverPlay(ProgressNotifier stopSignal, int initialTime, long highTrick, long lowTrick) {
        super(stopSignal, initialTime);
        // All instances share the arrays of this singleton rather than building their own tables.
        final LookLibrary library = LookLibrary.getInstance();
        CardList = library.cardList;
        NoSeq = library.NoSeq;
        FSetRen = NoSeq;
        FSetNoRen = NoSeq;
        HiTrick = highTrick;
        LoTrick = lowTrick;
    }

    @Override
    public final Count calculateCount(int turn, long player, long partner, long trick) {
        final Count newCount = new Count();
        // The cards already played to the trick plus player's cards; when this holds three cards,
        // the trick is complete.
        final long totalCards = LookOverUtils.newCardSet(trick, player);
        // A complete trick needs no search: its winner comes from the cached item for the
        // three-card set, and only that seat's W entry is set.
        if (LookOverUtils.cardCount(totalCards) == 3) {
            FOptimalTurn.replace(trick, player);
            newCount.clear();
            // Looks up the same set as totalCards; if no item is stored, win stays 0. For example,
            // a stored count whose extractWin is 2 gives W = [0, 0, 1].
            final HashItem item = get(LookOverUtils.newCardSet(trick, player));
            byte win = (item != null) ? LookOverUtils.extractWin(item.getCount(turn)) : 0;
            newCount.W[win] = 1;
        } else {
            // How many cards player already holds in the trick decides which cards may be tried at
            // the root; any other count leaves ValidCardSet as it was.
            switch (LookOverUtils.cardCount(player)) {
                case 2:
                    ValidCardSet = LookOverUtils.newCardSet(partner, player);
                    break;
                case 1:
                    // With one card in, the seat two places on from turn in S012 contributes only
                    // its cards that are also in trick, plus partner and player.
                    ValidCardSet = S012[turn + 2];
                    ValidCardSet = LookOverUtils.retainInCardSet(ValidCardSet, trick);
                    ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, partner, player);
                    break;
                case 0:
                    // With none in, both following seats' S012 sets are joined, limited to trick,
                    // then partner and player are added.
                    ValidCardSet = S012[turn + 1];
                    ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, S012[turn + 2]);
                    ValidCardSet = LookOverUtils.retainInCardSet(ValidCardSet, trick);
                    ValidCardSet = LookOverUtils.addToCardSet(ValidCardSet, partner, player);
                    break;
            }
            // CountHands reads ValidCardSet only at this top call and resets it before recursing.
            newCount.replace(CountHands(turn, totalCards));

        }
        // Stores absolute values of all three W entries, whichever branch filled them.
        newCount.W[0] = Math.abs(newCount.W[0]);
        newCount.W[1] = Math.abs(newCount.W[1]);
        newCount.W[2] = Math.abs(newCount.W[2]);
        FOptimalTurn.replace(FOptimalTurn).retain(partner);
        return newCount;
    }

    /**
     * Returns the encoded value of best play from the remaining cards when seat turn leads; before
     * returning it sets FOptimalTurn to the card set of the chosen trick.
     */
    private long CountHands(final int turn, final long totalCards) {
        // Runs at every node of the recursion, giving the notifier a chance to act during a long
        // search.
        if (mStopSignal != null)
            mStopSignal.stopCheck();
        long player;
        long trick;
        final long partner;
        long optimal = 0;
        long move = 0;
        // turn picks the leader; the case sets the order of play and which seats maximise or
        // minimise.
        switch (turn) {
            case 0:
                // player 0 leads and maximises; players 1 and 2 answer together and minimise
                player = LookOverUtils.newCommonCardSet(totalCards, S012[0], ValidCardSet);
                partner = LookOverUtils.newCommonCardSet(totalCards, S012[1], ValidCardSet);
                final long dummy = LookOverUtils.newCommonCardSet(totalCards, S012[2], ValidCardSet);
                // Resetting here means deeper calls search all cards; without it every level would
                // stay limited to the root's ValidCardSet.
                ValidCardSet = LookOverUtils.FULL_CARDSET;
                // Equals seat 0's remaining cards. When extractW0 of a reply reaches it, for
                // example 4 with four cards left, nothing can beat it and the search returns at
                // once.
                final int minTrick = LookOverUtils.commonCount(totalCards, S012[0]);
                // trick holds the best value seat 0 has secured over leads tried so far.
                trick = LoTrick;
                for (int s1 = 0; s1 < 4; s1++) {
                    // getSet gives the CardList index for this hand's cards in suit s1; an empty
                    // array means the hand has none and the suit is skipped.
                    final int n1 = LookOverUtils.getSet(NoSeq, player, totalCards, s1);
                    final byte[] c1 = CardList[s1][n1];
                    if (c1.length > 0) {
                        final short[][] FSetNo2;
                        final int s2a, s2b;
                        // A hand void in the lead suit may play suits SPADES to HEARTS when FTrump
                        // is NO_TRUMP or it holds no trump; otherwise it must play trump. For
                        // example, void in s1 with trump held gives s2a = s2b = FTrump. A hand
                        // that is not void follows s1.
                        if (LookOverUtils.noSuit(partner, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(partner, FTrump)) {
                                s2a = LookOverUtils.SPADES;
                                s2b = LookOverUtils.HEARTS;
                                FSetNo2 = FSetRen;
                            } else {
                                s2a = FTrump;
                                s2b = FTrump;
                                FSetNo2 = FSetNoRen;
                            }
                        } else {
                            FSetNo2 = FSetNoRen;
                            s2b = s1;
                            s2a = s1;
                        }

                        final short[][] FSetNo3;
                        final int s3a, s3b;
                        if (LookOverUtils.noSuit(dummy, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(dummy, FTrump)) {
                                s3a = LookOverUtils.SPADES;
                                s3b = LookOverUtils.HEARTS;
                                FSetNo3 = FSetRen;
                            } else {
                                s3a = FTrump;
                                s3b = FTrump;
                                FSetNo3 = FSetNoRen;
                            }
                        } else {
                            FSetNo3 = FSetNoRen;
                            s3b = s1;
                            s3a = s1;
                        }

                        // For each lead card, reply becomes the minimum the two answering seats
                        // can force; leads are compared by that minimum.
                        for (byte c : c1) {
                            long reply = HiTrick;
                            replies:
                            for (int s2 = s2a; s2 <= s2b; s2++) {
                                final int n2 = LookOverUtils.getSet(FSetNo2, partner, totalCards, s2);
                                for (byte aC1 : CardList[s2][n2]) {
                                    for (int s3 = s3a; s3 <= s3b; s3++) {
                                        final int n3 = LookOverUtils.getSet(FSetNo3, dummy, totalCards, s3);
                                        for (byte c2 : CardList[s3][n3]) {
                                            // The three cards form one trick; its cached entry
                                            // yields the winner through extractWin, and that seat
                                            // leads next.
                                            final long cardSet = LookOverUtils.newCardSet(c, aC1, c2);
                                            final byte inc = LookOverUtils.extractWin(get(cardSet).count0);
                                            final long cards = LookOverUtils.removeFromCardSet(totalCards, cardSet);
                                            // The remaining cards key the cache, and the slot
                                            // chosen by the next leader holds that subtree's
                                            // value.
                                            final HashItem item = addOrSet(cards);
                                            long value = item.getCount(inc);
                                            // A stored 0 counts as not yet computed, so such a
                                            // subtree is searched, credited with IncTrick for the
                                            // winner by addW, and stored.
                                            if (value == 0) {
                                                value = CountHands(inc, cards);
                                                value = LookOverUtils.addW(value, inc, IncTrick);
                                                item.setCount(inc, value);
                                            }
                                            // Only a lower value changes reply; if that value is
                                            // also at or below trick, this lead cannot beat one
                                            // already found, so its other answers are skipped.
                                            if (LookOverUtils.compareW0(value, trick) < 0 || LookOverUtils.compareW0(value, reply) < 0) {
                                                if (LookOverUtils.compareW0(value, reply) < 0) {
                                                    if (LookOverUtils.compareW0(value, trick) <= 0) {
                                                        // no better than the best line found so far: cut off
                                                        reply = value;
                                                        move = cardSet;
                                                        break replies;
                                                    }
                                                    reply = value;
                                                    move = cardSet;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // A lead whose forced value beats trick becomes the new best, and its
                            // trick set is kept in optimal.
                            if (LookOverUtils.compareW0(reply, trick) > 0) {
                                if (LookOverUtils.extractW0(reply) >= minTrick) {
                                    FOptimalTurn.replace(move);
                                    return reply;
                                }
                                trick = reply;
                                optimal = move;
                            }
                        }
                    }
                }
                break;
            case 1:
                // players 1 and 2 play first and minimise; player 0 answers last and maximises
                player = LookOverUtils.newCommonCardSet(totalCards, S012[1], ValidCardSet);
                partner = LookOverUtils.newCommonCardSet(totalCards, S012[2], ValidCardSet);
                final long dummy2 = LookOverUtils.newCommonCardSet(totalCards, S012[0], ValidCardSet);
                ValidCardSet = LookOverUtils.FULL_CARDSET;
                // Negated count of seat 0's remaining cards; the early return below tests
                // extractW0 against it with <=.
                int maxTrick = -LookOverUtils.commonCount(totalCards, S012[0]);
                trick = HiTrick;
                for (int s1 = 0; s1 < 4; s1++) {
                    final int n1 = LookOverUtils.getSet(NoSeq, player, totalCards, s1);
                    final byte[] c1 = CardList[s1][n1];
                    if (c1.length > 0) {
                        final short[][] FSetNo2;
                        final int s2a, s2b;
                        if (LookOverUtils.noSuit(partner, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(partner, FTrump)) {
                                s2a = LookOverUtils.SPADES;
                                s2b = LookOverUtils.HEARTS;
                                FSetNo2 = FSetRen;
                            } else {
                                s2a = FTrump;
                                s2b = FTrump;
                                FSetNo2 = FSetNoRen;
                            }
                        } else {
                            FSetNo2 = FSetNoRen;
                            s2b = s1;
                            s2a = s1;
                        }

                        final short[][] FSetNo3;
                        final int s3a, s3b;
                        if (LookOverUtils.noSuit(dummy2, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(dummy2, FTrump)) {
                                s3a = LookOverUtils.SPADES;
                                s3b = LookOverUtils.HEARTS;
                                FSetNo3 = FSetRen;
                            } else {
                                s3a = FTrump;
                                s3b = FTrump;
                                FSetNo3 = FSetNoRen;
                            }
                        } else {
                            FSetNo3 = FSetNoRen;
                            s3b = s1;
                            s3a = s1;
                        }
                        for (byte c : c1) {
                            for (int s2 = s2a; s2 <= s2b; s2++) {
                                final int n2 = LookOverUtils.getSet(FSetNo2, partner, totalCards, s2);
                                for (byte aC1 : CardList[s2][n2]) {
                                    // For each pair of cards from seats 1 and 2, reply becomes
                                    // seat 0's best answer. replySet starts from move, so an empty
                                    // answer loop leaves move unchanged.
                                    long reply = LoTrick;
                                    long replySet = move;
                                    replies:
                                    for (int s3 = s3a; s3 <= s3b; s3++) {
                                        final int n3 = LookOverUtils.getSet(FSetNo3, dummy2, totalCards, s3);
                                        for (byte c2 : CardList[s3][n3]) {
                                            final long cardSet = LookOverUtils.newCardSet(c, aC1, c2);
                                            final byte inc = LookOverUtils.extractWin(get(cardSet).count1);
                                            final long cards = LookOverUtils.removeFromCardSet(totalCards, cardSet);
                                            final HashItem item = addOrSet(cards);
                                            long value = item.getCount(inc);
                                            if (value == 0) {
                                                value = CountHands(inc, cards);
                                                value = LookOverUtils.addW(value, inc, IncTrick);
                                                item.setCount(inc, value);
                                            }
                                            // A higher value updates reply; once it is at least
                                            // trick, this pair already does no better for the
                                            // minimisers than a known line, so remaining answers
                                            // are skipped.
                                            if (LookOverUtils.compareW0(value, reply) > 0) {
                                                if (LookOverUtils.compareW0(value, trick) >= 0) {
                                                    // no better than the best line found so far: cut off
                                                    reply = value;
                                                    replySet = cardSet;
                                                    break replies;
                                                }
                                                reply = value;
                                                replySet = cardSet;
                                            }
                                        }
                                    }
                                    move = replySet;
                                    // A pair that holds seat 0 below trick becomes the new best;
                                    // reaching maxTrick returns at once.
                                    if (LookOverUtils.compareW0(reply, trick) < 0) {
                                        if (LookOverUtils.extractW0(reply) <= maxTrick) {
                                            FOptimalTurn.replace(move);
                                            return reply;
                                        }
                                        trick = reply;
                                        optimal = move;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
            default:
                // player 2 leads and minimises, player 0 maximises, player 1 answers last and minimises
                player = LookOverUtils.newCommonCardSet(totalCards, S012[2], ValidCardSet);
                final long dummy3 = LookOverUtils.newCommonCardSet(totalCards, S012[1], ValidCardSet);
                partner = LookOverUtils.newCommonCardSet(totalCards, S012[0], ValidCardSet);
                ValidCardSet = LookOverUtils.FULL_CARDSET;
                maxTrick = -LookOverUtils.commonCount(totalCards, S012[0]);
                trick = HiTrick;
                // Carries the last answer's card set across iterations, so an empty answer loop
                // reuses the previous set.
                long current = 0;
                for (int s1 = 0; s1 < 4; s1++) {
                    final int n1 = LookOverUtils.getSet(NoSeq, player, totalCards, s1);
                    final byte[] c1 = CardList[s1][n1];
                    if (c1.length > 0) {
                        short[][] FSetNo2;
                        final int s2a, s2b;
                        if (LookOverUtils.noSuit(partner, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(partner, FTrump)) {
                                s2a = LookOverUtils.SPADES;
                                s2b = LookOverUtils.HEARTS;
                                FSetNo2 = FSetRen;
                            } else {
                                s2a = FTrump;
                                s2b = FTrump;
                                FSetNo2 = FSetNoRen;
                            }
                        } else {
                            FSetNo2 = FSetNoRen;
                            s2b = s1;
                            s2a = s1;
                        }

                        final short[][] FSetNo3;
                        final int s3a, s3b;
                        if (LookOverUtils.noSuit(dummy3, s1)) {
                            if ((FTrump == LookOverUtils.NO_TRUMP) || LookOverUtils.noSuit(dummy3, FTrump)) {
                                s3a = LookOverUtils.SPADES;
                                s3b = LookOverUtils.HEARTS;
                                FSetNo3 = FSetRen;
                            } else {
                                s3a = FTrump;
                                s3b = FTrump;
                                FSetNo3 = FSetNoRen;
                            }
                        } else {
                            FSetNo3 = FSetNoRen;
                            s3b = s1;
                            s3a = s1;
                        }

                        for (byte c : c1) {
                            // best is seat 0's maximum over its answers to lead c; each answer's
                            // value is seat 1's minimum in reply.
                            long best = LoTrick;
                            replies:
                            for (int s2 = s2a; s2 <= s2b; s2++) {
                                final int n2 = LookOverUtils.getSet(FSetNo2, partner, totalCards, s2);
                                for (byte aC1 : CardList[s2][n2]) {
                                    long reply = HiTrick;
                                    long replySet = current;
                                    answers:
                                    for (int s3 = s3a; s3 <= s3b; s3++) {
                                        final int n3 = LookOverUtils.getSet(FSetNo3, dummy3, totalCards, s3);
                                        for (byte c2 : CardList[s3][n3]) {
                                            final long cardSet = LookOverUtils.newCardSet(c, aC1, c2);
                                            final byte inc = LookOverUtils.extractWin(get(cardSet).count2);
                                            final long cards = LookOverUtils.removeFromCardSet(totalCards, cardSet);
                                            final HashItem item = addOrSet(cards);
                                            long value = item.getCount(inc);
                                            if (value == 0) {
                                                value = CountHands(inc, cards);
                                                value = LookOverUtils.addW(value, inc, IncTrick);
                                                item.setCount(inc, value);
                                            }
                                            // Seat 1 keeps the lowest value; once it is at or
                                            // below best, seat 0 already has an answer at least as
                                            // good, so seat 1's remaining cards are skipped.
                                            if (LookOverUtils.compareW0(value, reply) < 0) {
                                                if (LookOverUtils.compareW0(value, best) <= 0) {
                                                    // no better for player 0 than an answer already found: cut off
                                                    reply = value;
                                                    replySet = cardSet;
                                                    break answers;
                                                }
                                                reply = value;
                                                replySet = cardSet;
                                            }
                                        }
                                    }
                                    current = replySet;
                                    // A higher minimum raises best; once it reaches trick, seat 2
                                    // cannot improve on a known lead with this card, so seat 0's
                                    // other answers are skipped.
                                    if (LookOverUtils.compareW0(reply, best) > 0) {
                                        if (LookOverUtils.compareW0(reply, trick) >= 0) {
                                            // no better than the best line found so far: cut off
                                            best = reply;
                                            move = current;
                                            break replies;
                                        }
                                        best = reply;
                                        move = current;
                                    }
                                }
                            }
                            // Keeps the lead card with the lowest best; reaching maxTrick returns
                            // at once.
                            if (LookOverUtils.compareW0(best, trick) < 0) {
                                if (LookOverUtils.extractW0(best) <= maxTrick) {
                                    FOptimalTurn.replace(move);
                                    return best;
                                }
                                trick = best;
                                optimal = move;
                            }
                        }
                    }
                }
                break;
        }
        // Reached only when no early return fired: optimal holds the best trick found and trick
        // its value, still at the start bound if no lead was tried.
        FOptimalTurn.replace(optimal);
        return trick;
    }
}
