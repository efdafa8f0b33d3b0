package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;

/**
 * Manager des requêtes de centralisation et de copie des index locaux
 * 
 */
public class IndexationManager
{
	private Context _context;
	private ResultReceiver _resultReceiver;
	/**
	 * The result receiver is attached only to the first centralization intent sent by this
	 * manager.
	 */
	private boolean _resultReceiverBind = false;
	
	class UnzipListener implements ZaveDownloadManager.ZaveDownloadManagerListener
	{
		private String _cacheFolder;
		
		public UnzipListener(String cacheFolder)
		{
			_cacheFolder = cacheFolder;
		}
		
		@Override
		public void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) 
		{}

		@Override
		public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) 
		{}

		@Override
		public void onCanceled(String zaveId, HashMap<String, Object> tags) 
		{
			// A cancelled download removes its index, kept under the issue id ZaveIndex takes from the name ("_42_7" gives "42").
			String[] issueIdAndSource	=	zaveId.split("_");
			requestDeleteIssueDB(issueIdAndSource.length >= 2 ? issueIdAndSource[1] : zaveId, _cacheFolder);
		}

		@Override
		public void onCompleted(String zaveId, HashMap<String, Object> tags)
		{
			// No separator is added, so cacheFolder must end with one: "/cache/" + "42" gives
			// "/cache/42".
			String issuePath	=	_cacheFolder + zaveId;
			requestCentralization(issuePath, true);
		}

		@Override
		public void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception e) 
		{}
	}
	
	public IndexationManager(Context context)
	{
		_context					=	context;
	}
	
	public IndexationManager(Context context, ResultReceiver resultReceiver)
	{
		_context					=	context;
		_resultReceiver				=	resultReceiver;
	}
	
	/**
	 * Requête la centralisation d'un index local pour un bookazine téléchargé. A ajouter dans le ZaveDwonloadManagerlistener.
	 * 
	 * @param completeIndex			- true : on veut qu'un index soit CENTRALISE alors qu'il ne l'était pas auparavant.
	 */
	public void requestCentralization(String aveDocumentPath, boolean completeIndex)
	{
		Intent indexIntent			=	new Intent(_context, KioskSearchIntentService.class);
		
		if(_resultReceiver != null && !_resultReceiverBind)
		{
			indexIntent.putExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER,			_resultReceiver);
			_resultReceiverBind			=	true;
		}
		
		indexIntent.putExtra(KioskSearchIntentService.REQUEST_IN,						KioskSearchIntentService.CENTRALIZED_INDEX);
		
		// Complete requests carry priority 1 and others carry 2. Copy and delete requests use 3.
		if(completeIndex)
		{
			indexIntent.putExtra(AFPriorityService.PRIORITY,				1);
			indexIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST,				KioskSearchIntentService.INDEX_COMPLETE);
			
		}
		else
		{
			indexIntent.putExtra(AFPriorityService.PRIORITY,				2);
			indexIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST,				KioskSearchIntentService.INDEX_NO_COMPLETE);
		}
		
		indexIntent.putExtra(KioskSearchIntentService.DOC_PATH,							aveDocumentPath);
		_context.startService(indexIntent);
	}
	
	/**
	 * Récupérer tous les index des issues stockées localement pour centraliser ceux-ci dans un répertoire CENTRALIZED_INDEX auquel tout
	 * les kiosks de l'application ont accès. Plus les recherches s'effectueront dans ce dossier. 
	 */
	public void requestDBCopy(String cachePath)
	{
		Intent searchIntent			=	new Intent(_context, KioskSearchIntentService.class);

		searchIntent.putExtra(KioskSearchIntentService.REQUEST_IN,						KioskSearchIntentService.COPY_INDEX);
		searchIntent.putExtra(KioskSearchIntentService.CACHE_PATH,						cachePath);
		searchIntent.putExtra(AFPriorityService.PRIORITY,				3);
		
		_context.startService(searchIntent);
	}
	/**
	 * Supprimer un index local ainsi que l'entrée dans la base de données centralisée. 
	 * Il faut cependant bien faire attention à ce que l'index n'est pas été ajouté avant de supprimer. 
	 */
	public void requestDeleteIssueDB(String issueId, String cachePath)
	{
		Intent searchIntent			=	new Intent(_context, KioskSearchIntentService.class);

		searchIntent.putExtra(KioskSearchIntentService.REQUEST_IN,						KioskSearchIntentService.DELETE_INDEX);
		searchIntent.putExtra(KioskSearchIntentService.ISSUE_ID,						issueId);
		searchIntent.putExtra(KioskSearchIntentService.CACHE_PATH,						cachePath);
		searchIntent.putExtra(AFPriorityService.PRIORITY,				3);
		
		_context.startService(searchIntent);
	}
	
	/**
	 * Ajouter à la fin d'un autre download l'indexation par le gestionnaire 
	 */
	public ZaveDownloadManager.ZaveDownloadManagerListener addCompleteUnzipListener(String cacheFolder)
	{
		return new UnzipListener(cacheFolder);
	}
	
	/**
	 * Libération des ressources
	 */
	public void release()
	{
		// After release the context is null, so any further request throws when building its
		// intent.
		_context	=	null;
		_resultReceiver = null;
	}
	
}
