/*
 * A FrameLayout holding a single-column RecyclerView, built through StoreKitListBuilder, that
 * shows a title header followed by either subscription rows or one message row. The builder owns
 * the StoreKitItem dataset. Each public setter edits that list in place and then tells the adapter
 * which range was removed and inserted. Each item's type constant decides which item view the
 * adapter factory creates. An optional PopupListener is handed to every item view and reset
 * whenever the content is rebuilt, so a hosting popup can recompute its height.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.detailview.subscription.itemview.PopupListener;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionItemView;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionMessageView;
import com.ralvavan.storekit.view.detailview.subscription.itemview.SubscriptionTitleItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the subscriptions for a specific title
 */
public class SubscriptionListView extends FrameLayout implements StoreKitGenericItemInterface<Object> {

    /**
     * Item view types stored in each StoreKitItem; the factory gives TITLE_NAME_TYPE and
     * SUBSCRIPTION_MESSAGE their own views and any other value a SubscriptionItemView.
     */
    private static final int TITLE_NAME_TYPE = 0;
    private static final int SUBSCRIPTION_TYPE = 1;
    private static final int SUBSCRIPTION_MESSAGE = 2;
    private static final int SUBSCRIPTION_FOOTER = 3;

    /**
     * Holds the RecyclerView, its adapter and the backing list; the methods below edit
     * getDataset() directly, so each edit must be followed by the matching notify call.
     */
    StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * May be null, and every use is guarded; each item view receives whatever value this has when
     * its view holder is created.
     */
    PopupListener _popupListener;

    public SubscriptionListView(Context context) {
        super(context);
        // Every constructor ends in buildUI, so _builder exists before any setter is called.
        buildUI();
    }

    public SubscriptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public SubscriptionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Build the UI with a generic builder
     */
    protected void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {

            @Override
            public View inflateLayout() {
                // attachToRoot is true, so the generic list layout becomes this FrameLayout's
                // child.
                return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_list, SubscriptionListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent,
                            int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder storeKitItemGenericViewHolder;
                        // SUBSCRIPTION_TYPE reaches the final else, as does any unlisted type.
                        if (viewType == TITLE_NAME_TYPE) {
                            storeKitItemGenericViewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(
                                    new SubscriptionTitleItemView(getContext(), _popupListener));
                        } else if (viewType == SUBSCRIPTION_MESSAGE) {
                            storeKitItemGenericViewHolder =
                                    new StoreKitGenericAdapter.GenericViewHolder<>(
                                            new SubscriptionMessageView(getContext(), _popupListener));
                        } else {
                            storeKitItemGenericViewHolder =
                                    new StoreKitGenericAdapter.GenericViewHolder<>(
                                            new SubscriptionItemView(
                                                    getContext(), _popupListener));
                        }
                        return storeKitItemGenericViewHolder;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // One span, so the grid lays out one item per row.
                return new GridLayoutManager(getContext(), 1);
            }
        });
    }

    /**
     * Build a dataset corresponding to the availables subscriptions
     *
     * @param subscriptions
     * @param error
     */
    public void setDataset(List<Product> subscriptions, ConnectionError error) {
        // Resetting first makes the popup's accumulated height start again from zero for the new
        // rows.
        if (_popupListener != null) {
            _popupListener.resetHeight();
        }
        // The list is filled only while it is empty, so a second call while rows are shown is
        // ignored, and error is never read. The header comes from the first product's Title, so
        // that product and its Title must be non-null.
        if (_builder.getDataset().size() == 0 && subscriptions != null && subscriptions.size() > 0) {
            List<StoreKitItem> items = new ArrayList<>();

            items.add(new StoreKitItem(null, subscriptions.get(0).getTitle().getName(), TITLE_NAME_TYPE)); //the title
            for (Product subscription : subscriptions) {
                // Products with an empty price are skipped: three products, one without a price,
                // give three items, the header plus two rows.
                if (!TextUtils.isEmpty(subscription.getPrice())) {
                    items.add(new StoreKitItem(subscription.getId(), subscription, SUBSCRIPTION_TYPE)); //Subscription itemView
                }
            }

            _builder.getDataset().addAll(items);
            // Inserting at 0 is correct because the dataset was empty before this call.
            _builder.getRecyclerView().getAdapter().notifyItemRangeInserted(0, items.size());
        }
    }

    /**
     * @param titleName the name of the title
     */
    public void setEmptyDataset(String titleName, String customMessage) {
        // An empty customMessage leaves the message row with empty text; the row itself is always
        // added.
        String message = "";
        List<StoreKitItem> items = new ArrayList<>();
        // The size is captured before clear so the removal notice covers every old row.
        int lastItemsNumber = _builder.getDataset().size();
        _builder.getDataset().clear();
        _builder.getAdapter().notifyItemRangeRemoved(0, lastItemsNumber);
        if (_popupListener != null) {
            _popupListener.resetHeight();
        }

        items.add(new StoreKitItem(null, titleName, TITLE_NAME_TYPE)); //the title of the view
        if (!TextUtils.isEmpty(customMessage)) {
            message = customMessage;
        }
        items.add(new StoreKitItem(null, message, SUBSCRIPTION_MESSAGE));//the message

        _builder.getDataset().addAll(items);
        // After the clear the dataset holds only the two new items, so this notifies a range of
        // two.
        _builder.getAdapter().notifyItemRangeInserted(0, _builder.getDataset().size());
    }

    /**
     * Reset the list if there is a new purchase
     *
     * @param messageToDisplay The text displayed instead of the subscriptions
     */
    public void removeSubscriptionItems(String messageToDisplay) {
        // Reuses the current header item; the dataset must not be empty, or get(0) throws
        // IndexOutOfBoundsException.
        StoreKitItem itemTitle = _builder.getDataset().get(0);
        int lastItemsNumber = _builder.getDataset().size();
        _builder.getDataset().clear();
        _builder.getAdapter().notifyItemRangeRemoved(0, lastItemsNumber);
        if (_popupListener != null) {
            _popupListener.resetHeight();
        }

        _builder.getDataset().add(itemTitle);
        _builder.getDataset().add(new StoreKitItem(null, messageToDisplay, SUBSCRIPTION_MESSAGE));

        _builder.getAdapter().notifyItemRangeInserted(0, _builder.getDataset().size());
    }

    /**
     * Required by StoreKitGenericItemInterface; the content is driven by the setters instead, so
     * this does nothing.
     */
    @Override
    public void updateModel(Object data) {
    }

    /**
     * Must be set before data arrives for the item views to get it, because each view holder
     * captures the value when it is created.
     */
    public void setPopupListener(PopupListener listener) {
        _popupListener = listener;
    }

    /**
     * @param numberOfFakeProductedWanted
     */
    public void setFakeSubscription(int numberOfFakeProductedWanted) {
        // A count of zero or less yields an empty list, which setDataset leaves unshown.
        setDataset(createFakeSubscription(numberOfFakeProductedWanted), null);
    }

    /**
     * Create a list of fake subscriptions, usefull to generate a view
     *
     * @param numberOfFakeProductedWanted
     * @return
     */
    private List<Product> createFakeSubscription(int numberOfFakeProductedWanted) {
        List<Product> fakeSubscriptions = new ArrayList<>();
        // A count of 2 gives fakeProductId_1 and fakeProductId_2, each with its own Title sharing
        // one name and a non-empty price, so none is filtered out.
        for (int i = 1; i <= numberOfFakeProductedWanted; i++) {
            Title fakeTitle = new Title();
            fakeTitle.setName("Super Fake Title !");
            fakeTitle.setId("fakeTitleId_" + i);
            Product fakeSubscription = new Product();
            fakeSubscription.setId("fakeProductId_" + i);
            fakeSubscription.setLabel("fakeLabel_" + i);
            fakeSubscription.setKind(ConnectionGlobals.ProductKind.Subscription);
            fakeSubscription.setSku("com.kioskprod.new.1year");
            fakeSubscription.setSubscribed(false);
            fakeSubscription.setSubscriptionInterval("1 year");
            fakeSubscription.setPrice("0,50\u00a0\u20ac");
            fakeSubscription.setTitle(fakeTitle);
            fakeSubscriptions.add(fakeSubscription);
        }
        return fakeSubscriptions;
    }
}
