package com.fendezo.core.base;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Whist decisions. word is a numeric code for the named choices (NONE 0 up to WHIST 3) and -1 for
 * DARK and LIGHT. The sets group the choices, and isWhist() matches exactly the members of WHISTS.
 */
public enum Whist {
    NONE(0),
    WHIST(3),
    HALF(2),
    PASS(1),
    DARK,
    LIGHT;

    public static final Set<Whist> WHISTS = Collections.unmodifiableSet(EnumSet.of(WHIST, LIGHT, DARK));
    public static final Set<Whist> PASSES = Collections.unmodifiableSet(EnumSet.of(PASS, HALF));
    public static final Set<Whist> PASSES_OR_NONE = Collections.unmodifiableSet(EnumSet.of(NONE, PASS, HALF));

    public final int word;

    Whist() {
        word = -1;
    }

    Whist(int word) {
        this.word = word;
    }

    public boolean isWhist() {
        return this == Whist.WHIST || this == Whist.LIGHT || this == Whist.DARK;
    }
}
