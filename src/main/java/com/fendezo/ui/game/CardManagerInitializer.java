/*
 * Loads the CardManager in the background from a builder, then installs it as the shared instance
 * on completion. Any IOException, NullPointerException or OutOfMemoryError during preparation
 * gives a null result. With a null result no instance is installed, but the base task is still
 * told that loading ended.
 */
package com.fendezo.ui.game;

import com.elterel.activity.AbstractGameActivity;
import com.fendezo.ui.common.CardManager;

import java.io.IOException;

public class CardManagerInitializer extends AbstractGameActivity.AbstractLoadingTask<Void,CardManager> {

    private final CardManager.Builder mBuilder;

    public CardManagerInitializer(CardManager.Builder builder) {
        mBuilder = builder;
    }

    @Override
    protected CardManager doInBackground(Void... arg) {
        try {
            return CardManager.prepare(mBuilder);
        } catch (IOException | NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(CardManager cardManager) {
        if (cardManager != null) {
            CardManager.setInstance(cardManager);
        }
        // Called whether or not loading succeeded, so the activity still learns that loading has
        // ended.
        super.onPostExecute(cardManager);
    }

}
