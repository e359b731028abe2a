/*
 * Keeps one mountain, pool, whist-left and whist-right tally per player type and reads and writes
 * them as an array of type-tagged objects. The no-argument constructor puts a zeroed PlayerScore
 * in the map for every PlayerType, and the context constructor then adds each player's current
 * Scores onto those entries. Writing emits one object per map entry, holding a Type field and then
 * a PlayerScore field. Reading needs Type to come before PlayerScore inside each object and fills
 * the matching entry in place. PlayerScore is an inner class, so its left() and right() reach
 * sibling entries of the same DealScore.
 */
package com.fendezo.core.game;

import com.fendezo.core.game.interfaces.GameContext;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public final class DealScore implements GameSerializable {

    private static final String PLAYER_SCORE = "PlayerScore";
    private static final String TYPE = "Type";

    /**
     * EnumMap keeps PlayerType declaration order, so serialize writes players in that order;
     * because the constructor fills every key, getPlayerScore returns an entry for any non-null
     * type.
     */
    private final Map<PlayerType, PlayerScore> mScoresByPlayer = new EnumMap<PlayerType, PlayerScore>(PlayerType.class);

    public DealScore() {
        for (PlayerType playerType : PlayerType.values()) {
            mScoresByPlayer.put(playerType, new PlayerScore(playerType));
        }
    }

    /**
     * Because this() starts every tally at zero and the loop only adds, each tally ends up equal
     * to the player's current Scores value; a mountain of 12 in the player state gives
     * getMountain() 12.
     */
    public DealScore(GameContext context) {
        this();

        for (PlayerType playerType : PlayerType.values()) {
            Scores scores = context.getPlayer(playerType).getState().getScores();
            PlayerScore playerScore = getPlayerScore(playerType);

            playerScore.addMountain(scores.mountain());
            playerScore.addPool(scores.pool());
            playerScore.addWhistLeft(scores.whistLeft());
            playerScore.addWhistRight(scores.whistRight());
        }
    }

    public final PlayerScore getPlayerScore(PlayerType playerType) {
        return mScoresByPlayer.get(playerType);
    }

    // =============================== READ-WRITE ============================================== //

    @Override
    public void deserialize(GameReader source) throws IOException {
        source.beginArray();

        final PlayerType[] playerTypes = PlayerType.values();

        // Each array element is one object; an element with no PlayerScore field changes nothing,
        // and a player that appears in two elements ends with the fields from the later one.
        while (source.hasNext()) {
            source.beginObject();

            PlayerType playerType = null;

            // Fields may come in any order, as long as Type comes before PlayerScore; unknown
            // names are skipped, so extra fields do not break reading.
            while (source.hasNext()) {
                final String name = source.nextName();
                switch (name) {
                case TYPE:
                    playerType = source.nextEnum(playerTypes);
                    break;

                case PLAYER_SCORE:
                    if (null == playerType)
                        throw new IOException("Player type wasn't specified");

                    // Reads into the existing entry instead of replacing it, so fields missing
                    // from the stream keep their previous values: zero, or the context values when
                    // the DealScore was built from a GameContext.
                    mScoresByPlayer.get(playerType).deserialize(source);
                    // Each score must be preceded by its own type
                    playerType = null;
                    break;

                default:
                    source.skipValue();
                    break;
                }
            }

            source.endObject();
        }

        source.endArray();
    }

    @Override
    public void serialize(GameWriter target) throws IOException {
        target.beginArray();

        for (Map.Entry<PlayerType, PlayerScore> entry : mScoresByPlayer.entrySet()) {
            target.beginObject();
            target.name(TYPE).value(entry.getKey());
            target.name(PLAYER_SCORE);
            entry.getValue().serialize(target);
            target.endObject();
        }

        target.endArray();
    }

    /**
     * Non-static so that left() and right() can look up neighbouring players in the enclosing map
     * instead of holding their own references.
     */
    public final class PlayerScore implements GameSerializable {

        private static final String MOUNTAIN = "Mountain";
        private static final String POOL = "Pool";
        private static final String WHIST_LEFT = "WhistLeft";
        private static final String WHIST_RIGHT = "WhistRight";

        /**
         * Plain int sums; the add methods use ordinary int addition, so totals past
         * Integer.MAX_VALUE wrap around.
         */
        private int mMountain, mPool, mWhistLeft, mWhistRight;

        private final PlayerType mPlayerType;

        public PlayerScore(PlayerType playerType) {
            mPlayerType = playerType;
        }

        public int getMountain() {
            return mMountain;
        }

        public int getPool() {
            return mPool;
        }

        public int getWhistLeft() {
            return mWhistLeft;
        }

        public int getWhistRight() {
            return mWhistRight;
        }

        public void addMountain(int value) {
            mMountain += value;
        }

        public void addPool(int value) {
            mPool += value;
        }

        public void addWhistLeft(int value) {
            mWhistLeft += value;
        }

        public void addWhistRight(int value) {
            mWhistRight += value;
        }

        /**
         * Returns the enclosing DealScore's entry for the player that PlayerType.left() names, not
         * a new object.
         */
        public PlayerScore left() {
            return getPlayerScore(mPlayerType.left());
        }

        public PlayerScore right() {
            return getPlayerScore(mPlayerType.right());
        }

        @Override
        public void deserialize(GameReader source) throws IOException {
            // Assigns each field that is present instead of adding to it, so reading replaces
            // tallies and leaves absent ones as they were.
            source.beginObject();

            while (source.hasNext()) {
                final String name = source.nextName();
                switch (name) {
                case MOUNTAIN:
                    mMountain = source.nextInt();
                    break;

                case POOL:
                    mPool = source.nextInt();
                    break;

                case WHIST_LEFT:
                    mWhistLeft = source.nextInt();
                    break;

                case WHIST_RIGHT:
                    mWhistRight = source.nextInt();
                    break;

                default:
                    source.skipValue();
                    break;
                }
            }

            source.endObject();
        }

        @Override
        public void serialize(GameWriter target) throws IOException {
            // Writes all four fields in a fixed order, though the reader accepts them in any
            // order.
            target.beginObject();

            target.name(MOUNTAIN).value(mMountain);
            target.name(POOL).value(mPool);
            target.name(WHIST_LEFT).value(mWhistLeft);
            target.name(WHIST_RIGHT).value(mWhistRight);

            target.endObject();
        }
    }
}
