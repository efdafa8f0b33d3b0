/*
 * Process-wide singleton that carries client state from call to call. Construction reads the
 * server url and application id from a classpath properties resource, then reports readiness later
 * on the main thread. connect opens the session whose token every later request carries. Its
 * answer also sets the tester flag, the server clock offset and the application metadata. Server
 * calls go through request, which runs them one at a time on a single worker and turns each answer
 * into models for the caller's listener.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;

import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.FeaturedItemInfoListener;
import com.ralvavan.dp.connection.listener.NavigationMenuListener;
import com.ralvavan.dp.connection.listener.OnApplicationUserSubscriptionsFinishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperFeaturedItemsListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.ResumeListener;
import com.ralvavan.dp.connection.listener.UpdateUserRightsListener;
import com.ralvavan.dp.connection.listener.VoucherListener;
import com.ralvavan.dp.connection.listener.account.AccountMetadatasListener;
import com.ralvavan.dp.connection.listener.account.OnTransactionRestoredListener;
import com.ralvavan.dp.connection.listener.account.RemoteUserDataInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.category.AllCategoriesListener;
import com.ralvavan.dp.connection.listener.category.CategoryByIdListener;
import com.ralvavan.dp.connection.listener.category.CategorySearchListener;
import com.ralvavan.dp.connection.listener.category.IssuesByIdListener;
import com.ralvavan.dp.connection.listener.category.ItemsForCategoryListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesPaginatedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.issue.IssueSearchListener;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.connection.listener.issue.ResetPurchasesListener;
import com.ralvavan.dp.connection.listener.issue.SourceIssueListener;
import com.ralvavan.dp.connection.listener.issue.SourceListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationSubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUnsubscribedListener;
import com.ralvavan.dp.connection.listener.notification.OnNotificationUpdateListener;
import com.ralvavan.dp.connection.listener.storemodel.StoreModelInfoListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;
import com.ralvavan.dp.connection.listener.title.TitleSearchListener;
import com.ralvavan.dp.connection.model.CategoryInfo;
import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.JSONInfo;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementConstants;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the back-end: each request is a POST of a JSON object to a path of the server named
 * by the certificate, sent off the main thread; the answer is a JSON object whose "error" names a
 * ConnectionErrorType, parsed into the models and given to the listener on the main thread.
 * It keeps the session, the user data and the application data.
 */
public class ConnectionHelper
{
	private static final String LOG_TAG = "ConnectionHelper";

	/**
	 * Classpath resource of the settings (java properties): "server", the url of the back-end, and
	 * "applicationId", the identity of the application.
	 */
	public static String CERTIFICATE_DEFAULT_LOCATION = "com/ralvavan/dp/connection/resources/certificat.aveapp";

	/**
	 * Used for both the connect and the read timeout of each request, so a request may wait up to
	 * 15 seconds to connect and again up to 15 seconds for data.
	 */
	private static final int TIMEOUT_IN_MILLIS = 15000;

	/**
	 * The only account type; put sends enums by name, so requests carry "AvePublishingType".
	 */
	public enum AccountConnectionType
	{
		AvePublishingType
	}

	/**
	 * Resizing modes for image urls; imageUrl appends the lower-case name as op, so FILL gives
	 * "op=fill".
	 */
	public enum KyashuOperation
	{
		FILL,
		FIT
	}

	/**
	 * Image formats for image urls, appended as fmt in lower case, so PNG gives "fmt=png".
	 */
	public enum KyashuImageFormat
	{
		JPG,
		PNG
	}

	/**
	 * The items a category request gets: those of the category (DEFAULT), or titles only.
	 */
	public enum CategoryItemsType
	{
		/**
		 * Sent by name in the itemsType parameter of category/items.
		 */
		DEFAULT,
		TITLE
	}

	/**
	 * Bound to the main looper when the class loads, so posts from the worker thread reach
	 * listeners on the main thread, whichever thread first used the class.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created by the first getInstance call that has a non-null context, then kept for the life of
	 * the process.
	 */
	private static ConnectionHelper sInstance;

	private final Context _context;

	/**
	 * One worker: the requests reach the server in the order they are made.
	 */
	private final ExecutorService _executor = Executors.newSingleThreadExecutor();

	private final ConnectionErrorFactory _errorFactory;

	/**
	 * Kept for the life of the singleton; saveUser and resetUserData persist it after each change,
	 * and connect reads the account from it.
	 */
	private final UserData _userData;

	/**
	 * Its metadata is replaced and saved on each successful connect; noBrandingPoweredBy reads it
	 * back.
	 */
	private final ApplicationData _applicationData;

	/**
	 * Null when the resource is missing or has no "server" key, which makes the initialisation
	 * report false.
	 */
	private final String _serverUrl;

	private final String _applicationId;

	/**
	 * Null until the initialisation is over.
	 */
	private Boolean _isInitialized;

	/**
	 * Guarded by this object's lock together with _isInitialized, so a listener set while the
	 * posted check runs is told exactly once, either by the setter or by the check.
	 */
	private OnConnectionHelperInitializedListener _onConnectionHelperInitializedListener;

	/**
	 * Not guarded by the lock; it is read when each connect answer runs on the main thread.
	 */
	private OnConnectionEstablishedListener _onConnectionEstablishedListener;

	private DemoListener _demoListener;

	/**
	 * Volatile because request reads it on the calling thread while connect's answer and
	 * closeSession write it. Null means no session; request then sends no session key, because
	 * JSONObject.put with a null value removes the key.
	 */
	private volatile String _session;

	/**
	 * False until the first successful connect, then the server's tester flag from the latest one.
	 */
	private boolean _isTester;

	/**
	 * Server time minus device time, taken from the connect answer. For example, a server time of
	 * 1000500 with a device time of 1000000 gives 500, which getRelativeUTC adds to the device
	 * clock.
	 */
	private long _serverTimeOffset;

	/**
	 * Set by notifyApplicationPaused and cleared by every notifyApplicationResumed, so only the
	 * first resume after a pause checks the account.
	 */
	private boolean _isPaused;

	/**
	 * Answer of a request, on the main thread; answer is empty on error.
	 */
	private interface Answer
	{
		void onAnswer(JSONObject answer, ConnectionError error);
	}

	private ConnectionHelper(Context context)
	{
		// The application context is kept because the singleton outlives any activity that creates
		// it.
		_context = context.getApplicationContext();
		_errorFactory = ConnectionErrorFactory.getInstance(_context);
		_userData = new UserData(_context);
		_applicationData = new ApplicationData(_context);

		Properties certificate = new Properties();
		try
		{
			// getResourceAsStream gives null when the resource is missing; load then throws and
			// the catch runs, leaving the properties empty.
			InputStream in = ConnectionHelper.class.getClassLoader().getResourceAsStream(CERTIFICATE_DEFAULT_LOCATION);
			certificate.load(in);
			in.close();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "No certificate at " + CERTIFICATE_DEFAULT_LOCATION, e);
		}
		// Either setting may be null here; nothing fails until the posted check reports false.
		_serverUrl = certificate.getProperty("server");
		_applicationId = certificate.getProperty("applicationId");

		// The listeners hear of the initialisation from the main thread, never from this constructor
		sHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnConnectionHelperInitializedListener listener;
				synchronized (ConnectionHelper.this)
				{
					// Success needs both settings. The result is written under the lock, so
					// setOnConnectionHelperInitializedListener sees either null or the final
					// value.
					_isInitialized = _serverUrl != null && _applicationId != null;
					listener = _onConnectionHelperInitializedListener;
				}
				// The listener is called outside the lock, so a slow listener does not hold up
				// other threads waiting on this object.
				if (listener != null)
					listener.onConnectionHelperInitialized(_isInitialized);
			}
		});
	}

	public synchronized static ConnectionHelper getInstance(Context context)
	{
		// A null context before the first creation returns null, so callers that pass null must
		// run after the instance exists.
		if (sInstance == null && context != null)
			sInstance = new ConnectionHelper(context);
		return sInstance;
	}

	/**
	 * Touches the handler of the main thread the answers are given on.
	 */
	public static void initHandler()
	{
		// Calling any static method loads and initializes the class, which builds the main-thread
		// handler ahead of the first request.
		sHandler.getLooper();
	}

	//region _Initialisation, session, listeners

	/**
	 * The listener hears once whether the initialisation succeeded: at once when it is over,
	 * otherwise when it ends.
	 */
	public void setOnConnectionHelperInitializedListener(OnConnectionHelperInitializedListener listener)
	{
		Boolean isInitialized;
		synchronized (this)
		{
			_onConnectionHelperInitializedListener = listener;
			// Copied under the lock. If it is null, the posted check has not run yet and will call
			// this listener; otherwise the result is final and the listener is called here.
			isInitialized = _isInitialized;
		}
		if (isInitialized != null && listener != null)
			listener.onConnectionHelperInitialized(isInitialized);
	}

	public synchronized boolean isInitialized()
	{
		// False both before the check has run and when the check failed.
		return _isInitialized != null && _isInitialized;
	}

	/**
	 * The listener hears the result of every connection, see {@link #connect}.
	 */
	public void setOnConnectionEstablishedListener(OnConnectionEstablishedListener listener)
	{
		_onConnectionEstablishedListener = listener;
	}

	public void setDemoListener(DemoListener demoListener)
	{
		_demoListener = demoListener;
	}

	public ConnectionErrorFactory getErrorFactory()
	{
		return _errorFactory;
	}

	public boolean hasSessionOpen()
	{
		// A session exists from the first successful connect until closeSession; failed requests
		// do not clear it.
		return _session != null;
	}

	public void closeSession()
	{
		_session = null;
	}

	public void notifyApplicationPaused()
	{
		_isPaused = true;
	}

	/**
	 * After a pause, asks the server whether the device is still linked with the account; the
	 * listener hears when it is not.
	 */
	public void notifyApplicationResumed(final ResumeListener listener)
	{
		// All three conditions must hold: a pause was noted, an account is linked, and a session
		// is open for the request to carry.
		if (_isPaused && isLinked() && hasSessionOpen())
		{
			request("account/status", json("user", getLinkedLogin()), new Answer()
			{
				@Override
				public void onAnswer(JSONObject answer, ConnectionError error)
				{
					// Errors, including no connection, leave the account as it is. Only a
					// successful answer whose linked flag is false or missing reports a remote
					// disconnection.
					if (error.getType() == ConnectionErrorType.NoError && !answer.optBoolean("linked"))
						listener.onAccountRemotelyDisconnected();
				}
			});
		}
		// Cleared whether or not the check ran, so a resume with no pause before it never asks the
		// server.
		_isPaused = false;
	}

	/**
	 * Opens a session for the application (identity, licence types, market and its sandbox mode), the device and the
	 * linked account. The result goes to the listener registered by
	 * {@link #setOnConnectionEstablishedListener} first, then to the given listener; the registered
	 * one hears each result once: it is not told directly when the given listener is it, or an
	 * object of its own class that tells it.
	 */
	public void connect(final OnConnectionEstablishedListener listener)
	{
		// Any null value here, such as a missing version or account, is left out of the JSON,
		// because put passes null to JSONObject.put.
		request("connect", json("applicationId", _applicationId, "package", _context.getPackageName(), "version", applicationVersion(),
				"market", ConnectionGlobals.MARKET_TYPE_ID, "sandbox", ConnectionGlobals.MARKET_INN_APP_SANDBOX_MODE, "licences", ConnectionGlobals.APPLICATION_LICENCE_TYPE,
				"dpConnectionVersion", ConnectionGlobals.DPCONNECTION_VERSION, "device", deviceId(), "density", getDeviceDensity(_context),
				"size", getDeviceSizeType(_context), "user", _userData.getUserMail(), "password", _userData.getPassword()), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				if (error.getType() == ConnectionErrorType.NoError)
				{
					_session = answer.optString("session");
					_isTester = answer.optBoolean("tester");
					// For example, a serverTime of 2000 received at device time 1500 stores 500.
					_serverTimeOffset = answer.optLong("serverTime") - System.currentTimeMillis();
					_applicationData.setMetaData(answer.optString("metadata"));
					_applicationData.save(_context);
					// The demo listener is told only when the server flags demo, and only if one
					// was set before this answer runs.
					if (answer.optBoolean("demo") && _demoListener != null)
						_demoListener.onDemoEnabled();
				}
				OnConnectionEstablishedListener registered = _onConnectionEstablishedListener;
				// The registered listener is skipped when it is the given listener, or when the
				// given listener's class is declared inside the registered listener's class. An
				// anonymous listener made inside the registered activity therefore leaves the
				// activity to be told through that listener.
				if (registered != null && (listener == null || (listener != registered && listener.getClass().getEnclosingClass() != registered.getClass())))
					registered.onConnectionEtablished(error);
				if (listener != null)
					listener.onConnectionEtablished(error);
			}
		});
	}

	//endregion

	//region _User and application data

	public void saveUser(String mail, String password, AccountConnectionType accountConnectionType)
	{
		// Keeps the account in memory and persists it at once, so it survives a restart and the
		// next connect sends it.
		_userData.setUser(mail, password, accountConnectionType);
		_userData.save(_context);
	}

	public void resetUserData()
	{
		_userData.reset();
		_userData.save(_context);
	}

	public UserData getUserData()
	{
		return _userData;
	}

	public boolean isLinked()
	{
		// True only for a non-empty login; null and "" both count as not linked.
		return getLinkedLogin() != null && getLinkedLogin().length() > 0;
	}

	/**
	 * @return whether the server counts the device as a tester's, as of the last connection
	 */
	public boolean isTester()
	{
		return _isTester;
	}

	public String getLinkedLogin()
	{
		return _userData.getUserMail();
	}

	public String getMD5LinkedLogin()
	{
		return _userData.getCryptedMail();
	}

	public String getLinkedPassword()
	{
		return _userData.getPassword();
	}

	public AccountConnectionType getLinkedAccountConnectionType()
	{
		return _userData.getAccountConnectionType();
	}

	public Map<String, String> getApplicationSocialSharingUrls()
	{
		return _applicationData.getApplicationSocialSharingUrl();
	}

	public String getIssueSocialSharingBaseUrl()
	{
		return _applicationData.getIssueSocialSharingUrl();
	}

	public EducationData getEducationData()
	{
		return _applicationData.getEducationData();
	}

	public AnnotationData getAnnotationData()
	{
		return _applicationData.getAnnotationData();
	}

	/**
	 * @return whether the application metadata asks to hide the "powered by" mention
	 */
	public boolean noBrandingPoweredBy()
	{
		try
		{
			// Reads the metadata saved by the last successful connect. Unparsable metadata gives
			// false through the catch, and a missing key gives false through optBoolean.
			return new JSONObject(_applicationData.getMetaData()).optBoolean("noBrandingPoweredBy");
		}
		catch (JSONException e)
		{
			return false;
		}
	}

	//endregion

	//region _Account

	/**
	 * On success the account is saved as the linked one.
	 */
	public void linkDeviceWithUser(final String mail, final String password, final AccountConnectionType type, final ConnectionListener listener)
	{
		request("account/link", json("mail", mail, "password", password, "type", type), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// Only a NoError answer saves the account; after any error the account linked
				// before is kept.
				if (error.getType() == ConnectionErrorType.NoError)
					saveUser(mail, password, type);
				listener.onAccountLinked(error);
			}
		});
	}

	/**
	 * On success the user data is reset.
	 */
	public void unlinkDeviceWithUser(String mail, String password, AccountConnectionType type, final ConnectionListener listener)
	{
		request("account/unlink", json("mail", mail, "password", password, "type", type), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// Only a NoError answer resets the user data; after any error the device stays
				// linked.
				if (error.getType() == ConnectionErrorType.NoError)
					resetUserData();
				listener.onAccountUnlinked(error);
			}
		});
	}

	/**
	 * NoError when the account exists, UserNotFoundError otherwise.
	 */
	public void lookupUser(String mail, AccountConnectionType type, final ConnectionListener listener)
	{
		request("account/lookup", json("mail", mail, "type", type), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onLookUpAccountFinished(error);
			}
		});
	}

	/**
	 * With checkMailFormat, a mail that is not an address gives BadParameterError without a request.
	 */
	public void createAccountWithUser(String mail, String password, AccountConnectionType type, Map<String, Object> metadatas,
			boolean checkMailFormat, final ConnectionListener listener)
	{
		if (checkMailFormat && !Patterns.EMAIL_ADDRESS.matcher(mail).matches())
		{
			listener.onAccountCreationFinished(_errorFactory.getError(ConnectionErrorType.BadParameterError));
			return;
		}
		request("account/create", json("mail", mail, "password", password, "type", type, "metadatas", metadatas), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onAccountCreationFinished(error);
			}
		});
	}

	public void getAccountMetadatas(final AccountMetadatasListener listener)
	{
		request("account/metadatas", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// On error the answer is empty, so the default hands null to the listener.
				listener.onAccountMetadatasRetrieved(error, answer.optString("metadatas", null));
			}
		});
	}

	/**
	 * Takes the subscriptions the server grants the user as the subscribed and valid ones.
	 */
	public void updateUserRights(final UpdateUserRightsListener listener)
	{
		request("account/rights", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				boolean success = error.getType() == ConnectionErrorType.NoError;
				if (success)
				{
					// The product set is replaced, not merged, so rights the server dropped
					// disappear. For example, a local {p1, p2} with an answer of [p2, p3] leaves
					// {p2, p3}.
					_userData.getSubscribedProducts().clear();
					for (String productId : JSONInfo.strings(answer.optJSONArray("subscriptions")))
					{
						_userData.getSubscribedProducts().add(productId);
						_userData.setSubscriptionValid(productId, true);
					}
				}
				// The success flag is saved even on failure, in which case the products are left
				// untouched.
				_userData.setUserRightUpdatedSuccessfully(success);
				_userData.save(_context);
				listener.onUserRightsUpdated(success);
			}
		});
	}

	//endregion

	//region _Titles

	public void getAllTitles(AllTitlesListener listener)
	{
		// A limit and offset of -1 ask for every title, with no paging.
		getAllTitles(false, -1, -1, listener);
	}

	/**
	 * A limit of 0 or less gets every title. A paginated listener hears onPaginatedTitlesGot only.
	 */
	public void getAllTitles(boolean purchasedOnly, int limit, int offset, final AllTitlesListener listener)
	{
		request("titles", json("purchasedOnly", purchasedOnly, "limit", limit, "offset", offset), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// A paginated listener also receives moreToLoad; checking the type lets one method
				// serve both kinds of listener.
				if (listener instanceof AllTitlesPaginatedListener)
					((AllTitlesPaginatedListener) listener).onPaginatedTitlesGot(titles(answer), error, answer.optBoolean("moreToLoad"));
				else
					listener.onAllTitlesFinished(titles(answer), error);
			}
		});
	}

	public void getTitleById(String titleId, final TitleListener listener)
	{
		request("title", json("id", titleId), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// A missing title gives null, as does any error, since the answer is then emptied.
				listener.onTitleFinished(answer.has("title") ? new TitleInfo(answer.optJSONObject("title")) : null, error);
			}
		});
	}

	public void searchTitlesWithTerm(String term, Map<String, Object> fields, final TitleSearchListener listener)
	{
		request("titles", json("term", term), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onSearchFinished(titles(answer), error);
			}
		});
	}

	//endregion

	//region _Issues

	/**
	 * Issues of the title published from the date on, newest first; a limit of 0 or less gets them
	 * all.
	 */
	public void getIssuesForTitle(final String titleId, Date from, ConnectionGlobals.IssueAvailability availability, Map<String, Object> fields,
			final AllIssuesPaginatedListener listener, int limit, int offset)
	{
		// from.getTime() sends milliseconds since the epoch; a null date throws here on the
		// caller's thread before anything is queued.
		request("issues", json("titleId", titleId, "from", from.getTime(), "availability", availability.getFilterCode(), "limit", limit, "offset", offset), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onAllIssuesFinished(titleId, issues(answer), answer.optBoolean("moreToLoad"), error);
			}
		});
	}

	/**
	 * The newest issue of the title published before the date.
	 */
	public void getLatestIssueForTitle(final String titleId, Date before, ConnectionGlobals.IssueAvailability availability, final AllIssuesListener listener)
	{
		// A limit of 1 with the before bound keeps only the newest earlier issue.
		request("issues", json("titleId", titleId, "before", before.getTime(), "availability", availability.getFilterCode(), "limit", 1), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onAllIssuesFinished(titleId, issues(answer), error);
			}
		});
	}

	public void getIssuesById(List<String> issueIds, Map<String, Object> fields, final IssuesByIdListener listener)
	{
		request("issues", json("ids", issueIds), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onIssuesByIdFinished(issues(answer), error);
			}
		});
	}

	/**
	 * One request per title, with its page; the listener hears once, with the first error met.
	 */
	public void getIssuesWithSimpleQuery(final List<TitleQuery> queries, Map<String, Object> fields, final AllIssuesWithSimpleQueryListener listener)
	{
		// Shared by the callbacks. Plain arrays serve as counters because the callbacks all run on
		// the main thread, one after another.
		final Map<String, ArrayList<IssueInfo>> result = new HashMap<String, ArrayList<IssueInfo>>();
		final ConnectionError[] firstError = {null};
		final int[] answers = {0};
		// With no queries no callback would ever fire, so the listener is answered at once with an
		// empty map and NoError.
		if (queries.isEmpty())
		{
			listener.onAllIssuesWithSimpleQueryFinished(result, _errorFactory.getError(ConnectionErrorType.NoError));
			return;
		}
		for (final TitleQuery query : queries)
		{
			request("issues", json("titleId", query.getTitleId(), "limit", query.getLimit(), "offset", query.getStartIndex()), new Answer()
			{
				@Override
				public void onAnswer(JSONObject answer, ConnectionError error)
				{
					if (error.getType() == ConnectionErrorType.NoError)
						result.put(query.getTitleId(), issues(answer));
					else if (firstError[0] == null)
						firstError[0] = error;
					// Counts answers, not successes. With 3 queries where the second fails, the
					// listener fires on the third answer with the results of the first and third
					// and the second's error.
					if (++answers[0] == queries.size())
						listener.onAllIssuesWithSimpleQueryFinished(result, firstError[0] != null ? firstError[0] : error);
				}
			});
		}
	}

	/**
	 * The issue and its content source; the source has an url when the user may download it.
	 */
	public void getIssueAndSource(String issueId, String user, String password, AccountConnectionType type, Map<String, Object> fields,
			IssueAndSourceListener listener)
	{
		requestIssueAndSource(json("id", issueId), listener);
	}

	/**
	 * As {@link #getIssueAndSource}, for the newest issue of the title.
	 */
	public void getIssueAndSourceForTitle(String titleId, String user, AccountConnectionType type, String password, Map<String, Object> fields,
			IssueAndSourceListener listener)
	{
		requestIssueAndSource(json("titleId", titleId), listener);
	}

	private void requestIssueAndSource(JSONObject params, final IssueAndSourceListener listener)
	{
		request("issue", params, new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// The first source of type CONTENT is kept and later ones of that type are
				// skipped; an issue with none, or no issue, gives a null source.
				IssueInfo issueInfo = answer.has("issue") ? new IssueInfo(answer.optJSONObject("issue")) : null;
				SourceInfo content = null;
				for (SourceInfo sourceInfo : issueInfo != null ? issueInfo.getSourceInfos() : new ArrayList<SourceInfo>())
				{
					if (content == null && sourceInfo.getType() == SourceInfo.SourceType.CONTENT)
						content = sourceInfo;
				}
				listener.onIssueAndSourceFinished(issueInfo, content, error);
			}
		});
	}

	/**
	 * The package of the content of an issue the user holds, of the kind "DEFAULT" or "MULTI_PART".
	 */
	public void getSourceForIssue(final String issueId, final String kind, HashMap<String, Object> alternativeMedia, final SourceIssueListener listener)
	{
		request("issue/source", json("issueId", issueId, "kind", kind), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				// A null listener drops the result, but the request is still sent. An answer
				// without a source, as on error, still yields a SourceInfo built from an empty
				// object, so the getters run on an empty source, not on null.
				if (listener != null)
				{
					SourceInfo source = new SourceInfo(answer.has("source") ? answer.optJSONObject("source") : new JSONObject());
					listener.onIssueSourceFinished(issueId, source.getUrl(), source.getHashUBIH(), kind, error, source.getParts());
				}
			}
		});
	}

	public void getSourceFromZaveId(final String issueId, String sourceId, final SourceListener listener)
	{
		request("issue/source", json("issueId", issueId, "sourceId", sourceId), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onSourceInfoRetrieved(issueId, answer.has("source") ? new SourceInfo(answer.optJSONObject("source")) : null, error);
			}
		});
	}

	public void searchIssuesWithTerm(String term, Map<String, Object> fields, final IssueSearchListener listener)
	{
		request("issues", json("term", term), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onSearchFinished(issues(answer), error);
			}
		});
	}

	//endregion

	//region _Purchases, library, vouchers

	/**
	 * The issues the user acquired, filtered and ordered; the data info carries "moreToLoad".
	 */
	public void getPurchasedIssuesFiltered(int limit, int offset, Map<String, Object> fields, PurchasedIssueFilter filter, PurchasedIssueOrder order,
			final OnIssuesInfoRetrievedListener listener)
	{
		// A null filter or order becomes a null value and is left out of the request.
		request("purchases", json("limit", limit, "offset", offset, "filter", filter != null ? filter.convertFilterObjectToMap() : null,
				"order", order != null ? order.convertPurchaseOrderObjectToMap() : null), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				HashMap<String, Object> dataInfo = new HashMap<String, Object>();
				// moreToLoad defaults to false when missing, as on error.
				dataInfo.put("moreToLoad", answer.optBoolean("moreToLoad"));
				listener.onIssuesInfoRetrieved(issues(answer), dataInfo, error);
			}
		});
	}

	public void getUserLibrary(int limit, int offset, Map<String, Object> fields, final DisplayInLibraryIssuesListener listener)
	{
		request("library", json("limit", limit, "offset", offset), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onGetUserLibraryIssuesFinished(issues(answer), error);
			}
		});
	}

	public void addIssuesToUserLibrary(final List<String> issueIds, final DisplayInLibraryIssuesListener listener)
	{
		request("library/add", json("ids", issueIds), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onAddInUserLibraryIssuesFinished(issueIds, error);
			}
		});
	}

	public void removeIssuesFromUserLibrary(final List<String> issueIds, final DisplayInLibraryIssuesListener listener)
	{
		request("library/remove", json("ids", issueIds), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onRemoveFromUserLibraryIssuesFinished(issueIds, error);
			}
		});
	}

	/**
	 * Asks the server to add the issue to the user's purchases: a free issue without receipt, a paid
	 * one with the store receipt the server validates.
	 */
	public void addIssueToCurrentAccount(final String issueId, String receipt, String signature, String apiVersion, boolean isSandboxMode,
			final OnIssueAddedListener listener)
	{
		// Both issue purchase calls share the callback from issueAdded.
		request("purchase/issue", json("issueId", issueId, "receipt", receipt, "signature", signature, "apiVersion", apiVersion, "sandbox", isSandboxMode),
				issueAdded(issueId, listener));
	}

	/**
	 * Adds an issue the user may take through a subscription.
	 */
	public void addSelectedIssueToCurrentAccount(String issueId, Map<String, Object> fields, OnIssueAddedListener listener)
	{
		request("purchase/selected", json("issueId", issueId), issueAdded(issueId, listener));
	}

	/**
	 * The listener gets the issue id and the error; its third argument is always null.
	 */
	private Answer issueAdded(final String issueId, final OnIssueAddedListener listener)
	{
		return new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onIssueAdded(issueId, error, null);
			}
		};
	}

	public void addSubscriptionToCurrentAccount(final String productId, final String titleId, String receipt, String signature, String apiVersion,
			boolean isSandboxMode, final OnSubscriptionAddedListener listener)
	{
		request("purchase/subscription", json("productId", productId, "titleId", titleId, "receipt", receipt, "signature", signature,
				"apiVersion", apiVersion, "sandbox", isSandboxMode), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onSubscriptionAdded(titleId, productId, error, null);
			}
		});
	}

	public void restoreTransaction(String receipt, String signature, final String payload, String apiVersion, boolean isSandboxMode,
			final OnTransactionRestoredListener listener)
	{
		request("purchase/restore", json("receipt", receipt, "signature", signature, "payload", payload, "apiVersion", apiVersion, "sandbox", isSandboxMode),
				new Answer()
				{
					@Override
					public void onAnswer(JSONObject answer, ConnectionError error)
					{
						listener.onTransactionRestored(error, payload);
					}
				});
	}

	public void resetPurchases(final ResetPurchasesListener listener)
	{
		request("purchases/reset", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onResetPurchasesWithError(error);
			}
		});
	}

	/**
	 * The subscription products of the title the user holds.
	 */
	public void getUserSubscriptionsForTitle(final String titleId, final ConnectionListener listener)
	{
		request("account/subscriptions", json("titleId", titleId), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onUserSubscriptionsFinished(titleId, products(answer), error);
			}
		});
	}

	public void getApplicationUserSubscriptions(final OnApplicationUserSubscriptionsFinishedListener listener)
	{
		request("account/subscriptions", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onApplicationUserSubscriptionsFinished(products(answer), error);
			}
		});
	}

	/**
	 * Redeems a voucher; issueIds, when given, restrict the issues it grants.
	 */
	public void useVouncherCode(final String code, String[] issueIds, final VoucherListener listener)
	{
		// Arrays.asList lets put turn the ids into a JSON array; null ids drop the key.
		request("voucher", json("code", code, "issueIds", issueIds != null ? Arrays.asList(issueIds) : null), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onVoucherFinished(code, error);
			}
		});
	}

	//endregion

	//region _Categories

	public void getAllCategories(final AllCategoriesListener listener)
	{
		request("categories", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onAllCategoriesFinished(categories(answer), error);
			}
		});
	}

	public void getCategoryById(String categoryId, final CategoryByIdListener listener)
	{
		request("category", json("id", categoryId), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onCategoryByIdFinished(answer.has("category") ? new CategoryInfo(answer.optJSONObject("category")) : null, error);
			}
		});
	}

	/**
	 * The items of a category (its id, or its path "parent/child"): subcategories, issues or titles,
	 * by the category's type of items; the tag info carries "moreToLoad".
	 */
	public void getItemsForCategoryWithId(String categoryIdOrPath, Map<String, Object> fields, int offset, int limit, boolean getCategories,
			ConnectionGlobals.IssueAvailability availability, CategoryItemsType itemsType, final ItemsForCategoryListener listener)
	{
		request("category/items", json("id", categoryIdOrPath, "offset", offset, "limit", limit, "categories", getCategories,
				"availability", availability.getFilterCode(), "itemsType", itemsType), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				HashMap<String, Object> tagInfo = new HashMap<String, Object>();
				tagInfo.put("moreToLoad", answer.optBoolean("moreToLoad"));
				// Dispatch order matters: errors first, then issues, then titles, then
				// subcategories. An answer that holds both issues and titles reports only the
				// issues, and one holding none of them reports onNoItems.
				if (error.getType() != ConnectionErrorType.NoError)
					listener.onError(error);
				else if (answer.has("issues"))
					listener.onIssuesForCategoryFinished(issues(answer), categories(answer), tagInfo, error);
				else if (answer.has("titles"))
					listener.onTitlesForCategoryFinished(titles(answer), categories(answer), tagInfo, error);
				else if (!categories(answer).isEmpty())
					listener.onSubcategoriesForCategoryFinished(categories(answer), tagInfo, error);
				else
					listener.onNoItems(tagInfo, error);
			}
		});
	}

	/**
	 * The root categories.
	 */
	public void getNavigationMenu(final NavigationMenuListener listener)
	{
		request("navigation", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onNavigationMenuRetrieved(categories(answer), error);
			}
		});
	}

	public void searchCategoriesWithTerm(String term, Map<String, Object> fields, final CategorySearchListener listener)
	{
		request("categories", json("term", term), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onSearchFinished(categories(answer), error);
			}
		});
	}

	//endregion

	//region _Featured items and store models

	public void getFeaturedItems(final String key, final String locale, final FeaturedItemInfoListener listener)
	{
		request("featured", json("key", key, "locale", locale), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				List<FeaturedItemInfo> items = new ArrayList<FeaturedItemInfo>();
				JSONArray array = answer.optJSONArray("items");
				for (int i = 0; array != null && i < array.length(); i++)
					items.add(new FeaturedItemInfo(array.optJSONObject(i)));
				// The key and locale echoed by the server take precedence; the requested ones are
				// used when the answer lacks them, as on error.
				listener.onFeaturedItemsRetrieved(answer.optString("key", key), answer.optString("locale", locale), items, error);
			}
		});
	}

	public void getFeaturedItemsWithKey(String key, String locale, final OnConnectionHelperFeaturedItemsListener listener)
	{
		getFeaturedItems(key, locale, new FeaturedItemInfoListener()
		{
			@Override
			public void onFeaturedItemsRetrieved(String key, String locale, List<FeaturedItemInfo> featuredItemInfoList, ConnectionError error)
			{
				List<FeaturedItem> items = new ArrayList<FeaturedItem>();
				for (FeaturedItemInfo info : featuredItemInfoList)
					items.add(new FeaturedItem(info));
				listener.onGetFeaturedItems(items, error);
			}
		});
	}

	/**
	 * The store model of the key in the locale, or in the key's default locale.
	 */
	public void getStoreModelWithKeyAndLocale(String key, Locale locale, final StoreModelInfoListener listener)
	{
		// Only the language is sent, so a French Canada locale sends "fr". A null locale sends an
		// empty string, which, unlike null, stays in the JSON.
		request("storemodel", json("key", key, "locale", locale != null ? locale.getLanguage() : ""), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onStoreModelInfoRetrieved(answer.has("storeModel") ? storeModel(answer.optJSONObject("storeModel")) : null, null, error);
			}
		});
	}

	/**
	 * The store models of the key in every locale.
	 */
	public void getLocalizedStoreModelWithKey(String key, final StoreModelInfoListener listener)
	{
		request("storemodel", json("key", key), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				List<StoreModelInfo> storeModels = new ArrayList<StoreModelInfo>();
				JSONArray array = answer.optJSONArray("storeModels");
				for (int i = 0; array != null && i < array.length(); i++)
					storeModels.add(storeModel(array.optJSONObject(i)));
				listener.onStoreModelInfoListRetrieved(storeModels, null, error);
			}
		});
	}

	private StoreModelInfo storeModel(JSONObject json)
	{
		// The whole object becomes the model's map, then the elements are rebuilt as typed infos.
		StoreModelInfo storeModelInfo = new StoreModelInfo(JSONInfo.map(json));
		List<StoreElementInfo> elements = new ArrayList<StoreElementInfo>();
		JSONArray array = json.optJSONArray("elements");
		for (int i = 0; array != null && i < array.length(); i++)
		{
			HashMap<String, Object> element = JSONInfo.map(array.optJSONObject(i));
			StoreElementInfo elementInfo;
			// String.valueOf turns a missing entry into "null", which matches no constant, so such
			// elements fall through to the type checks.
			String render = String.valueOf(element.get("render")), type = String.valueOf(element.get("type"));
			// render decides first. Only when it names no known render does type pick video or
			// HTML web, and anything else becomes a banner.
			if (StoreElementConstants.STORE_ELEMENT_RENDER_LIST.equals(render))
				elementInfo = new StoreElementListInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_RENDER_GRID.equals(render))
				elementInfo = new StoreElementGridInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_RENDER_CARD.equals(render))
				elementInfo = new StoreElementCardInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_RENDER_PAGER.equals(render))
				elementInfo = new StoreElementPagerInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_RENDER_NATIVE.equals(render))
				elementInfo = new StoreElementNativeInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_TYPE_VIDEO.equals(type))
				elementInfo = new StoreElementVideoInfo(_context, element);
			else if (StoreElementConstants.STORE_ELEMENT_TYPE_HTML_WEB.equals(type))
				elementInfo = new StoreElementMediaInfo(_context, element);
			else
				elementInfo = new StoreElementBannerInfo(_context, element);
			// The order is the element's index in the server array, so the third element gets 2.
			elementInfo.setOrder(i);
			elements.add(elementInfo);
		}
		storeModelInfo.setStoreElementInfoList(elements);
		return storeModelInfo;
	}

	//endregion

	//region _Push notifications

	/**
	 * Registers the device's push token, with the titles whose notifications it wants.
	 */
	public void subscribeToNotifications(String token, List<String> titleIds, final OnNotificationSubscribedListener listener)
	{
		// The titles travel as "channels"; an empty list still sends an empty array, while null
		// leaves the key out.
		request("push/subscribe", json("token", token, "channels", titleIds), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onNotificationSubscribed(error);
			}
		});
	}

	public void updateNotificationsChannels(List<String> titleIds, final OnNotificationSubscribedListener listener)
	{
		request("push/channels", json("channels", titleIds), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onNotificationSubscribed(error);
			}
		});
	}

	/**
	 * A null location cancels the notifications bound to the place of the device.
	 */
	public void updateNotificationsLocation(Location location, final OnNotificationUpdateListener listener)
	{
		// With no location the request carries no coordinates, only the session.
		request("push/location", location == null ? json() : json("latitude", location.getLatitude(), "longitude", location.getLongitude()), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onNotificationUpdate(error);
			}
		});
	}

	public void unsubscribeToNotifications(final OnNotificationUnsubscribedListener listener)
	{
		request("push/unsubscribe", json(), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				listener.onNotificationUnsubscribed(error);
			}
		});
	}

	//endregion

	//region _Remote user data

	/**
	 * The data of the type changed on the server since the relative UTC time.
	 */
	public void getRemoteUserDataSince(RemoteUserDataInfo.Types type, long relativeUTC, RemoteUserDataInfoRetrievedListener listener)
	{
		// The -1 offset and limit are only passed back to the listener; the request itself sends
		// since.
		requestRemoteUserData(type, -1, -1, json("since", relativeUTC), listener);
	}

	public void getAllRemoteUserData(RemoteUserDataInfo.Types type, int offset, int limit, RemoteUserDataInfoRetrievedListener listener)
	{
		requestRemoteUserData(type, offset, limit, json("offset", offset, "limit", limit), listener);
	}

	public void getRemoteUserDataByKeys(RemoteUserDataInfo.Types type, Collection<String> keys, RemoteUserDataInfoRetrievedListener listener)
	{
		requestRemoteUserData(type, -1, -1, json("keys", keys), listener);
	}

	private void requestRemoteUserData(final RemoteUserDataInfo.Types type, final int offset, final int limit, JSONObject params,
			final RemoteUserDataInfoRetrievedListener listener)
	{
		// The type key is added to the given parameters, so every user data request carries it
		// alongside its own filters.
		request("userdata", put(params, "type", type.getCCKey()), new Answer()
		{
			@Override
			public void onAnswer(JSONObject answer, ConnectionError error)
			{
				List<RemoteUserDataInfo> result = new ArrayList<RemoteUserDataInfo>();
				JSONArray items = answer.optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++)
				{
					JSONObject item = items.optJSONObject(i);
					// A missing metadata stays null through the default; a missing key or keyDate
					// gives "" or 0.
					result.add(new RemoteUserDataInfo(item.optString("key"), item.optString("metadata", null), item.optLong("keyDate")));
				}
				listener.onUserDataRetrieved(type, offset, limit, error, result);
			}
		});
	}

	public void putRemoteUserData(RemoteUserDataInfo.Types type, Collection<RemoteUserDataInfo> userData)
	{
		JSONArray items = new JSONArray();
		for (RemoteUserDataInfo info : userData)
			items.put(json("key", info.getKey(), "metadata", info.getMetadata(), "keyDate", info.getKeyDate()));
		// No callback is given, so the outcome and any error of the put are dropped; request posts
		// nothing when the callback is null.
		request("userdata/put", json("type", type.getCCKey(), "items", items), null);
	}

	public void deleteRemoteUserDataByKeys(RemoteUserDataInfo.Types type, Collection<String> keys)
	{
		// As with put, no callback: the delete's outcome is not reported.
		request("userdata/delete", json("type", type.getCCKey(), "keys", keys), null);
	}

	/**
	 * @return the server time minus the device time at the last connection, in milliseconds
	 */
	public long getServerTimeOffset()
	{
		return _serverTimeOffset;
	}

	/**
	 * @return the device time corrected by the server time offset
	 */
	public long getRelativeUTC()
	{
		// Approximates server time; a device time of 10000 with an offset of 500 gives 10500.
		// Before any connect the offset is 0.
		return System.currentTimeMillis() + _serverTimeOffset;
	}

	//endregion

	//region _Image urls

	public String getImageUrl(String imageId)
	{
		return getImageUrl(imageId, null);
	}

	public String getImageUrl(String imageId, Point size)
	{
		return getImageUrl(imageId, size, null, null);
	}

	public String getImageUrl(String imageId, Point size, KyashuOperation operation, KyashuImageFormat format)
	{
		return imageUrl("images/" + encode(imageId), size, operation, format);
	}

	/**
	 * The url of the first of the images the server has.
	 */
	public String getImageUrl(List<String> imageIds, Point size, KyashuOperation operation, KyashuImageFormat format)
	{
		StringBuilder ids = new StringBuilder();
		for (String imageId : imageIds)
			ids.append(ids.length() > 0 ? "," : "").append(encode(imageId));
		return imageUrl("images/" + ids, size, operation, format);
	}

	public String getImageUrlForTitle(String titleId)
	{
		return getImageUrlForTitle(titleId, null);
	}

	public String getImageUrlForTitle(String titleId, Point size)
	{
		return getImageUrlForTitle(titleId, size, null);
	}

	public String getImageUrlForTitle(String titleId, Point size, KyashuOperation operation)
	{
		return imageUrl("images/title/" + encode(titleId), size, operation, null);
	}

	public String getImageUrlForIssue(ConnectionGlobals.IssueImageType type, String issueId)
	{
		return getImageUrlForIssue(type, issueId, null);
	}

	public String getImageUrlForIssue(ConnectionGlobals.IssueImageType type, String issueId, Point size)
	{
		// type.name() is the enum constant, added as the last path segment.
		return imageUrl("images/issue/" + encode(issueId) + "/" + type.name(), size, null, null);
	}

	/**
	 * Adds the size to an image url.
	 */
	public String getImageUrlWithSizeParam(Point size, String url)
	{
		// Uses & when the url already has a query, so a size of 100x200 on ".../x?a=1" gives
		// ".../x?a=1&w=100&h=200".
		return url + (url.contains("?") ? "&" : "?") + "w=" + size.x + "&h=" + size.y;
	}

	private String imageUrl(String path, Point size, KyashuOperation operation, KyashuImageFormat format)
	{
		// The path is appended directly to the server url, so that url must end with a separator.
		String url = _serverUrl + path;
		if (size != null)
			url = getImageUrlWithSizeParam(size, url);
		if (operation != null)
			url += (url.contains("?") ? "&" : "?") + "op=" + operation.name().toLowerCase(Locale.US);
		if (format != null)
			url += (url.contains("?") ? "&" : "?") + "fmt=" + format.name().toLowerCase(Locale.US);
		return url;
	}

	private static String encode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is always supported by the Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	//endregion

	//region _Device

	/**
	 * @return "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi"
	 */
	public static String getDeviceDensity(Context context)
	{
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		// Each bucket takes densities up to its bound. For example, 400 dpi is above DENSITY_XHIGH
		// (320) and within DENSITY_XXHIGH (480), so it gives "xxhdpi".
		return dpi <= DisplayMetrics.DENSITY_LOW ? "ldpi" : dpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi" : dpi <= DisplayMetrics.DENSITY_HIGH ? "hdpi"
				: dpi <= DisplayMetrics.DENSITY_XHIGH ? "xhdpi" : dpi <= DisplayMetrics.DENSITY_XXHIGH ? "xxhdpi" : "xxxhdpi";
	}

	/**
	 * @return "small", "normal", "large" or "xlarge"
	 */
	public static String getDeviceSizeType(Context context)
	{
		// The mask keeps only the size bits; undefined and normal sizes both end up as "normal".
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "normal";
		}
	}

	/**
	 * @return the id of the installation, made on first use
	 */
	private String deviceId()
	{
		// The id is kept in private preferences, so it stays the same across launches until the
		// app's data is cleared.
		SharedPreferences prefs = _context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
		String deviceId = prefs.getString("DeviceId", null);
		if (deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is first sent.
			prefs.edit().putString("DeviceId", deviceId).commit();
		}
		return deviceId;
	}

	private String applicationVersion()
	{
		try
		{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			// A failed lookup sends no version, because put drops null.
			return null;
		}
	}

	//endregion

	//region _Requests

	/**
	 * @param keysAndValues keys and values in turn; null values are left out, collections and maps
	 *                      become JSON arrays and objects
	 */
	private static JSONObject json(Object... keysAndValues)
	{
		JSONObject json = new JSONObject();
		// Expects an even number of arguments with String keys. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
		// ClassCastException.
		for (int i = 0; i < keysAndValues.length; i += 2)
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		return json;
	}

	private static JSONObject put(JSONObject json, String key, Object value)
	{
		try
		{
			// A JSONException from JSONObject.put, for example for a NaN number, is rethrown as
			// IllegalArgumentException.
			if (value instanceof Collection)
				value = new JSONArray((Collection) value);
			else if (value instanceof Map)
				value = new JSONObject((Map) value);
			else if (value instanceof Enum)
				value = ((Enum) value).name();
			json.put(key, value);
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	/**
	 * Like the titles, categories and products readers, a missing array gives an empty list, which
	 * is what every error answer yields since it is emptied.
	 */
	private static ArrayList<IssueInfo> issues(JSONObject answer)
	{
		ArrayList<IssueInfo> list = new ArrayList<IssueInfo>();
		JSONArray array = answer.optJSONArray("issues");
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new IssueInfo(array.optJSONObject(i)));
		return list;
	}

	private static List<TitleInfo> titles(JSONObject answer)
	{
		List<TitleInfo> list = new ArrayList<TitleInfo>();
		JSONArray array = answer.optJSONArray("titles");
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new TitleInfo(array.optJSONObject(i)));
		return list;
	}

	private static ArrayList<CategoryInfo> categories(JSONObject answer)
	{
		ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
		JSONArray array = answer.optJSONArray("categories");
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new CategoryInfo(array.optJSONObject(i)));
		return list;
	}

	private static List<ProductInfo> products(JSONObject answer)
	{
		List<ProductInfo> list = new ArrayList<ProductInfo>();
		JSONArray array = answer.optJSONArray("products");
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new ProductInfo(array.optJSONObject(i)));
		return list;
	}

	/**
	 * Posts the parameters, with the session, to the path of the server on a worker thread and
	 * gives the answer to the callback, when there is one, on the main thread. A server that
	 * cannot be reached gives NoConnectionError, one that does not answer in time TimeOutError.
	 */
	private void request(final String path, final JSONObject params, final Answer answer)
	{
		// The session is added on the calling thread before the task is queued, so the request
		// carries the session held at call time. params is changed in place.
		put(params, "session", _session);
		// The single worker runs tasks one at a time, so a later call waits for earlier ones,
		// including their timeouts.
		_executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject result = new JSONObject();
				ConnectionErrorType type;
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(_serverUrl + path).openConnection();
					connection.setConnectTimeout(TIMEOUT_IN_MILLIS);
					connection.setReadTimeout(TIMEOUT_IN_MILLIS);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(params.toString().getBytes("UTF-8"));
					out.close();
					// Statuses of 400 and above read the error stream, so a server error body with
					// its own "error" field is still parsed.
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					try
					{
						// Reads in 8 KB chunks until read returns -1 at the end of the stream.
						for (int n; (n = in.read(buffer)) > 0; )
							body.write(buffer, 0, n);
					}
					finally
					{
						in.close();
					}
					// The body must be a JSON object; anything else throws JSONException and
					// becomes ActionFailedError.
					result = new JSONObject(body.toString("UTF-8"));
					// A body without "error" counts as ActionFailedError, and an unknown name
					// makes valueOf throw IllegalArgumentException, also mapped to
					// ActionFailedError. Only {"error":"NoError"} counts as success.
					type = ConnectionErrorType.valueOf(result.optString("error", ConnectionErrorType.ActionFailedError.name()));
				}
				catch (SocketTimeoutException e)
				{
					// Caught before the general handler because SocketTimeoutException is an
					// IOException that would otherwise count as NoConnectionError.
					type = ConnectionErrorType.TimeOutError;
				}
				catch (Exception e)
				{
					Log.e(LOG_TAG, "Request " + path + " failed: " + e);
					// Parse failures mean the server answered badly; any other exception, such as
					// an unreachable host, counts as a connection failure.
					type = e instanceof JSONException || e instanceof IllegalArgumentException ? ConnectionErrorType.ActionFailedError
							: ConnectionErrorType.NoConnectionError;
				}
				finally
				{
					if (connection != null)
						connection.disconnect();
				}
				final ConnectionError error = _errorFactory.getError(type);
				// On any error the callback gets an empty object, so the listeners' opt reads give
				// defaults instead of partial data.
				final JSONObject finalResult = type == ConnectionErrorType.NoError ? result : new JSONObject();
				if (answer != null)
				{
					// Posted to the main thread, so answers arrive in request order on the UI
					// thread.
					sHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							answer.onAnswer(finalResult, error);
						}
					});
				}
			}
		});
	}

	//endregion
}
