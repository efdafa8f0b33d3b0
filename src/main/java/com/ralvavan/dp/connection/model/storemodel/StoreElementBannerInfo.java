/*
 * Adds parallax settings to a store element. They are read once from the element's map in the
 * constructor, after the superclass constructor has run, and the getters return the stored values.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;

/**
 * Store element rendered as a banner, with its parallax layer.
 */
public class StoreElementBannerInfo extends StoreElementInfo
{
	private boolean _hasParallax;

	private String _parallaxedElementIdsString;

	private List<String> _parallaxedElementIds;

	private String _parallaxedElementHtml;

	public StoreElementBannerInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		// Parallax stays off unless the map sets it, since false is passed as the fallback.
		_hasParallax = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hasParallax", false);
		// The same key is read twice, once as a string and once as a list of strings, each with an
		// empty fallback, so both forms of the value are available.
		_parallaxedElementIdsString = CollectionsUtils.optStringFromMap(storeElementInfo, "parallaxedElementIds", "");
		_parallaxedElementIds = CollectionsUtils.optStringListFromMap(storeElementInfo, "parallaxedElementIds", new ArrayList<String>());
		_parallaxedElementHtml = CollectionsUtils.optStringFromMap(storeElementInfo, "parallaxedElementHtml", "");
	}

	public boolean hasParallax()
	{
		return _hasParallax;
	}

	public String getParallaxedElementIdsString()
	{
		return _parallaxedElementIdsString;
	}

	public List<String> getParallaxedElementIds()
	{
		return _parallaxedElementIds;
	}

	public String getParallaxedElementHtml()
	{
		return _parallaxedElementHtml;
	}
}
