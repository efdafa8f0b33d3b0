/*
 * Shows one picture as a full-screen page and hides its loading indicator once the image has
 * loaded or failed. onCreate reads the picture id from the arguments. onCreateView then takes the
 * container's measured size and builds the image listener before it loads, because loadPicture
 * attaches that listener. On Lollipop and later it also names the cover after the picture id, so
 * the pager activity's postponed shared-element transition can start once this view is available.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Fragment used for each individual page showed in the ViewPager
 */
public class FullScreenPictureItemFragment extends Fragment {

    private CacheSimpleDraweeView _cover;
    private String _pictureId;
    private ControllerListener<ImageInfo> _controllerListener;
    private View _loadingIndicator;
    /**
     * Width and height are read from the container in onCreateView and used as the requested image
     * size; the height field pairs with this one.
     */
    private int _width;
    private int _height;
    private static final int DEFAULT_MARGIN = 20;

    public static FullScreenPictureItemFragment newInstance(String pictureId) {
        FullScreenPictureItemFragment fragment = new FullScreenPictureItemFragment();
        // A null or empty id leaves the fragment with no arguments, so _pictureId stays null and
        // the page only hides its loading indicator.
        if (!TextUtils.isEmpty(pictureId)) {
            Bundle args = new Bundle();
            args.putString("currentPictureId", pictureId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Without arguments or this key, _pictureId stays null and onCreateView takes the empty-id
        // branch.
        if (args != null && args.containsKey("currentPictureId")) {
            _pictureId = args.getString("currentPictureId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the pager's size at view creation. For example, a 1080x1920 container asks for a
        // 1080x1920 image, fitted with the FIT operation.
        _width = container.getMeasuredWidth();
        _height = container.getMeasuredHeight();

        View rootView = inflater.inflate(R.layout.fragment_full_screen_picture_item, container, false);
        _cover = (CacheSimpleDraweeView) rootView.findViewById(R.id.picture);
        _loadingIndicator = rootView.findViewById(R.id.loading_indicator);

        if (!TextUtils.isEmpty(_pictureId)) {
            // The listener must exist before loadPicture, which passes _controllerListener to the
            // cover; otherwise nothing would hide the indicator.
            createCoverControllerListener();

            loadPicture();

            setupTransition();
        } else {
            // No load is started here, so no callback would ever hide the indicator.
            _loadingIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void createCoverControllerListener() {
        _controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                // The indicator is hidden on success and, below, on failure, so it never stays
                // visible after the request ends.
                _loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                _loadingIndicator.setVisibility(View.GONE);
            }
        };
    }

    private void loadPicture() {

        final Point coverSize = new Point(_width, _height);

        // This resolves both a cached URL and a requested URL for the id at the pager size, and
        // the cover is given both.
        CoverURL coverURL = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getActivity(), _pictureId, coverSize,
                ConnectionHelper.KyashuOperation.FIT);

        // The listener is attached before the URLs are set so that the callbacks of this load
        // reach it.
        _cover.setControllerListener(_controllerListener);
        _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }

    private void setupTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name equals the picture id, which is the same key the activity passes
            // to safePostponeEnterTransition.
            _cover.setTransitionName(_pictureId);
            TransitionUtils.startPostponedTransitionOnViewAvailable(_cover);
        }
    }
}
