package com.ralvavan.dp.connection.error;

import android.content.Context;

/**
 * Builds the errors with their localised message: the string resource "dpconnection_error_" plus
 * the type name, or the type name when the application has no such string.
 */
public class ConnectionErrorFactory
{
	private static ConnectionErrorFactory sInstance;

	private final Context _context;

	private ConnectionErrorFactory(Context context)
	{
		_context = context.getApplicationContext();
	}

	public synchronized static ConnectionErrorFactory getInstance(Context context)
	{
		if (sInstance == null)
			sInstance = new ConnectionErrorFactory(context);
		return sInstance;
	}

	public ConnectionError getError(ConnectionError.ConnectionErrorType type)
	{
		int id = _context.getResources().getIdentifier("dpconnection_error_" + type.name(), "string", _context.getPackageName());
		return new ConnectionError(type, id != 0 ? _context.getString(id) : type.name());
	}
}
