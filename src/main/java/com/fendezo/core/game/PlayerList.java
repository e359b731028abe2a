/*
 * Keeps at most one player and its level per PlayerType, each created once from its level and
 * never replaced. It serializes as an array with one object per player holding Type, Level and
 * whatever the owning Game writes for that seat; deserializing replays each entry through set, so
 * an entry for a seat already filled throws.
 */
package com.fendezo.core.game;

import com.fendezo.core.game.interfaces.GamePlayer;
import com.fendezo.core.serialization.GameReader;
import com.fendezo.core.serialization.GameSerializable;
import com.fendezo.core.serialization.GameWriter;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

final class PlayerList implements GameSerializable {
    private static final String TYPE = "Type";
    private static final String LEVEL = "Level";

    private final Map<PlayerType, PlayerLevel> mLevels = new EnumMap<PlayerType, PlayerLevel>(PlayerType.class);
    private final Map<PlayerType, GamePlayer> mList = new EnumMap<PlayerType, GamePlayer>(PlayerType.class);
    private final Game mGame;

    public PlayerList(Game parent) {
        mGame = parent;
    }

    /**
     * Throws if the seat already has a player; a null from createPlayer leaves both the seat and
     * its level unrecorded, and RANDOM must be resolved with getFinalLevel first or createPlayer
     * throws.
     */
    public void set(PlayerType type, PlayerLevel level) {
        if (mList.get(type) != null) {
            throw new IllegalStateException("Player can't be replaced");
        }
        GamePlayer player = level.createPlayer(mGame, type);
        if (player != null) {
            mLevels.put(type, level);
            mList.put(type, player);
        }
    }

    public int count() {
        return mList.size();
    }

    public GamePlayer get(PlayerType type) {
        return mList.get(type);
    }

    public PlayerLevel getLevel(PlayerType type) {
        return mLevels.get(type);
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        reader.beginArray();
        PlayerType[] types = PlayerType.values();
        PlayerLevel[] levels = PlayerLevel.values();

        while (reader.hasNext()) {
            reader.beginObject();
            PlayerType type = null;
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Type must precede Level within each object; any other name goes to the Game hook
                // with the type read so far, possibly null, and its value is skipped when the hook
                // does not consume it.
                if (name.equals(TYPE)) {
                    type = reader.nextEnum(types);
                } else if (name.equals(LEVEL)) {
                    if (type == null) {
                        throw new RuntimeException("Player type was not specified");
                    }
                    set(type, reader.nextEnum(levels));
                } else if (!mGame.onReadPlayerStaticData(name, type, reader)) {
                    reader.skipValue();
                }
            }
            reader.endObject();
        }
        reader.endArray();
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginArray();
        // EnumMap iterates in PlayerType declaration order, so players are written in that order.
        for (GamePlayer player : mList.values()) {
            writer.beginObject();
            writer.name(TYPE).value(player.getType());
            writer.name(LEVEL).value(mLevels.get(player.getType()));
            mGame.onWritePlayerStaticData(player.getType(), writer);
            writer.endObject();
        }
        writer.endArray();
    }
}
