/*
 * Serves as the main menu: it wires the single game, tournament, info, help and market buttons,
 * and decides on each tap whether to resume a saved game or open a setup screen first. Each
 * launched screen is started for a result with its own request code, and onActivityResult chains
 * the next step, so a finished setup screen re-enters runSingleGame or runTournament. Started
 * flags and tournament level progress are read and written through PrefSettings. The premium
 * button is shown only while the full version is not owned, and is rechecked on every resume and
 * every full-version purchase update.
 */
package com.fendezo.ui.mainscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.elterel.activity.AboutActivity;
import com.elterel.activity.MenuActivity;
import com.elterel.billing.AbstractGameBillingActivity;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.market.MarketActivity;
import com.elterel.util.UiHelper;
import com.fendezo.R;
import com.fendezo.ui.common.BillingItem;
import com.fendezo.ui.common.BillingStrategy;
import com.fendezo.ui.common.CommonHelper;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.GameStartParams;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.resources.ResourceContextImpl;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.integration.Analytics;
import com.fendezo.ui.newgame.NewGameActivity;
import com.fendezo.ui.tour.activities.LevelDetailsActivity;
import com.fendezo.ui.tour.activities.NewTournamentActivity;

public class StartActivity extends AbstractGameBillingActivity<BillingItem, BillingStrategy> implements View.OnClickListener {
	public static final String GOOGLE_PLAY_LINK = "market://details?id=com.fendezo";

	private static final boolean SHOW_WHATS_NEW = false;

	/**
	 * Used by both the market screen and the premium menu, so a RESULT_OK from either one leads to
	 * the same full-version purchase request.
	 */
	private static final int REQUEST_PREMIUM = 6;

	/**
	 * Request codes tell onActivityResult which launched screen is returning, so each must stay
	 * distinct from the others.
	 */
	private static final int REQUEST_NEW_GAME = 1;
	private static final int REQUEST_PLAY_GAME = 2;
	private static final int REQUEST_NEW_TOUR = 3;
	private static final int REQUEST_NEW_TOUR_LEVEL = 4;
	private static final int REQUEST_PLAY_TOUR = 5;

	private AbstractGameLayout mRootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent, so the layout's own root becomes the content view; it is
		// kept so the language buttons can be added to it below.
		mRootLayout = (AbstractGameLayout) LayoutInflater.from(this).inflate(R.layout.start_screen, null);
		setContentView(mRootLayout);

		findViewById(R.id.single_game).setOnClickListener(this);
		findViewById(R.id.tournament).setOnClickListener(this);
		findViewById(R.id.info).setOnClickListener(UiHelper.getStartActivityListener(AboutActivity.class));
		findViewById(R.id.help).setOnClickListener(UiHelper.getHelpListener(HelpPages.COMMON_RULES));
		findViewById(R.id.market).setOnClickListener(view -> new MarketActivity.StartParams(this)
					.setResourceContext(new ResourceContextImpl()).execute(REQUEST_PREMIUM));
		findViewById(R.id.poker_school).setVisibility(View.GONE);

		UiHelper.addLanguageButton(mRootLayout, 520, "en", R.drawable.language_english);
		UiHelper.addLanguageButton(mRootLayout, 610, "uk", R.drawable.language_ukrainian);
		UiHelper.addLanguageButton(mRootLayout, 700, "ru", R.drawable.language_russian);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a purchase made on another screen shows here
		// without recreating the activity.
		refreshUi();
	}

	private void refreshUi() {
		updatePurchasedState(PrefSettings.isFullVersion());
		updateNewState();
	}

	@Override
	public void onClick(View v) {
		// Only the single game, tournament and premium buttons are given this listener in this
		// class; any other id does nothing.
		switch (v.getId()) {
			case R.id.premium:
				new MenuActivity.StartParams(this).setMessage(R.string.premium_message)
						.setMessageGravity(Gravity.LEFT | Gravity.TOP)
						.addButton(R.string.premium_buy_now).execute(REQUEST_PREMIUM);
				break;
			case R.id.single_game:
				runSingleGame();
				break;
			case R.id.tournament:
				runTournament();
				break;
		}
	}

	@Override
	protected void onPurchaseUpdated(BillingItem item) {
		// Updates for other billing items are ignored, and the state is re-read from PrefSettings
		// rather than taken from the item.
		if (item == BillingItem.FULL_VERSION) {
			updatePurchasedState(PrefSettings.isFullVersion());
		}
	}

	/**
	 * The premium button sits in a ViewStub and is inflated only the first time it must be shown;
	 * after that findViewById finds the real button, and later calls only toggle its visibility.
	 * When the full version is owned and the stub was never inflated, nothing changes.
	 */
	private void updatePurchasedState(boolean fullVersion) {
		View button;
		if (fullVersion) {
			if ((button = findViewById(R.id.premium)) != null) {
				button.setVisibility(View.GONE);
			}
		} else {
			if ((button = findViewById(R.id.premium)) == null) {
				// A ViewStub can be inflated only once; the null check above makes sure this runs
				// only on the first call. The click listener is attached here because the button
				// does not exist before inflation.
				button = ((ViewStub) findViewById(R.id.premium_stub)).inflate();
				button.setOnClickListener(this);
			}
			button.setVisibility(View.VISIBLE);
		}
	}

	private void updateNewState() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int lastVersion = PrefSettings.getLastVersionCode();
		View button;
		// The what's-new button, when the layout has one, is hidden on every call.
		if ((button = findViewById(R.id.whats_new)) != null) {
			button.setVisibility(View.GONE);
		}
	}

	// region Single Game
	private void runSingleGame() {
		// onActivityResult calls this method again after setup returns RESULT_OK, so the branch
		// taken on that second pass depends on the flag in PrefSettings at that moment.
		if (PrefSettings.isSingleGameStarted()) {
			new GameStartParams(this).setDirectory(CommonHelper.GAME_SAVE_DIR).setTournament(false).execute(REQUEST_PLAY_GAME);
		} else {
			startActivityForResult(new Intent(this, NewGameActivity.class), REQUEST_NEW_GAME);
		}
	}
	// endregion

	// region Tournament
	private void runTournament() {
		// Like runSingleGame, this is re-entered from onActivityResult after a tournament setup
		// step, and again after a tournament game ends.
		if (PrefSettings.isTourGameStarted()) {
			new GameStartParams(this).setDirectory(CommonHelper.TOUR_SAVE_DIR).setTournament(true).execute(REQUEST_PLAY_TOUR);
		} else {
			startActivityForResult(new Intent(this, NewTournamentActivity.class), REQUEST_NEW_TOUR);
		}
	}
	// endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Backing out of level details goes through runTournament again rather than back to this
		// menu; every other cancellation leaves the user on this screen.
		if (requestCode == REQUEST_NEW_TOUR_LEVEL && resultCode == RESULT_CANCELED) {
			runTournament();
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_NEW_GAME:
					runSingleGame();
					break;
				case REQUEST_PLAY_GAME:
					// Clearing the flag makes the next single game tap open setup instead of
					// resuming.
					PrefSettings.setSingleGameStarted(false);
					break;
				case REQUEST_NEW_TOUR: {
					// The city chosen on the tournament screen selects which level's details are
					// shown next.
					NewTournamentActivity.Result result = new NewTournamentActivity.Result(data);
					new LevelDetailsActivity.StartParams(this).setCityId(result.getCityId()).execute(REQUEST_NEW_TOUR_LEVEL);
					break;
				}
				case REQUEST_NEW_TOUR_LEVEL:
					runTournament();
					break;
				case REQUEST_PLAY_TOUR:
					GameResult result = new GameResult(data);
					if (result.getStatus() == GameResult.STATUS_FINISHED) {
						int level = PrefSettings.getLastAvailableLevelId();
						// The next level unlocks only when a finished game is won on the last
						// available level. For example, with last available level 3, a win on city
						// 3 stores 4, while a win on city 2 changes nothing.
						if (result.isWinner() && result.getCityId() == level) {
							PrefSettings.setLastAvailableLevelId(level + 1);
						}
					}
					// The saved tournament is cleared whatever the outcome, so the runTournament
					// call that follows takes the new-tournament branch.
					PrefSettings.setTourGameStarted(false);
					runTournament();
					break;
				case REQUEST_PREMIUM:
					// Any RESULT_OK from the market or premium menu starts the full-version
					// purchase.
					Analytics.eventBuyFullOnStartScreen();
					requestPurchase(BillingItem.FULL_VERSION);
					break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	@Override
	protected BillingStrategy createBillingStrategy() {
		return new BillingStrategy();
	}

}
