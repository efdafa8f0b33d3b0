package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionErrorFactory;
import com.ralvavan.dp.connection.listener.ConnectionListener;
import com.ralvavan.dp.connection.listener.DemoListener;
import com.ralvavan.dp.connection.listener.OnConnectionHelperInitializedListener;
import com.ralvavan.dp.connection.listener.OnIssuesInfoRetrievedListener;
import com.ralvavan.dp.connection.listener.issue.AllIssuesWithSimpleQueryListener;
import com.ralvavan.dp.connection.listener.issue.DisplayInLibraryIssuesListener;
import com.ralvavan.dp.connection.listener.issue.IssueAndSourceListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesListener;
import com.ralvavan.dp.connection.listener.title.AllTitlesPaginatedListener;
import com.ralvavan.dp.connection.listener.title.TitleListener;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.dp.connection.model.TitleQuery;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesWithSimpleQueryListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitTitleListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesListRetrievedListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitIssuesMapRetrievedListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;
import com.ralvavan.dp.kioskkit.transformer.IssueInfosToIssuesTransformer;
import com.ralvavan.utils.BaseAsyncTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Coordinates catalog requests with local storage. Each request runs on executeDPConnectionTask,
 * each successful response is saved in a BaseAsyncTask background step, and listeners are called
 * from onPostExecute after the save.
 */
public final class KioskKitController implements ConnectionListener, DemoListener,
		OnConnectionHelperInitializedListener, DisplayInLibraryIssuesListener
{
	/**
	 * These two fields are shared by every request, not kept per call. The purchased-issues
	 * onPostExecute reads them when it runs, so a request started later can change which branch an
	 * earlier response takes.
	 */
	private ControllerIssueRequestType _issueRequest;
	private Date _issueRequestDate;

	private Context _context;
	private KioskKitDataController _dataController;
	/**
	 * Being copy-on-write, the list can be iterated in onPostExecute while listeners are added or
	 * removed, without a ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<KioskKitIssuesWithSimpleQueryListener> _kioskKitIssuesWithSimpleQueryListeners;
	private ConnectionHelper _connectionHelper;
	private ConnectionErrorFactory _connectionErrorFactory;

	public static boolean LOG_ENABLE = false;

	/********************************************** REQUESTS ***********************************************/

	public void requestAllTitles(final boolean titlesWithPurchasesOnly,
			final int limit, final int offset,
			final boolean clearDifferences,
			@Nullable final AllTitlesListener allTitlesListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// Marks the shared request state as a plain "last" request with no date, so a
				// pending purchased-issues onPostExecute takes its default branch.
				_issueRequest = ControllerIssueRequestType.ControllerIssueRequestLast;
				_issueRequestDate = null;

				_connectionHelper.getAllTitles(titlesWithPurchasesOnly, limit, offset, new AllTitlesPaginatedListener()
				{
					@Override
					public void onAllTitlesFinished(List<TitleInfo> allTitles,
							ConnectionError error)
					{
						// Results are handled in onPaginatedTitlesGot.
					}

					@Override
					public void onPaginatedTitlesGot(final List<TitleInfo> allTitles, final ConnectionError error, final boolean moreToLoad)
					{
						new BaseAsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params)
							{
								// This check only logs; an empty list still goes through the save
								// and reaches the listener.
								if (allTitles.size() == 0 && KioskKitController.LOG_ENABLE)
								{
									Log.e("KioskKitController", "allTitles.size() == 0");
								}

								// Storage is touched only on NoError, but the listener below is
								// called in every case, with the error.
								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									// clearDifferences chooses between clearing and updating the
									// titles. Both paths then persist them.
									if (clearDifferences) {
										clearDifferencesForTitles(allTitles);
									} else {
										updateTitles(allTitles);
									}

									updateTitlesInDatabase(allTitles);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void o) {
								super.onPostExecute(o);

								// A paginated listener gets every page with moreToLoad. Any other
								// listener receives onAllTitlesFinished from each page callback,
								// not once at the end.
								if (allTitlesListener != null && allTitlesListener instanceof AllTitlesPaginatedListener)
								{
									((AllTitlesPaginatedListener) allTitlesListener).onPaginatedTitlesGot(allTitles, error, moreToLoad);
								}
								else if (allTitlesListener != null)
								{
									allTitlesListener.onAllTitlesFinished(allTitles, error);
								}
							}
						}.submit();
					}
				});
			}
		};
		executeDPConnectionTask(task);
	}

	public void requestAllTitlesFromService(final TitleServiceListener listener) {
		// Defaults: every title, not only purchased ones, limit and offset -1, with differences
		// cleared.
		requestAllTitlesFromService(false, -1, -1, true, listener);
	}

	public void requestAllTitlesFromService(final boolean titlesWithPurchasesOnly,
			final int limit, final int offset,
			final boolean clearDifferences, final TitleServiceListener listener) {

		requestAllTitles(titlesWithPurchasesOnly, limit, offset, clearDifferences, new AllTitlesListener() {
			@Override
			public void onAllTitlesFinished(List<TitleInfo> allTitles, ConnectionError error) {

				List<Title> allTitlesModel = new ArrayList<Title>();
				// allTitlesModel stays an empty list on an error or an empty result, and the
				// listener still receives it together with the error.
				if (error.getType() == ConnectionError.ConnectionErrorType.NoError && allTitles != null && allTitles.size() > 0) {

					if (clearDifferences) {
						clearDifferencesForTitles(allTitles);
					}

					allTitlesModel = updateTitlesInDatabase(allTitles);
				}

				if (listener != null)
				{
					listener.onRequestTitlesGot(allTitlesModel, error);
				}
			}
		});
	}


	public void requestTitleByBundleId(@NonNull final String titleBundleId, final KioskKitTitleListener kioskKitTitleListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_connectionHelper.getTitleById(titleBundleId, new TitleListener()
				{
					@Override
					public void onTitleFinished(final TitleInfo titleInfo,
							final ConnectionError error)
					{
						new BaseAsyncTask<Void, Void, Void>() {

							private Title title;

							@Override
							protected Void doInBackground(Void... params)
							{
								if (titleInfo == null && KioskKitController.LOG_ENABLE)
								{
									Log.e("KioskKitController", "title == null");
								}

								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									List<TitleInfo> titlesInfo = new ArrayList<>();
									titlesInfo.add(titleInfo);
									// The list holds one title, so get(0) is the stored model for
									// titleInfo. On an error, title stays null and is passed on
									// with the error.
									this.title = updateTitlesInDatabase(titlesInfo).get(0);
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void o) {
								super.onPostExecute(o);

								if (kioskKitTitleListener != null) {
									kioskKitTitleListener.onTitleUpdated(this.title, error);
								}
							}
						}.submit();
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	@Deprecated
	@Nullable
	public List<Title> getTitlesByBundleIDFromDatabase(@NonNull String bundleID)
	{
		// Stored titles are returned only when bundleID equals this app's package name; any other
		// id gives null.
		if (_context.getPackageName().equals(bundleID)) {
			return _dataController.getTitleDao().fetchAll();
		} else {
			return null;
		}
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries)
	{
		// Passes null issueFields and no per-call listener, so only the registered listeners hear
		// the result.
		requestIssuesWithSimpleQuery(queries, null);
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries,
			final Map<String, Object> issueFields,
			@Nullable final OnKioskKitIssuesMapRetrievedListener onIssuesRetrievedListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_connectionHelper.getIssuesWithSimpleQuery(queries,
						issueFields, new AllIssuesWithSimpleQueryListener()
						{

							@Override
							public void onAllIssuesWithSimpleQueryFinished(
									final Map<String, ArrayList<IssueInfo>> titleIssuesInfoMap,
									final ConnectionError error)
							{
								if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
								{
									BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

										// Holds one entry per title id in the response, mapped to
										// the issues saved for it.
										private HashMap<String, List<Issue>> _result = new HashMap<>();

										@Override
										protected Void doInBackground(Void... params)
										{
											// Titles come from local storage, so a title id in the
											// response that is not stored yet gives a null
											// currentTitle, and that null is passed to
											// updateIssuesInDatabase.
											HashMap<String, Title> titlesMap = titleListToHashmap(KioskKitController.this.getTitles());
											for (String titleId : titleIssuesInfoMap.keySet())
											{
												Title currentTitle = titlesMap.get(titleId);
												List<IssueInfo> currentIssuesInfo = titleIssuesInfoMap.get(titleId);
												boolean shouldCleanupIssuesInTitle = false;
												for (TitleQuery query : queries) {
													// Stored issues of a title are cleaned up only when
													// a query asks for that title's whole list: no issue
													// filter, no positive limit and start index 0. A
													// paged or filtered result would otherwise drop
													// stored issues that simply fall outside the page.
													if (query.getTitleId().contentEquals(titleId)
														&& query.getIssueFilter() == TitleQuery.TitleQueryIssueFilter.TitleQueryIssueFilterNone
														&& query.getLimit() <= 0
														&& query.getStartIndex() == 0)
													{
														shouldCleanupIssuesInTitle = true;
													}
												}
												List<Issue> updatedIssues = updateIssuesInDatabase(currentTitle, currentIssuesInfo, shouldCleanupIssuesInTitle);
												_result.put(titleId, updatedIssues);
											}
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);

											// Registered listeners are notified before the
											// per-call listener. The per-call listener gets null
											// as its second argument.
											for (KioskKitIssuesWithSimpleQueryListener listener : _kioskKitIssuesWithSimpleQueryListeners)
											{
												listener.onIssuesWithSimpleQueryRetrieved(_result, error);
											}

											if (onIssuesRetrievedListener != null)
											{
												onIssuesRetrievedListener.onIssuesRetrieved(
														_result, null,
														error);
											}
										}

									};

									saveIssueAsyncTask.submit();
								}
								else
								{
									// On error, every listener gets a null map and no issues are
									// saved.
									for (KioskKitIssuesWithSimpleQueryListener listener : _kioskKitIssuesWithSimpleQueryListeners)
									{
										listener.onIssuesWithSimpleQueryRetrieved(
												null, error);
									}

									if (onIssuesRetrievedListener != null)
									{
										onIssuesRetrievedListener.onIssuesRetrieved(
												null, null, error);
									}
								}

							}
						});
			}

		};

		executeDPConnectionTask(task);
	}

	public void requestIssuesWithSimpleQuery(
			@NonNull final List<TitleQuery> queries,
			@Nullable final OnKioskKitIssuesMapRetrievedListener onIssuesRetrievedListener)
	{
		requestIssuesWithSimpleQuery(queries, null, onIssuesRetrievedListener);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 */
	@Deprecated
	public void requestPurchasedIssues(Map<String, Object> issueFields)
	{
		requestPurchasedIssues(issueFields, new KioskKitIssuesListener() {
			@Override
			public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
				// Ignored
			}
		});
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 *
	 */
	@Deprecated
	public void requestPurchasedIssues()
	{
		// The cast is needed to choose the Map overload, because a bare null would be ambiguous.
		requestPurchasedIssues((Map<String, Object>) null);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB.
	 */
	@Deprecated
	public void requestPurchasedIssues(Map<String, Object> issueFields, final KioskKitIssuesListener kioskKitIssuesListener)
	{
		// Limit -1 and offset 0 request the full purchased list. issueFields is not forwarded on
		// this path.
		requestPurchasedIssues(-1, 0, new OnKioskKitIssuesListRetrievedListener() {
			@Override
			public void onIssuesRetrieved(List<Issue> issues, HashMap<String, Object> infosDataMap, ConnectionError error) {
				if (kioskKitIssuesListener != null) {
					kioskKitIssuesListener.onIssuesUpdated(null, issues, error);
				}
			}
		});
	}

	@Deprecated
	public void requestPurchasedIssues(final KioskKitIssuesListener kioskKitIssuesListener)
	{
		requestPurchasedIssues(null, kioskKitIssuesListener);
	}

	public void requestPurchasedIssues(Map<String, Object> issueFields, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(-1, 0, onIssuesRetrievedListener);
	}

	public void requestPurchasedIssues(final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(null, onIssuesRetrievedListener);
	}

	public void requestPurchasedIssues(final int limit, final int offset, final Map<String, Object> issueFields, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		// No filter or order, and differences are always cleared, so issues missing from the
		// result lose their acquired state.
		requestPurchasedIssuesFiltered(limit, offset, issueFields, null, null, true, onIssuesRetrievedListener);
	}

	/**
	 * Requests all purchased {@link Issue} for the user and save them in DB
	 * based on applied filter and order.
	 *
	 * @param limit The limit to apply
	 * @param offset The offset to apply
	 * @param issueFields Used for requesting specific fields.
	 * @param filter The filter to apply.
	 * @param order The order to apply.
	 * @param clearDifferences Whether previously purchased issues missing from the result are marked as not acquired.
	 * @param onIssuesRetrievedListener The listener to fire on retrieved.
	 */
	public void requestPurchasedIssuesFiltered(final int limit, final int offset,
											   final Map<String, Object> issueFields,
											   @Nullable final PurchasedIssueFilter filter,
											   @Nullable final PurchasedIssueOrder order,
											   final boolean clearDifferences,
											   final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener) {
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				_issueRequest = ControllerIssueRequestType.ControllerIssueRequestAll;
				_issueRequestDate = null;

				_connectionHelper.getPurchasedIssuesFiltered(limit, offset, issueFields, filter, order, new OnIssuesInfoRetrievedListener()
				{
					@Override
					public void onIssuesInfoRetrieved(
							final List<IssueInfo> issuesInfo,
							final HashMap<String, Object> dataInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								private List<Issue> issuesToSave = new ArrayList<Issue>();

								@Override
								protected Void doInBackground(Void... params)
								{
									//get old purchased list, filtered
									List<Issue> oldPurchasedIssueList = null;
									// The old purchased list must be read before updateIssues
									// saves the new response. Read afterwards, it would already
									// contain the new issues and nothing would be found to clear.
									if (clearDifferences) {
										oldPurchasedIssueList = KioskKitController.this.getPurchasedIssues(filter);
									}

									// The null first argument means the transformer gets no title;
									// issues from many titles are converted together.
									final IssueInfosToIssuesTransformer issueInfosToIssuesTransformer = new IssueInfosToIssuesTransformer(null, issuesInfo);
									issueInfosToIssuesTransformer.transform();
									issuesToSave = issueInfosToIssuesTransformer.getIssuesToSave();
									List<Source> sourcesToSave = issueInfosToIssuesTransformer.getSourcesToSave();

									updateIssues(issuesInfo, true, issuesToSave, sourcesToSave, null);

									// Issues no longer in the purchased list are marked as not acquired
									if (clearDifferences && oldPurchasedIssueList != null) {
										// Matching relies on Issue.equals. Whatever remains was
										// purchased before but is missing now, so it is marked not
										// acquired, saved, then reported as removed.
										oldPurchasedIssueList.removeAll(issuesToSave);
										if (oldPurchasedIssueList.size() > 0) {
											Iterator it = oldPurchasedIssueList.iterator();
											while (it.hasNext()) {
												Issue i = (Issue) it.next();
												i.setAcquired(false);
											}
											saveIssues(oldPurchasedIssueList);
											performRemoveListIssue(oldPurchasedIssueList);
										}
									}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									// For a year or month request only updateIssueInDate runs and
									// the listener is never called. Every other request type
									// reports to the listener, or broadcasts
									// performIssueListUpdated when there is none.
									switch (KioskKitController.this._issueRequest) {
										case ControllerIssueRequestYear:
											KioskKitController.this.updateIssueInDate(KioskKitController.this._issueRequestDate, Calendar.YEAR);
											break;

										case ControllerIssueRequestMonth:
											KioskKitController.this.updateIssueInDate(KioskKitController.this._issueRequestDate, Calendar.MONTH);
											break;

										default:
											if (onIssuesRetrievedListener != null) {
												onIssuesRetrievedListener.onIssuesRetrieved(issuesToSave, parseRequestInfos(dataInfo), error);
											} else {
												performIssueListUpdated();
											}
											break;
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (onIssuesRetrievedListener != null)
						{
							// On failure the caller gets a NoIssuesError built by the factory, not
							// the error returned by the connection, and nothing is saved.
							onIssuesRetrievedListener.onIssuesRetrieved(null, parseRequestInfos(dataInfo), _connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
						}
						else
						{
							performError(_connectionErrorFactory.getError(ConnectionError.ConnectionErrorType.NoIssuesError));
						}
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestPurchasedIssues(final int limit, final int offset, final OnKioskKitIssuesListRetrievedListener onIssuesRetrievedListener)
	{
		requestPurchasedIssues(limit, offset, null, onIssuesRetrievedListener);
	}

	public void requestIssueAndSource(final String issueId, final String titleId, final Map<String, Object> issueFields,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// Credentials are read when the task runs, not when the request is made, so a
				// login change in between is picked up.
				String password = _connectionHelper.getUserData().getPassword();
				String user = _connectionHelper.getUserData().getUserMail();
				ConnectionHelper.AccountConnectionType connectionType = _connectionHelper.getUserData().getAccountConnectionType();

				_connectionHelper.getIssueAndSource(issueId, user, password, connectionType, issueFields, new IssueAndSourceListener()
				{
					@Override
					public void onIssueAndSourceFinished(
							final IssueInfo issueInfo,
							final SourceInfo sourceInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								Issue _issue;

								@Override
								protected Void doInBackground(Void... params)
								{
									TitleInfo titleInfo = issueInfo.getTitleInfo();

									Title title;
									// A title embedded in the response is saved before its issue,
									// so the issue is stored against it. Otherwise the local title
									// for titleId is used, which may be null if it is not stored.
									if (titleInfo != null)
									{
										title = Title.getTitleFromTitleInfo(titleInfo);
										KioskKitController.this.saveTitle(title);
									}
									else
									{
										title = KioskKitController.this.getTitleWithId(titleId);
									}

									// Only this variant clears source differences before saving;
									// requestIssueAndSourceForTitle does not.
									clearDifferencesForSources(issueInfo);

									_issue = KioskKitController.this.updateIssueInDatabase(title, issueInfo);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									if (kioskKitIssueAndSourceListener != null) {
										kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(
												_issue, sourceInfo, error);
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (kioskKitIssueAndSourceListener != null)
						{
							// On error, the listener receives a null issue and a null source, and
							// nothing is saved.
							kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(null, null, error);
						}
					}
				});
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestIssueAndSource(final String issueId, final String titleId,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		// Passes null issueFields.
		requestIssueAndSource(issueId, titleId, null, kioskKitIssueAndSourceListener);
	}

	public void requestIssueAndSourceForTitle(final String titleId,
			final Map<String, Object> issueFields, final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				String password = _connectionHelper.getUserData().getPassword();
				String user = _connectionHelper.getUserData().getUserMail();
				ConnectionHelper.AccountConnectionType connectionType = _connectionHelper.getUserData().getAccountConnectionType();

				IssueAndSourceListener issueAndSourceListener = new IssueAndSourceListener()
				{
					@Override
					public void onIssueAndSourceFinished(
							final IssueInfo issueInfo,
							final SourceInfo sourceInfo,
							final ConnectionError error)
					{
						if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
						{
							BaseAsyncTask<Void, Void, Void> saveIssueAsyncTask = new BaseAsyncTask<Void, Void, Void>() {

								Issue _issue;

								@Override
								protected Void doInBackground(Void... params)
								{
									TitleInfo titleInfo = issueInfo.getTitleInfo();

									Title title;
									if (titleInfo != null)
									{
										title = Title.getTitleFromTitleInfo(titleInfo);
										KioskKitController.this.saveTitle(title);
									}
									else
									{
										title = KioskKitController.this.getTitleWithId(titleId);
									}

									_issue = KioskKitController.this.updateIssueInDatabase(title, issueInfo);
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									super.onPostExecute(result);

									if (kioskKitIssueAndSourceListener != null) {
										kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(
												_issue, sourceInfo, error);
									}
								}
							};

							saveIssueAsyncTask.submit();
						}
						else if (kioskKitIssueAndSourceListener != null)
						{
							kioskKitIssueAndSourceListener.onIssueAndSourceRetrieved(null, null, error);
						}
					}
				};

				// The argument order here is user, connection type, password, unlike
				// getIssueAndSource, which takes password before connection type.
				_connectionHelper.getIssueAndSourceForTitle(titleId, user, connectionType, password, issueFields, issueAndSourceListener);
			}
		};

		executeDPConnectionTask(task);
	}

	public void requestIssueAndSourceForTitle(final String titleId,
			final KioskKitIssueAndSourceListener kioskKitIssueAndSourceListener)
	{
		// Passes null issueFields.
		requestIssueAndSourceForTitle(titleId, null, kioskKitIssueAndSourceListener);
	}
}
