/*
 * Routes analytics events from the shared dispatcher to Piwik trackers. The constructor reads a
 * default server domain and site id from string resources and creates the default tracker at once.
 * Trackers are cached per domain and site id, and login and logout update the user id on every
 * cached tracker, while views and events go only to the default tracker. A single lazily built
 * transformer turns events into Piwik values or TrackMe objects.
 */
package com.ralvavan.piwikanalyticslibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;

import java.net.MalformedURLException;
import java.util.HashMap;

import org.piwik.sdk.Piwik;
import org.piwik.sdk.QueryParams;
import org.piwik.sdk.TrackMe;
import org.piwik.sdk.Tracker;

public class PiwikAnalyticsController implements AnalyticsDispatcherImpl.AnalyticsControllerImplementation<PiwikAnalyticsController.PiwikAnalyticsTransformer> {

    protected String _defaultDomain;
    protected int _defaultSiteId;

    protected Context _context;
    /**
     * Keyed by the domain string followed directly by the site id, so domain "x" with id 5 is
     * stored under "x5".
     */
    protected HashMap<String, Tracker> _trackers = new HashMap();
    protected PiwikAnalyticsTransformer  _eventTransformer;

    public PiwikAnalyticsController(Context context){
        this._context = context;
        this._defaultDomain = this._context.getResources().getString(R.string.piwik_analytics_default_domain);
        try {
            // If the resource is not a number, the warning is logged and the site id stays 0.
            this._defaultSiteId = Integer.parseInt(this._context.getResources().getString(R.string.piwik_analytics_default_site_id));
        } catch (NumberFormatException e) {
            Log.w("PiwikAnController", "" + e.getMessage());
        }
        // Creates and caches the default tracker, so login and logout, which loop over the cache,
        // reach it even before any view or event is sent.
        this.getDefaultTracker();
    }

    /**
     * Returns the cached tracker or creates and caches a new one; returns null when the Piwik SDK
     * rejects the domain as a malformed URL, and in that case nothing is cached, so the next call
     * tries again.
     */
    synchronized public Tracker getTracker(String trackerDomain, int trackerId){

        Tracker tracker = null;

        try {
            if (!_trackers.containsKey(trackerDomain + trackerId)){
                tracker = Piwik.getInstance(_context).newTracker(trackerDomain, trackerId);

                _trackers.put(trackerDomain + trackerId, tracker);
            }
            tracker = _trackers.get(trackerDomain + trackerId);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return tracker;
    }

    synchronized Tracker getBestTracker(String trackerDomain, int trackerId){
        // A null or empty domain falls back to the default tracker, whatever the id.
        if (!TextUtils.isEmpty(trackerDomain))
            return this.getTracker(trackerDomain, trackerId);
        else
            return this.getDefaultTracker();
    }

    synchronized Tracker getDefaultTracker(){
        return this.getTracker(_defaultDomain, _defaultSiteId);
    }

    @Override
    public synchronized void trackLogin(DefaultAnalyticsEvents piwikAnalyticsEvent) {
        for (String key : _trackers.keySet()) {
            // Only trackers already in the cache get the user id; trackers created later do not
            // receive it.
            _trackers.get(key).setUserId(buildEventTransformer().transformLogin(piwikAnalyticsEvent));
        }
   }

    @Override
    public synchronized void trackLogOut(DefaultAnalyticsEvents piwikAnalyticsEvent) {
        for (String key : _trackers.keySet()) {
            // The logout transform always yields an empty string, which replaces the user id on
            // each cached tracker.
            _trackers.get(key).setUserId(buildEventTransformer().transformLogout(piwikAnalyticsEvent));
        }
    }

    @Override
    public void sendView(DefaultAnalyticsEvents piwikAnalyticsEvent) {
        final String viewPath = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH);
        final String viewName = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME);

        // Checked because the default tracker is null when its domain is malformed; the second
        // call reads the same cached tracker.
        if (this.getDefaultTracker() != null){
            // A view named "Home" with path "/news" is tracked as "Home /news"; without a path the
            // name alone is used, and the name is always the title.
            this.getDefaultTracker().trackScreenView(TextUtils.isEmpty(viewPath) ? viewName : viewName+ " " + viewPath, viewName);
        }
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvents piwikAnalyticsEvent) {
        if (this.getDefaultTracker() != null){
            this.getDefaultTracker().track(this.buildEventTransformer().transformEvent(piwikAnalyticsEvent));
        }
    }

    @Override
    public PiwikAnalyticsTransformer buildEventTransformer() {
        // The first call builds the transformer and later calls reuse the same instance.
        if (_eventTransformer == null){
            _eventTransformer = new PiwikAnalyticsTransformer();
        }
        return _eventTransformer;
    }

    public class PiwikAnalyticsTransformer implements AnalyticsDispatcherImpl.AnalyticsEventTransformerImplementation {

        public String transformLogin(DefaultAnalyticsEvents piwikAnalyticsEvent) {
            return piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.USER_ID);
        }

        public String transformLogout(DefaultAnalyticsEvents piwikAnalyticsEvent) {
            return "";
        }

        @Override
        public TrackMe transformViewEvent(DefaultAnalyticsEvents piwikAnalyticsEvent) {
            final String viewPath = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_PATH);
            final String viewName = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME);

            TrackMe trackMe = new TrackMe();

            // Same path rule as sendView: the name, then a space and the path when one is given.
            trackMe.set(QueryParams.URL_PATH, TextUtils.isEmpty(viewPath) ? viewName : viewName + " " + viewPath)
                    .set(QueryParams.ACTION_NAME, viewName);

            return trackMe;
        }

        @Override
        public TrackMe transformEvent(DefaultAnalyticsEvents piwikAnalyticsEvent) {
            TrackMe trackMe = new TrackMe();

            final String categorie = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.CATEGORIE);
   			final String action = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION);
   			final String label = piwikAnalyticsEvent.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.LABEL);

   			// The event's label is sent as the Piwik event name.
   			trackMe.set(QueryParams.EVENT_CATEGORY, categorie)
                    .set(QueryParams.EVENT_ACTION, action)
                    .set(QueryParams.EVENT_NAME, label);

            return trackMe;
        }
    }
}
