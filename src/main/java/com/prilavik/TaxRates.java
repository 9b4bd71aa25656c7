package com.prilavik;

import android.content.Context;

/**
 * Fee and tax rates for one market, stored as fractions, so 0.0875 is 8.75 percent. Any market
 * other than the UK string gets the USA rates.
 */
class TaxRates {
	private Double amazonTax;
	private Double ebayTax;
	private Double payPalTax;
	private Double payPalFixedFee;
	private Double salesTax;
	private String market;
	private String registered;
	private String currencySymbol;
	
	/**
	 * Neither market nor registered may be null, since equals is called on them. Registered only
	 * matters outside the UK.
	 */
	TaxRates(String market, String registered, Context context) {
		this.market = market;
		this.registered = registered;

		if (market.equals(context.getResources().getString(R.string.radio_uk))) {
			// if the scheme for calculation is UK set the amazon tax rate to the UK rate.
			this.amazonTax = 0.1100;
			this.payPalTax = 0.0340;
			this.payPalFixedFee = 0.20;
			this.ebayTax = 0.2000;
			this.salesTax = 0.0000;
			this.currencySymbol = "£";
		} else {
			// if the scheme for calculation is USA set the amazon tax rate to the USA rate.
			if (registered.equals(context.getResources().getString(R.string.radio_yes))) {
				this.amazonTax = 0.0915;
			} else {
				this.amazonTax = 0.1200;
			}
			this.payPalTax = 0.0440;
			this.payPalFixedFee = 0.30;
			this.ebayTax = 0.3000;
			this.salesTax = 0.0875;
			this.currencySymbol = "$";
		}
	}

	Double getSalesTax() {
		return salesTax;
	}

	/**
	 * Re-derives every rate using the registered value kept from before, so the rates always match
	 * both settings.
	 */
	void setMarket(String market, Context context) {
		this.market = market;

		if (market.equals(context.getResources().getString(R.string.radio_uk))) {
			// if the scheme for calculation is UK set the amazon tax rate to the UK rate.
			this.amazonTax = 0.1100;
			this.payPalTax = 0.0340;
			this.payPalFixedFee = 0.20;
			this.ebayTax = 0.2000;
			this.salesTax = 0.0000;
			this.currencySymbol = "£";
		} else {
			// if the scheme for calculation is USA set the amazon tax rate to the USA rate.
			if (registered.equals(context.getResources().getString(R.string.radio_yes))) {
				this.amazonTax = 0.0915;
			} else {
				this.amazonTax = 0.1200;
			}
			this.payPalTax = 0.0440;
			this.payPalFixedFee = 0.30;
			this.ebayTax = 0.3000;
			this.salesTax = 0.0875;
			this.currencySymbol = "$";
		}
	}

	String getCurrencySymbol() {
		return currencySymbol;
	}
	
	/**
	 * Only the amazon rate depends on registration, so the other rates stay as the market set
	 * them.
	 */
	void setRegistered(String registered, Context context) {
		this.registered = registered;
		if (market.equals(context.getResources().getString(R.string.radio_uk))) {
			// if the scheme for calculation is UK set the amazon tax rate to the UK rate.
			this.amazonTax = 0.1100;
		} else {
			// if the scheme for calculation is USA set the amazon tax rate to the USA rate.
			if (registered.equals(context.getResources().getString(R.string.radio_yes))) {
				this.amazonTax = 0.0915;
			} else {
				this.amazonTax = 0.1200;
			}
		}
	}

	Double getAmazonTax() {
		return amazonTax;
	}

	String getMarket() {
		return market;
	}

	Double getEbayTax() {
		return ebayTax;
	}
	
	Double getPayPalTax() {
		return payPalTax;
	}

	Double getPayPalFixedFee() {
		return payPalFixedFee;
	}

	String getRegistered() {
		return registered;
	}
}
