/*
 * List layout options of a store element, read once from its map in the constructor. Each has a
 * fallback: no limit flag, a limit of 0, no see-all button and an empty label.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * Store element rendered as a horizontal list of items.
 */
public class StoreElementListInfo extends StoreElementInfo
{
	private boolean _hasLimit;

	private int _limit;

	private boolean _hasSeeAllButton;

	private String _label;

	public StoreElementListInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		_hasLimit = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hasLimit", false);
		// The limit is read whatever hasLimit holds, so the two are independent fields and 0
		// remains the limit when the key is absent.
		_limit = CollectionsUtils.optIntFromMap(storeElementInfo, "limit", 0);
		_hasSeeAllButton = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hasSeeAllButton", false);
		_label = CollectionsUtils.optStringFromMap(storeElementInfo, "label", "");
	}

	public boolean hasLimit()
	{
		return _hasLimit;
	}

	public int getLimit()
	{
		return _limit;
	}

	public boolean hasSeeAllButton()
	{
		return _hasSeeAllButton;
	}

	public String getLabel()
	{
		return _label;
	}
}
