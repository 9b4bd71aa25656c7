/*
 * Builds one calculator screen per fragment and logs a view event for it. Each Calculate button
 * checks its inputs, works out eBay, PayPal and optional Amazon tax amounts with profit, and fills
 * a FinanceTransaction. It then builds a summary with bold figures. The price-earnings tab finds
 * the eBay price that gives a wanted profit, and the earnings tab finds the profit for a given
 * pair of prices. The taxes tab works in either direction. Listeners read the tax rates again at
 * click time and log through the static analytics handle that onCreateView sets first.
 */
package com.prilavik;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

/**
 * Hosts one of three calculator tabs, picked by the fragment tag. Each tab reads tax rates from
 * AppState and shows its result in a dialog built by CalcUtils.
 */
public class PriceCalcFragment extends Fragment
{
	/**
	 * Static, so it is shared by all instances; each onCreateView reassigns it before any listener
	 * attached there can fire.
	 */
	private static FirebaseAnalytics analytics;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		
		// the fragment's tag names the calculator tab to build
		String tag = getTag();
		// Any tag other than the price-earnings and taxes titles falls through to the earnings
		// tab.
		if (tag.compareTo(getResources().getString(R.string.price_earnings)) == 0)
			view = buildPriceEarningsTab(inflater, container);
		else if (tag.compareTo(getResources().getString(R.string.taxes)) == 0)
			view = buildTaxesTab(inflater, container);
		else
			view = buildEarningsTab(inflater, container);
		
		// requireNonNull throws if the fragment has no activity at this point.
		analytics = FirebaseAnalytics.getInstance(Objects.requireNonNull(getActivity()));
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "onCreate");
		analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		
		return view;
	}
	
	/**
	 * Works out the profit left when an item bought on Amazon at the entered price sells on eBay
	 * at the entered price. The eBay fee, the PayPal percentage and fixed fee, and optionally the
	 * Amazon tax are all taken off.
	 */
	private View buildEarningsTab(final LayoutInflater inflater, ViewGroup container)
	{
		final View view = inflater.inflate(R.layout.tab3_earnings, container, false);
		
		final EditText amazonPrice = view.findViewById(R.id.tab3amazonprice);
		final EditText ebayPrice = view.findViewById(R.id.tab3ebay);
		final TextView calculate = view.findViewById(R.id.calculate);
		CheckBox checkBox = view.findViewById(R.id.tab3_incl_amazon_taxes);
		TextView reset = view.findViewById(R.id.reset);
		
		TaxRates taxes = AppState.getInstance(null).getTaxRates();
		// The check box shows for every market but the UK. The market string acts as the regex and
		// must match the whole UK label; INVISIBLE still keeps its space in the layout.
		checkBox.setVisibility(!getResources().getString(R.string.radio_uk).matches(taxes.getMarket()) ? View.VISIBLE : View.INVISIBLE);
		
		reset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				amazonPrice.setText("");
				ebayPrice.setText("");
			}
		});
		
		calculate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "TabEarnings");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TabEarnings - Calculate");
				analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
				
				// The first field that holds no number is reported and the calculation stops
				// there.
				if (!CalcUtils.isAmount(amazonPrice))
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.enter_amazon), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!CalcUtils.isAmount(ebayPrice))
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.enter_ebay), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Rates are fetched again on each click instead of reusing those read when the
				// view was built.
				TaxRates taxes = AppState.getInstance(null).getTaxRates();
				FinanceTransaction transaction = new FinanceTransaction();
				
				Double _amazonPrice = CalcUtils.parseAmount(amazonPrice);
				Double _ebayPrice = CalcUtils.parseAmount(ebayPrice);
				Double _amazonTax = CalcUtils.round(checkBox.isChecked() ? _amazonPrice * taxes.getAmazonTax() : 0.0);
				
				// Every fee but the Amazon tax is charged on the eBay price. Take an eBay price of
				// 20.00, an Amazon price of 12.00, rates of 10% and 2.9%, a 0.30 fixed fee and no
				// Amazon tax. The fees are then 2.00 + 0.58 + 0.30 = 2.88, and earnings are 20.00
				// - 14.88 = 5.12.
				Double totalTaxes = CalcUtils.round(_ebayPrice * taxes.getEbayTax() + _ebayPrice * taxes.getPayPalTax()
						+ taxes.getPayPalFixedFee() + _amazonTax);
				
				Double earnings = CalcUtils.round(_ebayPrice - (_amazonPrice + totalTaxes));
				// These per-fee amounts are rounded one by one for the record, while earnings came
				// from a single rounded total, so the parts may differ from it by a rounding step.
				Double _ebayTax = CalcUtils.round(_ebayPrice * taxes.getEbayTax());
				Double _paypalTax = CalcUtils.round(_ebayPrice * taxes.getPayPalTax() + taxes.getPayPalFixedFee());
				
				transaction.setAmazonPrice(_amazonPrice);
				transaction.setAmazonTax(_amazonTax);
				transaction.setEbayPrice(_ebayPrice);
				transaction.setEbayTax(_ebayTax);
				transaction.setPayPalTax(_paypalTax);
				transaction.setEarnings(earnings);
				transaction.setMarket(taxes.getMarket(), getActivity());
				
				ResultBuilder builder = new ResultBuilder();
				builder.append(getResources().getString(R.string.profit_result));
				// %.2f follows the default locale, so the decimal separator may be a comma.
				builder.append(String.format("%.2f", earnings), new StyleSpan(Typeface.BOLD));
				builder.append(taxes.getCurrencySymbol());
				
				Dialog dialog = CalcUtils.createResultDialog(getActivity(), builder, transaction);
				dialog.show();
			}
		});
		
		return view;
	}
	
	/**
	 * Works in either direction, chosen by the price-type radio group. From an Amazon price it
	 * finds the eBay price and its fees. From an eBay price it finds the Amazon price that still
	 * leaves the wanted profit. Both directions list each fee and the total in the dialog.
	 */
	private View buildTaxesTab(final LayoutInflater inflater, ViewGroup container)
	{
		final View view = inflater.inflate(R.layout.tab2_price_taxes, container, false);
		
		final EditText amazonPrice = view.findViewById(R.id.tab2amazonprice);
		CheckBox checkBox = view.findViewById(R.id.tab2_incl_amazon_taxes);
		TextView calculate = view.findViewById(R.id.calculate);
		TextView reset = view.findViewById(R.id.reset);
		final TextView amazonPriceCaption = view.findViewById(R.id.tab2_amazon_price_caption);
		
		TaxRates taxes = AppState.getInstance(null).getTaxRates();
		checkBox.setVisibility(!getResources().getString(R.string.radio_uk).matches(taxes.getMarket()) ? View.VISIBLE : View.INVISIBLE);
		
		RadioGroup amazonPriceType = view.findViewById(R.id.radio_group);
		final RadioButton radioAmazon = view.findViewById(R.id.radio_amazon);
		
		// Relabels the single price field, which holds the Amazon price in one mode and the eBay
		// price in the other.
		amazonPriceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int id, resId;
				
				switch (checkedId)
				{
					case R.id.radio_amazon:
						id = R.string.amazon_price;
						resId = R.drawable.shopping_basket;
						break;
					case R.id.radio_ebay:
						id = R.string.ebay_price;
						resId = R.drawable.sale_price;
						break;
					// Any other id, such as -1 when the group is cleared, leaves the caption, icon
					// and hint unchanged.
					default:
						return;
				}
				amazonPriceCaption.setText(getResources().getString(id));
				amazonPriceCaption.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
				amazonPrice.setHint(getResources().getString(id));
			}
		});
		
		RadioGroup profitType = view.findViewById(R.id.tab2_profit_type);
		final RadioButton profitTypeAmount = view.findViewById(R.id.tab2_radio_amount);
		final EditText profit = view.findViewById(R.id.tab2profit);
		final TextView desiredPriceCaption = view.findViewById(R.id.tab2_desired_price_caption);
		
		// Keeps the caption and hint in step with whether the profit field means an amount or a
		// percentage.
		profitType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int id;
				
				switch (checkedId)
				{
					case R.id.radio_percent:
						id = R.string.profit_percent;
						break;
					case R.id.tab2_radio_amount:
						id = R.string.profit_amount;
						break;
					default:
						return;
				}
				desiredPriceCaption.setText(getResources().getString(id));
				profit.setHint(getResources().getString(id));
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				amazonPrice.setText("");
				profit.setText("");
			}
		});
		
		calculate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "TabTaxes");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TabTaxes - Calculate");
				analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
				
				// The checks run in this order and the first one that fails wins. Only percentages
				// must be non-negative; a negative amount passes. Text that is no number, such as
				// "." or "-", counts as not entered.
				int id = 0;
				if (!CalcUtils.isAmount(amazonPrice))
					id = R.string.enter_price;
				else if (!CalcUtils.isAmount(profit))
					id = R.string.enter_profit;
				else if (!profitTypeAmount.isChecked() && CalcUtils.parseAmount(profit) < 0)
					id = R.string.min_profit_percent;
				
				// 0 means every check passed, since Android resource ids are never 0.
				if (id != 0)
				{
					Toast.makeText(getActivity(), getResources().getString(id), Toast.LENGTH_SHORT).show();
					return;
				}
				
				TaxRates taxes = AppState.getInstance(null).getTaxRates();
				
				// Combined percentage rate of eBay and PayPal, both charged on the eBay price.
				double tax = taxes.getEbayTax() + taxes.getPayPalTax();
				Double ebayPrice;
				Double amazonTax;
				ResultBuilder builder;
				FinanceTransaction transaction;
				Double earnings;
				
				// Amazon mode: the entered price is the purchase price and the eBay price is
				// solved for.
				if (radioAmazon.isChecked())
				{
					transaction = new FinanceTransaction();
					
					Double _amazonPrice = CalcUtils.parseAmount(amazonPrice);
					Double _desiredProfit = CalcUtils.parseAmount(profit);
					// A percentage profit is taken of the Amazon price, so 20% of 10.00 gives
					// 2.00.
					earnings = CalcUtils.round(profitTypeAmount.isChecked() ? _desiredProfit : _amazonPrice * _desiredProfit / 100.0);
					
					amazonTax = CalcUtils.round(_amazonPrice * (checkBox.isChecked() ? taxes.getAmazonTax() : 0.0));
					
					double _amazon = checkBox.isChecked() ? _amazonPrice + amazonTax + earnings : _amazonPrice + earnings;
					// The eBay price P must cover cost and profit plus fees charged on P itself,
					// so P - P*tax - fixed = cost, giving (cost + fixed) / (1 - tax). With 10.00
					// and 20% profit the cost is 12.00, and with a 0.30 fee and a rate of 0.129
					// this is 12.30 / 0.871, about 14.12. The combined rate must stay below 1 for
					// a positive price.
					ebayPrice = CalcUtils.round((_amazon + taxes.getPayPalFixedFee()) / (1 - tax));
					Double ebayTax = CalcUtils.round(ebayPrice * taxes.getEbayTax());
					Double paypalTax = CalcUtils.round(ebayPrice * taxes.getPayPalTax() + taxes.getPayPalFixedFee());
					// Amazon tax joins the total only when ticked; unticked it is already 0 from
					// the line above.
					Double totalTaxes = ebayTax + paypalTax + (checkBox.isChecked() ? amazonTax : 0.0);
					String curr = taxes.getCurrencySymbol();
					
					builder = new ResultBuilder();
					builder.append(getResources().getString(R.string.tab2_msg_1));
					builder.append(String.format("%.2f", ebayTax), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					builder.append(getResources().getString(R.string.tab2_msg_2));
					builder.append(String.format("%.2f", paypalTax), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					// The Amazon tax line appears in the summary only when the box is ticked.
					if (checkBox.isChecked())
					{
						builder.append(getResources().getString(R.string.tab2_msg_3));
						builder.append(String.format("%.2f", amazonTax), new StyleSpan(Typeface.BOLD));
						builder.append(curr);
					}
					builder.append(getResources().getString(R.string.tab2_msg_4));
					builder.append(String.format("%.2f", totalTaxes), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					
					// The entered price is stored without the Amazon tax, which is kept in its own
					// field.
					transaction.setAmazonPrice(_amazonPrice);
					transaction.setAmazonTax(amazonTax);
					transaction.setEbayPrice(ebayPrice);
					transaction.setEbayTax(ebayTax);
					transaction.setPayPalTax(paypalTax);
					transaction.setEarnings(earnings);
					transaction.setMarket(taxes.getMarket(), getActivity());
				}
				else
				{
					// eBay mode: the entered price is the sale price and the Amazon price is
					// solved for.
					transaction = new FinanceTransaction();
					
					// Here the field named amazonPrice holds the eBay price, as its relabelled
					// caption shows.
					Double _ebayPrice = CalcUtils.parseAmount(amazonPrice);
					Double _desiredProfit = CalcUtils.parseAmount(profit);
					
					Double ebayTax = CalcUtils.round(_ebayPrice * taxes.getEbayTax());
					Double paypalTax = CalcUtils.round(_ebayPrice * taxes.getPayPalTax() + taxes.getPayPalFixedFee());
					// What remains after the eBay and PayPal fees; for 20.00 at 10%, 2.9% and 0.30
					// this is 20.00 - 2.00 - 0.88 = 17.12.
					Double amazonTotal = CalcUtils.round(_ebayPrice - ebayTax - paypalTax);
					
					// A percentage profit is taken of the resulting Amazon price, hence the
					// division. For example, 17.12 / 1.20 = 14.27, and earnings are then 14.27 *
					// 20% = 2.85. A ticked Amazon tax is a share of that price too, so its rate
					// joins the divisor.
					double amazonTaxRate = checkBox.isChecked() ? taxes.getAmazonTax() : 0.0;
					// For an amount, the profit comes off first and the rest is split between
					// price and tax. With no Amazon tax and a profit of 2.00 this gives (17.12 -
					// 2.00) / 1.0 = 15.12.
					Double _amazonPrice = CalcUtils.round(profitTypeAmount.isChecked() ? (amazonTotal - _desiredProfit) / (1.0 + amazonTaxRate) : amazonTotal / (1.0 + _desiredProfit / 100.0 + amazonTaxRate));
					// In amount mode earnings equal the entered profit; in percent mode they are
					// worked out again from the rounded Amazon price.
					earnings = CalcUtils.round(profitTypeAmount.isChecked() ? _desiredProfit : _amazonPrice * _desiredProfit / 100.0);
					amazonTax = CalcUtils.round(_amazonPrice * (checkBox.isChecked() ? taxes.getAmazonTax() : 0.0));
					Double totalTaxes = ebayTax + paypalTax + (checkBox.isChecked() ? amazonTax : 0.0);
					
					String curr = taxes.getCurrencySymbol();
					
					builder = new ResultBuilder();
					builder.append(getResources().getString(R.string.tab2_msg_1));
					builder.append(String.format("%.2f", ebayTax), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					builder.append(getResources().getString(R.string.tab2_msg_2));
					builder.append(String.format("%.2f", paypalTax), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					if (checkBox.isChecked())
					{
						builder.append(getResources().getString(R.string.tab2_msg_3));
						builder.append(String.format("%.2f", amazonTax), new StyleSpan(Typeface.BOLD));
						builder.append(curr);
					}
					builder.append(getResources().getString(R.string.tab2_msg_4));
					builder.append(String.format("%.2f", totalTaxes), new StyleSpan(Typeface.BOLD));
					builder.append(curr);
					
					transaction.setAmazonPrice(_amazonPrice);
					transaction.setAmazonTax(amazonTax);
					// The entered eBay price is stored as typed; only the Amazon side was derived.
					transaction.setEbayPrice(_ebayPrice);
					transaction.setEbayTax(ebayTax);
					transaction.setPayPalTax(paypalTax);
					transaction.setEarnings(earnings);
					transaction.setMarket(taxes.getMarket(), getActivity());
				}
				
				// Both branches set builder and transaction, so the dialog shows whichever mode
				// ran.
				Dialog dialog = CalcUtils.createResultDialog(getActivity(), builder, transaction);
				dialog.show();
			}
		});
		
		return view;
	}
	
	/**
	 * Finds the eBay price that leaves a wanted profit, given either as an amount or as a
	 * percentage of the Amazon price. The Amazon tax is optional.
	 */
	private View buildPriceEarningsTab(LayoutInflater inflater, ViewGroup container)
	{
		final View view = inflater.inflate(R.layout.tab1_price_earning, container, false);
		
		final EditText amazonPrice = view.findViewById(R.id.tab1amazonprice);
		final EditText profit = view.findViewById(R.id.tab1profit);
		CheckBox amazonTaxes = view.findViewById(R.id.tab1_incl_amazon_taxes);
		TextView calculate = view.findViewById(R.id.calculate);
		TextView reset = view.findViewById(R.id.reset);
		final TextView desiredPriceCaption = view.findViewById(R.id.desired_price_caption);
		RadioGroup radioGroup = view.findViewById(R.id.profit_type);
		final RadioButton radioAmount = view.findViewById(R.id.radio_amount);
		
		TaxRates taxes = AppState.getInstance(null).getTaxRates();
		amazonTaxes.setVisibility(!getResources().getString(R.string.radio_uk).matches(taxes.getMarket()) ? View.VISIBLE : View.INVISIBLE);
		
		// Keeps the caption and hint in step with the chosen profit type; unknown ids such as -1
		// change nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				int id;
				
				switch (checkedId)
				{
					case R.id.radio_percent:
						id = R.string.profit_percent;
						break;
					case R.id.radio_amount:
						id = R.string.profit_amount;
						break;
					default:
						return;
				}
				desiredPriceCaption.setText(getResources().getString(id));
				profit.setHint(getResources().getString(id));
			}
		});
		
		reset.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				amazonPrice.setText("");
				profit.setText("");
			}
		});
		
		calculate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(final View v)
			{
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "TabPriceEarnings");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TabPriceEarnings - Calculate");
				analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
				
				if (!CalcUtils.isAmount(amazonPrice))
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.enter_amazon), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!CalcUtils.isAmount(profit))
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.enter_profit), Toast.LENGTH_SHORT).show();
					return;
				}
				// Only a percentage must be non-negative; a negative amount goes through to the
				// calculation.
				if (radioAmount.isChecked() == false)
				{
					//this is a percentage of amazon price
					double value = CalcUtils.parseAmount(profit);
					if (value < 0)
					{
						Toast.makeText(getActivity(), getResources().getString(R.string.min_profit_percent), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				TaxRates taxes = AppState.getInstance(null).getTaxRates();
				FinanceTransaction transaction = new FinanceTransaction();
				
				Double _amazonPrice = CalcUtils.parseAmount(amazonPrice);
				Double _desiredProfit = CalcUtils.parseAmount(profit);
				
				Double earnings = CalcUtils.round(radioAmount.isChecked() ? _desiredProfit : _amazonPrice * _desiredProfit / 100.0);
				Double amazonTax = CalcUtils.round(_amazonPrice * (amazonTaxes.isChecked() ? taxes.getAmazonTax() : 0.0));
				
				// Cost including Amazon tax is rounded on its own before it feeds the eBay price.
				double _amazonPrice_amazonTax = CalcUtils.round(_amazonPrice + amazonTax);
				
				double amazon = !amazonTaxes.isChecked() ? _amazonPrice : _amazonPrice_amazonTax;
				double ebayTaxes = taxes.getEbayTax() + taxes.getPayPalTax();
				
				// Solves P - P*rate - fixed = cost + earnings for the eBay price P. With earnings
				// 2.00, cost 10.00, a fixed fee of 0.30 and a combined rate of 0.129, this is
				// 12.30 / 0.871, about 14.12.
				Double ebayPrice = CalcUtils.round((earnings + amazon + taxes.getPayPalFixedFee()) / (1 - ebayTaxes));
				Double ebayTax = CalcUtils.round(ebayPrice * taxes.getEbayTax());
				Double paypalTax = CalcUtils.round(ebayPrice * taxes.getPayPalTax() + taxes.getPayPalFixedFee());
				
				transaction.setAmazonPrice(_amazonPrice);
				transaction.setAmazonTax(amazonTax);
				transaction.setEbayPrice(ebayPrice);
				transaction.setEbayTax(ebayTax);
				transaction.setPayPalTax(paypalTax);
				transaction.setEarnings(earnings);
				transaction.setMarket(taxes.getMarket(), getActivity());
				
				ResultBuilder builder = new ResultBuilder();
				// The dialog headline here is the derived eBay price.
				builder.append(getResources().getString(R.string.price_result));
				builder.append(String.format("%.2f", ebayPrice), new StyleSpan(Typeface.BOLD));
				builder.append(taxes.getCurrencySymbol());
				
				Dialog dialog = CalcUtils.createResultDialog(getActivity(), builder, transaction);
				dialog.show();
			}
		});
		
		return view;
	}
}
