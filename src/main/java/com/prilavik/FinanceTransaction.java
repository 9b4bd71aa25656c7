/*
 * Holds one sale record: the item, its Amazon and eBay prices, three fee amounts, the earnings, a
 * display date and a market. Plain setters store what the caller passes, and nothing in the class
 * computes earnings or fees from the other fields. Only setDateOfTransaction and setMarket read an
 * Android Context. They use its string resources to turn the month into a localized name and to
 * choose the currency symbol.
 */
package com.prilavik;

import android.content.Context;

public class FinanceTransaction {
	private Integer id;
	private String item;
	private Double amazonPrice;
	private Double ebayPrice;
	private Double amazonTax;
	private Double ebayTax;
	private Double payPalTax;
	private Double earnings;
	private String dateOfTransaction;
	private String market;
	/**
	 * Set only inside setMarket, together with market, so the two stay consistent: "£" for the UK
	 * market string, "$" otherwise.
	 */
	private String currencySymbol;

	FinanceTransaction() {
	}

	Double getAmazonPrice() {
		return amazonPrice;
	}

	void setAmazonPrice(Double d) {
		amazonPrice = d;
	}

	public void setId(Integer iId) {
		id = iId;
	}
	
	public void setItem(String str) {
		item = str;
	}
	
	// replaces the numeric month between the two dashes with its localized name
	void setDateOfTransaction(String str, Context context) {
		// The month is the text between the first and last dash, e.g. "2014-03-15" gives "03" and
		// becomes "2014-" + the mar string + "-15". With no dash, indexOf is -1, so substring(0,
		// -1) throws StringIndexOutOfBoundsException. The patterns are plain digits, so each
		// matches call acts as an exact equality test.
		String month = str.substring(str.indexOf("-") + 1, str.lastIndexOf("-"));

		// A month outside "01" to "12" matches no branch and leaves dateOfTransaction unchanged,
		// which is null if it was never set.
		if (month.matches("01")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.jan) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("02")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.feb) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("03")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.mar) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("04")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.apr) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("05")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.may) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("06")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.jun) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("07")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.jul) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("08")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.aug) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("09")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.sep) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("10")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.oct) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("11")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.nov) + str.substring(str.lastIndexOf("-"));
		} else if (month.matches("12")) {
			this.dateOfTransaction = str.substring(0, str.indexOf("-") + 1)
					+ context.getResources().getString(R.string.dec) + str.substring(str.lastIndexOf("-"));
		}
	}

	Double getAmazonTax() {
		return amazonTax;
	}

	void setAmazonTax(Double d) {
		this.amazonTax = d;
	}

	void setMarket(String s, Context context) {
		// A null market falls back to the radio_usa resource string. The UK test that follows then
		// checks that string against radio_uk, so the symbol is "$" unless the two resources
		// match.
		if (s == null) {
			this.market = context.getResources().getString(R.string.radio_usa);
			if (market.matches(context.getResources().getString(R.string.radio_uk))) {
				currencySymbol = "£";
			} else {
				currencySymbol = "$";
			}
		} else {
			this.market = s;
			// matches treats the radio_uk resource text as a regular expression and needs the
			// whole market string to match it. Any other market, including an empty one, gets "$".
			if (market.matches(context.getResources().getString(R.string.radio_uk))) {
				currencySymbol = "£";
			} else {
				currencySymbol = "$";
			}
		}
	}

	String getCurrencySymbol() {
		return currencySymbol;
	}

	void setEarnings(Double d) {
		earnings = d;
	}

	String getDateOfTransaction() {
		return dateOfTransaction;
	}

	void setEbayPrice(Double d) {
		this.ebayPrice = d;
	}

	Double getEarnings() {
		return earnings;
	}

	void setEbayTax(Double d) {
		ebayTax = d;
	}

	Double getEbayPrice() {
		return ebayPrice;
	}

	void setPayPalTax(Double d) {
		payPalTax = d;
	}

	Double getEbayTax() {
		return ebayTax;
	}

	public Integer getId() {
		return id;
	}

	public String getItem() {
		return item;
	}

	String getMarket() {
		return market;
	}

	Double getPayPalTax() {
		return payPalTax;
	}

	@Override
	public String toString() {
		// Not included here: currencySymbol, which is derived from market.
		return "FinanceTransaction [iId =" + id + ", strItem =" + item
				+ ", dAmazonPrice =" + amazonPrice + ", dEbayPrice =" + ebayPrice
				+ ", dAmazonTax=" + amazonTax + ", dEbayTax=" + ebayTax
				+ ", dPayPalTax=" + payPalTax + ", dEarnings=" + earnings
				+ ", strDateOfTransaction=" + dateOfTransaction + ", strMarket=" + market + "]";
	}
}
