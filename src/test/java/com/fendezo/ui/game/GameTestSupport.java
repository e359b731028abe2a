package com.fendezo.ui.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterel.activity.MenuActivity;
import com.elterel.application.AbstractSettings;
import com.elterel.application.AbstractSettingsStorage;
import com.fendezo.PrefApplication;
import com.fendezo.R;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.views.PoolView;
import com.fendezo.ui.game.views.SelectWhistView;
import com.fendezo.ui.game.views.bid_selection.SelectBidView;
import com.fendezo.ui.game.views.cards.CardView;
import com.fendezo.ui.game.views.cards.TrickView;
import com.fendezo.ui.game.views.cards.WidowView;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.newgame.NewGameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the game as the app does, under Robolectric. PrefService is bound for real
 * (robolectric.bindRealServices): the first bind creates it, the last unbind destroys it, which
 * saves the game. Its worker thread, the create-game task and the card loader run on their own
 * threads while the test thread turns the main looper and moves the clock on for delayed posts and
 * animations. Call {@link #tearDown()} in @After.
 */
public final class GameTestSupport {

    static {
        System.setProperty("robolectric.bindRealServices", "true");
        // The gallery of bids reports its selection after layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** What the table waits for the human to do: bid or contract, discard, whist, card, or tap the pool. */
    public enum Choice { BID, DISCARD, WHIST, CARD, POOL }

    private static final long STEP_MS = 25;
    private static final long TIMEOUT_MS = 30000;

    private static final List<ActivityController<?>> sOpened = new ArrayList<>();
    private static final List<String> sUserSettings = new ArrayList<>();

    private GameTestSupport() {
    }

    /**
     * Turns the main looper until done holds or timeoutMs of real time pass. Each round runs what
     * is due, then moves the clock on by a step.
     */
    public static boolean runUntil(BooleanSupplier done, long timeoutMs) {
        final long deadline = System.nanoTime() + timeoutMs * 1000000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.nanoTime() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Thread.yield();
        }
    }

    public static void runUntil(BooleanSupplier done) {
        if (!runUntil(done, TIMEOUT_MS)) {
            throw new AssertionError("timed out");
        }
    }

    /** Stores a user setting (R.string.pref_* key) as the settings screen does; tearDown removes it. */
    public static void userSetting(int keyResId, String value) {
        final String key = PrefApplication.getInstance().getString(keyResId);
        storage().setString(key, value);
        sUserSettings.add(key);
        AbstractSettings.clearUserSettingsCache();
    }

    // The settings object outlives the test's application, so writes go through its own storage.
    private static AbstractSettingsStorage storage() {
        try {
            final Method storage = AbstractSettings.class.getDeclaredMethod("getStorage");
            storage.setAccessible(true);
            return (AbstractSettingsStorage) storage.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends ActivityController<?>> T opened(T controller) {
        sOpened.add(controller);
        return controller;
    }

    /** Opens the new-game screen as the main menu does. */
    public static ActivityController<NewGameActivity> openNewGame() {
        return opened(Robolectric.buildActivity(NewGameActivity.class).setup());
    }

    /** Taps Start on the new-game screen and waits until the game is created and the screen finishes. */
    public static void startGame(NewGameActivity activity) {
        click(findByText(activity.getWindow().getDecorView(), activity.getString(R.string.start)));
        runUntil(activity::isFinishing);
    }

    /** Creates a single game with the stored new-game choices. */
    public static void createGame() {
        startGame(openNewGame().get());
    }

    /**
     * Taps single game on the main menu (with a game started) and opens the GameActivity it
     * starts; then runs the game until it waits for the human.
     */
    public static ActivityController<GameActivity> openGame() {
        final StartActivity start = opened(Robolectric.buildActivity(StartActivity.class).setup()).get();
        click(start.findViewById(R.id.single_game));
        return openGame(shadowOf(start).getNextStartedActivityForResult().intent);
    }

    public static ActivityController<GameActivity> openGame(Intent intent) {
        final ActivityController<GameActivity> controller = opened(Robolectric.buildActivity(GameActivity.class, intent).setup());
        next(controller.get());
        return controller;
    }

    /** Runs the game until it waits for the human, and returns the choice. */
    public static Choice next(GameActivity activity) {
        final Choice[] choice = new Choice[1];
        runUntil(() -> (choice[0] = choice(activity)) != null);
        return choice[0];
    }

    /** The choice the table waits for, or null while the game runs or animates. */
    public static Choice choice(GameActivity activity) {
        final ViewGroup table = activity.findViewById(R.id.game_root);
        final View current = controllerView(table);
        if (!table.isEnabled() || current == null) {
            return null;
        }
        if (current instanceof PoolView) {
            return Choice.POOL;
        }
        if (current instanceof SelectBidView) {
            return Choice.BID;
        }
        if (current instanceof SelectWhistView) {
            return Choice.WHIST;
        }
        if (hand(activity, R.id.cards_bottom).isNotInEditMode() && hand(activity, R.id.cards_left).isNotInEditMode()
                && hand(activity, R.id.cards_right).isNotInEditMode()) {
            return null;
        }
        return current instanceof WidowView ? Choice.DISCARD : current instanceof TrickView ? Choice.CARD : null;
    }

    public static CardView hand(GameActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** The view the GameController shows in the middle of the table, or null. */
    public static View controllerView(ViewGroup table) {
        for (int i = table.getChildCount() - 1; i >= 0; i--) {
            final View child = table.getChildAt(i);
            if (child instanceof PoolView || child instanceof SelectBidView || child instanceof SelectWhistView
                    || child instanceof WidowView || child instanceof TrickView) {
                return child;
            }
        }
        return null;
    }

    /** The shown view with this text, or the clickable view (a GameButton) that holds it. */
    public static View findByText(View root, CharSequence text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.isClickable() && view.getParent() instanceof View && ((View) view.getParent()).isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View view) {
        if (view == null) {
            throw new AssertionError("no such view");
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the view (temporary, until the harness has one). */
    public static void tap(GameActivity activity, View view) {
        final int[] xy = new int[2];
        view.getLocationInWindow(xy);
        final float x = xy[0] + view.getWidth() / 2f, y = xy[1] + view.getHeight() / 2f;
        final long t = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs until the activity has started one of the given class, and returns its intent. Robolectric
     * hands started activities out newest first, so older ones met on the way are dropped.
     */
    public static Intent started(Activity activity, Class<? extends Activity> started) {
        final Intent[] intent = new Intent[1];
        runUntil(() -> {
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(started.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        });
        return intent[0];
    }

    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return opened(Robolectric.buildActivity(activity, intent).setup()).get();
    }

    /**
     * Taps the item in the menu (a MenuActivity) the activity has opened and hands the menu's result
     * back; then lets half a second pass, as the game's buttons take one tap per half second.
     */
    public static void pick(Activity activity, int item) {
        final Intent intent = started(activity, MenuActivity.class);
        final MenuActivity menu = open(MenuActivity.class, intent);
        click(findByText(menu.getWindow().getDecorView(), menu.getString(item)));
        shadowOf(activity).receiveResult(intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Closes what the test opened (GameActivity unbinds, so its service stops and saves) and
     * clears the settings the test changed, which outlive the test.
     */
    public static void tearDown() {
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            sOpened.get(i).get().finish();
            sOpened.get(i).close();
        }
        sOpened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        for (String key : sUserSettings) {
            storage().setString(key, null);
        }
        sUserSettings.clear();
        AbstractSettings.clearUserSettingsCache();
        PrefSettings.setSingleGameStarted(false);
        PrefSettings.setTourGameStarted(false);
        PrefSettings.setFullVersion(false);
    }
}
