/*
 * Robolectric tests for the new-game screen, from the main menu up to the game table it leads to.
 * The first test steps through the player-level pickers, game style and pool length and checks
 * that each choice lands in PrefSettings. It then follows the Start result back through the main
 * menu into GameActivity. The second test shows a paid level in the free version asking for a
 * purchase instead of creating a game, and Back cancelling. NewGameLayout children are reached by
 * fixed index, so the constants must follow any change in the layout's child order.
 */
package com.fendezo.ui.newgame;

import static com.fendezo.ui.game.GameTestSupport.click;
import static com.fendezo.ui.game.GameTestSupport.next;
import static com.fendezo.ui.game.GameTestSupport.opened;
import static com.fendezo.ui.game.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elterel.activity.HelpActivity;
import com.fendezo.R;
import com.fendezo.core.game.Conventions;
import com.fendezo.core.game.PlayerLevel;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.GameStartParams;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.game.CreateGameFragment;
import com.fendezo.ui.game.GameActivity;
import com.fendezo.ui.game.GameTestSupport;
import com.fendezo.ui.game.views.AvatarView;
import com.fendezo.ui.mainscreen.StartActivity;
import com.fendezo.ui.newgame.view.NewGameLayout;
import com.fendezo.ui.settings.GameSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The new-game screen, opened from the main menu, up to the game table it leads to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class NewGameActivityTest {

    // NewGameLayout children: left picker 0-4 and right picker 5-9 (caption, avatar, previous,
    // next, name), styles 10-12, settings 13, start 14, back 15, help 16, pool spinner 17.
    private static final int LEFT_PREV = 2, LEFT_NEXT = 3, RIGHT_NEXT = 8, SOCHI = 12, SETTINGS = 13, START = 14,
            BACK = 15, HELP = 16, POOL = 17;

    /**
     * Shared preferences and helper state persist between tests in one process, so the helper
     * resets them after every test.
     */
    @After
    public void tearDown() {
        GameTestSupport.tearDown();
    }

    /**
     * Reads the caption of a compound control from the TextView at its first child; any other
     * first child makes the casts throw.
     */
    private static String text(ViewGroup layout, int child) {
        return ((TextView) ((ViewGroup) layout.getChildAt(child)).getChildAt(0)).getText().toString();
    }

    @Test
    public void choicesAreSavedAndStartCreatesTheGameThatTheMainMenuOpens() {
        final StartActivity start = opened(Robolectric.buildActivity(StartActivity.class).setup()).get();
        click(start.findViewById(R.id.single_game));
        final Intent newGameIntent = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(NewGameActivity.class.getName(), newGameIntent.getComponent().getClassName());
        final NewGameActivity newGame = opened(Robolectric.buildActivity(NewGameActivity.class, newGameIntent).setup()).get();
        final NewGameLayout layout = (NewGameLayout) ((ViewGroup) newGame.findViewById(android.R.id.content)).getChildAt(0);

        // The left arrows walk all levels; the paid ones turn Start into Purchase in the free version.
        assertFalse(layout.getChildAt(LEFT_PREV).isEnabled());
        // The levels are listed in the order the left next arrow reaches them from the first one,
        // where previous starts disabled; after six clicks the picker sits on RANDOM and next is
        // disabled.
        for (PlayerLevel level : new PlayerLevel[] {PlayerLevel.STUDENT, PlayerLevel.BACHELOR, PlayerLevel.ROBOT,
                PlayerLevel.MASTER, PlayerLevel.CHEATER, PlayerLevel.RANDOM}) {
            click(layout.getChildAt(LEFT_NEXT));
            assertEquals(level, PrefSettings.getLeftPlayerLevel());
            // The label depends on the enum declaration order: ROBOT, ordered before MASTER,
            // expects Start, while MASTER, CHEATER and RANDOM expect Purchase.
            assertEquals(newGame.getString(level.compareTo(PlayerLevel.MASTER) >= 0 ? R.string.purchase : R.string.start),
                    text(layout, START));
        }
        assertFalse(layout.getChildAt(LEFT_NEXT).isEnabled());
        // Four steps back from RANDOM pass CHEATER, MASTER and ROBOT and stop on BACHELOR, the
        // value asserted below.
        for (int i = 0; i < 4; i++) {
            click(layout.getChildAt(LEFT_PREV));
        }
        // One step on the right picker moves it from its first level to STUDENT.
        click(layout.getChildAt(RIGHT_NEXT));
        click(layout.getChildAt(SOCHI));
        final ViewGroup pool = (ViewGroup) layout.getChildAt(POOL);
        final int poolLength = PrefSettings.getPoolLength();
        // The last child of the pool spinner is taken as the control that lengthens the pool, so
        // the saved length must grow past the value read just before.
        click(pool.getChildAt(pool.getChildCount() - 1));
        assertEquals(PlayerLevel.BACHELOR, PrefSettings.getLeftPlayerLevel());
        assertEquals(PlayerLevel.STUDENT, PrefSettings.getRightPlayerLevel());
        assertEquals(Conventions.GameStyle.SOCHI, PrefSettings.getGameStyle());
        assertTrue(PrefSettings.getPoolLength() > poolLength);

        final ShadowActivity shadow = shadowOf(newGame);
        // Settings and help only start other activities and leave this screen open, so Start still
        // works afterwards.
        click(layout.getChildAt(SETTINGS));
        assertEquals(GameSettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(layout.getChildAt(HELP));
        assertEquals("conventions.html", new HelpActivity.StartParams(shadow.getNextStartedActivity()).getPage());

        // Starting the game finishes this screen with RESULT_OK and marks a single game as
        // started.
        startGame(newGame);
        assertTrue(PrefSettings.isSingleGameStarted());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());

        // The main menu receives that OK result with null data, yet it must open GameActivity on
        // the "game" directory as a non-tournament game, so it relies on the started flag and not
        // on result extras.
        shadowOf(start).receiveResult(newGameIntent, Activity.RESULT_OK, null);
        final ShadowActivity.IntentForResult game = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(GameActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals("game", new GameStartParams(game.intent).getDirectory());
        assertFalse(new GameStartParams(game.intent).isTournament());

        // The table must show the players that were picked, BACHELOR on the left and STUDENT on
        // the right, which proves the pickers' values reach the created game.
        final GameActivity table = GameTestSupport.openGame(game.intent).get();
        assertNotNull(next(table));
        assertEquals(PlayerLevel.BACHELOR, ((AvatarView) table.findViewById(R.id.avatar_left)).getPlayerLevel());
        assertEquals(PlayerLevel.STUDENT, ((AvatarView) table.findViewById(R.id.avatar_right)).getPlayerLevel());
        // The deck is decoded from the assets.
        assertNotNull(CardManager.getCardBitmap(GameTestSupport.hand(table, R.id.cards_bottom).getCards()[0]));
    }

    @Test
    public void aPaidLevelInTheFreeVersionAsksForThePurchaseInsteadOfStarting() {
        final NewGameActivity newGame = GameTestSupport.openNewGame().get();
        final NewGameLayout layout = (NewGameLayout) ((ViewGroup) newGame.findViewById(android.R.id.content)).getChildAt(0);
        // From the right picker's first level, four steps reach MASTER, the first level that
        // expects Purchase in the free version.
        for (int i = 0; i < 4; i++) {
            click(layout.getChildAt(RIGHT_NEXT));
        }
        assertEquals(PlayerLevel.MASTER, PrefSettings.getRightPlayerLevel());

        // In the free version Start acts as Purchase: the test expects the unable-to-buy alert, no
        // game-creation fragment under its class-name tag, and the single-game flag still off.
        click(layout.getChildAt(START));
        assertEquals(newGame.getString(R.string.billing_unable_to_buy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, newGame.getSupportFragmentManager().findFragmentByTag(CreateGameFragment.class.getName()));
        assertFalse(PrefSettings.isSingleGameStarted());
        assertEquals(newGame.getString(R.string.purchase), text(layout, START));

        // Back must finish with RESULT_CANCELED, so the main menu opens no game.
        click(layout.getChildAt(BACK));
        assertTrue(newGame.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newGame).getResultCode());
    }
}
