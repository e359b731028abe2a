package com.fendezo.core.game;

/**
 * Правила игры.
 */
public enum Rule {
	/**
	 * Only STANDARD, outside Leningrad style, caps pool at the game limit.
	 */
	STANDARD,
	DEAL,
	UNLIMITED
}
