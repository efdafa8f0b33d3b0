/*
 * Shows a strip of recently read issues over a blurred copy of the first issue's cover, and hides
 * itself when there is nothing to show. updateModel either uses a given list of issue ids or, when
 * passed null, reads sorted and limited ids from per-user shared preferences on a background
 * thread. In both cases the last-read controller turns the ids into issues and calls back
 * onLastReadListGot. That callback replaces the items in the StoreKitListBuilder, makes the view
 * visible and reloads the background only when the first issue changes. Each row is a
 * LastReadItemView, and the list runs horizontally in portrait and vertically in landscape.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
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
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.ArrayList;
import java.util.List;

public class LastReadListView extends FrameLayout implements StoreKitGenericItemInterface<List<String>>, LastReadControllerInterface.LastReadListener {

    /**
     * Fixed height in dp given to the view in portrait, where the list scrolls horizontally.
     */
    private static final int DEFAULT_VERTICAL_HEIGHT = 260;

    private PostProcessorCacheDraweeView _backgroundImage;
    private StoreKitListBuilder<StoreKitItem> _builder;
    private BasePostprocessor _blurPostprocessor;
    protected List<StoreKitItem> _dataset;
    private LastReadControllerInterface _controller;
    /**
     * Created once in buildUI, so it stays scoped to the user found when the view was built.
     */
    private ModuleSharedPrefManager _moduleSharedPrefManager;
    /**
     * Id of the issue whose cover is currently behind the list; it is null until the first
     * non-empty result, so that result always sets the background.
     */
    private String _firstCoverId;

    public LastReadListView(Context context) {
        super(context);
        buildUI();
    }

    public LastReadListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public LastReadListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.last_read_list_view, LastReadListView.this, true);
                _backgroundImage = (PostProcessorCacheDraweeView) view.findViewById(R.id.background);
                _backgroundImage.getHierarchy()
                        .setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
                // Registers a post-processor under the key "_blurPostprocessor". process passes
                // the decoded cover and 8 to postProcessorActionBlur, postProcess does nothing,
                // and postProcessBeforeDisplay returns null.
                _backgroundImage.init("_blurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                    @Override
                    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                        return StoreKitViewUtil.postProcessorActionBlur(getContext(), sourceBitmap, bitmapFactory, 8);
                    }

                    @Override
                    public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap postProcessedBitmap) {
                    }

                    @Override
                    public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                        return null;
                    }
                });
                return view;
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset,
                        new StoreKitGenericAdapter.GenericAdapterFactory() {
                            @Override
                            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                                // Rows are built in code rather than inflated, with a new
                                // LastReadItemView for each holder.
                                final LastReadItemView view = new LastReadItemView(getContext());

                                return new StoreKitGenericAdapter.GenericViewHolder(view);
                            }
                        });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                 // The scroll direction is the opposite of the screen's: vertical in landscape and
                 // horizontal in portrait, matching LastReadItemView's per-orientation layout
                 // params.
                 LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                     KioskParams.isLandscape(getContext()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);

                return layoutManager;
            }
        });

        _dataset = _builder.getDataset();

        // Only portrait gets a fixed height and wrapped width; in landscape the layout params are
        // left unchanged.
        if (!KioskParams.isLandscape(getContext())) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(DEFAULT_VERTICAL_HEIGHT)));
        }

        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLastReadController();

        initSharedPrefManager();
    }

    @Override
    public void updateModel(List<String> lastReadDataSet) {
        // Jumps back to the start before reloading, so a refreshed list is shown from its first
        // item.
        _builder.getLayoutManager().scrollToPosition(0);
        // Null means the ids are read from shared preferences; a given list skips that step, and
        // even an empty non-null list goes to the controller.
        if (lastReadDataSet == null) {
            getLastReadings();
        } else {
            _controller.getIssuesByIds(lastReadDataSet, this);
        }
    }

    private void initSharedPrefManager() {
        // The user data comes from the account controller here, whereas LastReadItemView reads it
        // from KioskKitController.
        String mail = NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData().getCryptedMail();

        if (!TextUtils.isEmpty(mail)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), mail);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
    }

    private void getLastReadings() {
        new AsyncTask<Void, Integer, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                // Only the preferences read runs off the main thread.
                return _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            }

            @Override
            protected void onPostExecute(List<String> lastReadings) {
                super.onPostExecute(lastReadings);
                // Runs on the main thread. With no stored readings the view is removed from the
                // layout with GONE; otherwise it is shown and the ids are passed on to be resolved
                // into issues.
                if (lastReadings.size() > 0) {
                    LastReadListView.this.setVisibility(VISIBLE);
                    _controller.getIssuesByIds(lastReadings, LastReadListView.this);
                } else {
                    LastReadListView.this.setVisibility(GONE);
                }
            }
        }.execute();
    }

    private void blurFirstCover(IssueKiosk issueKiosk) {
        Point point = new Point(100, 100);
        CoverURL coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), issueKiosk, point);
        // The background uses the requested cover URL, not the cached one.
        _backgroundImage.setImageUrl(coverURL.getRequestedURL());
    }

    @Override
    public void onLastReadListGot(List<IssueKiosk> lastReadList, @Nullable ConnectionError connectionError) {
        // A real error hides the view with INVISIBLE, which keeps its space, unlike the GONE used
        // when no readings are stored.
        if (connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()) {
            LastReadListView.this.setVisibility(INVISIBLE);
        } else {
            // An empty result with no error leaves the items and the visibility as they were.
            if (!lastReadList.isEmpty()) {
                List<StoreKitItem> lastReadDataset = new ArrayList<>();
                for (IssueKiosk issueKiosk: lastReadList) {
                    // Each item is keyed by the issue id and carries the IssueKiosk itself as its
                    // data.
                    lastReadDataset.add(new StoreKitItem(issueKiosk.getId(), issueKiosk, 2));
                }
                _builder.updateItems(lastReadDataset);
                LastReadListView.this.setVisibility(VISIBLE);
                // The background reloads only when the first issue changes. For example, ids A,B
                // followed by A,C keep the current background, while C,A loads C's cover.
                if (!lastReadList.get(0).getId().equals(_firstCoverId)) {
                    _firstCoverId = lastReadList.get(0).getId();
                    blurFirstCover(lastReadList.get(0));
                }
            }
        }
    }
}
