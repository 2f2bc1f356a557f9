/*
 * Callback telling the app how much of which currency a placement awarded.
 */
package com.valvozo.android;

public interface OnCurrencyEarnedListener {
    void onCurrencyEarned(String placement, int amount, String currencyType);
}
