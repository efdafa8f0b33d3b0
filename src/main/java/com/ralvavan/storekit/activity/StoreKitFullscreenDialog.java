/*
 * Shows an image full screen with an optional animated caption, and closes when the image is
 * tapped. The caption text and two image URLs come from the launching Intent on first creation,
 * and from the saved bundle after recreation, under the same three keys. A controller listener
 * resizes the container once the image size is known, so the frame keeps the image's aspect ratio
 * within the screen height.
 */
package com.ralvavan.storekit.activity;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.R;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class StoreKitFullscreenDialog extends AppCompatActivity {

	public static final String IMAGE_TEXT = "IMAGE_TEXT";
	public static final String IMAGE_CACHED_URL = "IMAGE_CACHED_URL";
	public static final String IMAGE_REQUESTED_URL = "IMAGE_REQUESTED_URL";

	protected String _imageText, _imageCachedURL, _imageRequestedURL;

	protected TextView _textView;
    protected FrameLayout _frameLayout;
	protected CacheSimpleDraweeView _draweeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Requested before super.onCreate and setContentView, because window features must be set
    	// before any content is added.
    	supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fullscreen_image);

		if (savedInstanceState == null) {
			_imageText = getIntent().getStringExtra(IMAGE_TEXT);
			_imageCachedURL = getIntent().getStringExtra(IMAGE_CACHED_URL);
			_imageRequestedURL = getIntent().getStringExtra(IMAGE_REQUESTED_URL);
		} else {
			_imageText = savedInstanceState.getString(IMAGE_TEXT);
			_imageCachedURL = savedInstanceState.getString(IMAGE_CACHED_URL);
			_imageRequestedURL = savedInstanceState.getString(IMAGE_REQUESTED_URL);
		}

        _textView = (TextView) findViewById(R.id.storekit_fullscreen_textview);
        _draweeView = (CacheSimpleDraweeView) findViewById(R.id.storekit_fullscreen_drawee);
        _frameLayout = (FrameLayout) findViewById(R.id.storekit_fullscreen_framelayout);

		_draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
		});

        _draweeView.setControllerListener(new BaseControllerListener<ImageInfo>() {

            // Shared by both callbacks: the first intermediate image with a positive width resizes
            // and clears this flag, so later images skip resizing; when no intermediate image
            // arrives, the final image does the resize.
            private boolean updateLayout = true;
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                if (imageInfo != null && imageInfo.getWidth() > 0 && updateLayout) {
                    updateLayoutParams(imageInfo.getWidth(), imageInfo.getHeight());
                }

                super.onFinalImageSet(id, imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                if (imageInfo != null && imageInfo.getWidth() > 0 && updateLayout) {
                    updateLayout = false;
                    updateLayoutParams(imageInfo.getWidth(), imageInfo.getHeight());
                }
                super.onIntermediateImageSet(id, imageInfo);
            }
        });

        updateImage();
        animateImageText();
    }

    protected void updateLayoutParams(int imageW, int imageH) {
        // Width divided by height, for example 1000 by 500 gives 2.0.
        float imageRatio = (float) imageW / (float) imageH;

        int width = getResources().getDimensionPixelOffset(R.dimen.storekit_fullscreen_width);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Usable height excludes the status bar, so the fitted image is not hidden under it.
        int screenH = metrics.heightPixels - StoreKitViewUtil.getStatusBarHeight(this);

        // Example: with a width dimension of 600 and ratio 2.0 the image needs 300 px of height;
        // if screenH is 250 the container width becomes 250 * 2.0 = 500, and if screenH is 800 the
        // width stays unchanged.
        if (screenH < ((float) width / imageRatio)) {
            int newWidth = (int) ((float) screenH * imageRatio);
            _frameLayout.getLayoutParams().width = newWidth;
        }

        // The aspect ratio is set even when the width was not changed, so the drawee height always
        // follows the image's proportions.
        if (_draweeView.getAspectRatio() != imageRatio) {
            _draweeView.setAspectRatio(imageRatio);
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved here so onCreate restores the caption and URLs from savedInstanceState rather than
		// from the Intent after recreation.
		outState.putString(IMAGE_TEXT, _imageText);
		outState.putString(IMAGE_CACHED_URL, _imageCachedURL);
		outState.putString(IMAGE_REQUESTED_URL, _imageRequestedURL);
		super.onSaveInstanceState(outState);
	}

	protected void animateImageText() {
		// Null or empty text hides the view with INVISIBLE, which keeps its space in the layout,
		// and no animation runs.
		if (!TextUtils.isEmpty(_imageText)) {
			_textView.setVisibility(View.VISIBLE);
			_textView.setText(_imageText);
	    	_textView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.storekit_fullscreen_textview));
		} else {
			_textView.setVisibility(View.INVISIBLE);
		}
	}

	protected void updateImage() {
		_draweeView.setImageUrl(_imageCachedURL, _imageRequestedURL);
	}
}
