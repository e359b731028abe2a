/*
 * Lists the store products with their store id, price and the coins each credits; the full version
 * credits none and unlocks a flag instead.
 */
package com.fendezo.ui.common.billing;

public enum BillingItem {

	FULL_VERSION("full_version", 0.00f, 0),

	COINS_SMALL_PACK("coins_small_pack", 0.99f, 5000),

	COINS_MEDIUM_PACK("coins_medium_pack", 1.99f, 15000),

	COINS_BIG_PACK("coins_big_pack", 2.99f, 100000),

	COINS_HUGE_PACK("coins_huge_pack", 9.99f, 1000000);

	final String id;
	public final float price;
	public final int coinsCount;

	private BillingItem(final String id, final float price, final int coinsCount){
		this.id = id;
		this.price = price;
		this.coinsCount = coinsCount;
	}

	/**
	 * Linear search by store id; an unknown or null id returns null.
	 */
	public static final BillingItem valueById(final String productId) {
		for (final BillingItem billingItem : BillingItem.values()) {
			if (billingItem.id.equals(productId)) {
				return billingItem;
			}
		}
		return null;
	}

}
