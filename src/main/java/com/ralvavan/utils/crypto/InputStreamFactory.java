package com.ralvavan.utils.crypto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens the files of a document for the parser, the renderer and the image decoder. The content
 * shipped here is not encrypted, so the streams are the files themselves and there is no key.
 */
public class InputStreamFactory
{
	private static final InputStreamFactory sInstance = new InputStreamFactory();

	private String _documentPath;

	public static InputStreamFactory getInstance()
	{
		return sInstance;
	}

	/**
	 * @throws IllegalArgumentException when the file can't be opened
	 */
	public InputStream createInputStream(String path)
	{
		try
		{
			InputStream inputStream = new FileInputStream(path);
			_documentPath = path;
			return inputStream;
		}
		catch (FileNotFoundException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public String getKey()
	{
		return null;
	}

	public String getDocumentPath()
	{
		return _documentPath;
	}
}
