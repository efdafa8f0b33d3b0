package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.push.PushManager;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * KioskKitController
 * <p/>
 * This class contains common methods to manage the Data Controller, interact with {@link ConnectionHelper} and propose methods for
 * specific cases like in-App purchases and push notifications.
 */
public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener {
    private Context _context;

    private ConnectionHelper _connectionHelper;

    private InAppManager _inAppManager;

    private KioskKitDataController _dataController;
    private PushManager _pushManager;

    private ConnectionErrorFactory _connectionErrorFactory;

    /**
     * This field is public and not final. Changing it makes entries written under the old prefix
     * unreachable by the deprecated cache methods.
     */
    public static String FEATURED_ITEM_CACHE_FOLDER_NAME = "featured-V2";

    /**************************************************************************************************************
     ********************************************    GET TITLES METHODS    ************************************
     **************************************************************************************************************/

    private void clearDifferencesForTitles(@NonNull List<TitleInfo> newTitles) {
        // Reconciles stored titles with the incoming list. Stored titles present in it are
        // overwritten with the incoming data, the others are deleted, and incoming titles not yet
        // stored are not added. Example: stored A, B with incoming B, C saves B, deletes A and
        // ignores C. If newTitles holds duplicate ids, the last one wins.
        HashMap<String, TitleInfo> newTitlesMap = new HashMap<>();
        List<Title> currentTitles = getTitles();
        List<Title> titlesToDelete = new ArrayList<>();
        List<Title> titlesToSave = new ArrayList<>();

        for (TitleInfo newTitle : newTitles) {
            newTitlesMap.put(newTitle.getId(), newTitle);
        }

        for (Title currentTitle : currentTitles) {
            if (newTitlesMap.containsKey(currentTitle.getId())) {
                titlesToSave.add(Title.getTitleFromTitleInfo(newTitlesMap.get(currentTitle.getId())));

            } else {
                titlesToDelete.add(currentTitle);
            }
        }

        //We save only updated titles
        if (!titlesToSave.isEmpty()) {
            saveTitles(titlesToSave);
        }

        //We delete the titles that are no longer present
        for (Title title : titlesToDelete) {
            deleteTitle(title);
        }

        Log.d("KioskKitController", "Title update : " + titlesToSave.size() + " updated, " + titlesToDelete.size() + " removed.");
    }

    private void updateTitles(@NonNull List<TitleInfo> newTitles) {
        // Works like clearDifferencesForTitles, but nothing is deleted. Incoming titles that are
        // not stored yet are still ignored.
        HashMap<String, TitleInfo> newTitlesMap = new HashMap<>();
        List<Title> currentTitles = getTitles();
        List<Title> titlesToSave = new ArrayList<>();

        for (TitleInfo newTitle : newTitles) {
            newTitlesMap.put(newTitle.getId(), newTitle);
        }

        for (Title currentTitle : currentTitles) {
            if (newTitlesMap.containsKey(currentTitle.getId())) {
                titlesToSave.add(Title.getTitleFromTitleInfo(newTitlesMap.get(currentTitle.getId())));

            }
        }

        //We save only updated titles
        if (!titlesToSave.isEmpty()) {
            saveTitles(titlesToSave);
        }

        Log.d("KioskKitController", "Title update : " + titlesToSave.size() + " updated.");
    }

    /**************************************************************************************************************
     ********************************************      PRODUCTS METHODS    ***************************************
     **************************************************************************************************************/

    protected final void saveProduct(@Nullable Product product) {
        saveProduct(product, false);
    }

    protected final void saveProduct(@Nullable Product product, boolean keepSubscribedInfos) {
        // Products with a null interval, or with exactly "Unlimited" (the comparison is
        // case-sensitive), are never stored. A null product is ignored.
        if (product != null && product.getSubscriptionInterval() != null && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
            if (keepSubscribedInfos) {
                // Keeps the subscription flag if necessary
                if (!product.isSubscribed()) {
                    Product oldProduct = getProductWithId(product.getId());
                    if (oldProduct != null) {
                        product.setSubscribed(oldProduct.isSubscribed());
                    }
                }
            }
            // Writes lock on _dataController, so saves from different threads are serialized.
            synchronized (_dataController) {
                _dataController.getProductDao().createOrUpdate(product);
            }
        }
    }

    protected final void saveProducts(@Nullable List<Product> products) {
        saveProducts(products, false);
    }

    /**
     * Proceeds to create or update the given products that have a limited subscription interval
     *
     * @param products            The product set to save
     * @param keepSubscribedInfos Should the subscription flag be kept
     */
    protected final void saveProducts(@Nullable List<Product> products, boolean keepSubscribedInfos) {
        if (products != null && !products.isEmpty()) {
            // Only products with a non "Unlimited" subscription interval are saved
            List<Product> productsToSave = new ArrayList<>();
            // This uses the same filter as saveProduct. The filtered list may end up empty and is
            // still passed on.
            for (Product product : products) {
                if (product.getSubscriptionInterval() != null && !product.getSubscriptionInterval().contentEquals("Unlimited")) {
                    productsToSave.add(product);
                }
            }

            // Saves the new products
            synchronized (_dataController) {
                // With keepSubscribedInfos, the subscription flag is left to
                // KeepProductSubscribedValueTrigger instead of the per-product lookup used by
                // saveProduct.
                if (keepSubscribedInfos) {
                    _dataController.getProductDao().createOrUpdate(productsToSave, new KeepProductSubscribedValueTrigger());
                } else {
                    _dataController.getProductDao().createOrUpdate(productsToSave);
                }
            }
        }
    }

    /**
     * Proceeds to delete this product from database.
     * It will also remove all products linked to it (see {@link Product#getSubscriptions()})
     *
     * @param toRemove The Product to delete
     * @return True if the propagation has succeeded, False otherwise
     */
    private boolean deleteProduct(Product toRemove) {
        // Linked products are deleted depth-first, before the product itself. A product with a
        // null id is not deleted, but the method still returns true if all of its links were
        // removed.
        boolean result = true;

        Collection<Product> productsToDelete = toRemove.getSubscriptions();
        for (Product p : productsToDelete) {
            // Because of the short-circuit, after the first linked product fails to delete, the
            // remaining linked products are not attempted and result stays false.
            if (result && deleteProduct(p)) {
                result = true;
            } else {
                result = false;
            }
        }

        if (toRemove.getId() != null) {
            // Success requires exactly one row with this id to be removed. If a linked deletion
            // failed, the product itself is kept.
            if (result && _dataController.getProductDao().delete("id", toRemove.getId()) == 1) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public List<Product> getAllSubscribedProducts() {
        return _dataController.getProductDao().queryEqual("isSubscribed", true);
    }

    /**
     * Proceeds to delete all auto generated products
     *
     * @return The deleted element count
     */
    private int deleteAutoProducts() {
        // Ids are matched by prefix, so every product whose id starts with "auto" is removed.
        return _dataController.getProductDao().deleteBeginWith("id", "auto");
    }

    public List<Product> getAllProducts() {
        return _dataController.getProductDao().fetchAll();
    }

    /**
     * @param productId A valid product id
     * @return Null if the product doesn't exist
     */
    public Product getProductWithId(@NonNull String productId) {
        Product product = null;

        // Despite @NonNull, an empty id returns null without running a query. If several rows
        // share the id, only the first is returned.
        if (!TextUtils.isEmpty(productId)) {
            List<Product> products = _dataController.getProductDao().queryEqual("id", productId);
            if (products.size() > 0) {
                product = products.get(0);
            }
        }

        return product;
    }

    /**
     * @param sku A valid product sku
     * @return Null if the product doesn't exist
     */
    public Product getProductWithSku(@NonNull String sku) {
        Product product = null;

        // An empty sku returns null without running a query. If several rows share the sku, only
        // the first is returned.
        if (!TextUtils.isEmpty(sku)) {
            List<Product> products = _dataController.getProductDao().queryEqual("sku", sku);
            if (products.size() > 0) {
                product = products.get(0);
            }
        }

        return product;
    }

    /**
     * @param typeOfIssue A valid type
     * @return The first product (ordered by id) that corresponds to the Issue type, or null
     */
    public Product getProductWithTypeOfIssue(@NonNull String typeOfIssue) {
        HashMap<String, Object> equalCond = new HashMap<>();
        equalCond.put("typeOfIssue", typeOfIssue);

        // Rows are ordered by id, ascending, and only the first one is used.
        List<Product> products = _dataController.getProductDao().query(equalCond, "id", true, 1L, -1L);

        Product result = null;

        if (products != null && !products.isEmpty())
            result = products.get(0);

        return result;
    }

    /**
     * @return True if there is at least 1 subscription available.
     * @see ConnectionGlobals.ProductKind#Subscription
     */
    public boolean hasSubscriptions() {
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("kind", ConnectionGlobals.ProductKind.Subscription.getProductKind());

        HashMap<String, Object> andNotEquals = new HashMap<>();
        andNotEquals.put("subscriptionInterval", null);
        andNotEquals.put("subscriptionInterval", "unlimited");

        return _dataController.getProductDao().countQuery(andEquals, andNotEquals) > 0;

    }

    /**
     * @return All available subscriptions
     * @see ConnectionGlobals.ProductKind#Subscription
     */
    public List<Product> getSubscriptions() {
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("kind", ConnectionGlobals.ProductKind.Subscription.getProductKind());

        HashMap<String, Object> andNotEquals = new HashMap<>();
        andNotEquals.put("subscriptionInterval", null);
        andNotEquals.put("subscriptionInterval", "unlimited");

        return _dataController.getProductDao().query(andEquals, andNotEquals, "id", true, -1L, -1L);
    }

    /**
     * Return all available subscriptions.
     * Unless the user is a tester, the subscriptions which have an empty or null price are not returned in the list.
     *
     * @return All the available (i.e. non-null price) Subscription products
     */
    public List<Product> getAvailableSubscriptions() {
        List<Product> subscriptions = getSubscriptions();

        // A null query result becomes an empty list, so callers always get a list.
        if (subscriptions == null) {
            subscriptions = new ArrayList<>();
        }

        // Testers see every subscription, including those without a price. Removal goes through
        // the iterator so the list can be filtered while it is walked.
        if (!isTester()) {
            Iterator<Product> iterator = subscriptions.iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();

                if (TextUtils.isEmpty(product.getPrice())) {
                    iterator.remove();
                }
            }
        }
        return subscriptions;
    }

    /**
     * @return True IF the logged in User is subscribed to at least one subscription.
     */
    public boolean isSubscribed() {
        // This counts any product flagged as subscribed, whatever its kind or interval.
        HashMap<String, Object> andEquals = new HashMap<>();
        andEquals.put("isSubscribed", true);

        return _dataController.getProductDao().countQuery(andEquals, null) > 0;
    }

    /**
     * Update the products data with the subscribed {@link ProductInfo}(s)
     *
     * @param subscribedProductInfos The products the user is subscribed to
     * @param currentTitle           The title the products belong to
     */
    private void updateProductsInDatabase(List<ProductInfo> subscribedProductInfos, Title currentTitle) {
        // Every incoming product is stored as subscribed. A product already known keeps its stored
        // subscription family rather than one derived from the incoming data.
        List<Product> titlesToSave = new ArrayList<>();
        //get all product
        HashMap<String, Product> allProductsMap = new HashMap<>();
        List<Product> allProductsList = getAllProducts();
        for (Product product : allProductsList) {
            allProductsMap.put(product.getId(), product);
        }

        for (ProductInfo subscribedProductInfo : subscribedProductInfos) {
            Product subscribedProduct = Product.getProductFromProductInfo(subscribedProductInfo, currentTitle);
            subscribedProduct.setSubscribed(true);

            if (allProductsMap.containsKey(subscribedProduct.getId())) {
                subscribedProduct.setSubscriptionFamily(allProductsMap.get(subscribedProduct.getId()).getSubscriptionFamily());
                titlesToSave.add(subscribedProduct);

                // The contains check keeps each id only once in the user's subscribed list.
                if (!_connectionHelper.getUserData().getSubscribedProducts().contains(subscribedProduct.getId())) {
                    _connectionHelper.getUserData().getSubscribedProducts().add(subscribedProduct.getId());
                }

            } else {
                //search for a Product with the same label to link the new Product to. If not found,
                //a new auto generated subscription family is created for it.
                boolean found = false;
                // HashMap iteration order is unspecified, so when several products share a label,
                // the family chosen may differ between runs. Products with an empty label never
                // match.
                for (String titleProductsMapKey : allProductsMap.keySet()) {
                    Product titleProduct = allProductsMap.get(titleProductsMapKey);
                    if (!TextUtils.isEmpty(titleProduct.getLabel()) && !TextUtils.isEmpty(subscribedProduct.getLabel()) && titleProduct.getLabel().contentEquals(subscribedProduct.getLabel())) {
                        subscribedProduct.setSubscriptionFamily(titleProduct.getSubscriptionFamily());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The generated family is marked subscribed and takes the new product's label.
                    Product newFamily = new Product();
                    newFamily.setId(Product.getAutoId());
                    newFamily.setKind(ConnectionGlobals.ProductKind.Subscription);
                    newFamily.setSubscribed(true);
                    newFamily.setLabel(subscribedProduct.getLabel());
                    subscribedProduct.setSubscriptionFamily(newFamily);
                }

                titlesToSave.add(subscribedProduct);
                if (!_connectionHelper.getUserData().getSubscribedProducts().contains(subscribedProduct.getId())) {
                    _connectionHelper.getUserData().getSubscribedProducts().add(subscribedProduct.getId());
                }
            }
        }
        // keepSubscribedInfos is false here, so the subscribed flag set above is written as is.
        saveProducts(titlesToSave, false);

        //update prices of the subscribed products in the DB
        Set<String> skuProducts = new HashSet<>();
        // Prices are requested for the SKUs of all subscribed infos, new ones included. The set
        // drops duplicate SKUs.
        for (ProductInfo subscribedProductInfo : subscribedProductInfos) {
            skuProducts.add(subscribedProductInfo.getSku());
        }

        if (skuProducts != null && !skuProducts.isEmpty()) {
            retrievePrice(skuProducts, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error) {
                    // Stored prices are only updated when the store answered without error and
                    // returned at least one item.
                    if (error.getType() == ConnectionError.ConnectionErrorType.NoError && itemDatas != null && !itemDatas.isEmpty()) {
                        KioskKitProductController.getInstance().updatePricesForProducts(_context, skuProducts);
                    }
                }
            });
        }
    }

    /**************************************************************************************************************
     ********************************************      SOURCES METHODS    ****************************************
     **************************************************************************************************************/

    public List<Source> getAllSources() {
        return _dataController.getSourceDao().query(null, "id", true, -1L, -1L);
    }

    protected final void saveSource(@Nullable Source source) {
        if (source != null) {
            synchronized (_dataController) {
                _dataController.getSourceDao().createOrUpdate(source);
            }
        }
    }

    protected final void saveSources(@Nullable List<Source> sources) {
        if (sources != null && !sources.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getSourceDao().createOrUpdate(sources);
            }
        }
    }

    public void deleteSources(List<Source> toRemove) {
        // Each source gets its own delete call, outside the _dataController lock and without
        // batching.
        for (Source current : toRemove) {
            _dataController.getSourceDao().delete("id", current.getId());
        }
    }

    /**
     * Clear the local sources with the incoming issueInfo's sources if needed.
     *
     * @param issueInfo The new scraper infos bound to an existing issue.
     */
    private void clearDifferencesForSources(@Nullable IssueInfo issueInfo) {
        if (issueInfo != null) {
            // The single issue is wrapped so that both overloads share one deleter and one commit.
            List<IssueInfo> issueInfoList = new ArrayList<>();
            issueInfoList.add(issueInfo);
            clearDifferencesForSources(issueInfoList);
        }
    }

    /**
     * Clear the local sources with the incoming issueInfo's sources if needed.<br />
     * It's more optimized than launch an iterative call on {@link #clearDifferencesForSources(IssueInfo)}.
     *
     * @param issueInfoList The new scraper infos bound to existing issues.
     */
    private void clearDifferencesForSources(@Nullable List<IssueInfo> issueInfoList) {
        if (issueInfoList != null && !issueInfoList.isEmpty()) {
            long before = SystemClock.uptimeMillis();
            // Deletions are queued on the deleter and applied by commit. An exception before
            // commit is only printed, not rethrown.
            SuperDao<Source, String>.Deleter deleter = _dataController.getSourceDao().buildDeleter("id", true);
            try {
                if (deleter == null) {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }

                for (IssueInfo ii : issueInfoList) {
                    // Every stored source whose id appears in the incoming infos is removed.
                    for (SourceInfo si : ii.getSourceInfos()) {
                        deleter.delete(si.getId());
                    }
                }

                deleter.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("KioskKitController", "Deleting " + deleter.getIds().size() + " sources took " + (SystemClock.uptimeMillis() - before));
        }
    }

    /**************************************************************************************************************
     **************************************      FEATURED ITEMS METHODS    ****************************************
     **************************************************************************************************************/

    /**
     * Creates or updates the given FeaturedItems.
     *
     * @param featuredItemsList The new FeaturedItems to save
     */
    private void saveFeaturedItems(@Nullable List<FeaturedItem> featuredItemsList) {
        if (featuredItemsList != null && !featuredItemsList.isEmpty()) {
            synchronized (_dataController) {
                _dataController.getFeaturedItemDao().createOrUpdate(featuredItemsList);
            }
        }
    }

    /**
     * @param key A FeaturedItem's key
     * @return A List of FeaturedItem ordered by the index column
     * @see #getDefaultFeaturedItemKey()
     */
    @NonNull
    public List<FeaturedItem> getFeaturedItems(@Nullable String key) {
        // A null or empty key falls back to the default key, the same fallback deleteFeaturedItems
        // uses.
        String s = TextUtils.isEmpty(key) ? getDefaultFeaturedItemKey() : key;

        HashMap<String, Object> equalsCond = new HashMap<>();
        equalsCond.put("key", s);

        synchronized (_dataController) {
            return _dataController.getFeaturedItemDao().query(equalsCond, "index", true, -1L, -1L);
        }
    }

    /**
     * @param ids A non-null List of FeaturedItem Ids
     * @return A List of FeaturedItem
     */
    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            // Null and empty ids are dropped before the query.
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        List<FeaturedItem> featuredItems = _dataController.getFeaturedItemDao().query("id", idsTmp, "index", false, null);
        return featuredItems;
    }

    /**
     * @param ids                                A non-null List of FeaturedItem Ids
     * @param orderByWithColumnNameAndAscending The columns to order by, each mapped to its ascending flag
     * @return A List of FeaturedItem
     */
    public List<FeaturedItem> getFeaturedItemsWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            // Null and empty ids are dropped before the query.
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        List<FeaturedItem> featuredItems = _dataController.getFeaturedItemDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);
        return featuredItems;
    }

    @NonNull
    public List<FeaturedItem> getAllFeaturedItem() {
        synchronized (_dataController) {
            List<FeaturedItem> allFeaturedItems = _dataController.getFeaturedItemDao().query(null, "id", true, -1L, -1L);
            return allFeaturedItems;
        }
    }

    /**
     * Delete all FeaturedItem with the specified key
     *
     * @param key A FeaturedItem's key to delete from the cache
     */
    private void deleteFeaturedItems(@Nullable String key) {
        // A null or empty key deletes only the default key's items, never all featured items.
        String s = TextUtils.isEmpty(key) ? getDefaultFeaturedItemKey() : key;
        ArrayList<Object> orCond = new ArrayList<>();
        orCond.add(s);

        synchronized (_dataController) {
            _dataController.getFeaturedItemDao().delete("key", orCond, null, null);
        }
    }

    /**
     * Save the featured issues in the cache for a specific store and a specific locale.
     *
     * @param key           The key linked to the featured Items.
     * @param locale        Locale for the saved featured Issues title and description.
     * @param featuredItems The featured Items to save.
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public void saveFeaturedItems(String key, String locale, List<com.ralvavan.dp.connection.model.FeaturedItem> featuredItems) {
        Gson gson = new Gson();
        String featuredItemsString = gson.toJson(featuredItems);
        // The preference key is the prefix plus "-" plus key + "_" + locale. Example: key "store"
        // and locale "en" give "featured-V2-store_en". getFeaturedItemsForKey must build the key
        // the same way. A null key or locale becomes the text "null".
        String featuredItemsName = key + "_" + locale;
        SharedPreferences prefs = _context.getSharedPreferences("KioskKitPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + featuredItemsName, featuredItemsString);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }

    /**
     * Retrieve the featured issues from the cache for a specific store and a specific locale.
     * <p>
     * An empty result means that there isn't any featured issues in cache
     *
     * @param key    The key linked to the featured Items.
     * @param locale Locale for the retrieved featured Issues title and description.
     * @return The saved FeaturedItems
     * @deprecated Use {@link #getFeaturedItems(String)}
     */
    @Deprecated
    public List<com.ralvavan.dp.connection.model.FeaturedItem> getFeaturedItemsForKey(String key, String locale) {
        List<com.ralvavan.dp.connection.model.FeaturedItem> featuredItems = new ArrayList<>();
        String featuredItemsName = key + "_" + locale;
        SharedPreferences prefs = _context.getSharedPreferences("KioskKitPreferences", Context.MODE_PRIVATE);
        String featuredItemsString = prefs.getString(FEATURED_ITEM_CACHE_FOLDER_NAME + "-" + featuredItemsName, null);

        // A missing or empty entry leaves the empty list created above.
        if (!TextUtils.isEmpty(featuredItemsString)) {
            //means that there are featured items in cache
            Gson gson = new Gson();
            featuredItems = gson.fromJson(featuredItemsString, new TypeToken<List<com.ralvavan.dp.connection.model.FeaturedItem>>() {
            }.getType());
        }

        return featuredItems;
    }

    /**************************************************************************************************************
     *****************************************      IN-APP METHODS    ***********************************************
     **************************************************************************************************************/

    /**
     * @return True if the In-App Manager is available and supports item data
     * @see InAppManager#isItemDataSupported()
     */
    public boolean canRetrievePrices() {
        boolean canRetrievePrices = false;
        // Without an in-app manager, prices are reported as unavailable.
        if (_inAppManager != null) {
            canRetrievePrices = _inAppManager.isItemDataSupported();
        }
        return canRetrievePrices;
    }

    /**
     * @return True if the Push is available
     */
    public boolean isPushSupported() {
        boolean isPushAvailable = false;
        // Without a push manager, push is reported as unsupported.
        if (_pushManager != null) {
            isPushAvailable = _pushManager.isPushSupported();
        }
        return isPushAvailable;
    }

    /**
     * @return True if the In-App Manager is available and the restoration of transactions is enabled.
     * @see InAppManager#isRestoreTransactionsEnabled()
     */
    public boolean canRestoreInAppTransactions() {
        boolean canRestoreInAppTransactions = false;
        // Without an in-app manager, restoring transactions is reported as disabled.
        if (_inAppManager != null) {
            canRestoreInAppTransactions = _inAppManager.isRestoreTransactionsEnabled();
        }
        return canRestoreInAppTransactions;
    }

    /**
     * Proceed to make the Buy request for this issue and add the purchase.
     *
     * @param c                The Context
     * @param issue            The Issue to buy
     * @param issueFields      The custom fields associated with the Issue
     * @param purchaseListener The purchase's result callback
     * @return Any of {@link com.ralvavan.dp.connection.error.ConnectionError} if so
     */
    public ConnectionError buyIssue(final Context c, final Issue issue, Map<String, Object> issueFields,
                                    final KioskKitPurchaseListener purchaseListener) {
        // NoError is returned by every branch that finishes asynchronously, so the real outcome of
        // those branches reaches the caller only through purchaseListener.
        ConnectionError result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoError);
        String sku = null;

        if (!issue.isFree()) {
            sku = issue.getSku();
        }

        // The connection check comes before the free-issue check, so even a free issue fails when
        // offline. The listener is still called, posted to the UI thread, and the same
        // NoConnectionError is also returned.
        if (!Internet.checkInternetConnection(c)) {
            result = _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoConnectionError);
            final ConnectionError resultWhenNoInternetConnection = result;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    purchaseListener.onPurchaseFailed(null, resultWhenNoInternetConnection, true);
                }
            };

            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
            uiHandler.post(task);

        } else if (TextUtils.isEmpty(sku)) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addIssueToCurrentAccount(issue.getId(), "", "", "", false, createOnIssueAddedListener(null, purchaseListener, true));
                }
            };
            executeDPConnectionTask(task);

        } else if (issue.isAcquirableViaSubscription()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    _connectionHelper.addSelectedIssueToCurrentAccount(issue.getId(), issueFields, createOnIssueAddedListener(null, purchaseListener, true));
                }
            };
            executeDPConnectionTask(task);

        } else if (isTester()) {
            DialogUtils.showSimpleQuestionDial(c, R.style.ThemeLightAlertDialog, 0, _context.getString(R.string.afdpkk_buy_test_issue),
                    _context.getString(R.string.afdpkk_you_are_about_to_buy_a_test_issue__do_you_want_to_bypass_the_appstore__), _context.getString(R.string.yes), _context.getString(R.string.no), new DialogUtils.SimpleQuestionListener() {
                        @Override
                        public void dialogResponse(boolean positive, Object tag) {
                            if (positive) {
                                _connectionHelper.addIssueToCurrentAccount(issue.getId(), null, null, null, false, createOnIssueAddedListener(null, purchaseListener, true));
                            } else {
                                sendRequestToInAppBillingInterface(issue, purchaseListener);
                            }
                        }

                        @Override
                        public void dialogCancelled(Object tag) {
                            // Cancelling the dialog reports UserCancelNoError with false as the
                            // last argument, whereas the offline failure passes true.
                            final ConnectionError userCancelError = ConnectionErrorFactory.getInstance(_context)
                                    .getError(ConnectionError.ConnectionErrorType.UserCancelNoError);

                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    purchaseListener.onPurchaseFailed(null, userCancelError, false);
                                }
                            };

                            Handler uiHandler = SafeHandler.getInstance().createUIHandler();
                            uiHandler.post(task);
                        }
                    }, null);

        } else {
            // Only this branch returns the error produced by the billing request itself.
            result = sendRequestToInAppBillingInterface(issue, purchaseListener);
        }

        return result;
    }

    /**
     * Proceed to make the Buy request for this issue and add the purchase.
     *
     * @param c                The Context
     * @param issue            The Issue to buy
     * @param purchaseListener The purchase's result callback
     * @return Any of {@link com.ralvavan.dp.connection.error.ConnectionError} if so
     */
    public ConnectionError buyIssue(final Context c, final Issue issue, final KioskKitPurchaseListener purchaseListener) {
        // Custom fields are null here. They are only read when the issue is acquirable via
        // subscription.
        return buyIssue(c, issue, null, purchaseListener);
    }

}
