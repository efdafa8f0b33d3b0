package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Category navigation fragment for the NextGen template
 */
public class NextGenCatNavigationFragment extends StoreKitCategoryNavigationFragment {
   
    /**
     * Stores the current category id under "currentCatId"; a null id is stored as null.
     */
    public static NextGenCatNavigationFragment newInstance(@Nullable String currentCategoryId) {
        Bundle bundle = new Bundle();
        bundle.putString("currentCatId", currentCategoryId);
        NextGenCatNavigationFragment categoryNavigationFragment = new NextGenCatNavigationFragment();
        categoryNavigationFragment.setArguments(bundle);
        return categoryNavigationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this adapter replaces any adapter set during the
        // parent's creation.
        _categoryNavigationAdapter = new CategoryNavigationAdapter(getActivity(), this) {
            @Override
            protected CategoryNavigationItemView createCategoryNavigationItemView(Context context) {
                // The resource flag chooses the cover-background item; when it is false the plain
                // item view is used.
                return _context.getResources().getBoolean(R.bool.afsmt_categorie_item_background_cover_enable) ? new NextGenCatNavigationItem(_context) : new CategoryNavigationItemView(_context);
            }
        };
    }

    /**
     * Order categories according to ModuleKioskApplication.getInstance().getOrderedCategoriesIdsTab()
     *
     * @param categoriesToOrder the categories to order
     * @return the categories listed in the ordered ids, in that order, or categoriesToOrder when none of them is listed (subcategories)
     */
    @Override
    protected List<Category> orderCategories(List<Category> categoriesToOrder) {
        //get the ordered categories ids
        String[] orderedCatIdsTab = ModuleKioskApplication.getInstance().getOrderedCategoriesIdsTab();
        List<Category> categoriesOrdered = new ArrayList<Category>();
        // With no configured order or no categories, the input comes back unchanged (null stays
        // null) instead of an empty list.
        if (orderedCatIdsTab == null || orderedCatIdsTab.length <= 0
                || (categoriesToOrder == null || categoriesToOrder.size() <= 0)) {
            return categoriesToOrder;
        }

        //For each catId in the ordered list
        for (String catId : orderedCatIdsTab) {
            //test each category and if the id's correspond
            for (Category cat : categoriesToOrder) {
                if (cat.getId().equals(catId)) {
                    categoriesOrdered.add(cat);
                    // Only the first category with a matching id is taken.
                    break;
                }
            }
        }
        return categoriesOrdered.isEmpty() ? categoriesToOrder : categoriesOrdered;
    }
}
