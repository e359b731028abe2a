/*
 * Three hands numbered 1 to 3. HANDS is 1-based with slot 0 empty, so fromIndex(h.index) returns
 * h, and next and prev wrap 3 to 1 and 1 to 3.
 */
package com.fendezo.core.base;

public enum Hand {
    HAND_1,
    HAND_2,
    HAND_3;

    public static final int COUNT = 3;

    private static final Hand[] HANDS = new Hand[COUNT + 1];
    static {
        System.arraycopy(values(), 0, HANDS , 1, COUNT);
    }

    public final int index = ordinal() + 1;

    public Hand next() {
        return index + 1 < HANDS.length ? HANDS[index + 1] : HAND_1;
    }

    public Hand prev() {
        return index > 1 ? HANDS[index - 1] : HAND_3;
    }

    public static Hand fromIndex(int index) {
        return HANDS[index];
    }
}
