/*
 * Fans analytics calls out to a list of controller objects. Each tracking method checks the static
 * switch and then forwards the same event to every registered controller, in list order.
 * Controllers come from a string array of class names resolved by reflection at construction, or
 * are added later through the add methods. The string-based sendEvent and sendView wrap a name and
 * a map into a DefaultAnalyticsEvents and then reuse the event-based overloads, so all paths end
 * in the same loop.
 */
package com.ralvavan.analyticsmanagerlibrary;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalyticsDispatcherImpl implements
		AnalyticsDispatcherInterface {

	/**
	 * Process-wide switch read at the start of every dispatch method. While it is false, each call
	 * returns without touching any controller, and the string overloads do not even build an
	 * event. Being static, it affects all dispatcher instances at once.
	 */
	public static boolean sAppTrackingEnable = true;

	/**
	 * Controllers in registration order. Every dispatch walks this list, so an exception thrown by
	 * one controller stops delivery to the controllers after it.
	 */
	protected List<AnalyticsControllerImplementation> _controllersImplementations;

	/**
	 * Converts a DefaultAnalyticsEvents into two controller-specific types: T for views and E for
	 * other events. The dispatcher itself never calls it.
	 */
	public interface AnalyticsEventTransformerImplementation<T, E> {

		public T transformViewEvent(DefaultAnalyticsEvents viewEvent);

		public E transformEvent(DefaultAnalyticsEvents viewEvent);

	}

	/**
	 * Contract every class named in the class array must meet. The reflective constructor also
	 * requires that class to have a public constructor taking a single Context.
	 */
	public interface AnalyticsControllerImplementation<T extends AnalyticsEventTransformerImplementation> {

		public T buildEventTransformer();

		public void sendEvent(DefaultAnalyticsEvents event);

		public void sendView(DefaultAnalyticsEvents viewName);

		public void trackLogin(DefaultAnalyticsEvents LoginParams);

		public void trackLogOut(DefaultAnalyticsEvents LogOutParams);

	}

    public AnalyticsDispatcherImpl() {
		_controllersImplementations = new ArrayList<AnalyticsControllerImplementation>();
    }

	public AnalyticsDispatcherImpl(Context context) {
		// Uses the library's default string-array resource of controller class names.
		this(context, R.array.analytics_dispatcher_classes);
	}

	public AnalyticsDispatcherImpl(Context context, int analyticsEventTransformerImplementationClasses) {
		this(context, context.getResources().getStringArray(analyticsEventTransformerImplementationClasses));
	}

	/**
	 * Each name is loaded with Class.forName and instantiated through its Context constructor. Any
	 * failure (class not found, no such constructor, a constructor that throws, or a failed cast)
	 * is logged and that entry is skipped, so the list may end up shorter than the array, or
	 * empty.
	 */
	public AnalyticsDispatcherImpl(Context context, String[] arrayClasses) {
		_controllersImplementations = new ArrayList<AnalyticsControllerImplementation>();
		for (String currentClass : arrayClasses) {
			try {
				Class analyticsEventTransformerImplementation;

				analyticsEventTransformerImplementation = Class.forName(currentClass);

				Constructor constructor = analyticsEventTransformerImplementation.getConstructor(Context.class);

				_controllersImplementations.add((AnalyticsControllerImplementation) constructor.newInstance(context));

			} catch (final Exception e) {
				Log.e("AnalyticsDispatcherImpl", "Couldn't used the specified Analytics controller (" + currentClass + ")");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller alter who receives later
	 * events.
	 */
	public List<AnalyticsControllerImplementation> getControllersImplementations() {
		return _controllersImplementations;
	}

	public void addControllersImplementations(List<AnalyticsControllerImplementation> controllersImplementations) {
		_controllersImplementations.addAll(controllersImplementations);
	}

	public void addControllerImplementations(AnalyticsControllerImplementation controllersImplementations) {
		_controllersImplementations.add(controllersImplementations);
	}


	@Override
	public void trackLogin(final DefaultAnalyticsEvents loginParams) {
		if (sAppTrackingEnable) {
			for(AnalyticsControllerImplementation currentImpl : _controllersImplementations) {
				currentImpl.trackLogin(loginParams);
			}
		}
	}

	@Override
	public void trackLogOut(final DefaultAnalyticsEvents logoutParams) {
		if (sAppTrackingEnable) {
			for(AnalyticsControllerImplementation currentImpl : _controllersImplementations) {
				currentImpl.trackLogOut(logoutParams);
			}
		}
	}

	@Override
	public void sendView(final DefaultAnalyticsEvents viewName) {
		if(sAppTrackingEnable)
			for(AnalyticsControllerImplementation currentImpl : _controllersImplementations) {
				currentImpl.sendView(viewName);
			}
	}

	@Override
	public void sendEvent(final DefaultAnalyticsEvents event) {
		if(sAppTrackingEnable)
			for(AnalyticsControllerImplementation currentImpl : _controllersImplementations) {
				currentImpl.sendEvent(event);
			}
	}

	@Override
	public void sendEvent(String eventName, Map<String, String> values) {
		if (sAppTrackingEnable) {
			DefaultAnalyticsEvents event = new DefaultAnalyticsEvents();
			// The name is stored under the key "ACTION" before the map is merged, so a map entry
			// with that same key replaces it. For example, name "buy" with
			// {"ACTION":"x","LABEL":"y"} sends ACTION=x and LABEL=y.
			event.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.ACTION.name(), eventName).putProperties(values);
			sendEvent(event);
		}
	}

	@Override
	public void sendView(String viewName, Map<String, String> values) {
		if (sAppTrackingEnable) {
			DefaultAnalyticsEvents event = new DefaultAnalyticsEvents();
			// Same layout as the event overload, with the name under "VIEW_NAME". A null map
			// leaves just the name.
			event.putProperty(DefaultAnalyticsEvents.DefaultAnalyticsPropertieKeysEnum.VIEW_NAME.name(), viewName).putProperties(values);
			sendView(event);
		}
	}
}
