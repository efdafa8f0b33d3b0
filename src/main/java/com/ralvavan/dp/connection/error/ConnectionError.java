/*
 * ConnectionError pairs a fixed type with a message that only setAditionalMessage can change. A
 * request result is judged by its type: NoError means success and the other constants name the
 * failure.
 */
package com.ralvavan.dp.connection.error;

/**
 * Result of a request of the ConnectionHelper: a type and a message for the user.
 */
public class ConnectionError
{
	/**
	 * This is one shared instance, so any change made through setAditionalMessage is seen by every
	 * holder.
	 */
	public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, "");

	public enum ConnectionErrorType
	{
		NoError,
		NoConnectionError,
		ConnectionCouldNotBeEstablishedError,
		TimeOutError,
		NoSessionError,
		SessionExistError,
		BadLoginError,
		UserNotFoundError,
		BadParameter,
		BadParameterError,
		BadMarketPlaceError,
		ActionFailedError,
		UserCancelNoError,
		NoIssuesError,
		NoTitlesError,
		IssueAlreadyBoughtError,
		SubscriptionAlreadyBoughtError,
		ConsumableAlreadyBoughtError,
		InAppProductSkuError,
		NoTransactionsToRestore,
		PushServiceError,
		PushServiceMissing,
		PushServiceUpdateRequired,
		PushServiceDisabled,
		PushServiceInvalid,
		LocationUnavailable,
		DemoEnable
	}

	private final ConnectionErrorType _type;

	private String _message;

	public ConnectionError(ConnectionErrorType type, String message)
	{
		_type = type;
		_message = message;
	}

	public ConnectionErrorType getType()
	{
		return _type;
	}

	public String getMessage()
	{
		return _message;
	}

	/**
	 * Appends a detail to the message.
	 */
	public void setAditionalMessage(String aditionalMessage)
	{
		// For example, the message "Timeout" with the detail "5s" becomes "Timeout (5s)". A null
		// detail gives "(null)".
		_message = _message + " (" + aditionalMessage + ")";
	}

	@Override
	public String toString()
	{
		// This gives, for example, "BadLoginError: " followed by the message.
		return _type + ": " + _message;
	}
}
