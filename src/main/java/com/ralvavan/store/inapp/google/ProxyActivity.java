package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.utils.ActivityExtraReference;

/**
 * Launches the store's buy intent given in "INTENT_TO_LAUNCH" and hands its result to the
 * BillingService.PurchaseListener kept for this class in ActivityExtraReference.
 */
public class ProxyActivity extends Activity {

	private static final String LOG_TAG = "ProxyActivity";
	private static final int BUY_REQUEST_CODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a re-creation the buy flow is already running.
		if (savedInstanceState == null) {
			PendingIntent buyIntent = getIntent().getParcelableExtra("INTENT_TO_LAUNCH");
			try {
				startIntentSenderForResult(buyIntent.getIntentSender(), BUY_REQUEST_CODE, new Intent(), 0, 0, 0);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Can't launch the buy intent : " + e);
				onActivityResult(BUY_REQUEST_CODE, RESULT_CANCELED, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != BUY_REQUEST_CODE) {
			return;
		}
		Bundle result = new Bundle();
		// Cancelled or without data counts as cancelled by the user (1); a missing code means 0.
		int responseCode = 1;
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			result.putAll(data.getExtras());
			Object code = result.get("RESPONSE_CODE");
			responseCode = code instanceof Number ? ((Number) code).intValue() : 0;
		}
		result.putInt("RESPONSE_CODE", responseCode);
		Object[] extras = ActivityExtraReference.getInstance().getExtras(ProxyActivity.class);
		if (extras != null && extras[0] instanceof BillingService.PurchaseListener) {
			((BillingService.PurchaseListener) extras[0]).onPurchaseResult(result);
		}
		finish();
	}
}
