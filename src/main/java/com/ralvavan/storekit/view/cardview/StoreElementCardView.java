/*
 * Renders a card store element by wrapping one StoreElementSpotlightView. buildUI adds the
 * spotlight as a child, and updateModel passes each card model to it after the base class has
 * handled the model. The view reports the Card render type code, fills its parent's width at
 * content height, is not horizontally scrollable, and its recycler animation hook does nothing.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;

public class StoreElementCardView extends AbsStoreElementView<StoreElementCardInterface> {

    protected StoreElementSpotlightView _storeElementSpotlightView;

    public StoreElementCardView(Context context) {
        super(context);
    }

    public StoreElementCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoreElementCardView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // updateModel dereferences this spotlight, so buildUI must run before the first model
        // arrives.
        _storeElementSpotlightView = new StoreElementSpotlightView(getContext());
        addView(_storeElementSpotlightView);
    }

    @Override
    public void updateModel(StoreElementCardInterface model) {
        super.updateModel(model);
        _storeElementSpotlightView.updateStoreElement(model);
    }

    @Override
    public int getType() {
        return StoreElementRender.Card.getTypeCode();
    }

    @Override
    public void updateStoreElementViewSize() {
        // Replaces any existing layout params with FrameLayout ones: full parent width, height
        // wrapping the content.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    @Override
    public void animateItemInRecyclerView(int positionInRecyclerView, int x, int y) {
    }
}
