/*
 * Shows one level of a category tree in a RecyclerView and lets the user climb back up by tapping
 * the header. The navigation controller comes from the application's controller factory and does
 * the loading; the fragment is its listener while resumed and gets subcategories in
 * onSubcategoriesGot and the current category in onCategoryGot. onViewStateRestored picks the
 * start id from saved state or arguments and asks for that level. Going back fades the list out,
 * asks for the current category and, on the reply, loads the parent's level; new data fades the
 * list back in. Scroll positions are remembered per category id and restored once.
 */
package com.ralvavan.storekit.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment which displays a navigable list of categories. The class implements
 * StoreKitCategoriesNavigationControllerListener to get changes on controller
 */
public class StoreKitCategoryNavigationFragment extends Fragment implements
        StoreKitCategoriesNavigationControllerListener {

    /** ALPHA_KEY. */
    public static final String ALPHA_KEY = "alpha";

    /**
     * The duration of the animation for fade in / fade out
     */
    public static final int ALPHA_ANIMATION_DURATION = 300;

    protected RecyclerView _categoryNavigationRecyclerView;

    protected CategoryNavigationAdapter _categoryNavigationAdapter;

    /**
     * Kept for the whole fragment life; onCreate fetches it only when still null, so a value set
     * before onCreate is kept.
     */
    protected StoreKitCategoryNavigationControllerInterface _categoryNavigationController;

    protected ImageView _backToParentControl;

    protected LinearLayout _headerContainer;

    /** _parentCategoryTitle. */
    protected TextView _parentCategoryTitle;

    /** _linearLayoutManager. */
    protected LinearLayoutManager _linearLayoutManager;

    /** Object animator to fade out the _categoryNavigationRecyclerView. */
    protected ObjectAnimator _fadeOut;

    /** Object animator to fade in the _categoryNavigationRecyclerView. */
    protected ObjectAnimator _fadeIn;

    /** _isFromBack. */
    protected boolean _isFromBack;

    /** Store the users' previous scroll for the different categories he's visited. */
    protected Map<String, Integer> _categoryScrollMap;

    /** The key we use to store the category id to the Bundle. */
    public static final String BUNDLE_CATEGORY_ID = "currentCatId";

    /** The ProgressBar displayed when the fragment is loading. */
    protected ProgressBar _loadingIndicator;

    /**
     * @return the _categoryNavigationController
     */
    public StoreKitCategoryNavigationControllerInterface getCategoryNavigationController() {
        return _categoryNavigationController;
    }

    /**
     * A null id is stored as is, and onViewStateRestored then opens the top level with the root
     * title.
     */
    public static StoreKitCategoryNavigationFragment newInstance(@Nullable final String currentCategoryId) {
        final Bundle args = new Bundle();
        args.putString(BUNDLE_CATEGORY_ID, currentCategoryId);
        final StoreKitCategoryNavigationFragment fragment = new StoreKitCategoryNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (_categoryNavigationController == null) {
            _categoryNavigationController = StoreKitApplication.getInstance().getStoreKitControllerFactory()
                    .getStoreKitCategoriesNavigationController();
        }
        _isFromBack = false;
        // The adapter and layout manager are built once per fragment and outlive each view;
        // onDestroyView detaches them so the next view can reuse them.
        _categoryNavigationAdapter = new CategoryNavigationAdapter(getActivity(), this);
        _linearLayoutManager = new LinearLayoutManager(getActivity());

        // The scroll map starts empty on every creation and is not written to the saved state, so
        // remembered positions are lost when the fragment is recreated.
        _categoryScrollMap = new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs _headerContainer from onCreateView, which has already run by the time onResume is
        // called.
        setUIListener();
        // Paired with the removal in onPause, so controller callbacks reach this fragment only
        // while it is resumed.
        _categoryNavigationController.addCategoriesNavigationListener(this);
        _categoryNavigationAdapter.setCategoryNavigationController(_categoryNavigationController);
        // At the top level onCategoryGot does not set a title, so the plural root label is applied
        // here.
        if ("root".equals(_categoryNavigationController.getSelectedCategory())) {
            setRootTitleBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _categoryNavigationController.removeCategoriesNavigationListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a controller no id is saved, and the restored fragment opens at the root list.
        if (_categoryNavigationController != null) {
            outState.putString(BUNDLE_CATEGORY_ID, _categoryNavigationController.getCategoryId());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        String currentCatId = null;

        //We check if we have a BUNDLE_CATEGORY_ID
        //First we check if we have Arguments (first in the lifecycle)
        if (savedInstanceState == null && getArguments() != null) {
            // Arguments are read only on a first start; with a saved state present they are
            // ignored even if the key is missing, and the fragment then opens at the top level.
            currentCatId = getArguments().getString(BUNDLE_CATEGORY_ID, null);
        }

        //Then we try to get the savedInstanceState and if there is a BUNDLE_CATEGORY_ID in instanceState then it has priority on retrieved categoryId
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CATEGORY_ID)) {
            // A saved id wins: arguments holding "A" and a saved state holding "B" load "B".
            currentCatId = savedInstanceState.getString(BUNDLE_CATEGORY_ID);
        }

        // A null id requests the top level, as onCategoryGot also does for a category with no
        // parent.
        _categoryNavigationController.getSubcategoriesForCategoryId(currentCatId);
        if (currentCatId == null) {
            setRootTitleBar();
            // With no id the root title is set at once, and the controller's current category is
            // still requested; its reply arrives in onCategoryGot.
            _categoryNavigationController.getCategoryById();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_category_navigation, container, false);
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.app_solid_background));

        buildUI(rootView);

        // The adapter gets the progress bar, which onSubcategoriesGot hides when a fade-in ends.
        _categoryNavigationAdapter.setLoadingIndicator(_loadingIndicator);

        // Attach the shared layout manager only if none is set; onDestroyView detaches it from the
        // previous RecyclerView.
        if (_categoryNavigationRecyclerView.getLayoutManager() == null) {
            _categoryNavigationRecyclerView.setLayoutManager(_linearLayoutManager);
        }
        _categoryNavigationRecyclerView.setHasFixedSize(true);

        _categoryNavigationRecyclerView.setAdapter(_categoryNavigationAdapter);
        // The animators drive the view's alpha property over 300 ms. They are rebuilt for each
        // view, so listeners left on old animators do not carry over.
        _fadeOut = ObjectAnimator.ofFloat(_categoryNavigationRecyclerView, ALPHA_KEY, 1, 0);
        _fadeOut.setDuration(ALPHA_ANIMATION_DURATION);
        _fadeIn = ObjectAnimator.ofFloat(_categoryNavigationRecyclerView, ALPHA_KEY, 0, 1);
        _fadeIn.setDuration(ALPHA_ANIMATION_DURATION);

        ObjectAnimator fadeOutTV = ObjectAnimator.ofFloat(_headerContainer, ALPHA_KEY, 1, 0);
        fadeOutTV.setDuration(ALPHA_ANIMATION_DURATION);
        ObjectAnimator fadeInTV = ObjectAnimator.ofFloat(_headerContainer, ALPHA_KEY, 0, 1);
        fadeInTV.setDuration(ALPHA_ANIMATION_DURATION);

        return rootView;
    }

    private void setUIListener() {
        _headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayParentCategory();
            }
        });
    }

    private void displayParentCategory() {
        // At the root nothing happens. Otherwise _isFromBack makes the next onCategoryGot climb a
        // level instead of only setting the title.
        if (!(_categoryNavigationController.getSelectedCategory().equals("root"))) {
            _isFromBack = true;

            // The category is requested only after the fade-out ends, so the list is at alpha 0
            // when new data arrives and onSubcategoriesGot fades it back in. The listener removes
            // itself so it fires once.
            _fadeOut.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    _fadeOut.removeListener(this);
                    _categoryNavigationController.getCategoryById();
                }
            });
            _fadeOut.start();
        }
    }

    /**
     * Must run before the adapter and animators are wired in onCreateView; each id must exist in
     * fragment_category_navigation with the cast type.
     */
    private void buildUI(View rootView) {
        _categoryNavigationRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.category_navigation_recyclerview);
        _backToParentControl = (ImageView) rootView.findViewById(R.id.back_to_parent_category_control);
        _headerContainer = (LinearLayout) rootView.findViewById(R.id.category_navigation_header_container);
        _parentCategoryTitle = (TextView) rootView.findViewById(R.id.parent_category_text);
        _loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loading_indicator);
    }

    /**
     * Order the list of categories for being displayed in the navigation
     *
     * @param categoriesToFilter The categories loaded from the server
     * @return Categories ordered
     */
    protected List<Category> orderCategories(List<Category> categoriesToFilter) {
        // By default the list is returned unchanged; a subclass can override this to reorder each
        // list before the adapter receives it.
        return categoriesToFilter;
    }

    @Override
    public void onSubcategoriesGot(final List<Category> subcategories, String requestedCategoryId,
            ConnectionError connectionError) {
        // A null error and a NoError type both count as success; any other error leaves the list,
        // alpha and loading indicator unchanged.
        if ((connectionError != null && ConnectionError.ConnectionErrorType.NoError == connectionError.getType())
                || connectionError == null) {
            List<Category> prevData = _categoryNavigationAdapter.getDataset();
            // An empty adapter always takes the new list, which is why onDestroyView empties it
            // for the next view.
            if (prevData.size() == 0) {
                _categoryNavigationAdapter.setdata(orderCategories(subcategories));
                setPreviousScroll(requestedCategoryId);
                // The fade-in runs only when the list is fully faded out, as after
                // displayParentCategory. Its one-shot listener hides the loading indicator.
                if (_categoryNavigationRecyclerView.getAlpha() == 0) {
                    _fadeIn.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            _fadeIn.removeListener(this);
                            _loadingIndicator.setVisibility(View.GONE);
                        }
                    });
                    _fadeIn.start();
                }
            } else {
                // A non-empty adapter is replaced only if some incoming category is not already in
                // it by equals. For example, current [A, B] with incoming [A] keeps [A, B], and
                // incoming [A, C] replaces it with [A, C]. An empty incoming list changes nothing.
                if (subcategories.size() > 0) {
                    for (Category newCat : subcategories) {
                        if (!prevData.contains(newCat)) {
                            _categoryNavigationAdapter.setdata(orderCategories(subcategories));
                            setPreviousScroll(requestedCategoryId);
                            break;
                        }
                    }
                    // The fade-in runs even when the data was kept, so a back step that returns
                    // known categories still shows the list again.
                    if (_categoryNavigationRecyclerView.getAlpha() == 0) {
                        _fadeIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                _fadeIn.removeListener(this);
                                _loadingIndicator.setVisibility(View.GONE);
                            }
                        });
                        _fadeIn.start();
                    }
                }
            }
        }
    }

    @Override
    public void onCategoryGot(Category category, ConnectionError connectionError) {
        if ((connectionError == null || ConnectionError.ConnectionErrorType.NoError == connectionError.getType())
                && category != null) {
            // Back path: the flag is cleared first so that the follow-up reply takes the title
            // branch.
            if (_isFromBack) {
                _isFromBack = false;
                // A parentless category means the parent level is the top level: load it, set the
                // root title and fade the list in. This fade has no listener, so it does not hide
                // the loading indicator.
                if (category.getCategoryParent() == null) {
                    _categoryNavigationController.getSubcategoriesForCategoryId(null);
                    setRootTitleBar();
                    if (_categoryNavigationRecyclerView.getAlpha() == 0) {
                        _fadeIn.start();
                    }
                } else {
                    // Load the parent's level, then ask for the current category again; with
                    // _isFromBack now false, that reply sets the header title.
                    _categoryNavigationController.getSubcategoriesForCategoryId(category.getCategoryParent().getId());
                    _categoryNavigationController.getCategoryById();
                }
            } else {
                if (category != null) {
                    // The header shows this category's name and the back arrow becomes visible.
                    _parentCategoryTitle.setText(category.getName());
                    _backToParentControl.setVisibility(View.VISIBLE);
                } else {
                    setRootTitleBar();
                    if (_categoryNavigationRecyclerView.getAlpha() == 0) {
                        _fadeIn.start();
                    }
                }
            }
        }
    }

    /**
     * Store the scroll of the user for the different category he has visited.
     *
     * @param currentCategory The current fetched category.
     */
    public void addCurrentScroll(String currentCategory) {

        // Only the first position is kept: with 5 stored for "A", a later call at 9 keeps 5 until
        // setPreviousScroll uses it. The value is the first visible adapter position, not a pixel
        // offset.
        if (!_categoryScrollMap.containsKey(currentCategory)) {
            _categoryScrollMap.put(currentCategory, _linearLayoutManager.findFirstVisibleItemPosition());
        }
    }

    /**
     * If there is previous scrolls on this category we set the users' former scroll on the new, fetched categories.
     *
     * @param catId The selected category id.
     */
    private void setPreviousScroll(String catId) {
        Integer prevScroll = _categoryScrollMap.get(catId);
        // The position is restored only when it differs from the current one, and the entry is
        // then removed, so each restore happens once. For example, stored 5 with first visible 0
        // scrolls to item 5 at the top; if the two are equal, the entry stays.
        if (prevScroll != null && (prevScroll - _linearLayoutManager.findFirstVisibleItemPosition() != 0)) {
            _linearLayoutManager.scrollToPositionWithOffset(prevScroll, 0);
            _categoryScrollMap.remove(catId);
        }
    }

    private void setRootTitleBar() {
        // Quantity 2 selects the plural form, and its first letter is upper-cased for the title.
        final String catStr = getResources().getQuantityString(R.plurals.category, 2);
        _parentCategoryTitle.setText(catStr.substring(0, 1).toUpperCase() + catStr.substring(1));
        // INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift between
        // levels.
        _backToParentControl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends a running fade while its end listener can still reach the loading indicator.
        _fadeIn.cancel();
        // Unregisters the listener and drops the adapter data and view references held by this
        // fragment. The controller, adapter and layout manager made in onCreate serve the next view.
        _categoryNavigationController.removeCategoriesNavigationListener(this);
        // Emptying the adapter makes the next view's first onSubcategoriesGot take the empty
        // branch and always load its data.
        _categoryNavigationAdapter.setdata(new ArrayList<Category>());
        _categoryNavigationRecyclerView.setAdapter(null);
        // The same layout manager is attached again in the next onCreateView; a RecyclerView
        // refuses a LayoutManager that is still attached to another one.
        _categoryNavigationRecyclerView.setLayoutManager(null);
        _headerContainer = null;
        _parentCategoryTitle = null;
        _categoryNavigationRecyclerView = null;
        _loadingIndicator = null;
        _backToParentControl = null;
    }
}
