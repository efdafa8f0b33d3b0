package com.ralvavan.dp.connection.model.storemodel;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Describes one store model. Its id combines key and locale, so the same key in two locales gives
 * two ids.
 */
public class StoreModelInfo{

	private static String LOG_TAG = "StoreModelInfo";

	/**
	 * The id of the storeModelInfo
	 */
	protected String _id;
	/**
	 * The locale of the storeModelInfo
	 */
	protected String _locale;
	/**
	 * The default of the storeModelInfo
	 */
	protected boolean _default;
	/**
	 * The displayname of the storeModelInfo
	 */
	protected String _displayName;
	/**
	 * The key of the storeModelInfo
	 */
	protected String _key;

	/**
	 * The hasLocalisationsSwitch of the storeModelInfo, parsed from metadata
	 */
	protected boolean _hasLocalisationsSwitch;

	/**
	 * The list of StoreElementInfo
	 */
	protected List<StoreElementInfo> _storeElementInfoList;

	/**
	 * Constructor.
	 */
	public StoreModelInfo(String storeModelKey, String storeModelLocale)
	{
		// With a null or empty key, id, key and locale all stay null. Display name and flags are
		// still set.
		if (!TextUtils.isEmpty(storeModelKey)) {
			_locale = storeModelLocale;
			_key = storeModelKey;
			_id = generateStoreModelId(_key, _locale);
		}
		_displayName = "";
		_default = false;
		_hasLocalisationsSwitch = false;
	}
	/**
	 * Constructor storeModelInfo with the hashmap of infos.
	 */
	public StoreModelInfo(HashMap<String, Object> storeModelInfo)
	{
		if (storeModelInfo != null) {

			String metadata = CollectionsUtils.optStringFromMap(storeModelInfo, "metadata", "");
			// The metadata JSON key is spelled "hasLocalizationsSwitch", unlike the field name.
			// Keep that spelling in the lookup. Empty metadata leaves the flag false.
			_hasLocalisationsSwitch = CollectionsUtils.optBooleanFromMap(JSONUtils.dictionaryWithJSONString(metadata), "hasLocalizationsSwitch", false);

			_displayName = CollectionsUtils.optStringFromMap(storeModelInfo, "displayName", "");
			_default = CollectionsUtils.optBooleanFromMap(storeModelInfo, "isDefault", false);

			// A missing locale falls back to the device language code, for example "en".
			_locale = CollectionsUtils.optStringFromMap(storeModelInfo, "locale", Locale.getDefault().getLanguage());
			_key = CollectionsUtils.optStringFromMap(storeModelInfo, "key", "");
			// Key "home" with locale "fr" gives the id "home fr".
			_id = generateStoreModelId(_key , _locale);
		}
	}

	/**
	 * return the id of the storemodel
	 */
	public String getId() {
		return _id;
	}

	/**
	 * return the locale of the storemodel
	 */
	public String getLocale() {
		return _locale;
	}

	/**
	 * return the default of the storemodel
	 */
	public boolean getDefault() {
		return _default;
	}

	/**
	 * return the displayName of the storemodel
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * return the key of the storemodel
	 */
	public String getKey() {
		return _key;
	}


	/**
	 * Neither constructor fills this list, so it stays null until it is set here.
	 */
	public void setStoreElementInfoList(List<StoreElementInfo> _storeElementInfoList) {
		this._storeElementInfoList = _storeElementInfoList;
	}

	/**
	 * return the list of StoreElementInfo.
	 */
	public List<StoreElementInfo> getStoreElementInfoList()
	{
		return _storeElementInfoList;
	}

	@Override
	public String toString() {
		return "{" + LOG_TAG + " - id:" + _id + " displayName:" + _displayName + " default:" + _default + " locale:" + _locale + "}"; 
	}

	/**
	 * Generate the storeModel id by joining the items with a space
	 */
	private String generateStoreModelId(Object... objItems)
	{
		return StringUtils.join(objItems, " ");
	}

	/**
	 * Gets if the Store Model has localisations switch
	 */
	public boolean hasLocalisationsSwitch(){
		return _hasLocalisationsSwitch ;
	}

	/**
	 * Sets if the Store Model has localisations switch
	 */
	public void setHasLocalisationsSwitch(boolean localisationsSwitch){
		this._hasLocalisationsSwitch = localisationsSwitch;
	}

}
