/*
 * Contract for code that fills the tables of a given LookLibrary instance.
 */
package com.fendezo.core.optional;

public abstract interface LookLibraryInit {
    public abstract void initialize(LookLibrary instance);
}
