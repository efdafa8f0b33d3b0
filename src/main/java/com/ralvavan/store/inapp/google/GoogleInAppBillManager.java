/*
 * Adapts a BillingService instance to the InAppManager contract for the Google store. Each request
 * method hands BillingService a listener, then turns the Bundle it gets back into PurchaseData,
 * ItemData or TransactionData objects for the caller's listener. Purchases turn the caller's
 * payload map into a JSON string and map Google response codes onto the manager's own error codes.
 * When items are consumable, a purchase is consumed right after the caller is asked to validate
 * it. Restores follow continuation tokens recursively, gathering transactions until no token
 * remains.
 */
package com.ralvavan.store.inapp.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillManager extends InAppManager {
	
	private static final String LOG_TAG = "GoogleInAppBillManager";
	
	/**
	 * Created and given the context once in the constructor; every purchase, lookup, restore and
	 * consumption goes through this one instance.
	 */
	private BillingService _billingService;
	private Context _context;
	
	public GoogleInAppBillManager(Context context) {
		super(context);
		_context = context;
		_billingService = new BillingService();
		_billingService.setContext(_context);
	}

	@Override
	public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile() {
		return InAppManagerFactory.InAppStoreProfile.GOOGLE;
	}

	@Override
	public boolean isRestoreTransactionsEnabled() {
		return true;
	}

	@Override
	public boolean isItemDataSupported() {
		return true;
	}

	@Override
	public void requestInAppBillingSupported(final InAppBillingSupportedListener inAppBillingSupportedListener) {
		_billingService.checkBillingSupported(new BillingService.BillingSupportedListener() {

			@Override
			public void onBillingSupportedResult(boolean isInappBillingSupported) {
				Log.i(LOG_TAG ,  "onBillingSupported : " + isInappBillingSupported);
				if (inAppBillingSupportedListener != null)
					inAppBillingSupportedListener.onInAppBillingSupported(GoogleInAppBillManager.this, isInappBillingSupported, false);
			}
		});
	}

	@Override
	public void requestPurchase(String skuAndroid, InAppItemType inAppItemType, 
			final HashMap<String, String> developerPayload,
			final InAppBillingPurchaseListener inAppBillingPurchaseListener) {
		Log.w(LOG_TAG, "Google purchase devPayload = " + developerPayload + " " + skuAndroid) ;
		
		// if there is developer payload given, convert it to a JSON string 
		String devPayloadToString = null ;
		// The map becomes a flat JSON object, e.g. a map with issueId=12 gives {"issueId":"12"};
		// with no map the payload stays null.
		if (developerPayload != null)
			devPayloadToString = new JSONObject(developerPayload).toString() ;  
		
		// get the inAppItemType as declare to Google
		String inAppTypeToGoogle = null ;
		// Any item type other than inapp or subs, including null, leaves the type null and falls
		// back to inapp below; the static test SKU is also always sent as inapp, whatever type was
		// asked for.
		if (inAppItemType == InAppItemType.inapp) 
			inAppTypeToGoogle = "inapp" ;
		else if (inAppItemType == InAppItemType.subs) 
			inAppTypeToGoogle = "subs" ;
		// to test purchase, we have to give test sku and inapp type purchase
		if (inAppTypeToGoogle == null || skuAndroid.equals("android.test.purchased")  ) 
			inAppTypeToGoogle = "inapp" ;
		
		// INAPP_IS_CONSUMABLE is passed to the service here and also decides, inside the callback,
		// whether the purchase is consumed.
		boolean result = _billingService.purchase(skuAndroid, inAppTypeToGoogle, devPayloadToString, INAPP_IS_CONSUMABLE, new BillingService.PurchaseListener() {
			
			@Override
			public void onPurchaseResult(Bundle purchaseExtras) {
				// A null bundle is reported as error 0, like an unknown response code.
				// Bundle.getInt returns 0 for a missing key, so a bundle without RESPONSE_CODE
				// takes the success branch.
				if (purchaseExtras != null) {
					// IF NO ERROR WHILE PAYING
					if (purchaseExtras.getInt("RESPONSE_CODE") == 0) {
						Log.d(LOG_TAG, "onPurchaseResponse : " + bundleToString(purchaseExtras) );
						// IF PURCHASE CAN BE VALIDATED
						if (purchaseExtras.containsKey("INAPP_PURCHASE_DATA")) {
							// get receip json and signature of the purchase
							final String receipJson = purchaseExtras.getString("INAPP_PURCHASE_DATA");
							String signature = purchaseExtras.getString("INAPP_DATA_SIGNATURE") ;
							// The receipt's own developerPayload is stored, and
							// payloadFromGoogleReceip gives null if it can't be read. The issue,
							// subscription and title ids come back from the caller's map, not from
							// the receipt, and a missing key gives null.
							PurchaseData purchaseData = new PurchaseData() ;
							// set the purchaseData
							purchaseData.setRequestId("0");
							purchaseData.setReceipJson(receipJson);
							purchaseData.setSignature(signature);
							purchaseData.setPayload(payloadFromGoogleReceip(receipJson));
							purchaseData.setApiVersion(String.valueOf(3));
							//  if needed, set other field to the purchaseData
							if (developerPayload != null) {
								purchaseData.setIssueId(developerPayload.get("issueId"));
								purchaseData.setSubscriptionId(developerPayload.get("subscriptionId"));
								purchaseData.setTitleId(developerPayload.get("titleId"));
							}
							// Validation is requested before consumption starts, so the caller
							// always sees the receipt first.
							if (inAppBillingPurchaseListener != null)
								inAppBillingPurchaseListener.onRequestShouldBeValidated(purchaseData);

							//consume the purchase if needed
							if (InAppManager.INAPP_IS_CONSUMABLE)
							{
								String purchaseToken;
								try {
									// The token is read from the receipt JSON; if it is missing,
									// the exception is printed and the purchase is left
									// unconsumed.
									purchaseToken = new JSONObject(receipJson).getString("purchaseToken");
									consumePurchase(purchaseToken); 
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
						// IF THERE IS NO PURCHASE DATA
						else {
							// A success code without purchase data is reported as error 2 instead
							// of being sent for validation.
							inAppBillingPurchaseListener.onInAppPurchaseError(2, null, false);
						}
					}
					// IF alreadyOwnedUserCase (happen when the product wasn't consummed before)
					else if (purchaseExtras.getInt("RESPONSE_CODE") == 7) {
						// Response 7 maps to error 5 for consumable items and to error 2
						// otherwise, in both cases with no receipt.
						if (InAppManager.INAPP_IS_CONSUMABLE)
							// there is no receip when the user already own the purchasable item
							inAppBillingPurchaseListener.onInAppPurchaseError(5, null, true);
						else
							inAppBillingPurchaseListener.onInAppPurchaseError(2, null, true);
					}
					// if user canceled purchase:
					else if (purchaseExtras.getInt("RESPONSE_CODE") == 1) {
						inAppBillingPurchaseListener.onInAppPurchaseError(3, null, true);
					}
					// if developerError
					else if (purchaseExtras.getInt("RESPONSE_CODE") == 5) {
						inAppBillingPurchaseListener.onInAppPurchaseError(1, null, false);
					}
					// if itemNotAvailable: 
					else if (purchaseExtras.getInt("RESPONSE_CODE") == 4) 
						inAppBillingPurchaseListener.onInAppPurchaseError(4, null, true);
					// others
					else
						inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);

				} else
					inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
			}
		});
		// call the error if command not send well
		if (!result) {
			// A false return from purchase is reported as error 0 and logged.
			inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
			Log.e(LOG_TAG , "can't request purchase,  is in App billing supported ?") ;
		}
		
	}
	
	/**
	 * Asks the service to consume the token. The response code is only logged next to the token,
	 * so a failed consumption reaches no caller.
	 */
	public void consumePurchase(final String purchaseToken) {
		_billingService.consumePurchase(purchaseToken, new BillingService.ConsumePurchaseListener() {
			
			@Override
			public void onConsumePurchaseResult(int responseCode) {
				Log.d(LOG_TAG , "onConsumePurchaseListener : " + purchaseToken);
			}
		});		
	}

	// variable for the method requestItemData
	private final int ITEM_DATA_SKU_NUMBER_LIMIT = 19 ;
	/**
	 * Sends the non-empty SKUs to the service in batches and gathers the in-app and subscription
	 * ItemData into one list. A batch is sent when the index reaches a nonzero multiple of
	 * ITEM_DATA_SKU_NUMBER_LIMIT, or at the last SKU. With 35 SKUs, indices 0 to 19 (20 SKUs) go
	 * first, then indices 20 to 34 (15 SKUs). The listener gets the list once, after the loop has
	 * sent every batch.
	 */
	@Override
	public void requestItemData(Set<String> skus, 
			final InAppBillingItemDatasListener inAppBillingItemDatasListener) {
		
		// create a format list of skus, without empty set
		List<String> skuList = new ArrayList<String>() ;
		// Shared by every batch callback; each appends its in-app items, then its subscription
		// items, so the order follows the batches.
		final List<ItemData> result = new ArrayList<ItemData>();
		for (String sku : skus) 
			if (!TextUtils.isEmpty(sku))
				skuList.add(sku) ;

		
		List<String> truncatedSkuList = new ArrayList<String>() ;
		for (int i = 0 ; i < skuList.size() ; i++) {
			String sku = skuList.get(i) ;
			// add a null item for ach skus which is null 
			if (TextUtils.isEmpty(sku)) {
				result.add(null) ;
			}
			else {			
				truncatedSkuList.add(sku) ;
				// request item data per batch of skus, and for the last batch
				if ((i != 0 && i % ITEM_DATA_SKU_NUMBER_LIMIT == 0 ) || i == skuList.size() - 1) {
					// ask item data  
					_billingService.getInformations(truncatedSkuList, new BillingService.GetInformationsListener() {
						@Override
						public void onGetInformationsResult(Bundle inappResults, Bundle subsResults) {

							// A missing DETAILS_LIST gives a null list, which jsonToItemDataList
							// turns into an empty one.
							List<ItemData> inappItemDatas = jsonToItemDataList(inappResults.getStringArrayList("DETAILS_LIST"));
							List<ItemData> subsItemDatas = jsonToItemDataList(subsResults.getStringArrayList("DETAILS_LIST"));
							
							for (ItemData inappItemData : inappItemDatas) {
								result.add(inappItemData) ;
							}

							for (ItemData subsItemData : subsItemDatas) {
								result.add(subsItemData) ;
							}
						}
					});
					// A fresh list starts the next batch, so the list already handed to the
					// service is left unchanged.
					truncatedSkuList = new ArrayList<String>() ;
				}
			}
		}
		// skus.size() counts empty SKUs too, so the two numbers can differ even when every lookup
		// succeeds.
		Log.w(LOG_TAG, "skus asked : " + skus.size() + ", itemData responded : " + result.size()) ;
		// return the result.
		inAppBillingItemDatasListener.onItemDataReceived(result);


	}
	

	@Override
	public void requestRestoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener) {
		restoreTransactions(inAppBillingRestoreListener, null, null) ;
	}
	

	/**
	 * Fetches one page of owned purchases for token, which is null for the first page. When the
	 * page carries a continuation token, it calls itself with that token and with everything
	 * gathered so far. The listener is told only once, with the combined list, after the last
	 * page. If the service refuses the request on any page, onTransactionsFailed(0, "") is sent
	 * instead and earlier pages are dropped.
	 */
	private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, String token, final List<TransactionData> transactionsAlreadyRestored) {
		
		BillingService.RestorePurchasesListener restorePurchasesListener = 
				new BillingService.RestorePurchasesListener() {
					@Override
					public void onRestorePurchasesResult(Bundle options) {
								Log.d(LOG_TAG, "onRestorePurchaseResult : " + bundleToString(options)) ;
								
								List<TransactionData> transactions = new ArrayList<TransactionData>() ;
								ArrayList<String> skuList = options.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
								ArrayList<String> receipList = options.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
								ArrayList<String> signatureList = options.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
								// put all transaction already restored ( if the function was called recursively ) 
								if (transactionsAlreadyRestored != null)
									transactions.addAll(transactionsAlreadyRestored) ;
								// build a transaction for each restored purchase
								for(int i = 0 ; i < skuList.size() ; i ++) {
										// The three lists are read at the same index, so they must
										// be the same length. The SKU list sets the count, but its
										// values are not stored.
										TransactionData transactionData = new TransactionData() ; 
										transactionData.setReceipJson(receipList.get(i));
										transactionData.setSignature(signatureList.get(i));
										transactionData.setApiVersion(String.valueOf(3)) ;
										transactions.add(transactionData) ;
								}
								
								// get the continuation token to restore again 
								if (options.getString("INAPP_CONTINUATION_TOKEN") != null) {
									// LOOP
									restoreTransactions(inAppBillingRestoreListener, options.getString("INAPP_CONTINUATION_TOKEN"), transactions) ;
								}
								else {
									if (inAppBillingRestoreListener != null)
										inAppBillingRestoreListener.onTransactionsRestored(transactions) ;
								}
					}
				};
		// try to restore the purchases
		boolean result = _billingService.restorePurchases(restorePurchasesListener, token);
		if (!result)
			if (inAppBillingRestoreListener != null)
				inAppBillingRestoreListener.onTransactionsFailed(0, "");
	}
	
	/**
	 * transform a list of item data in json format to a java List<ItemData> 
	 */
	private List<ItemData> jsonToItemDataList(List<String> inappItemData) {
		
		// One try covers the whole loop, so the first entry that fails to parse ends it, and the
		// items parsed before it are returned. A null list gives an empty result, because the
		// loop's NullPointerException is caught too. Each entry needs productId, title,
		// description, price and type; iconUrl is always null.
		ArrayList<ItemData> res = new ArrayList<ItemData>() ;
		
		try {
			// Get an item from the list where skus are in the request
			for (String item : inappItemData) {
				JSONObject jsonObject = new JSONObject(item);
				String sku = jsonObject.getString("productId") ;
				String title = jsonObject.getString("title") ;
				String desc = jsonObject.getString("description") ;
				String price = jsonObject.getString("price") ;
				String iconUrl = null ;
				String type = jsonObject.getString("type") ;
				res.add(new ItemData(sku, title, desc, price, iconUrl, type)) ;
			} 
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "GoogleInAppManager can't parse given JSON string.") ;
		}
		
		return res;
	}

	/**
	 * Appends key:value for each entry with no separator, e.g. Bundle--RESPONSE_CODE:0. Every
	 * value must be non-null, since toString is called on it.
	 */
	private static final String bundleToString(Bundle b) {
		String res = "Bundle--" ;
		for (String key : b.keySet()) {
			Object value = b.get(key);
			res += (key + ":" + value.toString()) ;
		}
		
		return res ;
	}
		
	private static String payloadFromGoogleReceip(String receipJson) {
		
		// Stays null when the receipt is not valid JSON or has no developerPayload, because
		// getString throws in both cases.
		String payload = null;
		try {
			payload = new JSONObject(receipJson).getString("developerPayload");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return payload ;
	}

	/**
	 * No test runs for this store; the method does nothing.
	 */
	@Override
	public void runTest(String receipt, String signature) {
	}

	// consume every purchase returned by a restore request
	private void consumeAllPurchases() {
		// Only the first page is fetched, since the token is null and no continuation is followed.
		// The try sits inside the loop, so a receipt that fails to parse is skipped and the rest
		// are still consumed.
		BillingService.RestorePurchasesListener restorePurchasesListener = 
				new BillingService.RestorePurchasesListener() {
					@Override
					public void onRestorePurchasesResult(Bundle options) {
						ArrayList<String> itemList = options.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (String itemString : itemList) {
							try {
								JSONObject jsonItem = new JSONObject(itemString) ;
								String purchaseToken = jsonItem.getString("purchaseToken");
								consumePurchase(purchaseToken);
								Log.d(LOG_TAG, jsonItem.getString("productId") + " consumed") ;
							} catch (JSONException e) {
								e.printStackTrace();
							} 
						}
					}
				};
		_billingService.restorePurchases(restorePurchasesListener, null);
	}
	
	private void testItemData() {
		// The HashSet drops the repeated entries and leaves 35 SKUs, so with a limit of 19 this
		// sends two batches of 20 and 15. Which SKUs land in which batch depends on the set's
		// iteration order.
		Set<String> skus = new HashSet<String>() ;
		skus.add("android.purchased.test") ;
		skus.add("com.avecomics.test") ;
		skus.add("androtehjkfghjvfld") ;
		skus.add("android.purchased.test") ;
		skus.add("com.ralvavan.managedtest2") ;
		skus.add("com.ralvavan.managedtest2") ;
		skus.add("com.ralvavan.android.testabo4") ;
		skus.add("com.ralvavan.managedtest10");
		skus.add("com.ralvavan.managedtest11");
		skus.add("com.ralvavan.managedtest12");
		skus.add("com.ralvavan.managedtest13");
		skus.add("com.ralvavan.managedtest14");
		skus.add("com.ralvavan.managedtest15");
		skus.add("com.ralvavan.managedtest16");
		skus.add("com.ralvavan.managedtest17");
		skus.add("com.ralvavan.managedtest18");
		skus.add("com.ralvavan.managedtest19");
		skus.add("com.ralvavan.managedtest20");
		skus.add("com.ralvavan.managedtest21");
		skus.add("com.ralvavan.managedtest22");
		skus.add("com.ralvavan.managedtest23");
		skus.add("com.ralvavan.managedtest24");
		skus.add("com.ralvavan.managedtest25");
		skus.add("com.ralvavan.managedtest26");
		skus.add("com.ralvavan.managedtest27");
		skus.add("com.ralvavan.managedtest28");
		skus.add("com.ralvavan.managedtest29");
		skus.add("com.ralvavan.managedtest30");
		skus.add("com.ralvavan.managedtest31");
		skus.add("com.ralvavan.managedtest32");
		skus.add("com.ralvavan.managedtest33");
		skus.add("com.ralvavan.managedtest34");
		skus.add("com.ralvavan.managedtest35");
		skus.add("com.ralvavan.managedtest36");
		skus.add("com.ralvavan.managedtest37");
		skus.add("com.ralvavan.managedtest38");
		skus.add("com.ralvavan.managedtest39");
		
		requestItemData(skus, new InAppBillingItemDatasListener() {
			
			@Override
			public void onItemDataReceived(List<ItemData> itemDatas) {
				Log.d(LOG_TAG, "request item data OK : " + itemDatas.size() + " itemDatas retrieved") ;
			}
		});
	}

}
