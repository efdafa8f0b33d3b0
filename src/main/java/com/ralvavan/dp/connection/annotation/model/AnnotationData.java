package com.ralvavan.dp.connection.annotation.model;

import java.util.HashMap;

/**
 * Settings of the service that keeps the user's annotations, sent in the application metadata;
 * each service has its subclass.
 */
public abstract class AnnotationData
{
	private final HashMap<String, Object> _metaData;

	protected AnnotationData(HashMap<String, Object> metaData)
	{
		_metaData = metaData;
	}

	public HashMap<String, Object> getMetaData()
	{
		return _metaData;
	}
}
