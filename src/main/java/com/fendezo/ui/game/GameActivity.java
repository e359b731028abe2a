/*
 * Hosts the card game screen and ties it to the PrefService, which it binds in onStart and unbinds
 * in onStop. The game starts only after two independent events: the service connection and the
 * background CardManager load. Whichever one finishes second calls initGame, through onBound
 * checking isLoaded() or onBackgroundLoadingFinished checking mBound. Pause and resume are passed
 * on to the service and, in the non-full version, to the ad manager. Menu choices return through
 * onActivityResult, keyed by the GameConsts request codes, and end in popups, settings, a game
 * recreate broadcast or finishing with a status inside the result intent.
 */
package com.fendezo.ui.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.activity.HelpActivity;
import com.elterel.activity.MenuActivity;
import com.elterel.ad.AdManager;
import com.elterel.animation.Animator;
import com.elterel.dragndrop.DragLayer;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.rating.RateBeggar;
import com.google.android.gms.ads.AdSize;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.GameResult;
import com.fendezo.ui.common.GameStartParams;
import com.fendezo.ui.common.assets.HelpPages;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.common.settings.ScreenOrientation;
import com.fendezo.ui.game.popup.PopupActivity;
import com.fendezo.ui.game.views.cards.CardView;
import com.fendezo.ui.integration.Analytics;
import com.fendezo.ui.service.PrefService;
import com.fendezo.ui.service.data.StartGameData;
import com.fendezo.ui.service.messages.MessageUtils;
import com.fendezo.ui.service.messages.ServiceCommand;
import com.fendezo.ui.service.messages.ServiceEvent;
import com.fendezo.ui.service.messages.ServiceEventType;
import com.fendezo.ui.settings.UserSettingsActivity;

public class GameActivity extends AbstractGameActivity {

    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    public static final int AD_EXTRA_WIDTH = 16;
    private PrefService mService;
    /**
     * True from the bindService call until the connection arrives. It lets stray callbacks be
     * ignored and lets onStop unbind a binding still in progress.
     */
    private boolean mBinding;
    private boolean mBound;
    /**
     * Records whether the activity is between onResume and onPause, so a connection that arrives
     * late can still resume the service.
     */
    private boolean mResumed;
    private GameStartParams mStartData;
    private GameEventHandler mEventHandler;
    private Animator<Card> mAnimator;
    private GameLayoutHelper mGameLayoutHelper;
    private AdManager mAdManager;

    /**
     * Callbacks arrive on the main thread after bindService in onStart.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (!mBinding) {
                // That shouldn't happen, but we got here not due to binding, so just ignore
                return;
            }
            // The cast expects the service to run in this process and hand back its LocalBinder.
            PrefService.LocalBinder binder = (PrefService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            mBinding = false;

            // Called only after the flags and mService are set, because onBound uses mService
            // straight away.
            onBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
            mBinding = false;
            mService = null;
        }
    };

    @Override
    protected AbstractGameLayout createRootLayout() {
        // CardManager has to be initialized with the scale factor before the game layout is
        // inflated.
        CardManager.init(AbstractGameActivity.computeScaleFactor(this));
        AbstractGameLayout layout = (AbstractGameLayout)LayoutInflater.from(this).inflate(R.layout.game, null);
        // In the non-full version the inflated game layout goes inside a vertical LinearLayout
        // that also carries the ad banner. A fresh AbstractGameLayout wrapping that column becomes
        // the root.
        if (!PrefSettings.isFullVersion()) {
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            mAdManager = new AdManager(this, parent, AD_UNIT_ID, AdSize.SMART_BANNER);
            mAdManager.show(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A height of 0 with weight 1 makes the game layout take the vertical space the
            // parent's other children leave.
            LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0);
            adLayoutParams.weight = 1f;
            parent.addView(layout, adLayoutParams);
            layout = new AbstractGameLayout(this);
            layout.addView(parent, new AbstractGameLayout.LayoutParams(
                    0, 0, 1280, 800));
        }
        return layout;
    }

    @Override
    protected AbstractLoadingTask createBackgroundLoader() {
        CardManager.Builder cardManagerBuilder;
        // Returns no loader when the activity is about to be recreated in another orientation, or
        // when a CardManager already exists, for example after recreation.
        if (isChangingOrientaton()) {
            return null;
        }
        if (CardManager.hasInstance()) {
            return null;
        }
        cardManagerBuilder = CardManager.builder();
        return new CardManagerInitializer(cardManagerBuilder);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        updateScreenState();
        PrefCardContext cardContext = PrefCardContext.getInstance();
        // Both overlays are added above the inflated content. The animator is added last, so it
        // draws above the drag layer.
        mAnimator = new Animator<Card>(this, cardContext, 4);
        DragLayer dragLayer = new DragLayer(this, cardContext, mAnimator);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(dragLayer, layoutParams);
        addContentView(mAnimator, layoutParams);

        mGameLayoutHelper = new GameLayoutHelper(this, dragLayer);
        // The card views may not exist yet at this point. initGame calls updateUi again after
        // initViews.
        updateUi();
        // The start parameters are read from the intent only when none are already set.
        if (mStartData == null) {
            mStartData = new GameStartParams(getIntent());
        }
        mEventHandler = new GameEventHandler(this, mGameLayoutHelper, mAdManager, mAnimator, mStartData.isTournament());
        // From here on, game broadcasts reach this handler. onDestroy removes it again.
        MessageUtils.setBroadcastHandler(mEventHandler);
    }

    /**
     * Runs once both the service is bound and loading is done. Views and the menu listener are set
     * up only the first time, while LOCAL_INIT_GAME is broadcast on each call.
     */
    private void initGame() {
        mGameLayoutHelper.startGameLoading();
        if (!mGameLayoutHelper.isInitialized()) {
            mGameLayoutHelper.initViews();
            updateUi();
            mGameLayoutHelper.mMenuButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callMenu();
                }
            });
        }
        MessageUtils.broadcast(ServiceEvent.LOCAL_INIT_GAME);
    }

    @Override
    protected void onBackgroundLoadingFinished(AbstractLoadingTask task) {
        // If the service is not bound yet, nothing happens here; onBound will call initGame once
        // it sees isLoaded(). The post defers the start to a later pass of the current thread's
        // message loop instead of running it inside this callback.
        if (mBound) {
            new Handler().post(new Runnable() {
                public void run() {
                    initGame();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When the screen does not match the orientation in the settings, the activity will be
        // recreated after onResume requests that orientation, so no binding is made. onStop then
        // finds both flags false and does not unbind.
        if (isChangingOrientaton()) {
            return;
        }
        bindService(new Intent(this, PrefService.class), mConnection, Context.BIND_AUTO_CREATE);
        mBinding = true;
        Analytics.eventGameOrientation(PrefSettings.getScreenOrientation());
    }

    /**
     * Compares the layout's orientation, read from the is_portrait resource, with the orientation
     * in the settings. For example, if the settings say landscape while is_portrait is true, false
     * != true gives true.
     */
    private boolean isChangingOrientaton() {
        ScreenOrientation orientation = PrefSettings.getScreenOrientation();
        return isCurrentOrientationLandscape() != orientation.isLandscape();
    }

    private boolean isCurrentOrientationLandscape() {
        boolean portrait = getResources().getBoolean(R.bool.is_portrait);
        return !portrait;
    }

    /**
     * onResume may already have run before the connection arrived, so the service is resumed here
     * in that case. The game is started here only if background loading has already finished.
     */
    protected void onBound() {
        if (mResumed) {
            mService.resume();
        }
        mService.setStopEvents(GameEventHandler.getStopEvents());
        MessageUtils.execute(ServiceCommand.LOAD_GAME, new StartGameData(mStartData.getDirectory(), PrefSettings.isFullVersion()));

        if (isLoaded()) {
            initGame();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mBound) {
            mService.resume();
        }
        if (mAdManager != null) {
            mAdManager.resume();
        }
        // If this differs from the current orientation, the system recreates the activity in the
        // requested orientation.
        setRequestedOrientation(PrefSettings.getScreenOrientation().androidOrientation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mBound) {
            mService.pause();
        }
        // Pausing finishes the current animation, while onStop cancels it.
        mAnimator.finishCurrentAnimation();
        if (mAdManager != null) {
            mAdManager.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinds whenever a bind was made, even if the connection has not arrived. Both flags are
        // cleared so late callbacks are ignored.
        if (mBinding || mBound) {
            unbindService(mConnection);
            mBinding = false;
            mBound = false;
        }
        // The service is stopped only when the activity is really ending, not on a stop for
        // recreation or for going into the background.
        if (isFinishing()) {
            stopService(new Intent(this, PrefService.class));
        }
        mAnimator.cancelCurrentAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handler so broadcasts no longer reach this destroyed activity.
        MessageUtils.setBroadcastHandler(null);
        mEventHandler = null;
        if (mAdManager != null) {
            mAdManager.destroy();
            mAdManager = null;
        }
        mGameLayoutHelper.destroy();
    }

    /**
     * Each button is identified by its string resource ID, and onActivityResult receives that same
     * ID as the clicked item.
     */
    void callMenu() {
        new MenuActivity.StartParams(this)
            .addButton(R.string.history)
            .addButton(R.string.pool)
            .addButton(R.string.help)
            .addButton(R.string.settings)
            .addButton(R.string.quit_game)
        .execute(GameConsts.REQUEST_CODE_MENU);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped, including one from the settings screen,
        // which then leaves the UI unrefreshed.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (RateBeggar.handleActivityResult(this, requestCode, data)) {
            return;
        }
        // id holds the string resource ID of the clicked button, or 0 when no intent came back,
        // which matches no case.
        int id = (data != null ? new MenuActivity.Result(data).getItemClicked() : 0);
        switch (requestCode) {
            case GameConsts.REQUEST_CODE_MENU:
                switch (id) {
                    case R.string.history:
                        new PopupActivity.StartParams(this)
                            .setEvent(ServiceEventType.NOTIFY_HISTORY)
                            .setData(mEventHandler.getHistoryAction())
                        .execute();
                        break;
                    case R.string.pool:
                        new PopupActivity.StartParams(this)
                            .setEvent(ServiceEventType.NOTIFY_POOL)
                            .setData(mEventHandler.getPoolAction())
                        .execute();
                        break;
                    case R.string.help:
                        new HelpActivity.StartParams(this).setPage(HelpPages.COMMON_RULES).execute();
                        break;
                    case R.string.settings:
                        startActivityForResult(new Intent(this, UserSettingsActivity.class), GameConsts.REQUEST_CODE_USER_SETTINGS);
                        break;
                    case R.string.quit_game: {
                        // Both branches show the same warning with Exit and Cancel. The tournament
                        // branch passes the resolved text, and the other passes the resource ID.
                        if (mStartData.isTournament()) {
                            new MenuActivity.StartParams(this).setMessageText(getResources().getString(R.string.quit_game_warning)).
                                addButton(R.string.exit).
                                addButton(android.R.string.cancel).
                            execute(GameConsts.REQUEST_CODE_QUIT_GAME);
                        } else {
                            new MenuActivity.StartParams(this).setMessage(R.string.quit_game_warning).
                                addButton(R.string.exit).
                                addButton(android.R.string.cancel).
                            execute(GameConsts.REQUEST_CODE_QUIT_GAME);
                        }
                        break;
                    }
                }
                break;
            case GameConsts.REQUEST_CODE_QUIT_GAME:
                if (id == R.string.exit) {
                    finishGame(RESULT_CANCELED);
                }
                break;
            // The player picks between leaving the game and starting a new one. A new game is
            // started by a broadcast, without finishing the activity.
            case GameConsts.REQUEST_CODE_NEW_GAME:
                if (id == R.string.exit) {
                    finishGame(RESULT_FIRST_USER);
                } else if (id == R.string.new_game) {
                    MessageUtils.broadcast(ServiceEvent.LOCAL_RECREATE_GAME);
                }
                break;
            case GameConsts.REQUEST_CODE_USER_SETTINGS:
                // Settings may have changed, so the keep-screen-on flag and the animation
                // durations are applied again before the card views are redrawn.
                updateScreenState();
                updateUi();
                // Re-set the cards of open views so they are redrawn with the new settings
                Card[] cardList = new Card[0];
                for (CardView cardView : mGameLayoutHelper.mCardsViews) {
                    if (cardView.isOpen()){
                        Card[] cards = cardView.getCards();
                        cardView.setCards(cardList);
                        cardView.setCards(cards);
                    }
                }
                // Card views also get selection methods that match the new settings.
                mGameLayoutHelper.updateCardSelectionMethods();
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware menu key opens the same menu as the on-screen button and consumes the
        // event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            callMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The activity result is always RESULT_OK. The real outcome goes as a status inside the result
     * intent: RESULT_CANCELED after quitting and RESULT_FIRST_USER after choosing Exit from the
     * new-game choice.
     */
    private void finishGame(int resultCode) {
        setResult(RESULT_OK, mEventHandler.getResult().setStatus(resultCode).getIntent());
        finish();
    }

    /**
     * Ends the game with the error status, following the same RESULT_OK-plus-status convention as
     * finishGame.
     */
    public void finishGameOnLoadingError() {
        setResult(RESULT_OK, mEventHandler.getResult().setStatus(GameResult.STATUS_ERROR).getIntent());
        finish();
    }

    /**
     * The flag is cleared as well as set, so turning the setting off takes effect without a
     * restart.
     */
    void updateScreenState() {
        if (PrefSettings.getKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The animator and every card view get the same animation duration from the settings.
     */
    void updateUi() {
        int animationTimeout = PrefSettings.getAnimationTimeout();
        mAnimator.setAnimationDuration(animationTimeout);
        for (CardView cardView : mGameLayoutHelper.mCardsViews) {
            cardView.setAnimationDuration(animationTimeout);
        }
    }

    /**
     * These call the base class's loading hooks with no task, so game loading can be reported
     * without a background task.
     */
    void startBackgroundLoading() {
        backgroundLoadingStarted(null);
    }

    void endBackgroundLoading() {
        backgroundLoadingEnded(null);
    }

}
