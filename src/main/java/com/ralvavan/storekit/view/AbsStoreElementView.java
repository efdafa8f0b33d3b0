/*
 * Base FrameLayout for a single store element row, bound to a model through updateModel. Binding
 * applies the model's background color and height. For sticky models, touch events go first to a
 * sticky-header gesture dispatcher. A detail activity can be opened, identified by the model's
 * reference and its class. The touch methods read the model without a null check, so updateModel
 * must run before the view receives any touch event.
 */
package com.ralvavan.storekit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

public abstract class AbsStoreElementView<Model extends StoreElementInterface> extends FrameLayout implements StoreKitGenericItemInterface<Model>,
        RecyclerViewVertical.HorizontalScrollableElementInterface, StoreKitItemParallaxed {

    protected Model _storeElement;

    /**
     * Created in buildUI; the adapter configures it when this view is used as a sticky header.
     */
    protected StickyHeaderGestureDispatcher _stickyHeaderGestureDispatcher;

    /**
     * Every constructor reaches buildUI, either directly or by chaining to the three-argument one.
     */
    public AbsStoreElementView(Context context) {
        this(context, null);
    }

    public AbsStoreElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // buildUI runs inside the constructor, before any subclass field initializers run; an
        // override must call super.buildUI() or the dispatcher stays null.
        buildUI();
    }

    @TargetApi(21)
    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    protected void buildUI() {
        _stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher();
    }

    @Override
    public void updateModel(Model modelItem) {
        // The model is stored first because both update methods read it.
        this._storeElement = modelItem;
        updateBackgroundColor();
        updateStoreElementViewSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the bounds changed and the view has a parent, passing the parent's
        // current height to the parallax hook.
        if (getParent() != null && changed) {
            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
        }
    }

    public abstract int getType();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;
        // A sticky element lets the dispatcher claim the event first; if the dispatcher does not
        // handle it, the normal FrameLayout handling applies.
        if (_storeElement.isSticky() && _stickyHeaderGestureDispatcher != null) {
            processed = _stickyHeaderGestureDispatcher.onTouch(this, event);
        }
        if (!processed) {
            processed = super.onTouchEvent(event);
        }
        return processed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        // Non-sticky elements never intercept, so their children receive every event.
        if (_storeElement.isSticky() && _stickyHeaderGestureDispatcher != null) {
            intercepted = _stickyHeaderGestureDispatcher.onInterceptTouchEvent(this, ev);
        }
        return intercepted;
    }

    public void updateBackgroundColor() {
        // A color string is used only when the flag is set and the string is non-empty;
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as a
        // name it does not know.
        if (_storeElement.hasBackgroundColor() && !TextUtils.isEmpty(_storeElement.getBackgroundColor())) {
            setBackgroundColor(Color.parseColor(_storeElement.getBackgroundColor()));
        } else {
            setBackgroundColor(getResources().getColor(R.color.grey_100));
        }
    }

    public void updateStoreElementViewSize() {
        resizeStoreElement(_storeElement.getHeight());
    }

    public Model getModel() {
        return _storeElement;
    }

    public void resizeStoreElement(int targetHeight) {
        // Existing params are kept so that their parent-specific type survives and only the height
        // changes; new params use MATCH_PARENT width.
        if (getLayoutParams() != null) {
            getLayoutParams().height = targetHeight;
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight));
        }
    }

    /**
     * Start the detail activity.
     */
    public void startDetailActivity() {
        // The intent comes from the application's intent factory, and the detail screen receives
        // the model reference and class as extras.
        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());

        detailIntent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
        detailIntent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
        // After the start, the context is cast to AppCompatActivity to set fade transitions, so
        // this view must be hosted directly by such an activity or the cast throws.
        getContext().startActivity(detailIntent);
        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public Class getStoreElementClassType() {
        // ISSUE maps to Issue, TITLE to Title and STORE_MODEL to StoreModel; any other type,
        // including null, falls through to Category.
        return _storeElement.getType() == StoreElementType.ISSUE ? Issue.class : _storeElement.getType() == StoreElementType.TITLE ? Title.class : _storeElement
                        .getType() == StoreElementType.STORE_MODEL ? StoreModel.class : Category.class;
    }

    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return _stickyHeaderGestureDispatcher;
    }
}
