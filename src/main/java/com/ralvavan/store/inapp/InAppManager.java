package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Base class for store billing backends. The constructor takes a Context but stores nothing, so
 * subclasses must keep it themselves.
 */
public abstract class InAppManager {
    public InAppManager(Context context) {
    }

    /**
     * Error codes passed as iErrorCode to onInAppPurchaseError.
     */
    public static final int INAPP_ERROR = 0;
    public static final int INAPP_ERROR_DEVELOPPER_ERROR = 1;
    public static final int INAPP_ERROR_ALREADY_PURCHASED = 2;
    public static final int INAPP_ERROR_USER_CANCEL = 3;
    public static final int INAPP_ERROR_SKU_INVALID = 4;
    public static final int INAPP_ERROR_CONSUMABLE_ALREADY_PURCHASED = 5;

    /**
     * Shares the value 0 with INAPP_ERROR, so a bare code cannot tell a restore failure from a
     * generic purchase error.
     */
    public static final int INAPP_RESTORE_FAILED = 0;

    /**
     * Keys for the developerPayload map given to requestPurchase.
     */
    public static final String DEVELOPER_PAYLOAD_ISSUE_ID = "issueId";
    public static final String DEVELOPER_PAYLOAD_TITLE_ID = "titleId";
    public static final String DEVELOPER_PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";

    /**
     * Static and not final, so a change made anywhere applies to every manager in the process.
     */
    public static boolean INAPP_IS_CONSUMABLE = false;

    /**
     * The constants are lowercase, so name() returns exactly "inapp" or "subs"; renaming them
     * changes those strings.
     */
    public enum InAppItemType {
        inapp, subs
    }

    public interface InAppBillingSupportedListener {
        void onInAppBillingSupported(InAppManager inAppManager, boolean inAppSupported, boolean subscriptionSupported);
    }

    public interface InAppBillingItemDatasListener {
        void onItemDataReceived(List<ItemData> itemDatas);
    }

    public interface InAppBillingPurchaseListener {

        boolean onRequestShouldBeValidated(PurchaseData data);

        /**
         * Callback called when the purchase is validated.
         *
         * @param productId  Product id
         * @param hash purchase hash
         */
        void onInAppPurchaseValidated(String productId, String hash);

        /**
         * Callback called on failure
         *
         * @param iErrorCode Error code. One of the INAPP_ERROR static fields of {@link com.ralvavan.store.inapp.InAppManager}.
         * @param sDetailError Error string.
         * @param wasUserCancel Tell if the user cancel the purchase
         */
        void onInAppPurchaseError(int iErrorCode, String sDetailError,
                                  boolean wasUserCancel);

    }

    /**
     * Receives the result of requestRestoreTransactions, either the list of restored transactions
     * or an error code with its detail text.
     */
    public interface InAppBillingRestoreListener {

        void onTransactionsRestored(List<TransactionData> restoredTransactions);

        void onTransactionsFailed(final int iErrorCode, final String sDetailError);
    }

    /**
     * Method which can be used to know if this device support the InApp billing
     *
     * @param billingSupportedListener a {@link com.ralvavan.store.inapp.InAppManager.InAppBillingSupportedListener}
     * to know if In App purchase is supported for this device.
     */
    public abstract void requestInAppBillingSupported(InAppBillingSupportedListener billingSupportedListener);

    public abstract boolean isItemDataSupported();

    /**
     *
     * @return a {@link InAppManagerFactory.InAppStoreProfile} according to this {@link InAppManager}
     */
    public abstract InAppManagerFactory.InAppStoreProfile getInAppStoreProfile();

    public abstract boolean isRestoreTransactionsEnabled();

    /**
     * Must be overrided in your manager in order to run a test
     * @param iTestCode the test code
     * @param sParam a param
     */
    public abstract void runTest(String iTestCode, String sParam);

    /**
     * Must be overrided in order to request the details of the given products.
     *
     * @param skuArray The ids of the products to get the details of
     * @param callBack The {@link InAppBillingItemDatasListener} callback called when operation
     *                 ended.
     */
    public abstract void requestItemData(final Set<String> skuArray, final InAppBillingItemDatasListener callBack);

    /**
     * Request purchase of the product described by its id.
     *
     * @param skuId            Product id
     * @param inAppItemType    item type
     * @param developerPayload developer payload
     * @param billingListener  Listener notified of the purchase result
     */
    public abstract void requestPurchase(final String skuId, final InAppItemType inAppItemType, final HashMap<String, String> developerPayload, final InAppBillingPurchaseListener billingListener);

    /**
     * Request the restore of past subscriptions and sales product
     *
     * @param billingRestoreListener listener notified of the restored transactions or of the failure
     */
    public abstract void requestRestoreTransactions(final InAppBillingRestoreListener billingRestoreListener);

}
