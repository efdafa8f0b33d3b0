/*
 * Wraps an RMNavigationBar as a bottom-docked glasspane bar, controlled by the guided-navigation
 * manager through IBarManager. The first initView creates the bar, wires the ReaderActivity's
 * guided-navigation manager in as its listener and fixes its height; setBarListener can later swap
 * that listener. Whether the bar shows depends on the parent Glasspane's desired group:
 * setBarVisibility sets it to 11 or clears it, and isBarVisible checks for 11. Document position
 * changes, reset and button toggles are accepted and do nothing.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

@Deprecated
public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{
    /**
     * Stays null until initView; getView and getBar return null before that.
     */
    protected RMNavigationBar _navBar;
    protected INavigationManager _controller;
    protected boolean _RTL = false;
    protected AVEDocument _document;

    // ------------
    // Constructors
    // ------------

    public OldReadingMotionNavBar(@NonNull Glasspane parent)
    {
        // The 11 here matches the group id used by setBarVisibility and isBarVisible.
        super(parent, 11, 11);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull final ReaderView readerView)
    {
        // Lazy, one-time build; the arguments of later calls are ignored.
        if (_navBar == null)
        {
            _RTL = doc.isRightToLeftMode();
            _document = doc;
            // Needs a ReaderActivity context; the manager is stored first because the anonymous
            // bar's initializer installs it as listener during construction.
            _controller = ((ReaderActivity)context).getGuidedNavigationManager();

            _navBar = new RMNavigationBar(context,  doc.isRightToLeftMode())
            {
                {
                    this.setNavigationBarListener(OldReadingMotionNavBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow()
                {
                    // Routes attachment to superclassOnAttachedToWindow, bypassing
                    // RMNavigationBar's own onAttachedToWindow.
                    super.superclassOnAttachedToWindow();

                }
            };

            // 44 dips unless the document has a menu bar; for example, a menu bar 60 dips high
            // gives a 60-dip bar, converted to pixels below.
            int size = 44;
            if (doc.getMenuBar() != null)
                size = doc.getMenuBar().getHeight();

            size = Pixels.convertDipsToPixels(size);

            // Full width, exact height given as a measure spec, docked at the bottom.
            GlasspaneLayout.LayoutParams layoutParams = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);
            _navBar.setLayoutParams(layoutParams);
        }

        return _navBar;
    }

    @Override
    public void onNewDocumentPosition(int article, int spread)
    {

    }

    @NonNull
    @Override
    public View getView()
    {
        return _navBar;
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
        // Replaces the listener set at construction; fails with NullPointerException before
        // initView.
        this._navBar.setNavigationBarListener(listener);
    }

    @Override
    public View getBar()
    {
        return this._navBar;
    }

    @Override
    public void setBarVisibility(boolean visible)
    {
        // Showing requests group 11; hiding sets -1, so no group is desired.
        getGlasspane().setDesiredGroup(visible ? 11 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        return getGlasspane().getDesiredGroupID() == 11;
    }
}
