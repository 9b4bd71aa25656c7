package com.prilavik;

/**
 * Holds the one TaxRates that the activity's menu dialogs and the calculator tabs share.
 */
class AppState {
	private static AppState instance;
	private TaxRates taxRates;

	private AppState() {
	}

	/**
	 * With rates, holds them, so each onCreate's rates, read from the preferences, win; with null,
	 * returns the instance as it is.
	 */
	static synchronized AppState getInstance(TaxRates taxRates) {
		if (instance == null) {
			instance = new AppState();
		}
		if (taxRates != null) {
			instance.taxRates = taxRates;
		}
		return instance;
	}

	TaxRates getTaxRates() {
		return taxRates;
	}
}
