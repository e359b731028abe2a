/*
 * Typed wrapper over a Metadata store that keeps the city id under a class-prefixed key; it either
 * creates a fresh store or wraps a given one, and setCityId returns itself for chaining.
 */
package com.fendezo.ui.game;

import com.fendezo.ui.service.data.Metadata;

public class GameMetadata {

    private static final String KEY_CITY_ID = "GameMetadata.CITY_ID";

    private final Metadata mMetadata;

    public GameMetadata() {
        mMetadata = new Metadata();
    }

    public GameMetadata(Metadata metadata) {
        mMetadata = metadata;
    }

    public Metadata getMetadata() {
        return mMetadata;
    }

    public int getCityId() {
        return mMetadata.getInt(KEY_CITY_ID);
    }

    public GameMetadata setCityId(int cityId) {
        mMetadata.setInt(KEY_CITY_ID, cityId);
        return this;
    }

}
