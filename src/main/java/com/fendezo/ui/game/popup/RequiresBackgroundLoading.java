/*
 * Lets a view or activity supply an optional loading task; the implementers shown return null when
 * there is nothing to load.
 */
package com.fendezo.ui.game.popup;

import com.elterel.activity.AbstractGameActivity;

interface RequiresBackgroundLoading {

  AbstractGameActivity.AbstractLoadingTask createBackgroundLoader();
}
