/*
 * Typed wrapper over a Metadata store that keeps a random flag under a class-prefixed key; it
 * creates a fresh store or wraps a given one, and setRandom returns itself for chaining.
 */
package com.fendezo.ui.game;

import com.fendezo.ui.service.data.Metadata;

public final class PlayerMetadata {

    private static final String KEY_RANDOM = "PlayerMetadata.RANDOM";

    private final Metadata mMetadata;

    public PlayerMetadata() {
        mMetadata = new Metadata();
    }

    public PlayerMetadata(Metadata metadata) {
        mMetadata = metadata;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public boolean isRandom() {
        return mMetadata.getBoolean(KEY_RANDOM);
    }

    public PlayerMetadata setRandom(boolean random) {
        mMetadata.setBoolean(KEY_RANDOM, random);
        return this;
    }

}
