/*
 * Option flags that Player picks by speed and passes to its helpers.
 */
package com.fendezo.core.library;

public enum PlayerOption {
    Poor, Reduction, Ruff, CarefulJump;
}
