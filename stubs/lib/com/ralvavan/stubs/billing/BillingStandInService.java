// Stand-in for the store's billing service (billing v3 host): answers unpaid, so no purchase completes and none is restored.
package com.ralvavan.stubs.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BillingStandInService extends Service {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final IInAppBillingService.Stub _binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		/**
		 * Every SKU asked gets a fixed price taken from its hash, from $0.99 to $9.99.
		 */
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				int units = (sku.hashCode() & 0x7fffffff) % 10;
				Map<String, Object> detail = new HashMap<String, Object>();
				detail.put("productId", sku);
				detail.put("type", type);
				detail.put("price", String.format(Locale.US, "$%d.99", units));
				detail.put("price_amount_micros", units * 1000000L + 990000L);
				detail.put("price_currency_code", "USD");
				detail.put("title", sku);
				detail.put("description", "");
				details.add(new JSONObject(detail).toString());
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		/**
		 * Nothing can be paid here: the buy flow ends as cancelled by the user, with no BUY_INTENT.
		 */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return result;
		}

		// Always returns OK with empty item, data and signature lists, ignoring the type and
		// token, unlike the store, which lists the purchases the user owns.
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
			return result;
		}

		// Always returns 8 (item not owned), whatever the token, unlike the store, which consumes
		// an owned purchase and returns 0.
		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			return RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return _binder;
	}
}
