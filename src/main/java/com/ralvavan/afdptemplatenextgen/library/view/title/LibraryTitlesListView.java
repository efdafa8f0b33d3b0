/*
 * Shows the library as a vertical RecyclerView whose rows are an optional last-read strip, the
 * titles, or a no-content message. Every constructor runs buildUI, which has StoreKitListBuilder
 * create the layout, adapter and layout manager, keeps the builder's lists, gets the titles
 * controller and prepares per-user preferences. updateModel starts a fetch whose result arrives in
 * onAllTitlesGot, which either rebuilds the rows through setDataset or replaces them with a
 * no-content row. Both paths edit _dataset and then notify the builder's adapter, whose factory
 * maps each row type to a view.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.List;

/**
 * View to display the titles list
 */
public class LibraryTitlesListView extends FrameLayout
        implements StoreKitGenericItemInterface<Object>, TitlesControllerInterface.TitleControllerListener {

    /**
     * Holds the RecyclerView and its adapter; set once in buildUI.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * The builder's row list; onAllTitlesGot and setDataset change it in place, then call
     * notifyDataSetChanged on the builder's adapter.
     */
    protected List<StoreKitItem> _dataset;
    protected List<StoreKitItem> _tmpDataset;
    /**
     * Preferences keyed by the signed-in user; setDataset reads the last-read ids from it.
     */
    public ModuleSharedPrefManager _moduleSharedPrefManager;

    /** Controller for titles */
    private TitlesControllerInterface _controller;
    /**
     * Constructor used programmatically
     *
     * @param context The context where the view come from.
     */
    public LibraryTitlesListView(final Context context) {
        super(context);
        buildUI();
    }

    /**
     * Constructor used during the inflating process
     *
     * @param context The context where the view come from.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public LibraryTitlesListView(
            final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    /**
     * Constructor used during the inflating process
     *
     * @param context      The context where the view come from.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a
     *                     reference to a style resource that supplies default values for
     *                     the view. Can be 0 to not look for defaults.
     */
    public LibraryTitlesListView(
            final Context context,
            final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateModel(Object item) {
        // The argument is ignored; with a controller present, each call clears the controller's
        // title cache and then requests all titles, with this view as the listener that receives
        // onAllTitlesGot.
        if (_controller != null) {
            _controller.clearTitleCache();
            _controller.getAllTitles(this);
        }
    }

    private void initSharePrefManager() {
        // The user's crypted mail is the preference key; when it is empty the manager is created
        // without a user key.
        final String userKey = KioskKitController.getInstance(getContext()).getUserData().getCryptedMail();
        if (!TextUtils.isEmpty(userKey)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
    }

    protected void buildUI() {
        // The builder calls back into this interface for the layout, the adapter and the layout
        // manager.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                // Attaching (true) makes view_generic_list a child of this FrameLayout.
                return LayoutInflater.from(LibraryTitlesListView.this.getContext())
                        .inflate(R.layout.view_generic_list, LibraryTitlesListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                // Each onCreateGenericViewHolder call builds a new view chosen by view type.
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder viewHolder;
                        // 3: last read issues, 4: no content, 10/11: title items with picture on left/right
                        if (3 == viewType) {
                            LastReadListView v = new LastReadListView(getContext());
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);

                        } else if (StoreKitItem.NO_CONTENT_TYPE == viewType) {
                            BaseListNoContentItemView v = new BaseListNoContentItemView(getContext());
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);

                        } else {
                            // Any other type becomes a title item; on tablets only types 11
                            // (right) and 10 (left) set an orientation, and on phones every title
                            // item is full width, so the alternation shows only on tablets.
                            LibraryTitleItemView v = new LibraryTitleItemView(getContext());
                            if (KioskParams.isTablet(getContext())) {
                                if (11 == viewType) {
                                    v.setPictureOrientation(LibraryTitleItemView.PICTURE_RIGHT);
                                } else if (10 == viewType) {
                                    v.setPictureOrientation(LibraryTitleItemView.PICTURE_LEFT);
                                }
                            } else {
                                v.setPictureOrientation(LibraryTitleItemView.PICTURE_FULL);
                            }
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);
                        }
                        return viewHolder;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }
        });
        // setDataset and onAllTitlesGot edit the builder's row list through this reference.
        _dataset = _builder.getDataset();
        _tmpDataset = _builder.getTmpDataset();
        // Taken from the application's kiosk controller factory; updateModel does nothing while it
        // is null.
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getTitlesController();

        // Has to be set before the first onAllTitlesGot, since setDataset reads it without a null
        // check.
        initSharePrefManager();
    }

    @Override
    public void onAllTitlesGot(List<Title> allTitles, ConnectionError error) {
        // Failure path: an error of any type but NoError, or a null list. An error that still
        // comes with titles changes nothing, because the inner check only acts on a null or empty
        // list; for example, an error plus five titles keeps the current rows.
        if ((error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) || allTitles == null) {
            if (allTitles == null || allTitles.isEmpty()) {
                // The no-content row carries the error type and message, or two nulls when there
                // is no real error, as with a null list and a null error.
                Pair<ConnectionError.ConnectionErrorType, String> noContentData;
                if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                    noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), error.getMessage());
                } else {
                    noContentData = new Pair<>(null, null);
                }
                // Old rows go, except the last-read row (type 3), as in setDataset.
                for (int i = _dataset.size() - 1; i >= 0; i--) {
                    if (3 != _dataset.get(i).getType()) {
                        _dataset.remove(i);
                    }
                }
                // Appended after any kept last-read row, so the last-read row stays first.
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
                _builder.getAdapter().notifyDataSetChanged();
            }
        } else {
            // Reached only with a non-null list and either no error or a NoError error.
            setDataset(allTitles, error);
        }
    }

    private void setDataset(List<Title> allTitles, ConnectionError error) {
        // Every row goes, the last-read row included; it is added back below when it applies.
        _dataset.clear();

        // The last-read row appears only in portrait and only when the preferences hold at least
        // one id, and it always sits at index 0.
        if (!KioskParams.isLandscape(getContext())) {
            List<String> sortedLastReadingIdsWithLimit = _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            if (sortedLastReadingIdsWithLimit.size() > 0) {
                _dataset.add(0, new NextGenItem(null, sortedLastReadingIdsWithLimit, 3));
            }
        }
        if (allTitles.size() > 0) {
            int index = 0;
            for (Title title : allTitles) {
                // Even positions get type 10 and odd ones type 11, so three titles give 10, 11,
                // 10, which on tablets puts the picture left, right, left.
                if ((index % 2) == 0) {
                    _dataset.add(new NextGenItem(title.getId(), title, 10));
                } else {
                    _dataset.add(new NextGenItem(title.getId(), title, 11));
                }
                index++;
            }
        } else {
            // Built the same way as in onAllTitlesGot.
            Pair<ConnectionError.ConnectionErrorType, String> noContentData;
            if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                noContentData = new Pair<ConnectionError.ConnectionErrorType, String>(error.getType(), error.getMessage());
            } else {
                noContentData = new Pair<>(null, null);
            }
            // Here the list is empty in landscape and holds at most the last-read row in portrait,
            // so one of these branches always adds the no-content row; portrait with two last-read
            // ids and no titles gives last read, then no content.
            if (KioskParams.isLandscape(getContext()) && _dataset.size() == 0) {
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            } else if ((!KioskParams.isLandscape(getContext()) && _dataset.size() == 0) ||
                    (_dataset.size() == 1 && 3 == _dataset.get(0).getType())) {
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            }
        }

        // One full refresh after all edits.
        _builder.getAdapter().notifyDataSetChanged();
    }
}
