package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.service.featureditem.interfaces.FeaturedItemServiceInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreElementPagerControllerInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementPagerInterface;
import com.ralvavan.storekit.listener.StoreKitFeaturedItemControllerListener;

import java.util.List;

/**
 * StoreElementPagerController implementation. <br/>
 * Controller to retrieve the list of featured items of a store element pager.
 */
public class StoreElementPagerControllerImpl implements StoreElementPagerControllerInterface {

	private Context _context;
	private FeaturedItemServiceInterface _featuredItemService;

	private StoreElementPagerInterface _storeElementPager;
	private List<FeaturedItem> _featuredItems;
	private StoreKitFeaturedItemControllerListener _storeKitFeaturedItemControllerListener;

	/**
	 * Reset on every load. It lets an error reach the listener only until a result has been
	 * delivered for the current load.
	 */
	private boolean _featuredItemsAlreadyNotified;

	/**
	 * Constructor for the StoreElementPagerController
	 * 
	 * @param context
	 *            Context
	 */
	public StoreElementPagerControllerImpl(Context context) {
		_context = context;
		// The service is taken once, here. StoreKitApplication must already hold the service
		// factory, as set during splash screen initialization.
		_featuredItemService = StoreKitApplication.getInstance().getKioskKitServiceFactory().getFeaturedItemService();
	}

	@Override
	public void loadFeaturedItems(StoreElementPagerInterface storeElementPager, StoreKitFeaturedItemControllerListener storeKitFeaturedItemControllerListener) {
		_storeElementPager = storeElementPager;
		_featuredItemsAlreadyNotified = false;

		// The listener given with each load replaces the one from any earlier load.
		_storeKitFeaturedItemControllerListener = storeKitFeaturedItemControllerListener;

		// The first callback answers from getFeaturedItemsWithKey(). If the key was not requested
		// before, the callback fires requestFeaturedItemsWithKey(), which calls back a second
		// time.
		_featuredItemService.getFeaturedItemsWithKey(storeElementPager.getReference(), this);
	}

	@Override
	public void onRequestFeaturedItemsWithKeyGot(@NonNull List<FeaturedItem> featuredItems, @Nullable ConnectionError error) {

		// Without a listener the callback stops here, so the follow-up request is never fired
		// either.
		if (_storeKitFeaturedItemControllerListener == null) {
			return;
		}

		// If a partial webService error occurs
		if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) {
			// if it is the first time that the error occurs
			if (!_featuredItemsAlreadyNotified) {
				// The listener gets the list passed with the error.
				_storeKitFeaturedItemControllerListener.featuredItemsLoaded(featuredItems, error);
			}
		} else {
			// No error occur, so we memorize the results in a local list
			_featuredItems = featuredItems;

			// know if the first request has already been fired
			boolean alreadyRequested = _featuredItemService.hasFeaturedItemsAlreadyBeenRequested(_storeElementPager.getReference());
			// notify if we received featured items in the cache or if the request has already been fired.
			if ((_featuredItems != null && !_featuredItems.isEmpty()) || alreadyRequested) {
				// An empty first answer is held back while the request has not been fired yet, so
				// the listener does not see an empty list before the request's answer arrives.
				_featuredItemsAlreadyNotified = true;
				_storeKitFeaturedItemControllerListener.featuredItemsLoaded(featuredItems, error);
			}
			// check if the first request has already been done
			if (!alreadyRequested) {
				// If that's the first fire of the request getFeaturedItemsWithKey(), then call requestFeaturedItemsWithKey
				_featuredItemService.requestFeaturedItemsWithKey(_storeElementPager.getReference(), this);
			}
		}
	}
}
