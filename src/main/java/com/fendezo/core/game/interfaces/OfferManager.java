/*
 * Holds a trick agreement set from a believer hand and count. The caller shown checks its result
 * for null and acceptance.
 */
package com.fendezo.core.game.interfaces;

import com.fendezo.core.base.Hand;
import com.fendezo.core.game.TrickAgreement;

public interface OfferManager {
    void setBelievingParams(final Hand believer, final int believing);

    void setTrickAgreement();

    TrickAgreement getTrickAgreement();

    void clear();
}
