/*
 * Describes one tournament city: its bid range, texts, player names and images, a difficulty score
 * and the two opponent levels. Levels are either fixed by the builder or, for random cities, drawn
 * once per side from a candidate list on the first getter call and then cached. An optional rule
 * keeps both sides from being CHEATER. Cities compare and hash by id alone, and isAvailable
 * accepts every id up to the last one stored in PrefSettings.
 */
package com.fendezo.ui.tour;

import com.fendezo.core.game.PlayerLevel;
import com.fendezo.ui.common.settings.PrefSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class City {
    public final int id;
    public final String name;
    public final int minBid;
    public final int maxBid;
    public final int leftImageId;
    public final int rightImageId;
    public final String title;
    public final String description;
    public final String leftPlayerName;
    public final String rightPlayerName;
    public final boolean isRandom;
    public final int imageId;
    public final List<PlayerLevel> randomLevels;
    public final boolean oneCheater;
    public final float difficulty;
    /**
     * Null until chosen for random cities; volatile, so a level picked on one thread is seen by
     * others.
     */
    volatile PlayerLevel mLeftPlayerLevel;
    volatile PlayerLevel mRightPlayerLevel;

    /**
     * Mutable staging for City; setLevels and setRandomLevels each switch isRandom, so whichever
     * is called last decides how the city picks levels.
     */
    public static final class Builder {
        final int id;
        final String name;
        final int imageId;

        int minBid;
        int maxBid;

        String title;
        String description;

        String leftPlayerName;
        String rightPlayerName;

        int leftImageId;
        int rightImageId;

        boolean isRandom;

        PlayerLevel leftLevel;
        PlayerLevel rightLevel;
        boolean oneCheater;
        PlayerLevel[] randomLevels;

        float difficulty;

        public Builder(int id, int imageId, String name) {
            this.id = id;
            this.imageId = imageId;
            this.name = name;
        }

        public Builder setBids(int minBid, int maxBid) {
            this.minBid = minBid;
            this.maxBid = maxBid;
            return this;
        }

        public Builder setTitleAndDescription(String title, String description) {
            this.title = title;
            this.description = description;
            return this;
        }

        public Builder setPlayerImages(int leftId, int rightId) {
            this.leftImageId = leftId;
            this.rightImageId = rightId;
            return this;
        }

        public Builder setPlayerNames(String leftName, String rightName) {
            this.leftPlayerName = leftName;
            this.rightPlayerName = rightName;
            return this;
        }

        public Builder setLevels(PlayerLevel leftLevel, PlayerLevel rightLevel) {
            this.isRandom = false;
            this.leftLevel = leftLevel;
            this.rightLevel = rightLevel;
            return this;
        }

        public Builder setRandomLevels(boolean oneCheater, PlayerLevel[] levels) {
            this.isRandom = true;
            this.oneCheater = oneCheater;
            this.randomLevels = levels;
            return this;
        }

        public Builder setDifficulty(float difficulty) {
            this.difficulty = difficulty;
            return this;
        }

        public City build() {
            return new City(this);
        }
    }

    City(Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.minBid = builder.minBid;
        this.maxBid = builder.maxBid;
        this.leftImageId = builder.leftImageId;
        this.rightImageId = builder.rightImageId;
        this.title = builder.title;
        this.description = builder.description;
        this.leftPlayerName = builder.leftPlayerName;
        this.rightPlayerName = builder.rightPlayerName;
        this.isRandom = builder.isRandom;
        this.imageId = builder.imageId;
        this.difficulty = builder.difficulty;
        // Fixed cities keep an empty candidate list, while random cities leave both level fields
        // null so the getters draw them.
        if (!this.isRandom) {
            this.mLeftPlayerLevel = builder.leftLevel;
            this.mRightPlayerLevel = builder.rightLevel;
            this.randomLevels = Collections.emptyList();
        } else {
            // Arrays.asList wraps the builder's array rather than copying it; the unmodifiable
            // wrapper only blocks writes through the list.
            this.randomLevels = Collections.unmodifiableList(Arrays.asList(builder.randomLevels));
        }
        this.oneCheater = builder.oneCheater;
    }

    /**
     * Returns null when there are no candidates and the sole entry when there is one, without
     * applying the cheater rule; otherwise it picks uniformly from a copy. With oneCheater set and
     * the opposite side already CHEATER, every CHEATER entry is removed first, so [MASTER, MASTER,
     * CHEATER, CHEATER] against a CHEATER yields MASTER.
     */
    static PlayerLevel getPlayerLevel(List<PlayerLevel> levels, Random rand, boolean oneCheater, PlayerLevel oppositeLevel) {
        if (levels.isEmpty()) {
            return null;
        } else if (levels.size() == 1) {
            return levels.get(0);
        } else {
            List<PlayerLevel> list = new ArrayList<PlayerLevel>(levels);
            if (oneCheater && oppositeLevel == PlayerLevel.CHEATER) {
                while (list.contains(PlayerLevel.CHEATER)) {
                    list.remove(PlayerLevel.CHEATER);
                }
            }
            return list.get(rand.nextInt(list.size()));
        }
    }

    /**
     * Whichever side is asked first sees the other as null and may draw CHEATER; the second side
     * then gets the restriction. For [MASTER, MASTER, MASTER, CHEATER] with oneCheater set, left
     * is CHEATER with chance 1/4, and right is then always MASTER.
     */
    public PlayerLevel getLeftPlayerLevel(Random rand) {
        if (mLeftPlayerLevel == null) {
            mLeftPlayerLevel = getPlayerLevel(randomLevels, rand, oneCheater, mRightPlayerLevel);
        }
        return mLeftPlayerLevel;
    }

    public PlayerLevel getRightPlayerLevel(Random rand) {
        if (mRightPlayerLevel == null) {
            mRightPlayerLevel = getPlayerLevel(randomLevels, rand, oneCheater, mLeftPlayerLevel);
        }
        return mRightPlayerLevel;
    }

    public boolean isAvailable() {
        return id <= PrefSettings.getLastAvailableLevelId();
    }

    /**
     * Equality and hash use only id, which CityManager sets from each city's list index.
     */
    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        City other = (City) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
