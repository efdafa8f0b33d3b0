/*
 * Shows one store model as a vertical list of store elements, with sticky section headers,
 * parallax images on scroll, and an action-bar language picker. The factory arguments or layout
 * attributes set the key, the title behaviour and an optional deep-link language. onResume then
 * either loads the model directly in one locale or first asks the controller for all language
 * variants of the key. Every controller result comes back through one listener, which fills the
 * adapter, the sorted locale list, the current locale and the title, or switches to the no-content
 * view, and then invalidates the options menu so the language item follows that state. Key, name,
 * locale, language list and scroll position go into the saved instance state and are read back by
 * initFromInstanceState.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.storemodel.StoreModelLocaleArrayAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.StoreElementAdapter;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StoreModelFragment extends Fragment {

    /**
     * Argument key for a language code passed by a deep link; onCreate reads it into
     * _localeFromDeepLink, and a non-empty value makes onResume load that language directly and
     * skip variant discovery.
     */
    public static final String ARG_STORE_MODEL_LANG     = "argStoreModelLang";

    /**
     * Keys shared by the arguments Bundle and the saved instance state; ARG_LAYOUT_MANAGER is only
     * written to saved state, to hold the LinearLayoutManager's scroll position.
     */
    private static final String ARG_LAYOUT_MANAGER      = "ARG_LAYOUT_MANAGER";
    private static final String ARG_STOREMODEL_KEY      = "ARG_STOREMODEL_KEY";
    private static final String ARG_STOREMODEL_CHANGE_TITLE = "ARG_STOREMODEL_CHANGE_TITLE";
    private static final String ARG_STOREMODEL_NAME     = "ARG_STOREMODEL_NAME";
    private static final String ARG_STOREMODEL_LOCALE  = "ARG_STOREMODEL_LOCALE";
    /**
     * Saved as a list of language codes, because each Locale is rebuilt with new Locale(code, "")
     * on restore.
     */
    private static final String ARG_STOREMODEL_AVAILABLE_LOCALE_LIST = "ARG_STOREMODEL_AVAILABLE_LOCALE_LIST";
    private static final String ARG_STOREMODEL_HAS_LANGUAGE_SWITCH = "ARG_STOREMODEL_HAS_LANGUAGE_SWITCH";
    private static final String ARG_STOREMODEL_FROM_DEEPLINK = "ARG_STOREMODEL_FROM_DEEPLINK";

    protected BaseListNoContentItemView _listNoContentItemView;
    protected RecyclerViewVertical _storeElementRecyclerView;

    private Context _context;

    private StoreModelNameListener _storeModelNameListener;

    protected StoreElementAdapter _storeElementAdapter;
    protected StoreModelControllerInterface _storeModelController;
    protected LinearLayoutManager _layoutManager;
    protected String _storeModelKey;

    /**
     * Defaults to true, then overridden by the arguments, the XML attribute or the saved state, in
     * whichever order those run.
     */
    protected boolean _autoChangeActionBarTitleEnable = true;
    /**
     * Kept sorted by display language; the popup shows this order, getSelectedPosition indexes
     * into it, and the menu item is visible only when it holds more than one locale.
     */
    protected List<Locale> _availableLanguageList = new ArrayList<>();
    /**
     * Replaced by the language of each loaded model and used by storeModelListWithKeyLoaded to
     * pick the matching variant.
     */
    protected Locale _currentLocale = Locale.getDefault();
    protected String _storeModelName;
    protected String _localeFromDeepLink;
    /**
     * Copied from the last loaded model; it gates the language menu item and is cleared while a
     * variant is being chosen or after an error.
     */
    protected boolean _hasLocalisationsSwitch;
    /**
     * A storeModelLoaded call with an error sets this flag, and one without an error sets
     * _hasDBAnswered; together they delay the empty-content message until both kinds of answer
     * have arrived.
     */
    protected boolean _hasWebServiceAnswered = false;
    protected boolean _hasDBAnswered = false;
    /**
     * Selects the deep-link wording of the bad-parameter message in displayNoContentView.
     */
    protected boolean _fromDeeplink;

    /**
     * Creates a new instance <code>StoreModelFragment</code> based on parameters provided.
     * <p>
     * @param storeModelKey the key of the storemodel to display
     * @return A new instance of fragment <code>StoreModelFragment</code>.
     */
    public
    static StoreModelFragment newInstance(String storeModelKey) {
        // Shortcut with automatic title change on and no deep-link origin.
        return StoreModelFragment.newInstance(storeModelKey, true, false);
    }

    /**
     * Creates a new instance <code>StoreModelFragment</code> based on parameters provided.
     * <p>
     * @param storeModelKey the key of the storemodel to display
     * @return A new instance of fragment <code>StoreModelFragment</code>.
     */
    public
    static StoreModelFragment newInstance(String storeModelKey, boolean fromDeepLink) {
        // Shortcut with automatic title change always on.
        return StoreModelFragment.newInstance(storeModelKey, true, fromDeepLink);
    }

    /**
     * Creates a new instance <code>StoreModelFragment</code> based on parameters provided.
     * <p>
     * @param storeModelKey the key of the storemodel to display
     * @param enableChangeTitleAutomaticaly if enabled, the storemodel name is automticaly displayed in the action bar
     * @return A new instance of fragment <code>StoreModelFragment</code>.
     */
    public
    static StoreModelFragment newInstance(String storeModelKey, boolean enableChangeTitleAutomaticaly, boolean fromDeeplink) {
        StoreModelFragment fragment = new StoreModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STOREMODEL_KEY, storeModelKey);
        args.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, enableChangeTitleAutomaticaly);
        args.putBoolean(ARG_STOREMODEL_FROM_DEEPLINK, fromDeeplink);
        // Values live in the fragment arguments, so onCreate can read them again when the
        // framework recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a new instance <code>StoreModelFragment</code> based on parameters provided.
     * <p>
     * @param storeModelKey the key of the storemodel to display
     * @return A new instance of fragment <code>StoreModelFragment</code>.
     */
    public
    static StoreModelFragment newInstance(String storeModelKey, String locale, boolean fromDeeplink) {
        // Unlike the other factories, this one stores ARG_STORE_MODEL_LANG, so onResume loads the
        // model straight in that language.
        StoreModelFragment fragment = new StoreModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STOREMODEL_KEY, storeModelKey);
        args.putString(ARG_STORE_MODEL_LANG, locale);
        args.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, true);
        args.putBoolean(ARG_STOREMODEL_FROM_DEEPLINK, fromDeeplink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment declared in XML has no arguments, so its fields keep their defaults or the
        // values set by onInflate.
        if (getArguments() != null) {
            _fromDeeplink = getArguments().getBoolean(ARG_STOREMODEL_FROM_DEEPLINK);
            _storeModelKey = getArguments().getString(ARG_STOREMODEL_KEY);
            // getBoolean would return false for a missing key, but every factory writes this key.
            _autoChangeActionBarTitleEnable = getArguments().getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            _localeFromDeepLink = getArguments().getString(ARG_STORE_MODEL_LANG);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        TypedArray a = null;
        try {
            // Runs for a fragment declared in a layout tag; the storeModelKey and
            // enableChangeTitleAutomaticaly attributes set the same fields as the arguments.
            a = context.obtainStyledAttributes(attrs, R.styleable.StoreModelFragment);

            CharSequence key = a.getText(R.styleable.StoreModelFragment_storeModelKey);
            // The exception is caught just below, so a missing or empty attribute only prints a
            // stack trace and leaves _storeModelKey and the title flag unchanged.
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("missing storeModelKey attribute");
            }

            _storeModelKey = key.toString();
            _autoChangeActionBarTitleEnable = a.getBoolean(R.styleable.StoreModelFragment_enableChangeTitleAutomaticaly, true);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        finally {
            // Recycled in finally so the TypedArray is returned even after the key check fails; a
            // is still null only if obtainStyledAttributes itself threw.
            if (null != a) {
                a.recycle();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The same Bundle is also read in onCreateView; reading it again rewrites the same fields
        // with the same values.
        initFromInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller comes from the application-wide factory and is fetched again on each view
        // creation.
        _storeModelController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreModelController();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storemodel, container, false);
        setHasOptionsMenu(true);

        _context = contentView.getContext();

        _listNoContentItemView = (BaseListNoContentItemView) contentView.findViewById(R.id.store_element_no_content_view);

        // The layout manager and adapter are fields that outlive the view, so a recreated view
        // reuses them; the saved scroll position is applied only when a new manager has to be
        // built.
        if (_layoutManager == null) {
            _layoutManager = new LinearLayoutManager(getActivity());
            // Lets child views return to the recycled pool when the RecyclerView detaches from the
            // window.
            _layoutManager.setRecycleChildrenOnDetach(true);
            if (savedInstanceState != null && savedInstanceState.containsKey(ARG_LAYOUT_MANAGER)) {
                _layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(ARG_LAYOUT_MANAGER));
            }
        }

        if (_storeElementAdapter == null) {
            _storeElementAdapter = new StoreElementAdapter(getActivity());
        }

        RecyclerViewVertical recycler = ((RecyclerViewVertical) contentView.findViewById(R.id.store_element_recycler_view));
        recycler.setLayoutManager(_layoutManager);
        // Tells RecyclerView that content changes never resize the list itself, so it can skip a
        // full relayout of its parent.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(_storeElementAdapter);
        _storeElementRecyclerView = recycler;

        // The decoration reads section headers from the adapter and shows the current one in the
        // StickyHeaderContainer; index 0 places it first among decorations.
        final StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(_storeElementAdapter);
        StickyHeaderContainer stickyHeaderContainer = (StickyHeaderContainer) contentView.findViewById(R.id.store_element_header_sticky);
        stickyHeaderDecoration.setOnHeaderViewDisplayer(stickyHeaderContainer);
        _storeElementRecyclerView.addItemDecoration(stickyHeaderDecoration, 0);
        // Cached headers are dropped only on a full data change notification; item-range
        // notifications do not reach onChanged.
        _storeElementAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeaderDecoration.invalidateHeaders();
            }
        });

        // Restores the saved name before the title is set below, so a recreated screen shows the
        // previous title while the model reloads.
        initFromInstanceState(savedInstanceState);

        // The casts assume the host activity is an AppCompatActivity, since _context is the
        // inflated view's context, which comes from getActivity().
        if (_autoChangeActionBarTitleEnable && _storeModelName != null && (((AppCompatActivity) _context).getSupportActionBar() != null)) {
            ((AppCompatActivity) _context).getSupportActionBar().setTitle(_storeModelName);
        }

        _storeElementRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(final RecyclerView.ViewHolder holder) {
            }
        });
        // On every scroll step the sticky header is repositioned first, then the visible items are
        // moved for parallax.
        _storeElementRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                stickyHeaderDecoration.onLayoutHeaders(recyclerView, null);

                animateStoreElementsInRecyclerView(recyclerView, dx, dy);
            }
        });
        return contentView;
    }

    /**
     * Update all {@link StoreKitItemParallaxed}'component of the RecyclerView to move by parallax their images while user is scrolling the recyclerview
     * @param recyclerView the parent recycleview
     * @param dx see {@link RecyclerView.OnScrollListener#onScrolled(RecyclerView, int, int)}
     * @param dy see {@link RecyclerView.OnScrollListener#onScrolled(RecyclerView, int, int)}
     */
    private void animateStoreElementsInRecyclerView(RecyclerView recyclerView, int dx, int dy) {
        // Find the first and the last visible store element positions.
        int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
        // Only the laid-out range between the first and last visible positions is walked, so
        // off-screen items keep their last offset until they scroll into view.
        int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

        // Animate all of visible store element.
        for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {
            View viewSelected = _layoutManager.findViewByPosition(i);
            // Only views implementing StoreKitItemParallaxed move; each gets the recycler height
            // so it can place its image relative to the visible area.
            if (viewSelected != null && viewSelected instanceof StoreKitItemParallaxed) {
                ((StoreKitItemParallaxed) viewSelected).animateItemInRecyclerView(recyclerView.getHeight(), dx, dy);
            }
        }
    }

    public void setStoreModelNameListener(StoreModelNameListener storeModelNameListener) {
        // The listener gets the key and display name after each loaded model, or a null name after
        // storeModelErrorLoaded.
        _storeModelNameListener = storeModelNameListener;
    }

    /**
     * loads the specified storemodel key
     * @param storeModelKey the storemodel key
     * @param storeModelLocale the store model locale
     */
    public void loadStoreModel(String storeModelKey, Locale storeModelLocale) {
        // The result returns through _storeModelControllerListener, whose storeModelLoaded or
        // storeModelErrorLoaded callbacks update the list, title and menu.
        _storeModelController.loadStoreModel(storeModelKey, storeModelLocale, _storeModelControllerListener);
    }

    public void loadStoreModelAvailableLanguages(String storeModelKey){
       // First step of a two-step load: the variants arrive in storeModelListWithKeyLoaded, which
       // picks one and calls loadStoreModel with it.
       _storeModelController.loadStoreModelList(storeModelKey,_storeModelControllerListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the model is requested again each time the fragment comes back
        // to the foreground.
        if(!TextUtils.isEmpty(_localeFromDeepLink)){
            // A bare language code such as "fr" gives a Locale with language fr and no country.
            _currentLocale = new Locale(_localeFromDeepLink);
            loadStoreModel(_storeModelKey,_currentLocale);
        }
        else if(getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable)){
            loadStoreModelAvailableLanguages(_storeModelKey);
        }
        else {
            loadStoreModel(_storeModelKey, _currentLocale);
            // The request above already received the current locale; storeModelLoaded later
            // replaces this default with the language of the model that was loaded.
            _currentLocale = Locale.getDefault();
        }
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added only when the resource enables language selection and the last loaded
        // model allows switching; the findItem check stops a second copy when the menu is built
        // again.
        if (getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable) && _hasLocalisationsSwitch){
            if(menu.findItem(R.id.actionbar_language_menu_item_id)==null){
                Drawable languageIcon = getResources().getDrawable(R.drawable.ic_language_white_24dp);

                if(languageIcon != null) {
                    MenuItem menuItem = menu.add(0 , R.id.actionbar_language_menu_item_id , 65536, R.string.storemodel_language_menu_title)
                            .setIcon(languageIcon);
                    // Always shown in the action bar rather than in the overflow menu.
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable) && _hasLocalisationsSwitch) {
            MenuItem menuItem = menu.findItem(R.id.actionbar_language_menu_item_id);
            // For example a list holding only English hides the item, while English and French
            // show it.
            menuItem.setVisible(_availableLanguageList != null && _availableLanguageList.size() > 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
            if (item.getItemId() == R.id.actionbar_language_menu_item_id) {
                if(_availableLanguageList != null && !_availableLanguageList.isEmpty()) {
                    // The popup is anchored to the menu item's view in the activity; with an empty
                    // list the tap is still consumed but nothing opens.
                    showLanguageListPopupWindow(((AppCompatActivity) _context).findViewById(R.id.actionbar_language_menu_item_id));
                }
                handled = true;
            }
        else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }



    /**
     * Fills the no-content view with a type and text chosen from the error, hides the list and
     * replaces the action-bar title.
     */
    private void displayNoContentView(ConnectionError error) {
        // Skipped unless the fragment is added, and while it is being removed, since the error
        // texts come from getResources().
        if (!isAdded() || isRemoving()) {
            return;
        }
        if (_storeElementRecyclerView != null) {
            _storeElementRecyclerView.setVisibility(View.GONE);
        }

        _listNoContentItemView.setVisibility(View.VISIBLE);
        // Manage no content view with ConnectionError
        Pair<ConnectionError.ConnectionErrorType, String> noContentData;
        // NoSessionError shows the network text, BadParameterError shows a wrong-ID text
        // (deep-link wording when _fromDeeplink is set), any other error type shows the error's
        // own message, and a null or NoError error shows the empty-content text with a null type.
        if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
            if (ConnectionError.ConnectionErrorType.NoSessionError == error.getType()) {
                noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), getResources().getString(R.string.no_network__please_try_again));
            } else if (ConnectionError.ConnectionErrorType.BadParameterError == error.getType()) {
                if (_fromDeeplink) {
                    noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), getResources().getString(R.string.afsmt_wrong_store_model_id_from_deeplink));
                }
                else{
                    noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), getResources().getString(R.string.afsmt_wrong_store_model_id));
                }
            } else {
                noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), error.getMessage());
            }
        } else {
            noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(null,
                    getResources().getString(R.string.afsmt_empty_store_content));
        }

        // The view decides its own presentation from the pair of error type and message.
        _listNoContentItemView.updateModel(noContentData);

        // The model name is replaced by the error title so the old name does not stay above the
        // error.
        if (_autoChangeActionBarTitleEnable && ((AppCompatActivity) _context).getSupportActionBar() != null) {
            ((AppCompatActivity) _context).getSupportActionBar().setTitle(getContext().getString(R.string.detail_activity_error_title));
        }
    }

    /**
     * Shows the list and hides the no-content view, the reverse of displayNoContentView.
     */
    private void hideNoContentView() {
        // Returns early only when the fragment is detached from its activity.
        if (isDetached()) {
            return;
        }
        if (_storeElementRecyclerView != null) {
            _storeElementRecyclerView.setVisibility(View.VISIBLE);
        }
        _listNoContentItemView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Strings and booleans only: the locale is reduced to its language code and the language
        // list to codes via getLocaleList.
        outState.putString(ARG_STOREMODEL_KEY, _storeModelKey);
        outState.putString(ARG_STOREMODEL_LOCALE, _currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, _autoChangeActionBarTitleEnable);
        outState.putString(ARG_STOREMODEL_LOCALE,_currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH, _hasLocalisationsSwitch);
        outState.putStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST, getLocaleList());
        // The name is saved so the title can be restored in onCreateView before the model is
        // loaded again.
        outState.putString(ARG_STOREMODEL_NAME,_storeModelName);

        // A retained fragment keeps its _layoutManager across recreation, and onCreateView reuses
        // it, so the scroll state is stored only for fragments that are not retained.
        if (!getRetainInstance()) {
            outState.putParcelable(ARG_LAYOUT_MANAGER, _layoutManager.onSaveInstanceState());
        }
    }

    /**
     * Restores the saved key, name, locale, language list and title flag; it is called from both
     * onCreateView and onViewStateRestored.
     */
    public void initFromInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // A saved key only fills an empty key, so a key from the arguments or the XML
            // attribute takes priority.
            if (savedInstanceState.containsKey(ARG_STOREMODEL_KEY) && TextUtils.isEmpty(_storeModelKey)) {
                _storeModelKey = savedInstanceState.getString(ARG_STOREMODEL_KEY);
            }

            _hasLocalisationsSwitch = savedInstanceState.getBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH);

            // Overwrites the current name even when the saved value is null.
            _storeModelName = savedInstanceState.getString(ARG_STOREMODEL_NAME,null);

            String locale = savedInstanceState.getString(ARG_STOREMODEL_LOCALE, null);
            if(!TextUtils.isEmpty(locale)){
                // Rebuilt with an empty country to match how every other locale in this class is
                // created, so Locale.equals lookups in the list still match.
                _currentLocale = new Locale(locale, "");
            }

            parseLocaleList(savedInstanceState.getStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST));

            if (savedInstanceState.containsKey(ARG_STOREMODEL_CHANGE_TITLE)) {
                // When the key is absent the flag keeps its value from the arguments or
                // attributes.
                _autoChangeActionBarTitleEnable = savedInstanceState.getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            }
        }
    }

    /**
     * Converts the locales to language codes in list order, since a Bundle cannot hold Locale
     * objects directly here.
     */
    private ArrayList<String> getLocaleList(){
        ArrayList<String> result = new ArrayList<>();
        for(Locale current : _availableLanguageList){
            result.add(current.getLanguage());
        }
        return  result;
    }

    private void parseLocaleList(ArrayList<String> listToParse){
        Log.v("parseLocaleList","parseLocaleList"+listToParse.size()+"   /   "+this);
        // The list is cleared first, so it ends up holding exactly the restored codes.
        _availableLanguageList.clear();
        for(String current : listToParse){
            _availableLanguageList.add(new Locale(current,""));
        }
        // Sorts by language name in the device's default locale, for example "English" before
        // "French"; storeModelListWithKeyLoaded uses the same comparator, so restored and freshly
        // loaded lists share one order.
        Collections.sort(_availableLanguageList, new Comparator<Locale>() {
            @Override
            public int compare(Locale lhs, Locale rhs) {
                return lhs.getDisplayLanguage()
                        .compareTo(rhs.getDisplayLanguage());
            }
        });
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(_storeElementRecyclerView != null) {
            // Reads the first and last positions the layout manager still holds visible while the
            // view is torn down.
            int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();

            int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();
            for (int i = firstItemVisiblePosition; i <= lastItemVisiblePosition; i++) {

                AbsStoreElementView view = (AbsStoreElementView) _layoutManager.findViewByPosition(i);
            }
            // The fragment keeps the layout manager and adapter across views, so detaching them
            // lets the destroyed view tree be released; the next onCreateView attaches them to the
            // new recycler.
            _storeElementRecyclerView.setLayoutManager(null);
            _storeElementRecyclerView.setAdapter(null);
            _storeElementRecyclerView = null;

        }
    }

    /**
     * The popup adapter gets the same list object, so a clicked position indexes
     * _availableLanguageList directly and loads the model in that locale.
     */
    public void showLanguageListPopupWindow(View view ){
        final StoreModelLocaleArrayAdapter adapter = new StoreModelLocaleArrayAdapter(_context);
        adapter.setData(_availableLanguageList);
        final ListPopupWindow popup = new ListPopupWindow(_context);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadStoreModel(_storeModelKey,_availableLanguageList.get(position));
                popup.dismiss();
            }
        });
        popup.setModal(true);
        popup.setAdapter(adapter);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(view);
        // A width of 150 dp, converted to pixels for the current screen density.
        popup.setWidth(Pixels.convertDipsToPixels(150));
        popup.show();
        // The popup's ListView exists only after show(), so the choice mode and highlighted row
        // are set afterwards.
        popup.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popup.setSelection(getSelectedPosition());
    }

    public int getSelectedPosition(){
        // Locale.equals compares language, country and variant; both sides are built with an empty
        // country, so "fr" finds "fr", and a locale missing from the list gives -1.
        return _availableLanguageList.indexOf(_currentLocale);
    }

    /**
     * @return the name of the current store model
     */
    public String getStoreModelName() {
        return _storeModelName;
    }

    public void invalidateMenu(){
        // Invalidating the menu re-runs onCreateOptionsMenu and onPrepareOptionsMenu, so the
        // language item follows _hasLocalisationsSwitch and the list after each result.
        if(((AppCompatActivity) _context).getSupportActionBar()!=null){
            ((AppCompatActivity) _context).getSupportActionBar().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    /**
     * One listener instance, created with the fragment, receives every controller result for the
     * model, its errors and its variant list.
     */
    StoreModelControllerListener _storeModelControllerListener = new StoreModelControllerListener() {
        /**
         * Calls when the {@code storeModel} with the provided key is loaded from controller
         * @param storeModel the loaded {@link StoreModel} with the provided key
         * @param error the potential {@link ConnectionError}
         */
        @Override
        public void storeModelLoaded(StoreModel storeModel, ConnectionError error) {
            // Each result also counts as an answer from its source, which the empty-content check
            // below depends on.
            if (error != null) {
                _hasWebServiceAnswered = true;
            } else {
                _hasDBAnswered = true;
            }
            if (storeModel != null) {
                if (_storeModelNameListener != null) {
                    _storeModelNameListener.onStoreModelNameGot(_storeModelKey, storeModel.getDisplayName(), error);
                }
                _hasLocalisationsSwitch = storeModel.hasLocalisationsSwitch();
                List<StoreElementInterface> storeElements = storeModel.getStoreElementsInterface();
                if (storeElements != null && !storeElements.isEmpty()) {
                    // Hidden elements are removed in place from the list returned by the model
                    // before it reaches the adapter; null entries stay.
                    Iterator<StoreElementInterface> iter = storeElements.iterator();
                    while (iter.hasNext()) {
                        StoreElementInterface se = iter.next();
                        if (se != null && se.isHidden()) {
                            iter.remove();
                        }
                    }
                    _storeElementAdapter.loadData(storeElements);
                    hideNoContentView();
                } else if (error == null && _hasWebServiceAnswered || error != null && _hasDBAnswered) {
                    displayNoContentView(error);
                }
                _storeModelName = storeModel.getDisplayName();
                // The current locale follows the loaded model, so getSelectedPosition highlights
                // its language in the popup.
                _currentLocale = new Locale(storeModel.getLocal(),"");

                ActionBar bar = ((AppCompatActivity) _context).getSupportActionBar();
                if (_autoChangeActionBarTitleEnable && bar != null) {
                    bar.setTitle(_storeModelName);
                }
            } else {
                // With no model, the language list is cleared and the no-content view shown only
                // for NoConnectionError, NoSessionError or BadParameterError; other errors leave
                // the screen unchanged.
                Log.v("local", "parsel local _availableLanguageList  ");
                _availableLanguageList.clear();
                if(null != error && (error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError || error.getType() == ConnectionError.ConnectionErrorType.NoSessionError || error.getType() == ConnectionError.ConnectionErrorType.BadParameterError)) {
                    displayNoContentView(error);
                }
            }
            // The menu is refreshed after every result, with or without a model.
            invalidateMenu();
        }

        /**
         * Calls when a {@link ConnectionError} occurred
         * @param error the {@link ConnectionError}
         */
        @Override
        public void storeModelErrorLoaded(ConnectionError error) {
            if (_storeModelNameListener != null) {
                _storeModelNameListener.onStoreModelNameGot(_storeModelKey, null, error);
            }
            // Clearing the switch flag and the list makes the language item disappear when the
            // menu is refreshed below.
            _hasLocalisationsSwitch = false;
            Log.v("local", "parsel local _availableLanguageList  ");
            _availableLanguageList.clear();
            displayNoContentView(error);
            invalidateMenu();
        }

        @Override
        public void storeModelListWithKeyLoaded(List<StoreModel> storeModelList, ConnectionError error) {
            // The chosen variant is the last one whose language equals the current language, or
            // else the first marked default; for example with current "de" and variants en
            // (default) and fr, en is chosen, while with current "fr" fr wins even though en came
            // first.
            StoreModel bestStoreModel = null;
            _availableLanguageList.clear();
            for(StoreModel storeModel : storeModelList){
                _availableLanguageList.add(new Locale(storeModel.getLocal(), ""));
                if(_currentLocale.getLanguage().equals(storeModel.getLocal())){
                    bestStoreModel = storeModel;
                }
                else if(bestStoreModel == null && storeModel.isDefault()){
                    bestStoreModel = storeModel;
                }
            }
            
            Collections.sort(_availableLanguageList, new Comparator<Locale>() {
                @Override
                public int compare(Locale lhs, Locale rhs) {
                    return lhs.getDisplayLanguage()
                            .compareTo(rhs.getDisplayLanguage());
                }
            });

            // The switch stays off until the chosen model loads and storeModelLoaded sets it from
            // that model, so the language item stays hidden meanwhile.
            _hasLocalisationsSwitch = false;

            // When no variant matches and none is default, the current locale and the fragment's
            // own key are kept for the load.
            _currentLocale = bestStoreModel != null ? new Locale(bestStoreModel.getLocal(),"") : _currentLocale;
            // The variant's own key is used when it has one, so each language can point to its own
            // store model.
            loadStoreModel( bestStoreModel != null && bestStoreModel.getKey() != null ? bestStoreModel.getKey() : _storeModelKey,_currentLocale );
            invalidateMenu();
            
            // The list area is shown again while the chosen variant loads, clearing any earlier
            // no-content view.
            hideNoContentView();
        }
    };

    /**
     * Called when the store model name has been found
     */
    public interface StoreModelNameListener {
        /**
         * Called when the store model name has been found
         * @param storeModelKey the store model key
         * @param storeModelName the store model name, if the value is NULL, then an error occured, see {@link ConnectionError}
         * @param error the potential ConnectionError
         */
        void onStoreModelNameGot(@NonNull String storeModelKey, @Nullable String storeModelName, @Nullable ConnectionError error);
    }
}
