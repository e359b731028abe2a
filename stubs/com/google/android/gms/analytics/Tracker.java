/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves.
 * Only the members the app calls, written from its callers; it sends nothing.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
    }
}
