/*
 * Ranks candidate cards by random sampling. On each try EstimateTurns fills the two hands around
 * the moving hand with random unseen cards through randomOpponents. A LookOver picked by contract
 * then counts the tester's tricks for each candidate, and AccumulateTrick adds the results to
 * per-card statistics until doneEstimation stops the loop. Cards are sorted by first-place count
 * and then by a rank weight, and the cards tied for the most first places are returned. Subclasses
 * may override randomOpponents and doneEstimation.
 */
package com.fendezo.core.library;

import com.fendezo.core.base.Bid;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.interfaces.ProgressNotifier;
import com.fendezo.core.optional.RandomProducer;
import com.fendezo.core.utils.ArrayUtils;

public class Estimator {

    /**
     * ETrick is the tester's tricks in the latest try, EMidRange and ERangeD2 sum rank and squared
     * rank over tries (rank 0 is best), EMin and EMax bound ETrick, and EFirst counts first
     * places.
     */
    static final class Estimation {
        Card Card;
        int ETrick;
        int EMidRange;
        int ERangeD2;
        int EMin;
        int EMax;
        int EFirst;
    }

    private static CardSet[] newHandSet() {
        CardSet[] result = new CardSet[3];
        for (int i = 0; i < result.length; i++) {
            result[i] = new CardSet();
        }
        return result;
    }

    /**
     * Indexed by hand 0 to 2: KS holds known cards and DS cards a hand cannot hold, with the widow
     * barred only from hands 1 and 2.
     */
    private final CardSet[] KS = newHandSet();
    private final CardSet[] DS = newHandSet();
    private final CardSet KOut = new CardSet();
    private final CardSet KFull = new CardSet();
    /**
     * Twelve slots, so the candidate set may hold at most twelve cards.
     */
    private final Estimator.Estimation[] FEstimation;
    protected int FTryCount;
    protected final RandomProducer mRandomProducer;
    protected final ProgressNotifier mProgressListener;
    protected int FTryLimit;
    private int FTester;
    private boolean FInverted;
    protected int FCardsCount;
    protected LookOver FLook;
    protected int FFirstGap;

    public Estimator(RandomProducer randomProducer, ProgressNotifier progressNotifier, Bid Contract, boolean Gusarik, CardSet KnownS0, CardSet KnownS1,
                     CardSet KnownS2, CardSet KnownWidow,
                     CardSet KnownOut) {
        FEstimation = new Estimator.Estimation[12];
        mRandomProducer = randomProducer;
        mProgressListener = progressNotifier;
        KS[0].replace(KnownS0);
        KS[1].replace(KnownS1);
        KS[2].replace(KnownS2);
        DS[1].replace(KnownWidow);
        DS[2].replace(KnownWidow);
        KFull.replace(KnownS0, KnownS1, KnownS2);
        KOut.replace(KnownOut);
        FTryLimit = 5;
        switch (Contract) {
            case BID_PASS:
                FLook = Gusarik ? null : new LookOverRaspas(mProgressListener);
                break;
            case BID_MISERE:
                FLook = new LookOverMisere(mProgressListener);
                break;
            default:
                FLook = new LookOverPlay(mProgressListener);
        }
        FContract = Contract;
        FTrump = Contract.trump;
    }

    private Bid FContract;
    public final Suit FTrump;

    public void setTryLimit(int value) {
        FTryLimit = value;
    }

    /**
     * Every slot is rebuilt so no counts carry over from an earlier call; EMin starts at
     * Integer.MAX_VALUE so the first try sets it.
     */
    protected void setEvaluatedCards(CardSet value) {
        Card[] Cards = value.listDesc();
        FCardsCount = Cards.length;
        for (int I = 0; I <= FEstimation.length - 1; I++)
            FEstimation[I] = new Estimation();
        for (int I = 0; I <= FCardsCount - 1; I++) {
            FEstimation[I].Card = Cards[I];
            FEstimation[I].EMin = Integer.MAX_VALUE;
        }
        FTryCount = 0;
    }

    /**
     * Fills both hands to ten cards, one card per hand on each pass. A hand with no free valid
     * card takes one it may hold from the other hand, which refills on a later pass; false means
     * no such card existed.
     */
    protected boolean randomOpponents(CardSet Valid1, CardSet Valid2, CardSet S1, CardSet S2) {
        boolean Result = true;
        Valid1.remove(S1, S2);
        Valid2.remove(S1, S2);
        Card C;
        while ((S1.count() < 10) || (S2.count() < 10)) {
            if (S1.count() < 10) {
                if (Valid1.without(S1, S2).isEmpty()) {
                    C = CardSet.common(S2, Valid1).randomCard(mRandomProducer);
                    if (C == Card.NONE) {
                        Result = false;
                        return Result;
                    } else {
                        S1.add(C);
                        S2.remove(C);
                    }
                } else
                    S1.add(Valid1.without(S1, S2).randomCard(mRandomProducer));
            }
            if (S2.count() < 10) {
                if (Valid2.without(S1, S2).isEmpty()) {
                    C = CardSet.common(S1, Valid2).randomCard(mRandomProducer);
                    if (C == Card.NONE) {
                        Result = false;
                        return Result;
                    } else {
                        S2.add(C);
                        S1.remove(C);
                    }
                } else
                    S2.add(Valid2.without(S1, S2).randomCard(mRandomProducer));
            }
        }
        return Result;
    }

    /**
     * Turns this try's trick counts into dense ranks: R[t] counts the distinct results better than
     * t, where better means more tricks, or fewer when FInverted. Example: not inverted, tricks
     * {5,3,5} give R[5]=0 and R[3]=1.
     */
    protected void AccumulateTrick() {
        boolean[] Ind = new boolean[11];
        for (int I = 0; I <= FCardsCount - 1; I++)
            Ind[FEstimation[I].ETrick] = true;
        int RR = 0;
        int[] R = new int[11];
        int I1;
        if (FInverted) {
            for (I1 = 0; I1 < R.length; I1++) {
                R[I1] = RR;
                if (Ind[I1])
                    RR += 1;
            }
        } else {
            for (I1 = R.length - 1; I1 >= 0; I1--) {
                R[I1] = RR;
                if (Ind[I1])
                    RR += 1;
            }
        }
        // R is already oriented by FInverted, so the leader is always the card with the most first
        // places.
        int GG = 0;
        Estimator.Estimation e;
        for (I1 = 0; I1 <= FCardsCount - 1; I1++) {
            e = FEstimation[I1];
            if (e.EMin > e.ETrick)
                e.EMin = e.ETrick;
            if (e.EMax < e.ETrick)
                e.EMax = e.ETrick;
            if (R[e.ETrick] == 0)
                e.EFirst++;
            e.EMidRange += R[e.ETrick];
            if (GG < e.EFirst)
                GG = e.EFirst;
            e.ERangeD2 += R[e.ETrick] * R[e.ETrick];
        }
        // FFirstGap ends as the smallest positive gap from the top EFirst to any lower one, or the
        // top value when all tie; EFirst {7,4,6} gives 1.
        FFirstGap = GG;
        for (I1 = 0; I1 <= FCardsCount - 1; I1++) {
            e = FEstimation[I1];
            if ((e.EFirst < GG) && (FFirstGap > Math.abs(GG - e.EFirst)))
                FFirstGap = Math.abs(GG - e.EFirst);
        }
    }

    protected boolean doneEstimation() {
        if (mProgressListener != null)
            mProgressListener.onProgress(FTryCount * 100 / FTryLimit);
        return FTryCount >= FTryLimit;
    }

    /**
     * Mean rank plus a tenth of the rank variance; lower ranks better and favours steadier cards.
     */
    private double weight(int i) {
        Estimation e = FEstimation[i];
        double R = (double) e.EMidRange / (double) FTryCount;
        return R + 0.1 * ((double) e.ERangeD2 / (double) FTryCount - R * R);
    }

    /**
     * True when I1 ranks ahead: more first places, then lower weight.
     */
    protected boolean EstimationLess(int I1, int I2) {
        boolean Result;
        if (FEstimation[I1].EFirst != FEstimation[I2].EFirst)
            Result = (FEstimation[I1].EFirst > FEstimation[I2].EFirst);
        else {
            Result = (weight(I1) < weight(I2));
        }
        return Result;
    }

    public CardSet EstimateTurns(int Turner, CardSet OnDesk, CardSet Test) {
        setEvaluatedCards(Test);
        int I1;
        int Hand;
        // The count of known hand cards already on the desk picks whose move is evaluated, with
        // zero meaning Turner.
        switch (CardSet.common(OnDesk, KFull).count()) {
            case 0:
                Hand = Turner;
                break;
            case 1:
                Hand = LookOver.Nexth[Turner];
                break;
            default:
                Hand = LookOver.Predh[Turner];
        }
        // In a pass the moving hand's own tricks count and fewer rank better. Otherwise hand 0's
        // tricks count, with fewer better for hand 0 in misère or for another hand in normal play.
        if (FContract == Bid.BID_PASS) {
            FTester = Hand;
            FInverted = true;
        } else {
            FTester = 0;
            if (FContract.isMisere())
                FInverted = Hand == 0;
            else
                FInverted = Hand != 0;
        }
        // Unseen pool: cards not known in any hand, not out and not on the desk.
        CardSet SValid = CardSet.ALL.without(KFull, KOut, OnDesk);
        // The body always runs once, so FTryCount is at least 1 before weight divides by it.
        do {
            CardSet[] S = newHandSet();
            for (int i = 0; i < S.length; i++)
                S[i].replace(KS[i]);
            randomOpponents(SValid.without(DS[LookOver.Predh[Hand]]),
                    SValid.without(DS[LookOver.Nexth[Hand]]),
                    S[LookOver.Predh[Hand]],
                    S[LookOver.Nexth[Hand]]);
            FLook.InitiateCards(S[0].without(KOut), S[1].without(KOut), S[2].without(KOut), FTrump);
            Estimation e;
            for (int I = 0; I <= FCardsCount - 1; I++) {
                e = FEstimation[I];
                e.ETrick = FLook.calculateCount(Turner, OnDesk.toLong(), LookOverUtils.newCardSet(e.Card), FLook.SFull.toLong()).W[FTester];
            }
            AccumulateTrick();
            FTryCount += 1;
        }
        while (!doneEstimation()) ;
        CardSet Result = new CardSet();
        boolean Done;
        // The bubble sort puts the top first-place count at index 0, and the result keeps every
        // card sharing it, whatever its weight.
        do {
            Done = true;
            for (I1 = 0; I1 <= FCardsCount - 2; I1++) {
                if (EstimationLess(I1 + 1, I1)) {
                    ArrayUtils.exchange(FEstimation, I1, I1 + 1);
                    Done = false;
                }
            }
        } while (!Done);
        for (I1 = 0; I1 <= FCardsCount - 1; I1++) {
            if (FEstimation[I1].EFirst == FEstimation[0].EFirst)
                Result.add(FEstimation[I1].Card);
        }
        return Result;
    }
}
