/*
 * Holds the application metadata JSON string, stored in the private "AccountPref" shared
 * preferences, and derives social sharing URLs from it. The constructor loads the string.
 * setMetaData replaces it in memory and clears both derived caches, and save must be called for
 * the change to persist. The sharing getters parse the JSON lazily and cache their results, while
 * the annotation and education getters hand the raw string to their factories on every call.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.annotation.model.AnnotationDataFactory;
import com.ralvavan.dp.connection.education.model.EducationData;
import com.ralvavan.dp.connection.education.model.EducationDataFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of the application data
 */
class ApplicationData
{

	/**
	 * load and save use the same preference file and key, so the two must stay in step.
	 */
	private static final String ACCOUNT_PREF = "AccountPref";
	private final static String APPLICATION_METADATAS_KEY = "ApplicationSettingsMetaData";
	private final static String APPLICATION_SOCIAL_SHARING_KEY = "socialSharing";

	private String _metadatas = null;

	private Map<String, String> _appSocialSharingUrl;
	private String _issueSocialSharingUrl;

	public static final String APPLICATION_ISSUE_BASE_KEY = "baseURL";

	/**
	 * Construct object
	 *
	 * @param c: context
	 */
	ApplicationData(Context c)
	{
		load(c);
	}

	/**
	 * Load data from shared preferences
	 *
	 * @param c: context
	 */
	private final void load(Context c)
	{
		SharedPreferences sharedPreference = c.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		// A missing entry yields an empty string, and both sharing getters then return null.
		_metadatas = sharedPreference.getString(APPLICATION_METADATAS_KEY, "");
	}

	public Map<String,String> getApplicationSocialSharingUrl() {
		// Parsed once. With non-empty metadata the map is cached even when it ends up empty, until
		// setMetaData clears it. With empty metadata this returns null.
		if (!TextUtils.isEmpty(_metadatas) && _appSocialSharingUrl == null) {
			_appSocialSharingUrl = new HashMap<>();
			try
			{
				JSONObject metadataJSONObject = new JSONObject(_metadatas);

				if (metadataJSONObject.has(APPLICATION_SOCIAL_SHARING_KEY))
				{
					JSONObject socialSharingObject = metadataJSONObject.getJSONObject(APPLICATION_SOCIAL_SHARING_KEY);

					if (socialSharingObject.has("application")) {
						JSONObject applicationObject = socialSharingObject.getJSONObject("application");

						// Only the keys that are present are copied, and only when "enabled" is
						// true. For example
						// {"socialSharing":{"application":{"enabled":true,"webURL":"w"}}} yields a
						// map holding just webURL.
						if (applicationObject.has("enabled") && applicationObject.getBoolean("enabled")) {
							if (applicationObject.has("googleURL")) {
								_appSocialSharingUrl.put("googleURL", applicationObject.getString("googleURL"));
							}

							if (applicationObject.has("webURL")) {
								_appSocialSharingUrl.put("webURL", applicationObject.getString("webURL"));
							}

							if (applicationObject.has("amazonURL")) {
								_appSocialSharingUrl.put("amazonURL", applicationObject.getString("amazonURL"));
							}

							if (applicationObject.has("itunesURL")) {
								_appSocialSharingUrl.put("itunesURL", applicationObject.getString("itunesURL"));
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				// On malformed JSON the map keeps whatever entries were added before the error and
				// stays cached in that state.
				e.printStackTrace();

			}
		}

		return _appSocialSharingUrl;
	}

	public String getIssueSocialSharingUrl() {

		// Unlike the application map, nothing is cached when the URL is absent, so the JSON is
		// parsed again on every call until a base URL is found.
		if (_issueSocialSharingUrl == null) {
			if (!TextUtils.isEmpty(_metadatas)) {
				try {
					JSONObject metadataJSONObject = new JSONObject(_metadatas);

					if (metadataJSONObject.has(APPLICATION_SOCIAL_SHARING_KEY)) {
						JSONObject socialSharingObject = metadataJSONObject.getJSONObject(APPLICATION_SOCIAL_SHARING_KEY);

						if (socialSharingObject.has("issue")) {
							JSONObject applicationObject = socialSharingObject.getJSONObject("issue");

							if (applicationObject.has("enabled") && applicationObject.getBoolean("enabled")) {
								if (applicationObject.has(APPLICATION_ISSUE_BASE_KEY)) {
									_issueSocialSharingUrl = applicationObject.getString(APPLICATION_ISSUE_BASE_KEY);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		}

		return _issueSocialSharingUrl;
	}

	/**
	 * Writes only the metadata string; commit stores it synchronously before returning.
	 */
	final void save(Context c)
	{
		SharedPreferences sharedPreference = c.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreference.edit();
		editor.putString(APPLICATION_METADATAS_KEY, _metadatas);
		editor.commit();
	}

	void setMetaData(String metaData)
	{
		_metadatas = metaData;
		// Clearing both caches makes the sharing getters parse the new metadata; without it they
		// would keep returning values from the old string.
		_appSocialSharingUrl = null;
		_issueSocialSharingUrl = null;
	}

	String getMetaData()
	{
		return _metadatas;
	}

	/**
	 * Get the AnnotationData which correspond to the metadata of the application
	 *
	 * @return AnnotationData
	 */
	public AnnotationData getAnnotationData(){
		// The factory is called on every use with the current metadata string, so the result
		// follows the latest setMetaData.
		return AnnotationDataFactory.createAnnotationData(_metadatas);
	}
	
	/**
	 * Get the EducationData which correspond to the metadata of the application
	 *
	 * @return EducationData
	 */
	public EducationData getEducationData(){
		return EducationDataFactory.createEducationData(_metadatas);
	}
}
