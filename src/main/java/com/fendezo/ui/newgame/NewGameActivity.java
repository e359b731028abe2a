/*
 * Hosts the single-game setup screen: its start button either creates a game from the options
 * stored in PrefSettings or, when the layout reports that the choice needs the full version,
 * starts that purchase. CreateGameFragment reports back through onGameCreated, and the activity
 * then finishes with RESULT_OK so its caller can move on to the new game.
 */
package com.fendezo.ui.newgame;

import android.os.Bundle;
import android.view.View;

import com.elterel.billing.AbstractGameBillingActivity;
import com.fendezo.core.game.Conventions;
import com.fendezo.ui.common.BillingItem;
import com.fendezo.ui.common.BillingStrategy;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.CreateGameFragment;
import com.fendezo.ui.game.CreateGameTask;
import com.fendezo.ui.integration.Analytics;
import com.fendezo.ui.newgame.view.NewGameLayout;

public class NewGameActivity extends AbstractGameBillingActivity<BillingItem, BillingStrategy> implements CreateGameTask.Observer {
	private NewGameLayout mNewGameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mNewGameLayout = new NewGameLayout(this, null));
		mNewGameLayout.setStartBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mNewGameLayout.isPurchaseRequired()) {
					// Conventions, player levels and pool length are read from PrefSettings at tap
					// time, not from the layout's views.
					new CreateGameFragment.Builder("game")
							.setTournament(false)
							.setConventions(new Conventions(PrefSettings.getGameStyle(), PrefSettings.getConventionsProvider()))
							.setLevelLeft(PrefSettings.getLeftPlayerLevel())
							.setLevelRight(PrefSettings.getRightPlayerLevel())
							.setPoolLength(PrefSettings.getPoolLength())
							.setTournament(false)
							.show(NewGameActivity.this);
				} else {
					Analytics.eventLevelPurchase();
					requestPurchase(BillingItem.FULL_VERSION);
				}
			}
		});
	}

	@Override
	protected void onPurchaseUpdated(BillingItem item) {
		if (item == BillingItem.FULL_VERSION) {
			// After a full-version purchase the layout re-checks its conditions, so the next tap
			// can create the game instead of asking to buy.
			mNewGameLayout.checkFullVersionConditions();
		}
	}

	@Override
	public void onGameCreated() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected BillingStrategy createBillingStrategy() {
		return new BillingStrategy();
	}

}
