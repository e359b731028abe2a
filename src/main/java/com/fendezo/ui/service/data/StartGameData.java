/*
 * Holds the settings needed to start or load a game: a directory, pool length, conventions,
 * metadata, a full-version flag, and a level and metadata for each player. Per-player values sit
 * in three-slot arrays indexed by PlayerType ordinal, so a PlayerType with ordinal 3 or more would
 * throw ArrayIndexOutOfBoundsException. Instances come either from the two-argument constructor,
 * which leaves the other fields at zero or null, or from newGameBuilder followed by setters and
 * build.
 */
package com.fendezo.ui.service.data;

import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.core.game.PlayerType;

/**
 * Auxiliary (non-persistent) information required to start a new game or load an existing one.
 */
public final class StartGameData {

	public final String directory;
	public final int poolLength;
	public final Conventions conventions;
	public final Metadata metadata;
	public final boolean fullVersion;

	private final PlayerLevel[] levels;
	private final Metadata[] playerMetadata;

	public PlayerLevel getPlayerLevel(PlayerType playerType) {
		return levels[playerType.ordinal()];
	}

	public Metadata getPlayerMetadata(PlayerType playerType) {
		return playerMetadata[playerType.ordinal()];
	}

	/**
	 * Both player getters return null for every player on an instance made here, because the
	 * arrays are created empty.
	 */
	public StartGameData(String directory, boolean fullVersion) {
		this.directory = directory;
		this.poolLength = 0;
		this.conventions = null;
		this.metadata = null;
		this.fullVersion = fullVersion;
		this.levels = new PlayerLevel[3];
		this.playerMetadata = new Metadata[3];
	}

	/**
	 * Takes the builder's arrays by reference, and its metadata object too, so setters called on
	 * the same builder after build() change objects it has already built.
	 */
	StartGameData(Builder builder) {
		this.directory = builder.directory;
		this.poolLength = builder.poolLength;
		this.conventions = builder.conventions;
		this.metadata = builder.metadata;
		this.fullVersion = builder.fullVersion;
		this.levels = builder.levels;
		this.playerMetadata = builder.playerMetadata;
	}

	public static Builder newGameBuilder(String directory) {
		return new Builder(directory);
	}

	public static final class Builder {

		final String directory;
		int poolLength;
		Conventions conventions;
		Metadata metadata;
		boolean fullVersion;

		final PlayerLevel[] levels = new PlayerLevel[3];
		final Metadata[] playerMetadata = new Metadata[3];

		Builder(String directory) {
			this.directory = directory;
		}

		public Builder setPoolLength(int poolLength) {
			this.poolLength = poolLength;
			return this;
		}

		public Builder setConventions(Conventions conventions) {
			this.conventions = conventions;
			return this;
		}

		/**
		 * Copies into a Metadata that the builder creates on the first call and keeps no reference
		 * to the argument; later calls copy over that same object.
		 */
		public Builder setMetadata(Metadata metadata) {
			if (this.metadata == null) {
				this.metadata = new Metadata();
			}
			this.metadata.copyFrom(metadata);
			return this;
		}

		public Builder setLevel(PlayerType playerType, PlayerLevel level) {
			levels[playerType.ordinal()] = level;
			return this;
		}

		public Builder setPlayerMetadata(PlayerType playerType, Metadata metadata) {
			int ordinal = playerType.ordinal();
			Metadata meta = playerMetadata[ordinal];
			if (meta == null) {
				playerMetadata[ordinal] = meta = new Metadata();
			}
			meta.copyFrom(metadata);
			return this;
		}

		public Builder setFullVersion(boolean fullVersion) {
			this.fullVersion = fullVersion;
			return this;
		}

		public StartGameData build() {
			return new StartGameData(this);
		}
	}
}
