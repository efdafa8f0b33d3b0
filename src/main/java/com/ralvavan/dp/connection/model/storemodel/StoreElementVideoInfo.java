/*
 * Video playback options on top of the media banner's settings. The constructor chain reads the
 * store element, banner, media and then these fields from the same map, once each.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * Banner playing a video (type VIDEO).
 */
public class StoreElementVideoInfo extends StoreElementMediaInfo
{
	private boolean _providerPublic;

	private boolean _autoplay;

	private boolean _loop;

	private boolean _resizable;

	public StoreElementVideoInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		// Unlike the other three flags, providerPublic defaults to true; autoplay, loop and
		// resizable default to false.
		_providerPublic = CollectionsUtils.optBooleanFromMap(storeElementInfo, "providerPublic", true);
		_autoplay = CollectionsUtils.optBooleanFromMap(storeElementInfo, "autoplay", false);
		_loop = CollectionsUtils.optBooleanFromMap(storeElementInfo, "loop", false);
		_resizable = CollectionsUtils.optBooleanFromMap(storeElementInfo, "resizable", false);
	}

	public boolean isProviderPublic()
	{
		return _providerPublic;
	}

	public boolean isAutoplay()
	{
		return _autoplay;
	}

	public boolean isLoop()
	{
		return _loop;
	}

	public boolean isResizable()
	{
		return _resizable;
	}
}
