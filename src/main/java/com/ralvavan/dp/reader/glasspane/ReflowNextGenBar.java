/*
 * Shows a sliding panel that lists the articles on the current page or spread and opens a tapped
 * article in reflow. The constructor registers the bar for page-visibility events, and cleanUp
 * removes that registration. initView builds the panel, the article adapter and a controller over
 * the readers. Position changes and page-visibility events both go through refreshArticleList,
 * which turns the displayed pages into ArticleLocations and asks the controller for articles. The
 * result comes back through articlesLoaded into the adapter. Each article is given this bar as its
 * listener, so a tap lands in onArticleClicked, which launches reflow, broadcasts the tap point
 * and toggles the glasspane.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnGoToReflowListener;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextgenArticleCellViewAdapter;
import com.ralvavan.dp.reader.reflownextgen.controller.ReflowNextGenBarControllerImpl;
import com.ralvavan.dp.reader.reflownextgen.controller.ReflowNextGenBarControllerInterface;
import com.ralvavan.dp.reader.reflownextgen.controller.ReflowNextGenBarControllerListener;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowNextgenArticleDTO;
import com.ralvavan.dp.reader.reflownextgen.listener.ReflowNextgenArticleListener;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reflow NG : The form to display the different articles (displayed on the glasspane)
 */
public class ReflowNextGenBar extends Glasspane.GlasspaneBar implements ReflowNextGenBarControllerListener, ReflowNextgenArticleListener, OnPageVisibleListener.Consolidator {

    // ------------------
    // Views
    // ------------------

    private SlidingView _view;


    // --------------------
    // Adapters
    // --------------------
    private ReflowNextgenArticleCellViewAdapter _reflowNextgenArticleCellViewAdapter;

    // ------------
    // Controller
    // ------------

    private ReflowNextGenBarControllerInterface _reflowNextGenBarController;

    // ----------
    // Others
    // ----------

    private Context _context;
    /**
     * Used by the refresh paths to read the current page and position; null until initView, so
     * those paths fail if they run earlier.
     */
    private ReaderView _readerView;

    // ------------
    // Constructors
    // ------------

    public ReflowNextGenBar(@NonNull Glasspane parent) {
        super(parent, 7, 0);
        // Registers for page-visibility events as soon as the bar exists; cleanUp must run to
        // remove this registration.
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.Consolidator.class, this);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull final ReaderView readerView){
        // Built once; the controller and readers captured here stay fixed for later calls.
        if (_view == null){

            _context = context;
            _readerView = readerView;
            // The controller is built here, before any refresh, because refreshArticleList and
            // onArticleClicked call it.
            _reflowNextGenBarController = new ReflowNextGenBarControllerImpl(readers);

            _view = new SlidingView(context){

                {
                    setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                    // Pins the slider's content to at least the glasspane's minimum panel size
                    // before the content view is attached.
                    setSlidingSide(5);

                    //set minimum width of the slider view

                    setContentViewMinimumWidth(ReflowNextGenBar.this.getGlasspane().getMinSlidingPanelSize());
                    // createAnnotationView reads _context, so _context must be assigned above
                    // before this initializer runs.
                    setContentView(ReflowNextGenBar.this.createAnnotationView(getContext(), this));
                }
            };
        }
        return _view;
    }

    private View createAnnotationView(Context context, ViewGroup parent)
    {
        // Inflated against the sliding view for its layout params, but not attached;
        // setContentView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.afdpreader_reflow_nextgen_bar, parent, false);
        AQViewUtils.setBackgroundDrawable(view, getGlasspane().getContentPanelBackground());

        RecyclerView articlesRecyclerView = (RecyclerView)view.findViewById(R.id.article_list);
        articlesRecyclerView.setLayoutManager(new LinearLayoutManager(_context));
        // Assigned here as a side effect; articlesLoaded relies on this field being set.
        _reflowNextgenArticleCellViewAdapter = new ReflowNextgenArticleCellViewAdapter(context);
        articlesRecyclerView.setAdapter(_reflowNextgenArticleCellViewAdapter);

        return view;
    }

    // ------------
    // Public Getters and Setters
    // ------------

    @Override
    @NonNull
    public View getView()
    {
        return _view;
    }


    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object param)
    {
        super.setFeatureState(visible, withAnimation, param);
        // Opens or closes the slider to match the feature state; needs initView first.
        _view.setState(visible, withAnimation);
    }

    @Override
    public void onNewDocumentPosition(int section, int spread)
    {
        super.onNewDocumentPosition(section, spread);
        // Takes the page index from the current layout container, whereas the page-visible event
        // below supplies it directly.
        refreshArticleList(section, spread,_readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
    }

    @Override
    public void onPagePositionLocationSpreadEvent(LayoutContainer sender, int indexPage)
    {
        // Section and spread come from the view's probable location, not the event sender.
        PagePositionLocation pagePositionLocation = _readerView.getProbableCurrentLocation();
        refreshArticleList(pagePositionLocation.getNumSection(), pagePositionLocation.getNumSpread(), indexPage);
    }

    /**
     * refresh the list based on the current display (simple page, spread mono article or spread multi-article)
     */
    private void refreshArticleList(int section, int spread, int currentSpreadIndex){

        //building the list of locations in the page or spread
        List<ArticleLocation> locationList = new ArrayList<>();
        Page currentPage = _readerView.getCurrentPage();
        if (currentPage != null){
            // On a spread there is one location per page, each using that page's own index in the
            // spread, and currentSpreadIndex is ignored. For example, section 3, spread 5 with two
            // pages gives (3,5,first page index) and (3,5,second page index).
            if (currentPage instanceof Spread){
                Spread currentSpread = (Spread) currentPage;
                for (Page p : currentSpread.getPages()){
                    ArticleLocation articleLocation = new ArticleLocation(4);
                    articleLocation.setNumSection(section);
                    articleLocation.setNumSpread(spread);
                    articleLocation.setNumPage(p.getIndexInSpread());
                    locationList.add(articleLocation);
                }
            } else {
                ArticleLocation articleLocation = new ArticleLocation(4);
                articleLocation.setNumSection(section);
                articleLocation.setNumSpread(spread);
                articleLocation.setNumPage(currentSpreadIndex);
                locationList.add(articleLocation);
            }

        }

        // Runs even when there is no current page, so the controller then receives an empty list;
        // this bar is the listener that receives the result.
        _reflowNextGenBarController.getArticles(locationList, this);
    }

    @Override
    public boolean getBarState() {
        // isShown is true only when the panel and all its ancestors are visible.
        return _view.isShown();
    }

    @Override
    public void articlesLoaded(List<ReflowNextgenArticleDTO> articles) {

        // A null list skips listener wiring but is still handed to the adapter.
        if (articles != null) {
            for(ReflowNextgenArticleDTO article : articles) {
                article.setListener(this);
            }
        }
        _reflowNextgenArticleCellViewAdapter.loadDatas(articles);
    }

    /**
     * Display the article in the reflowNextGen and close the menu
     */
    @Override
    public void onArticleClicked(ReflowNextgenArticleDTO article, Point tapPoint) {

        // Order matters: reflow is launched for the article first, then every registered
        // OnGoToReflowListener receives the tap point, and finally the glasspane is toggled to
        // close the menu.
        _reflowNextGenBarController.launchReflowArArticle(article.getArticleNumber());

        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGoToReflowListener>(OnGoToReflowListener.class) {
            @Override
            public void dispatch(OnGoToReflowListener listener) {
                listener.goToReflow(tapPoint);
            }
        });
        getGlasspane().toggleVisibilityWithAnimation();
    }

    @Override
    public void cleanUp()
    {
        super.cleanUp();
        // Pairs with the registration in the constructor so the dispatcher no longer calls this
        // bar.
        DispatchListenersManager.getInstance().removeListener(OnPageVisibleListener.Consolidator.class, this);
    }
}
