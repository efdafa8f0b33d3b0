package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.store.inapp.model.ItemData;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This singleton (access it getting {@link #getInstance()} allows you too perform all the actions about the Products
 * inside the library.<br/>
 * Warning : Not thread safe
 */
public class KioskKitProductController {

    /**
     * Returned when an item has no usable price.
     */
    private static final String UNDEFINED_PRICE_STRING = "";

    // Instance
    private static KioskKitProductController _instance;

    public KioskKitProductController() {

    }

    /**
     * Get the instance of KioskKitProductController.<br/>
     * Method is not thread safe.
     * 
     * @return the shared instance
     */
    public static KioskKitProductController getInstance() {
        if (_instance == null) {
            _instance = new KioskKitProductController();
        }
        return _instance;
    }

    /**
     * Get a price string without any other format than . to separate
     * 
     * @param priceString
     * @return trim the price string if necessary
     */
    public String trimNonDigit(String priceString) {

        // Keeps digits and '.', turns ',' into '.', drops everything else; "1,99 €" gives "1.99".
        // The input must not be null.
        StringBuilder formattedPriceStringBuilder = new StringBuilder();

        for (char formatChar : priceString.toCharArray()) {
            if (Character.isDigit(formatChar) || formatChar == '.') {
                formattedPriceStringBuilder.append(formatChar);
            } else if (formatChar == ',') {
                formattedPriceStringBuilder.append('.');
            }
        }

        // Returns null when no digit or separator remains, for example for "€".
        return formattedPriceStringBuilder.length() > 0 ? formattedPriceStringBuilder.toString() : null;
    }

    /**
     * Convert the price string of issue into a currency price. Must have a price for all the issues.
     */
    public String getFormatedPriceForIssue(Context c, Issue issue) {
        String price = issue.getPrice();
        String formatedString = UNDEFINED_PRICE_STRING;

        // A price of exactly "0" counts as no price. "0.00" does not match and is kept.
        if (!TextUtils.isEmpty(price) && !price.contentEquals("0")) {
            formatedString = price;

            // Only all-digit prices are parsed and currency-formatted. Values such as "1.99"
            // contain a separator and are returned exactly as stored.
            if (!TextUtils.isEmpty(formatedString) && TextUtils.isDigitsOnly(formatedString.trim())) {
                try {
                    double parddedPrice = Double.valueOf(trimNonDigit(price));
                    formatedString = NumberFormat.getCurrencyInstance(Locale.getDefault()).format(parddedPrice);
                } catch (Exception e) {
                    // On a parse or format failure the raw price string is returned.
                    e.printStackTrace();
                }
            }
        }

        return formatedString;
    }

    /**
     * Convert the price string of product into a currency price. The currency symbol is added only when the price
     * starts and ends with a digit.
     */
    public String getFormatedPriceForProduct(Context c, Product p) {

        String price = p.getPrice();
        String formatedString = UNDEFINED_PRICE_STRING;

        if (!TextUtils.isEmpty(price)) {
            formatedString = price;

            boolean toCheck = formatedString.length() >= 1;
            boolean toCheckEndNumber = false;
            boolean toCheckFirstNumber = false;

            if (toCheck) {
                // The symbol is added only when both the first and the last character are digits,
                // so "4.99" gets one and "USD 4.99" does not.
                toCheckEndNumber = toCheck && TextUtils.isDigitsOnly(formatedString.substring(
                        formatedString.length() - 1, formatedString.length()));
                toCheckFirstNumber = toCheckEndNumber && TextUtils.isDigitsOnly(formatedString.substring(0, 1));
            }

            if (toCheck && toCheckEndNumber && toCheckFirstNumber) {
                try {
                    // Add currency symbol
                    formatedString += " ";
                    // Currency.getInstance throws IllegalArgumentException for a locale without a
                    // supported country; the price is then returned without a symbol.
                    formatedString += Currency.getInstance(Locale.getDefault()).getSymbol(
                            Locale.getDefault());
                } catch (Exception e) {
                    // No currency known for the default locale
                }
            }

        }
        return formatedString;
    }

    /**
     * Retrieve the product price via the price service
     * 
     * @param productsSkus
     *            The products ['s] sku
     */
    public void updatePricesForProducts(final Context context, Set<String> productsSkus) {

        // productsSkus must not be null. An empty set sends no request, but a set holding only
        // empty strings still sends one with no SKUs.
        if (!productsSkus.isEmpty()) {
            Set<String> productsSkusProper = removeEmptyStringFromSet(productsSkus);
            KioskKitController.getInstance(context).retrievePrice(productsSkusProper,
                    new KioskKitRetrievePriceListener() {
                        @Override
                        public void onPricesRetrieved(List<ItemData> pricesRetrieved, ConnectionError error) {
                            // error must not be null. Prices are applied only on NoError; on any
                            // other error the stored prices stay unchanged.
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
                                for (int i = 0; i < pricesRetrieved.size(); i++) {
                                    ItemData item = pricesRetrieved.get(i);

                                    String retrievedSku = item.getSku();

                                    Product currentProduct = KioskKitController.getInstance(context).getProductWithSku(
                                            retrievedSku);
                                    // SKUs with no stored product are skipped. Each matching
                                    // product is saved on its own.
                                    if (currentProduct != null) {
                                        currentProduct.setPrice(item.getPrice());
                                        KioskKitController.getInstance(context).saveProduct(currentProduct);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Retrieve issues' prices via the price service
     * 
     * @param productsSkus
     *            Set of products sku to retrieve from service
     */
    public void updatePricesForIssues(final Context context, final Set<String> productsSkus) {
        // The cast selects the List overload; null there means every issue matching the SKUs.
        updatePricesForIssues(context, productsSkus, (List<Issue>) null);
    }

    /**
     * Retrieve issues' prices via the price service
     * 
     * @param productsSkus
     *            Set of products sku to retrieve from service
     * @param issueToUpdate
     *            Have to be a single object only if issue.
     */
    public void updatePricesForIssues(final Context context, final Set<String> productsSkus, Issue issueToUpdate) {

        List<Issue> toUpdate = new ArrayList<Issue>();
        // A null issue gives a list holding one null entry, which the null check in the callback
        // skips.
        toUpdate.add(issueToUpdate);

        updatePricesForIssues(context, productsSkus, toUpdate);
    }

    /**
     * Retrieve issues' prices via the price service
     * 
     * @param productsSkus
     *            Set of products sku to retrieve from service
     * @param issuesToUpdate
     *            Leave this null if want to update all the issues that have a matching SKU.
     */
    public void updatePricesForIssues(final Context context, final Set<String> productsSkus,
            final List<Issue> issuesToUpdate) {

        if (!productsSkus.isEmpty()) {
            final Set<String> productsSkusProper = removeEmptyStringFromSet(productsSkus);
            KioskKitController.getInstance(context).retrievePrice(productsSkusProper,
                    new KioskKitRetrievePriceListener() {

                        /**
                         * Loop on all the products sku and retrieve if exists in the itemDatas
                         */
                        @Override
                        public void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error) {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {

                                // Null items and null SKUs are dropped. For a duplicate SKU, the
                                // later item's price wins.
                                Map<String, String> itemsSkuPrice = new HashMap<String, String>();
                                for (int i = 0; i < itemDatas.size(); i++) {
                                    ItemData item = itemDatas.get(i);

                                    if (item != null && item.getSku() != null) {
                                        itemsSkuPrice.put(item.getSku(), item.getPrice());
                                    }
                                }

                                // issuesToUpdate can be only one of two : if is not null and a single item
                                // it means we have to take instead of the embedded request, the given issue to use
                                List<Issue> issuesList;
                                // With no list given, issues are looked up by the cleaned SKU set
                                // and not by the raw one.
                                if (issuesToUpdate == null) {
                                    issuesList = KioskKitController.getInstance(context).getIssuesWithSkus(
                                            productsSkusProper);
                                } else {
                                    issuesList = issuesToUpdate;
                                }

                                List<Issue> issuesToSave = new ArrayList<Issue>();
                                if (issuesList.size() > 0) {

                                    // Need to change the price in the object that is on the DB
                                    for (Issue iss : issuesList) {
                                        if (iss != null && iss.getSku() != null) {

                                            String itemPrice = itemsSkuPrice.get(iss.getSku());

                                            // Issues whose SKU got no price, or a null price, are
                                            // left unsaved.
                                            if (itemPrice != null) {
                                                iss.setPrice(itemPrice);
                                                issuesToSave.add(iss);
                                            }
                                        }
                                    }
                                }
                                // Called even when the list is empty.
                                KioskKitController.getInstance(context).saveIssues(issuesToSave);
                            }
                        }
                    });
        }
    }

    /**
     * Method to remove null or empty string from a set.
     * 
     * @param stringsSet
     *            set which might contain empty strings
     * @return new set without empty strings
     */
    private Set<String> removeEmptyStringFromSet(Set<String> stringsSet) {

        // Always returns a new set and never the input; a null input yields an empty set.
        Set<String> stringsSetRemovalEmptyString = new HashSet<String>();

        if (stringsSet != null) {
            Iterator<String> stringsSetIterator = stringsSet.iterator();
            String currentElement;

            while (stringsSetIterator.hasNext()) {
                currentElement = stringsSetIterator.next();
                if (!TextUtils.isEmpty(currentElement)) {
                    stringsSetRemovalEmptyString.add(currentElement);
                }
            }
        }

        return stringsSetRemovalEmptyString;
    }

}
