/*
 * Single category row that inflates its layout into itself, shows the category name, and shows a
 * tinted subcategory control only when the category has subcategories. The adapter reads back the
 * bound category through getCurrentCategory when the row is tapped.
 */
package com.ralvavan.storekit.view.navigation.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.view.R;

public class CategoryNavigationItemView extends FrameLayout {

    protected ImageButton _goToSubcategoriesControl;
    protected TextView _categoryTitle;
    protected Category _currentCategory;
    protected View _inflatedView;

    public Category getCurrentCategory() {
        return _currentCategory;
    }

    public CategoryNavigationItemView(Context context) {
        this(context, null);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs) {
        // Both shorter constructors pass -1 as the default style attribute, so every construction
        // path reaches init exactly once.
        this(context, attrs, -1);
    }

    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategoryNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init(){
        // Attaching to this FrameLayout makes the returned view this row itself, so the lookups
        // below search its new children.
        _inflatedView = LayoutInflater.from(getContext()).inflate(R.layout.item_category_navigation_layout, this, true);
        _goToSubcategoriesControl = (ImageButton) _inflatedView.findViewById(R.id.category_navigation_item_control);
        _categoryTitle = (TextView) _inflatedView.findViewById(R.id.category_navigation_item_text);
        _goToSubcategoriesControl.getDrawable().setColorFilter(getResources().getColor(R.color.app_solid_primary_color), PorterDuff.Mode.SRC_ATOP);

        // Full width with height wrapping the content, so each row spans the list.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(p);
    }

    public void updateModel(Category category) {
        // A null category throws on the name lookup; until the first call, getCurrentCategory
        // returns null.
        _currentCategory = category;
        _categoryTitle.setText(_currentCategory.getName());
        if (_currentCategory.getSubcategoriesCount() == 0) {
            // GONE rather than INVISIBLE, so leaf rows give up the control's space as well as
            // hiding it.
            _goToSubcategoriesControl.setVisibility(GONE);
        } else {
            _goToSubcategoriesControl.setVisibility(VISIBLE);
        }
    }
}
