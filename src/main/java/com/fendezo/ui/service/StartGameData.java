/*
 * Gives typed, chainable access to the extras of a wrapped Intent that hold the settings for
 * starting or loading a game, from the file and player details to the opponents' levels,
 * conventions and stakes. Setters write into the intent and return this, and getters read it back
 * with per-key defaults. Levels are stored as enum ordinals, and conventions as a Serializable
 * extra.
 */
package com.fendezo.ui.service;

import android.content.Intent;

import com.fendezo.core.game.Conventions;
import com.fendezo.custom.Level;
import com.fendezo.ui.common.ActivityResultIntentWrapper;

public class StartGameData extends ActivityResultIntentWrapper {

	private static final String KEY_FILENAME = "KEY_FILENAME";

	private static final String KEY_NEW = "KEY_NEW";

	private static final String KEY_POOL_LENGTH = "KEY_POOL_LENGTH";

	private static final String KEY_LEVEL_LEFT = "KEY_LEVEL_LEFT";

	private static final String KEY_LEVEL_RIGHT = "KEY_LEVEL_RIGHT";

	private static final String KEY_PLAYER_NAME = "KEY_PLAYER_NAME";

	private static final String KEY_CONVENTIONS = "KEY_CONVENTIONS";

	private static final String KEY_IS_TORNAMENT = "KEY_IS_TORNAMENT";

	private static final String KEY_BID = "KEY_BID";

	private static final String KEY_CITY = "KEY_CITY";

	public StartGameData() {
		super();
	}

	public StartGameData(Intent i) {
		super(i);
		// Points extras unparcelling at the class loader that loaded Conventions, so the
		// serialized Conventions extra can be resolved when it is read.
		i.setExtrasClassLoader(Conventions.class.getClassLoader());
	}

	public String getFileName() {
		return mIntent.getStringExtra(KEY_FILENAME);
	}

	public StartGameData setFileName(String value) {
		mIntent.putExtra(KEY_FILENAME, value);
		return this;
	}

	public boolean isNew() {
		return mIntent.getBooleanExtra(KEY_NEW, false);
	}

	public StartGameData setNew(boolean value) {
		mIntent.putExtra(KEY_NEW, value);
		return this;
	}

	public int getPoolLength() {
		return mIntent.getIntExtra(KEY_POOL_LENGTH, 0);
	}

	public StartGameData setPoolLength(int value) {
		mIntent.putExtra(KEY_POOL_LENGTH, value);
		return this;
	}

	public Level getLevelLeft() {
		// Reads the stored ordinal, or NEWBIE when the key is missing. An ordinal outside
		// Level.values() throws ArrayIndexOutOfBoundsException, and reordering Level changes what
		// any stored ordinal means.
		return Level.values()[mIntent.getIntExtra(KEY_LEVEL_LEFT, Level.NEWBIE
				.ordinal())];
	}

	public StartGameData setLevelLeft(Level value) {
		mIntent.putExtra(KEY_LEVEL_LEFT, value.ordinal());
		return this;
	}

	public Level getLevelRight() {
		// Uses the same ordinal encoding and NEWBIE default as the left level.
		return Level.values()[mIntent.getIntExtra(KEY_LEVEL_RIGHT, Level.NEWBIE
				.ordinal())];
	}

	public StartGameData setLevelRight(Level value) {
		mIntent.putExtra(KEY_LEVEL_RIGHT, value.ordinal());
		return this;
	}

	public String getPlayerName() {
		return mIntent.getStringExtra(KEY_PLAYER_NAME);
	}

	public StartGameData setPlayerName(String value) {
		mIntent.putExtra(KEY_PLAYER_NAME, value);
		return this;
	}

	public Conventions getConventions() {
		// Returns null when the extra is absent. The cast fails if some other Serializable was
		// stored under this key.
		return (Conventions) mIntent.getSerializableExtra(KEY_CONVENTIONS);
	}

	public StartGameData setConventions(Conventions value) {
		mIntent.putExtra(KEY_CONVENTIONS, value);
		return this;
	}

	public boolean isTournament() {
		return mIntent.getBooleanExtra(KEY_IS_TORNAMENT, false);
	}

	public StartGameData setTournament(boolean value) {
		mIntent.putExtra(KEY_IS_TORNAMENT, value);
		return this;
	}

	public int getBid() {
		return mIntent.getIntExtra(KEY_BID, 0);
	}

	public StartGameData setBid(int value) {
		mIntent.putExtra(KEY_BID, value);
		return this;
	}

	public int getCityId() {
		// Defaults to -1 here, while FinishGameData's city id defaults to 0.
		return mIntent.getIntExtra(KEY_CITY, -1);
	}

	public StartGameData setCityId(int value) {
		mIntent.putExtra(KEY_CITY, value);
		return this;
	}
}
