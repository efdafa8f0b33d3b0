/*
 * Queues Tin Can statements as files and sends them to a remote record store whenever connectivity
 * allows. A statement arrives in one of two ways: as a map of fields, which
 * createDataParserAsyncTask turns into statement JSON in a temp file, or as files from the web
 * server listener. Either way each file is copied into the external cache dir and recorded as an
 * "endpoint,user,password,path" entry. excecuteRequest adds new entries to the static pending
 * list, sorts it and persists it in SharedPreferences. When online, it also moves every entry into
 * the static sending set and hands them to an AsyncTask that reads, parses and posts each one.
 * Sent entries are deleted and dropped from preferences, while unsent ones go back to the pending
 * list for the next connectivity change.
 */
package com.ralvavan.library.tincan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.library.tincanlibrary.R;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.web.server.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import rusticisoftware.tincan.Activity;
import rusticisoftware.tincan.ActivityDefinition;
import rusticisoftware.tincan.Extensions;
import rusticisoftware.tincan.InteractionComponent;
import rusticisoftware.tincan.InteractionType;
import rusticisoftware.tincan.LanguageMap;
import rusticisoftware.tincan.RemoteLRS;
import rusticisoftware.tincan.Statement;
import rusticisoftware.tincan.TCAPIVersion;
import rusticisoftware.tincan.json.StringOfJSON;

public class WebServerRequestController implements ConnectivityListener.OnConnectivityChangedListener, QuizzWebServerControllerListener
{
    /**
     * Preferences key for the string set that holds every pending and in-flight entry, so queued
     * statements are reloaded after a restart.
     */
    private static final String PREFERENCES_KEY_WEBSERVER_PULL = "PREFERENCES_KEY_WEBSERVER_PULL";
    
    /**
     * Pending "endpoint,user,password,path" entries, static and so shared by every instance. The
     * first initializePreferences call fills it from preferences, and saveRequestsInPersistance
     * keeps it sorted.
     */
    private static List<String> _requestFiles;
    // Requests handed to a send task; they stay in the preferences until they are sent
    private static final Set<String> _sendingFiles = Collections.synchronizedSet(new LinkedHashSet<String>());
    
	/**
	 * Client used for every ping and save. Its endpoint and credentials are overwritten before
	 * each call, so the most recent setter call decides where the next request goes.
	 */
	private RemoteLRS _tincanDAO;
	/**
	 * Written by the thread started in onConnectivityChanged. excecuteRequest reads it to choose
	 * between sending and only storing, and the send task reads it to stop early.
	 */
	private boolean _isConnectivityAvailable;
	private SharedPreferences _sharedPref;
	/**
	 * Returned by pingServerString when the ping throws.
	 */
	private String _connectionFailedText;
	
	/**
	 * Directory into which onRequestReceived copies every incoming statement file before it is
	 * queued.
	 */
	private File _externalCacheDir;
	
	/**
	 * Last values passed to the setters; readTempFiles falls back to them for an entry with no
	 * commas.
	 */
	private String _endpoint;
	private String _userName;
	private String _password;
	
	/**
	 * Preferences are loaded before onConnectivityChanged runs, because its thread may call
	 * excecuteRequest, which reads _requestFiles and _sharedPref. Registering as a listener
	 * afterwards lets each later change retry the queue.
	 */
	public WebServerRequestController(Context context)
	{
		_connectionFailedText = context.getResources().getString(R.string.connection_failed);
		_tincanDAO = new RemoteLRS(context);
		initializePreferences(context);
		onConnectivityChanged(Internet.checkInternetConnection(context));
		ConnectivityListener.addOnConnectivityChangedListener(this);
		 
	}
	
	/**
	 * Binds the cache dir and this class's private preferences. The static list is only loaded
	 * when it is still null, so a second instance keeps the in-memory queue instead of reloading
	 * it. Copying into an ArrayList gives a list that can be added to and sorted.
	 */
	public void initializePreferences(Context context)
	{
		_externalCacheDir = context.getExternalCacheDir();
		_sharedPref = context.getSharedPreferences("WebServerRequestController", Context.MODE_PRIVATE);
		if (_requestFiles == null)
		{
		    _requestFiles = new ArrayList<String>(_sharedPref.getStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>()));
		}
	}
	
	/**
	 * Writes pending and in-flight entries as one set. A statement handed to a send task therefore
	 * survives a process kill and is reloaded on the next start. An entry present in both
	 * collections is stored once, and commit writes synchronously.
	 */
	public void updatePreferences()
	{
        SharedPreferences.Editor editor = _sharedPref.edit();
        Set<String> requestFiles = new LinkedHashSet<String>(_requestFiles);
        // toArray takes a snapshot under the synchronized set's lock, so the send thread can
        // remove entries while this runs on the UI thread.
        requestFiles.addAll(Arrays.asList(_sendingFiles.toArray(new String[0])));
        editor.putStringSet(PREFERENCES_KEY_WEBSERVER_PULL, requestFiles);
        editor.commit();
	}
	
    /**
     * JVM temp directory where createDataParserAsyncTask writes each generated statement before it
     * is copied to the cache dir.
     */
    static String tmpdir = System.getProperty("java.io.tmpdir");
	
	/**
	 * Turns a queued entry into the {endpoint, user, password, statement} array that
	 * sendTincanRequest expects, by splitting on commas and replacing the path with the file's
	 * contents. Example: "e,u,p1,p2,/c/f" splits into five fields and is folded back to {"e", "u",
	 * "p1,p2", "/c/f"} before the file is read. An entry with no commas is taken as a bare path
	 * and paired with the current endpoint, user name and password.
	 */
	public String[] readTempFiles(String filePath)
	{
		BufferedReader br = null;
		String sCurrentLine = "";
		String[] json = filePath.split(",");
		try
		{
			// Only the text after the last comma, the file path, is logged, so the credentials in
			// front of it are not.
			Log.v("WebServer", "Reading file : " + filePath.substring(filePath.lastIndexOf(',') + 1));
			if (json.length > 4)
			{
				// The password holds commas: it is all between the user name and the file path
				json = new String[] { json[0], json[1], TextUtils.join(",", Arrays.copyOfRange(json, 2, json.length - 1)), json[json.length - 1] };
			}
			else if (json.length != 4)
			{
				json = new String[4];
				json[0] = _endpoint;
				json[1] = _userName;
				json[2] = _password;
				if (filePath.split(",").length == 1)
				{
					json[3] = filePath;
				}
			}
			
			// Lines are joined with nothing between them; line breaks are dropped rather than
			// replaced by spaces.
			br = new BufferedReader(new FileReader(json[3]));
			String sCurrentLineTemp;

			while ((sCurrentLineTemp = br.readLine()) != null)
			{
				System.out.println(sCurrentLineTemp);
				sCurrentLine += sCurrentLineTemp;
			}
			// Only reached when every line was read. If reading throws, slot 3 keeps the path, so
			// sendTincanRequest gets a path instead of JSON.
			json[3] = sCurrentLine;
			System.out.println("Send WebServerRequest  String: " + sCurrentLine);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return json;
	}
		
	/**
	 * Parses params[3] as a statement, sets version 1.0.0 on the client and the statement, points
	 * the client at params[0..2], then saves. Returns true only when saveStatement returns without
	 * throwing. Any exception is printed and gives false, which leaves the entry queued for a
	 * later try.
	 */
	public boolean sendTincanRequest(String[] params)
	{	
		try
		{
			Statement st = new Statement(new StringOfJSON(params[3]));
			_tincanDAO.setVersion(TCAPIVersion.V100);
			st.setVersion(TCAPIVersion.V100);
			// These setters update both the client and the fallback fields that readTempFiles
			// uses.
			setEndpoint(params[0]);
			setUserName(params[1]);
			setPassword(params[2]);
			_tincanDAO.saveStatement(st);
			return true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same client setup as sendTincanRequest but with no statement; any exception is printed and
	 * gives false.
	 */
	public boolean pingServer(String tincanEndpoint, String tincanUsername, String tincanPassword)
	{
	    try
        {
	        _tincanDAO.setVersion(TCAPIVersion.V100);
	        setEndpoint(tincanEndpoint);
            setUserName(tincanUsername);
            setPassword(tincanPassword);
            return _tincanDAO.pingServer();
        }
	    catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
	    catch (Exception e) 
        {
	        e.printStackTrace();
	    }
	    return false;
	}
	
	/**
	 * Returns the client's ping result text, or the localized connection-failed string when
	 * anything throws.
	 */
	public String pingServerString(String tincanEndpoint, String tincanUsername, String tincanPassword)
	{
	    try
	    {
	        _tincanDAO.setVersion(TCAPIVersion.V100);
	        setEndpoint(tincanEndpoint);
	        setUserName(tincanUsername);
	        setPassword(tincanPassword);
	        return _tincanDAO.pingServerResult();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    catch (URISyntaxException e)
	    {
	        e.printStackTrace();
	    }
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    }
	    return _connectionFailedText;
	}
	
	/**
	 * The field is set before the client call, so it changes even when the client rejects the URL
	 * as malformed.
	 */
	public void setEndpoint(String string)
	{
		try
		{
		    _endpoint = string;
			_tincanDAO.setEndpoint(string);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the client gets this value; none of the fallback fields read by readTempFiles change.
	 */
	public void setAuth(String string)
	{
		_tincanDAO.setAuth(string);
	}
	
	public void setUserName(String string)
	{
	    _userName = string;
		_tincanDAO.setUsername(string);
	}
	
	public void setPassword(String string)
	{
	    _password = string;
		_tincanDAO.setPassword(string);
	}

	/**
	 * Runs on a new thread so the listener caller returns at once. Becoming available calls
	 * excecuteRequest(null), which sends every pending entry. Going offline only records the flag,
	 * and a running send task then stops before its next file.
	 */
	@Override
	public void onConnectivityChanged(final boolean isAvailable)
	{
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                _isConnectivityAvailable = isAvailable;
                if (_isConnectivityAvailable)
                {
                    excecuteRequest(null);
                }
            }
        }).start();
	}

    /**
     * Empty: saved requests need no handling here.
     */
    @Override
    public void onRequestSaved(List<String> jsonFiles)
    {

    }

    /**
     * Returns false for every session; statements come in through the other two onRequestReceived
     * overloads.
     */
    @Override
    public boolean onRequestReceived(NanoHTTPD.IHTTPSession session)
    {
        return false;
    }

    /**
     * Builds the task that sends queued entries in order. Its result lists the entries that were
     * not sent, which onPostExecute puts back in the queue.
     */
    public AsyncTask<String, Integer, List<String>> createRequestAsyncTask()
    {
        return new AsyncTask<String, Integer, List<String>>()
        {
            @Override
            protected List<String> doInBackground(String... requestFiles)
            {
                // Starts with every entry and loses each one that is sent. Entries skipped after a
                // break also stay, so they are retried later.
                List<String> list = new ArrayList<String>(Arrays.asList(requestFiles));
                for (String currentFile : requestFiles)
                {
                    // Stop if the task is cancelled or if connectivity is not available
                    if (isCancelled() || !_isConnectivityAvailable)
                    {
                        break;
                    }
                    
                    String[] jsonParams = readTempFiles(currentFile);
                    // A statement not sent stays in the list, kept for the next try
                    if (sendTincanRequest(jsonParams))
                    {
                        list.remove(currentFile);
                        // The cache file is deleted only after a successful send. The entry leaves
                        // _sendingFiles before publishProgress, so the preferences rewrite on the
                        // UI thread no longer includes it.
                        new File(currentFile).delete();
                        _sendingFiles.remove(currentFile);
                        publishProgress(list.size());
                    }
                }

                return list;
            }

            // Runs on the UI thread. The remaining count in values is not read; the call only
            // triggers the rewrite.
            @Override
            protected void onProgressUpdate(Integer... values)
            {
                // A statement was sent: the preferences drop it
                updatePreferences();
            }

            // Unsent entries leave the in-flight set and rejoin the pending list, which is then
            // sorted and persisted. When all entries were sent, each one was already dropped from
            // preferences by a progress update.
            @Override
            protected void onPostExecute(List<String> requestFiles)
            {
                super.onPostExecute(requestFiles);
                // Keep the requests that could not be sent
                if (requestFiles != null && !requestFiles.isEmpty())
                {
                    _sendingFiles.removeAll(requestFiles);
                    saveRequestsInPersistance(requestFiles);
                }
            }
        };
    }
    
    /**
     * A null list adds nothing but still sorts and persists; excecuteRequest relies on this to
     * store the cleared list. Sorting is by the whole string, so entries that share endpoint and
     * credentials are ordered by their "TinCanHTTP-" file names, which carry the copy timestamp.
     */
    private void saveRequestsInPersistance(List<String> requestFiles)
    {
        // Add requestFiles into the _requestFiles => keep the chronological launching
        if (requestFiles != null)
        {
            _requestFiles.addAll(requestFiles);
        }

        // Sort _requestFiles to keep the chronological launching
        Collections.sort(_requestFiles);

        // Update _sharedPref with _requestFiles value
        updatePreferences();
    }

    /**
     * Copies each incoming file into the cache dir under a timestamped name and builds one entry
     * per copy with the given endpoint and credentials. A file that fails to copy is printed and
     * left out, and the other files are still queued.
     */
    @Override
    public void onRequestReceived(String endpoint, String userName, String password, Map<String, String> files)
    {
        Iterator<String> keyIterator = files.keySet().iterator();
        final List<String> cacheFiles = new ArrayList<String>();

        while (keyIterator.hasNext())
        {
            String fileKey = keyIterator.next();
            try
            {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS").format(new Date());
                File result = new File(_externalCacheDir, "TinCanHTTP-" + timeStamp);
                FileUtils.copyFile(new File(files.get(fileKey)), result);

                Log.v("TINCAN ", " TINCAN onRequestReceived save FILE :  " +  result.getAbsolutePath());

                // Comma-joined so readTempFiles can split the entry back into its four fields.
                String cacheFile = endpoint + "," + userName + "," +  password + "," + result.getAbsolutePath();

                cacheFiles.add(cacheFile);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

        }
        
        // Ensure that cache files will be launched from UI thread
        SafeHandler.getInstance().postAndWaitInUI(new Runnable()
        {
            @Override
            public void run()
            {
                excecuteRequest(cacheFiles);
            }
        });
    }

    /**
     * Offline, entries are only stored. Online, they are stored first as well, so they stay in
     * preferences until the task has sent them.
     */
    public void excecuteRequest(List<String> jsonFiles)
    {
        // If a connection is available
        if (_isConnectivityAvailable)
        {
            // Store requests in memory
            saveRequestsInPersistance(jsonFiles);
            
            // The snapshot goes into _sendingFiles before the list is cleared, so the following
            // save still writes each entry as in-flight.
            List<String> toExecute = new ArrayList<String>(_requestFiles);
            _sendingFiles.addAll(toExecute);
            // Reeset _requestFiles
            _requestFiles.clear();
            // Persists the now-empty pending list; the stored set still holds the same entries
            // through _sendingFiles.
            saveRequestsInPersistance(null);
            AsyncTask<String, Integer, List<String>> task = createRequestAsyncTask();
            // The array becomes the varargs of doInBackground.
            task.execute(toExecute.toArray(new String[toExecute.size()]));
        }
        else
        {
            // Store requests in memory
            saveRequestsInPersistance(jsonFiles);
        }
    }
    
    /**
     * Map-based entry point: the statement is built on a background thread, and onPostExecute
     * passes the resulting file to the file-based overload.
     */
    @Override
    public void onRequestReceived(Map<String, Object> tincanMap)
    {
        AsyncTask<String, Integer, File> task = createDataParserAsyncTask(tincanMap);
        task.execute();
    }
    
    
    /**
     * Builds a Tin Can statement from the map's keys and writes its 1.0.0 JSON to a temp file.
     * Returns null for a null or empty map, or when anything in the build throws, and then
     * onPostExecute queues nothing.
     */
    public AsyncTask<String, Integer, File> createDataParserAsyncTask(final Map<String, Object> tincanMap)
    {
        return new AsyncTask<String, Integer, File>()
        {
            
            @Override
            protected File doInBackground(String... requestFiles)
            {
                File result = null;
                
                if (tincanMap == null || tincanMap.isEmpty())
                {
                    return result;
                }
                
                // Defaults go in first, so any key the caller supplies overrides them.
                Map<String, Object> dataMap = getDefautTincanValues();
                dataMap.putAll(tincanMap);
                rusticisoftware.tincan.Context tincanContext = null;
                try
                {
                    rusticisoftware.tincan.Agent actor = new rusticisoftware.tincan.Agent();
                    
                    String name = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_ACTOR_NAME", "");
                    actor.setName(name);
                    // The stored mbox value is prefixed with "mailto:".
                    if(dataMap.containsKey("EDUCATION_DATAMAP_ACTOR_MBOX"))
                    {
                        String mbox = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_ACTOR_MBOX", "");
                        actor.setMbox("mailto:" + mbox);
                    }

                    rusticisoftware.tincan.LanguageMap verbDisplay = new rusticisoftware.tincan.LanguageMap();
                    // The verb display value also serves as requestType, which decides below
                    // whether a result and parent or grouping context are added.
                    String localeName = TincanLocaleUtils.makeDefaultLanguageTag();
                    String requestType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_VERB_DISPLAY", "");
                    // The display is only filled when a verb id is given; without one the verb
                    // keeps an empty display and an empty id.
                    if(dataMap.containsKey("EDUCATION_DATAMAP_VERB_ID"))
                    {
                        verbDisplay.put(localeName, requestType);
                    }

                    rusticisoftware.tincan.Verb verb = new rusticisoftware.tincan.Verb();
                    verb.setDisplay(verbDisplay);
                    String id = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_VERB_ID", "");
                    verb.setId(id);

                    String objecId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_ID", "");
                    String objectName = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "");
                    String objectDescription = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", "");
                    String objectDefinitionType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "");
                    Map<String,Object> extensionsObjectMap = CollectionsUtils.optHashMapFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", null);
                    
                    rusticisoftware.tincan.Activity object = new rusticisoftware.tincan.Activity(objecId);
                    rusticisoftware.tincan.ActivityDefinition definitionObject = new rusticisoftware.tincan.ActivityDefinition();
                    rusticisoftware.tincan.LanguageMap definitionName = new rusticisoftware.tincan.LanguageMap();
                    definitionName.put(localeName, objectName);
                    rusticisoftware.tincan.LanguageMap definitionDescription = new rusticisoftware.tincan.LanguageMap();
                    definitionDescription.put(localeName, objectDescription);
                    definitionObject.setName(definitionName);
                    definitionObject.setDescription(definitionDescription);
                    // A null or empty extensions map yields null, and then the definition gets no
                    // extensions.
                    Extensions extensionsObject = createExtensionsFromMap(extensionsObjectMap);
                    if (extensionsObject != null)
                    {
                        definitionObject.setExtensions(extensionsObject);
                    }
                    object.setDefinition(definitionObject);
                    if(!TextUtils.isEmpty(objectDefinitionType))
                    {
                    	definitionObject.setType(objectDefinitionType);
                    }

                    // An interaction map replaces the definition set above with an interaction
                    // definition that reuses its name and description. The extensions and type set
                    // above are then absent from the statement.
                    if(dataMap.containsKey("EDUCATION_DATAMAP_OBJECT_INTERACTION")) {
                        Map<String, Object> interactionPattern = (Map<String, Object>) dataMap.get("EDUCATION_DATAMAP_OBJECT_INTERACTION");
                        // where interactionPattern is a HashMap containing the interaction components and the correct response pattern

                        // Begin Construction of ActivityDefinition INTERACTION OBJECT
                        ActivityDefinition interactionActivityDefinition = new ActivityDefinition();

                        interactionActivityDefinition.setType("http://adlnet.gov/expapi/activities/cmi.interaction");
                        // A missing or unrecognized source value leaves the type as OTHER.
                        InteractionType interactionType = InteractionType.OTHER;
                        if (interactionPattern.containsKey("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                            switch ((String) interactionPattern.get("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                                case "EDUCATION_INTERACTION_MULTICHOICES":
                                    interactionType = InteractionType.CHOICE;
                                    break;
                                case "EDUCATION_INTERACTION_FILLIN":
                                    interactionType = InteractionType.FILL_IN;
                                    break;
                                case "EDUCATION_INTERACTION_MATCHING":
                                    interactionType = InteractionType.MATCHING;
                                    break;
                            }
                        }

                        LanguageMap elementQuizName = new LanguageMap();
                        LanguageMap elementQuizQuestion = new LanguageMap();

                        elementQuizName.put(localeName, objectName);
                        elementQuizQuestion.put(localeName, objectDescription);

                        // Set name and description of activityDefinition thanks to a LanguageMap

                        interactionActivityDefinition.setName(elementQuizName);
                        interactionActivityDefinition.setDescription(elementQuizQuestion);

                        // Set type of interaction : MCQ, T, F, ...

                        interactionActivityDefinition.setInteractionType(interactionType);

                        // Correct Response Pattern

                        if (interactionPattern.containsKey("responsePattern")) {
                            // These casts require an ArrayList here; a value of another type
                            // throws ClassCastException, which the Throwable handler catches, so
                            // no file is produced.
                            ArrayList<String> corectResponsesPattern = (ArrayList<String>) interactionPattern.get("responsePattern");
                            if (corectResponsesPattern != null) {
                                interactionActivityDefinition.setCorrectResponsesPattern(corectResponsesPattern);
                            }
                        }

                        // build an arrayList of InteractionComponent to fill the choices field
                        if (interactionPattern.containsKey("choices")) {
                            buildInteractionComponents("choices", interactionPattern, interactionActivityDefinition);
                        }
                        // build an arrayList of InteractionComponent to fill the scale field
                        if (interactionPattern.containsKey("scale")) {
                            buildInteractionComponents("scale", interactionPattern, interactionActivityDefinition);
                        }
                        // build an arrayList of InteractionComponent to fill the source field
                        if (interactionPattern.containsKey("source")) {
                            buildInteractionComponents("source", interactionPattern, interactionActivityDefinition);
                        }
                        // build an arrayList of InteractionComponent to fill the steps field
                        if (interactionPattern.containsKey("steps")) {
                            buildInteractionComponents("steps", interactionPattern, interactionActivityDefinition);
                        }
                        // build an arrayList of InteractionComponent to fill the target field
                        if (interactionPattern.containsKey("target")) {
                            buildInteractionComponents("target", interactionPattern, interactionActivityDefinition);
                        }

                        object.setDefinition(interactionActivityDefinition);
                    }

                    // A result is built only for a "completed" or "answered" display, in any case,
                    // but the min and the response are added only for exactly "answered". Example:
                    // "Answered" gets a result with raw and max scores, but no min and no
                    // response.
                    rusticisoftware.tincan.Result tincanResult = null;
                    if(requestType.equalsIgnoreCase("completed") || requestType.equalsIgnoreCase("answered"))
                    {
                        tincanResult = new rusticisoftware.tincan.Result();
                        rusticisoftware.tincan.Score score = new rusticisoftware.tincan.Score();
                        score.setRaw((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE", 0f));
                        if(!TextUtils.isEmpty(requestType) && requestType.equals("answered"))
                        {
                            score.setMin((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE_MIN", 0f));
                        }
                        score.setMax((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE_MAX", 0f));
                        if(!TextUtils.isEmpty(requestType) && requestType.equals("answered"))
                        {
                            String response = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_REPONSE", "");
                            tincanResult.setResponse(response);
                        }
                        // Presence is checked on tincanMap, the caller's keys, not on dataMap, so
                        // defaults alone never add these fields.
                        if(tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS") || tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_COMPLETION"))
                        {
                            tincanResult.setCompletion(CollectionsUtils.optBooleanFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_COMPLETION", false));
                            tincanResult.setSuccess(CollectionsUtils.optBooleanFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SUCESS", false));
                        }
                        if(tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SCORE"))
                        {
                            tincanResult.setScore(score);
                        }
                        // Example: with objecId "act", remaining "2" and max "3", the JSON is
                        // {"act/remainingTries":2, "act/maximumTries":3}. "infinite" is written as
                        // quoted strings instead. Any other non-numeric value makes parseInt
                        // throw, and the handler then yields no file.
                        if(tincanMap.containsKey("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES"))
                        {
                            String extensionsJSON = "";
                            String remainingTries = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "");
                            String maximumTries = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "");
                            if (!TextUtils.isEmpty(remainingTries))
                            {
                                if (remainingTries.equals("infinite"))
                                    extensionsJSON = "{\"" + objecId + "/remainingTries\":\"" + remainingTries  + "\", \"" + objecId + "/maximumTries\":\"" +  maximumTries + "\"" + "}";
                                else
                                {
                                    int remainingTriesInt = Integer.parseInt(remainingTries);
                                    int maximumTriesInt = Integer.parseInt(maximumTries);
                                    extensionsJSON = "{\"" + objecId + "/remainingTries\":" + remainingTriesInt + ", \"" + objecId + "/maximumTries\":" +  maximumTriesInt + "}";
                                }
                            }
                            if (!TextUtils.isEmpty(extensionsJSON))
                            {
                            	Extensions remainingTriesExtension = new Extensions(new StringOfJSON(extensionsJSON));
                            	tincanResult.setExtensions(remainingTriesExtension);
                            }
                        }
                    }
                    
                    // Context extensions are built the same way as the object's; a null or empty
                    // map adds none.
                    Map<String,Object> extensionsContextMap = CollectionsUtils.optHashMapFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", null);
                    tincanContext = new rusticisoftware.tincan.Context();
                    Extensions extensionsContext = createExtensionsFromMap(extensionsContextMap);
                    if(extensionsContext != null)
                    {
                        tincanContext.setExtensions(extensionsContext);
                    }
                    rusticisoftware.tincan.ContextActivities contextActivities = null;
                    // An "answered" statement gets one parent activity and one grouping activity.
                    // The grouping id comes from the defaults unless the caller supplied one.
                    if(!TextUtils.isEmpty(requestType)&& requestType.equals("answered"))
                    {

                        contextActivities  = new rusticisoftware.tincan.ContextActivities();
                        List<rusticisoftware.tincan.Activity> parentContext = new ArrayList<rusticisoftware.tincan.Activity>();
                        rusticisoftware.tincan.Activity parent = new rusticisoftware.tincan.Activity();
                        String parentId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_PARENT_ID", "");
                        parent.setId(parentId);
                        parentContext.add(parent);

                        List<rusticisoftware.tincan.Activity> groupingContext = new ArrayList<rusticisoftware.tincan.Activity>();
                        rusticisoftware.tincan.Activity grouping = new rusticisoftware.tincan.Activity();
                        String groupingId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_GROUPING_ID", "");
                        grouping.setId(groupingId);
                        groupingContext.add(grouping);

                        contextActivities.setParent(parentContext);
                        contextActivities.setGrouping(groupingContext);

                        if(dataMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY"))
                        {
                            List<rusticisoftware.tincan.Activity> categoryContext = new ArrayList<rusticisoftware.tincan.Activity>();
                            String contextId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID","");
                            String definitionType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");
                            Activity context = new Activity(contextId, null, definitionType);
                            categoryContext.add(context);
                            contextActivities.setCategory(categoryContext);
                        }
                    }

                    // When the category key is present, this list replaces any category set in the
                    // "answered" branch, with the type carried in an ActivityDefinition.
                    if(dataMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                        if(contextActivities == null) {
                            contextActivities  = new rusticisoftware.tincan.ContextActivities();
                        }

                        List<rusticisoftware.tincan.Activity> categoryContext = new ArrayList<rusticisoftware.tincan.Activity>();
                        String contextId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID","");
                        String definitionType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");

                        Activity context = new Activity(contextId);
                        ActivityDefinition categoryActivityDefinition = new ActivityDefinition();
                        categoryActivityDefinition.setType(definitionType);
                        context.setDefinition(categoryActivityDefinition);
                        categoryContext.add(context);
                        contextActivities.setCategory(categoryContext);
                    }

                    if(contextActivities != null) {
                        tincanContext.setContextActivities(contextActivities);
                    }
                    // The platform is the same fixed value for every statement.
                    tincanContext.setPlatform("Android");

                    rusticisoftware.tincan.Statement tincanStatement = new rusticisoftware.tincan.Statement(actor, verb, object, tincanResult, tincanContext);
                    tincanStatement.setTimestamp(DateTime.now());
                    tincanStatement.setStored(DateTime.now());
    
    
                    // Written under the JVM temp dir with a "NanoHTTPD-" prefix. onPostExecute
                    // then has it copied into the cache dir, where the queue refers to it.
                    result = File.createTempFile("NanoHTTPD-", "", new File(tmpdir));
                    
        		    Log.v("TINCAN ", " TINCAN " + "createDataParserAsyncTask " + result.getAbsolutePath());
    
                    BufferedWriter bw = new BufferedWriter(new FileWriter(result));
                    bw.write(tincanStatement.toJSON(TCAPIVersion.V100, true));
                    bw.close();
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
                return result;
            }
            

            
            // Runs on the UI thread. Endpoint and credentials are read from tincanMap, not
            // dataMap, and default to empty strings. The one-entry map sends the single file
            // through the same path as files from the web server.
            @Override
            protected void onPostExecute(File requestFiles)
            {
                super.onPostExecute(requestFiles);
                if (requestFiles != null)
                {
                    String endpoint = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_ENDPOINT", "");
                    String username = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_USERNAME", "");
                    String password = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_PASSWORD", "");
                    Map<String,String> fileMap = new HashMap<String,String>();
                    fileMap.put("dataFile", requestFiles.getAbsolutePath());
                    onRequestReceived(endpoint, username, password, fileMap);
                }
            }
        };
    }

    /**
     * Holds only the grouping id, which the caller's map can override in
     * createDataParserAsyncTask.
     */
    public Map<String, Object> getDefautTincanValues()
    {
        Map<String,Object> hashMap = new HashMap<String, Object>();
        hashMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://lms.example/app/com.example.reader");
        return hashMap;
    }

    /**
     * Builds a flat JSON object in which each value is written as a quoted string from its
     * toString form. Example: {a=1, b=x} becomes {"a":"1", "b":"x"}. A null map, an empty map
     * (which gives "{}") or a parse failure returns null.
     */
    private Extensions createExtensionsFromMap(Map<String, Object> extensions)
    {
        Extensions extensionsDefinition = null;
        if(extensions != null)
        {
            String extensionsObjectJSON = "{";
            Set<Map.Entry<String, Object>> extensionsSet = extensions.entrySet();
            Iterator<Map.Entry<String, Object>> extensionsIterator = extensionsSet.iterator();
            while (extensionsIterator.hasNext())
            {
                Map.Entry<String, Object> extension = extensionsIterator.next();
                // More than the opening brace means a pair is already written, so a separator
                // comes first.
                if(extensionsObjectJSON.length() > 1)
                {
                    extensionsObjectJSON += ", ";
                }
                extensionsObjectJSON += "\"" + extension.getKey() + "\":" + "\"" + extension.getValue() + "\"";
            }
            extensionsObjectJSON += "}";
            if(extensionsObjectJSON.length() > 2)
            {
                try
                {
                    extensionsDefinition = new Extensions(new StringOfJSON(extensionsObjectJSON));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (URISyntaxException e)
                {
		            e.printStackTrace();
                }
            }
        }
        return extensionsDefinition;
    }

    /**
     * Turns an insertion-ordered id-to-text map into interaction components, each with a
     * description under the default language tag. The list is then stored in the definition field
     * named by interactionComponentsType. A null map or an unrecognized type leaves the definition
     * unchanged.
     */
    private void buildInteractionComponents(String interactionComponentsType, Map<String,Object> interactionPattern, ActivityDefinition activityDefinition) {
        ArrayList<InteractionComponent> interactionComponents =  new ArrayList<InteractionComponent>();
        // The value must be a LinkedHashMap, otherwise the cast throws, and in
        // createDataParserAsyncTask that produces no file.
        LinkedHashMap<String, String> eltQuizComponents = (LinkedHashMap<String, String>) interactionPattern.get(interactionComponentsType);

        if (eltQuizComponents != null) {
            for (Map.Entry<String, String> compo : eltQuizComponents.entrySet()) {
                InteractionComponent component = new InteractionComponent();
                component.setId(compo.getKey());

                LanguageMap language = new LanguageMap();

                String localeName = TincanLocaleUtils.makeDefaultLanguageTag();
                language.put(localeName, compo.getValue());
                component.setDescription(language);

                interactionComponents.add(component);
            }

            switch (interactionComponentsType) {
                case ("choices"):
                    activityDefinition.setChoices(interactionComponents);
                    break;
                case ("scale"):
                    activityDefinition.setScale(interactionComponents);
                    break;
                case ("source"):
                    activityDefinition.setSource(interactionComponents);
                    break;
                case ("target"):
                    activityDefinition.setTarget(interactionComponents);
                    break;
                case ("steps"):
                    activityDefinition.setSteps(interactionComponents);
                    break;
            }
            }
        }
}
