/*
 * Shows reader overlays as a full-screen FrameLayout whose child views come from controllers named
 * by class name. The constructor creates each named class by reflection through its public
 * no-argument constructor, records it, and adds the view it returns. If any step fails for one
 * name, that controller is dropped and the next name is tried. dispatchFinish later calls
 * onReaderFinish on each kept controller in list order.
 */
package com.ralvavan.dp.reader.overlay;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.sdk.ReaderContext;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class OverlayView extends FrameLayout {

    /**
     * Used as the factories list when only the action-button overlay is wanted.
     */
    public static final String[] defaultFactories = new String[]{
            ActionButtonOverlayViewFactory.class.getName()
    };

    private List<OverlayController> _controllers = new ArrayList<>();

    public OverlayView(ReaderContext context, String[] factories) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(-1, -1));


        for (String factoryClassName : factories) {
            OverlayController bar = null;
            try {
                Class factoryClass = Class.forName(factoryClassName);
                Constructor constructor = factoryClass.getConstructor();

                // Throws ClassCastException, caught below, if the class does not implement
                // OverlayController.
                bar = (OverlayController) constructor.newInstance();
                // Added before onCreateView so the catch can remove it when view creation throws.
                _controllers.add(bar);
                // Views are added in list order, so later factories draw above earlier ones.
                addView(bar.onCreateView(context, this));
            } catch (Exception e) {
                if (bar != null) {
                    _controllers.remove(bar);
                }
                e.printStackTrace();
            }
        }
    }

    public void dispatchFinish() {
        for (OverlayController controller : _controllers) {
            controller.onReaderFinish();
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    public interface OverlayController {
        /**
         * The returned view goes straight to addView, so it must not be null.
         */
        @NonNull
        View onCreateView(ReaderContext ctx, ViewGroup root);

        void onReaderFinish();
    };

    /**
     * Being nested, its Class.forName name uses the binary form
     * OverlayView$DebugOverlayViewFactory.
     */
    public static class DebugOverlayViewFactory implements OverlayController {

        private View _content;
        @Override
        public View onCreateView(ReaderContext ctx, ViewGroup root) {
            return _content = new TextView(ctx) {
                {
                    setText("HELLO OVERLAYED WORLD");
                }
            };
        }

        @Override
        public void onReaderFinish() {

        }
    }
}
