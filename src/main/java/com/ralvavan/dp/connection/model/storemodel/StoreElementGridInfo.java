/*
 * Grid layout options of a store element, read once from its map in the constructor after the
 * superclass constructor has run. Each option has a fallback, so a map lacking all of them gives
 * an unlabelled, non-autofilled grid with a minimum of 0 and no see-all button.
 */
package com.ralvavan.dp.connection.model.storemodel;

import android.content.Context;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;

/**
 * Store element rendered as a grid of items.
 */
public class StoreElementGridInfo extends StoreElementInfo
{
	private String _label;

	private boolean _autofill;

	private int _minNumberOfElements;

	private boolean _hasSeeAllButton;

	public StoreElementGridInfo(Context context, HashMap<String, Object> storeElementInfo)
	{
		super(context, storeElementInfo);
		_label = CollectionsUtils.optStringFromMap(storeElementInfo, "label", "");
		_autofill = CollectionsUtils.optBooleanFromMap(storeElementInfo, "autofill", false);
		// Falls back to 0 when the map holds no minimum.
		_minNumberOfElements = CollectionsUtils.optIntFromMap(storeElementInfo, "minNumberOfElements", 0);
		_hasSeeAllButton = CollectionsUtils.optBooleanFromMap(storeElementInfo, "hasSeeAllButton", false);
	}

	public String getLabel()
	{
		return _label;
	}

	public boolean isAutofill()
	{
		return _autofill;
	}

	public int getMinNumberOfElements()
	{
		return _minNumberOfElements;
	}

	public boolean hasSeeAllButton()
	{
		return _hasSeeAllButton;
	}
}
