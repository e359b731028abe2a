package com.elterel.market;

import com.elterel.resources.AbstractResource;
import com.elterel.resources.AbstractResourceType;

import java.io.Serializable;

/**
 * What the market shows: the card resources, their types and the sample cards of each deck. It
 * travels to MarketActivity as an intent extra.
 */
public interface ResourceContext extends Serializable {
    String[] getSampleCardNames();

    AbstractResourceType getCardsResourceType();

    AbstractResourceType getShirtResourceType();

    int resCount();

    AbstractResource getResource(int index);
}
