/*
 * Shows and hides this overlay layout with 250 ms alpha fades, acting as the listener of its own
 * two animations. Fade-in makes the view visible and enabled when it starts; fade-out makes it
 * gone and disabled only when it ends. The empty dispatchFadeIn and dispatchFadeOut hooks run with
 * true at a fade's start and false at its end, so subclasses can react. onBarsReady must run
 * before any fade is requested, because it builds both animations.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

@SuppressLint("ViewConstructor")
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener
{
    /** fade time IN MILLISECONDS */
    public static final int FADE_TIME_MS = 250;


    /** fade in transition */
    Animation _fadeIn;

    /** fade out transition */
    Animation _fadeOut;

    public GlasspaneEffects(Context context)
    {
        super(context);
        // Starting GONE lets the first setVisibilityWithAnimation(true) pass its GONE check and
        // fade in.
        setVisibility(GONE);
    }

    /**
     * Until this runs, _fadeIn and _fadeOut are null.
     */
    protected void onBarsReady()
    {
        _fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setDuration(FADE_TIME_MS);
        _fadeIn.setAnimationListener(this);

        _fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setDuration(FADE_TIME_MS);
        _fadeOut.setAnimationListener(this);
    }

    /**
     * Fades in when gone, fades out when visible.
     */
    public void toggleVisibilityWithAnimation()
    {
        if (getVisibility() == GONE)
            setVisibilityWithAnimation(true);
        else if (getVisibility() == VISIBLE)
            setVisibilityWithAnimation(false);
    }

    public void setVisibilityWithAnimation(boolean visibility)
    {
        // Fades in only when gone and asked to show; fades out only when visible and asked to hide.
        if (visibility && (getVisibility() == GONE))
        {
            // Stops any fade still running on this view before the new one starts.
            clearAnimation();
            startAnimation(_fadeIn);
        } else if (!visibility && (getVisibility() == VISIBLE))
        {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    public void dispatchFadeIn(boolean start)
    {
    }

    public void dispatchFadeOut(boolean start){

    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        if(animation == _fadeIn)
        {
            dispatchFadeIn(true);
            // Set at the start rather than the end, because a GONE view would not draw the fade.
            setVisibility(VISIBLE);
            setEnabled(true);
        }
        else if(animation == _fadeOut)
        {
            dispatchFadeOut(true);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if(animation == _fadeIn)
        {
            dispatchFadeIn(false);
        }
        else if(animation == _fadeOut)
        {
            // Done only at the end so the fade-out stays on screen for its 250 ms; until then the
            // view still reports VISIBLE.
            setVisibility(GONE);
            setEnabled(false);
            dispatchFadeOut(false);
        }
    }
}
