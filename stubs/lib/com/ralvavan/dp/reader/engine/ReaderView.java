// Stand-in for the reader's page layout and rendering engine: draws the current spread as plain text (its pages' captions and PDF text) under the layout elements the spread describes (whose lifecycle it drives and to which its event well hands their gestures), turns pages on taps at the sides, shows the glasspane on a tap in the middle, goes to locations.
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.layoutelements.LEText;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultipleDragDropDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

public class ReaderView extends FrameLayout {
    private final AVEDocument _document;
    private final ReaderGlobalListener _globalListener = new ReaderGlobalListener();
    private final List<Page> _spreads = new ArrayList<>();
    private final TextPaint _paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private LayoutContainer _container;
    private int _current = -1;
    private String _text = "";

    public ReaderView(Context context, AVEDocument document) {
        super(context);
        _document = document;
        for (int a = 0; a < document.getArticles().size(); a++) {
            for (int s = 0; document.getPage(context, a, s) != null; s++) {
                _spreads.add(document.getPage(context, a, s));
            }
        }
        _paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public AVEDocument getAVEDocument() {
        return _document;
    }

    public ReaderGlobalListener getGlobalListener() {
        return _globalListener;
    }

    public Page getCurrentPage() {
        return _container == null ? null : _container.getPageModel();
    }

    public LayoutContainer getCurrentLayoutContainer() {
        return _container;
    }

    public int getCurrentArticleIndex() {
        return getCurrentPage() == null ? 0 : getCurrentPage().getArticleIndex();
    }

    /** Index of the current spread in its article. */
    public int getCurrentPageIndex() {
        return getCurrentPage() == null ? 0 : getCurrentPage().getIndexInArticle();
    }

    public PagePositionLocation getProbableCurrentLocation() {
        return getLocation(_container == null ? 0 : _container.getCurrentPageIndex());
    }

    public String getCurrentPageReference() {
        return getProbableCurrentLocation().getPath();
    }

    /** Reference of the page at index of the current spread. */
    public String getSpreadReference(int index) {
        return getLocation(index).getPath();
    }

    private PagePositionLocation getLocation(int page) {
        Page spread = getCurrentPage();
        return spread == null ? new PagePositionLocation(0, 0, page) : new PagePositionLocation(spread.getArticleIndex(), spread.getIndexInArticle(), page);
    }

    /**
     * Shows the spread of a page position, article (its number is its index) or anchor.
     */
    public void goToLocation(ReaderLocation location, boolean withAnimation) {
        int article = -1, spread = 0, page = 0;
        if (location instanceof ArticleLocation && ((ArticleLocation) location).getArticleNumber() != null) {
            try {
                article = Integer.parseInt(((ArticleLocation) location).getArticleNumber());
            } catch (NumberFormatException e) {
                return;
            }
        } else if (location instanceof PagePositionLocation) {
            PagePositionLocation position = ((PagePositionLocation) location).getInternalLocation();
            article = position.getNumSection();
            spread = position.getNumSpread();
            page = position.getNumPage();
        } else if (location instanceof AnchorLocation) {
            Anchor anchor = _document.getAnchors().get(((AnchorLocation) location).getAnchorName());
            if (anchor != null) {
                article = anchor.getArticleIndex();
                spread = anchor.getPageIndexInArticle();
            }
        }
        for (int i = 0; i < _spreads.size(); i++) {
            if (_spreads.get(i).getArticleIndex() == article && _spreads.get(i).getIndexInArticle() == spread) {
                show(i, page);
                return;
            }
        }
    }

    private void show(int index, int page) {
        _current = index;
        final Page spread = _spreads.get(index);
        List<Page> pages = spread instanceof Spread ? ((Spread) spread).getPages() : new ArrayList<Page>();
        if (_container != null) {
            unloadElements();
        }
        _container = new LayoutContainer(getContext(), spread, Math.max(0, Math.min(page, pages.size() - 1)));
        loadElements(spread);
        StringBuilder text = new StringBuilder();
        final List<PagePositionLocation> visible = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            visible.add(getLocation(i));
            text.append(pages.get(i)._caption == null ? "" : "- " + pages.get(i)._caption + " -\n");
            if (i < spread.getBackgroundElements().size() && spread.getBackgroundElements().get(i) instanceof LEPDFDescription) {
                LEPDFDescription pdf = (LEPDFDescription) spread.getBackgroundElements().get(i);
                synchronized (PdfContainerNewLib.getInstance()) {
                    PdfContainerNewLib.getInstance().open(pdf.getFileSource().getAbsoluteFilePath());
                    text.append(PdfContainerNewLib.getInstance().getText(pdf.getPageIndex())).append("\n\n");
                }
            }
        }
        _text = text.toString();
        invalidate();
        _globalListener.dispatchPageShown(_container, spread.getArticleIndex(), spread.getIndexInArticle());
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener>(OnPageVisibleListener.class) {
            @Override
            public void dispatch(OnPageVisibleListener listener) {
                listener.onPageVisible(visible, _document);
            }
        });
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnPageVisibleListener.Consolidator>(OnPageVisibleListener.Consolidator.class) {
            @Override
            public void dispatch(OnPageVisibleListener.Consolidator listener) {
                listener.onPagePositionLocationSpreadEvent(_container, _container.getCurrentPageIndex());
            }
        });
    }

    /**
     * Makes the elements the spread describes (page units are dp), then runs onPreload on all,
     * shows them, and runs onLoad and onStart.
     */
    private void loadElements(Page spread) {
        for (LayoutElementDescription description : spread.getLayoutElements()) {
            LayoutElement<?> element = description instanceof LEQuizzDescription ? new LEQuizz(getContext())
                    : description instanceof LEElementQuizzDescription ? new LEElementQuizz(getContext())
                    : description instanceof LEMultipleDragDropDescription ? new LEMultipleDragDrop(getContext())
                    : description instanceof LETextDescription ? new LEText(getContext()) : null;
            if (element != null) {
                description._readerSettings = _document._readerSettings;
                element.setLayoutContainerParent(_container);
                element.setLayoutElementDescription(description);
                element.setFactorScale(getResources().getDisplayMetrics().density);
                _container.getChildrenCollection().put(description.getID(), element);
            }
        }
        List<LayoutElement<?>> elements = new ArrayList<>(_container.getChildrenCollection().values());
        for (LayoutElement<?> element : elements) {
            element.onPreload();
        }
        for (LayoutElement<?> element : elements) {
            addView(element);
            element.onLoad();
        }
        for (LayoutElement<?> element : elements) {
            element.onStart();
            element.launchAwaitingAnimation();
        }
    }

    private void unloadElements() {
        for (LayoutElement<?> element : _container.getChildrenCollection().values()) {
            element.onPause();
            element.onUnload();
            element.onDestroy();
            EventWellLayout.getInstance(getContext()).removeViewToReceiveEvents(element.getEventWellListener());
            removeView(element);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return EventWellLayout.getInstance(getContext()).dispatchTouchEvent(event) || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int third = event.getX() < getWidth() / 3f ? -1 : event.getX() > getWidth() * 2 / 3f ? 1 : 0;
            int target = _current + (_document.isRightToLeftMode() ? -third : third);
            if (third == 0) {
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.toggleVisibilityWithAnimation();
                    }
                });
            } else if (target >= 0 && target < _spreads.size()) {
                show(target, 0);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        int margin = getWidth() / 12;
        canvas.translate(margin, margin);
        new StaticLayout(_text, _paint, Math.max(1, getWidth() - 2 * margin), Layout.Alignment.ALIGN_NORMAL, 1, 0, false).draw(canvas);
    }
}
