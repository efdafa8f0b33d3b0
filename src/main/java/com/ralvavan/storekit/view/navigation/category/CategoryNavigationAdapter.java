/*
 * Turns a list of categories into tappable rows for drill-down navigation. Each row is a
 * CategoryNavigationItemView filled in onBindViewHolder. A tap goes from the view holder's click
 * handler to the listener built in onCreateViewHolder, which first reports a scroll key to the
 * fragment. It then either opens the detail screen for a category without subcategories, or fades
 * the list out and asks the navigation controller to load the next level. The controller is shared
 * state set separately and must be in place before any category with subcategories is tapped.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryNavigationAdapter extends RecyclerView.Adapter<CategoryNavigationAdapter.CategoryNavigationViewHolder> {

    protected Context _context;
    protected List<Category> _dataset;
    protected ProgressBar _loadingIndicator;
    protected StoreKitCategoryNavigationControllerInterface _categoryNavigationController;
    protected StoreKitCategoryNavigationFragment _fragment;


    public CategoryNavigationAdapter(Context context, StoreKitCategoryNavigationFragment fragment) {
        _context = context;
        _fragment = fragment;
        // Starts empty, so getItemCount returns 0 before setdata is called.
        _dataset = new ArrayList<>();
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        _loadingIndicator = loadingIndicator;
    }

    public void setdata(List<Category> data) {
        // Keeps the caller's list itself, not a copy, and refreshes every row; passing null makes
        // the next getItemCount throw.
        _dataset = data;
        notifyDataSetChanged();
    }

    @Override
    public CategoryNavigationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The listener captures parent, the RecyclerView, as the target of the fade. It reads the
        // category from the tapped view at click time, so a recycled row reports whatever
        // updateModel last bound to it.
        CategoryNavigationViewHolder vh = new CategoryNavigationViewHolder(
                createCategoryNavigationItemView(_context),
                new CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener() {

                    @Override
                    public void onCategoryClick(View v) {
                        CategoryNavigationItemView view = (CategoryNavigationItemView) v;
                        final Category category = view.getCurrentCategory();

                        // The key passed to the fragment is the parent's id, or "root" for a
                        // top-level category.
                        if (category.getCategoryParent() != null) {
                            _fragment.addCurrentScroll(category.getCategoryParent().
                                    getId()
                            );
                        } else {
                            _fragment.addCurrentScroll("root");
                        }

                        // A count of 0 marks a leaf, which opens the detail screen instead of
                        // descending.
                        if (category.getSubcategoriesCount() == 0) {
                            startDetailCategoryActivity(category);
                        } else {
                            navigateDownToSubCategories(parent, category);
                        }
                    }
                });
        return vh;
    }

    protected CategoryNavigationItemView createCategoryNavigationItemView(Context context) {
        return new CategoryNavigationItemView(context);
    }

    protected void navigateDownToSubCategories(final ViewGroup parent, final Category category) {
        // fade the list out, then load the subcategories
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(parent, "alpha", 1.0f, 0f);
        fadeOut.setDuration(300);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The controller calls run only after the 300 ms fade ends, so the next level is
                // requested while the list is invisible; nothing in this class sets the alpha back
                // to 1.
                _categoryNavigationController.getSubcategoriesForCategoryId(category.getId());
                _categoryNavigationController.getCategoryById();
            }
        });
        fadeOut.start();
    }

    protected void startDetailCategoryActivity(Category category) {
        // The category travels to the detail screen under the "EXTRA_ITEM" key.
        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(_context);
        detailIntent.putExtra("EXTRA_ITEM", category);
        _context.startActivity(detailIntent);
    }


    @Override
    public void onBindViewHolder(CategoryNavigationViewHolder holder, int position) {
        Category category = _dataset.get(position);
        // The cast holds because onCreateViewHolder always creates the row through
        // createCategoryNavigationItemView, whose return type guarantees it.
        CategoryNavigationItemView itemView = (CategoryNavigationItemView) holder.itemView;
        itemView.updateModel(category);
    }

    @Override
    public int getItemCount() {
        return _dataset.size();
    }

    public List<Category> getDataset() {
        return _dataset;
    }

    public void setCategoryNavigationController(StoreKitCategoryNavigationControllerInterface categoryNavigationController) {
        _categoryNavigationController = categoryNavigationController;
    }

    public static class CategoryNavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CategoryNavigationViewHolder(View itemView, OnSeeSubCategoriesClickListener listener) {
            super(itemView);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public interface OnSeeSubCategoriesClickListener {
            void onCategoryClick(View v);
        }

        public OnSeeSubCategoriesClickListener listener;

        @Override
        public void onClick(View v) {
            // Forwards the tapped row view, which is the item view this holder registered itself
            // on in the constructor.
            listener.onCategoryClick(v);
        }
    }
}
