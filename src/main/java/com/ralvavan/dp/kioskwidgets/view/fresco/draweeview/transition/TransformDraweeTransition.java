/*
 * Animates a size change between two TransformDraweeView instances by refitting the drawn image on
 * every frame instead of letting it jump. captureStartValues and captureEndValues both record the
 * view's width and height through captureValues. createAnimator compares the two records and, when
 * both dimensions change, returns an animator whose update listener reads the view's live size and
 * the image's actual bounds, builds a centred fit matrix and hands it to the view as its
 * post-transform. A listener added to the transition resets that post-transform to identity when
 * the transition ends or is cancelled.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

@TargetApi(21)
public class TransformDraweeTransition extends Transition {

    /**
     * Keys under which captureValues stores the boxed width and height in TransitionValues.values;
     * createAnimator reads them back with the same keys.
     */
    private final static String PROPNAME_WIDTH = "com.ralvavan.transitiontest:transformablesimpledraweetransition:width";
    private final static String PROPNAME_HEIGHT = "com.ralvavan.transitiontest:transformablesimpledraweetransition:height";

    public TransformDraweeTransition() {
        super();
    }

    public TransformDraweeTransition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void captureValues(TransitionValues transitionValues) {
        // Sizes are stored as autoboxed Integer, so the (int) casts in createAnimator unbox them.
        transitionValues.values.put(PROPNAME_WIDTH, transitionValues.view.getWidth());
        transitionValues.values.put(PROPNAME_HEIGHT, transitionValues.view.getHeight());
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    @Override
    public Animator createAnimator(final ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        Animator animator = null;

        // Only a start/end pair where both views are TransformDraweeView is animated; any other
        // pair gets a null animator, meaning no animation for that view.
        if (startValues != null && endValues != null && startValues.view instanceof TransformDraweeView && endValues.view instanceof TransformDraweeView) {
            // The end view is the one that gets transformed, because it is the view on screen
            // while the transition runs.
            final TransformDraweeView view = (TransformDraweeView) endValues.view;

            final int startViewWidth = (int) startValues.values.get(PROPNAME_WIDTH);
            final int startViewHeight = (int) startValues.values.get(PROPNAME_HEIGHT);

            final int endViewWidth = (int) endValues.values.get(PROPNAME_WIDTH);
            final int endViewHeight = (int) endValues.values.get(PROPNAME_HEIGHT);

            if (endValues.view instanceof TransformDraweeView) {
                // No animation unless both width and height change and the end size is positive;
                // the positive end size also keeps the fallback division below from dividing by
                // zero.
                if (startViewWidth == endViewWidth || startViewHeight == endViewHeight || endViewWidth <= 0 || endViewHeight <= 0) {
                    return null;
                }

                // The animated value itself is never read; the animator only supplies per-frame
                // callbacks over the transition's duration, timed by the transition's
                // interpolator.
                animator = ValueAnimator.ofFloat(0, 0);
                animator.setInterpolator(getInterpolator());

                ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    // Allocated once per animator and reused on every frame.
                    final RectF _bounds = new RectF();
                    final Matrix _transform = new Matrix();

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final int viewWidth = view.getWidth();
                        final int viewHeight = view.getHeight();

                        // get bounding box of the image (actual size)
                        ((GenericDraweeHierarchy) view.getHierarchy()).getActualImageBounds(_bounds);
                        float bboxWidth = _bounds.right - _bounds.left;
                        float bboxHeight = _bounds.bottom - _bounds.top;

                        // get zoom factor to fit
                        float zoomWidth, zoomHeight;
                        // When the hierarchy reports no positive image bounds, the factors fall
                        // back to current size over final size, e.g. a view 200 wide ending at 400
                        // gives 0.5.
                        if (bboxWidth > 0 && bboxHeight > 0) {
                            zoomWidth = ((float) viewWidth) / bboxWidth;
                            zoomHeight = ((float) viewHeight) / bboxHeight;
                        } else {
                            // use final view size
                            zoomWidth = (float) viewWidth / endViewWidth;
                            zoomHeight = (float) viewHeight / endViewHeight;
                        }
                        // The smaller factor wins so the whole image fits inside the view. For
                        // example, a 400x300 view and 200x100 image bounds give zoomWidth 2 and
                        // zoomHeight 3, so zoom is 2.
                        float zoom = zoomHeight;
                        if (zoomWidth < zoomHeight) {
                            zoom = zoomWidth;
                        }

                        // prepare the matrix: image (find it in bounding box) + fit in view (CENTER)
                        _transform.setTranslate(-_bounds.left, -_bounds.top);
                        _transform.postScale(zoom, zoom);
                        float dx = ((float) viewWidth - bboxWidth * zoom) / 2.f;
                        float dy = ((float) viewHeight - bboxHeight * zoom) / 2.f;
                        _transform.postTranslate(dx, dy);

                        view.setPostTransform(_transform);
                    }
                });

                // Restoring an identity post-transform on end or cancel leaves the view drawing
                // without the extra matrix once the transition stops.
                addListener(new TransitionListener() {
                    @Override
                    public void onTransitionStart(Transition transition) {
                    }

                    @Override
                    public void onTransitionEnd(Transition transition) {
                        view.setPostTransform(new Matrix());
                    }

                    @Override
                    public void onTransitionCancel(Transition transition) {
                        view.setPostTransform(new Matrix());
                    }

                    @Override
                    public void onTransitionPause(Transition transition) {
                    }

                    @Override
                    public void onTransitionResume(Transition transition) {
                    }
                });
            }
        }

        return animator;
    }
}
