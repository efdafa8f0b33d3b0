/*
 * An intent service built on AFPriorityService that handles three search-index requests, chosen by
 * the REQUEST_IN extra. It can build one issue's index from a parsed document, delete an issue's
 * entry in the centralized index database, or copy every issue index found under a cache folder
 * into that database. Progress goes to a ResultReceiver kept in a static field across intents, as
 * START_INDEXATION and END_INDEXATION codes with the document path in the bundle. Long work checks
 * the _highRequestReceived flag to stop early and resets it afterwards.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class KioskSearchIntentService extends AFPriorityService
{
	private static final String DEBUG_NAME				= "search_debug";
	private boolean LOG_ENABLED							= false;

	// Variables partagées avec l'activité principale /////////////////////////////////////////////////////////////////////////
	public static final String localSearchDB 			= ".search.db";
	/**
	 * Index file names looked for in each issue folder. findIndexDBPath prefers search.db over the
	 * dot-prefixed .search.db.
	 */
	public static final String searchDB 				= "search.db";
	public static final String IN_PROGRESS_VALUE_KEY 	= "AndroidRalvavan.IndexationInProgress";
	

	// Constantes de communication entre l'activity et le service ///////////////////////////////////////////////////////////////
	//IN/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final String REQUEST_IN				= "AndroidRalvavan.SearchRequestIN";
	
	/**
	 * Values accepted for REQUEST_IN. Any other value, or a missing one, is not handled.
	 */
	public static final String CENTRALIZED_INDEX		= "AndroidRalvavan.SearchRequest_Centralization";
	public static final String COPY_INDEX				= "AndroidRalvavan.SearchRequest_CopyIndex";
	public static final String DELETE_INDEX				= "AndroidRalvavan.SearchRequest_Delete";
	
	
	/**
	 * Extra keys read alongside REQUEST_IN. Which ones a request needs depends on its branch.
	 */
	public static final String DOC_PATH					= "AndroidRalvavan.SearchRequest_AveDocumentPath";
	public static final String ISSUE_ID					= "AndroidRalvavan.SearchRequest_IssueID";
	public static final String CACHE_PATH				= "AndroidRalvavan.SearchRequest_CachePath";
	public static final String COMPLETE_REQUEST			= "AndroidRalvavan.SearchRequest_CompleteIndex";
	
	public static final String REQUEST_RESULT_RECEIVER	= "AndroidRalvavan.SearchRequest_ResultReceiver";
	
	/**
	 * Result codes for the receiver. This class only sends START_INDEXATION and END_INDEXATION.
	 */
	public static final int	START_INDEXATION			= 2;
	public static final int END_INDEXATION				= 1;
	public static final int INDEXATION_ALREADY_IN_PROGRESS = 0x03;
	//OUT////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static final int INDEXATION_IN_PROGRESS		= 0x04;

	/**
	 * Values of COMPLETE_REQUEST. A missing extra is read as INDEX_NO_COMPLETE.
	 */
	public static final int INDEX_NO_COMPLETE			= 0;
	public static final int INDEX_COMPLETE				= 1;
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private CentralizedIndexDB _centralizedIndexDB;
	private String _cacheFolderPath;
	/**
	 * Static, so a receiver delivered with one intent stays in use for later intents handled in
	 * the same process, even by a new service instance.
	 */
	private static ResultReceiver _searchResultReceiver;
	
	/**
	 * Maps an index database path to its issue folder name. Keys are paths, so each folder gives
	 * at most one entry, and the map is cleared before every scan.
	 */
	public Map<String, String> _infoIndexedIssues = new HashMap<String, String>();
	
	public KioskSearchIntentService() 
	{
		super("KioskSearchIntentService");
	}
	
	/**
	 * Dispatches on REQUEST_IN, ignoring an empty or missing value. Each branch calls
	 * finishRequest when its work ends; the indexing branch does this from the parse callback.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String requestService		=	intent.getStringExtra(REQUEST_IN);
		
		if (!TextUtils.isEmpty(requestService))
		{
			if (LOG_ENABLED)
			{
				Log.d(DEBUG_NAME, "Search Request : " + requestService);
			}
				
			if (requestService.equals(CENTRALIZED_INDEX))
			{
				// IndexationManager sends its receiver with its first request only, so an intent
				// without a receiver keeps the one received before.
				if (intent.hasExtra(REQUEST_RESULT_RECEIVER))
				{
					_searchResultReceiver		=	(ResultReceiver)intent.getParcelableExtra(REQUEST_RESULT_RECEIVER);
				}
				// IndexationManager sends INDEX_COMPLETE with priority 1 after a finished
				// download, and INDEX_NO_COMPLETE with priority 2 otherwise.
				int completeIndex				=	intent.getIntExtra(COMPLETE_REQUEST, INDEX_NO_COMPLETE);
				final String aveDocPath			=	intent.getStringExtra(DOC_PATH);
				
				if (!TextUtils.isEmpty(aveDocPath))
				{
					// A short-lived index is opened only to flag completion and read the indexed
					// state. It is closed before parsing, and the callback opens its own.
					ZaveIndex zaveIndexTmp		=	new ZaveIndex(this, aveDocPath);
					zaveIndexTmp.open();
					
					if(completeIndex	==	INDEX_COMPLETE)
					{
						if (LOG_ENABLED)
						{
							Log.d(DEBUG_NAME, "Index completed");
						}
						zaveIndexTmp.setIndexIssueCompleted();
					}
					// An issue already indexed needs no parsing, so the request finishes at once.
					final boolean isAlreadyIndexed				=	zaveIndexTmp.isAlreadyIndexed();
					zaveIndexTmp.close();
									
					if(!isAlreadyIndexed)
					{
						if (LOG_ENABLED)
						{
							Log.d(DEBUG_NAME, "Zave must be indexed (Path : " + aveDocPath + ")");
						}
						
						if(_searchResultReceiver != null)
						{
							Bundle infoBundle	=	new Bundle();
							infoBundle.putString(DOC_PATH, aveDocPath);
							_searchResultReceiver.send(START_INDEXATION, infoBundle);
						}
						
						// Parsing is asynchronous, so finishRequest for this branch is called only
						// from the callback below, after indexing or after a failed parse.
						final AVEDocumentController documentController	=	new AVEDocumentController(this, aveDocPath);
						documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() 
						{
	
							@Override
							public void onAVEDocumentParsed(boolean success, AVEDocument document) 
							{
								// On a failed parse the flag is reset and no END_INDEXATION is
								// sent, even if START_INDEXATION already was.
								if(!success || document == null)
								{
									_highRequestReceived	=	false;
									finishRequest();
									return;
								}
								ZaveIndex zaveIndex				=	new ZaveIndex(KioskSearchIntentService.this, document);
								
								zaveIndex.open();
								
								// indexIssue polls stopIndexation to end early when
								// _highRequestReceived is set, and reads the receiver from the
								// same listener.
								zaveIndex.setPriorityListener(new PriorityListener() 
								{
									@Override
									public boolean stopIndexation() 
									{
										return _highRequestReceived;
									}
									
									@Override
									public ResultReceiver getResultReceiver() 
									{
										return _searchResultReceiver;
									}
								});
								if (LOG_ENABLED)
								{
									Log.d(DEBUG_NAME, "Launch indexation");
								}
								zaveIndex.indexIssue();
								zaveIndex.close();
								// END_INDEXATION is only sent when indexing was not interrupted,
								// so a receiver sees no end code for a stopped issue.
								if(!_highRequestReceived && _searchResultReceiver != null)
								{
									Bundle infoBundle	=	new Bundle();
									infoBundle.putString(DOC_PATH, aveDocPath);
									_searchResultReceiver.send(END_INDEXATION, infoBundle);
								}
										
								_highRequestReceived	=	false;
								finishRequest();
							}
						});
						documentController.parseDocumentAsync();
					}
					else
					{
						finishRequest();
					}			
				}
			}
			else if (requestService.equals(DELETE_INDEX))
			{
				String issueId 					= 	intent.getStringExtra(ISSUE_ID);
				String cachePath				=	intent.getStringExtra(CACHE_PATH);
				if (!TextUtils.isEmpty(issueId) && !TextUtils.isEmpty(cachePath))
				{
					// The database instance is keyed by the cache path. With no issue id or no
					// path nothing is deleted, but the request still finishes.
					CentralizedIndexDB centralizedIndexDB	=	CentralizedIndexDB.getInstance(this, cachePath);
					centralizedIndexDB.openDatabase();
					centralizedIndexDB.deleteIndexedIssueById(issueId);
					centralizedIndexDB.closeDatabase();				
				}
				finishRequest();
			}
			else if (requestService.equals(COPY_INDEX))
			{
				// Kept in a field because initService reads it instead of taking a parameter.
				_cacheFolderPath	=	intent.getStringExtra(CACHE_PATH);
				if (!TextUtils.isEmpty(_cacheFolderPath))
				{
					initService();
				}
				finishRequest();
			}
		}
	}

	public void initService()
	{
		// On ouvre la base de données si elle ne l'a pas encore été 
		_centralizedIndexDB			=	CentralizedIndexDB.getInstance(this, _cacheFolderPath);
		// The database is opened before the folder check and closed at the end in every case, even
		// when the folder is missing.
		_centralizedIndexDB.openDatabase();
		
		File cacheFolder			=	new File(_cacheFolderPath);
		// On vérifie d'abord l'existence du dossier
		if (cacheFolder.exists() && cacheFolder.isDirectory())
		{
			if (LOG_ENABLED)
			{
				Log.d(DEBUG_NAME, "Extracted folder exists");
			}

			_infoIndexedIssues.clear();
			for(File extractedIssueFolder : cacheFolder.listFiles())
			{
				String extractedIssueName	=	extractedIssueFolder.getName();
				// Only directories pass; for example "1234" qualifies while ".cache" or "a.b" does
				// not.
				if(extractedIssueFolder.isDirectory() && isIssueFolderName(extractedIssueName))
				{
					// For example, cache "/data/cache" and folder "1234" give "/data/cache/1234".
					String pathToCurrentExtractedIssueFolder	=	_cacheFolderPath + File.separator + extractedIssueName;
					collectIndexDB(pathToCurrentExtractedIssueFolder, extractedIssueName);
				}
			}
			// Copying stops at the first entry met while the flag is set, and the flag is reset
			// there. Issues copied before that stay copied, and because HashMap order is
			// unspecified, which issues those are is arbitrary.
			if(_infoIndexedIssues != null && _infoIndexedIssues.size() > 0)
			{
				for(Map.Entry<String, String> infoIssue : _infoIndexedIssues.entrySet())
				{
					if(!_highRequestReceived)
					{
						_centralizedIndexDB.copyIndexIssue(infoIssue.getKey(), infoIssue.getValue());
					}
					else
					{
						_highRequestReceived	=	false;
						break;
					}
				}
			}
		}
		_centralizedIndexDB.closeDatabase();
	}
	
	/**
	 * indexOf returns -1 when no dot is present, which is the only case that counts as an issue
	 * folder.
	 */
	public boolean isIssueFolderName(String extractedIssueName)
	{
		// Les dossiers dont le nom contient un . sont ignorés
		return (extractedIssueName.indexOf(".") < 0) ? true : false;
	}
	
	public void collectIndexDB(String extractedIssuesPath, String extractedIssueName)
	{	
		// A folder with neither index file yields null and is left out of the map.
		String indexDBPath =	findIndexDBPath(extractedIssuesPath);
		if(!TextUtils.isEmpty(indexDBPath))
			_infoIndexedIssues.put(indexDBPath, extractedIssueName);
	}
	
	public String findIndexDBPath(String extractedIssuesPath)
	{
		// For "/data/cache/1234" this tries "/data/cache/1234/search.db", then
		// "/data/cache/1234/.search.db", and returns null when neither file exists.
		String searchDBPath		=	extractedIssuesPath + File.separator + searchDB;
		String localSearchDBPath=	extractedIssuesPath + File.separator +localSearchDB;
		File searchDB			=	new File(searchDBPath);
		File localSearchDB		=	new File(localSearchDBPath);
		
		if(!searchDB.exists())
		{	
			// Sinon on utilise l'index local s'il existe
			if(localSearchDB.exists())
				searchDBPath 	=	localSearchDBPath;
			else
				searchDBPath	=	null;
		}
		return searchDBPath;
	}
}
