/*
 * Sends analytics events to the Facebook App Events logger. The constructor reads a default app id
 * resource, and only when it is non-empty does it register activity lifecycle callbacks on the
 * application. When the activity named in a resource is created, those callbacks activate app
 * events (if tracking is enabled), turn on SDK debug logging and create the logger; stopping that
 * activity deactivates app events. sendView and sendEvent do nothing until the logger exists.
 * Event names and the action parameter pass through trunkStringMiddle, and a single transformer is
 * built lazily to make the parameter bundles.
 */
package com.ralvavan.facebookanalyticslibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;

public class FacebookAnalyticsController implements AnalyticsDispatcherImpl.AnalyticsControllerImplementation<FacebookAnalyticsController.FacebookAnalyticsTransformer>
{

    /**
     * Created on first use by buildEventTransformer and reused for every later event.
     */
    protected FacebookAnalyticsTransformer  _facebookAnalyticsTransformer;
	/**
	 * Stays null until the tracked activity is created, and both send methods skip their work
	 * while it is null.
	 */
	protected AppEventsLogger      			_facebookLogger;
	protected Context   					_context;
    protected String                        _defaultTrackerId;
    
    /**
     * Constructor
     * 
     * @param context
     */
    public FacebookAnalyticsController(Context context)
    {
        _context			= context;
        _defaultTrackerId	= _context.getResources().getString(R.string.facebook_analytics_default_app_id);

        // if there are no default tracker specified there is no need to listen for life cycle
        if (!TextUtils.isEmpty(_defaultTrackerId))
        {
            // The cast requires the application context to be an Application instance.
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new FacebookLifecycleCallbacks());
        }
    }
    
    public void createLogger()
    {
		// Called from onActivityCreated; each call replaces the previous logger.
		_facebookLogger = AppEventsLogger.newLogger(_context);
    }
    
  	/**
  	 * Login and logout events are not forwarded to Facebook.
  	 */
  	@Override
  	public void trackLogin(DefaultAnalyticsEvents event) {
  	}

  	@Override
  	public void trackLogOut(DefaultAnalyticsEvents event) {
  		
  	}

  	@Override
  	public void sendView(DefaultAnalyticsEvents event) {
  		if (_facebookLogger != null)
  		{
  			// The event name is the VIEW_NAME property after truncation and character replacement,
  			// and its parameters carry the VIEW_PATH value.
  			_facebookLogger.logEvent(trunkStringMiddle(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME)), buildEventTransformer().transformViewEvent(event));
  		}
  	}

  	@Override
  	public void sendEvent(DefaultAnalyticsEvents event) {
  		if (_facebookLogger != null)
  		{
  			// The category becomes the event name, while the action travels as a parameter built
  			// by transformEvent.
  			_facebookLogger.logEvent(trunkStringMiddle(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.CATEGORIE)), buildEventTransformer().transformEvent(event));
  		}
  	}
 	
 	public class FacebookAnalyticsTransformer implements AnalyticsDispatcherImpl.AnalyticsEventTransformerImplementation
 	{

 		public FacebookAnalyticsTransformer() {}

		public String transformLogin(DefaultAnalyticsEvents analyticsEvent) {
			return null;
		}

		public String transformLogout(DefaultAnalyticsEvents analyticsEvent){
			return null;
		}

		@Override
		public Bundle transformViewEvent(DefaultAnalyticsEvents analyticsEvent) {
			Bundle bundle = new Bundle();
			// The key is the enum constant's name, and the path value is stored as given, without
			// truncation.
			bundle.putString(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH.name(),
					analyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH));
			return bundle;
		}

		@Override
		public Bundle transformEvent(DefaultAnalyticsEvents analyticsEvent) {
			Bundle bundle = new Bundle();
			// The action goes through the same truncation and character replacement that is used
			// for event names.
			bundle.putString("analytics-action", trunkStringMiddle(analyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION)));
			return bundle;
		}
 	}

 	@Override
 	public FacebookAnalyticsTransformer buildEventTransformer()
 	{
 		if(_facebookAnalyticsTransformer == null)
     		_facebookAnalyticsTransformer = new FacebookAnalyticsTransformer();
     	
     	return _facebookAnalyticsTransformer;
     }
 	
    /**
     * Truncate a string by removing the middle characters if the string is too long.
     */
    public String trunkStringMiddle(String string)
    {
        // A null or empty input gives a single space rather than an empty string.
        String formatedName = " ";
        
        if (!TextUtils.isEmpty(string))
        {
        	int maxStringLength = 40;
            int initialLeftPart = maxStringLength / 2;
            int initialRightPart = maxStringLength / 2;

            formatedName = string;

            // Example: a 50-character string keeps characters 0 to 19 and 30 to 49, giving 40
            // characters; strings of 40 characters or fewer are kept whole.
            if (maxStringLength < string.length())
            {
                formatedName = formatedName.substring(0, initialLeftPart) + formatedName.substring(string.length() - initialRightPart, string.length());
            }

            // Replace all chars other than alpha-numeric and space with '-'
            formatedName = formatedName.replaceAll("[^A-Za-z0-9 ]", "-");
        }

        return formatedName;
    }

    /**
     * Activates and deactivates Facebook app events for the activity configured to be tracked,
     * and creates the logger once it is activated.
     */
    private final class FacebookLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        	// Matches the activity's fully qualified class name against a string resource, so only
        	// one configured activity drives activation and logger creation.
        	if (activity.getComponentName().getClassName().equals(activity.getResources().getString(R.string.facebook_analytics_activity_to_track)))
			{
				// No activation is reported while the user has opted out.
				if (AnalyticsDispatcherImpl.sAppTrackingEnable)
					AppEventsLogger.activateApp(activity);
				// Debug logging is turned on whatever the tracking flag says.
				FacebookSdk.setIsDebugEnabled(true);
				FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
				
				// The logger is created even when tracking is disabled, so after this call the
				// send methods log events.
				createLogger();
			}
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
			// Unused.
        }

        @Override
        public void onActivityPaused(Activity activity) {
			// Unused.
        }

        @Override
        public void onActivityStopped(Activity activity) {
			if (activity.getComponentName().getClassName().equals(activity.getResources().getString(R.string.facebook_analytics_activity_to_track)))
			{
				// Deactivation runs regardless of the tracking flag.
				AppEventsLogger.deactivateApp(activity);
			}
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// Unused.
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
			// Unused.
        }
    }
}
