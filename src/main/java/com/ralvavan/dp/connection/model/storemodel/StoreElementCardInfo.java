/*
 * Store element carrying a label, read once from the element map in the constructor with an empty
 * string as fallback, after the superclass constructor has run.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * Store element rendered as a card.
 */
public class StoreElementCardInfo extends StoreElementInfo
{
	private String _label;

	public StoreElementCardInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		_label = CollectionsUtils.optStringFromMap(storeElementInfo, "label", "");
	}

	public String getLabel()
	{
		return _label;
	}
}
