/*
 * Wraps the Google Play in-app billing binder service (API version 3) so callers can check
 * support, fetch product details, buy, restore and consume items, with each result delivered to a
 * listener. Each public request method builds an ApiRequest and calls runRequest. If the binder is
 * connected, the call runs at once. Otherwise the service is bound and the request waits in a
 * static queue that onServiceConnected drains in order. The binder, package name and queue are
 * static and shared by all instances, and setContext must be called before any request.
 */
package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService extends Service implements ServiceConnection {

    private static final String TAG = "BillingService";

    public static interface BillingSupportedListener {
        public void onBillingSupportedResult(boolean isSupported);
    }

    public static interface ConsumePurchaseListener {
        public void onConsumePurchaseResult(int responseCode);
    }

    public static interface PurchaseListener {
        public void onPurchaseResult(Bundle result);
    }

    public static interface RestorePurchasesListener {
        public void onRestorePurchasesResult(Bundle result);
    }

    public static interface GetInformationsListener {
        public void onGetInformationsResult(Bundle resultInapps, Bundle resultSubs);
    }

    /**
     * Null until onServiceConnected, and null again after a disconnect or a RemoteException;
     * runIfConnected uses it as the only connection test.
     */
    private static IInAppBillingService sInAppBillingService;

    /**
     * Filled by setContext and passed with every billing call; it stays null if setContext was
     * never called.
     */
    private static String sPackageName;
    public static final int API_VERSION = 3;
    /**
     * FIFO of requests waiting for the binder; runPendingRequests drains it from the head.
     */
    private static LinkedList<ApiRequest> sPendingRequests;

    public BillingService() {
        // Each new instance replaces the shared queue with an empty one, so requests queued
        // through an earlier instance are dropped.
        sPendingRequests = new LinkedList<ApiRequest>();
    }

    public void setContext(Context context) {
        // Must run before any request: without a base context getApplicationContext fails, and
        // sPackageName would stay unset for the billing calls.
        attachBaseContext(context);
        sPackageName = getApplicationContext().getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no component can bind to this service; it is driven directly
        // through its public methods instead.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "Billing service connected (" + sPendingRequests.size() +" pending requests)");
        // The binder is stored before the queue is drained so that each queued runIfConnected can
        // succeed.
        sInAppBillingService = IInAppBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w(TAG, "Billing service disconnected");
        sInAppBillingService = null;
    }
    
    public void unbindToIInAppBillingService() {
    	try
        {
    		unbindService(this);
        }
    	catch(IllegalArgumentException e) { } // service not registered anymore
    }

    private boolean bindToIInAppBillingService() {
        try {

            // The BIND action is turned into an explicit intent because recent Android versions
            // reject implicit intents for bindService; a NullPointerException from this step is
            // reported as Google Play being absent.
            Intent billingIntent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(), new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND"));
            // BIND_AUTO_CREATE starts the billing service if needed; a true result only means the
            // connection is pending, and onServiceConnected delivers the binder later.
            boolean bindResult = getApplicationContext().bindService(billingIntent, this, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                return true;
            } else {
                Log.e(TAG, "Could not bind to service.");
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Security exception: " + e);
        } catch (NullPointerException e) {
            Log.e(TAG, "Google Play missing " + e);
        }
        return false;
    }

    private void runPendingRequests() {
        // Tracks the highest startId among requests that ran; every request class here passes -1,
        // so stopSelf below is reached only by requests carrying a startId of zero or more.
        int maxStartId = -1;
        for (;;) {
            ApiRequest nextRequest = sPendingRequests.peek();
            if (nextRequest == null) {
                break;
            }
            // A request is removed only after it ran. If it fails because a RemoteException
            // cleared the binder, it stays at the head, the service is rebound, and draining
            // resumes on the next connection.
            if (nextRequest.runIfConnected()) {
                sPendingRequests.remove();
                if (maxStartId < nextRequest.getStartId()) {
                    maxStartId = nextRequest.getStartId();
                }
            } else {
                bindToIInAppBillingService();
                return;
            }
        }
        if (maxStartId >= 0) {
            Log.i(TAG, "Stopping service, startId: " + maxStartId);
            stopSelf(maxStartId);
        }
    }

    /**
     * Base for one billing call: subclasses put the binder call in run(). Listeners are called
     * synchronously inside it, on the caller's thread or, for queued requests, inside
     * onServiceConnected.
     */
    private abstract class ApiRequest {
        protected final int _startId;
        protected long _requestId;

        public ApiRequest(int startId) {
            _startId = startId;
        }

        public int getStartId() {
            return _startId;
        }

        /**
         * Returns true when the call ran now or was queued behind a successful bind, and false
         * only when the binder is absent and binding failed; true does not mean the billing call
         * itself succeeded.
         */
        public boolean runRequest() {
            if (runIfConnected()) {
                return true;
            }
            if (bindToIInAppBillingService()) {
                // Add to queue for later execution.
                sPendingRequests.add(this);
                return true;
            }
            return false;
        }

        /**
         * Try to execute the request directly. If the service is not connected
         * then the method does nothing and returns false.
         * 
         * @return true if executed the request
         */
        public boolean runIfConnected() {
            if (sInAppBillingService != null) {
                try {
                    _requestId = run();
                    Log.i(TAG, "Request id sent : " + _requestId);
                    return true;
                } catch (RemoteException e) {
                    onRemoteException(e);
                }
            }
            return false;
        }

        /**
         * Clearing the binder makes later requests rebind instead of reusing a dead connection;
         * the request's listener is not called on this path.
         */
        protected void onRemoteException(RemoteException e) {
            Log.w(TAG, "Remote billing service crashed : " + e.getMessage());
            sInAppBillingService = null;
        }

        /**
         * Runs the request against the connected billing service.
         * 
         * @return the value stored and logged as the request id
         */
        protected abstract long run() throws RemoteException;

        protected Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", method);
            request.putInt("API_VERSION", API_VERSION);
            request.putString("PACKAGE_NAME", sPackageName);
            return request;
        }
    }

    /**
     * Each public request method returns the runRequest result, so false means the request was
     * neither run nor queued.
     */
    public boolean checkBillingSupported(BillingSupportedListener billingSupportedListener) {
        return new CheckBillingSupportedRequest(billingSupportedListener).runRequest();
    }

    public boolean consumePurchase(String purchaseToken, ConsumePurchaseListener consumePurchaseListener) {
        return new ConsumePurchaseRequest(purchaseToken, consumePurchaseListener).runRequest();
    }

    public boolean purchase(String productId, String productType, String orderData, boolean isConsumable,
            PurchaseListener purchaseListener) {
        return new PurchaseRequest(productId, productType, orderData, isConsumable, purchaseListener).runRequest();
    }

    public boolean restorePurchases(RestorePurchasesListener restorePurchasesListener, String continuationToken) {
        return new RestorePurchasesRequest(restorePurchasesListener, continuationToken).runRequest();
    }

    public boolean getInformations(List<String> skuList, GetInformationsListener getInformationsListener) {
        return new GetInformationsRequest(skuList, getInformationsListener).runRequest();
    }

    private class CheckBillingSupportedRequest extends ApiRequest {
        protected BillingSupportedListener _billingSupportedListener;

        public CheckBillingSupportedRequest(BillingSupportedListener billingSupportedListener) {
            super(-1); // No startId
            _billingSupportedListener = billingSupportedListener;
        }

        @Override
        protected long run() throws RemoteException {

            // Only the inapp item type is checked; the listener gets true only for response code
            // 0, and the raw code becomes the logged request id.
            int responseCode = sInAppBillingService.isBillingSupported(API_VERSION, sPackageName, "inapp");

            Log.i(TAG, "CheckBillingSupported response code : " + responseCode);
            _billingSupportedListener.onBillingSupportedResult(responseCode == 0);
            return responseCode;
        }
    }

    private class ConsumePurchaseRequest extends ApiRequest {
        protected String _purchaseToken;
        protected ConsumePurchaseListener _consumePurchaseListener;

        public ConsumePurchaseRequest(String purchaseToken, ConsumePurchaseListener consumePurchaseListener) {
            super(-1); // No startId
            _purchaseToken = purchaseToken;
            _consumePurchaseListener = consumePurchaseListener;
        }

        @Override
        protected long run() throws RemoteException {

            // The listener receives the raw response code, including nonzero failures; a
            // RemoteException skips the listener and goes to onRemoteException.
            int responseCode = sInAppBillingService.consumePurchase(API_VERSION, sPackageName, _purchaseToken);
            _consumePurchaseListener.onConsumePurchaseResult(responseCode);

            return responseCode;
        }
    }

    private class PurchaseRequest extends ApiRequest {
        protected final String _productId;
        protected final String _productType;
        protected final String _developerPayload;
        protected final PurchaseListener _purchaseListener;
        protected final boolean _isConsumable;

        public PurchaseRequest(String productId, String productType, String developerPayload, boolean isConsumable,
                PurchaseListener purchaseListener) {
            super(-1); // No startId
            // A null type defaults to inapp, so callers may leave it out for one-time products.
            if (productType == null) {
                productType = "inapp";
            }

            _isConsumable = isConsumable;
            _productId = productId;
            _developerPayload = developerPayload;
            _productType = productType;
            _purchaseListener = purchaseListener;
        }

        @Override
        protected long run() {
            Bundle buyIntentBundle = null;
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", _productId);
            request.putString("ITEM_TYPE", _productType);
            if (_developerPayload != null) {
                request.putString("DEVELOPER_PAYLOAD", _developerPayload);
            }
            try {
                // The RemoteException is caught here rather than thrown, so the binder is not
                // cleared and the request counts as run; buyIntentBundle stays null and the
                // listener below receives null.
                buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION, sPackageName, _productId, _productType, _developerPayload);
            } catch (RemoteException e1) {
                Log.e(TAG, "sInAppBillingService.getBuyIntent error : " + e1.getMessage() );
                e1.printStackTrace();
            }
            
            // For a consumable product, response code 7 makes this method consume the earlier
            // purchase of the same product and then ask for a fresh buy intent.
            if(_isConsumable && buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 7)
            {
            	Log.w("GoogleInAppBillManager", "We have to consume the previous bought transaction, in order to make a new one...");
				try {
					// A null continuation token asks for the first page; the loop below appends
					// each further page while a token keeps coming back.
					Bundle responseInAppRestore = sInAppBillingService.getPurchases(API_VERSION,
							sPackageName, "inapp", null);
					ArrayList<String> skuList = responseInAppRestore.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> receipList = responseInAppRestore.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					
					while (responseInAppRestore.getString("INAPP_CONTINUATION_TOKEN") != null) {
						responseInAppRestore = sInAppBillingService
								.getPurchases(API_VERSION, sPackageName, "inapp",
										responseInAppRestore.getString("INAPP_CONTINUATION_TOKEN"));

						skuList.addAll(responseInAppRestore.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
						receipList.addAll(responseInAppRestore.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
					}
					
					// The item and data lists are parallel, so index i in both refers to the same
					// purchase. Only the first match for _productId is consumed, and the loop
					// stops there whether or not consuming worked.
					for (int i = 0 ; i < skuList.size() ; i++)
					{
						if (skuList.get(i).contentEquals(_productId)) {
							String receip = receipList.get(i);
							// Each data entry is the purchase JSON, whose purchaseToken field
							// identifies what to consume.
							JSONObject receipJSON = new JSONObject(receip);
							String purchaseToken = receipJSON.getString("purchaseToken");
							
							int ret = sInAppBillingService.consumePurchase(API_VERSION, sPackageName, purchaseToken);
							
							// Only on code 0 is a new buy intent requested; otherwise the earlier
							// bundle with code 7 is kept and flows into the checks below.
							if (ret == 0) {
								buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION,
										sPackageName, _productId, _productType, _developerPayload);
				
								Log.w("GoogleInAppBillManager", "... Consume done");
							}
							
							break;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            if (buyIntentBundle != null) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                	
                	// The buy PendingIntent is not launched directly; it is wrapped as an extra in
                	// an intent for ProxyActivity.
                	Intent launchProxyIntent = new Intent(getApplicationContext(), ProxyActivity.class);

					Bundle extras = new Bundle();
					extras.putParcelable("INTENT_TO_LAUNCH", pendingIntent);
					launchProxyIntent.putExtras(extras);
					
					// A unique request code keeps this PendingIntent distinct from earlier ones,
					// since with flags 0 Android reuses a matching PendingIntent along with its
					// old extras.
					PendingIntent proxyIntent = PendingIntent.getActivity(getApplicationContext(), IntentSupport.getUniqueRequestId(), launchProxyIntent, 0);

					ActivityExtraReference activityExtraReference = ActivityExtraReference.getInstance();
					// The listener is stored under ProxyActivity's class key before the launch, so
					// it is in place before the proxy starts.
					activityExtraReference.putExtra(ProxyActivity.class, _purchaseListener);

					try {
						// Exceptions from the launch are only printed, and no listener call is
						// made on this path.
						startIntentSender(proxyIntent.getIntentSender(), null, 0, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
                } else {
                	// Without BUY_INTENT, the listener gets the whole response bundle so it can
                	// read RESPONSE_CODE itself.
                	_purchaseListener.onPurchaseResult(buyIntentBundle);
                    Log.e(TAG, "PurchaseRequest didn't retrieve pendingIntent (pending intent null).");
                }
            } else {
            	_purchaseListener.onPurchaseResult(buyIntentBundle);
                Log.e(TAG, "PurchaseRequest didn't retrieve pendingIntent (response null).");
            }

            // The id falls back to -1 when there is no bundle or the bundle has no REQUEST_ID.
            long requestId = -1;
            if (buyIntentBundle != null) {
                requestId = buyIntentBundle.getLong("REQUEST_ID", -1);
            }
            return requestId;
        }
    }

    private class RestorePurchasesRequest extends ApiRequest {
        protected RestorePurchasesListener _restorePurchasesListener;
        protected String _continuationToken;

        public RestorePurchasesRequest(RestorePurchasesListener restorePurchasesListener, String continuationToken) {
            super(-1); // No startId
            _restorePurchasesListener = restorePurchasesListener;
            _continuationToken = continuationToken;
        }

        @Override
        protected long run() throws RemoteException {

            // Only inapp purchases are fetched, one page per request; the caller pages through
            // results by passing back the continuation token found in the delivered bundle.
            Bundle responseInAppProducts = getPurchases("inapp");

            _restorePurchasesListener.onRestorePurchasesResult(responseInAppProducts);

            return responseInAppProducts.getLong("REQUEST_ID", -1);
        }

        private Bundle getPurchases(String item_type) throws RemoteException {
            Bundle response = sInAppBillingService.getPurchases(API_VERSION, sPackageName, item_type, _continuationToken);

            return response;
        }

    }

    private class GetInformationsRequest extends ApiRequest {
        protected List<String> _skus;
        protected GetInformationsListener _getInformationsListener;

        public GetInformationsRequest(List<String> skus, GetInformationsListener getInformationsListener) {
            super(-1); // No startId
            _getInformationsListener = getInformationsListener;
            _skus = skus;
        }

        @Override
        protected long run() throws RemoteException {

            Bundle skuDetailsQuery = new Bundle();
            // The cast requires the caller to pass an ArrayList; any other List type throws
            // ClassCastException before any binder call.
            skuDetailsQuery.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>) _skus);
            Bundle resultInAppBundle = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "inapp", skuDetailsQuery);
            // The same SKU list is queried as both inapp and subs, and both bundles go to the
            // listener together; -1 is returned because there is no request id.
            Bundle resultSubBundle = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "subs", skuDetailsQuery);

            _getInformationsListener.onGetInformationsResult(resultInAppBundle, resultSubBundle);
            return -1;
        }
    }
}
