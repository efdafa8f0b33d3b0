/*
 * Opens a document in two stages: onCreate starts parsing its folder with AVEDocumentController
 * and returns. The parse listener then either closes the screen with a message or calls open,
 * which fills the document's ids and managers, builds the page view, overlay and glasspane, stacks
 * them and moves to the requested location. Until open has run, _readerView and _glasspane are
 * null, which the menu and destroy code check. Menu actions arrive through onMenuAction and mostly
 * end in goToLocation on the page view; the web reflow, when present, is shown and hidden by
 * dispatched navigation calls.
 */
package com.ralvavan.dp.reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnGoToReflowListener;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.TocItem;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenLayout;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.dp.reader.reflownextgen.util.ReflowNextgenUtil;
import com.ralvavan.dp.reader.sdk.ReaderContext;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.interfaces.OnReaderFinish;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a document: its pages (ReaderView), the overlay with the bookmark buttons and the
 * glasspane with the toolbar and the bars; over the pages, when the document has one, its web
 * reflow. Extras: "mainFile" (the document folder or its document.xml), "issueId" (keys the
 * annotations; the folder name when absent), "titleId", "readerLocation" (where to open).
 */
public class ReaderActivity extends ReaderContext implements ReaderGlobalListener.OnGoToPageInArticleListener, OnGoToReflowListener,
        ReflowNextGenLayout.ReflowNextGenLayoutListener, SpreadBar.BrowseBarListener {

    public static final String EXTRA_MAIN_FILE = "mainFile";
    public static final String EXTRA_ISSUE_ID = "issueId";
    public static final String EXTRA_TITLE_ID = "titleId";
    public static final String EXTRA_READER_LOCATION = "readerLocation";

    /** menu actions (types of the document's menu items) */
    public static final int ACTION_SEARCH = 3;
    public static final int ACTION_CLIPPING = 5;
    public static final int ACTION_BOOKMARK = 11;
    public static final int ACTION_BOOKMARKS = 13;
    public static final int ACTION_TOC = 20;
    public static final int ACTION_REFLOW = 30;

    private ReaderView _readerView;
    private Glasspane _glasspane;
    private OverlayView _overlayView;
    private ReflowNextGenLayout _reflowLayout;
    /**
     * Built with the activity, so getGuidedNavigationManager never returns null, unlike the views
     * made in open.
     */
    private final GuidedNavigationManager _guidedNavigationManager = new GuidedNavigationManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the base class sets up the
        // window.
        setTheme(R.style.AfdpReaderTheme);
        super.onCreate(savedInstanceState);
        File mainFile = new File(getIntent().getStringExtra(EXTRA_MAIN_FILE));
        // Either form of the extra names the same folder: a path ending in document.xml gives its
        // parent, and a folder path is used as it is.
        AVEDocumentController controller = new AVEDocumentController(this, mainFile.isDirectory() ? mainFile.getPath() : mainFile.getParent());
        controller.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
            @Override
            public void onAVEDocumentParsed(boolean success, AVEDocument document) {
                if (!success) {
                    Toast.makeText(ReaderActivity.this, R.string.afdpreader_open_failed, Toast.LENGTH_LONG).show();
                    finish();
                } else if (!isFinishing()) {
                    open(document);
                }
            }
        });
        controller.parseDocumentAsync();
    }

    private void open(AVEDocument document) {
        String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
        // Must be set before the AnnotationsManager below, which is built from it.
        document._issueId = issueId != null ? issueId : new File(document.getDocumentPath()).getName();
        document._titleId = getIntent().getStringExtra(EXTRA_TITLE_ID);
        document._annotationsManager = new AnnotationsManager(this, document._issueId);
        document._readerSettings = new ReaderSettings(this);
        // Built after the document's fields are filled, since the page view receives the document
        // with them.
        _readerView = new ReaderView(this, document);
        _readerView.getGlobalListener().addOnGoToPageInArticleListener(this);
        _overlayView = new OverlayView(this, OverlayView.defaultFactories);
        // The glasspane takes the readers through getReaders, which reads through _readerView, so
        // it must come after that field is set.
        _glasspane = new Glasspane(this, document.getDocumentPath(), document, getReaders(), _readerView, Glasspane.defaultBars);
        FrameLayout root = new FrameLayout(this);
        root.addView(_readerView);
        // Children stack in the order they are added: pages, then the reflow when present, then
        // overlay and glasspane, so the reflow covers the pages but not the bookmark buttons or
        // the toolbar.
        if (ReflowNextgenUtil.hasReflowNextGen(document.getReaders())) {
            openReflowNextgen(root);
        }
        root.addView(_overlayView);
        root.addView(_glasspane);
        setContentView(root);
        // Annotations load after the views are attached and before the first move to a location.
        document.getAnnotationsManager().load();
        ReaderLocation location = (ReaderLocation) getIntent().getSerializableExtra(EXTRA_READER_LOCATION);
        _readerView.goToLocation(location != null ? location : new PagePositionLocation(0, 0, 0), false);
        // When the requested location left no current page, the first page is shown instead.
        if (_readerView.getCurrentPage() == null) {
            _readerView.goToLocation(new PagePositionLocation(0, 0, 0), false);
        }
        _glasspane.setReaderUIVisibility(true);
    }

    public ReaderView getReaderView() {
        return _readerView;
    }

    public Glasspane getGlasspane() {
        return _glasspane;
    }

    /**
     * Valid only after open, as it reads through _readerView.
     */
    public List<Reader> getReaders() {
        return _readerView.getAVEDocument().getReaders();
    }

    /**
     * Hosts the document's web reflow (its folder is named as the webReflow reader) on the local web
     * server, shown over the pages when an article of it is asked for.
     */
    private void openReflowNextgen(FrameLayout root) {
        ReflowNextGenServiceImpl service = ReflowNextGenServiceImpl.getInstance(getApplicationContext());
        // The folder served is the document folder joined with the web reflow reader's id: a
        // document in folder doc with reader id wr gives doc/wr.
        service.addReflowPath(new File(_readerView.getAVEDocument().getDocumentPath(), ReflowNextgenUtil.getWebReflowReader(getReaders()).getId()).getPath());
        service.initReflowNextgenService();
        _reflowLayout = new ReflowNextGenLayout(this);
        _reflowLayout.addReflowNextGenLayoutListener(this);
        _reflowLayout.setVisibility(View.GONE);
        root.addView(_reflowLayout);
        // Registered so dispatched OnGoToReflowListener calls reach this activity; onDestroy
        // removes it.
        DispatchListenersManager.getInstance().addListener(OnGoToReflowListener.class, this);
    }

    @Override
    public void goToReflow(Point tapPoint) {
        // The tap point is not used here.
        _reflowLayout.setVisibility(View.VISIBLE);
        _reflowLayout.showContent(true, false);
    }

    /**
     * Leaves the reflow for the page its article is linked to.
     */
    @Override
    public void goToPdf(String articleNumber, Point position) {
        // The reflow is hidden even when the article has no linked page, leaving the page view
        // where it was.
        String path = ReflowNextgenUtil.getLocation(getReaders(), articleNumber);
        if (path != null) {
            PagePositionLocation location = new PagePositionLocation(0);
            location.setLocation(path);
            _readerView.goToLocation(location, true);
        }
        _reflowLayout.setVisibility(View.GONE);
    }

    /**
     * Visibility is the only reflow state kept: it is shown in goToReflow and hidden in goToPdf.
     */
    public boolean isInReflowNextgen() {
        return _reflowLayout != null && _reflowLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * This activity has no old-generation reflow, so this is always false and getReflowController
     * always returns null.
     */
    public boolean isInReflowOldgen() {
        return false;
    }

    public ReflowController getReflowController() {
        return null;
    }

    public INavigationManager getGuidedNavigationManager() {
        return _guidedNavigationManager;
    }

    @Override
    public void onBrowseBarArticleSelected(int article) {
        _readerView.goToLocation(new PagePositionLocation(article, 0, 0), true);
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer sender, int articleNumber, int pageNumber) {
        // Each page change moves the glasspane bars to the new position and prepares the menu
        // again, so items that depend on the page are refreshed.
        _glasspane.dispatchNewDocumentPosition(articleNumber, pageNumber);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Before open has run there is no glasspane, and returning false keeps the menu from being
        // shown.
        Glasspane.ToolbarController toolbar = _glasspane == null ? null : _glasspane.getToolbarController();
        return toolbar != null && toolbar.onActivityPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Glasspane.ToolbarController toolbar = _glasspane == null ? null : _glasspane.getToolbarController();
        // Items the toolbar does not handle fall through to the default handling.
        return (toolbar != null && toolbar.onActivityOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    /**
     * Runs a menu item's action: toggle the page's bookmark, list the bookmarks, search, contents,
     * list the reflow's articles of the page, cut a clip of the page.
     */
    public void onMenuAction(Toolbar toolbar, int type, List<AveActionDescription> aveActions) {
        if (type == ACTION_BOOKMARK) {
            // Toggles the bookmark of the current page, using its display caption and metadata
            // built from the page view.
            _readerView.getAVEDocument().getAnnotationsManager().toggleBookmark(_readerView.getCurrentPageReference(),
                    SpreadHelper.getPageCaptionForDisplay(_readerView.getCurrentLayoutContainer().getPageModel()), AnnotationsUtils.createMetadata(_readerView));
            // Prepares the menu again so it reflects the toggled bookmark.
            supportInvalidateOptionsMenu();
        } else if (type == ACTION_BOOKMARKS) {
            _glasspane.requestToggleFeatureWithAnimation(AnnotationBar.FEATURE_CODE, null);
        } else if (type == ACTION_SEARCH) {
            final EditText text = new EditText(this);
            // Prefilled with the last searched text held by ZaveIndex.
            text.setText(ZaveIndex.getSearchedText());
            new AlertDialog.Builder(this).setTitle(R.string.afdpreader_menu_item_3).setView(text)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The trimmed text is searched; an empty entry does nothing, as search
                            // returns at once.
                            search(text.getText().toString().trim());
                        }
                    }).show();
        } else if (type == ACTION_TOC) {
            List<String> titles = new ArrayList<>();
            List<ReaderLocation> locations = new ArrayList<>();
            // Only the top level of the contents is listed; titles and locations are filled in
            // step, so a picked index maps to its location.
            for (TocItem item : _readerView.getAVEDocument().getTocContent().getChildren()) {
                titles.add(item._title);
                locations.add(item._location);
            }
            showLocations(R.string.afdpreader_menu_item_20, titles, locations);
        } else if (type == ACTION_REFLOW) {
            _glasspane.requestToggleFeatureWithAnimation(7, null); // the ReflowNextGenBar
        } else if (type == ACTION_CLIPPING) {
            // The page view is handed over through ActivityExtraReference, keyed by the clipping
            // activity's class, since a view cannot travel in an intent; the intent is limited to
            // this app's package.
            ActivityExtraReference.getInstance().putExtras(ClippingToolActivity.class, _readerView);
            startActivity(new Intent(ClippingToolActivity.ACTION_CLIPPING).setPackage(getPackageName()));
        }
    }

    /**
     * Searches the document (indexing it first when the shared index lacks it) off the UI thread,
     * then lists the pages found.
     */
    private void search(final String text) {
        if (text.isEmpty()) {
            return;
        }
        // Read on the UI thread before the worker starts, so the thread only touches the document
        // object.
        final AVEDocument document = _readerView.getAVEDocument();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZaveIndex index = new ZaveIndex(ReaderActivity.this, document);
                index.open();
                if (!index.isAlreadyIndexed()) {
                    index.indexIssue();
                }
                final List<SearchResult> results = index.search(text, null);
                // Closed on the worker before the results go back to the UI thread.
                index.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have closed while searching; no dialog is shown then.
                        if (isFinishing()) {
                            return;
                        }
                        List<String> labels = new ArrayList<>();
                        List<ReaderLocation> locations = new ArrayList<>();
                        for (SearchResult result : results) {
                            // Each label is the localized page name followed by a colon and the
                            // snippet.
                            labels.add(getString(R.string.afdpreader_page, result.getPageName()) + ": " + result.getSnippet());
                            locations.add(result.getLocation());
                        }
                        showLocations(R.string.afdpreader_menu_item_3, labels, locations);
                    }
                });
            }
        }, "ReaderSearch").start();
    }

    private void showLocations(int title, List<String> labels, final List<ReaderLocation> locations) {
        // Both search results and contents end up here; an empty list gives a short toast instead
        // of an empty dialog.
        if (labels.isEmpty()) {
            Toast.makeText(this, R.string.afdpreader_nothing_found, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle(title).setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row, and it matches the same index in locations because both
                // lists were filled together.
                _readerView.goToLocation(locations.get(which), true);
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        // Null when parsing failed or the screen closed before open ran; the glasspane and overlay
        // were never built then.
        if (_readerView != null) {
            servicesNotifyFinish();
            _glasspane.dispatchCleanUp();
            _overlayView.dispatchFinish();
        }
        // Set only when the document had a web reflow; this releases the layout, the shared
        // service and the listener registration made in openReflowNextgen.
        if (_reflowLayout != null) {
            _reflowLayout.release();
            ReflowNextGenServiceImpl.getInstance().release();
            DispatchListenersManager.getInstance().removeListener(OnGoToReflowListener.class, this);
        }
        // Skipped when the activity is destroyed for a configuration change, so listeners hear
        // only of real closes.
        if (isFinishing()) {
            // Told to the app, which synchronizes the annotations (AnnotationsController)
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderFinish>(OnReaderFinish.class) {
                @Override
                public void dispatch(OnReaderFinish listener) {
                    listener.onReaderFinish(getIntent());
                }
            });
        }
        super.onDestroy();
    }
}
