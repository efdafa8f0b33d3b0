package com.ralvavan.storekit.controller.implement;

import android.content.Context;
import android.view.Gravity;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryImpl;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryImpl;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.framework.utils.AQXMLUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryImpl;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.storekit.service.StoreModelCoordinatorImpl;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.ralvavan.utils.StringUtils;

import java.util.Map;

/**
 * Controller used to initialize both KioskKitController and StorekitController. <br/>
 * Instanciate a StorekitController and Initialize the KioskKitController and all services available <br/>
 * The StoreKitController cannot be initialized until the KioskKitController is ready, so the result is dispatched to a <b>StoreKitControllerInitializedListener</b>. <br/>
 *
 * @see KioskKitController
 * @see StoreKitControllerInitializedListener
 */
public class SplashscreenStoreKitController implements OnKioskKitInitializedListener, OnConnectionEstablishedListener {

    protected KioskKitController _kkController;
    /**
     * Keeps the initialized listener informed at most once, even if onConnectionEtablished()
     * arrives again.
     */
    protected boolean _kkConnectionStatusDispatched = false;
    protected StoreKitControllerInitializedListener _initializedListener;
    protected Context _context;

    /**
     * Constructor for the SplashscreenStoreKitController
     *
     * @param context             Context
     * @param initializedListener Be informed of the initialization process
     * @see StoreKitControllerInitializedListener
     */
    public SplashscreenStoreKitController(final Context context, final StoreKitControllerInitializedListener initializedListener) {

        _context = context;
        _initializedListener = initializedListener;

        // The instance is shared, so when it is already initialized nothing below runs: no
        // services are set up, no connection is tested, and this object never calls the
        // initialized listener.
        _kkController = KioskKitController.getInstance(_context);

        // The order matters. initializeServices() stores the factories in StoreKitApplication, and
        // other controllers read them in their constructors. The KioskKit flags are set before the
        // connection is requested.
        if (!_kkController.isKioskKitControllerInitialized()) {
            // Initialize services
            initializeServices();
            initializeKioskKitController();
            initializeConnection();
        }

    }

    /**
     * Initialize all services needed to populate the StoreKit, and stock them on the class  <b>StoreKitApplication</b>. <br/>
     * Use the <b>KioskKitServiceFactory</b> to initialize all services available <br/>
     * Use the <b>KioskKitManagerFactory</b> to initialize all managers available
     * <p/>
     * <i>It's the first method called in the constructor</i>
     *
     * @see StoreKitApplication
     * @see KioskKitServiceFactoryInterface
     */
    protected void initializeServices() {

        KioskKitServiceFactoryInterface kioskKitServiceFactory = new KioskKitServiceFactoryImpl(_context);
        StoreKitApplication.getInstance().setKioskKitServiceFactory(kioskKitServiceFactory);

        KioskKitManagerFactoryInterface kioskKitManagerFactory = new KioskKitManagerFactoryImpl(_context);
        // The managers are wired to the services of the factory just created, so managers and
        // services share one set of services.
        kioskKitManagerFactory.getIssueManager().setIssueService(kioskKitServiceFactory.getIssueService());
        kioskKitManagerFactory.getCategoryManager().setCategoryService(kioskKitServiceFactory.getCategoryService());
        StoreKitApplication.getInstance().setKioskKitManagerFactory(kioskKitManagerFactory);

        StoreModelCoordinatorInterface storeModelCoordinator = new StoreModelCoordinatorImpl(_context);
        StoreKitApplication.getInstance().setStoreModelCoordinator(storeModelCoordinator);

        // Subclasses can override getStoreKitControllerFactoryInterface() to register another
        // controller factory.
        StoreKitApplication.getInstance().setStoreKitControllerFactory(getStoreKitControllerFactoryInterface());


        // Preferences from the configuration file are written before any connection attempt. Code
        // reading them after the splash screen gets the configured values.
        setStoreKitConfigPreferences(_context);

    }

    /**
     * Set the parameters for the KioskKitController <br/>
     * <p/>
     * <i>It's the second method called in the constructor</i>
     *
     * @see KioskKitController
     */
    protected void initializeKioskKitController() {

        // Sets to true to get updated items only
        KioskKitController.UPDATED_ONLY_TITLES = true;

        // Dont_request_user_subscriptions
        KioskKitController.DONT_REQUEST_USER_SUBSCRIPTIONS = true;

    }

    /**
     * Wait for the KioskKitController to be initialized, then connect using the <b>ConnectionHelper</b>. <br/>
     * When the connection attempt ends, the method <b>onConnectionEtablished()</b> will be called <br/>
     * <p/>
     * <i>It's the third method called in the constructor</i>
     *
     * @see ConnectionHelper
     */
    public void initializeConnection() {

        // Only reached when this public method runs with no controller. It then fetches the shared
        // one and reapplies the KioskKit flags before waiting on it.
        if (_kkController == null) {
            _kkController = KioskKitController.getInstance(_context);
            initializeKioskKitController();
        }

        // Registers this object as the callback. onKioskKitInitialized() follows, and only then is
        // the connection tested.
        _kkController.isInitialized(this);

    }

    public StoreKitControllerFactoryInterface getStoreKitControllerFactoryInterface() {
        return new StoreKitControllerFactoryImpl(_context);
    }

    /**
     * The isInitialized value is not checked, so the connection is tested whether or not KioskKit
     * reports success.
     */
    @Override
    public void onKioskKitInitialized(boolean isInitialized) {

        // Test connection
        ConnectionHelper.getInstance(_context).connect(this);

    }

    @Override
    public void onConnectionEtablished(ConnectionError error) {

        // With a null listener nothing is dispatched and the flag stays false. error must be
        // non-null, because its type is read directly.
        if (_initializedListener != null && !_kkConnectionStatusDispatched) {
            _kkConnectionStatusDispatched = true;
            if (ConnectionError.ConnectionErrorType.NoError.equals(error.getType())) {
                _initializedListener.storeKitControllerInitialized();
            } else {
                _initializedListener.storeKitControllerNotInitialized(error);
            }
        }

    }

    /**
     * Set every preference set within the config xml file.
     *
     * @param context Context
     */
    protected void setStoreKitConfigPreferences(Context context) {

        // The type of each value is guessed in a fixed order: boolean, then integer, then float,
        // then string. For example "true" is stored as a boolean, "12" as an int (not a float) and
        // "1.5" as a float.
        Map<String, String> storeKitConfigMap = AQXMLUtils.getMapFromResource(context, StoreKitApplication.getInstance().getStoreKitConfigurationFile());

        for (String key : storeKitConfigMap.keySet()) {

            String value = storeKitConfigMap.get(key);

            if (StringUtils.isBoolean(value)) {
                StoreKitSharedPreferences.setBooleanPref(context, key, Boolean.valueOf(value));
            } else if (StringUtils.isInteger(value)) {
                StoreKitSharedPreferences.setIntPref(context, key, Integer.valueOf(value));
            } else if (StringUtils.isFloat(value)) {
                StoreKitSharedPreferences.setFloatPref(context, key, Float.valueOf(value));
            } else {
                setStoreKitConfigPreferencesWithString(context, key, value);
            }

        }

    }

    /**
     * Set StoreKit config preferences string. <br/>
     * <br/>
     *   <b>NOTE :</b><i>This method deals with specific string syntaxe like "left","right","center"</i><br/>
     * @param context Context
     * @param key     Key
     * @param value   Value
     */
    protected void setStoreKitConfigPreferencesWithString(Context context, String key, String value) {
        // Matching is case-insensitive, so "Left" and "LEFT" also become Gravity.LEFT. "center"
        // maps to CENTER_HORIZONTAL, not CENTER. Any other text is stored unchanged as a string.
        if ("left".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.LEFT);
        } else if ("right".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.RIGHT);
        } else if ("center".equalsIgnoreCase(value)) {
            StoreKitSharedPreferences.setIntPref(context, key, Gravity.CENTER_HORIZONTAL);
        } else {
            StoreKitSharedPreferences.setStringPref(context, key, value);
        }
    }
}
