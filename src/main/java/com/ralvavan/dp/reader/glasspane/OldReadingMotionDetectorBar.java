/*
 * Wraps an RMDetectorBar as a bottom-docked glasspane bar that the guided-navigation manager
 * drives through the IBarManager methods. initView must run first: it builds the bar once, makes
 * the activity's guided-navigation manager its listener and sizes it. Only after that do getView,
 * getBar and setBarListener return or touch a real bar. Visibility is not kept on the view but in
 * the parent Glasspane's desired group, which setBarVisibility writes and isBarVisible reads back.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldReadingMotionDetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{
    /**
     * Null until the first initView; every later call returns this same instance.
     */
    protected RMDetectorBar _detectorBar;
    protected INavigationManager _controller;
    protected boolean _RTL = false;
    protected AVEDocument _document;

    // ------------
    // Constructors
    // ------------

    public OldReadingMotionDetectorBar(@NonNull Glasspane parent)
    {
        // The 10 passed here is the same value that setBarVisibility requests and isBarVisible
        // compares against.
        super(parent, 10, 10);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull final ReaderView readerView)
    {
        // Built only once, so a later initView with another document keeps the first document's
        // direction and height.
        if (_detectorBar == null)
        {
            _RTL = doc.isRightToLeftMode();
            _document = doc;
            // The context must be a ReaderActivity, or this cast throws ClassCastException;
            // _controller is set before the bar is built because the bar's initializer reads it.
            _controller = ((ReaderActivity)context).getGuidedNavigationManager();

            _detectorBar = new RMDetectorBar(context, doc.isRightToLeftMode())
            {
                {
                    this.setNavigationBarListener(OldReadingMotionDetectorBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow()
                {
                    // Calls superclassOnAttachedToWindow instead of super.onAttachedToWindow, so
                    // RMDetectorBar's own attach logic does not run for this bar.
                    super.superclassOnAttachedToWindow();

                }
            };

            // Height in dips: 44 by default, or the menu bar's height when the document has one;
            // it is converted to pixels just below.
            int size = 44;
            if (doc.getMenuBar() != null)
                size = doc.getMenuBar().getHeight();

            size = Pixels.convertDipsToPixels(size);

            // The height slot carries an EXACTLY measure spec rather than a plain pixel count, and
            // Position.BOTTOM docks the bar at the bottom edge.
            GlasspaneLayout.LayoutParams layoutParams = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);

            _detectorBar.setLayoutParams(layoutParams);
        }

        return _detectorBar;
    }

    @NonNull
    @Override
    public View getView()
    {
        return _detectorBar;
    }

    @Override
    public void reset()
    {
    }

    @Override
    public void setButtonEnabled(int buttonCode, boolean state)
    {
    }

    @Override
    public void setBarListener(INavigationBarListener listener)
    {
        // Throws NullPointerException if called before initView, because _detectorBar is still
        // null.
        this._detectorBar.setNavigationBarListener(listener);
    }

    @Override
    public View getBar()
    {
        return this._detectorBar;
    }

    @Override
    public void setBarVisibility(boolean visible)
    {
        // -1 clears the desired group and so hides this bar; when any other group is desired,
        // isBarVisible also returns false.
        getGlasspane().setDesiredGroup(visible ? 10 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        return getGlasspane().getDesiredGroupID() == 10;
    }
}
