/*
 * Creates three menu bar views, chosen by action codes 11, 12 and 13: a bookmark toggle, a
 * bookmark note button and a show-bookmarks button. It also keeps the toggle's checked state
 * matching whether the displayed page or spread is bookmarked. The constructor subscribes to
 * annotation manager changes, go-to-page events and layout-container animation ends, and each of
 * these calls isBookmarked to refresh the toggle. isBookmarked looks at the current page in
 * portrait and at both spread pages otherwise. The note buttons place extras in
 * ActivityExtraReference before starting NotesActivity, while the show-bookmarks button dispatches
 * a glasspane request for the annotation bar.
 */
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements {@link MenuBar.CreateMenuItemListener} to create the bookmark related
 * menu items (bookmark toggle, bookmark note button and show bookmarks button)
 * and keeps the bookmark toggle in sync with the currently displayed page.
 */
public class BookmarkController implements MenuBar.CreateMenuItemListener
{
    //region Constants
    public static final int		SHOW_BOOKMARK_BAR_DELAY			= 1000;
    //endregion

    //region Fields
    private static BookmarkController _instance = null;
    /**
     * Null until createView is called with code 11, which is why every refresh listener checks it
     * first.
     */
    private ToggleButton _bookmarkButton;
    private ReaderView _readerView = null;
    private Activity _uiContext;
    private String _issueId = null;
    private ReaderGlobalListener _globalListener = null;
    /**
     * Collects each view made by createBookmarkView.
     */
    private List<View> _allButtons = new ArrayList<>();
    private AnnotationsManager _annotationsManager;
    //endregion

    //region Constructor


    public BookmarkController(Activity context, ReaderView reader, String issueId)
    {
        _uiContext = context;
        _readerView = reader;
        _issueId = issueId;
        this._globalListener = reader.getGlobalListener();
        // The manager is taken once from the reader's document; the listener registered next keeps
        // the toggle in step with loads and updates.
        _annotationsManager = _readerView.getAVEDocument().getAnnotationsManager();
        _annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
            @Override
            public void onLoaded() {
                if (_bookmarkButton != null) {
                    // After the annotations finish loading, the toggle is set from the bookmark
                    // state of the page or spread now shown.
                    _bookmarkButton.setChecked(isBookmarked());
                }
            }
            @Override
            public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType action) {
                // Changes to other annotation types leave the toggle alone.
                if(annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                {
                    if (_bookmarkButton != null) {
                        _bookmarkButton.setChecked(isBookmarked());
                    }
                }
            }
        });
        // Page navigation and the end of a layout animation both change which page is shown, so
        // the toggle is re-evaluated after each.
        _globalListener.addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener() {
            @Override
            public void onGoToPageInArticle(LayoutContainer sender, int articleNumber, int pageNumber) {
                if (_bookmarkButton != null) {
                    _bookmarkButton.setChecked(isBookmarked());
                }
            }
        });
        _readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener() {

            @Override
            public void onAnimationEnded(LayoutContainer sender) {
                if (_bookmarkButton != null) {
                    _bookmarkButton.setChecked(isBookmarked());
                }
            }
        });
    }
    //endregion

    private boolean isBookmarked()
    {
        boolean res;
        // In portrait a single page is shown, so only the current page reference is checked.
        if(_uiContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            IAnnotation annotation = _annotationsManager.getBookmark(_readerView.getCurrentPageReference());
            res = (annotation != null);
        }
        else
        {
            // In landscape either page of the spread counts. For example, a bookmark only on the
            // right page makes the first lookup null and the second non-null, so the result is
            // true.
            IAnnotation annotation = _annotationsManager.getBookmark(_readerView.getSpreadReference(0));
            res = (annotation != null);
            if(!res)
            {
                annotation = _annotationsManager.getBookmark(_readerView.getSpreadReference(1));
                res = (annotation != null);
            }
        }
        return res;
    }

    //region CreateMenuItemListener
    @Override
    public View createView(int actionType)
    {
        View v = null;
        // Codes other than 11, 12 and 13 return null without adding anything to _allButtons.
        if ((11 == actionType) ||
                (12 == actionType) ||
                (13 == actionType)) {
            v = createBookmarkView(actionType);
        }
        return v;
    }

    private View createBookmarkView(final int actionType)
    {
        View v = null;
        if (11 == actionType) {
            // A later call with code 11 replaces the stored toggle, and from then on only the
            // newest one is refreshed by the listeners.
            _bookmarkButton = createBookmarkButton();
            v = _bookmarkButton;
        } else if (12 == actionType) {
            v = createBookmarkNoteButton();
        } else if (13 == actionType) {
            v = createShowBookmarksButton();
        }
        _allButtons.add(v);
        return v;
    }
    //endregion

    //region Bookmarks Button
    /**
     * Creates the bookmark toggle button, initializes its state and click behaviour and returns it.
     *
     * @return The bookmark {@link ToggleButton}.
     */
    public ToggleButton createBookmarkButton()
    {
        LayoutInflater inflate;
        inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ToggleButton bookmarkToggle = (ToggleButton) inflate.inflate(R.layout.afdpreader_bookmark_toggle, null);

        // The initial state looks only at spread page 0; the listeners apply the orientation-aware
        // check on later events.
        bookmarkToggle.setChecked(this._annotationsManager.getBookmark(this._readerView.getSpreadReference(0)) != null);
        bookmarkToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adds or removes a bookmark on the current page, passing its display caption and
                // reader metadata. If the manager reports the update, the listener then sets the
                // toggle from isBookmarked.
                _readerView.getAVEDocument().getAnnotationsManager().toggleBookmark(_readerView.getCurrentPageReference(),
                        SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentLayoutContainer().getPageModel()),
                        AnnotationsUtils.createMetadata(_readerView));
            }
        });
        return bookmarkToggle;
    }

    public View createBookmarkNoteButton()
    {
        LayoutInflater inflate;
        inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View bookmarkNoteToggle = inflate.inflate(R.layout.afdpreader_bookmarknote_toggle, null);
        bookmarkNoteToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras must be stored before the activity starts so NotesActivity can read
                // them. A null annotation is passed here, whereas editAnnotation passes the
                // annotation being edited.
                ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _annotationsManager,
                        _readerView.getCurrentPageReference(), 0, null,
                        AnnotationsUtils.createMetadata(_readerView));
                Intent intent = new Intent(_uiContext, NotesActivity.class);
                _uiContext.startActivity(intent);
            }
        });
        return bookmarkNoteToggle;
    }

    public Button createShowBookmarksButton()
    {
        LayoutInflater inflate;
        inflate = (LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Button showBookmarks = (Button) inflate.inflate(R.layout.afdpreader_show_bookmarks, null);
        showBookmarks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Sends the request through the dispatch manager to OnGlasspaneChangeRequest
                // listeners, asking them to toggle the annotation bar feature with animation.
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener) {
                                listener.requestToggleFeatureWithAnimation(AnnotationBar.FEATURE_CODE, null);
                            }
                        });
            }
        });
        return showBookmarks;
    }

    /**
     * Releases the instance
     */
    public static void releaseInstance()
    {
        _instance = null;
    }
    //endregion

    /**
     * Opens NotesActivity to edit a note, or the bookmark text if it is a bookmark annotation.
     * @param annot the annotation to edit
     */
    public void editAnnotation(IAnnotation annot) {

        // Same hand-off as the note button, but it carries the given annotation.
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, _annotationsManager,
                _readerView.getCurrentPageReference(), 0, annot , AnnotationsUtils.createMetadata(_readerView));

        Intent intent = new Intent(_uiContext, NotesActivity.class);
        _uiContext.startActivity(intent);
    }
}
