/*
 * Common base for subscription popup rows. Each constructor calls the subclass's buildUI
 * immediately, and only the (Context, PopupListener) constructor stores the listener before that
 * call, so buildUI can use it. listenToViewHeight lets a row report its laid-out height to the
 * popup.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public abstract class SubscriptionListItemView<T> extends FrameLayout implements StoreKitGenericItemInterface<T> {

    protected PopupListener _popupListener;
	protected T _data;

    public SubscriptionListItemView(Context context, PopupListener listener) {
		super(context);
		_popupListener = listener;
        buildUI();
	}

	public SubscriptionListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SubscriptionListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		buildUI();
	}

	protected abstract void buildUI();

    /**
     * Adds a one-shot global layout listener: after the first layout pass it sends getHeight() to
     * the popup and removes itself, using the older method name below API 16. It does nothing when
     * no listener was given.
     */
    protected void listenToViewHeight() {
        if (_popupListener != null) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    _popupListener.setNewHeight(getHeight());

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }
}
