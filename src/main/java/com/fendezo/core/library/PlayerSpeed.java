/*
 * Speed grades, which Player maps to sets of PlayerOption flags.
 */
package com.fendezo.core.library;

public enum PlayerSpeed {
	HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
