package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import java.util.HashMap;

/**
 * Store element rendered as a pager of featured items.
 */
public class StoreElementPagerInfo extends StoreElementInfo
{
	public StoreElementPagerInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
	}
}
