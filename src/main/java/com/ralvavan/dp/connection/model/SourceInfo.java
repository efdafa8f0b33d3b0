package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.zave.ZavePart;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A source of an issue: one zave package of its content or preview for a kind of screen.
 */
public class SourceInfo
{
	public enum SourceType
	{
		CONTENT,
		PREVIEW
	}

	public enum SourceKind
	{
		SINGLE_PART,
		MULTI_PART
	}

	/**
	 * The order matters: callers compare ordinals.
	 */
	public enum SourceFormatType
	{
		UNKNOW,
		AVEPDF,
		AVEMAG
	}

	public enum SourceScreenDensity
	{
		LDPI,
		MDPI,
		HDPI,
		XHDPI
	}

	public enum SourceScreenSize
	{
		SMALL,
		NORMAL,
		LARGE,
		XLARGE,
		XXLARGE
	}

	private final JSONObject _json;

	public SourceInfo(JSONObject json)
	{
		_json = json;
	}

	public String getId()
	{
		return _json.optString("id");
	}

	public int getVersion()
	{
		return _json.optInt("version", -1);
	}

	/**
	 * @return the url of the package, empty when the user may not download it
	 */
	public String getUrl()
	{
		return _json.optString("url");
	}

	public boolean isTest()
	{
		return _json.optBoolean("test");
	}

	public String getHash()
	{
		return _json.optString("hash");
	}

	public String getHashUBIH()
	{
		return _json.optString("hashUBIH");
	}

	public SourceType getType()
	{
		return SourceType.valueOf(_json.optString("type", SourceType.CONTENT.name()));
	}

	public SourceKind getKind()
	{
		return SourceKind.valueOf(_json.optString("kind", SourceKind.SINGLE_PART.name()));
	}

	public SourceFormatType getFormatType()
	{
		return SourceFormatType.valueOf(_json.optString("formatType", SourceFormatType.UNKNOW.name()));
	}

	public SourceScreenDensity getScreenDensity()
	{
		return SourceScreenDensity.valueOf(_json.optString("screenDensity", SourceScreenDensity.LDPI.name()));
	}

	public SourceScreenSize getScreenSize()
	{
		return SourceScreenSize.valueOf(_json.optString("screenSize", SourceScreenSize.NORMAL.name()));
	}

	public float getScreenDiagonal()
	{
		return (float) _json.optDouble("screenDiagonal", 0);
	}

	public String getResolution()
	{
		return _json.optString("resolution");
	}

	public long getFileSize()
	{
		return _json.optLong("fileSize", -1);
	}

	public String getManifestId()
	{
		return _json.optString("manifestId");
	}

	public List<String> getImageIds()
	{
		return JSONInfo.strings(_json.optJSONArray("imageIds"));
	}

	/**
	 * The parts of a multi-part package; the server sends single-part packages only.
	 */
	public List<ZavePart> getParts()
	{
		return new ArrayList<ZavePart>();
	}
}
