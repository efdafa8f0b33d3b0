/*
 * Turns store-model coordinator callbacks into listener notifications, for one store model keyed
 * by string and locale and for a list of store models keyed by string. A single load first reads
 * the model the coordinator already holds and notifies the listener when a model exists or a
 * request was already made. If no request was made yet, it starts one, and the answer comes back
 * through the same callback. A list load starts a fresh request the first time a key is seen and
 * reads held data otherwise. On a connection or session error it falls back once to held data.
 * Both flows write the same _storeModelKey field, which the callbacks read back.
 */
package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.Internet;

import java.util.List;
import java.util.Locale;

public class StoreModelControllerImpl implements StoreModelControllerInterface {

    private Context _context;

    private StoreModelCoordinatorInterface _storeModelCoordinator;

    private StoreModelControllerListener _storeModelControllerListener;

    /**
     * Locale of the last single-model load, reused when the callback queries or requests the
     * coordinator again.
     */
    protected Locale _storeModelLocale;

    /*
     * This boolean is used to call only once the listener with the StoreModel
     * object inside.
     */
    private boolean _storeModelAlreadyNotified;

    /**
     * Key of the most recent load of either kind; each callback uses it to query the coordinator.
     */
    private String _storeModelKey;

    /*
     * This boolean is used to call only once the listener with the StoreModel
     * object inside.
     */
    private boolean _storeModelListAlreadyNeedToBeNotified = true;

    /**
     * Listener for the list flow; unlike the single-model listener, each loadStoreModelList call
     * replaces it.
     */
    private StoreModelControllerListener _storeModelListControllerListener;

    public StoreModelControllerImpl(Context context) {
        _context = context;
        // Each data call goes through this coordinator with this object as callback, so its
        // results arrive in the on...Retrieved methods below.
        _storeModelCoordinator = StoreKitApplication.getInstance().getStoreModelCoordinator();
    }

    @Override
    public void loadStoreModel(@Nullable String storeModelKey, @Nullable StoreModelControllerListener storeModelControllerListener) {
        this.loadStoreModel(storeModelKey, Locale.getDefault(), storeModelControllerListener);
    }

    @Override
    public void loadStoreModel(final String storeModelKey, final Locale storeModelLocale, final StoreModelControllerListener storeModelControllerListener) {
        _storeModelLocale = storeModelLocale;
        // Cleared on each load so that an error can still be reported for this load until a
        // success notification has been sent.
        _storeModelAlreadyNotified = false;

        // The first non-null listener is kept for the life of this object; listeners passed by
        // later calls are ignored.
        if (_storeModelControllerListener == null) {
            _storeModelControllerListener = storeModelControllerListener;
        }

        _storeModelKey = storeModelKey;
        _storeModelCoordinator.getStoreModelWithKeyAndLocale(storeModelKey, storeModelLocale, true, this);
    }

    @Override
    public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError) {

        // Without a listener the result is dropped and no follow-up request is made.
        if (_storeModelControllerListener != null) {
            if (connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                // Example: first callback with a null model and no earlier request, so nothing is
                // notified and a request is started; the next callback has alreadyRequested true,
                // so the listener gets the fetched model, even if it is null.
                boolean alreadyRequested = _storeModelCoordinator.hasStoreModelWithKeyAlreadyBeenRequested(_storeModelKey, _storeModelLocale);
                if (storeModel != null || alreadyRequested) {
                    // Do not call this listener the second time.
                    _storeModelAlreadyNotified = true;

                    _storeModelControllerListener.storeModelLoaded(storeModel, connectionError);
                }
                // The request's answer re-enters this method through the coordinator callback.
                if (!alreadyRequested) {
                    _storeModelCoordinator.requestStoreModelWithKeyAndLocale(_storeModelKey, _storeModelLocale, this);
                }
            } else {
                /*
                 * Do that only if we haven't already notified. If not, the
                 * listener would be called twice.
                 */
                if (!_storeModelAlreadyNotified) {
                    _storeModelControllerListener.storeModelLoaded(storeModel, connectionError);
                }
            }
        }
    }

    @Override
    public void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError) {
    }

    @Override
    public void loadStoreModelList(String storeModelKey, StoreModelControllerListener storeModelControllerListener) {
        // Re-arms the one-time fallback for each new list load.
        _storeModelListAlreadyNeedToBeNotified = true;
        _storeModelKey = storeModelKey;
        _storeModelListControllerListener = storeModelControllerListener;

        boolean alreadyRequested = _storeModelCoordinator.hasStoreModelListWithKeyAlreadyBeenRequested(_storeModelKey);

        if (!alreadyRequested) {
            // on init, if the element wasn't requested, we refresh everything
            // whatever happens
            _storeModelCoordinator.requestStoreModelListWithKey(_storeModelKey, this);
        } else {
            // if already requested, we just get the existing data without
            // refreshing it.
            _storeModelCoordinator.getStoreModelListWithKey(storeModelKey, false, this);
        }
    }

    @Override
    public void onStoreModelListRetrieved(List<StoreModel> storeModels, ConnectionError connectionError) {

        // A result that arrives before any list listener is set is ignored.
        if (_storeModelListControllerListener != null) {
            if (connectionError == null || connectionError.getType() == ConnectionError.ConnectionErrorType.NoError) {
                // Cleared so that a later error goes to storeModelErrorLoaded instead of falling
                // back again.
                _storeModelListAlreadyNeedToBeNotified = false;
                _storeModelListControllerListener.storeModelListWithKeyLoaded(storeModels, connectionError);
            } else {
                // The fallback is chosen for errors of type NoConnectionError or NoSessionError.
                boolean showAlreadySubscribed = connectionError == null && !Internet.checkInternetConnection(_context);
                showAlreadySubscribed |= (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError);
                showAlreadySubscribed |= (connectionError != null && connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError);

                boolean alreadyRequested = _storeModelCoordinator.hasStoreModelListWithKeyAlreadyBeenRequested(_storeModelKey);

                // On a connection or session error, fall back once to the
                // existing data instead of reporting the error.
                if (showAlreadySubscribed && _storeModelListAlreadyNeedToBeNotified && !alreadyRequested) {
                    // Cleared before re-querying, so if this read also fails, the error is
                    // reported instead of looping.
                    _storeModelListAlreadyNeedToBeNotified = false;
                    _storeModelCoordinator.getStoreModelListWithKey(_storeModelKey, false, this);
                } else {
                    // Any other error, or an error after the fallback was used or after the key
                    // was requested, goes to the listener.
                    _storeModelListControllerListener.storeModelErrorLoaded(connectionError);
                }
            }
        }
    }

    @Override
    public void onStoreModelListPersisted(List<StoreModel> storeModels, ConnectionError connectionError) {
    }

}
