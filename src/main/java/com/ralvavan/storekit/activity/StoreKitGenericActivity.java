/*
 * Base activity that overlays a no-internet banner on the content root whenever it resumes without
 * a connection, and resets transition overlays on Lollipop and later. The banner has a long form
 * and a short form, each inflated lazily. Tapping one form swaps it for the other inside the same
 * parent with a fade; the long form also slides left. A static flag remembers the form chosen
 * last, so the next banner uses it. On each resume any earlier banner is removed and discarded,
 * and a fresh one is added only if the connection check fails.
 */
package com.ralvavan.storekit.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.Internet;

public abstract class StoreKitGenericActivity extends AppCompatActivity {


    /**
     * Static, so the long-or-short choice is shared by every activity of this class in the process
     * and lasts across resumes; it starts as the long form.
     */
    private static boolean IS_NO_INTERNET_LONG_VIEW = true;

    private RelativeLayout _noInternetLongView;
    private RelativeLayout _noInternetShortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        displayNoInternetViewIfAvailable();
        resetTransitionOverlay();
    }

    protected void displayNoInternetViewIfAvailable() {
        if (_noInternetLongView != null) {
            ViewGroup vg = (ViewGroup) _noInternetLongView.getParent();
            if (vg != null)
                vg.removeView(_noInternetLongView);
            // Nulling the field makes getNoInternetView inflate a new view with its own listener
            // on the next add, instead of reusing a detached one.
            _noInternetLongView = null;
        }

        if (_noInternetShortView != null) {
            ViewGroup vg = (ViewGroup) _noInternetShortView.getParent();
            if (vg != null)
                vg.removeView(_noInternetShortView);
            _noInternetShortView = null;
        }

        if (!Internet.checkInternetConnection(getBaseContext()))
            addNoInternetView();
    }

    private void resetTransitionOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionUtils.resetTransitionOverlay(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public RelativeLayout getNoInternetView() {
        if (IS_NO_INTERNET_LONG_VIEW)
            return getNoInternetLongView();
        else
            return getNoInternetShortVersionView();
    }

    protected RelativeLayout getNoInternetLongView() {
        if (_noInternetLongView == null) {
            _noInternetLongView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.no_internet_layout, null, false);

            View clickView = _noInternetLongView.findViewById(R.id.alert_container);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup vgLong = (ViewGroup) _noInternetLongView.getParent();
                    // The swap happens only while the long banner is attached; taps on a detached
                    // banner do nothing.
                    if (vgLong != null) {
                        if (_noInternetShortView == null)
                            _noInternetShortView = getNoInternetShortVersionView();

                        // Detaches the short banner first, because adding a view that already has
                        // a parent throws an exception.
                        ViewGroup vgShort = (ViewGroup) _noInternetShortView.getParent();
                        if (vgShort != null)
                            vgShort.removeView(_noInternetShortView);

                        vgLong.addView(_noInternetShortView);

                        // Set before the animation starts, so later resumes show the short form.
                        IS_NO_INTERNET_LONG_VIEW = false;
                        animate(_noInternetLongView, _noInternetShortView, true, vgLong);
                    }
                }
            });

        }

        return _noInternetLongView;
    }

    protected RelativeLayout getNoInternetShortVersionView() {
        if (_noInternetShortView == null) {
            _noInternetShortView = (RelativeLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.no_internet_short_version_layout, null, false);

            View clickView = _noInternetShortView.findViewById(R.id.alert_container);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup vgShort = (ViewGroup) _noInternetShortView.getParent();
                    if (vgShort != null) {
                        if (_noInternetLongView == null) {
                            _noInternetLongView = getNoInternetLongView();
                        }

                        ViewGroup vgLong = (ViewGroup) _noInternetLongView.getParent();
                        if (vgLong != null)
                            vgLong.removeView(_noInternetLongView);

                        vgShort.addView(_noInternetLongView);

                        IS_NO_INTERNET_LONG_VIEW = true;

                        // Passing false skips the slide: the long banner fades in, and its
                        // translationX is animated back to 0 in case an earlier swap moved it
                        // left.
                        animate(_noInternetShortView, _noInternetLongView, false, vgShort);
                    }
                }
            });

        }

        return _noInternetShortView;
    }

    private void animate(final View firstView, final View secondView, boolean toTheLeft, final ViewGroup parent) {
        // The second view starts transparent but visible so it can fade in over the first; both
        // animations run together for the platform's short animation time.
        secondView.setAlpha(0f);
        secondView.setVisibility(View.VISIBLE);

        int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        final ViewPropertyAnimator vpaFirst = firstView.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
        if (toTheLeft) {
            // Slides the first view left by the parent's full width while it fades; the first view
            // is only faded and moved, never removed from the parent.
            vpaFirst.translationX(-parent.getWidth());
        }

        final ViewPropertyAnimator vpaSecond = secondView.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Forces full opacity once the fade-in ends.
                        secondView.setAlpha(1f);
                    }
                });
        if (!toTheLeft) {
            vpaSecond.translationX(0f);
        }
    }

    protected void addNoInternetView() {
        // The banner is added to the content root on top of whatever content the subclass set;
        // nothing is added if the root is not found.
        ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);

        if (rootView != null) {
            View view = getNoInternetView();
            rootView.addView(view);
        }
    }

}
