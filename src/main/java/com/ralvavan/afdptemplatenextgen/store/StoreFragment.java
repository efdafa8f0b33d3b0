/*
 * Hosts a ViewPager with sliding tabs. Its pages are an optional category-navigation page followed
 * by one NextGenStoreModelFragment for each id in a string-array resource. A boolean resource
 * decides whether the category page exists; when it does, every store-model page sits one position
 * to the right, and getPositionInTermsOfCategory and indexOfStoreModel convert between pager
 * positions and array indexes. The inner TabsAdapter creates or reuses page fragments, registers
 * store-model pages as pager-change and name listeners, and swaps tab titles as names arrive. Page
 * selection and onResume send the visible store-model id to every registered listener.
 */
package com.ralvavan.afdptemplatenextgen.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.fragment.ModuleGenericDrawerMainFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.categoriesnavigation.NextGenCatNavigationFragment;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.util.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This fragment shows the category navigation and the store models in tabs
 */
public class StoreFragment extends ModuleGenericDrawerMainFragment implements StoreModelFragment.StoreModelNameListener {


    public interface OnStoreModelPagerChangeListener {
        /**
         * Notify the listener that the current store-model is visible.
         *
         * @param visibleStoreModelId the tag that is currently visible
         */
        void onStoreModelPagerChanged(String visibleStoreModelId);

    }

    private FragmentManager _fragmentManager;
    private TabsAdapter _adapter;

    private ViewPager _viewPager;
    private SlidingTabLayout _slidingTabLayout;
    private View _inflatedView;

    /**
     * Array order is tab order: index i is pager position i, or i+1 when the category page is
     * shown.
     */
    private String[] _storeModelIdArray;
    /**
     * Store-model pages told which store model is visible; filled by TabsAdapter.getItem.
     */
    private List<OnStoreModelPagerChangeListener> _storeModelPagerChangeListenerList;
    /**
     * Kept so onSaveInstanceState can read the category the navigation page is showing.
     */
    private NextGenCatNavigationFragment _storeKitCategoryNavigationFragment;
    /**
     * current category Id. Saved in onSaveInstanceState, restored in onCreate
     */
    private String _currentCategoryID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _storeModelPagerChangeListenerList = new ArrayList<OnStoreModelPagerChangeListener>();

        if (savedInstanceState == null) {
            _currentCategoryID = null;
        } else {
            // A category id saved earlier is handed to a newly created category page in
            // TabsAdapter.getItem.
            _currentCategoryID = savedInstanceState.getString("currentCatId", null);
        }
        _fragmentManager = getChildFragmentManager();
        _storeModelIdArray = getResources().getStringArray(R.array.afsmt_store_model_id_array);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners learn the visible store model again when the fragment returns to the
        // foreground.
        notifyStoreModelPagerChanged(_viewPager.getCurrentItem());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflatedView = inflater.inflate(com.ralvavan.afdptemplatenextgen.R.layout.store_layout, container, false);
        return _inflatedView;
    }

    public void updatePagePosition() {
        if (_viewPager != null) {
            // Position 1 is the first store model when the category page is shown, or the second
            // store model when it is not.
            _viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Recreated because onDestroyView sets the list to null; without this, pages registering
        // for a new view would hit a null list.
        _storeModelPagerChangeListenerList = new ArrayList<OnStoreModelPagerChangeListener>();
        setUpPager();
        setUpTabColor();
    }

    /**
     * Sets up the ViewPager with the adapter and set the current item.
     */
    protected void setUpPager() {
        // Start on the first store model, skipping the category page when it is shown.
        int currentItemPosition = isCategoryViewEnable(getActivity()) ? 1 : 0;
        _viewPager = (ViewPager) _inflatedView.findViewById(com.ralvavan.afdptemplatenextgen.R.id.viewpager);
        // The adapter's constructor reads _storeModelIdArray, so onCreate must already have loaded
        // it.
        _adapter = new TabsAdapter(_fragmentManager);
        _viewPager.setAdapter(_adapter);

        _viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                notifyStoreModelPagerChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        _slidingTabLayout = (SlidingTabLayout) _inflatedView.findViewById(com.ralvavan.afdptemplatenextgen.R.id.sliding_tabs);
        // Bound after the adapter is set so the tabs can read the page count and titles.
        _slidingTabLayout.setViewPager(_viewPager);

        _viewPager.setCurrentItem(currentItemPosition);
    }

    /**
     * Notify a StoreModelFragment Listener that the storeModel is visible
     */
    private void notifyStoreModelPagerChanged(int position) {
        // The category page has no store model, so position 0 is skipped only when that page is
        // enabled. Example with it enabled: position 2 sends the id at array index 1.
        if (position != 0 || !isCategoryViewEnable(getActivity())) {
            for (OnStoreModelPagerChangeListener listener : _storeModelPagerChangeListenerList) {
                listener.onStoreModelPagerChanged(_storeModelIdArray[getPositionInTermsOfCategory(position)]);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-null id from an existing controller is saved; otherwise onCreate restores
        // null.
        if (_storeKitCategoryNavigationFragment != null) {
            StoreKitCategoryNavigationControllerInterface controller = _storeKitCategoryNavigationFragment.getCategoryNavigationController();
            if (controller != null && controller.getCategoryId() != null) {
                outState.putString("currentCatId", controller.getCategoryId());

            }

        }
    }

    /**
     * Sets up the tab colors
     */
    protected void setUpTabColor() {

        // Indicator and divider use the same color for every tab position.
        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(com.ralvavan.afdptemplatenextgen.R.color.app_solid_text_light_color);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(com.ralvavan.afdptemplatenextgen.R.color.app_solid_text_light_color);
            }
        });
    }

    /**
     * Sets the generic title of the store model fragment.
     *
     * @param storeModelName the simple name of the store model
     */
    @Override
    public void onStoreModelNameGot(String storeModelKey, String storeModelName, ConnectionError error) {

        // Name callbacks that arrive after the fragment is detached are ignored.
        if (getActivity() != null) {

            //Set the store model fragment name
            if (error == null || ConnectionError.ConnectionErrorType.NoError == error.getType()) {

                // Saved so the pager can be put back on the same page after the tabs are rebound.
                int currentItem = _viewPager.getCurrentItem();
                int tabPosition = indexOfStoreModel(storeModelKey);
                // Converts the array index into a pager position. Example with the category page:
                // the key at index 0 gives tab 1. An unknown key stays -1.
                tabPosition += (tabPosition >= 0 && isCategoryViewEnable(getActivity())) ? 1 : 0;

                // With the category page, position 0 is that page, so only positive positions are
                // renamed. Without it, any found position, including 0, is renamed.
                if (tabPosition > 0 || (tabPosition >= 0 && !isCategoryViewEnable(getActivity()))) {

                    // Replacing at the same index keeps tabNameList aligned with tabs, which still
                    // holds the ids used for counts and fragment tags.
                    _adapter.tabNameList.remove(tabPosition);
                    _adapter.tabNameList.add(tabPosition, storeModelName);
                    _adapter.notifyDataSetChanged();
                    // Rebinding makes the sliding tabs redraw with the new title.
                    _slidingTabLayout.setViewPager(_viewPager);
                    _viewPager.setCurrentItem(currentItem);
                }
            }
        }
    }

    private int getPositionInTermsOfCategory(int position) {
        // Example: with the category page, pager position 3 becomes array index 2. Without it the
        // position is unchanged.
        return position - (isCategoryViewEnable(getActivity()) ? 1 : 0);
    }

    /**
     * Matching ignores case and returns the first match. Returns -1 when the key is absent or the
     * array is not loaded yet.
     */
    public int indexOfStoreModel(String storeModelKey) {
        int index = 0;
        if (_storeModelIdArray != null) {
            for (String smKey : _storeModelIdArray) {
                if (smKey.equalsIgnoreCase(storeModelKey)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Reads the resource on every call, so callers must pass a non-null context such as an
     * attached activity.
     */
    public static boolean isCategoryViewEnable(Context context) {
        return context.getResources().getBoolean(com.ralvavan.afdptemplatenextgen.R.bool.afsmt_category_list_enable);
    }

    /**
     * tabs holds the category title plus the store-model ids and sets the page count and tags.
     * tabNameList starts as a copy and receives display names.
     */
    public class TabsAdapter extends StorePagerFragmentAdapter {
        private final static String TAG = "TabsAdapter";

        protected Activity activity;
        protected List<String> tabs = new ArrayList<String>();
        List<String> tabNameList = new ArrayList<String>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);

            // The plural form for quantity 2 becomes the category tab title, with its first letter
            // upper-cased.
            String catStr = StoreFragment.this.getResources().getQuantityString(com.ralvavan.afdptemplatenextgen.R.plurals.category, 2);
            if (isCategoryViewEnable(StoreFragment.this.getActivity())) {
                String result = catStr.substring(0, 1).toUpperCase() + catStr.substring(1);
                tabs.add(result);
            }

            tabs.addAll(Arrays.asList(StoreFragment.this._storeModelIdArray));
            tabNameList.addAll(tabs);
        }

        @Override
        public String getItemTag(int position) {
            // Built from this fragment's id, the tab id and the position, so each page of each
            // host gets a different tag.
            return TAG + StoreFragment.this.getId() + tabs.get(position) + position;
        }

        /**
         * Left empty, so no saved pager state is applied.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader Loader) {
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the tab id when tabNameList has no entry for the position.
            return tabNameList.size() > position ? tabNameList.get(position) : tabs.get(position);
        }

        @Override
        public Fragment getItem(final Fragment foundFragment, int position) {

            final Fragment fragment;

            // A found category fragment is reused. Either way the reference is kept for
            // onSaveInstanceState.
            if (position == 0 && isCategoryViewEnable(StoreFragment.this.getActivity())) {
                if (foundFragment != null && foundFragment instanceof NextGenCatNavigationFragment) {
                    fragment = foundFragment;
                    _storeKitCategoryNavigationFragment = (NextGenCatNavigationFragment) fragment;
                } else {
                    fragment = NextGenCatNavigationFragment.newInstance(_currentCategoryID);
                    _storeKitCategoryNavigationFragment = (NextGenCatNavigationFragment) fragment;

                }
            } else {
                int posInTermsOfcategory = getPositionInTermsOfCategory(position);

                // A reused page already knows its name, so it is reported right away to restore
                // the tab title.
                if (foundFragment != null && foundFragment instanceof NextGenStoreModelFragment) {
                    fragment = foundFragment;

                    // call onStoreModelNameGot method manually, it solves some problems when the fragment is already visible
                    StoreFragment.this.onStoreModelNameGot(tabs.get(position), ((NextGenStoreModelFragment) fragment).getStoreModelName(), null);

                } else {
                    // false turns off the page's own automatic action-bar title changes.
                    fragment = NextGenStoreModelFragment.newInstance(_storeModelIdArray[posInTermsOfcategory], false);

                }
                ((NextGenStoreModelFragment) fragment).setStoreModelNameListener(StoreFragment.this);

                // The contains check keeps each page registered only once across repeated getItem
                // calls. A newly registered page is told its own id at once, so it sees itself as
                // visible and enables banner video.
                if (!StoreFragment.this._storeModelPagerChangeListenerList.contains(fragment)) {
                    StoreFragment.this._storeModelPagerChangeListenerList.add((OnStoreModelPagerChangeListener) fragment);
                    ((NextGenStoreModelFragment) fragment).onStoreModelPagerChanged(_storeModelIdArray[posInTermsOfcategory]);
                }

            }
            return fragment;

        }

        @Override
        public float getPageWidth(int position) {
            // The category page takes a fraction of the width, read as a float from a dimen
            // resource. Store-model pages take the full width.
            if (position == 0 && isCategoryViewEnable(StoreFragment.this.getActivity())) {
                TypedValue outValue = new TypedValue();
                StoreFragment.this.getResources().getValue(com.ralvavan.afdptemplatenextgen.R.dimen.storekit_category_navigation_percent_width, outValue, true);
                return outValue.getFloat();
            } else {
                return 1f;
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping listeners and the adapter releases references to page fragments and views;
        // onViewCreated rebuilds them.
        _storeModelPagerChangeListenerList.clear();
        _storeModelPagerChangeListenerList = null;

        _viewPager.setAdapter(null);
        _viewPager = null;

        _slidingTabLayout = null;
        _inflatedView = null;
    }

}
