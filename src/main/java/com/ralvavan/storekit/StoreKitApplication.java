/*
 * Application base class that publishes itself as a process-wide static instance and acts as a
 * registry for store and kiosk factories, the model coordinator and the deep-link handler. The
 * subclass fills the registry in initializeApplication. onCreate runs a fixed sequence: set the
 * instance, initialise AFramework with the subclass's build config class, load the item and banner
 * placeholders, run the subclass setup, register one lifecycle handler, then load the language
 * configuration. It also holds placeholder drawables and tints them with the primary color of a
 * context's theme when a boolean resource enables it.
 */
package com.ralvavan.storekit;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.util.TypedValue;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.KioskKitServiceFactoryInterface;
import com.ralvavan.dp.kioskwidgets.application.configuration.language.LanguagesManager;
import com.ralvavan.dp.kioskwidgets.manager.KioskKitManagerFactoryInterface;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.storekit.controller.R;
import com.ralvavan.storekit.controller.StoreKitControllerFactoryInterface;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitDTOBuilderFactoryInterface;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.lifecycle.StoreKitLifecycleHandler;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;
import com.facebook.drawee.drawable.ForwardingDrawable;

import java.util.Map;

public abstract class StoreKitApplication extends Application {

    /**
     * Assigned in onCreate and read through getInstance(); it stays null until the framework has
     * created this Application.
     */
    protected static StoreKitApplication sInstance;

    // Store Kit
    private StoreModelCoordinatorInterface _storeModelCoordinator;
    private StoreKitControllerFactoryInterface _storeKitControllerFactory;
    private KioskKitManagerFactoryInterface _kioskKitManagerFactory;
    private KioskKitServiceFactoryInterface _kioskKitServiceFactory;
    private StoreKitFragmentFactoryInterface _fragmentFactory;
    private LanguagesManager _kioskLanguages;
    private TaskInfoPushFactory _taskInfoPushFactory;
    private StoreKitStoreElementFactoryInterface _storeKitStoreElementFactory;
    private StoreKitDTOBuilderFactoryInterface _storeKitDTOBuilderFactoryInterface;

    private StoreKitLifecycleHandler _storeKitLifecycleHandler;
    protected StoreKitDeepLinkHandlerInterface _deepLinkHandler;

    protected StoreKitIntentFactoryInterface _intentFactory;

    // Resources
    private ColoredThemeDrawable _bannerPlaceHolderViewColored;
    private Drawable _itemPlaceHolderView;
    private Drawable _squareItemPlaceHolderView;
    private Drawable _roundItemPlaceHolderView;
    private Drawable _bannerPlaceHolderView;

    public static StoreKitApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A repeated onCreate only logs at debug level and then replaces the instance with this
        // object.
        if (sInstance != null) {
            Log.d("StoreKit", "Application.onCreate was called, but StoreKit was already initialized");
        }
        // The instance must be set before initStoreKit, because initStoreKit reaches the setters
        // through getInstance().
        sInstance = this;

        // Init AFramework
        AFramework.init(this, getBuildConfig());

        // Init StoreKit
        initStoreKit();

        // init developer application
        initializeApplication();

        // init lifecycle handler
        registerActivityLifecycleCallbacks(getStoreKitLifecycleHandler());
        // The same lazily created handler is registered for both activity lifecycle events and
        // component callbacks such as configuration and memory events.
        registerComponentCallbacks(getStoreKitLifecycleHandler());

        // init languages
        _kioskLanguages = new LanguagesManager(getApplicationContext());
        _kioskLanguages.loadConfigurationFromFile("com/ralvavan/dp/template/resources/aveappsettings.xml");

    }

    @SuppressLint({"NewApi", "deprecation"})
    private Drawable getDrawableCompat(@DrawableRes int drawableId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(drawableId, getTheme());
        }
        else {
            return getResources().getDrawable(drawableId);
        }
    }

    private void initStoreKit(){
        // These run before initializeApplication, so by the time the subclass code runs the banner
        // wrapper already exists and getBannerPlaceHolderView(Context) works.
        getInstance().setItemPlaceHolderView(getDrawableCompat
                (R.drawable.wait_cover));
        getInstance().setBannerPlaceHolderView(getDrawableCompat
                (R.drawable.placeholder_banner));
    }

    protected abstract void initializeApplication();

    public StoreKitLifecycleHandler getStoreKitLifecycleHandler(){
        // Created lazily on first request, so onCreate and any later caller share one handler.
        if(_storeKitLifecycleHandler == null){
            _storeKitLifecycleHandler = new StoreKitLifecycleHandler();
        }
        return _storeKitLifecycleHandler;
    }

    public StoreModelCoordinatorInterface getStoreModelCoordinator() {
        return _storeModelCoordinator;
    }

    public void setStoreModelCoordinator(StoreModelCoordinatorInterface storeModelService){
        // Set-once: the first non-null value wins. A later call keeps the existing value and only
        // prints a stack trace, without throwing, so the caller carries on. A null argument leaves
        // the slot open for a later call. Every setter down to setDeepLinkHandler follows this
        // pattern.
        if(_storeModelCoordinator == null) {
            _storeModelCoordinator = storeModelService;
        }
        else{
            // The exception is built only so its stack trace shows where the duplicate call came
            // from; it is never thrown.
            new RuntimeException("Service "+_storeModelCoordinator.getClass()+" should be instantiated only once. Think about the right time to instantiate this service.").printStackTrace();
        }
    }

    public StoreKitControllerFactoryInterface getStoreKitControllerFactory() {
        return _storeKitControllerFactory;
    }

    public void setStoreKitControllerFactory(StoreKitControllerFactoryInterface storeKitControllerFactory) {
        if( _storeKitControllerFactory == null) {
            _storeKitControllerFactory = storeKitControllerFactory;
        }
        else{
            new RuntimeException("StoreKit Controller's factory "+_storeKitControllerFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public KioskKitServiceFactoryInterface getKioskKitServiceFactory() {
        return _kioskKitServiceFactory;
    }

    public void setKioskKitServiceFactory(KioskKitServiceFactoryInterface serviceKioskKitServiceFactory) {
        if( _kioskKitServiceFactory == null) {
            _kioskKitServiceFactory = serviceKioskKitServiceFactory;
        }
        else{
            new RuntimeException("KioskKit Service's Factory "+_kioskKitServiceFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public KioskKitManagerFactoryInterface getKioskKitManagerFactory() {
        return _kioskKitManagerFactory;
    }

    public void setKioskKitManagerFactory(KioskKitManagerFactoryInterface serviceKioskKitManagerFactory) {
        if( _kioskKitManagerFactory == null) {
            _kioskKitManagerFactory = serviceKioskKitManagerFactory;
        }
        else{
            new RuntimeException("KioskKit Manager's Factory "+_kioskKitManagerFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitIntentFactoryInterface getIntentFactory() {
        return _intentFactory;
    }

    public void setIntentFactory(StoreKitIntentFactoryInterface intentFactory) {
        // _intentFactory and _deepLinkHandler are protected, so subclasses can also assign them
        // directly, without this check.
        if( _intentFactory == null) {
            _intentFactory = intentFactory;
        }
        else{
            new RuntimeException("Intent factory "+_intentFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitFragmentFactoryInterface getFragmentFactory() {
        return _fragmentFactory;
    }

    public void setFragmentFactory(StoreKitFragmentFactoryInterface fragmentFactory) {
        if( _fragmentFactory == null) {
            _fragmentFactory = fragmentFactory;
        }
        else{
            new RuntimeException("Fragment factory "+_fragmentFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }


    public TaskInfoPushFactory getTaskInfoPushFactory() {
        return _taskInfoPushFactory;
    }

    public void setTaskInfoPushFactory(TaskInfoPushFactory taskInfoPushFactory) {
        if( _taskInfoPushFactory == null) {
            _taskInfoPushFactory = taskInfoPushFactory;
        }
        else{
            new RuntimeException("TaskInfoPush factory  "+_taskInfoPushFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitStoreElementFactoryInterface getStoreKitStoreElementFactory() {
        return _storeKitStoreElementFactory;
    }

    public void setStoreKitStoreElementFactory(StoreKitStoreElementFactoryInterface storeKitStoreElementFactory) {
        if( _storeKitStoreElementFactory == null) {
            _storeKitStoreElementFactory = storeKitStoreElementFactory;
        }
        else{
            new RuntimeException("StoreKitStoreElement factory  "+_storeKitStoreElementFactory.getClass()+" should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        return _deepLinkHandler;
    }

    public void setDeepLinkHandler(StoreKitDeepLinkHandlerInterface deepLinkHandler) {
        if( _deepLinkHandler == null) {
            _deepLinkHandler = deepLinkHandler;
        }
        else {
            new RuntimeException("StoreKit DeepLink handler " + _deepLinkHandler.getClass() + " should be instantiated only once. Think about the right time to instantiate this handler.").printStackTrace();
        }
    }

    /**
     * Its Class object is handed to AFramework.init at the start of onCreate, before any other
     * setup.
     */
    public abstract Class getBuildConfig();

    public Drawable getItemPlaceHolderView() {
        return _itemPlaceHolderView;
    }

    public void setItemPlaceHolderView(Drawable itemPlaceHolderView) {
        this._itemPlaceHolderView = itemPlaceHolderView;
    }

    public Drawable getRoundItemPlaceHolderView() {
        return _roundItemPlaceHolderView;
    }

    public void setRoundItemPlaceHolderView(Drawable roundItemPlaceHolderView) {
        this._roundItemPlaceHolderView = roundItemPlaceHolderView;
    }

    public Drawable getBannerPlaceHolderView() {
        return _bannerPlaceHolderView;
    }

    public void setBannerPlaceHolderView(Drawable bannerPlaceHolderView) {
        _bannerPlaceHolderView = bannerPlaceHolderView;
        // The wrapper receives a new drawable built from the argument's constant state, not the
        // argument itself. The argument must be non-null and must provide a constant state.
        _bannerPlaceHolderViewColored = new ColoredThemeDrawable(_bannerPlaceHolderView.getConstantState().newDrawable());
    }

    public Drawable getSquareItemPlaceHolderView() {
        return _squareItemPlaceHolderView;
    }

    public void setSquareItemPlaceHolderView(Drawable squareItemPlaceHolderView) {
        // A new drawable is stored, built from the argument's constant state; the passed object
        // itself is not kept.
        this._squareItemPlaceHolderView = (squareItemPlaceHolderView.getConstantState().newDrawable());
    }

    public Drawable getBannerPlaceHolderView(Context context) {
        // Every caller gets the same wrapper, and this call recomputes its color from the given
        // context's theme. The color on screen therefore reflects the last context passed.
        _bannerPlaceHolderViewColored.setContext(context);
        return _bannerPlaceHolderViewColored;
    }



    public Drawable colorPlaceHolderDrawable(Context context, @NonNull Drawable drawableToColor){

        // ColorUtils takes alpha on a 0 to 255 scale, so 50 is about 20% opacity. For example, a
        // primary color of 0xFF3F51B5 becomes 0x323F51B5. DST_OVER puts that tint behind the
        // drawable's existing pixels. The drawable passed in is changed and returned as the same
        // object.
        if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
            drawableToColor.setColorFilter(ColorUtils.setAlphaComponent(getPrimaryColor(context), 50), PorterDuff.Mode.DST_OVER);
        }
        return drawableToColor;
    }

    public String getIssueSocialSharingUrl(){
        // Each call looks up the KioskKitController instance with this application as its context.
        return KioskKitController.getInstance(this).getIssueSocialSharingBaseUrl();
    }

    public Map<String, String> getAppSocialSharingUrls(){
        return KioskKitController.getInstance(this).getApplicationSocialSharingUrls();
    }

    /**
     * Inner, non-static class, so getResources() and getPrimaryColor() here resolve to the
     * enclosing Application.
     */
    class ColoredThemeDrawable extends ForwardingDrawable {

        protected int _color;
        protected Context _context;

        public ColoredThemeDrawable(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas) {
            // The wrapped drawable is drawn first, then the whole canvas is filled with _color
            // over it. A translucent theme color therefore tints the banner from above, unlike
            // colorPlaceHolderDrawable, which paints behind.
            super.draw(canvas);
            canvas.drawColor(_color);
        }

        public void setColor(int color) {
            // A color set here lasts only until the next setContext, which overwrites it.
            this._color = color;
        }

        public void setContext(Context context) {
            // Only the application context is stored, but the color is read from the theme of the
            // context passed in.
            this._context = context.getApplicationContext();

            if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
                _color = ColorUtils.setAlphaComponent(getPrimaryColor(context), 50);
            } else {
                // A fully transparent fill leaves the banner unchanged when tinting is disabled.
                _color = Color.TRANSPARENT;
            }
        }
    }

    public int getStoreKitConfigurationFile() {
        return R.xml.default_app_settings;
    }

    private int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed down to the final color. If the
        // theme lacks the attribute, data keeps its default of 0, which is fully transparent.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs after the framework has applied the new configuration, then re-applies the language
        // that _kioskLanguages holds.
        _kioskLanguages.applyApprovedLanguage();
    }

    @Override
    public void onLowMemory() {
        // Both memory callbacks only delegate to the framework; no placeholders or registry
        // entries are released here.
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


}
