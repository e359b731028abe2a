/*
 * Holds the bitmaps the market shows: for every card resource, scaled copies of five sample cards
 * if it offers a deck and of its card back if it offers one. init fixes the target size, prepare
 * builds a process-wide instance, the static getters serve the adapters, and release recycles
 * every bitmap and drops the instance. Loading runs outside the lock, and the result is published
 * only if no release has happened in the meantime, so a finished activity does not leave a fresh
 * set of bitmaps behind.
 */
package com.fendezo.ui.market;

import android.graphics.Bitmap;

import com.fendezo.core.cards.Card;
import com.fendezo.ui.common.BitmapLoader;
import com.fendezo.ui.common.resources.CardResource;
import com.fendezo.ui.common.resources.CardResourceManager;
import com.fendezo.ui.common.resources.CardResourceType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MarketImageManager {

    /**
     * Sample faces drawn for each deck, one per CardImageView in a deck row.
     */
    private static final Card[] SAMPLE_CARDS = {
            Card.FIRST,
            Card.CLUBS_JACK,
            Card.HEARTS_QUEEN,
            Card.HEARTS_KING,
            Card.DIAMONDS_ACE
    };

    private static volatile MarketImageManager sInstance;

    /**
     * Incremented by release, so a load that started before it does not keep its bitmaps.
     */
    private static volatile int sGeneration;

    /**
     * Set by init; while their sum is zero, init has not run and prepare does nothing.
     */
    private static int sCardWidth;
    private static int sCardHeight;

    private final List<DeckProperties> mDecks = new ArrayList<>();
    private final List<ShirtProperties> mShirts = new ArrayList<>();

    private MarketImageManager(int cardWidth, int cardHeight) throws IOException {
        BitmapLoader loader = new BitmapLoader();
        CardResourceManager resourceManager = CardResourceManager.getInstance();
        // A resource that provides both deck and back images appears in both lists; the list index
        // is the adapter position.
        for (int i = 0, resCount = resourceManager.count(); i < resCount; i++) {
            CardResource res = resourceManager.get(i);
            if (res.getAvailableResources().contains(CardResourceType.CARDS)) {
                mDecks.add(new DeckProperties(res, cardWidth, cardHeight, loader));
            }
            if (res.getAvailableResources().contains(CardResourceType.SHIRT)) {
                mShirts.add(new ShirtProperties(res, cardWidth, cardHeight, loader));
            }
        }
    }

    private void destroy() {
        for (DeckProperties prop : mDecks) {
            prop.destroy();
        }
        for (ShirtProperties prop : mShirts) {
            prop.destroy();
        }
    }

    /**
     * Returns null while nothing is loaded; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public static DeckProperties getDeck(int index) {
        return sInstance != null ? sInstance.mDecks.get(index) : null;
    }

    public static int getDeckCount() {
        return sInstance != null ? sInstance.mDecks.size() : 0;
    }

    public static ShirtProperties getShirt(int index) {
        return sInstance != null ? sInstance.mShirts.get(index) : null;
    }

    public static int getShirtCount() {
        return sInstance != null ? sInstance.mShirts.size() : 0;
    }

    /**
     * The base card size of 127 by 185 is scaled and rounded, so a factor of 1.5 gives 191 by 278.
     */
    public static void init(float cardScaleFactor) {
        sCardWidth = Math.round(127 * cardScaleFactor);
        sCardHeight = Math.round(185 * cardScaleFactor);
    }

    public static int getCardWidth() {
        return sCardWidth;
    }

    public static int getCardHeight() {
        return sCardHeight;
    }

    /**
     * Skipped when an instance already exists or the size has not been set.
     */
    public static void prepare() throws IOException {
        if (sInstance == null && sCardWidth + sCardHeight != 0) {
            // The generation is read before the long load; if release ran meanwhile, e.g. 3 read
            // here and 4 at publish time, or another prepare already published, the new bitmaps
            // are recycled instead of stored.
            int generation = sGeneration;
            MarketImageManager instance = new MarketImageManager(sCardWidth, sCardHeight);
            synchronized (MarketImageManager.class) {
                if (generation == sGeneration && sInstance == null) {
                    sInstance = instance;
                    return;
                }
            }
            instance.destroy();
        }
    }

    /**
     * Can be called more than once: each call bumps the generation, and only a call that finds an
     * instance has bitmaps to recycle.
     */
    public static void release() {
        synchronized (MarketImageManager.class) {
            sGeneration++;
            if (sInstance != null) {
                sInstance.destroy();
                sInstance = null;
            }
        }
    }

    public static final class DeckProperties {

        public final CardResource resource;
        public final List<Bitmap> bitmaps;

        private DeckProperties(CardResource res, int cardWidth, int cardHeight, BitmapLoader loader)
                throws IOException {
            this.resource = res;
            List<Bitmap> bitmaps = new ArrayList<>(SAMPLE_CARDS.length);
            for (Card card : SAMPLE_CARDS) {
                Bitmap bitmap = loader.loadScaledExactly(
                        res.loadResource(CardResourceType.CARDS.getName(card.index)),
                        cardWidth,
                        cardHeight
                );
                bitmaps.add(bitmap);
            }
            // Wrapped as unmodifiable so the adapters cannot change the list; destroy recycles
            // each of its bitmaps.
            this.bitmaps = Collections.unmodifiableList(bitmaps);
        }

        private void destroy() {
            for (Bitmap bitmap : this.bitmaps) {
                bitmap.recycle();
            }
        }
    }

    public static final class ShirtProperties {

        public final CardResource resource;
        public final Bitmap bitmap;

        private ShirtProperties(CardResource res, int cardWidth, int cardHeight, BitmapLoader loader)
                throws IOException {
            this.resource = res;
            this.bitmap = loader.loadScaledExactly(
                    res.loadResource(CardResourceType.SHIRT.getName()),
                    cardWidth,
                    cardHeight
            );
        }

        private void destroy() {
            this.bitmap.recycle();
        }
    }
}
