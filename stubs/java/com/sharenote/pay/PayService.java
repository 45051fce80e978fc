// Stand-in for the payment (billing) service, which can't be had here: it always answers unpaid.
package com.sharenote.pay;

import android.content.Context;

public class PayService {

	/** The payment service the app uses. */
	public static PayService instance = new PayService();

	/** Pays money yuan for the order tradeJson; answers whether it was paid. */
	public boolean pay(Context context, String tradeJson, int money) {
		return false;
	}
}
