/*
 * Title detail banner that gets its foreground and background image URLs from CoverManager, sized
 * to the requested width and height.
 */
package com.ralvavan.storekit.view.detailview.title;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.storekit.view.detailview.generic.DetailHighlightBanner;

import java.util.List;

public class DetailTitleBanner extends DetailHighlightBanner {

	public DetailTitleBanner(Context context) {
		super(context);
	}
	
	public DetailTitleBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DetailTitleBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected String getImageURL(int width, int height, List<String> banners) {
		return CoverManager.getInstance(getContext()).getImageURLForTitle(new Point(width, height), banners);
	}

	@Override
	protected String getBackgroundImageURL(int width, int height, List<String> list) {
		// Only the first entry of the list is used, scaled with the FILL operation; an empty list
		// throws IndexOutOfBoundsException.
		return CoverManager.getInstance(getContext()).getHeaderTitleURL(new Point(width, height), list.get(0), ConnectionHelper.KyashuOperation.FILL);
	}

	/**
	 * Only delegates to the parent implementation.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
	}
}
