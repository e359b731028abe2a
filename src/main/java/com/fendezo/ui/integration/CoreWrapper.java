/*
 * Maps player levels to their display resources and turns bids, whists and ranks into localized
 * text or string resource ids. Level data sits in a static map filled once when the class loads.
 * The level navigation helpers step through the enum's declaration order and stop at the first and
 * last levels.
 */
package com.fendezo.ui.integration;

import android.content.res.Resources;

import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Rank;
import com.fendezo.core.cards.Suit;
import com.fendezo.core.game.PlayerLevel;

import java.util.EnumMap;
import java.util.Map;

public final class CoreWrapper {

    /**
     * Filled in the static block at the end of the class. That block runs after this field is
     * initialized because static initializers run in textual order.
     */
    private static final Map<PlayerLevel, LevelInfo> mLevelInfos = new EnumMap<>(PlayerLevel.class);

    /**
     * Indexed by rank.index for the four number ranks, so their index must fall within 0 to 3.
     */
    private static final String[] sShortNames = new String[]{"7", "8", "9", "10"};

    private CoreWrapper() { }

    public static boolean isFirstLevel(PlayerLevel level) {
        return level == PlayerLevel.NEWBIE;
    }

    public static boolean isLastLevel(PlayerLevel level) {
        return level == PlayerLevel.RANDOM;
    }

    /**
     * Stays on NEWBIE at the bottom end; otherwise returns the constant declared just before this
     * one.
     */
    public static PlayerLevel getPrevLevel(PlayerLevel level) {
        return isFirstLevel(level) ? level : PlayerLevel.values()[level.ordinal() - 1];
    }

    /**
     * Stays on RANDOM at the top end; otherwise returns the constant declared just after this one.
     */
    public static PlayerLevel getNextLevel(PlayerLevel level) {
        return isLastLevel(level) ? level : PlayerLevel.values()[level.ordinal() + 1];
    }

    /**
     * Returns null for any level without an entry in the map.
     */
    public static LevelInfo getLevelInfo(PlayerLevel level) {
        return mLevelInfos.get(level);
    }

    public static String getBidCaption(Bid bid) {
        return getBidCaption(bid, false);
    }

    /**
     * Special bids map straight to one localized string, and BID_NONE gives an empty string. Other
     * bids start with the trick count and a space, add the no-trump word (on a new line when
     * multiline), then the localized marker in parentheses for unwidow bids. A 6 no-trump
     * multiline bid gives "6 \n" plus the no-trump text. A suited bid without unwidow gives just
     * "6 ", with no suit text.
     */
    public static String getBidCaption(Bid bid, boolean multiline) {
        Resources res = PrefApplication.getLocalizedResources();
        switch (bid) {
            case BID_NONE:          return "";
            case BID_PASS:          return res.getString(R.string.pass);
            case BID_MISERE:        return res.getString(R.string.misere);
            case BID_MISERE_NW:     return res.getString(R.string.misere_nw);
            case BID_WITHOUT_3:     return res.getString(R.string.without_3);
            case BID_BACK_DISCARD:  return res.getString(R.string.back_discard);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(bid.trickCount).append(" ");
        if (bid.trump == Suit.NO_TRUMP) {
            if (multiline) sb.append('\n');
            sb.append(res.getString(R.string.nt));
        }
        if (bid.unwidow) {
            sb.append("(").append(res.getString(R.string.nw)).append(")");
        }
        return sb.toString();
    }

    /**
     * Returns a string resource id rather than text, and 0 for any value not listed.
     */
    public static int getWhistCaption(Whist whist) {
        switch (whist) {
            case WHIST: return R.string.whist;
            case HALF:  return R.string.whist_half;
            case PASS:  return R.string.pass;
            case DARK:  return R.string.whist_down;
            case LIGHT: return R.string.whist_up;
        }
        return 0;
    }

    /**
     * Number ranks use fixed digits that need no translation, face ranks use localized names, and
     * any other rank gives an empty string.
     */
    public static String getRankCaption(Rank rank) {
        switch (rank) {
            case R_7:   case R_8:    case R_9:     case R_10:
                return sShortNames[rank.index];
            case JACK:      return PrefApplication.getLocalizedResources().getString(R.string.rank_jack);
            case QUEEN:     return PrefApplication.getLocalizedResources().getString(R.string.rank_queen);
            case KING:      return PrefApplication.getLocalizedResources().getString(R.string.rank_king);
            case ACE:       return PrefApplication.getLocalizedResources().getString(R.string.rank_ace);
        }
        return "";
    }

    static {
        // NEWBIE, STUDENT, BACHELOR, ROBOT and HUMAN are marked free, and the rest are not. HUMAN
        // has 0 for its name and every image id.
        mLevelInfos.put(PlayerLevel.NEWBIE,  new LevelInfo(R.string.newbie,  R.drawable.tournament_city_01_left, R.drawable.tournament_city_01_right, R.drawable.avatar_progress_newbie_left, R.drawable.avatar_progress_newbie_right, true));
        mLevelInfos.put(PlayerLevel.STUDENT, new LevelInfo(R.string.student, R.drawable.tournament_city_03_left, R.drawable.tournament_city_03_right, R.drawable.avatar_progress_student_left, R.drawable.avatar_progress_student_right, true));
        mLevelInfos.put(PlayerLevel.BACHELOR, new LevelInfo(R.string.bachelor, R.drawable.tournament_city_05_left, R.drawable.tournament_city_05_right, R.drawable.avatar_progress_bachelor_left, R.drawable.avatar_progress_bachelor_right, true));
        mLevelInfos.put(PlayerLevel.ROBOT,    new LevelInfo(R.string.robot,   R.drawable.tournament_city_09_left, R.drawable.tournament_city_09_right, R.drawable.avatar_progress_robot_left, R.drawable.avatar_progress_robot_right, true));
        mLevelInfos.put(PlayerLevel.MASTER,   new LevelInfo(R.string.master,  R.drawable.tournament_city_13_left, R.drawable.tournament_city_13_right, R.drawable.avatar_progress_master_left, R.drawable.avatar_progress_master_right, false));
        mLevelInfos.put(PlayerLevel.CHEATER,  new LevelInfo(R.string.cheater, R.drawable.tournament_city_19_left, R.drawable.tournament_city_19_right, R.drawable.avatar_progress_cheater_left, R.drawable.avatar_progress_cheater_right, false));
        mLevelInfos.put(PlayerLevel.HUMAN,    new LevelInfo(0, 0, 0, 0, 0, true));
        mLevelInfos.put(PlayerLevel.RANDOM,   new LevelInfo(R.string.stranger, R.drawable.tournament_city_20_left, R.drawable.tournament_city_20_right, R.drawable.avatar_progress_random_left, R.drawable.avatar_progress_random_right, false));
    }

    /**
     * The constructor takes the name id first and isFree last, unlike the field order. Callers
     * pass all arguments by position, so the order matters.
     */
    public static class LevelInfo {
        public final int nameId;
        public final boolean isFree;
        public final int leftAvatarImageId;
        public final int rightAvatarImageId;
        public final int leftProgressImageId;
        public final int rightProgressImageId;

        /**
         * The first two image arguments fill the avatar fields, and the next two fill the progress
         * fields, in the order the static block passes them.
         */
        LevelInfo(int nameId, int leftAvatarImageId, int rightAvatarImageId, int leftProgressImageId, int rightProgressImageId, boolean isFree) {
            this.nameId = nameId;
            this.leftAvatarImageId = leftAvatarImageId;
            this.rightAvatarImageId = rightAvatarImageId;
            this.leftProgressImageId = leftProgressImageId;
            this.rightProgressImageId = rightProgressImageId;
            this.isFree = isFree;
        }
    }
}
