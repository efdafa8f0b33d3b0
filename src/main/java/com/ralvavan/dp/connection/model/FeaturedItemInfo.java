package com.ralvavan.dp.connection.model;

import org.json.JSONObject;

import java.util.List;

/**
 * A featured item of a key and locale: a picture (or video, or web page) with a link.
 */
public class FeaturedItemInfo
{
	public enum FeaturedItemLinkType
	{
		none,
		unknown,
		issue,
		title,
		category,
		url,
		video
	}

	public enum FeaturedItemMediaType
	{
		image,
		video,
		web
	}

	private final JSONObject _json;

	public FeaturedItemInfo(JSONObject json)
	{
		_json = json;
	}

	public String getId()
	{
		return _json.optString("id");
	}

	public String getKey()
	{
		return _json.optString("key");
	}

	public int getIndex()
	{
		return _json.optInt("index");
	}

	/**
	 * An absent type is none, a type this version does not know is unknown.
	 */
	public FeaturedItemLinkType getLinkType()
	{
		try
		{
			return FeaturedItemLinkType.valueOf(_json.optString("linkType", FeaturedItemLinkType.none.name()));
		}
		catch (IllegalArgumentException e)
		{
			return FeaturedItemLinkType.unknown;
		}
	}

	public String getLinkSource()
	{
		return _json.optString("linkSource");
	}

	/**
	 * @return null for a plain picture
	 */
	public FeaturedItemMediaType getMediaType()
	{
		try
		{
			return FeaturedItemMediaType.valueOf(_json.optString("mediaType", FeaturedItemMediaType.image.name()));
		}
		catch (IllegalArgumentException e)
		{
			return FeaturedItemMediaType.image;
		}
	}

	public String getMediaSrc()
	{
		return _json.optString("mediaSrc");
	}

	public List<String> getBackgroundImageList()
	{
		return JSONInfo.strings(_json.optJSONArray("backgroundImages"));
	}

	public List<String> getParallaxedBackgroundIdList()
	{
		return JSONInfo.strings(_json.optJSONArray("parallaxedBackgroundIds"));
	}

	public String getParallaxedElementHtml()
	{
		return _json.optString("parallaxedElementHtml");
	}

	public List<String> getParallaxedElementIdsList()
	{
		return JSONInfo.strings(_json.optJSONArray("parallaxedElementIds"));
	}
}
