/*
 * One-time purchasable products, each carrying the id that getId reports.
 */
package com.fendezo.ui.common;

import com.elterel.billing.AbstractBillingItem;

public enum BillingItem implements AbstractBillingItem {

	FULL_VERSION("full_version");

	private final String mId;

	BillingItem(String id) {
		mId = id;
	}

	@Override
	public String getId() {
		return mId;
	}
}
