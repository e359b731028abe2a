/*
 * Sends fixed analytics events through the shared tracker: purchase clicks, the chosen screen
 * orientation, card resource notes and game results, each as category, action, label and value.
 */
package com.fendezo.ui.integration;

import com.elterel.analytics.EasyTracker;
import com.elterel.resources.AbstractResourceType;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.ui.common.settings.ScreenOrientation;

public final class Analytics {

    private static final boolean DEBUG = false;

    public static void eventBuyFullOnStartScreen() {
        EasyTracker.getTracker().sendEvent("Purchase", "StartScreenPremium", "BuyPremiumClicked", 0l);
    }

    public static void eventLevelPurchase() {
        EasyTracker.getTracker().sendEvent("Purchase", "SingleGameUnlockLevel", "BuySingleGameLevelClicked", 0l);
    }

    public static void eventGameOrientation(ScreenOrientation gameFragmentOrientation) {
        EasyTracker.getTracker().sendEvent("GameActivity", "GameScreenOrientation", gameFragmentOrientation.name(), 0l);
    }

    public static void logCardResource(AbstractResourceType resourceType, String text) {
        EasyTracker.getTracker().sendEvent("Resources", resourceType.id(), text, 0l);
    }

    public static void eventGameLevels(PlayerLevel player1, PlayerLevel player2, boolean isHumanPlayerWinner) {
        String label;
        // The label orders the two levels by enum order, so the same pair gives one label
        // whichever player holds which level. The value is 1 when the human won and 0 otherwise,
        // and each level is also reported alone with that value.
        if (player1.compareTo(player2) < 0) label = player1 + "_" + player2;
        else label = player2 + "_" + player1;

        long value = isHumanPlayerWinner ? 1 : 0;
        EasyTracker.getTracker().sendEvent("Game", "Levels", label, value);
        EasyTracker.getTracker().sendEvent("Game", "Level", player1.toString(), value);
        EasyTracker.getTracker().sendEvent("Game", "Level", player2.toString(), value);
    }
}
