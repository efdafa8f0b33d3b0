package com.ralvavan.dp.kioskwidgets.view.effect;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper to change the color overflow of scrolling.
 */
public class EdgeUtil {

    /**
     * Changes the color overflow for a scrollable view.
     *
     * @param context    The context of the scrollable ({@link android.widget.ScrollView}, {@link android.widget.ListView}, {@link RecyclerView}, ...)
     * @param listOrView The scrollable view or list view
     * @param newColor   The new color overflow
     */
    @SuppressWarnings("unchecked")
    public static void changeEdgeEffect(Context context, View listOrView, int newColor) {
        // Before Lollipop the platform glow drawable is tinted directly, and listOrView is not
        // used on this path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int androidglowId = context.getResources().getIdentifier("overscroll_glow", "drawable", "android");
            Drawable androidGlow = context.getResources().getDrawable(androidglowId);
            assert androidGlow != null;
            androidGlow.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            if (listOrView instanceof RecyclerView) {
                try {
                    RecyclerView recyclerView = (RecyclerView) listOrView;

                    Class<RecyclerView> recyclerViewClass = RecyclerView.class;

                    // Indicate to ensure all Edge to create
                    String[] ensure_fields = new String[]{"ensureTopGlow", "ensureBottomGlow", "ensureLeftGlow", "ensureRightGlow"};
                    // RecyclerView creates its glows lazily, so the ensure methods are invoked
                    // first. Otherwise the glow fields read below could still be null.
                    for (String ensure_field : ensure_fields) {
                        Method method = recyclerViewClass.getDeclaredMethod(ensure_field);
                        method.setAccessible(true);
                        method.invoke(recyclerView);
                    }

                    // Get the EdgeEffect of each edge
                    String[] field_edges = new String[]{"mTopGlow", "mBottomGlow", "mRightGlow", "mLeftGlow"};
                    for (String field_edge : field_edges) {
                        Field field = recyclerViewClass.getDeclaredField(field_edge);
                        field.setAccessible(true);
                        // Each RecyclerView glow field is an EdgeEffect, recolored in place.
                        setEdgeEffectColor((EdgeEffect) field.get(recyclerView), newColor);
                    }
                } catch (Exception e) {
                    // Any reflection failure stops the remaining edges from being recolored and is
                    // only logged.
                    e.printStackTrace();
                }
            } else if (listOrView instanceof ScrollView) {
                setEdgeEffectColor(context, listOrView, newColor, ScrollView.class);
            } else if (listOrView instanceof AbsListView) {
                setEdgeEffectColor(context, listOrView, newColor, AbsListView.class);
            }
        }
    }

    /**
     * Change The Edge Effect color
     *
     * @param context         The context of the scrollable
     * @param listOrView      The view which have a EdgeEffect (ListView, ExpandableListView, ScrollView, etc)
     * @param newColor        The new color to apply
     * @param clazz           The declared class that contains the mEdgeGlowTop and mEdgeGlowBottom fields
     */
    private static void setEdgeEffectColor(Context context, View listOrView, int newColor, Class<?> clazz) {
        // New colored EdgeEffects replace the view's existing ones instead of recoloring them.
        // Only the top and bottom fields are set, so horizontal edges keep their color.
        EdgeEffect topEdge = new EdgeEffect(context);
        topEdge.setColor(newColor);
        EdgeEffect bottomEdge = new EdgeEffect(context);
        bottomEdge.setColor(newColor);
        try {
            // Set the new Edge
            Field edgeGlowTopField = clazz.getDeclaredField("mEdgeGlowTop");
            edgeGlowTopField.setAccessible(true);
            edgeGlowTopField.set(listOrView, topEdge);

            Field edgeGlowBottomField = clazz.getDeclaredField("mEdgeGlowBottom");
            edgeGlowBottomField.setAccessible(true);
            edgeGlowBottomField.set(listOrView, bottomEdge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setEdgeEffectColor(EdgeEffect edgeEffect, int newColor) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                edgeEffect.setColor(newColor);
            } else  {
                String[] edgeFields = new String[]{"mEdge", "mGlow"};
                for(String edgeField : edgeFields) {
                    Field field = EdgeEffect.class.getDeclaredField(edgeField);
                    field.setAccessible(true);
                    Drawable edge = (Drawable) field.get(edgeEffect);
                    edge.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    // Detaches the drawable from its callback after tinting.
                    edge.setCallback(null); // free up any references
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
