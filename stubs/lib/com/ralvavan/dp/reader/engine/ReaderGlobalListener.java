// Stand-in for the reader engine's listener hub: tells page moves and the end of page animations.
package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;

import java.util.ArrayList;
import java.util.List;

public class ReaderGlobalListener {

    public interface OnGoToPageInArticleListener {
        void onGoToPageInArticle(LayoutContainer sender, int articleNumber, int pageNumber);
    }

    public interface OnLayoutContainerAnimationEndedListener {
        void onAnimationEnded(LayoutContainer sender);
    }

    private final List<OnGoToPageInArticleListener> _goToPageListeners = new ArrayList<>();
    private final List<OnLayoutContainerAnimationEndedListener> _animationEndedListeners = new ArrayList<>();

    public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        _goToPageListeners.add(listener);
    }

    public void addOnLayoutContainerAnimationEnded(OnLayoutContainerAnimationEndedListener listener) {
        _animationEndedListeners.add(listener);
    }

    void dispatchPageShown(LayoutContainer container, int article, int page) {
        for (OnGoToPageInArticleListener l : new ArrayList<>(_goToPageListeners)) {
            l.onGoToPageInArticle(container, article, page);
        }
        for (OnLayoutContainerAnimationEndedListener l : new ArrayList<>(_animationEndedListeners)) {
            l.onAnimationEnded(container);
        }
    }
}
