/*
 * Lazily creates a single instance that sends Google Analytics event hits through the Tracker
 * returned by AbstractApplication.getAnalytics(). The two sendEvent overloads differ only in
 * whether a label and a value are set on the hit.
 */
package com.elterel.analytics;

import com.elterel.application.AbstractApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EasyTracker {
    private static EasyTracker sInstance;
    private final Tracker mTracker;

    public static EasyTracker getTracker() {
        // The tracker is fetched on the first getTracker call and reused by every later call.
        if(sInstance == null)
            sInstance = new EasyTracker(AbstractApplication.getAnalytics());
        return sInstance;
    }

    private EasyTracker(Tracker tracker) {
        super();
        mTracker = tracker;
    }

    public void sendEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void sendEvent(String category, String action) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
