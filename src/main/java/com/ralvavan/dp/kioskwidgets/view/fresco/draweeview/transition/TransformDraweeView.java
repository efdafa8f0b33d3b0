/*
 * A Fresco drawee view that lets callers reshape the drawn image through two extra matrices
 * without changing layout. onDraw concatenates onto the canvas, in order: the centred
 * image-rect-to-view-rect matrix, the pre-transform, that matrix's inverse, and the
 * post-transform. Drawing coordinates therefore pass through the post-transform in view space
 * first, and the pre-transform then acts in the image's own pixel space. The fit matrix and its
 * inverse are rebuilt whenever the image size arrives through the controller listener or layout
 * changes the view bounds. With both caller matrices at identity the chain cancels out and the
 * image draws as the FIT_CENTER hierarchy places it.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;

public class TransformDraweeView extends CacheSimpleDraweeView {

	/**
	 * Caller-controlled matrices, copied in by their setters; the getters hand out these instances
	 * themselves.
	 */
	protected Matrix _preTransform = new Matrix();
	protected Matrix _postTransform = new Matrix();
	/**
	 * Maps _imageBounds onto _viewBounds with centred fit; _frescoInverse undoes it. Both are
	 * recomputed only in invalidateFrescoInverse.
	 */
	protected Matrix _frescoMatrix = new Matrix();
	protected Matrix _frescoInverse = new Matrix();
	protected RectF _imageBounds = new RectF();
	protected RectF _viewBounds = new RectF();

	/**
	 * Records the pixel size of each intermediate or final image so the fit matrix follows what is
	 * actually displayed; a null ImageInfo leaves the previous bounds in place.
	 */
	private final ControllerListener mControllerListener = new BaseControllerListener<ImageInfo>() {
		@Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
		{
			super.onFinalImageSet(id, imageInfo, anim);
			if (imageInfo != null)
			{
				_imageBounds.set(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
				invalidateFrescoInverse();
			}
		}

		@Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
		{
			super.onIntermediateImageSet(id, imageInfo);
			if (imageInfo != null)
			{
				_imageBounds.set(0, 0, imageInfo.getWidth(), imageInfo.getHeight());
				invalidateFrescoInverse();
			}
		}
	};

	public TransformDraweeView(Context context)
	{
		super(context);
		init();
	}

	public TransformDraweeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TransformDraweeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

    public TransformDraweeView(Context context, GenericDraweeHierarchy hierarchy)
    {
        super(context, hierarchy);
        init();
    }

	protected void init()
	{
		// FIT_CENTER matches Matrix.ScaleToFit.CENTER used for _frescoMatrix, so the matrix
		// mirrors where the hierarchy puts the image.
		getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
	}

	@NonNull
	public Matrix getPreTransform() { return  _preTransform; }

	@NonNull
	public Matrix getPostTransform() { return  _postTransform; }

	public void setPreTransform(@NonNull Matrix m)
	{
		// The values are copied, so the caller may reuse its matrix; invalidate makes the change
		// visible on the next draw.
		_preTransform.set(m);
		invalidate();
	}

	public void setPostTransform(@NonNull Matrix m)
	{
		_postTransform.set(m);
		invalidate();
	}

    @Override
    public void setController(@Nullable DraweeController draweeController)
    {
        super.setController(draweeController);
        // Image-size tracking depends on this listener, so it is attached only to
        // AbstractDraweeController instances.
        if (draweeController != null && draweeController instanceof AbstractDraweeController)
        {
            ((AbstractDraweeController) draweeController).addControllerListener(mControllerListener);
        }
    }

	private void invalidateFrescoInverse()
	{
		_frescoMatrix.setRectToRect(_imageBounds, _viewBounds, Matrix.ScaleToFit.CENTER);
		_frescoMatrix.invert(_frescoInverse);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int saveCount = canvas.save();

		// restore the fresco matrix to have the real drawable size
		canvas.concat(_frescoMatrix);

		// apply the preTransform, to make the drawable fit the thumbnail size
		canvas.concat(getPreTransform());

		// restore the fresco matrix, to get the view size
		canvas.concat(_frescoInverse);

		// apply the posttransform, to make the drawable fit the viewport size
		canvas.concat(getPostTransform());

		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Bounds are local: the view's size with its origin at 0,0.
		_viewBounds.set(0, 0, right - left, bottom - top);
		invalidateFrescoInverse();
	}

}
