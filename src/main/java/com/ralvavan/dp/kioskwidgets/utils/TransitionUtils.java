package com.ralvavan.dp.kioskwidgets.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared-element transitions (API 21+): a cover growing from a list into a detail screen.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionUtils {

    /**
     * Longest wait for the shared view before the postponed transition starts anyway.
     */
    private static final long POSTPONE_TIMEOUT_IN_MS = 1000;

    /**
     * Postpones the enter transition until the view named transitionName is drawn, at most
     * POSTPONE_TIMEOUT_IN_MS, so a screen never waits for a view that does not come. Without a name
     * there is nothing to wait for.
     */
    public static void safePostponeEnterTransition(final Activity activity, String transitionName) {
        if (transitionName == null) {
            return;
        }
        activity.postponeEnterTransition();
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startPostponedEnterTransition();
            }
        }, POSTPONE_TIMEOUT_IN_MS);
    }

    /**
     * Starts the postponed enter transition of the view's activity once the view is about to be
     * drawn.
     */
    public static void startPostponedTransitionOnViewAvailable(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                Activity activity = getActivity(view.getContext());
                if (activity != null) {
                    activity.startPostponedEnterTransition();
                }
                return true;
            }
        });
    }

    /**
     * The shared view under transitionName, with the status and navigation bar backgrounds so they
     * do not blink; null when the activity is finishing.
     */
    public static ActivityOptions makeTransitionWithDecor(Activity activity, View sharedView, String transitionName) {
        if (activity.isFinishing()) {
            return null;
        }
        List<Pair<View, String>> pairs = new ArrayList<>();
        pairs.add(Pair.create(sharedView, transitionName));
        View statusBar = activity.findViewById(android.R.id.statusBarBackground);
        if (statusBar != null) {
            pairs.add(Pair.create(statusBar, android.view.Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
        }
        View navigationBar = activity.findViewById(android.R.id.navigationBarBackground);
        if (navigationBar != null) {
            pairs.add(Pair.create(navigationBar, android.view.Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
        }
        @SuppressWarnings("unchecked")
        Pair<View, String>[] array = pairs.toArray(new Pair[pairs.size()]);
        return ActivityOptions.makeSceneTransitionAnimation(activity, array);
    }

    /**
     * Removes what a shared-element transition left in the window overlay.
     */
    public static void resetTransitionOverlay(Activity activity) {
        activity.getWindow().getDecorView().getOverlay().clear();
    }

    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) (context instanceof Activity ? context : null);
    }
}
