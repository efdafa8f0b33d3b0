/*
 * Shows one subscription Product as a card with a localized duration, a price and a subscribe
 * button, and starts purchases through the shared SubscriptionController. buildUI runs from the
 * base constructor, registers the row with the controller and wires the first click handler.
 * updateModel must supply the Product before any tap, since both click handlers read _data. After
 * that, the controller drives the button through displaySubscriptionView.
 */
package com.ralvavan.storekit.view.detailview.subscription.itemview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.controller.implement.SubscriptionController;
import com.ralvavan.storekit.controller.listener.SubscriptionViewListener;
import com.ralvavan.storekit.view.R;

import java.util.List;

public class SubscriptionItemView extends SubscriptionListItemView<Product> implements SubscriptionViewListener {

	public final static String SUBSCRIPTION_FOR_7_DAYS = "7 days";
	public final static String SUBSCRIPTION_FOR_1_MONTH = "1 month";
	public final static String SUBSCRIPTION_FOR_3_MONTHS = "3 months";
	public final static String SUBSCRIPTION_FOR_6_MONTHS = "6 months";
	public final static String SUBSCRIPTION_FOR_1_YEAR = "1 year";
	public final static String SUBSCRIPTION_FOR_1_SEASON = "1 season";

	/**
	 * Assigned in buildUI, which runs inside the base constructor. These fields must keep no
	 * initializer, because Java runs field initializers after super() returns and would reset them
	 * to null.
	 */
	private TextView _subscriptionInterval;
	private TextView _subscriptionPrice;
	private Button _subscribeTo;

	private SubscriptionController _subscriptionController;

	public SubscriptionItemView(Context context, PopupListener listener) {
		super(context, listener);
	}

	public SubscriptionItemView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public SubscriptionItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void buildUI() {
		_subscriptionController = SubscriptionController.getInstance(getContext());

		// Each row built registers itself, so one controller event reaches every row;
		// displaySubscriptionView tells them apart by product id.
		_subscriptionController.addViewListener(this);

		LayoutInflater.from(getContext()).inflate(R.layout.subscription_card_item_view, this, true);

		_subscriptionInterval = (TextView) findViewById(R.id.subscription_interval);
		_subscriptionPrice = (TextView) findViewById(R.id.subscription_price);
		_subscribeTo = (Button) findViewById(R.id.subscribe_to);
		_subscribeTo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Already subscribed products ignore the tap. Otherwise the button is disabled
				// first, so a second tap cannot start another purchase while one is pending; only
				// displaySubscriptionView(true) enables it again.
				if (!_data.isSubscribed()) {
					_subscribeTo.setEnabled(false);
					_subscriptionController.subscribeToProduct(_data, _data.getTitle(), SubscriptionItemView.this);
				}
			}
		});

		listenToViewHeight();
	}

	/**
	 * Maps a raw interval such as "3 months" to the popup_subscription_3_month_text resource. A
	 * value outside the six constants is returned unchanged, and a null value makes the String
	 * switch throw NullPointerException.
	 */
	private String setSubscriptionTime(String time) {
		Resources resource = getContext().getResources();

		switch (time) {

		case SUBSCRIPTION_FOR_7_DAYS:
			time = resource.getString(R.string.popup_subscription_7_days_text);
			break;

		case SUBSCRIPTION_FOR_1_MONTH:
			time = resource.getString(R.string.popup_subscription_1_month_text);
			break;
			
		case SUBSCRIPTION_FOR_3_MONTHS:
			time = resource.getString(R.string.popup_subscription_3_month_text);
			break;

		case SUBSCRIPTION_FOR_6_MONTHS:
			time = resource.getString(R.string.popup_subscription_6_month_text);
			break;
			
		case SUBSCRIPTION_FOR_1_YEAR:
			time = resource.getString(R.string.popup_subscription_1_year_text);
			break;
			
		case SUBSCRIPTION_FOR_1_SEASON:
			time = resource.getString(R.string.popup_subscription_1_season_text);
			break;
		}
		
		return time;
	}

	@Override
	public void updateModel(Product model) {
		_data = model;

		// Zero cents are dropped for display: "$10.00" becomes "$10" and "10,00 €" becomes "10 €",
		// while "$9.99" stays as is. replace acts on every occurrence, not only the end.
		String price = KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), model).replace(".00", "").replace(",00", "");

		_subscriptionPrice.setText(price);

		// The localized duration fills the placeholder of popup_subscription_time_text; for
		// example, "1 year" becomes popup_subscription_1_year_text first.
		_subscriptionInterval.setText(String.format(getContext().getResources().getString(R.string.popup_subscription_time_text), setSubscriptionTime(model.getSubscriptionInterval())));
	}

	@Override
	public void titleSubscriptionsOnGot(String idTitle, Title title, List<Product> listProduct, ConnectionError error) {
	}
	
    @Override
    public void onPurchaseCompleted(String transactionId, String productId, List<String> issuesFilteredList) {
    }
    
    @Override
	public void isAlreadySubscribedToTitle(String idTitle, Product product, boolean isAlreadySubscribed) {
	}

	@Override
	public void onPurchaseFailed(String productId, String transactionId, ConnectionError error) {
	}

	@Override
	public void displaySubscriptionView(boolean display, String contentId) {
		// Showing re-enables the button and installs a one-shot handler. That handler disables the
		// button and removes itself before calling subscribeToProduct, so further taps do nothing
		// until the controller enables it again.
		if (display) {
			_subscribeTo.setEnabled(true);
			_subscribeTo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!_data.isSubscribed()) {
						_subscribeTo.setEnabled(false);
						_subscribeTo.setOnClickListener(null);
						_subscriptionController.subscribeToProduct(_data, _data.getTitle(), SubscriptionItemView.this);
					}
				}
			});
		} else if(!TextUtils.isEmpty(contentId) && _data.getId().equals(contentId)){
			_subscribeTo.setEnabled(false);
		}else{
			// Every other row loses its click handler but keeps its current enabled state.
			_subscribeTo.setOnClickListener(null);
		}
	}
}
