package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * Banner showing a web page (type HTML_WEB).
 */
public class StoreElementMediaInfo extends StoreElementBannerInfo
{
	private boolean _cache;

	private boolean _active;

	public StoreElementMediaInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		_cache = CollectionsUtils.optBooleanFromMap(storeElementInfo, "cache", false);
		_active = CollectionsUtils.optBooleanFromMap(storeElementInfo, "active", true);
	}

	public boolean isCache()
	{
		return _cache;
	}

	/**
	 * @return whether the user may interact with the media
	 */
	public boolean isActive()
	{
		return _active;
	}
}
