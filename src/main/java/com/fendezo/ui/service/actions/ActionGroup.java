/*
 * Packs several event intents into one GROUP intent. Each one is stored as an extra keyed by its
 * index, "0", "1" and so on, and the count is tracked. A received group intent is rebuilt with its
 * stored size, and iteration reads the entries back in the order they were added.
 */
package com.fendezo.ui.service.actions;

import android.content.Intent;
import android.os.Parcelable;

import com.fendezo.ui.common.PrefApplication;
import com.fendezo.ui.service.PrefEvent;

import java.util.Iterator;

public class ActionGroup implements Iterable<Intent> {

    private final Intent mGroup;

    private int mSize;

    public ActionGroup() {
        mGroup = new Intent(PrefEvent.GROUP.id);
        mSize = 0;
    }

    public ActionGroup(Intent intent) {
        assert (intent.getAction() == PrefEvent.GROUP.id);
        mGroup = intent;
        // The size extra is written only in broadcast, so a group intent that was not sent through
        // broadcast reads as empty.
        mSize = mGroup.getIntExtra(SIZE_KEY, 0);
    }

    public void add(final Intent intent) {
        // Post-increment: the first entry goes under "0", the next under "1", and mSize ends up
        // equal to the entry count.
        mGroup.putExtra(String.valueOf(mSize++), intent);
    }

    public void add(final Action action) {
        add(action.getIntent());
    }

    public void add(final PrefEvent actionType, final Parcelable data) {
        add((new Action(actionType)).setData(data));
    }

    public void add(final ActionGroup actionGroup) {
        for (final Intent intent : actionGroup) {
            add(intent);
        }
    }

    public int size() {
        return mSize;
    }

    final static private String SIZE_KEY = "com.fendezo.SIZE";

    public void broadcast() {
        // A single entry is sent on its own, unwrapped, so receivers see its own action rather
        // than GROUP. An empty group is still sent, with size 0.
        if (mSize == 1) {
            final Intent intent = mGroup.getParcelableExtra("0");
            PrefApplication.getInstance().sendLocalBroadcast(intent);
        } else {
            // The size is written just before sending, so the receiving constructor can restore
            // how many entries to iterate.
            mGroup.putExtra(SIZE_KEY, mSize);
            PrefApplication.getInstance().sendLocalBroadcast(mGroup);
        }
    }

    public Iterator<Intent> iterator() {

        return new Iterator<Intent>() {

            private int mIndex = 0;

            public boolean hasNext() {
                return mIndex < mSize;
            }

            public Intent next() {
                final String key = String.valueOf(mIndex);
                final Intent retval = mGroup.getParcelableExtra(key);
                ++mIndex;
                return retval;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };

    }

}
