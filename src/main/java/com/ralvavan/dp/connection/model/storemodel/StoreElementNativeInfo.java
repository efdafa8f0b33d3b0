package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;

import java.util.HashMap;

/**
 * Store element drawn by a native view of the application.
 */
public class StoreElementNativeInfo extends StoreElementInfo
{
	public StoreElementNativeInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
	}
}
