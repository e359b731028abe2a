/*
 * Receives game broadcasts and forwards them to GameActivity, holding them in a queue while
 * paused. Player-progress broadcasts bypass the queue and are dispatched even while paused. Group
 * broadcasts are unpacked, and each member is handled as if it had been received on its own. pause
 * stops dispatch; resume replays queued intents in order until the queue empties or a dispatch
 * pauses again; clear drops the queue. Every method that touches the state is synchronized.
 */
package com.fendezo.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendezo.ui.common.Log;
import com.fendezo.ui.service.PrefEvent;
import com.fendezo.ui.service.actions.Action;
import com.fendezo.ui.service.actions.ActionGroup;

import java.util.LinkedList;

public class GameReceiver extends BroadcastReceiver {
	
	private static final String TAG = "GameReceiver";
	
	private final GameActivity mGameActivity;
	private boolean mPaused;
	private LinkedList<Intent> mPostponedEvents = new LinkedList<Intent>();
	
	public GameReceiver(GameActivity gameActivity) {
		mGameActivity = gameActivity;
	}
	
	@Override public synchronized void onReceive(Context context, Intent intent) {
		
		if (PrefEvent.PROGRESS_PLAYER.is(intent)) {
			Log.d(TAG, "Processing progress intent (no postponing): " + intent.getAction());
			mGameActivity.dispatchProgress(new Action(intent));
		} else if (!mPaused) {
			Log.d(TAG, "Processing intent: " + intent.getAction());
			if (PrefEvent.GROUP.is(intent)) {
				ActionGroup group = new ActionGroup(intent);
				int size = group.size();
				Log.d(TAG, "Unpacking group intent, size: " + size);
				// Members left over when a dispatch pauses mid-group are inserted ahead of intents
				// queued before this group, in their own order: with 2 already queued, the first
				// leftover goes to index 0 and the next to index 1.
				int later = mPostponedEvents.size();
				int n = 0;
				for (Intent i : group) {
					Log.d(TAG, String.format("Unpacked intent %d of %d: %s", ++n, size, i.getAction()));
					if (mPaused && !PrefEvent.PROGRESS_PLAYER.is(i)) {
						mPostponedEvents.add(mPostponedEvents.size() - later, i);
					} else {
						// The recursive call lets nested groups and progress members take the same
						// paths as top-level intents.
						onReceive(context, i);
					}
				}
			} else {
				Log.d(TAG, "Dispatching intent to GameActivity: " + intent.getAction());
				mGameActivity.dispatchAction(new Action(intent));
			}
		} else {
			Log.d(TAG, "Postponing intent: " + intent.getAction());
			mPostponedEvents.add(intent);
		}
	}

	/**
	 * Registers every PrefEvent id, so the receiver gets all game events.
	 */
	public static IntentFilter intentFilter() {
		IntentFilter result = new IntentFilter();
		for (PrefEvent action : PrefEvent.values()) {
			result.addAction(action.id);
		}
		return result;
	}
	
	public synchronized void resume() {
		Log.d(TAG, "Resuming...");
		mPaused = false;
		while (!mPostponedEvents.isEmpty()) {
			Intent intent = mPostponedEvents.removeFirst();
			Log.d(TAG, String.format("Executing postponed intent %s, %d pending", intent.getAction(), mPostponedEvents.size()));
			onReceive(mGameActivity, intent);
			// A dispatch may call pause; the loop then stops so the remaining intents stay queued
			// for the next resume.
			if (mPaused) {
				Log.d(TAG, "Paused again, aborting resuming...");
				break;
			}
		}
	}
	
	public synchronized void pause() {
		Log.d(TAG, "Paused...");
		mPaused = true;
	}

	public synchronized void clear() {
		mPostponedEvents.clear();
	}

}
