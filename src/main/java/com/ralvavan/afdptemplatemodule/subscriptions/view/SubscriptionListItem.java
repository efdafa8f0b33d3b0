/*
 * One row of the subscription list, showing an offer's interval and then either its price or a
 * note that it is active. The constructor inflates the row and fills the store name into the
 * active-state note once. updateModel binds a Product each time the adapter reuses the row, and
 * getModel lets the fragment read the offer back on a click.
 */
package com.ralvavan.afdptemplatemodule.subscriptions.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.KioskKitProductController;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFItemOptimized;

public class SubscriptionListItem extends AFItemOptimized<Product>
{

    TextView displayedText;

    TextView displayedPrice;

    LinearLayout contenerLayout;

    LinearLayout contentLayout;

    private Product _model;
    
    TextView validDescription;

    public SubscriptionListItem(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.settings_subscription_product_item, this);
        this.displayedText = (TextView)findViewById(R.id.subscription_time_interval);
        this.displayedPrice = (TextView)findViewById(R.id.subscription_price);
        this.contenerLayout = (LinearLayout)findViewById(R.id.contener_layout);
        this.contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        this.validDescription = (TextView)findViewById(R.id.valide_state_desc);
        
        // Done once per row, so the note keeps this text on every later rebind.
        this.validDescription.setText(validDescription.getText().toString().replace("-AppStoreName-", KioskKitController.getInstance(getContext()).getInAppStoreDisplayName()));
    }

    @Override
    public void updateModel(Product model)
    {
        this.setModel(model);

        this.displayedText.setText(model.getSubscriptionInterval());

        // Last and Alone rows get no background, and every other row gets the item background.
        if (getItemTypePosition() == ItemPosition.Last || getItemTypePosition() == ItemPosition.Alone)
        {
            AQViewUtils.setBackgroundDrawable(contenerLayout, null);
        }
        else
        {
            this.contenerLayout.setBackgroundResource(R.drawable.subscription_item_background);
        }

        // Every branch sets visibility, touch handling and size, because a reused row would
        // otherwise keep whatever the previous offer set.
        if (model.isSubscribed())
        {
            this.displayedPrice.setVisibility(View.GONE);
            this.validDescription.setVisibility(View.VISIBLE);

            // This listener consumes every touch, so an active offer gives no press feedback and
            // the list gets no click for it.
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });

            // Active rows take only the height their content needs.
            this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        else
        {
            // The price text is always set, but it shows only when the controller can retrieve
            // prices.
            this.displayedPrice.setText(KioskKitProductController.getInstance().getFormatedPriceForProduct(getContext(), model));
            if (!KioskKitController.getInstance(getContext()).canRetrievePrices())
            {
                this.displayedPrice.setVisibility(View.GONE);
            }
            else
            {
                this.displayedPrice.setVisibility(View.VISIBLE);
            }
            this.validDescription.setVisibility(View.GONE);

            // Removes any touch blocker left from an earlier binding to an active offer, so this
            // row can be tapped.
            setOnTouchListener(null);

            // Purchasable rows are a fixed 46 dp tall and take the remaining width through weight
            // 1.
            this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(0, Pixels.convertDipsToPixels(46), 1.0f));
        }
    }

    public void setModel(Product _model)
    {
        this._model = _model;
    }

    public Product getModel()
    {
        return _model;
    }

}
