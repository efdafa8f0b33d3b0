/*
 * Plain text row for the subscription popup. Instead of reporting its measured height, it asks the
 * popup to apply its maximum height as soon as the layout is inflated.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;

public class SubscriptionMessageView extends SubscriptionListItemView<String> {

	private TextView _message;

	public SubscriptionMessageView(Context context, PopupListener listener) {
		super(context, listener);
	}

	public SubscriptionMessageView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}
	
	public SubscriptionMessageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void buildUI() {
		LayoutInflater.from(getContext()).inflate(R.layout.subscription_message_item_view, this, true);
		
		_message = (TextView) findViewById(R.id.subscription_message);
		
		// Skipped for rows built from XML, where no listener is set.
		if(_popupListener != null){
			_popupListener.applyMaxHeight();
		}
	}

	@Override
	public void updateModel(String message) {
		_message.setText(message);
	}

}
