/*
 * Runs the app's main screen. onCreate loads an ad and adds three tabs that each host a
 * PriceCalcFragment. It also makes sure the market and store preferences exist, builds a TaxRates
 * from them, hands it to AppState, and then wires the header buttons and the navigation drawer.
 * Each button and drawer item logs an analytics event before it opens a dialog or another app. The
 * market and store dialogs write changed choices both to SharedPreferences and to the shared
 * TaxRates. The transactions dialog fills a table with stored FinanceTransactions, and each row's
 * remove icon later calls back into populateTransactionTable.
 */
package com.prilavik;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Objects;

/*
 * Main Activity class for the app. Sets up the FragmentTabHost with a PriceCalcFragment for each tab,
 * the navigation drawer and the menu buttons.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Hosts the three tabs; the help dialog picks its message from the current tab.
     */
    private FragmentTabHost tabHost;
    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable;
     * onBackPressed reads it to tell a second press from a first.
     */
    private boolean backPressedOnce = false;
    /**
     * Assigned in setupNavDrawer; the drawer button handler and the toggle both use it, so
     * setupNavDrawer has to run before setupDrawerButton.
     */
    private DrawerLayout drawerLayout;
    private ListView navList;
    /**
     * setupNavDrawer first sets this to drawer_icon and setupDrawerButton then overwrites it with
     * ab_drawer_icon. The toggle callbacks read the field when they fire, so they swap the image
     * on whichever view it holds by then.
     */
    private ImageView drawerIcon;
    /**
     * Updated only by the toggle callbacks; the drawer button reads it to choose between opening
     * and closing, and it starts false.
     */
    private Boolean drawerOpen = false;
    /**
     * Static and assigned in onCreate before any handler is attached; every click handler logs
     * through it.
     */
    private static FirebaseAnalytics analytics;

    /**
     * Inflates tab_layout without a parent and fills its image and label from the given resource
     * ids; onCreate calls it once per tab with the tab host's context.
     */
    private View createTabView(final Context context, final int tabTitle, final int tabIcon) {

        View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        ImageView tabIconView = view.findViewById(R.id.imageView);
        tabIconView.setImageResource(tabIcon);
        TextView tabTitleView = view.findViewById(R.id.textView);
        tabTitleView.setText(tabTitle);

        return view;
    }

    /**
     * Hides the three tabs' Amazon-tax checkboxes for the UK market and shows them for any other.
     * findViewById returns null for a view that is not in the current hierarchy, so each checkbox
     * is null-checked and skipped on its own.
     */
    private void updateAmazonTaxVisibility(String myMarket)
    {
        CheckBox tax1 = findViewById(R.id.tab1_incl_amazon_taxes);
        CheckBox tax2 = findViewById(R.id.tab2_incl_amazon_taxes);
        CheckBox tax3 = findViewById(R.id.tab3_incl_amazon_taxes);

        // The comparison uses the localized radio label because showMarketDialog passes the
        // checked radio button's text. For example, the UK label gives GONE, and the USA label
        // gives VISIBLE.
        boolean marketIsUK = getResources().getString(R.string.radio_uk).equals(myMarket);
        if (marketIsUK)
        {
            if (tax1 != null) tax1.setVisibility(View.GONE);
            if (tax2 != null) tax2.setVisibility(View.GONE);
            if (tax3 != null) tax3.setVisibility(View.GONE);
        }
        else
        {
            if (tax1 != null) tax1.setVisibility(View.VISIBLE);
            if (tax2 != null) tax2.setVisibility(View.VISIBLE);
            if (tax3 != null) tax3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the nav_drawer_items labels and five icons to a DrawerAdapter, routes item clicks by
     * position, and installs a toggle that keeps drawerOpen and the icon image in step with the
     * drawer.
     */
    private void setupNavDrawer() {
        // Get the array of nav labels from the resource file.
        String[] navArray = getResources().getStringArray(R.array.nav_drawer_items);
        //Set the adapter with the nav item labels
        DrawerAdapter drawerAdapter = new DrawerAdapter(this, navArray, new int[]{R.drawable.ic_transactions, R.drawable.ic_rate, R.drawable.ic_feedback, R.drawable.ic_facebook, R.drawable.ic_twitter});
        navList.setAdapter(drawerAdapter);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the position chooses the action, so the label array has to list its entries
                // in this order: 0 transactions, 1 rate, 2 feedback, 3 Facebook, 4 Twitter. Each
                // case logs a MainMenu VIEW_ITEM event before acting, and any other position does
                // nothing.
                switch (position) {
                    case 0:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "transactions");
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        showTransactionsDialog();
                        break;
                    }
                    case 1:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "rate it");
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        rateApp();
                        break;
                    }
                    case 2:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "feedback");
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        sendFeedback();
                        break;
                    }
                    case 3:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "openFacebook");
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        openFacebook();
                        break;
                    }
                    case 4:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "openTwitter");
                        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                        openTwitter();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        });

        // Looked up here so that the toggle callbacks below have a view to update;
        // setupDrawerButton replaces this field later.
        drawerIcon = findViewById(R.id.drawer_icon);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Toggling the drawer
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer_closed, R.string.open_drawer, R.string.close_drawer)
        {
            // Tracking state in these callbacks, not in the button handler, also covers a drawer
            // that is opened or closed by swiping.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpen = true;
                drawerIcon.setImageResource(R.drawable.ic_drawer_open);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpen = false;
                drawerIcon.setImageResource(R.drawable.ic_drawer_closed);
            }
        };

        // setDrawerListener sets one listener and replaces any earlier one. Without it drawerOpen
        // would stay false, and the button could only ever open the drawer.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    /**
     * On each click of action_about, logs an "about" event and opens the about dialog.
     */
    private void setupAboutButton() {
        findViewById(R.id.action_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "about");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                showAboutDialog();
            }
        });
    }

    /**
     * Reads drawerLayout, which setupNavDrawer sets first in onCreate. A click opens the left
     * drawer while drawerOpen is false and closes it otherwise.
     */
    private void setupDrawerButton() {
        drawerIcon = findViewById(R.id.ab_drawer_icon);
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!drawerOpen)
                    drawerLayout.openDrawer(Gravity.LEFT);
                else
                    drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
    }

    private void setupHelpButton() {
        findViewById(R.id.action_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                // The event name embeds the current tab index; on the second tab, for example, it
                // reads help it for screen<1>.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "help it for screen<" + tabHost.getCurrentTab() + ">");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                showHelpDialog();
            }
        });
    }

    /**
     * On each click of action_market, logs a "market" event and opens the market dialog.
     */
    private void setupMarketButton() {
        findViewById(R.id.action_market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "market");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                showMarketDialog();
            }
        });
    }

    /**
     * On each click of action_store, logs a "store" event and opens the store dialog.
     */
    private void setupStoreButton() {
        findViewById(R.id.action_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "store");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                showStoreDialog();
            }
        });
    }

    /**
     * Chooses the help text by the selected tab index. Indices 0, 1 and 2 each have their own
     * string, and any other index keeps messageText at its initial value.
     * CalcUtils.buildMessageDialog builds the dialog, which is shown at once.
     */
    private void showHelpDialog() {
        String messageText = "";

        int selectedTab = tabHost.getCurrentTab();
        switch (selectedTab) {
            case 0:
                messageText = getResources().getString(R.string.help_msg_scr1);
                break;
            case 1:
                messageText = getResources().getString(R.string.help_msg_scr2);
                break;
            case 2:
                messageText = getResources().getString(R.string.help_msg_scr3);
                break;
            default:
                break;
        }

        CalcUtils.buildMessageDialog(MainActivity.this, messageText).show();
    }

    /**
     * First tries the store app's market: URI for this package. If no activity handles it, the
     * same intent is retried with the web store page. If that also finds no handler, a no_market
     * toast is shown and the app does not crash.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.prilavik"));
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException f) {
                Toast.makeText(this, getResources().getString(R.string.no_market), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the Facebook app is not installed. If it is
     * installed, the page address is wrapped in an fb: URI so the app opens it; otherwise the
     * plain web address is used.
     */
    private void openFacebook() {
        Uri uri;
        try {
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href="
                    + "https://www.facebook.com/SampleMaker-100000000000000");
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse("https://www.facebook.com/SampleMaker-100000000000000");
        }

        Intent facebook = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(facebook);
    }

    /**
     * Follows the same install check as openFacebook, but catches any Exception from the lookup.
     * FLAG_ACTIVITY_NEW_TASK is added only to the app intent, and the web fallback has no flags.
     */
    private void openTwitter() {
        Intent twitter = null;
        try {
            // get the Twitter app if possible
            this.getPackageManager().getPackageInfo("com.twitter.android", 0);
            twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=SampleMaker"));
            twitter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            twitter = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/SampleMaker"));
        }

        startActivity(twitter);
    }

    private void sendFeedback() {
        // create an Intent that only e-mail apps will open
        Intent feedBack = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with a bare mailto: URI limits handlers to e-mail apps, and the recipient
        // and subject travel as extras.
        feedBack.setData(Uri.parse("mailto:"));
        feedBack.putExtra(Intent.EXTRA_EMAIL, new String[]{"samplemaker@mail.example"});
        feedBack.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback));

        // resolveActivity returns null when no e-mail app can handle the intent. In that case the
        // click does nothing and startActivity is never reached.
        if (feedBack.resolveActivity(this.getPackageManager()) != null) {
            startActivity(feedBack);
        }
    }

    /**
     * Uses the same table_row_transaction layout as the data rows so that header cells line up
     * with row cells. Text headers are bold, and the two price columns show icons instead of text.
     * The remove icon is GONE because a header has nothing to delete. The row is inflated with no
     * parent, and addView attaches it.
     */
    @SuppressLint("SetTextI18n")
    public void addHeaderRow(TableLayout table) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View tableRow = inflater.inflate(R.layout.table_row_transaction, null, false);

        TextView name = tableRow.findViewById(R.id.transaction_name);
        name.setText(getResources().getString(R.string.item));
        name.setTypeface(null, Typeface.BOLD);

        TextView headerEbayPrice = tableRow.findViewById(R.id.transaction_ebay);
        headerEbayPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ebay_column, 0, 0, 0);

        TextView headerAmazonPrice = tableRow.findViewById(R.id.transaction_amazon);
        headerAmazonPrice.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_amazon_column, 0, 0, 0);

        TextView taxes = tableRow.findViewById(R.id.transaction_taxes);
        taxes.setText(getResources().getString(R.string.taxes));
        taxes.setTypeface(null, Typeface.BOLD);

        TextView earnings = tableRow.findViewById(R.id.transaction_earnings);
        earnings.setText(getResources().getString(R.string.earnings));
        earnings.setTypeface(null, Typeface.BOLD);

        TextView currency = tableRow.findViewById(R.id.transaction_currency);
        currency.setText(getResources().getString(R.string.currency));
        currency.setTypeface(null, Typeface.BOLD);

        ImageView remove = tableRow.findViewById(R.id.transaction_remove);
        remove.setVisibility(View.GONE);

        table.addView(tableRow);
    }

    //called when creating rows in the Transactions table. Sets up all the cells in the row based on the given FinanceTransaction
    @SuppressLint("SetTextI18n")
    public void addTransactionRow(TableLayout table, FinanceTransaction transaction, int rowNumber) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated for each transaction. Rows with an odd rowNumber (1, 3, 5...)
        // then get the dc_green background, and rows 0, 2, 4... keep the layout's default.
        View tableRow = inflater.inflate(R.layout.table_row_transaction, null, false);

        //Set alternating color for rows
        if (rowNumber % 2 != 0)
            tableRow.setBackgroundColor(getResources().getColor(R.color.dc_green));

        TextView name = tableRow.findViewById(R.id.transaction_name);
        name.setText(transaction.getItem());

        TextView ebayPrice = tableRow.findViewById(R.id.transaction_ebay);
        ebayPrice.setText("" + transaction.getEbayPrice());

        TextView amazonPrice = tableRow.findViewById(R.id.transaction_amazon);
        amazonPrice.setText("" + transaction.getAmazonPrice());

        TextView taxes = tableRow.findViewById(R.id.transaction_taxes);
        // The taxes cell is the sum of the Amazon, eBay and PayPal tax amounts, formatted by
        // CalcUtils.formatAmount. For example, 1.0 + 2.5 + 0.5 gives 4.0 before formatting.
        taxes.setText("" + CalcUtils.formatAmount(transaction.getAmazonTax() + transaction.getEbayTax() + transaction.getPayPalTax()));

        TextView earnings = tableRow.findViewById(R.id.transaction_earnings);
        earnings.setText("" + transaction.getEarnings());

        TextView currency = tableRow.findViewById(R.id.transaction_currency);
        currency.setText("" + transaction.getCurrencySymbol());

        ImageView remove = tableRow.findViewById(R.id.transaction_remove);
        // Each row gets its own listener that holds this activity, the row's transaction and this
        // table, so a confirmed removal rebuilds the same table it came from.
        remove.setOnClickListener(new TransactionRemoveListener(MainActivity.this, transaction, table));

        table.addView(tableRow);
    }

    //called when filling the Transactions table. Adds a header row and iterates over all transactions adding rows to table
    public void populateTransactionTable(TableLayout table, List<FinanceTransaction> transactionList) {
        // Appends one header and then one row per transaction in list order, and passes the index
        // so the shading alternates. An empty list produces just the header. Because nothing is
        // cleared here, a caller that rebuilds an existing table has to remove its views first.
        int numberOfTrans = transactionList.size();

        addHeaderRow(table);

        for (int i = 0; i < numberOfTrans; i++) {
            FinanceTransaction transaction = transactionList.get(i);

            addTransactionRow(table, transaction, i);
        }
    }

    /**
     * Builds the about dialog as a collapsible question-and-answer list. Every question and answer
     * starts GONE, and the handlers below only switch visibilities, so each showAboutDialog call
     * starts fully collapsed again.
     */
    public void showAboutDialog() {
        final Dialog dialogAbout = new Dialog(MainActivity.this);
        dialogAbout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAbout.setContentView(R.layout.dialog_about);
        // requireNonNull fails fast if the dialog has no window. The transparent drawable removes
        // the default dialog background, so only the layout's own drawing shows.
        Objects.requireNonNull(dialogAbout.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copying the current attributes keeps the window's other settings. Only the width becomes
        // MATCH_PARENT, so the dialog spans the screen, and the height wraps its content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogAbout.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        ImageView backButton = dialogAbout.findViewById(R.id.dialog_about_exit);
        TextView qaView = dialogAbout.findViewById(R.id.dialog_about_qa);
        TextView whatDsView = dialogAbout.findViewById(R.id.dialog_about_what_ds);
        TextView whatDsCalcView = dialogAbout.findViewById(R.id.dialog_about_what_ds_calc);
        TextView howCalcView = dialogAbout.findViewById(R.id.dialog_about_how_calc);
        TextView whatCalcView = dialogAbout.findViewById(R.id.dialog_about_what_calc);
        TextView whatFeesView = dialogAbout.findViewById(R.id.dialog_about_what_fees);
        TextView whatPurpView = dialogAbout.findViewById(R.id.dialog_about_what_purp);
        // The six question views start hidden; only the qa view's click reveals them.
        whatDsView.setVisibility(View.GONE);
        whatDsCalcView.setVisibility(View.GONE);
        howCalcView.setVisibility(View.GONE);
        whatCalcView.setVisibility(View.GONE);
        whatFeesView.setVisibility(View.GONE);
        whatPurpView.setVisibility(View.GONE);

        TextView whatDsAView = dialogAbout.findViewById(R.id.dialog_about_what_ds_a);
        TextView whatDsCalcAView = dialogAbout.findViewById(R.id.dialog_about_what_ds_calc_a);
        TextView howCalcAView = dialogAbout.findViewById(R.id.dialog_about_how_calc_a);
        TextView whatCalcAView = dialogAbout.findViewById(R.id.dialog_about_what_calc_a);
        TextView whatFeesAView = dialogAbout.findViewById(R.id.dialog_about_what_fees_a);
        TextView whatPurpAView = dialogAbout.findViewById(R.id.dialog_about_what_purp_a);
        // The six answers also start hidden; a question click later makes exactly one of them
        // VISIBLE.
        whatDsAView.setVisibility(View.GONE);
        whatDsCalcAView.setVisibility(View.GONE);
        howCalcAView.setVisibility(View.GONE);
        whatCalcAView.setVisibility(View.GONE);
        whatFeesAView.setVisibility(View.GONE);
        whatPurpAView.setVisibility(View.GONE);

        // show the questions; each question shows only its own answer
        qaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "QA");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsView.setVisibility(View.VISIBLE);
                whatDsCalcView.setVisibility(View.VISIBLE);
                howCalcView.setVisibility(View.VISIBLE);
                whatCalcView.setVisibility(View.VISIBLE);
                whatFeesView.setVisibility(View.VISIBLE);
                whatPurpView.setVisibility(View.VISIBLE);
            }
        });

        // Each question handler logs its own item name under the About category. It then sets its
        // own answer VISIBLE and the other five GONE, so at most one answer is open at a time.
        // Clicking the same question again keeps that answer open.
        whatDsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatDS");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.VISIBLE);
                whatDsCalcAView.setVisibility(View.GONE);
                howCalcAView.setVisibility(View.GONE);
                whatCalcAView.setVisibility(View.GONE);
                whatFeesAView.setVisibility(View.GONE);
                whatPurpAView.setVisibility(View.GONE);
            }
        });
        whatDsCalcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatDSCalc");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.GONE);
                whatDsCalcAView.setVisibility(View.VISIBLE);
                howCalcAView.setVisibility(View.GONE);
                whatCalcAView.setVisibility(View.GONE);
                whatFeesAView.setVisibility(View.GONE);
                whatPurpAView.setVisibility(View.GONE);
            }
        });
        howCalcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "HowCalc");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.GONE);
                whatDsCalcAView.setVisibility(View.GONE);
                howCalcAView.setVisibility(View.VISIBLE);
                whatCalcAView.setVisibility(View.GONE);
                whatFeesAView.setVisibility(View.GONE);
                whatPurpAView.setVisibility(View.GONE);
            }
        });
        whatCalcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatCalc");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.GONE);
                whatDsCalcAView.setVisibility(View.GONE);
                howCalcAView.setVisibility(View.GONE);
                whatCalcAView.setVisibility(View.VISIBLE);
                whatFeesAView.setVisibility(View.GONE);
                whatPurpAView.setVisibility(View.GONE);
            }
        });
        whatFeesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatFees");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.GONE);
                whatDsCalcAView.setVisibility(View.GONE);
                howCalcAView.setVisibility(View.GONE);
                whatCalcAView.setVisibility(View.GONE);
                whatFeesAView.setVisibility(View.VISIBLE);
                whatPurpAView.setVisibility(View.GONE);
            }
        });
        whatPurpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "About");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "WhatPurp");
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
                whatDsAView.setVisibility(View.GONE);
                whatDsCalcAView.setVisibility(View.GONE);
                howCalcAView.setVisibility(View.GONE);
                whatCalcAView.setVisibility(View.GONE);
                whatFeesAView.setVisibility(View.GONE);
                whatPurpAView.setVisibility(View.VISIBLE);
            }
        });
        // on back button Click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only dismisses here and keeps no state; a later open builds a new
                // Dialog.
                dialogAbout.dismiss();
            }
        });

        dialogAbout.show();
    }

    /**
     * Preselects the UK radio when the current TaxRates market equals the UK label; otherwise the
     * layout's default check stays. On OK, the checked button's text is compared with the saved
     * market preference. Only a change is written, pushed into TaxRates, announced, and applied to
     * the Amazon-tax checkboxes.
     */
    public void showMarketDialog() {
        final Dialog dialogMarket = new Dialog(MainActivity.this);
        dialogMarket.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarket.setContentView(R.layout.dialog_market);
        Objects.requireNonNull(dialogMarket.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogMarket.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final RadioGroup radioGroupMarket = dialogMarket.findViewById(R.id.radioMarket);
        TextView okButton = dialogMarket.findViewById(R.id.market_OK);

        // getInstance is passed null here; onCreate has already passed it the TaxRates built from
        // preferences.
        AppState appState = AppState.getInstance(null);
        TaxRates taxes = appState.getTaxRates();
        if (taxes.getMarket().equals(getResources().getString(R.string.radio_uk)))
        {
            final RadioButton radioUK  = dialogMarket.findViewById(R.id.radioUK);
            radioUK.setChecked(true);
        }

        // on OK button Click
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = radioGroupMarket.getCheckedRadioButtonId();
                // The button's displayed text is the value that gets stored, so the market
                // preference holds the localized label, and the later string comparisons rely on
                // that.
                RadioButton radioMarketButton = dialogMarket.findViewById(id);

                //save preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                //check if there is a change before editing preferences
                String marketPref = prefs.getString("market", "NONE");
                // NONE is only the fallback when the key is absent, and onCreate writes a market
                // whenever it is missing. For example, a saved USA label against a newly checked
                // UK label triggers the update, while re-confirming USA just dismisses.
                if (!marketPref.equals(radioMarketButton.getText().toString())) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("market", radioMarketButton.getText().toString());
                    // apply writes in the background, and the shared TaxRates is updated directly
                    // on the next lines, so it holds the new market without the preferences being
                    // read again.
                    editor.apply();

                    AppState appState = AppState.getInstance(null);
                    appState.getTaxRates().setMarket(radioMarketButton.getText().toString(), MainActivity.this);

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.market_changed) + radioMarketButton.getText().toString(), Toast.LENGTH_SHORT).show();

                    // Runs only on a real change, so confirming the same market leaves the
                    // checkbox visibility as it was.
                    updateAmazonTaxVisibility(radioMarketButton.getText().toString());
                }

                dialogMarket.dismiss();
            }
        });

        dialogMarket.show();
    }

    /**
     * Mirrors showMarketDialog for the store preference. YES is preselected when TaxRates reports
     * the yes label as registered. OK saves, applies setRegistered and announces only a changed
     * choice, and no checkbox visibility changes here.
     */
    public void showStoreDialog() {
        final Dialog dialogStore = new Dialog(MainActivity.this);
        dialogStore.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogStore.setContentView(R.layout.dialog_store);
        Objects.requireNonNull(dialogStore.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogStore.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final RadioGroup radioGroupStore = dialogStore.findViewById(R.id.radioStore);
        TextView okButton = dialogStore.findViewById(R.id.store_OK);

        // As in the market dialog, this reads the TaxRates that onCreate handed to AppState.
        AppState appState = AppState.getInstance(null);
        TaxRates taxes = appState.getTaxRates();
        if (taxes.getRegistered().equals(getResources().getString(R.string.radio_yes)))
        {
            final RadioButton radioYES = dialogStore.findViewById(R.id.radioYES);
            radioYES.setChecked(true);
        }

        // on OK button Click
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = radioGroupStore.getCheckedRadioButtonId();
                RadioButton radioStoreButton = dialogStore.findViewById(id);

                //save preferences
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                //check if there is a change before editing preferences
                String storePref = prefs.getString("store", "NONE");
                if (!storePref.equals(radioStoreButton.getText().toString())) {

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("store", radioStoreButton.getText().toString());
                    editor.apply();

                    AppState appState = AppState.getInstance(null);
                    appState.getTaxRates().setRegistered(radioStoreButton.getText().toString(), MainActivity.this);

                    Toast.makeText(MainActivity.this, getResources().getString(R.string.store_changed) + radioStoreButton.getText().toString(), Toast.LENGTH_SHORT).show();
                }

                dialogStore.dismiss();
            }
        });

        dialogStore.show();
    }

    /**
     * Opens a full-width dialog whose table holds every stored transaction, read once when the
     * dialog opens. Each row's remove icon can later delete its entry and rebuild this same table
     * in place.
     */
    public void showTransactionsDialog() {
        final Dialog dialogTransactions = new Dialog(MainActivity.this);
        dialogTransactions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTransactions.setContentView(R.layout.dialog_transactions);
        Objects.requireNonNull(dialogTransactions.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogTransactions.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        // A separate TransactionDatabase is made for each dialog; ConfirmYesListener builds its
        // own when it deletes.
        TransactionDatabase transactionDatabase = new TransactionDatabase(this);

        List<FinanceTransaction> transactionList = transactionDatabase.loadTransactions(this);

        TableLayout table = dialogTransactions.findViewById(R.id.transactiontablelayout);
        populateTransactionTable(table, transactionList);

        ImageView backButton = dialogTransactions.findViewById(R.id.transactions_close);

        // on back button Click
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogTransactions.dismiss();
            }
        });

        dialogTransactions.show();
    }

    @Override
    public void onBackPressed() {
        // back button is pressed twice within 2 seconds to go to the home screen.
        if (backPressedOnce) {

            // The second press launches the home intent instead of calling super, so this activity
            // is not finished and the default back handling never runs.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } else {

            // turn the flag on and let the user know will double-pressing will exit the app
            backPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();

            // after 2 seconds set the flag to false so further single presses
            // won't exit the App
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // new Handler() binds to the looper of the calling thread, here the UI thread,
                    // so the reset runs on the same thread that reads the flag. The delay of 2 *
                    // 1000 ms is two seconds.
                    backPressedOnce = false;
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        AdView adView = findViewById(R.id.adView);
        // The AdRequest carries no extra options, and loadAd fetches the ad asynchronously.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // set up TabHost then add the three tabs to it
        tabHost = findViewById(R.id.tabhost);
        // setup has to run before addTab; it tells the host which fragment manager and container
        // to use for the tab fragments.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabFrameLayout);

        // All three tabs use PriceCalcFragment with no arguments, and each tab's tag is its
        // localized title. Their order 0, 1, 2 is what showHelpDialog switches on.
        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.price_earnings)).setIndicator(createTabView(tabHost.getContext(), R.string.price_earnings, R.drawable.ic_tab_price_earnings)), PriceCalcFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.taxes)).setIndicator(createTabView(tabHost.getContext(), R.string.taxes, R.drawable.ic_tab_taxes)), PriceCalcFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.earnings)).setIndicator(createTabView(tabHost.getContext(), R.string.earnings, R.drawable.ic_tab_earnings)), PriceCalcFragment.class, null);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // The static analytics field is assigned just above. The handlers set up below log through
        // it, and this event records that the screen was created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "MainMenu");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "onCreate");
        analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        //settings and parameters
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // NONE marks a missing key, and both values get defaults below before TaxRates is built.
        String marketPref = prefs.getString("market", "NONE");
        String storePref = prefs.getString("store", "NONE");

        TaxRates myTaxRates;

        // if there is no existing market preference set it to USA
        if (marketPref.equals("NONE")) {
            // First-run path: market defaults to the USA label, and, if also missing, store
            // defaults to the no label. Both are written in one apply, so a fresh install stores
            // USA and the no label and builds TaxRates from them.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("market", getResources().getString(R.string.radio_usa));
            marketPref = getResources().getString(R.string.radio_usa);

            if (storePref.equals("NONE")) {
                editor.putString("store", getResources().getString(R.string.radio_no));
                storePref = getResources().getString(R.string.radio_no);
            }
            editor.apply();

            myTaxRates = new TaxRates(marketPref, storePref, this);

        } else {
            // The market is already saved but the store is missing, so the store is written as the
            // text NO before TaxRates is built.
            if (storePref.equals("NONE")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("store", "NO");
                editor.apply();
                storePref = "NO";
            }
            myTaxRates = new TaxRates(marketPref, storePref, this);
        }

        // Hands the rates to AppState. The market and store dialogs later call getInstance(null)
        // and read these rates.
        AppState.getInstance(myTaxRates);

        // Each setup finds its view in activity_main and attaches a click handler; nothing runs
        // until that view is clicked.
        setupHelpButton();
        setupMarketButton();
        setupStoreButton();
        setupAboutButton();

        // initialize drawer
        navList = findViewById(R.id.navList);
        // navList must be assigned before setupNavDrawer sets its adapter. setupNavDrawer must run
        // before setupDrawerButton, which needs drawerLayout and overwrites drawerIcon.
        setupNavDrawer();
        setupDrawerButton();

    }


    /**
     * onStart and onStop only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
