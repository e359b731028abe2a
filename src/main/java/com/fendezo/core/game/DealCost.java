/*
 * Holds one deal's scores for each PlayerType and turns them into fractional and whole totals. The
 * constructor gives each PlayerType its own Score. Callers fill the fields through hand or the
 * seat accessors, then call calcFTotal to compute mFTotal, and then getStat to round it into
 * mTotal and rank the players.
 */
package com.fendezo.core.game;

import static com.fendezo.core.game.PlayerType.BOTTOM;
import static com.fendezo.core.game.PlayerType.LEFT;
import static com.fendezo.core.game.PlayerType.RIGHT;

import java.util.EnumMap;
import java.util.Map;

/**
 * Итоги сдачи
 */
public class DealCost {

    final public static class Score {
        public int mWidow, mPool, mWhistLeft, mWhistRight, mMountain;
        /**
         * Дробный итог
         */
        public double mFTotal;

        /**
         * Общий итог
         */
        public int mTotal;
    }

    private final Map<PlayerType, Score> mHands = new EnumMap<>(PlayerType.class);

    public DealCost() {
        for (PlayerType ptSrc : PlayerType.values())
            mHands.put(ptSrc, new Score());
    }

    public Score hand(PlayerType place) {
        return mHands.get(place);
    }

    public Score leftHand() {
        return mHands.get(PlayerType.LEFT);
    }

    public Score rightHand() {
        return mHands.get(PlayerType.RIGHT);
    }

    public Score bottomHand() {
        return mHands.get(PlayerType.BOTTOM);
    }

    /**
     * Расчет дробного итога каждого игрока по вистам, горе и пуле
     */
    public void calcFTotal(int iDg2) {
        Score hb = bottomHand();
        Score hl = leftHand();
        Score hr = rightHand();

        // Each player gets their own mWhistLeft and mWhistRight minus the matching entries of the
        // other two, plus the mountain and pool balance scaled by iDg2. That balance is computed
        // in int, multiplied by 10 and then divided by 3.0. Example: with iDg2 = 1, bottom pool 2
        // and everything else 0, bottom gets 40/3 ≈ 13.33 and left and right each get -20/3 ≈
        // -6.67; the three results cancel to zero.
        hb.mFTotal = hb.mWhistLeft - hl.mWhistRight +
                     hb.mWhistRight - hr.mWhistLeft +
                     (hl.mMountain + hr.mMountain - hb.mMountain * 2 +
                      (hb.mPool * 2 - hl.mPool - hr.mPool) * iDg2) * 10 / 3.0;

        hl.mFTotal = hl.mWhistLeft - hr.mWhistRight +
                     hl.mWhistRight - hb.mWhistLeft +
                     (hb.mMountain + hr.mMountain - hl.mMountain * 2 +
                      (hl.mPool * 2 - hb.mPool - hr.mPool) * iDg2) * 10 / 3.0;

        hr.mFTotal = hr.mWhistLeft - hb.mWhistRight +
                     hr.mWhistRight - hl.mWhistLeft +
                     (hl.mMountain + hb.mMountain - hr.mMountain * 2 +
                      (hr.mPool * 2 - hl.mPool - hb.mPool) * iDg2) * 10 / 3.0;
    }

    public static final class PlayerStat {
        public int total;
        public PlayerType min = BOTTOM;
        public PlayerType max = BOTTOM;
        public PlayerType mid = BOTTOM;
    }

    public PlayerStat getStat() {
        PlayerStat stat = new PlayerStat();
        for (PlayerType type : PlayerType.values()) {
            Score score = mHands.get(type);
            // Moves mFTotal 0.002 away from zero and then truncates toward zero, so 13.335 gives
            // 13 and -6.668 gives -6. mFTotal itself is changed, so each call shifts it by another
            // 0.002.
            if (score.mFTotal >= 0) {
                score.mFTotal += 0.002;
                score.mTotal = (int) score.mFTotal;
            } else {
                score.mFTotal -= 0.002;
                score.mTotal = -(int) -score.mFTotal;
            }
            stat.total += score.mTotal;
            // BOTTOM is only the starting candidate. Strict comparisons keep the earlier candidate
            // on ties, so equal totals leave BOTTOM as both min and max.
            if (type != BOTTOM) {
                if (score.mFTotal < mHands.get(stat.min).mFTotal) { stat.min = type; }
                if (score.mFTotal > mHands.get(stat.max).mFTotal) { stat.max = type; }
            }
        }
        // mid is whichever of LEFT and RIGHT is neither min nor max. For example, min LEFT and max
        // RIGHT give BOTTOM, while min and max both BOTTOM give LEFT.
        if (stat.min != LEFT && stat.max != LEFT) { stat.mid = LEFT; }
        else if (stat.min != RIGHT && stat.max != RIGHT) { stat.mid = RIGHT; }
        else { stat.mid = BOTTOM; }
        return stat;
    }
}
