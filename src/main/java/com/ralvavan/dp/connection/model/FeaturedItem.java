package com.ralvavan.dp.connection.model;

import java.util.List;

/**
 * Featured item of the former featured-items request, kept as Gson JSON in the preferences.
 */
public class FeaturedItem
{
	private String _id;

	private int _index;

	private String _linkType;

	private String _linkSource;

	private List<String> _images;

	public FeaturedItem(FeaturedItemInfo info)
	{
		_id = info.getId();
		_index = info.getIndex();
		_linkType = info.getLinkType().name();
		_linkSource = info.getLinkSource();
		_images = info.getBackgroundImageList();
	}
}
