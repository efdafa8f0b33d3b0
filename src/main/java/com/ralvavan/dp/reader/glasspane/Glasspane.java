package com.ralvavan.dp.reader.glasspane;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.events.glasspane.ShowHideGlasspanebarEvent;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.square.BusProvider;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * View managing overlay UI such as browsebar, menubar, ...
 * It is responsible for managing effects (such as fade in, fade out...) and the
 * set of "bars" composing its UI.
 */
@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager
{
    public static final String LOG_TAG = "Glasspane";

    /**
     * Class names of the bars loaded by default.
     */
    public static String[] defaultBars = { ToolbarBar.class.getName(), AnnotationBar.class.getName(), DocumentThumbnailsBrowserBar.class.getName(), DetectorBar.class.getName(), NavigationBar.class.getName(), SettingsBar.class.getName(), HelpBar.class.getName(), SideToolbarBar.class.getName(), ReflowNextGenBar.class.getName() };
    // each bar maintained in a structured form (group of features)
    protected List<GlasspaneBar> _currentBars = new ArrayList<>();
    // ID of current group
    protected int _currentGroupID = -1;
    /**
     * The group that is desired by the user and/or application.
     * This is the group that should be displayed when possible. (see group animations).
     */
    protected int _desiredGroupID = -1;
    // used for group animations
    protected int _tempGroupID = -1;

    @Nullable
    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    /** MenuBar description from issue model */
    public MenuBarDescription _menuBarDescription;

    /** BrowseBar description from issue model */
    public BrowseBarDescription _browseBarDescription;

    SparseArray<GlasspaneBar> getBarByFeatureID_cache = new SparseArray<>();

    public Glasspane(@NonNull Context context, @NonNull String readableIdentifier, @NonNull AVEDocument aveDocument, @NonNull ReaderView readerView, @NonNull String[] glasspaneBars) {
        super(context);

        initializeGlasspane(context, readableIdentifier, aveDocument, null, readerView, glasspaneBars);
    }

    public Glasspane(@NonNull Context context, @NonNull String readableIdentifier, @NonNull AVEDocument aveDocument, @Nullable List<Reader> listOfValidReaders, @NonNull ReaderView readerView, @NonNull String[] glasspaneBars) {
        super(context);

        initializeGlasspane(context, readableIdentifier, aveDocument, listOfValidReaders, readerView, glasspaneBars);
    }

    /**
     * The accent or vibrant colors are the html "accent" of the menu colors.
     * It corresponds to the "background color" mixed at 50% with the browsebar color
     */
    private int _contentAccent;
    private int _contentVibrant;
    private int _minSlidingPanelSizePx;
    private Drawable _contentBackground;

    public int getContentVibrantColor() {
        return _contentVibrant;
    }

    public int getContentAccentColor() {
        return _contentAccent;
    }

    @NonNull
    public Drawable getContentPanelBackground() {
        return _contentBackground;
    }

    /**
     * Initialize a Glasspane.
     * @param context
     * @param aveDocument AVE library
     * @param glasspaneBars List of bars to include in glasspane
     */
    private void initializeGlasspane(@NonNull Context context, @NonNull String readableIdentifier, @NonNull AVEDocument aveDocument, @Nullable List<Reader> listOfValidReaders, @NonNull ReaderView readerView, @NonNull String[] glasspaneBars)
    {
        // Both descriptions are dereferenced without a null check, so the document must provide a
        // best layout with a browse bar and a menu bar.
        _browseBarDescription = aveDocument.getBestLayout(context).getBrowseBar();
        _menuBarDescription = aveDocument.getMenuBar();

        ArgbEvaluator blender = new ArgbEvaluator();
        // Blends the two bar background colors halfway, channel by channel, into the accent color
        // used for the content panel.
        _contentAccent = (int) blender.evaluate(0.5f, _menuBarDescription.getBackgroundColor(), _browseBarDescription.getBackgroundColor());
        _contentVibrant = AQColorUtils.getVibrantColorFromBackground(_contentAccent);
        _minSlidingPanelSizePx = getResources().getDimensionPixelSize(R.dimen.min_sliding_panel_size_px);

        // get the background color to display in contentPanel
        int colorDarkening = _contentAccent & 0x00ffffff;
        // A translucent bar takes its color with the alpha byte forced to 0x6c, e.g. 0xFF336699
        // becomes 0x6C336699; an opaque bar uses its background color as is.
        @ColorInt int toolbarColor = (_menuBarDescription.isTranslucent()) ? (0x6c << (3 * 8)) | (_menuBarDescription.getColor() & 0x00ffffff) : _menuBarDescription.getBackgroundColor();
        @ColorInt int browseBarColor = (_browseBarDescription.isTranslucent()) ? (0x6c << (3 * 8)) | (_browseBarDescription.getColor() & 0x00ffffff) : _browseBarDescription.getBackgroundColor();
        // When the menu bar position is 1 and the browse bar position is 0, the toolbar color goes
        // at the top of the gradient; otherwise the browse bar color does.
        boolean invertColors = _menuBarDescription.getPosition() == 1 && _browseBarDescription.getPosition() == 0;
        @ColorInt int startColor = (invertColors) ? toolbarColor : browseBarColor;
        // the middle one is the accent color.
        // if the two bars are translucent, then we darken it.
        @ColorInt int middleColor = (_menuBarDescription.isTranslucent() && _browseBarDescription.isTranslucent()) ? 0x9c << (3 * 8) | colorDarkening : _contentAccent;
        @ColorInt int endColor = (invertColors) ? browseBarColor : toolbarColor;
        // Three-stop vertical gradient: top bar color, accent in the middle, bottom bar color.
        _contentBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, middleColor, endColor});


        // Window bar colors can only be set from Lollipop on. The context must be an Activity, or
        // the casts below throw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // get the status bar color
            @ColorInt int statusBarColor = (AQColorUtils.isOpaque(startColor)) ? AQColorUtils.scaleLuminosity(startColor, 0.8f) : (0xd8 << (8 * 3)) | (startColor & 0x00ffffff);
            // get the navigation bar color
            @ColorInt int navigationBarColor = (AQColorUtils.isOpaque(endColor)) ? AQColorUtils.scaleLuminosity(endColor, 0.8f) : ((0xd8 << (8 * 3)) | (endColor & 0x00ffffff));
            ((Activity) getContext()).getWindow().setStatusBarColor(statusBarColor);
            ((Activity) getContext()).getWindow().setNavigationBarColor(navigationBarColor);
        }



        /*
        Using introspection we can dynamically load all bars at runtime without having
        to code something bar-specific. How does introspection work? Let's consider this scenario :

        1) I pass a list of bar classnames to the Glasspane view.
        2) Glasspane try and loads those classes using Class.forName(...)
        3) Glasspane tries loading a class that inherit from GlasspaneBar using getConstructor(Glasspane.class)
            => if the class doesn't have a constructor taking a Glasspane, an exception is thrown and the bar is skipped.
        4) Once the bar has been created, Glasspane inserts it to the current bars and add its associated view to the
            glasspanelayoutview.
        */

        for(String barName : glasspaneBars)
        {
            // Any failure (unknown class, no public constructor taking a Glasspane, not a
            // GlasspaneBar, initView throwing) skips that bar only. The order of glasspaneBars
            // sets the order of _currentBars, and every first-match lookup below depends on that
            // order.
            try{
                Class<?> barClass = Class.forName(barName);
                Constructor<?> constructor = barClass.getConstructor(new Class[]{ Glasspane.class });
                GlasspaneBar bar = (GlasspaneBar)constructor.newInstance(this);
                View view = bar.initView(context, readableIdentifier, aveDocument, listOfValidReaders, readerView);
                // The bar is added only after initView returns, so a bar whose view fails to build
                // is never registered.
                _currentBars.add(bar);
                addConfiguredView(view);
            }catch (Exception ex) { ex.printStackTrace(); }
        }

        // add that class to the list of OnGlasspaneChangeRequest objects
        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);

        // Group 20 is used first when the document has a side toolbar description, group 0
        // otherwise.
        int initialGroup = (aveDocument.getSideToolbarDescription() != null) ? 20 : 0;

        // Called while the glasspane is still GONE and before the fade animations exist, so the
        // group switch happens without animation.
        setCurrentGroup(initialGroup);

        // Feature code -1 asks every bar with a non-zero feature code to hide.
        hideAllFeatures();

        // Creates the fade animations; showing or hiding with animation must not happen before
        // this.
        onBarsReady();
    }

    @Override
    public void dispatchFadeIn(boolean start)
    {
        super.dispatchFadeIn(start);
        for (GlasspaneBar b : _currentBars)
            b.onFadeIn(start);

        // System bars are shown again only when the default group 0 is current; other groups keep
        // the immersive mode.
        if (_currentGroupID == 0)
            requestSystemUIVisibility(true);
    }

    @Override
    public void dispatchFadeOut(boolean start)
    {
        super.dispatchFadeOut(start);
        for (GlasspaneBar b : _currentBars)
            b.onFadeOut(start);

        // Hiding the glasspane always hides the system bars, at both start and end of the fade.
        requestSystemUIVisibility(false);
    }

    /**
     * Each bar has the opportunity to process the new document position and update its
     * user interface. BE CAREFUL. This method is called extremely often=> do not a perform a
     * long running operation here.
     * @param newArticleIndexWrtLastOpenIssue
     * @param newPageIndexWrtLastOpenedArticle
     */
    public void dispatchNewDocumentPosition(int newArticleIndexWrtLastOpenIssue, int newPageIndexWrtLastOpenedArticle)
    {
        for (GlasspaneBar b : _currentBars)
            b.onNewDocumentPosition(newArticleIndexWrtLastOpenIssue, newPageIndexWrtLastOpenedArticle);
    }

    /**
     * Each bar has the opportunity to process feature request and update its
     * user interface.
     */
    public void dispatchFeatureRequest(int featureCode, boolean show, boolean withAnimation, @Nullable Object data)
    {
        for (GlasspaneBar b : _currentBars)
            b.onFeatureRequest(featureCode, show, withAnimation, data);
    }

    public void dispatchCleanUp()
    {
        for (GlasspaneBar b : _currentBars)
            b.cleanUp();
        DispatchListenersManager.getInstance().removeListener(OnGlasspaneChangeRequest.class, this);
    }

    /**
     * Glasspane is really VERY ASYNC (because of the animations).
     * So this function is there to make sure that the only thing
     * the user can see is the main glasspane view (ONCE THE ANIMATION
     * ENDED)
     */
    public void hideAllFeatures()
    {
        // Passes animation true; bars see feature -1 and hide, and no show/hide event is posted
        // because the code is not positive.
        dispatchFeatureRequest(-1, false, true, null);
    }

    @Override
    public void requestFeatureVisibility(int featureCode, boolean show, boolean withAnimation, @Nullable Object data)
    {
        dispatchFeatureRequest(featureCode, show, withAnimation, data);
    }

    @Override
    public void requestToggleFeatureWithAnimation(int featureCode, @Nullable Object data)
    {
        // The state is read before hiding everything, since the hide would otherwise change it. An
        // unknown feature code reads as true, so the request becomes a hide.
        boolean featureVisibility = ! getFeatureBarState(featureCode);

        hideAllFeatures();
        dispatchFeatureRequest(featureCode, featureVisibility, true, data);
    }

    @Override
    public void requestDesiredGroup(int groupCode){
        setDesiredGroup(groupCode);
    }

    /**
     * Return the view state of the bar associated with the specified feature code.
     * If no bar matches that code, then return true.
     */
    private boolean getFeatureBarState(int featureCode)
    {
        boolean res = true;

        for (GlasspaneBar b : _currentBars)
        {
            if (b._featureCode == featureCode)
            {
                // The first bar with a matching code wins.
                res = b.getBarState();
                break;
            }
        }

        return res;
    }

    /**
     * Return the bar associated with the specified feature code.
     * If no bar matches that code, then return null.
     */
    public GlasspaneBar getFeatureBar(int featureCode)
    {
        GlasspaneBar result = null;

        for (GlasspaneBar b : _currentBars)
        {
            if (b._featureCode == featureCode)
            {
                result = b;
                break;
            }
        }

        return result;
    }

    /**
     * This is a VERY important method. It is responsible for showing /
     * hiding the glasspane using animations and being safe (i.e not setting a bar to GONE
     * before animation end).
     */
    @Override
    public void toggleVisibilityWithAnimation()
    {
        // does nothing if the menu is always visible
        if (getMenuBarDescription().isAlwaysVisible())
            return;

        // if the _desired group ID is not set, behave normally and use the groups.
        if (_desiredGroupID == -1)
        {
            // show the bars of the default group (and activated features attached to it),
            // hide the deactivated features
            for (GlasspaneBar b : _currentBars)
            {
                // A bar is shown when it belongs to group 0, or when group 0 is one of its
                // supplementary groups and its feature is explicitly activated. A feature
                // explicitly deactivated is hidden; bars whose flag is null and that are not in
                // group 0 are left as they are.
                if ((b._groupCode == 0
                        || (b._groupCodesSup != null && b._groupCodesSup.contains(0) && b._featureActivated != null && b._featureActivated))
                        && b.getView().getVisibility() != VISIBLE)
                    b.getView().setVisibility(VISIBLE);
                else if (b._featureActivated != null && b._featureActivated == false && b.getView().getVisibility() != GONE)
                    b.getView().setVisibility(GONE);
            }



            // set the glasspane visible (the ANIMATION takes care of waiting)
            super.toggleVisibilityWithAnimation();
        } else {
            // else we have this neat trick where we will animate from the _currentGroupID to the _desiredGroupID.
            int newGroupID = (_currentGroupID != _desiredGroupID) ? _desiredGroupID : 0;
            // With a desired group set, each toggle alternates between the desired group and group
            // 0.
            startGroupAnimation(newGroupID);
        }
    }

    public void toggleActivatedFeaturesVisibility()
    {
        int groupID = 0;
        for (GlasspaneBar gb : _currentBars)
        {
            // The first activated bar in list order decides the group.
            if(gb._featureActivated != null && gb._featureActivated){
                groupID = gb._groupCode;
                break;
            }
        }

        // Nothing happens when no activated bar is found (0), when the found bar has group -1, or
        // when that group is already current.
        if(groupID != 0 && groupID != -1 && groupID != _currentGroupID)
            setDesiredGroup(groupID);
    }


    /**
     * Set the group that the user/application desires. If an animation / operation is already underway,
     * the desired group will be set after the animation. Passing 0 as desired group
     * clears the desired group.
     */
    public void setDesiredGroup(int groupID)
    {
        if(_desiredGroupID != groupID){
            // 0 is stored as -1, so passing 0 again when nothing is desired still compares unequal
            // and starts another animation toward -1, which setCurrentGroup stores as 0.
            _desiredGroupID = (groupID == 0) ? -1 : groupID;
            startGroupAnimation(_desiredGroupID);

            // Entering a non-default group hides the system bars.
            if(groupID != 0)
                requestSystemUIVisibility(false);

        }else
            setVisibilityToActivatedFeatures();
    }

    /**
     * If no group is desired yet, the group of the first activated feature becomes the desired group.
     * Otherwise nothing is done.
     */
    public void setDesiredGroupActivatedInsteadOfNoneGroup() {
        // Does nothing once a desired group exists, even if another feature has been activated
        // since.
        if (_desiredGroupID == -1) {
            int groupID = -1;
            for (GlasspaneBar gb : _currentBars) {
                if(gb._featureActivated != null && gb._featureActivated)
                {
                    groupID = gb._groupCode;
                    break;
                }
            }
            if(groupID != -1)
                setDesiredGroup(groupID);
        }else
            return;
    }

    /**
     * If the current glasspane has a group activated, then it has the precedence on the
     * current group. Else, we display the current group.
     */
    public void setDesiredGroupActivatedOrNoneGroup()
    {
        int groupID = -1;
        for (GlasspaneBar gb : _currentBars) {
            if(gb._featureActivated != null && gb._featureActivated)
            {
                groupID = gb._groupCode;
                break;
            }
        }

        // Passing -1 when no feature is activated clears the desired group, the same as passing 0.
        setDesiredGroup(groupID);
    }

    /**
     * If a feature is already activated, disable it
     */
    public void disableAllFeatures()
    {
        for (GlasspaneBar gb : _currentBars) {
            if(gb._featureActivated != null && gb._featureActivated)
                gb.disableFeature();
        }
    }
    /**
     * Disable the features whose code is in the list of features to disable
     */
    public void disableFeatures(List<Integer> featuresToDisable)
    {
        for (GlasspaneBar gb : _currentBars)
        {
            if(featuresToDisable.contains(gb._featureCode))
                gb.disableFeature();
        }
    }

    public void setVisibilityOfFeatures(List<Integer> featuresToSetInvisible, boolean visibility)
    {
        for (GlasspaneBar gb : _currentBars)
        {
            // visibility true means VISIBLE, false means GONE; feature codes not in the list are
            // untouched.
            if(featuresToSetInvisible.contains(gb._featureCode))
                gb.getView().setVisibility((visibility)?VISIBLE:GONE);

        }
    }

    /**
     * Start an animation between current group and desired group.
     * One important thing to note is that group animation here is synonymous with fade animation.
     *
     * the principle here is to set the desired group as the temp group, start fadeout up there,
     * and then in animation end, put back the desired group when animation end.
     */
    private void startGroupAnimation(int toGroupID)
    {
        // While visible, the switch is deferred: the target is kept in _tempGroupID and applied in
        // onAnimationEnd after the fade out. While hidden, the group is switched at once and then
        // faded in.
        if (getVisibility() == VISIBLE)
        {
            _tempGroupID = toGroupID;
            setVisibilityWithAnimation(false);
        } else {
            setCurrentGroup(toGroupID);
            setVisibilityWithAnimation(true);
            // Insets depend on the current group, so they are requested again after the switch.
            refitWindows();
        }
    }

    /**
     * Set the current group to groupID.
     * Cause each bar to change its feature according to its own logic.
     */
    private void setCurrentGroup(int groupID)
    {
        if (_currentGroupID != groupID) {
            // -1 is stored as 0, but the bar tests below compare against the argument as passed.
            _currentGroupID = (groupID == -1) ? 0 : groupID;

            for (GlasspaneBar b : _currentBars) {
                // if visible
                if (((b._groupCode == groupID) && (b._featureActivated == null || b._featureActivated))
                        || ((b._groupCodesSup != null) && (b._groupCodesSup.contains(groupID)) && (b._featureActivated != null && b._featureActivated))) {
                    b.getView().setVisibility(VISIBLE);
                } else {
                    b.getView().setVisibility(GONE);
                }

                // Bars shown through a supplementary group get onChangeFeature(false); bars whose
                // own group matches get true, whether shown or not.
                if ((b._groupCodesSup != null) && (b._groupCodesSup.contains(groupID)) && (b._featureActivated != null && b._featureActivated))
                    b.onChangeFeature(false);
                else if (b._groupCode == groupID)
                    b.onChangeFeature(true);
            }
        }else
        {
            // Same group: only the explicitly activated or deactivated features are re-applied;
            // bars with a null flag are untouched.
            setVisibilityToActivatedFeatures();
        }
    }

    /**
     * Set the visibility to all Activated Features
     * (This should be done only if the current glasspane is not yet displayed, using the currentGroup).
     */
    private void setVisibilityToActivatedFeatures()
    {
        for (GlasspaneBar b : _currentBars)
        {
            if(b._featureActivated != null)
            {
                if(b._featureActivated && b.getView().getVisibility() != VISIBLE)
                    b.getView().setVisibility(VISIBLE);
                else if(!b._featureActivated && b.getView().getVisibility() != GONE)
                    b.getView().setVisibility(GONE);
            }
        }
    }

    public int getCurrentGroup()
    {
        return _currentGroupID;
    }

    public int getDesiredGroupID()
    {
        return _desiredGroupID;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        super.onAnimationEnd(animation);

        // Runs after super.onAnimationEnd has set the view GONE, so restoreTempGroup sees it
        // hidden and can fade it back in.
        if (animation == _fadeOut)
        {
            if(_tempGroupID == -1)
            {
                // A plain fade out with no pending group returns to group 0 and stays hidden.
                if(_currentGroupID != 0)
                    setCurrentGroup(0);
                else
                    restoreTempGroup();

            }else
                restoreTempGroup();
        }

        // Padding in onApplyWindowInsets follows the current group, so insets are re-requested
        // after every fade.
        refitWindows();
    }

    @NonNull
    private List<Integer> getActivatedFeatures()
    {
        List<Integer> activatedFeatures = new ArrayList<>();
        for (GlasspaneBar gb : _currentBars) {
            if(gb._featureActivated != null && gb._featureActivated)
            {
                activatedFeatures.add(gb._groupCode);
            }
        }

        return  activatedFeatures;
    }


    private void restoreTempGroup()
    {
        setCurrentGroup(_tempGroupID);

        // If there is a tempGroupID we need to display we do it.
        if (_tempGroupID != -1 && getVisibility() != VISIBLE)
        {
            // Fades in only when a pending group was recorded; a reset to -1 leaves the glasspane
            // hidden.
            setVisibilityWithAnimation(true);
        }

        // Cleared last, since both calls above read it.
        _tempGroupID = -1;
    }

    @Nullable
    public GlasspaneBar getBarByFeatureID(int featureID)
    {
        int indexOfCachedBar = getBarByFeatureID_cache.indexOfKey(featureID);
        if(indexOfCachedBar <= 0){
            for (GlasspaneBar b : _currentBars) {
                if (b._featureCode == featureID) {
                    // Found bars are cached by feature ID; a miss is not cached, so an unknown ID
                    // scans the list each time.
                    getBarByFeatureID_cache.append(featureID, b);
                    return b;
                }
            }

            return null;
        }else{
            return getBarByFeatureID_cache.valueAt(indexOfCachedBar);
        }
    }

    public MenuBarDescription getMenuBarDescription() {
        return _menuBarDescription;
    }

    @Override
    public int getMenuBarHeight()
    {
        // Feature code 1 is the one ToolbarController passes to its super constructor.
        return getBarByFeatureID(1).getView().getHeight();
    }

    @Nullable
    public ToolbarController getToolbarController()
    {
        GlasspaneBar bar = getBarByFeatureID(1);
        // Returns null when feature 1 is missing or is not a ToolbarController.
        if (bar instanceof ToolbarController)
            bar = (ToolbarController)bar;
        else
            bar = null;
        return (ToolbarController)bar;
    }

    @Nullable
    public Toolbar getSupportToolbar()
    {
        ToolbarController toolbarController = getToolbarController();
        return toolbarController != null ? toolbarController.getToolbar() : null;
    }


    /**
     * This method IMMEDIATELY sets the reader visible or invisible
     */
    @Override
    public void setReaderUIVisibility(boolean isVisible)
    {
        // if the _desired group ID is set, animate towards it.
        if (_desiredGroupID != -1)
        {
            // we animate from the _currentGroupID to the _desiredGroupID.
            int newGroupID = (_currentGroupID != _desiredGroupID) ? _desiredGroupID : 0;
            startGroupAnimation(newGroupID);
        }else
        {
            // Do the effects only if they needs to be done (avoid to have many same effects)
            if(isVisible != (getVisibility() == VISIBLE))
                super.setVisibilityWithAnimation(isVisible);
        }
    }

    /**
     * Immerse full screen mode is supported since kitkat.
     * @param isVisible The visibility
     */
    public void requestSystemUIVisibility(boolean isVisible)
    {
        // The context must be an Activity. Showing keeps only the layout flags, so content stays
        // laid out under the system bars; hiding adds fullscreen, hidden navigation and immersive
        // mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Activity activity = ((Activity) getContext());
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = (isVisible)
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets)
    {
        // Above KitKat, insets pad the glasspane only in group 0; other groups are laid out edge
        // to edge. The insets are consumed here, but the same object is returned.
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.KITKAT)
        {
            if(_currentGroupID == 0)
                setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            else
                setPadding(0,0,0,0);
            insets.consumeSystemWindowInsets();
        }
        return insets;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets)
    {
        super.fitSystemWindows(insets);
        // KitKat has no onApplyWindowInsets, so padding is applied here; returning true marks the
        // insets consumed for the children.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return true;
    }


    private void refitWindows()
    {
        // Uses the inset request that matches the path handled above; older versions get nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            requestApplyInsets();
        else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            requestFitSystemWindows();
    }

    public int getMinSlidingPanelSize(){
        return _minSlidingPanelSizePx;
    }

    /**
     * Base class for Glasspane bars.
     * A bar has a view. Its responsibility is to handle the view associated with a feature.
     * Its responsibility is to set the view to visible/gone correctly, and to implement the features logic.
     */
    public abstract static class GlasspaneBar
    {
        /**
         * Three states: null means the bar has no activation state and counts as active for its
         * own group; true or false are set by the bar itself.
         */
        protected Boolean _featureActivated;

        /**
         * Glasspane associated with this bar
         */
        protected Glasspane _associatedGlasspane;

        /**
         * ID of the feature associated with this bar.
         */
        protected int _featureCode;

        /**
         * Glasspane group ID associated with this bar.
         */
        protected int _groupCode;

        /**
         * Glasspane group supplementary ID associated with this bar.
         * This could be for example a list containing the default group to be able to launch the feature on the menu "group".
         */
        protected List<Integer> _groupCodesSup;

        /**
         * Constructor of a glasspane bar associated with a feature, for a specific group and another for the supplementary group.
         * @param parent The glasspane parent view
         * @param featureCode The Feature ID
         * @param groupCode The Group ID
         * @param groupCodeSup The Group ID Supplementary
         */
        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode, int groupCodeSup)
        {
            super();
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            // The single supplementary group is wrapped in a list so visibility tests handle all
            // constructors the same way.
            _groupCodesSup = new ArrayList<>();
            _groupCodesSup.add(groupCodeSup);
        }

        /**
         * Constructor of a glasspane bar associated with a feature and a group.
         * @param parent The glasspane parent view
         * @param featureCode The Feature ID
         * @param groupCode The Group ID
         */
        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode)
        {
            super();
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = null;
        }

        /**
         * Constructor of a glasspane bar associated with a feature and a group.
         * @param parent The glasspane parent view
         * @param featureCode The Feature ID
         * @param groupCode The Group ID
         * @param groupCodesSup All the groups supplementary for this feature
         */
        public GlasspaneBar(@NonNull Glasspane parent, int featureCode, int groupCode, List<Integer> groupCodesSup)
        {
            super();
            _associatedGlasspane = parent;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = groupCodesSup;
        }

        public GlasspaneBar(@NonNull Glasspane glasspane)
        {
            // Feature code 0 makes the bar ignore every feature request, including hide-all.
            this(glasspane, 0, 0);
        }

        /**
         * Initialize the view representing that bar.
         */
        @NonNull
        public abstract View initView(@NonNull Context context, @Nullable String readableIdentifier, @NonNull AVEDocument aveDocument, @Nullable List<Reader> listOfValidReaders, @NonNull ReaderView readerView);

        /**
         * Return the view associated with this.
         * Once initialized, it should never change.
         */
        @NonNull
        public abstract View getView();

        /**
         * Called whenever the glasspane of the view associated with this fades in.
         */
        public void onFadeIn(boolean isAnim) { }

        /**
         * Called whenever the glasspane of the view associated with this fades out.
         */
        public void onFadeOut(boolean isAnim) { }

        /**
         * Called whenever the glasspane changes its feature. This is typically used
         * to trigger an open/close animation for annotations for example.
         */
        public void onChangeFeature(boolean reverse) {  }

        /**
         * Called whenever the document position changes. This bar has the opportunity to update
         * the toolbar title or any other UI element related to document contents. PLEASE do not perform
         * any lengthy operation there.
         */
        public void onNewDocumentPosition(int _currentSection, int _currentPage){ }

        /**
         * Called whenever the glasspane receives a feature request. Only the feature request designated to this bar
         * is honored (all others are ignored). If the feature code is -1, ALL FEATURES SHOULD HIDE.
         * @param feature ID of the feature
         * @param show Whether the feature should be shown or hidden
         * @param withAnimation Whether the change should be animated
         * @param data Eventual associated data.
         */
        public void onFeatureRequest(int feature, boolean show, boolean withAnimation, @Nullable Object data){
            // Feature 0 opts out; -1 reaches every other bar.
            if (_featureCode != 0 && (_featureCode == feature || feature == -1))
            {
                boolean oldState = getBarState();
                setFeatureState(show, withAnimation, data);

                // Posts only when the requested state differs from the previous one and the code
                // is positive, so hide-all (-1) never posts.
                if (oldState != show && feature > 0)
                    BusProvider.getInstance().post(new ShowHideGlasspanebarEvent(this, show));
            }
        }

        public void setFeatureState(boolean show, boolean withAnimation, @Nullable Object data)
        {

        }

        public void disableFeature(){

        }

        /**
         * Returns the state of the feature associated with this bar.
         * True is returned by default.
         * @return
         */
        public boolean getBarState()
        {
            return true;
        }

        public void cleanUp()
        {

        }

        @NonNull
        public Glasspane getGlasspane()
        {
            return _associatedGlasspane;
        }

        public int getFeatureCode()
        {
            return _featureCode;
        }
    }

    public abstract static class ToolbarController extends GlasspaneBar
    {
        public ToolbarController(@NonNull Glasspane parent)
        {
            // Feature 1 in the default group 0; Glasspane looks up the toolbar through that
            // feature code.
            super(parent, 1, 0);
        }

        /**
         * If your activity wish to react to the use of MENU button, this method will allow you to do that.
         * Return true if you wish the menu to be displayed.
         */
        public boolean onActivityPrepareOptionsMenu(@NonNull Menu menu)
        {
            return false;
        }

        /**
         * If your activity wish to improve toolbar with its own menu, this method will allow you to do that.
         * Return true if the menu item is managed.
         * If you wish for the System Status Bar to be hidden / shown, this is the place to do it.
         */
        public boolean onActivityOptionsItemSelected(@NonNull MenuItem item)
        {
            return false;
        }

        /**
         * Returns the support toolbar used by this controller, if any.
         */
        public Toolbar getToolbar(){
            return null;
        }
    }

}
