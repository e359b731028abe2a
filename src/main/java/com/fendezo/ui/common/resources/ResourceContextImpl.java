/*
 * Adapts the card resource registry to ResourceContext. Count and lookup by index go to the
 * CardResourceManager singleton. The card and shirt types are CardResourceType.CARDS and SHIRT.
 * Sample names are read from the CARDS name list.
 */
package com.fendezo.ui.common.resources;

import com.elterel.market.ResourceContext;
import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceType;
import com.fendezo.core.cards.Card;

public class ResourceContextImpl implements ResourceContext {

    private static final long serialVersionUID = 192353352937706122L;

    /**
     * Names are looked up by Card.index, the position of the card in Card.CARDS that CARDS follows.
     */
    @Override
    public String[] getSampleCardNames() {
        final Card[] cards = new Card[] {
                Card.FIRST, Card.HEARTS_QUEEN, Card.HEARTS_KING, Card.DIAMONDS_ACE
        };
        final String[] names = new String[cards.length];
        final AbstractResourceType type = CardResourceType.CARDS;
        for (int i = 0, len = names.length; i < len; i++) {
            // Each Card's index selects its name from the array that CardResourceType built in
            // Card.CARDS order.
            names[i] = type.getName(cards[i].index);
        }
        return names;
    }

    @Override
    public AbstractResourceType getCardsResourceType() {
        return CardResourceType.CARDS;
    }

    @Override
    public AbstractResourceType getShirtResourceType() {
        return CardResourceType.SHIRT;
    }

    @Override
    public int resCount() {
        // Goes through getInstance, so the first call here builds the registry if it does not
        // exist yet.
        return CardResourceManager.getInstance().count();
    }

    @Override
    public AbstractResource getResource(int index) {
        // Same index order as CardResourceManager, with DEFAULT at 0; an out-of-range index
        // throws.
        return CardResourceManager.getInstance().get(index);
    }
}
