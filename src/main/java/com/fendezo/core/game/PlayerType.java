package com.fendezo.core.game;

/**
 * Типы игроков: справой, сидящий справа от игрока; слевой, сидящий слева от игрока; посередине сидящий.
 */
public enum PlayerType {
	/**
	 * Справой
	 */
	RIGHT (),
	/**
	 * Посредине
	 */
	BOTTOM (),
	/**
	 * Слевой
	 */
	LEFT ();

	/**
	 * The cycle wraps around: RIGHT, BOTTOM, LEFT, then RIGHT again. right() walks the same cycle
	 * backwards.
	 */
	public PlayerType left() {
		return next();
	}

	public PlayerType right() {
		return prev();
	}

	public PlayerType next() {
		int idx = ordinal() + 1;
		return idx < ALL.length ? ALL[idx] : RIGHT;
	}

	/**
	 * A zero or negative distance returns this unchanged.
	 */
	public PlayerType next(int distance) {
		PlayerType player = this;
		for (int i = 0; i < distance; i++) {
			player = player.next();
		}
		return player;
	}

	public PlayerType prev() {
		int idx = ordinal();
		return idx > 0 ? ALL[idx - 1] : LEFT;
	}

	/**
	 * An index outside 0..COUNT-1 gives null, not an exception.
	 */
	public static PlayerType fromIndex(int typeIndex) {
		return typeIndex >= 0 && typeIndex < ALL.length ? ALL[typeIndex] : null;
	}

	/**
	 * Must be declared before COUNT, which reads it during static initialization.
	 */
	private static final PlayerType[] ALL = PlayerType.values();
	/**
	 * Общее количество игроков
	 */
	public static final int COUNT = PlayerType.ALL.length;
}
