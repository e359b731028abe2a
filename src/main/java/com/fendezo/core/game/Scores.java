/*
 * Keeps one player's running score sheet: four sequences (pool, mountain, left whists, right
 * whists), each with one entry per recorded deal, plus the change in this player's total caused by
 * the latest deal. The nested Builder is the write side. It appends to or trims all four lists
 * together, and it brackets an add with beforeAdd and afterAdd to store the change in total.
 * Queries return each list's latest value or a dot-joined history string. total() prices every
 * player's current scores through the context and returns this player's result. The lists and the
 * delta are written to and read from a GameSerializable object.
 */
package com.fendezo.core.game;

import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Score list through game
 */
public class Scores implements GameSerializable {
    /**
     * Written between consecutive values by AbstractScoreList.history(); for example, three
     * recorded values 2, 5 and 7 come out as "2.5.7".
     */
    public static final char SEPARATOR = '.';

    /**
     * Property names that serialize() writes and deserialize() matches; renaming one stops
     * previously written data from being read back into that field.
     */
    private static final String POOLS = "Pools";
    private static final String MOUNTAINS = "Mountains";
    private static final String LEFT_WHISTS = "Left";
    private static final String RIGHT_WHISTS = "Right";
    private static final String DELTA = "Delta";

    /**
     * History of one score in which an entry equal to the latest value is stored as null. A null
     * therefore means the score did not change in that deal, and the list length still counts the
     * deals.
     */
    static final class AbstractScoreList implements GameSerializable {
        private static final String LIST = "List";
        private static final String NULL_NUMBER = "-";

        private final List<Integer> mList = new ArrayList<>();

        /**
         * Compares against last(), the latest non-null value, not against the previous entry:
         * adding 5, 5, 7 stores [5, null, 7]. On an empty list last() is 0, so a first score of 0
         * is stored as null.
         */
        public void add(int score) {
            if (score == last()) {
                mList.add(null);
            } else {
                mList.add(score);
            }
        }

        public void clear() {
            mList.clear();
        }

        /**
         * Removes the newest entry whether it is a value or a null; last() then falls back to the
         * previous non-null value. On an empty list the index is -1 and ArrayList.remove throws
         * IndexOutOfBoundsException.
         */
        public void discardLast() {
            int index = mList.size() - 1;
            mList.remove(index);
        }

        /**
         * Scans backwards past null entries. It returns 0 when the list is empty or holds only
         * nulls, which is also the baseline add() compares a first score against.
         */
        public int last() {
            if (mList.isEmpty())
                return 0;

            int count = mList.size();
            for (int i = count - 1; i >= 0; i--) {
                Integer val = mList.get(i);
                if (val != null)
                    return val;
            }
            return 0;
        }

        /**
         * Builds the string back to front by inserting at index 0 and skipping nulls, so values
         * come out oldest first. When the newest entries are null, a trailing separator follows
         * the newest value: [2, null, 5] gives "2.5", while [2, 5, null] gives "2.5.". A list of
         * only nulls gives "".
         */
        public String history() {
            if (mList.size() == 0)
                return "";

            StringBuilder sb = new StringBuilder();
            int size = mList.size();
            boolean fromBack = true;
            for (int i = size - 1; i >= 0; i--) {
                Integer val = mList.get(i);
                if (val != null) {
                    if (!fromBack) {
                        sb.insert(0, SEPARATOR);
                        sb.insert(0, val);
                    } else {
                        // i below size - 1 means null entries follow this value, so the score did
                        // not change in the latest deals.
                        if (i < size - 1)
                            sb.insert(0, SEPARATOR);
                        sb.insert(0, val);
                        fromBack = false;
                    }
                }
            }

            return sb.toString();
        }

        @Override
        public String toString() {
            return mList.toString();
        }

        // Serializable
        @Override
        public void deserialize(GameReader reader) throws IOException {
            // Appends to the current entries without clearing them and skips unknown names. Each
            // element is a string: NULL_NUMBER restores a null, and anything else goes through
            // Integer.valueOf, which throws NumberFormatException on non-numeric text.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals(LIST)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        String val = reader.nextString();
                        if (val.equals(NULL_NUMBER)) {
                            mList.add(null);
                        } else {
                            mList.add(Integer.valueOf(val));
                        }
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }

        @Override
        public void serialize(GameWriter writer) throws IOException {
            // Writes every entry, nulls included as NULL_NUMBER, so the unchanged-deal markers and
            // the list length survive a round trip.
            writer.beginObject();
            writer.name(LIST);
            writer.beginArray();
            for (Integer val : mList) {
                if (val == null) {
                    writer.value(NULL_NUMBER);
                } else {
                    writer.value(val.toString());
                }
            }
            writer.endArray();
            writer.endObject();
        }
    }

    // Members
    /*package*/ int mWhistDelta;

    /**
     * Selects which player's entry total() returns from the shared cost table.
     */
    private final PlayerType mPlayerType;
    private final GameContext mGameContext;
    /*package*/ final AbstractScoreList mPools = new AbstractScoreList();
    /*package*/ final AbstractScoreList mMountains = new AbstractScoreList();
    /*package*/ final AbstractScoreList mLeftWhists = new AbstractScoreList();
    /*package*/ final AbstractScoreList mRightWhists = new AbstractScoreList();

    // Constructors
    Scores(PlayerType playerType, GameContext gameContext) {
        mPlayerType = playerType;
        mGameContext = gameContext;
    }

    // Queries
    public int mountain() {
        return mMountains.last();
    }

    public int pool() {
        return mPools.last();
    }

    public int whistLeft() {
        return mLeftWhists.last();
    }

    public int whistRight() {
        return mRightWhists.last();
    }

    public String mountainHistory() {
        return mMountains.history();
    }

    public String poolHistory() {
        String history = mPools.history();
        if (mGameContext.getConventions().gameStyle == Conventions.GameStyle.LENINGRAD) {
            return history;
        }
        // The marker is appended only outside the Leningrad style and only under the STANDARD
        // rule; with a game limit of 20, a latest pool of 20 or more yields a history ending in
        // ">>".
        if (mGameContext.getGameRule() == Rule.STANDARD) {
            // Add '>>' if score is reaching game limit
            if (mPools.last() >= mGameContext.getGameLimit()) {
                history += ">>";
            }
        }
        return history;
    }

    public String whistLeftHistory() {
        return mLeftWhists.history();
    }

    public String whistRightHistory() {
        return mRightWhists.history();
    }

    public int total() {
        // Copies pool, mountain and both whists of every player, read from the context rather than
        // from this object's lists, into a scratch DealCost. ScoreUtils.calculatePrizePrim then
        // fills in the totals under the current conventions. The result therefore changes when any
        // player's scores change.
        DealCost tmpFinalCost = new DealCost();
        for (PlayerType pt : PlayerType.values()) {
            GamePlayer player = mGameContext.getPlayer(pt);
            DealCost.Score cost = tmpFinalCost.hand(pt);
            cost.mPool = player.getState().getScores().pool();
            cost.mMountain = player.getState().getScores().mountain();
            cost.mWhistLeft = player.getState().getScores().whistLeft();
            cost.mWhistRight = player.getState().getScores().whistRight();
        }
        ScoreUtils.calculatePrizePrim(mGameContext.getConventions(), tmpFinalCost);
        DealCost.Score score = tmpFinalCost.hand(mPlayerType);
        return score.mTotal;
    }

    public int whistDelta() {
        return mWhistDelta;
    }

    // Object
    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Mountain: ");
        sb.append(mMountains.toString());
        sb.append("\n");
        sb.append("Pool: ");
        sb.append(mPools.toString());
        sb.append("\n");
        sb.append("Whist left: ");
        sb.append(mLeftWhists.toString());
        sb.append("\n");
        sb.append("Whist right: ");
        sb.append(mRightWhists.toString());
        sb.append("\n");
        return sb.toString();
    }

    // GameSerializable
    @Override public void deserialize(GameReader reader) throws IOException {
        // Fills the existing lists in place, and each list appends, so reading into a non-empty
        // Scores extends its history. A missing Delta property leaves mWhistDelta as it was.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case POOLS:
                    mPools.deserialize(reader);
                    break;
                case MOUNTAINS:
                    mMountains.deserialize(reader);
                    break;
                case LEFT_WHISTS:
                    mLeftWhists.deserialize(reader);
                    break;
                case RIGHT_WHISTS:
                    mRightWhists.deserialize(reader);
                    break;
                case DELTA:
                    mWhistDelta = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
    }

    @Override public void serialize(GameWriter writer) throws IOException {
        // Writes the four lists and the delta under fixed names; deserialize accepts them in any
        // order.
        writer.beginObject();
        writer.name(POOLS);
        mPools.serialize(writer);
        writer.name(MOUNTAINS);
        mMountains.serialize(writer);
        writer.name(LEFT_WHISTS);
        mLeftWhists.serialize(writer);
        writer.name(RIGHT_WHISTS);
        mRightWhists.serialize(writer);
        writer.name(DELTA).value(mWhistDelta);
        writer.endObject();
    }

    // Internal
    public static class Builder {
        /**
         * Keeps the four lists in step: every add appends exactly one entry to each list, possibly
         * a null, so their lengths stay equal and discardLastScores removes the same deal from all
         * of them.
         */
        private final Scores mScores;
        private int mOldTotal;

        public Builder(PlayerType playerType, GameContext gameContext) {
            mScores = new Scores(playerType, gameContext);
        }

        public void beforeAdd() {
            // Call before add, then call afterAdd; afterAdd subtracts the total snapshotted here.
            // Because total() reads all players through the context, scores added to other players
            // between the two calls also count in the delta.
            mOldTotal = mScores.total();
        }

        public void afterAdd() {
            mScores.mWhistDelta = mScores.total() - mOldTotal;
        }

        public void add(DealScore.PlayerScore handScore) {
            mScores.mPools.add(handScore.getPool());
            mScores.mMountains.add(handScore.getMountain());
            mScores.mLeftWhists.add(handScore.getWhistLeft());
            mScores.mRightWhists.add(handScore.getWhistRight());
        }

        public void discardLastScores() {
            mScores.mPools.discardLast();
            mScores.mMountains.discardLast();
            mScores.mLeftWhists.discardLast();
            mScores.mRightWhists.discardLast();
        }

        /**
         * Empties the four lists only; mWhistDelta keeps its last value.
         */
        public void clear() {
            mScores.mPools.clear();
            mScores.mMountains.clear();
            mScores.mLeftWhists.clear();
            mScores.mRightWhists.clear();
        }

        public Scores getScores() {
            return mScores;
        }
    }
}
