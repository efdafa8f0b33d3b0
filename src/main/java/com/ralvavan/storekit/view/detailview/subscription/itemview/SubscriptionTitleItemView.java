/*
 * Header row that shows the title name in italics inside a localized sentence and reports its
 * laid-out height to the popup.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.storekit.view.R;

public class SubscriptionTitleItemView extends SubscriptionListItemView<String> {

	private TextView _titleName;

	public SubscriptionTitleItemView(Context context, PopupListener listener) {
		super(context, listener);
	}

	public SubscriptionTitleItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SubscriptionTitleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void buildUI() {
		LayoutInflater.from(getContext()).inflate(R.layout.subscription_header_item_view, this, true);

		_titleName = (TextView) findViewById(R.id.subscription_title);

        listenToViewHeight();
	}

	@Override
	public void updateModel(String titleName) {
		// The name is wrapped in <i> tags, inserted at the placeholder of popup_subscription_title
		// and parsed with Html.fromHtml. So "Daily" renders as an italic Daily within the resource
		// text.
		_titleName.setText(Html.fromHtml(String.format(getResources().getString(R.string.popup_subscription_title), "<i>" + titleName + "</i>")));
	}
}
