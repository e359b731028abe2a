/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves. Only the
 * members the app calls, written from its callers; it shows and loads nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
