/*
 * Forwards analytics events to the ATTag tracker. The constructor reads the subdomain, site id and
 * subsite id from string resources and initialises the tag. Each track or send method then builds
 * ATParams through a transformer, which is created once and reused. It queues the hit with
 * xt_sendTag and flushes it with ATTag.sendNow. Login and logout are both sent as action clicks
 * labelled by transformLogin.
 */
package com.ralvavan.xitianalyticslibrary;

import android.content.Context;

import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvents;
import com.at.ATParams;
import com.at.ATTag;

public class XitiAnalyticsController
		implements AnalyticsDispatcherImpl.AnalyticsControllerImplementation<XitiAnalyticsController.XitiAnalyticsTransformer> {

	/** The current context */
	protected Context _context;

	protected ATTag attag;
	protected XitiAnalyticsTransformer _eventTransformer;

	public XitiAnalyticsController(Context context) {
		_context = context;
		
		String subDomain = _context.getResources().getString(R.string.xiti_analytics_default_subdomain);
		String siteId = _context.getResources().getString(R.string.xiti_analytics_default_siteid);
		String subSiteId = _context.getResources().getString(R.string.xiti_analytics_default_subsiteid);
		
		// The tag is initialised here, so it is set up before any track or send call runs on this
		// controller.
		attag = ATTag.init(context, subDomain, siteId, subSiteId);
	}

	@Override
	public void trackLogin(DefaultAnalyticsEvents event) {
		ATParams atp = new ATParams();
		// For example, an ACTION of "login" and a USER_ID of "42" give the click label "login42".
		atp.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
		atp.xt_sendTag();
		
		// Sends the queued hit at once after each event.
		ATTag.sendNow();
	}

	@Override
	public void trackLogOut(DefaultAnalyticsEvents event) {
		ATParams atp = new ATParams();
		atp.xt_click("", buildEventTransformer().transformLogin(event), ATParams.clicType.action);
		atp.xt_sendTag();
		
		ATTag.sendNow();	}

	@Override
	public void sendView(DefaultAnalyticsEvents event) {
		ATParams atp = buildEventTransformer().transformViewEvent(event);
		atp.xt_sendTag();
		
		ATTag.sendNow();
	}

	@Override
	public void sendEvent(DefaultAnalyticsEvents event) {
		ATParams atp = buildEventTransformer().transformEvent(event);
		atp.xt_sendTag();
		
		ATTag.sendNow();
	}

	@Override
	public XitiAnalyticsTransformer buildEventTransformer() {
		// Built on first use and then reused; nothing here synchronises this check.
		if (_eventTransformer == null) {
			_eventTransformer = new XitiAnalyticsTransformer();
		}

		return _eventTransformer;
	}

	/**
	 * This is an inner, non-static class, so each transformer belongs to the controller instance
	 * that built it.
	 */
	public class XitiAnalyticsTransformer implements AnalyticsDispatcherImpl.AnalyticsEventTransformerImplementation {

		public String transformLogin(DefaultAnalyticsEvents event) {
			return String.valueOf(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION)) +
					String.valueOf(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.USER_ID));
		}
		
		public String transformLogout(DefaultAnalyticsEvents event) {
			return transformLogin(event);
		}
		
		@Override
		public ATParams transformViewEvent(DefaultAnalyticsEvents event) {
			ATParams atp = new ATParams();
			// The event's VIEW_NAME property is used as the page name.
			atp.setPage(event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME));
			return atp;
		}

		@Override
		public ATParams transformEvent(DefaultAnalyticsEvents event) {
			ATParams atp = new ATParams();
			// Custom events are recorded as action clicks labelled only with the event's ACTION
			// property.
			atp.xt_click("", event.getProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION), ATParams.clicType.action);
			return atp;
		}

	}
}
