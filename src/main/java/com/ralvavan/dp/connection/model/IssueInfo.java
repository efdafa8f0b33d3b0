package com.ralvavan.dp.connection.model;

import com.ralvavan.dp.connection.ConnectionGlobals.IssueAvailability;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * An issue as the server describes it for the current user: its flags of acquisition are the
 * user's, its sources carry an url only when the user may download them.
 */
public class IssueInfo
{
	private final JSONObject _json;

	private final List<SourceInfo> _sourceInfos = new ArrayList<SourceInfo>();

	private final TitleInfo _titleInfo;

	public IssueInfo(JSONObject json)
	{
		_json = json;
		JSONArray sources = json.optJSONArray("sources");
		for (int i = 0; sources != null && i < sources.length(); i++)
			_sourceInfos.add(new SourceInfo(sources.optJSONObject(i)));
		_titleInfo = json.has("title") ? new TitleInfo(json.optJSONObject("title")) : null;
	}

	public String getId()
	{
		return _json.optString("id");
	}

	public String getTitleId()
	{
		return _json.optString("titleId");
	}

	/**
	 * The title id: the issues keep it under both names.
	 */
	public String getTitleBundleId()
	{
		return getTitleId();
	}

	public String getName()
	{
		return _json.optString("name");
	}

	public String getDescription()
	{
		return _json.optString("description");
	}

	/**
	 * @return the store sku, empty for a free issue
	 */
	public String getSku()
	{
		return _json.optString("sku");
	}

	/**
	 * @return the price, null for an issue without one (shown as free)
	 */
	public String getPrice()
	{
		String price = _json.optString("price");
		return price.length() == 0 ? null : price;
	}

	public boolean isFree()
	{
		return getSku().length() == 0;
	}

	public IssueAvailability getAvailability()
	{
		return IssueAvailability.getIssueAvailability(_json.optString("availability", "ReadyForSale"));
	}

	public boolean isAcquired()
	{
		return _json.optBoolean("acquired");
	}

	public boolean isAcquirableViaSubscription()
	{
		return _json.optBoolean("acquirableViaSubscription");
	}

	public boolean isRestrictedAccess()
	{
		return _json.optBoolean("restrictedAccess");
	}

	public boolean isInLibrary()
	{
		return _json.optBoolean("inLibrary");
	}

	public boolean isTest()
	{
		return _json.optBoolean("test");
	}

	public Date getPublicationDate()
	{
		return JSONInfo.date(_json, "publicationDate");
	}

	public Date getEndPublicationDate()
	{
		return JSONInfo.date(_json, "endPublicationDate");
	}

	public String getType()
	{
		return _json.optString("type");
	}

	/**
	 * @return "SINGLE_PART" or "MULTI_PART", null when the server did not say
	 */
	public String getKind()
	{
		return _json.optString("kind", null);
	}

	public int getVersion()
	{
		return _json.optInt("version");
	}

	public String getNumber()
	{
		return _json.optString("number");
	}

	public String getCoverId()
	{
		return _json.optString("coverId");
	}

	public List<String> getThumbnailIds()
	{
		return JSONInfo.strings(_json.optJSONArray("thumbnailIds"));
	}

	public List<String> getPreviewIds()
	{
		return JSONInfo.strings(_json.optJSONArray("previewIds"));
	}

	public List<String> getSummaryIds()
	{
		return JSONInfo.strings(_json.optJSONArray("summaryIds"));
	}

	public HashMap<String, Object> getMetadata()
	{
		return JSONInfo.map(_json.optJSONObject("metadata"));
	}

	public List<SourceInfo> getSourceInfos()
	{
		return _sourceInfos;
	}

	/**
	 * @return the title, when the answer carried it
	 */
	public TitleInfo getTitleInfo()
	{
		return _titleInfo;
	}
}
