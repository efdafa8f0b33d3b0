package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitRetrievePriceListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.CategoryIssue;
import com.ralvavan.dp.kioskkit.model.CategoryTitle;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class KioskKitController implements ConnectionListener, DemoListener, OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener
{
    /**
     * Activate the logs.
     */
    public static boolean LOG_ENABLE = false;

    /**
     * Set titles information update only, without issues information.
     * <br>
     * <code>false</code> by default. 
     */
    public static boolean UPDATED_ONLY_TITLES = false;
    
    /** Set to <code>true</code> to stop automatically requesting user subscriptions when requesting titles list
    * <br>
    * <code>false</code> by default.
    */
    public static boolean DONT_REQUEST_USER_SUBSCRIPTIONS = false;

    /**
    * Set to <code>true</code> if multiple application titles have subscriptions
    * <br>
    * <code>false</code> by default.
    */
	public static boolean MULTIPLE_TITLES_SUBSCRIPTIONS = false;

    /**
     * The current context.
     */
    private Context _context;

    /**
     * The ConnectionHelper.
     */
    private ConnectionHelper _connectionHelper;

    /**
     * The connection error factory to create DP-related errors.
     */
    private ConnectionErrorFactory _connectionErrorFactory;
    /**
     * The data controller giving access to the DAOs.
     */
    private KioskKitDataController _dataController;

    /**
     * A null or empty titleId returns an empty list without querying. Results are newest
     * publicationDate first, capped at limit.
     */
    public List<Issue> getIssueForTitleWithIdAndlimit(String titleId, int limit)
    {
        List<Issue> issues = new ArrayList<>();
        if (!TextUtils.isEmpty(titleId))
        {
            final HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<>();
            orderByWithColumnNameAndAscending.put("publicationDate", false);
            List<String> titleIds = new ArrayList<String>();
            titleIds.add(titleId);
            issues = _dataController.getIssueDao().query("titleBundleId", titleIds, orderByWithColumnNameAndAscending, (long) limit);
        }
        return issues;
    }

    /**
     * Null and empty SKUs are dropped before the query. Results are ordered by SKU, descending.
     */
    public List<Issue> getIssuesWithSkus(Set<String> skus) {
        List<Object> skusTmp = new ArrayList<>();
        for (String sku : skus) {
            if (sku != null && sku.length() > 0) {
                skusTmp.add(sku);
            }
        }
        List<Issue> issues = _dataController.getIssueDao().query("sku", skusTmp, "sku", false, null);
        return issues;
    }

    public List<Issue> getIssuesWithIds(Set<String> ids) {
        // Passes -1 for both offset and limit, the same values other unbounded queries in this
        // class use.
        return getIssuesWithIds(ids, Long.valueOf(-1), Long.valueOf(-1));
    }

    /**
     * Takes offset before limit, while the DAO call below receives limit before offset.
     */
    public List<Issue> getIssuesWithIds(Set<String> ids, Long offset, Long limit) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }
        HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<>();
        orderByWithColumnNameAndAscending.put("publicationDate", false);
        List<Issue> issues = _dataController.getIssueDao().query("id", idsTmp, orderByWithColumnNameAndAscending, limit, offset);
        return issues;
    }

    public List<Issue> getIssuesWithIds(Set<String> ids, HashMap<String, Boolean> orderByWithColumnNameAndAscending) {
        List<Object> idsTmp = new ArrayList<>();
        for (String id : ids) {
            if (id != null && id.length() > 0) {
                idsTmp.add(id);
            }
        }

        List<Issue> issues = _dataController.getIssueDao().query("id", idsTmp, orderByWithColumnNameAndAscending, null);
        return issues;
    }

    /**
     * Returns the first stored issue with this SKU, or null when the SKU is null, empty or not
     * found.
     */
    public Issue getIssueWithSku(String sku) {
        Issue issue = null;

        if (sku != null && sku.length() > 0) {
            List<Issue> issues = _dataController.getIssueDao().queryEqual("sku", sku);
            if (issues.size() > 0) {
                issue = issues.get(0);
            }
        }

        return issue;
    }

    /**
     * Returns the total number of purchased issues.
     *
     * @return The number of purchased issues.
     */
    public long numberOfPurchasedIssues()
    {
        // Counts issues flagged acquired.
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("acquired", true);
        return _dataController.getIssueDao().countQuery(equalCond, null);
    }

    /**
     * Tells whether we have already an issue in the database.
     *
     * @return <code>true</code> if the issue is in the database, <code>false</code> otherwise.
     */
    public boolean isIssueInDatabase(String issueId)
    {
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("id", issueId);
        return _dataController.getIssueDao().countQuery(equalCond, null) > 0;
    }

    /**
     * Clear all differences from a list of issues
     *
     * @param issueList the list of issues to clear.
     */
    private void clearDifferencesForIssues(@NonNull List<Issue> issueList)
    {
        if (issueList != null && !issueList.isEmpty())
        {
            // Despite the name, every issue in the list is deleted by id in one batch. The fresh
            // copies are saved afterwards by updateIssues. Any failure, including a null deleter,
            // is only printed and the commit is skipped.
            final SuperDao<Issue, String>.Deleter deleter = _dataController.getIssueDao().buildDeleter("id", true);
            try
            {
                if (deleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Issue issue : issueList)
                {
                    deleter.delete(issue.getId());
                }
                deleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete a category.
     *
     * @param category the category to delete.
     */
    private void deleteCategory(@Nullable final Category category)
    {
        if (category != null)
        {
            List<Category> categoryList = new ArrayList<Category>();
            categoryList.add(category);
            deleteCategories(categoryList);
        }
    }


    /**
     * Delete a list of categories.
     * Note that links and the categories are removed.
     *
     * @param categoryList the list of categories to delete.
     */
    private void deleteCategories(@NonNull List<Category> categoryList)
    {
        if (categoryList != null && !categoryList.isEmpty())
        {
            // Removes the category rows together with their issue and title links, all keyed by
            // the category id, in one batch per table.
            final SuperDao<Category, String>.Deleter deleter = _dataController.getCategoryDao().buildDeleter("id", true);
            final SuperDao<CategoryIssue, String>.Deleter categoryIssueDeleter = _dataController.getCategoryIssueDao().buildDeleter("categoryId", true);
            final SuperDao<CategoryTitle, String>.Deleter categoryTitleDeleter = _dataController.getCategoryTitleDao().buildDeleter("categoryId", true);
            try
            {
                if (deleter == null || categoryIssueDeleter == null || categoryTitleDeleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }

                for (Category category : categoryList)
                {
                    deleter.delete(category.getId());
                    categoryIssueDeleter.delete(category.getId());
                    categoryTitleDeleter.delete(category.getId());
                }
                deleter.commit();
                categoryIssueDeleter.commit();
                categoryTitleDeleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete all root categories (and sub-categories recursively).
     */
    private void deleteAllRootCategories()
    {
        // Root categories are those whose categoryParentId is null.
        List<Category> categories = _dataController.getCategoryDao().queryIsNullWithProjection("categoryParentId", new Long(0), "id");
        deleteCategoriesAndChildren(categories);
    }

    /**
     * Delete root categories that are not in the parameter <code>categoryList</code> (and sub-categories recursively).
     *
     * @param categoryList the list of new root categories.
     */
    private void deleteNonPresentRootCategories(@NonNull List<Category> categoryList)
    {
        List<Category> categories = _dataController.getCategoryDao().queryIsNullWithProjection("categoryParentId", new Long(0), "id");
        List<Category> categoriesToDelete = new ArrayList<Category>();

        for (Category c : categories)
        {
            // Membership uses Category.equals on rows loaded with only the "id" column.
            if (!categoryList.contains(c))
            {
                categoriesToDelete.add(c);
            }
        }

        deleteCategoriesAndChildren(categoriesToDelete);
    }


    /**
     * Delete sub-categories of a specific parent category that are not in the parameter <code>categoryList</code> (and sub-categories recursively).
     *
     * @param categoryList     the list of new sub-categories.
     * @param categoryParentId the parent category.
     */
    private void deleteNonPresentCategoriesOfParent(@NonNull List<Category> categoryList, String categoryParentId)
    {
        List<Category> categories = _dataController.getCategoryDao().queryEqualWithProjection("categoryParentId", categoryParentId, "id");
        List<Category> categoriesToDelete = new ArrayList<Category>();

        for (Category c : categories)
        {
            if (!categoryList.contains(c))
            {
                categoriesToDelete.add(c);
            }
        }

        deleteCategoriesAndChildren(categoriesToDelete);
    }

    /**
     * Recursive method to delete all children (and sub-children) of a list of categories.
     *
     * @param categoriesParent list in which categories's children should be deleted.
     */
    private void deleteCategoriesAndChildren(@NonNull List<Category> categoriesParent)
    {
        // Each parent's deletion is queued before its subcategories are fetched from the database.
        // The recursion handles the children first, and this level commits last. If anything
        // throws, this level's deletions are not committed.
        final SuperDao<Category, String>.Deleter deleter = _dataController.getCategoryDao().buildDeleter("id", true);
        try
        {
            if (deleter == null)
            {
                throw new RuntimeException("Couldn't create the deleter, :(");
            }
            List<Category> subCategories = new ArrayList<Category>();
            List<Category> categoriesWithItems = new ArrayList<Category>();
            for (Category categoryParent : categoriesParent)
            {
                deleter.delete(categoryParent.getId());

                // A category with subcategories never has its own item links removed here. Links
                // are removed only for categories with no subcategories and at least one item.
                if (categoryParent.getSubcategoriesCount() > 0)
                {
                    subCategories.addAll(getSubcategoriesIdsForCategoryFromDatabase(categoryParent.getId(), 0));
                }
                else if (categoryParent.getItemsCount() > 0)
                {
                    //delete the link in categoryTitle and categoryIssue, as the category will be deleted anyway.
                    categoriesWithItems.add(categoryParent);
                }
            }

            if (!subCategories.isEmpty())
            {
                deleteCategoriesAndChildren(subCategories);
            }

            if (!categoriesWithItems.isEmpty())
            {
                deleteLinksForCategories(categoriesWithItems);
            }

            deleter.commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Delete the links between a <code>category</code> and its children.
     * <code>category</code>should have at least 1 item (title or issue).
     *
     * @param category the category whose links are deleted.
     */
    private void deleteLinksForCategory(@NonNull Category category)
    {
        if (category != null)
        {
            _dataController.getCategoryIssueDao().delete("categoryId", category.getId());
            _dataController.getCategoryTitleDao().delete("categoryId", category.getId());
        }
    }

    /**
     * Delete all link between a list of <code>category</code> and its children.
     *
     * @param categoryList the categories whose links are deleted.
     */
    private void deleteLinksForCategories(@NonNull List<Category> categoryList)
    {
        if (categoryList != null && !categoryList.isEmpty())
        {
            final SuperDao<CategoryIssue, String>.Deleter categoryIssueDeleter = _dataController.getCategoryIssueDao().buildDeleter("categoryId", true);
            final SuperDao<CategoryTitle, String>.Deleter categoryTitleDeleter = _dataController.getCategoryTitleDao().buildDeleter("categoryId", true);
            try
            {
                if (categoryIssueDeleter == null || categoryTitleDeleter == null)
                {
                    throw new RuntimeException("Couldn't create the deleter, :(");
                }
                for (Category category : categoryList)
                {
                    categoryIssueDeleter.delete(category.getId());
                    categoryTitleDeleter.delete(category.getId());
                }

                categoryIssueDeleter.commit();
                categoryTitleDeleter.commit();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes through the list path with cleanup enabled, so the stored copy of this issue is deleted
     * and saved again. Returns null for a null issueInfo or when nothing was produced.
     */
    @Nullable
    private Issue updateIssueInDatabase(@NonNull final Title title, @Nullable IssueInfo issueInfo)
    {
        Issue issue = null;
        if (issueInfo != null)
        {
            List<IssueInfo> issueInfoList = new ArrayList<IssueInfo>();
            issueInfoList.add(issueInfo);

            final List<Issue> updatedIssues = updateIssuesInDatabase(title, issueInfoList, true);

            if (!updatedIssues.isEmpty())
            {
                issue = updatedIssues.get(0);
            }
        }
        return issue;
    }

    /**
     * A null or empty list touches nothing in the database and returns a new empty list.
     */
    @NonNull
    private List<Issue> updateIssuesInDatabase(@NonNull Title title, @Nullable List<IssueInfo> issueInfoList, final boolean shouldCleanupIssues)
    {
        List<Issue> issuesToSave;
        if (issueInfoList != null && !issueInfoList.isEmpty())
        {
            /*Transformation of IssueInfo to Issue*/
            final IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(title, issueInfoList);
            issueInfosToIssuesTransformer.transform();

            issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
            final List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();
            final Set<String> skusToUpdate = issueInfosToIssuesTransformer.getSkusToUpdate();
            updateIssues(issueInfoList, shouldCleanupIssues, issuesToSave, sourcesToSave, skusToUpdate);
        }
        else
        {
            issuesToSave = new ArrayList<>();
        }
        return issuesToSave;
    }

    /**
     * Builds a sku-to-price map; items with a null SKU are skipped. A repeated SKU keeps the last
     * price: [A->1.99, A->2.99] gives A the price 2.99. Issues whose SKU is missing from the map
     * keep their current price.
     */
    private void updatePrices(List<ItemData> skuPrices, List<Issue> issuesToUpdate)
    {
        // Convert the List<ItemData> to map (sku -> price)
        Map<String, String> itemsSkuPrice = new HashMap<String, String>();
        for (int i = 0; i < skuPrices.size(); i++)
        {
            ItemData item = skuPrices.get(i);
            if (item != null && item.getSku() != null)
            {
                itemsSkuPrice.put(item.getSku(), item.getPrice());
            }
        }

        if (issuesToUpdate.size() > 0)
        {
            // For each issue retrieve the skus price and set the issue price
            for (Issue issue : issuesToUpdate)
            {
                if (issue != null && issue.getSku() != null)
                {
                    // Get issue price
                    String itemPrice = itemsSkuPrice.get(issue.getSku());
                    if (itemPrice != null)
                    {
                        // Set the issue's price
                        issue.setPrice(itemPrice);
                    }
                }
            }
        }
    }

    /**
     * Runs in a fixed order. Stale sources go first, then (optionally) the stored copies of these
     * issues, then the fresh issues, then their sources. Issues are saved exactly once: inside the
     * price callback when prices arrive, otherwise by the fallback below.
     */
    private void updateIssues(final List<IssueInfo> issueInfoList, final boolean shouldCleanupIssues, final List<Issue> issuesToSave, final List<Source> sourcesToSave, final Set<String> skusToUpdate)
    {
        clearDifferencesForSources(issueInfoList);
        if (shouldCleanupIssues)
        {
            clearDifferencesForIssues(issuesToSave);
        }
        // Also the monitor the calling thread waits on until the price callback signals
        // completion.
        final AtomicBoolean issuesSaved = new AtomicBoolean(false);
        if (skusToUpdate != null && !skusToUpdate.isEmpty())
        {

            final AtomicBoolean pricesAlreadyRetrieved = new AtomicBoolean(false);
            retrievePrice(skusToUpdate, new KioskKitRetrievePriceListener() {
                @Override
                public void onPricesRetrieved(List<ItemData> itemDatas, ConnectionError error)
                {
                    // Prices are applied only on NoError with a non-empty list. Any other outcome
                    // still ends the wait, and the issues are then saved without prices.
                    if(error.getType() == ConnectionError.ConnectionErrorType.NoError && itemDatas != null && !itemDatas.isEmpty())
                    {
                        updatePrices(itemDatas, issuesToSave);
                        saveIssues(issuesToSave);
                        issuesSaved.set(true);
                    }
                    /* Notify that operation is finished*/
                    synchronized (issuesSaved)
                    {
                        // Set inside the lock before notifying. A callback that already ran
                        // synchronously inside retrievePrice is then seen by the check below, and
                        // the wait is skipped.
                        pricesAlreadyRetrieved.set(true);
                        issuesSaved.notifyAll();
                    }
                }
            });

            /* Wait for the price's operation finished*/
            if (!pricesAlreadyRetrieved.get())
            {
                synchronized (issuesSaved)
                {
                    try
                    {
                        issuesSaved.wait();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }



        }
        // Covers three cases: no SKUs to price, a store error, or an empty price list.
        if (!issuesSaved.get())
        {
            /*if no skus or don't get price from store*/
            saveIssues(issuesToSave);
        }
        saveSources(sourcesToSave);

        // After saving, every issue without a sources collection gets an empty "sources" foreign
        // collection assigned, so getForeignSources is no longer null for these issues.
        for (final Issue currentIssue : issuesToSave)
        {
            if(currentIssue.getForeignSources() == null)
            {
                _dataController.getIssueDao().assignEmptyForeignCollection(currentIssue, "sources");
            }
        }
    }

    /**
     * A title already in the database is returned as stored. The fields of t are applied only when
     * no stored title exists.
     */
    protected Title transformTitleInfoToTitle(final TitleInfo t)
    {
        final String titleId = t.getId();
        Title title = getTitleWithId(titleId);
        if(title == null)
        {
            title = Title.getTitleFromTitleInfo(t);
        }
        return title;
    }

    protected List<Title> transformTitleInfoToTitle(final List<TitleInfo> tList)
    {
        List<Title> cList = new ArrayList<Title>();
        if(tList != null && !tList.isEmpty())
        {
            for( TitleInfo t : tList)
            {
                cList.add(transformTitleInfoToTitle(t));
            }
        }
        return cList;
    }

    /**
     * With MULTIPLE_TITLES_SUBSCRIPTIONS, user subscriptions are requested once for the whole
     * application here. Otherwise they are requested per title inside the loop.
     * DONT_REQUEST_USER_SUBSCRIPTIONS disables both.
     */
    @NonNull
    private List<Title> updateTitlesInDatabase(final List<TitleInfo> allTitles)
    {
    	final Set<String> skuSet = new HashSet<String>();
    	if(!DONT_REQUEST_USER_SUBSCRIPTIONS 
    			&& MULTIPLE_TITLES_SUBSCRIPTIONS) {
    		requestApplicationUserSubscriptions();
    	}
    	
        final List<Title> titlesToSave = new ArrayList<Title>();
        for (final TitleInfo titleInfo : allTitles)
        {
            Title title = Title.getTitleFromTitleInfo(titleInfo);
            
            boolean containsSubscription = false;
           
            final List<Product> productsToSave = new ArrayList<Product>();
            // Products are looked up by id first, so a known product is updated in place rather
            // than created again. Every non-empty SKU is collected for the price refresh after the
            // loop.
            for (final ProductInfo productInfo : titleInfo.getProducts())
            {
            	Product parentSubscriptionProduct = getProductWithId(productInfo.getProductId());
            	if (parentSubscriptionProduct == null)
            	{
            		parentSubscriptionProduct = Product.getProductFromProductInfo(productInfo, title);
            	}
            	else
            	{
            		parentSubscriptionProduct.updateProductFromProductInfo(productInfo, title);
            	}
            	
            	if(!TextUtils.isEmpty(parentSubscriptionProduct.getSku()))
            	{
        			skuSet.add(parentSubscriptionProduct.getSku());
        		}            	
            	
            	productsToSave.add(parentSubscriptionProduct);

                if(productInfo.getSubscriptionProducts() != null)
                {
                    for(ProductInfo productInfoSubscription : productInfo.getSubscriptionProducts())
                    {
                        Product subscriptionProduct = getProductWithId(productInfoSubscription.getProductId());
                        if (subscriptionProduct == null)
                        {
                            subscriptionProduct = Product.getProductFromProductInfo(productInfoSubscription, title);
                        }
                        else
                        {
                            subscriptionProduct.updateProductFromProductInfo(productInfoSubscription, title);
                        }
                        if(!TextUtils.isEmpty(subscriptionProduct.getSku()))
                    	{
                			skuSet.add(subscriptionProduct.getSku());
                		}
                        // Each subscription product is linked to the product that lists it as a
                        // subscription.
                        subscriptionProduct.setSubscriptionFamily(parentSubscriptionProduct);
                        productsToSave.add(subscriptionProduct);
                        containsSubscription = true;
                    }
                }
            }
            
            // The title is saved before its products, which are built with a reference to it.
            saveTitle(title);
            saveProducts(productsToSave, true);
            
            // Once subscription products are saved, the title is read back from the database
            // instead of using the instance built from TitleInfo.
            if (containsSubscription)
            {
                title = getTitleWithId(titleInfo.getId());
            }
            titlesToSave.add(title);

        	if(title.getId() != null)
        	{
                if(!UPDATED_ONLY_TITLES)
                {
                    // Issue requests are asynchronous, one per title. Each callback reports either
                    // an issue-list update or NoIssuesError on its own, so listeners can be
                    // notified once per title.
                    requestIssuesForTitleWithId(title.getId(), new KioskKitIssuesListener()
                    {
                        @Override
                        public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error)
                        {
                            if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
                            {
                                if (issues.size() != 0)
                                {
                                    performIssueListUpdated();
                                }
                                else
                                {
                                    performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
                                }
                            }
                            else
                            {
                                performError(error);
                            }
                        }
                    });
                }

				if (!DONT_REQUEST_USER_SUBSCRIPTIONS 
						&& !MULTIPLE_TITLES_SUBSCRIPTIONS) {
					requestUserSubscriptionsForTitleId(title.getId());
				}
        	}
        } 
        
        // Runs after all titles and products of this batch are saved.
        final int nOfDeleteItem = deleteAutoProducts();
        if(LOG_ENABLE)
    	{
            Log.e("KioskKitController", " autoProduct deletion : "+nOfDeleteItem);
    	}
        
        // An empty title list is reported as NoTitlesError, but the price refresh and
        // pending-subscription steps below still run.
        if (allTitles.size() == 0)
        {
            performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoTitlesError));

        }
        else
        {
            performTitlesUpdated();
        }
        // Prices are refreshed once, for the SKUs of every title in the batch.
        KioskKitProductController.getInstance().updatePricesForProducts(_context, skuSet);
        
        // Every pending subscription purchase is sent to the current account as its own connection
        // task. If loading or scheduling throws, all pending purchases are cleared, and any tasks
        // already scheduled still run.
        try {
        	final List<PurchaseData> subscriptionsPurchasing = loadSubscriptionsPurchasing();
        	for (final PurchaseData subscriptionPurchased : subscriptionsPurchasing) {
        		final Runnable task = new Runnable() {
        			    			
        			@Override
        			public void run() {
        				final OnSubscriptionAddedListener onSubscriptionAddedListener = createOnSubscriptionAddedListener(null);
                        _connectionHelper.addSubscriptionToCurrentAccount(subscriptionPurchased.getSubscriptionId(), subscriptionPurchased.getTitleId(), subscriptionPurchased.getReceipJson(), subscriptionPurchased.getSignature(), subscriptionPurchased.getApiVersion(), subscriptionPurchased.isSandboxMode(), onSubscriptionAddedListener);    				
        			}
        		};
        		executeDPConnectionTask(task);
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	clearSuscriptionsPurchasing();
        }
        
        return titlesToSave;
    }

    private void saveTitle(Title title)
    {
        // Title writes are serialized on the data controller instance.
        synchronized (_dataController)
        {
            final SuperDao ado = _dataController.getTitleDao();
            ado.createOrUpdate(title);
        }
    }

    private void saveTitles(List<Title> titles)
    {
        synchronized (_dataController)
        {
            final SuperDao ado = _dataController.getTitleDao();
            ado.createOrUpdate(titles);
        } 
    }

    /**
     * Uses the non-short-circuit &, so every issue and product deletion is attempted even after
     * one fails. The result is true only if all of them succeeded and the title row was removed.
     */
    private boolean deleteTitle(Title toRemove)
    {
        boolean result = true;

        List<Issue> issuesToDelete = toRemove.getIssues();
        for (Issue i : issuesToDelete)
        {
            result = result & deleteIssueAndLinks(i);
        }

        List<Product> ProductsToDelete = toRemove.getProducts();
        for (Product p : ProductsToDelete)
        {
            result = result & deleteProduct(p);

        }

        // ">" binds tighter than "&": this is result & (deletedRows > 0).
        result = result & _dataController.getTitleDao().delete("id", toRemove.getId()) > 0;
        return result;
    }

    @NonNull
    public List<Title> getTitles(final Long limit , final Long offset)
    {
        return _dataController.getTitleDao().fetchAll(limit, offset);
    }

    public List<Title> getTitles()
    {
        return _dataController.getTitleDao().fetchAll();
    }

    public List<Title> getTitlesSortedByName(final boolean ascending) {
        return getTitlesWithConditions(null, ascending);
    }

    @NonNull
    public List<Title> getTitlesWithConditions(@Nullable final HashMap<String, Object> equalConditions, final boolean ascending)
    {
        // Sorted by name. A null map is passed through unchanged to the DAO query.
        return _dataController.getTitleDao().query(equalConditions, "name", ascending, Long.valueOf(-1), Long.valueOf(-1));
    }

    /**
     * Returns the first title with this id, or null for an empty id or no match.
     */
    public Title getTitleWithId(@NonNull final String titleId)
    {
        Title title = null;
        if (!TextUtils.isEmpty(titleId))
        {
            final List<Title> titles = _dataController.getTitleDao().queryEqual("id", titleId);
            if (titles.size() > 0)
            {
                title = titles.get(0);
            }
        }
        return title;
    }

    @NonNull
    public List<Title> getTitlesWithPurchases() {
        return getTitlesWithPurchases(Long.valueOf(-1), Long.valueOf(-1));
    }

    @NonNull
    public List<Title> getTitlesWithPurchases(Long limit, Long offset) {
        HashMap<String, Object> equalCond = new HashMap<String, Object>();
        equalCond.put("acquired", true);
        // Distinct title ids of acquired issues, then the titles with those ids, paged by limit
        // and offset.
        List<String> titleIds = _dataController.getIssueDao().querySelectDistinctRawAnd("titleBundleId", equalCond, null, true);
        List<Title> titles = _dataController.getTitleDao().query("id", titleIds, null, limit, offset);
        return titles;
    }
}
