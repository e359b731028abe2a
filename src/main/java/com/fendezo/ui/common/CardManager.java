package com.fendezo.ui.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceManager;
import com.elterel.resources.AbstractResourceType;
import com.fendezo.PrefApplication;
import com.fendezo.core.cards.Card;
import com.fendezo.core.cards.Suit;
import com.fendezo.ui.common.resources.CardResourceManager;
import com.fendezo.ui.common.resources.CardResourceType;
import com.fendezo.ui.common.settings.PrefSettings;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Card bitmaps of the chosen deck and shirt. The sizes follow the UI scale given to init and are
 * known before any bitmap is loaded. The bitmaps are loaded in the background by prepare, and the
 * game screen shares that one instance; the getters return null while none is set.
 */
public final class CardManager extends AbstractResourceManager {
    /**
     * Written by init on the UI thread, read by the views and by builder.
     */
    private static volatile int sCardWidth, sCardHeight, sSuitHeight;

    private static CardManager sInstance;

    /**
     * What prepare needs, captured on the UI thread: the chosen deck and shirt and the sizes.
     */
    public static final class Builder {
        private final String mCardsId = PrefSettings.getCardsResource();
        private final String mShirtId = PrefSettings.getShirtResource();
        private final int mCardWidth = sCardWidth;
        private final int mCardHeight = sCardHeight;
        private final int mSuitHeight = sSuitHeight;

        private Builder() {
        }
    }

    private CardManager(Map<AbstractResourceType, AbstractResource> resources, Builder builder) throws IOException {
        super(resources, builder.mCardWidth, builder.mCardHeight, builder.mSuitHeight);
    }

    /**
     * Sizes for the scale of the 1280x800 design, e.g. scale 1.5 gives 191x278 cards.
     */
    public static void init(float scale) {
        sCardWidth = Math.round(CommonHelper.BASIC_CARD_WIDTH * scale);
        sCardHeight = Math.round(CommonHelper.BASIC_CARD_HEIGHT * scale);
        sSuitHeight = Math.round(CommonHelper.BASIC_SUIT_HEIGHT * scale);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Loads the bitmaps; runs in the background. The chosen deck gives the cards and the chosen
     * shirt the back; the suits and the selection and disabled marks come from the default deck.
     */
    public static CardManager prepare(Builder builder) throws IOException {
        final CardResourceManager manager = CardResourceManager.getInstance();
        final Map<AbstractResourceType, AbstractResource> resources = new HashMap<AbstractResourceType, AbstractResource>();
        resources.put(CardResourceType.CARDS, offering(manager.getById(builder.mCardsId), CardResourceType.CARDS));
        resources.put(CardResourceType.SHIRT, offering(manager.getById(builder.mShirtId), CardResourceType.SHIRT));
        resources.put(CardResourceType.SUITS, CardResourceManager.DEFAULT);
        resources.put(CardResourceType.SELECTED, CardResourceManager.DEFAULT);
        resources.put(CardResourceType.DISABLED, CardResourceManager.DEFAULT);
        return new CardManager(resources, builder);
    }

    /**
     * An unknown id, or a resource without the type, falls back to the default deck.
     */
    private static AbstractResource offering(AbstractResource resource, AbstractResourceType type) {
        return resource != null && Arrays.asList(resource.getAvailableResources()).contains(type)
                ? resource : CardResourceManager.DEFAULT;
    }

    public static boolean hasInstance() {
        return sInstance != null;
    }

    public static void setInstance(CardManager cardManager) {
        sInstance = cardManager;
    }

    public static void releaseInstance() {
        if (sInstance != null) {
            sInstance.release();
            sInstance = null;
        }
    }

    public static int getCardWidth() {
        return sCardWidth;
    }

    public static int getCardHeight() {
        return sCardHeight;
    }

    public static Bitmap getCardBitmap(Card card) {
        return sInstance != null ? sInstance.getBitmaps(CardResourceType.CARDS)[card.index] : null;
    }

    public static Bitmap getCardFaceDown() {
        return getBitmapOf(CardResourceType.SHIRT);
    }

    public static Bitmap getCardSelection() {
        return getBitmapOf(CardResourceType.SELECTED);
    }

    public static Bitmap getCardDisabled() {
        return getBitmapOf(CardResourceType.DISABLED);
    }

    private static Bitmap getBitmapOf(AbstractResourceType type) {
        return sInstance != null ? sInstance.getBitmap(type) : null;
    }

    /**
     * The suit's image at its pixel size, with bounds set; null for NONE and NO_TRUMP.
     */
    public static Drawable getSuitDrawable(Suit suit) {
        if (sInstance == null || !suit.isValidSuit) {
            return null;
        }
        final Bitmap bitmap = sInstance.getBitmaps(CardResourceType.SUITS)[suit.index];
        final BitmapDrawable drawable = new BitmapDrawable(PrefApplication.getInstance().getResources(), bitmap);
        drawable.setTargetDensity(bitmap.getDensity());
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return drawable;
    }
}
