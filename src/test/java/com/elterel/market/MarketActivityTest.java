/*
 * Robolectric tests of the deck and shirt market opened from the main menu. Without the full
 * version, taps leave both choices at default and the buy button returns RESULT_OK. With it, taps
 * choose the atlas deck and the souvenir shirt, and a CardManager prepared afterwards draws from
 * those files. Each check compares the centre pixel of a shown bitmap with the same pixel of the
 * decoded asset. After every test the owned products, the full-version flag and both choices are
 * reset.
 */
package com.elterel.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.billingclient.api.OwnedProducts;
import com.elterel.application.AbstractSettings;
import com.elterel.resources.AbstractResource;
import com.fendezo.R;
import com.fendezo.core.cards.Card;
import com.fendezo.ui.common.CardManager;
import com.fendezo.ui.common.resources.CardResourceManager;
import com.fendezo.ui.common.settings.PrefSettings;
import com.fendezo.ui.mainscreen.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Card placeholders are solid colours, one per card and deck, so a pixel tells which file is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MarketActivityTest {
    /**
     * The card images each deck row shows, in the same order as DeckProperties.bitmaps.
     */
    private static final String[] SAMPLE_CARDS = {
            "card_spades_7", "card_hearts_queen", "card_hearts_king", "card_diamonds_ace"};

    @Before
    public void loadInPlace() {
        // AsyncTask work runs at once on the calling thread, so images loaded in the background
        // are ready when the assertions look.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void unpaid() {
        // Calling set with no ids clears the owned products, so the next test's purchase query
        // finds none.
        OwnedProducts.set();
        // Restores the unpaid flag and the default deck and shirt so the next test starts from
        // them.
        PrefSettings.setFullVersion(false);
        AbstractSettings.setCardsResource("default");
        AbstractSettings.setShirtResource("default");
    }

    /** The market as the main menu opens it. */
    private static MarketActivity openMarket() {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Drains work that the menu posted during setup before the market button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        start.findViewById(R.id.market).performClick();
        final MarketActivity market = Robolectric.buildActivity(MarketActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // Drains work that the market posted during setup, so its lists are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return market;
    }

    private static int centre(Bitmap bitmap) {
        // A placeholder is a single colour, so its centre pixel identifies the file even in a
        // resized copy.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centreOf(String resourceId, String name) throws IOException {
        final AbstractResource resource = CardResourceManager.getInstance().getById(resourceId);
        // Decodes the original asset to compare against what the screen or CardManager shows.
        try (InputStream in = resource.loadResource(name)) {
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    private static void tap(AdapterView<?> view, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; e.g. position 3 with first visible 1 clicks child 2.
        view.getChildAt(position - view.getFirstVisiblePosition()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheDecksWithTheirSampleCardsAndTheShirtsAndIgnoresTapsWhileUnpaid() throws IOException {
        final MarketActivity market = openMarket();
        final ListView decks = market.findViewById(R.id.deck_list);
        final GridView shirts = market.findViewById(R.id.shirt_grid);

        final List<String> deckIds = new ArrayList<>();
        for (int i = 0; i < decks.getAdapter().getCount(); i++) {
            final MarketImageManager.DeckProperties deck = (MarketImageManager.DeckProperties) decks.getAdapter().getItem(i);
            deckIds.add(deck.resourceId);
            for (int card = 0; card < SAMPLE_CARDS.length; card++) {
                assertEquals(deck.resourceId + " " + SAMPLE_CARDS[card],
                        centreOf(deck.resourceId, SAMPLE_CARDS[card]), centre(deck.bitmaps[card]));
            }
        }
        // These orders make deck position 1 "atlas" and shirt position 3 "souvenir" for the taps
        // below.
        assertEquals(List.of("default", "atlas", "big"), deckIds);
        final List<String> shirtIds = new ArrayList<>();
        for (int i = 0; i < shirts.getAdapter().getCount(); i++) {
            final MarketImageManager.ShirtProperties shirt = (MarketImageManager.ShirtProperties) shirts.getAdapter().getItem(i);
            shirtIds.add(shirt.resourceId);
            assertEquals(centreOf(shirt.resourceId, "cards_back"), centre(shirt.bitmap));
        }
        assertEquals(List.of("default", "atlas", "atlas_russian_style", "souvenir"), shirtIds);

        tap(decks, 1);
        tap(shirts, 3);
        // Unpaid taps do not change the saved choices.
        assertEquals("default", AbstractSettings.getCardsResource());
        assertEquals("default", AbstractSettings.getShirtResource());

        // The buy button hands the purchase back to the main menu.
        market.findViewById(R.string.premium_buy_now).performClick();
        // The result code and finishing are how the purchase request reaches the main menu.
        assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());
        assertTrue(market.isFinishing());
    }

    @Test
    public void withTheFullVersionATapPicksTheDeckAndShirtTheNextGameLoads() throws IOException {
        // Marked as owned before the market opens, so its purchase query reports the full version
        // and no buy button is built.
        OwnedProducts.set("full_version");
        final MarketActivity market = openMarket();
        assertNull(market.findViewById(R.string.premium_buy_now));

        tap(market.findViewById(R.id.deck_list), 1);
        tap(market.findViewById(R.id.shirt_grid), 3);
        // The OK button saves the choices and closes the market.
        market.findViewById(android.R.string.ok).performClick();
        assertTrue(market.isFinishing());

        // Scale 1 keeps the design sizes; builder() captures the deck and shirt ids just saved,
        // and prepare runs synchronously here.
        CardManager.init(1f);
        CardManager.setInstance(CardManager.prepare(CardManager.builder()));
        try {
            assertEquals(centreOf("atlas", "card_spades_7"), centre(CardManager.getCardBitmap(Card.SPADES_7)));
            assertEquals(centreOf("souvenir", "cards_back"), centre(CardManager.getCardFaceDown()));
        } finally {
            // Clears the static instance so other tests see the getters return null again.
            CardManager.releaseInstance();
        }
    }
}
