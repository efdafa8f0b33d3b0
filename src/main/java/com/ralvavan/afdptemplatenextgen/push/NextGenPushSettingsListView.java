/*
 * Shows the push settings screen: a general switch at the top and a list of per-title rows below,
 * each one a NextGenPushSettingsItemView. On construction it asks two controllers for three
 * things: the subscribed title ids, whether general push is on, and all titles. Each answer is
 * stored in a field. notifyIfAllDataGot then rebuilds and refreshes the list once the first two
 * have arrived. Toggles of the general switch come back through onCheckedChanged, which enables or
 * disables every title row.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NextGenPushSettingsListView extends FrameLayout implements StoreKitGenericItemInterface<Object>, CompoundButton.OnCheckedChangeListener, TitlesControllerInterface.TitleControllerListener, PushSettingsTitleItemController.PushSettingsTitleItemListener {

    /**
     * Set by onIsSubscribedGot and onSubscribedTitleGot, and notifyIfAllDataGot refreshes nothing
     * until both are true. There is no such flag for the titles; notifyIfAllDataGot checks whether
     * _allTitles is non-null instead.
     */
    private boolean _isGnlPushGot;
    private boolean _isSubscribedTitlesGot;

    private NextGenPushSettingsItemView _gnlPushSettingItemView;
    private TitlesControllerInterface _controller;
    private PushSettingsTitleControllerInterface _pushSettingsController;

    /**
     * Ids of the titles the user is subscribed to. It starts empty, so rows built before
     * onSubscribedTitleGot show every title as unsubscribed.
     */
    private Set<String> _subscribedTitles;

    private List<Title> _allTitles;

    /**
     * Whether general push is on; each row gets it as its enabled flag. It starts false, so rows
     * built before onIsSubscribedGot appear disabled until the next rebuild.
     */
    private boolean _isPushEnabled;

    /**
     * The list the builder hands out. Rows are changed by editing it in place and then notifying
     * the builder's adapter.
     */
    protected List<StoreKitItem> _dataset;
    protected List<StoreKitItem> _tmpDataset;
    private StoreKitListBuilder<StoreKitItem> _builder;

    public NextGenPushSettingsListView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(21)
    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    @Override
    public void updateModel(Object item) {
        // The callbacks may arrive in any order, and each one ends in notifyIfAllDataGot. Title
        // rows are rebuilt with the subscribed set and the enabled state once all three have arrived.
        _pushSettingsController.getSubscribedTitles(this);
        _pushSettingsController.isSubscribeToNotif(this);
        _controller.getAllTitles(this);
    }

    protected void buildUI() {
        // The builder calls back to inflate the layout and to create the adapter and the layout
        // manager.
        _builder = StoreKitListBuilder.<StoreKitItem>buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                final LayoutInflater from = LayoutInflater.from(getContext());
                View view = from.inflate(R.layout.push_settings_list_view, NextGenPushSettingsListView.this, true);

                _gnlPushSettingItemView = (NextGenPushSettingsItemView) findViewById(R.id.gnl_push_settings_view);
                _gnlPushSettingItemView.getTitleLabel().setTextColor(Color.WHITE);
                _gnlPushSettingItemView.getTitleLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                // The list view hears the general switch through the custom listener. The switch's
                // own controller call runs first, and onCheckedChanged here then updates the title
                // rows.
                _gnlPushSettingItemView.setCustomOnCheckedChangeListener(NextGenPushSettingsListView.this);

                return view;
            }

            @Override
            public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                        // A new item view for each view holder, whatever the viewType.
                        return new StoreKitGenericAdapter.GenericViewHolder<>(new NextGenPushSettingsItemView(getContext()));
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }
        });

        // These fields and both controllers must be set before updateModel, because the callbacks
        // it starts use _dataset, _subscribedTitles and the builder's adapter.
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();
        _subscribedTitles = new HashSet<>();

        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitlesController();
        _pushSettingsController = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitleItemController(getContext());

        // Loading starts from the constructor, so the screen fills itself without an outside call;
        // the item argument is ignored.
        updateModel(null);
    }

    @Override
    public void onAllTitlesGot(List<Title> allTitles, ConnectionError error) {
        // A null error counts as success.
        if (error == null || ConnectionErrorType.NoError == error.getType()) {
            _allTitles = allTitles;
            buildTitleRows();
        }
        else {
            // On failure the no-content item is added only to an empty list. Rows from an earlier
            // success are kept, and a repeated failure adds no duplicate.
            if (_dataset.size() == 0) {
                final Pair<ConnectionErrorType, String> noContentData;
                if (ConnectionErrorType.NoError == error.getType()) {
                    noContentData = new Pair<ConnectionErrorType, String>(null, null);
                }
                else {
                    noContentData = new Pair<ConnectionErrorType, String>(error.getType(), error.getMessage());
                }

                // no-content item carrying the error
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            }
        }

        notifyIfAllDataGot();
    }

    @Override
    public void onSubscribedTitleGot(Set<String> subscribedTitles) {
        // If the controller passes null, the cleared old set stays in use and every title shows as
        // unsubscribed.
        _subscribedTitles.clear();

        if (subscribedTitles != null) {
            _subscribedTitles = subscribedTitles;
        }

        _isSubscribedTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onIsSubscribedGot(boolean isSubscribed) {
        // Stored for rows built in onAllTitlesGot and notifyIfAllDataGot. Rows that already exist
        // are not changed here.
        _isPushEnabled = isSubscribed;

        // The general row has a null id and is always enabled; its label comes from the app's
        // resources.
        _gnlPushSettingItemView.updateModel(new NextGenPushSettingsItemView.PushSettingsTitleData(null, getResources().getString(R.string.push_settings_general_label), isSubscribed, true));
        _isGnlPushGot = true;

        notifyIfAllDataGot();
    }

    private void notifyIfAllDataGot() {
        // Example: if the titles come first, onAllTitlesGot builds the rows but nothing is
        // refreshed. The subscribed set then arrives and still nothing is refreshed. When the
        // general state arrives last, the rows are rebuilt with both values and the adapter is
        // notified. After a titles error, _allTitles stays null, so the no-content item is kept
        // and only shown.
        if (_isGnlPushGot && _isSubscribedTitlesGot && _dataset != null) {
            if (_allTitles != null) {
                buildTitleRows();
            }
            _builder.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the title rows from scratch with the subscribed set and the enabled state as they
     * are now.
     */
    private void buildTitleRows() {
        _dataset.clear();
        for (Title title : _allTitles) {
            // Each row's checked state comes only from _subscribedTitles and its enabled state
            // from _isPushEnabled. The clear above also removes any no-content item.
            _dataset.add(new StoreKitItem(title.getId(), new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(), _subscribedTitles.contains(title.getId()), _isPushEnabled), 2));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Called for toggles of the general switch, after that switch's own controller call.
        _isPushEnabled = isChecked;

        // Only title data is changed, so a no-content item is skipped. Turning general push off
        // also unchecks every row, but only in the data: no per-title unsubscribe call is made
        // here. The rebind that follows sends none either, because updateModel mutes the switch
        // listener. Turning it on only enables the rows and leaves their checked state as it was.
        for (StoreKitItem item : _dataset) {
            if (!(item.getData() instanceof NextGenPushSettingsItemView.PushSettingsTitleData)) {
                continue;
            }
            final NextGenPushSettingsItemView.PushSettingsTitleData data = (NextGenPushSettingsItemView.PushSettingsTitleData) item.getData();
            data.setIsEnabled(isChecked);
            if (!isChecked) {
                data.setIsSubscribed(false);
            }
        }

        _builder.getAdapter().notifyDataSetChanged();
    }
}
