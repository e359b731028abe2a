package com.fendezo.ui.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elterel.activity.MenuActivity;
import com.elterel.application.AbstractSettings;
import com.elterel.application.AbstractSettingsStorage;
import com.elterel.application.FreshSettings;
import com.fendezo.PrefApplication;
import com.elterel.util.UiHelper;
import com.elterel.view.GameButton;
import com.elterel.view.card.CardSelectionMethod;
import com.elterel.view.card.SelectableCardView;
import com.fendezo.R;
import com.fendezo.core.base.Bid;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.Card;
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

import java.lang.reflect.Field;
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
    private static long sAnsweredTurn = -1;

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

    /** Stores a user setting (R.string.pref_* key) as the settings screen does. */
    public static void userSetting(int keyResId, String value) {
        try {
            final Method storage = AbstractSettings.class.getDeclaredMethod("getStorage");
            storage.setAccessible(true);
            ((AbstractSettingsStorage) storage.invoke(null)).setString(PrefApplication.getInstance().getString(keyResId), value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AbstractSettings.clearUserSettingsCache();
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
        sAnsweredTurn = -1;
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
        if (!table.isEnabled() || current == null || turnCode(current) == sAnsweredTurn) {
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

    // The turn code of the request a selection view shows (the pool has none).
    private static long turnCode(View view) {
        try {
            final Field field = view.getClass().getDeclaredField("mTurnCode");
            field.setAccessible(true);
            return field.getLong(view);
        } catch (NoSuchFieldException e) {
            return -2;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    // Marks the request on the table as answered, so next() waits for a new one.
    private static void answering(GameActivity activity) {
        sAnsweredTurn = turnCode(controllerView(activity.findViewById(R.id.game_root)));
    }

    // The views of this type under root; of a flipper, only its shown page.
    private static <T extends View> List<T> collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewFlipper) {
            collect(((ViewFlipper) root).getCurrentView(), type, found);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    // The enabled buttons of the shown page of the bid or whist view, by their tags.
    private static GameButton button(GameActivity activity, Object tag) {
        for (GameButton button : collect(controllerView(activity.findViewById(R.id.game_root)), GameButton.class, new ArrayList<>())) {
            if (button.getVisibility() == View.VISIBLE && button.isEnabled() && tag.equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }

    /** The bids the bid view offers: the gallery's and the side buttons'. */
    public static List<Bid> bids(GameActivity activity) {
        final List<Bid> bids = new ArrayList<>();
        final View view = controllerView(activity.findViewById(R.id.game_root));
        for (Gallery gallery : collect(view, Gallery.class, new ArrayList<>())) {
            for (int i = 0; i < gallery.getCount(); i++) {
                bids.add((Bid) gallery.getItemAtPosition(i));
            }
        }
        for (GameButton button : collect(view, GameButton.class, new ArrayList<>())) {
            if (button.isEnabled() && button.getTag() instanceof Bid && !bids.contains(button.getTag())) {
                bids.add((Bid) button.getTag());
            }
        }
        return bids;
    }

    /**
     * Taps the button of this bid; a gallery bid is first scrolled to, as a swipe does. Leaves a
     * confirmation page, if the setting asks for one, to the caller.
     */
    public static void tapBid(GameActivity activity, Bid bid) {
        if (button(activity, bid) == null) {
            final Gallery gallery = collect(controllerView(activity.findViewById(R.id.game_root)), Gallery.class, new ArrayList<>()).get(0);
            for (int i = 0; i < gallery.getCount(); i++) {
                if (gallery.getItemAtPosition(i) == bid) {
                    gallery.setSelection(i);
                }
            }
            runUntil(() -> button(activity, bid) != null);
        }
        answering(activity);
        click(button(activity, bid));
    }

    /** Whether the bid view shows its confirmation page (yes / no). */
    public static boolean confirming(GameActivity activity) {
        final View view = controllerView(activity.findViewById(R.id.game_root));
        return view instanceof SelectBidView && findByText(view, activity.getString(R.string.you_selected)) != null;
    }

    /** Bids, or declares the contract, saying yes when asked to confirm. */
    public static void bid(GameActivity activity, Bid bid) {
        tapBid(activity, bid);
        if (confirming(activity)) {
            click(findByText(controllerView(activity.findViewById(R.id.game_root)), activity.getString(R.string.yes)));
        }
    }

    /** The whists the whist view shows. */
    public static List<Whist> whists(GameActivity activity) {
        final List<Whist> whists = new ArrayList<>();
        for (Whist whist : Whist.values()) {
            if (button(activity, whist) != null) {
                whists.add(whist);
            }
        }
        return whists;
    }

    public static void whist(GameActivity activity, Whist whist) {
        answering(activity);
        click(button(activity, whist));
    }

    /** The cards the hand offers now (the ones not greyed out), or none while not selecting. */
    public static List<Card> offered(CardView hand) {
        final List<Card> cards = new ArrayList<>();
        for (int i = 0; !hand.isNotInEditMode() && i < hand.getChildCount(); i++) {
            if (hand.getChildAt(i).isEnabled()) {
                cards.add(hand.getChildAt(i).getCard());
            }
        }
        return cards;
    }

    /** The hand that holds this card. */
    public static CardView handOf(GameActivity activity, Card card) {
        for (int id : new int[] {R.id.cards_bottom, R.id.cards_left, R.id.cards_right}) {
            for (Card held : hand(activity, id).getCards()) {
                if (held == card) {
                    return hand(activity, id);
                }
            }
        }
        throw new AssertionError(card + " is in no hand");
    }

    /**
     * Plays a card (one card) or discards (two cards) from its hand the way the turn-action
     * setting says: a second tap, a tap on the table, or a drag to the trick or the widow.
     */
    public static void play(GameActivity activity, Card... cards) {
        final View target = controllerView(activity.findViewById(R.id.game_root));
        answering(activity);
        for (Card card : cards) {
            final CardView hand = handOf(activity, card);
            switch (PrefSettings.getTurnAction()) {
                case DRAG_AND_DROP:
                    runUntil(() -> !hand.isNotInEditMode());
                    drag(activity, cardView(hand, card), target);
                    break;
                default:
                    tap(activity, cardView(hand, card));
                    break;
            }
        }
        if (PrefSettings.getTurnAction() == CardSelectionMethod.DOUBLE_CLICK) {
            tap(activity, cardView(handOf(activity, cards[cards.length - 1]), cards[cards.length - 1]));
        } else if (PrefSettings.getTurnAction() == CardSelectionMethod.TABLE_CLICK) {
            tap(activity, target);
        }
    }

    public static SelectableCardView<Card> cardView(CardView hand, Card card) {
        for (int i = 0; i < hand.getChildCount(); i++) {
            if (hand.getChildAt(i).getCard() == card) {
                return hand.getChildAt(i);
            }
        }
        throw new AssertionError(card + " is not shown");
    }

    // A point of the window where the view is seen: a card may lie under the next one, and the top
    // of the own hand under the name plate and the menu button, so the lowest point is taken.
    private static int[] pointOf(View view) {
        final int[] xy = new int[2];
        view.getLocationInWindow(xy);
        if (view instanceof SelectableCardView && view.getParent() instanceof ViewGroup) {
            final ViewGroup hand = (ViewGroup) view.getParent();
            for (int dy = view.getHeight() - 3; dy > 0; dy -= 4) {
                for (int dx = 2; dx < view.getWidth(); dx += 4) {
                    if (UiHelper.getChildViewAt(hand, view.getLeft() + dx, view.getTop() + dy) == view) {
                        return new int[] {xy[0] + dx, xy[1] + dy};
                    }
                }
            }
        }
        return new int[] {xy[0] + view.getWidth() / 2, xy[1] + view.getHeight() / 2};
    }

    private static void touch(GameActivity activity, int action, int[] xy) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
    }

    /** A finger's tap on the view. */
    public static void tap(GameActivity activity, View view) {
        // What is tapped is first drawn: a frame lays out what changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        final int[] xy = pointOf(view);
        touch(activity, MotionEvent.ACTION_DOWN, xy);
        touch(activity, MotionEvent.ACTION_UP, xy);
    }

    /** A finger drags the card onto the middle of the target. */
    public static void drag(GameActivity activity, View card, View target) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        final int[] from = pointOf(card);
        final int[] to = pointOf(target);
        to[0] += card.getWidth() / 2;
        to[1] += card.getHeight() / 2;
        touch(activity, MotionEvent.ACTION_DOWN, from);
        for (int i = 1; i <= 4; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, new int[] {from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4});
        }
        touch(activity, MotionEvent.ACTION_UP, to);
        runUntil(() -> activity.findViewById(R.id.game_root).isEnabled());
    }

    /** A finger takes the card, and the system cancels the gesture before it is released. */
    public static void dragCancelled(GameActivity activity, View card) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        final int[] xy = pointOf(card);
        touch(activity, MotionEvent.ACTION_DOWN, xy);
        touch(activity, MotionEvent.ACTION_CANCEL, xy);
    }

    /**
     * Plays on as the human with plain choices (pass where offered, the first cards offered) until
     * the deal ends and the pool shows.
     */
    public static void playDeal(GameActivity activity) {
        for (Choice choice = next(activity); choice != Choice.POOL; choice = next(activity)) {
            switch (choice) {
                case BID:
                    final List<Bid> bids = bids(activity);
                    bid(activity, bids.contains(Bid.BID_PASS) ? Bid.BID_PASS : bids.get(0));
                    break;
                case WHIST:
                    final List<Whist> whists = whists(activity);
                    whist(activity, whists.contains(Whist.PASS) ? Whist.PASS : whists.get(0));
                    break;
                case DISCARD:
                    final Card[] held = hand(activity, R.id.cards_bottom).getCards();
                    play(activity, held[0], held[1]);
                    break;
                case CARD:
                    play(activity, offeredCards(activity).get(0));
                    break;
            }
        }
    }

    /** Taps the pool shown after a deal, which deals the next one. */
    public static void nextDeal(GameActivity activity) {
        final ViewGroup table = activity.findViewById(R.id.game_root);
        tap(activity, controllerView(table));
        runUntil(() -> !(controllerView(table) instanceof PoolView));
    }

    /** Taps the replay button shown after a deal, which deals the same cards again. */
    public static void replayDeal(GameActivity activity) {
        final ViewGroup table = activity.findViewById(R.id.game_root);
        click(findByText(table, activity.getString(R.string.replay_deal)));
        runUntil(() -> !(controllerView(table) instanceof PoolView));
    }

    /** The cards offered from the hands the human plays now. */
    public static List<Card> offeredCards(GameActivity activity) {
        final List<Card> cards = new ArrayList<>();
        for (int id : new int[] {R.id.cards_bottom, R.id.cards_left, R.id.cards_right}) {
            cards.addAll(offered(hand(activity, id)));
        }
        return cards;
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
        // At a person's pace: a GameButton takes no second click within half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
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
     * drops the settings, which would outlive the test.
     */
    public static void tearDown() {
        for (int i = sOpened.size() - 1; i >= 0; i--) {
            sOpened.get(i).get().finish();
            sOpened.get(i).close();
        }
        sOpened.clear();
        shadowOf(Looper.getMainLooper()).idle();
        FreshSettings.reset();
    }
}
