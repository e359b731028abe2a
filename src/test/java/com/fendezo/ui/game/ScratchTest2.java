package com.fendezo.ui.game;

import static com.fendezo.core.base.Bid.*;
import static com.fendezo.core.cards.Card.*;
import static com.fendezo.ui.game.GameTestSupport.*;
import static com.fendezo.ui.game.OffersTest.suit;

import android.view.View;
import com.fendezo.R;
import com.fendezo.core.base.Whist;
import com.fendezo.core.cards.CardSet;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.game.popup.PopupActivity;
import com.fendezo.ui.service.SavedGame;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ScratchTest2 {
    @After public void td() { GameTestSupport.tearDown(); }
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test public void freeHistoryAtFinal() throws Exception {
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING),
                suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_8, HEARTS_7), BID_8_SPADES,
                        Whist.PASS, Whist.PASS).save();
        GameActivity game = openGame().get();
        click(game.findViewById(R.id.menu_button));
        pick(game, R.string.history);
        PopupActivity h = open(PopupActivity.class, started(game, PopupActivity.class));
        dump(h.getWindow().getDecorView(), "");
    }
    @Test public void midDealHistory() throws Exception {
        new SavedGame(10, suit(Suit.DIAMONDS, HEARTS_10, HEARTS_9), suit(Suit.SPADES, HEARTS_ACE, HEARTS_KING), suit(Suit.CLUBS, HEARTS_QUEEN, HEARTS_JACK))
                .turns(BID_PASS, BID_6_SPADES, BID_PASS, new CardSet(HEARTS_8, HEARTS_7), BID_8_SPADES,
                        Whist.WHIST, Whist.PASS, Whist.DARK, DIAMONDS_7, SPADES_7, CLUBS_7).save();
        GameActivity game = openGame().get();
        click(game.findViewById(R.id.menu_button));
        pick(game, R.string.history);
        PopupActivity h = open(PopupActivity.class, started(game, PopupActivity.class));
        dump(h.getWindow().getDecorView(), "");
        // menu key
        game.onKeyUp(android.view.KeyEvent.KEYCODE_MENU, null);
        System.out.println("MENUKEY " + started(game, com.elterel.activity.MenuActivity.class));
    }
}
