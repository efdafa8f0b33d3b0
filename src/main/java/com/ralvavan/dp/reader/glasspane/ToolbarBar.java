/*
 * Builds the reader's top or bottom toolbar, installs its support Toolbar as the activity's action
 * bar, and fills the options menu from the glasspane's menu bar description. initView must run
 * first, because it stores weak references to the document, readers, context and reader view, and
 * creates the single ToolbarView that the other methods use. onActivityPrepareOptionsMenu rebuilds
 * the menu on each call and uses each shown item's index in the description as its menu ID.
 * onActivityOptionsItemSelected maps that ID back to the description item and passes its type and
 * actions to ReaderActivity.onMenuAction. The back arrow, the overflow button, resource icons and
 * the title are all tinted with one vibrant color derived from the menu bar's background color.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.reflownextgen.util.ReflowNextgenUtil;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.graphics.drawable.RotateDrawableCompat;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;

import java.lang.ref.WeakReference;
import java.util.List;

public class ToolbarBar extends Glasspane.ToolbarController {

    /**
     * Held weakly, so get() can return null once the referent is collected; the document, reader
     * view and context are all assigned in initView.
     */
    protected WeakReference<AVEDocument> _doc;
    protected WeakReference<ReaderView> _readerView;
    /**
     * Assigned only when initView receives a non-null list, so it can stay null;
     * createMenuItemReflowNextgen checks both this field and its referent.
     */
    protected WeakReference<List<Reader>> _readers;
    private WeakReference<Context> _ctx;
    /**
     * Created once by initView; every later initView call returns this same instance.
     */
    private ToolbarView _view = null;
    /**
     * The listener still waiting for the overflow button to appear; it is replaced on each
     * setOverflowButtonColor call and cleared once the button is found.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _overflowLayoutListener = null;

    public ToolbarBar(@NonNull final Glasspane glasspane) {
        super(glasspane);
    }

    @Override
    public void onNewDocumentPosition(final int numArticle, final int numPage) {
        // The article index selects the article from the document's article list, and its title
        // becomes the toolbar subtitle; an empty title passes null, which removes the subtitle.
        super.onNewDocumentPosition(numArticle, numPage);
        String articleTitle = ((Article) _doc.get().getArticles().get(numArticle)).getTitle();
        _view._toolbar.setSubtitle(TextUtils.isEmpty(articleTitle) ? null : articleTitle);
    }

    @Override
    public @NonNull View initView(@NonNull final Context ctx, @Nullable final String initialDocument,
            @NonNull final AVEDocument doc, final List<Reader> readers, @NonNull final ReaderView readerView) {
        // A repeated call ignores its new arguments and returns the view built the first time.
        if (_view != null)
            return _view;
        else {
            // menu bar position 1: toolbar docked at the top
            boolean top = getGlasspane().getMenuBarDescription() == null
                    || getGlasspane().getMenuBarDescription().getPosition() == 1;
            // browse bar position 0: browse bar docked at the bottom
            boolean bottom = getGlasspane().getBrowseBarDescription() == null
                    || getGlasspane().getBrowseBarDescription().getPosition() == 0;
            _doc = new WeakReference<AVEDocument>(doc);
            if (readers != null) {
                _readers = new WeakReference<List<Reader>>(readers);
            }
            _ctx = new WeakReference<Context>(ctx);
            _readerView = new WeakReference<ReaderView>(readerView);
            // The browse-bar flag is passed as attachedTo_aquaBrowlet, and a missing menu or
            // browse bar description counts as top or bottom docking respectively.
            _view = new ToolbarView(ctx, doc.getDocTitle(), doc.getMenuBar(), bottom);
            GlasspaneLayout.LayoutParams.Position dockingPosition = top ? GlasspaneLayout.LayoutParams.Position.TOP
                    : GlasspaneLayout.LayoutParams.Position.BOTTOM;
            GlasspaneLayout.LayoutParams params = new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, dockingPosition);

            final int shadowSize = Pixels.convertDipsToPixels(5);
            // A 5 dp shadow is requested only when the toolbar sits at the top and the browse bar
            // at the bottom.
            if (top && bottom) {
                params._shadowSize = shadowSize;
            }
            _view.setLayoutParams(params);
            return _view;
        }
    }

    @Override
    public @NonNull View getView() {
        return _view;
    }

    @Override
    public void onFadeIn(final boolean in) {
        // No behavior beyond the superclass; the fade is handled entirely there.
        super.onFadeIn(in);

    }

    private boolean isCurrentPageBookmarked() {
        final ReaderView readerView = _readerView.get();
        final AVEDocument doc = _doc.get();
        if (readerView == null || doc == null) {
            return false;
        } else {
            int pageIndex = 0;
            // Falls back to page index 0 when no layout container is present, then asks the
            // annotations manager for a bookmark on the spread reference at that index; it returns
            // false if either weak reference has been cleared.
            if (readerView.getCurrentLayoutContainer() != null) {
                pageIndex = readerView.getCurrentLayoutContainer().getCurrentPageIndex();
            }
            return doc.getAnnotationsManager().getBookmark(readerView.getSpreadReference(pageIndex)) != null;
        }
    }

    /**
     * Tints the home-as-up arrow of the support action bar with newColor.
     */
    private void setUpHomeButtonColor(final int newColor) {
        Drawable upArrow = _view.getResources().getDrawable(R.drawable.abc_ic_ab_back_material);

        if (upArrow != null) {
            // SRC_ATOP keeps the arrow's shape and alpha but replaces its color; the context cast
            // holds because ToolbarView's toolbar refuses any non-AppCompatActivity context.
            upArrow.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
            ActionBar actionbar = ((AppCompatActivity) _view.getContext()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Recursively looks for the overflow menu button inside viewGroup and applies colorFilter to it.
     * Returns true once the button has been found.
     */
    private static boolean findOverFlowButton(final ViewGroup viewGroup, final PorterDuffColorFilter colorFilter) {
        // Depth-first search over children from last to first; the button is matched by its
        // runtime class name because it is a nested class of the support library's
        // ActionMenuPresenter, and the first match stops the whole search.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            final View v = viewGroup.getChildAt(i);
            if (v.getClass().getName().equals("android.support.v7.widget.ActionMenuPresenter$OverflowMenuButton")) {
                ((AppCompatImageView) v).setColorFilter(colorFilter);
                return true;
            }
            if (v instanceof ViewGroup) {
                if (findOverFlowButton((ViewGroup) v, colorFilter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies colorFilter to the overflow button of activity as soon as it appears in the layout.
     */
    private void setOverflowButtonColor(final Activity activity, final PorterDuffColorFilter colorFilter) {
        // The overflow button may not be in the hierarchy yet when the menu is prepared, so a
        // global layout listener retries on each layout pass until the button is found; removing
        // any earlier pending listener first keeps only one registered.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (_overflowLayoutListener != null) {
            removeOnGlobalLayoutListener(decorView, _overflowLayoutListener);
        }
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        _overflowLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (findOverFlowButton((ViewGroup) activity.getWindow().getDecorView(), colorFilter)) {
                    removeOnGlobalLayoutListener(decorView, this);
                    // Clears the field only if no newer listener has replaced this one in the
                    // meantime, so a later registration is not lost.
                    if (_overflowLayoutListener == this) {
                        _overflowLayoutListener = null;
                    }
                }
            }
        };
        viewTreeObserver.addOnGlobalLayoutListener(_overflowLayoutListener);
    }

    private void removeOnGlobalLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists; later levels
        // use removeOnGlobalLayoutListener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public boolean onActivityPrepareOptionsMenu(@NonNull final Menu menu) {
        // The menu is cleared and rebuilt on every prepare, so bookmark icons and the reflow
        // article count reflect the current page.
        menu.clear();
        final MenuBarDescription desc = getGlasspane()._menuBarDescription;
        final ReaderActivity activity = (ReaderActivity) _ctx.get();
        final Resources res = activity.getResources();

        final int vibrantColorFromBackground = AQColorUtils.getVibrantColorFromBackground(desc.getBackgroundColor());

        // A null result means no filtering; when non-null, only item types found in it are shown,
        // each replaced by its wanted description.
        final MenuBarDescription menuBarDescriptionWanted = getMenuBarWanted();

        //Manage back button color
        setUpHomeButtonColor(vibrantColorFromBackground);

        //Manage more vert button color
        setOverflowButtonColor((AppCompatActivity) _view.getContext(),
                new PorterDuffColorFilter(vibrantColorFromBackground, PorterDuff.Mode.SRC_ATOP));

        // The menu item ID is the index i into desc's items; onActivityOptionsItemSelected relies
        // on that index, so the dispatched type and actions come from desc's item even when a
        // wanted description supplied the title and icon.
        for (int i = 0; i < desc.getItems().size(); i++) {
            MenuBarItemDescription item = (MenuBarItemDescription) desc.getItems().get(i);
            MenuBarItemDescription itemWanted = null;
            // Types 0, 1, 8 and 9 are never added, and the table of contents item is skipped when
            // the document has no TOC or its TOC has no children.
            switch (item.getType()) {
                case 0:
                case 1:
                case 8:
                case 9:
                    continue;
                case ReaderActivity.ACTION_TOC:
                    // only shown when the document has a non-empty table of contents
                    if (_doc.get().getTocContent() == null || _doc.get().getTocContent().getChildren().isEmpty())
                        continue;
            }

            if (menuBarDescriptionWanted != null) { //get wanted description
                itemWanted = menuBarDescriptionWanted.getItem(item.getType());
            }

            // Example: with a wanted description lacking this type the item is dropped, and with
            // no wanted description the current item is added as it is.
            if (menuBarDescriptionWanted == null || itemWanted != null) { //fall back on current description
                //Add item to the menu
                item = itemWanted != null ? itemWanted : item;
                String title = item.getTitleOrDefault(activity);
                if (ReaderEngineConstants.DEBUG_MODE && TextUtils.isEmpty(title)) {
                    Log.e("ReaderActivity", "Menu item description for item of type " + item.getType()
                            + " don't have a text defined");
                }
                MenuItem added = menu.add(item.getGroupID(), i, item.getOrder(), title);

                // Type 30 gets a custom action view showing an article count instead of an icon;
                // every other type goes through the drawable path.
                if (30 == item.getType()) {
                    createMenuItemReflowNextgen(added);
                } else {
                    createMenuItemWithDrawable(activity, res, vibrantColorFromBackground, item, added);
                }
                added.setShowAsAction(item.getShowAsActionPolicy());
            }
        }

        if (ReaderConstants.DEBUG_BAR) {
            // The debug entry uses menu ID -1 and type -1337; onActivityOptionsItemSelected maps
            // ID -1 back to action -1337.
            MenuBarItemDescription debugDesc = new MenuBarItemDescription();
            debugDesc.setType(-1337);
            MenuItem debug = menu.add(debugDesc.getGroupID(), -1, debugDesc.getOrder(),
                    debugDesc.getTitleOrDefault(activity));
            Drawable debugIcon;
            // The theme-aware getDrawable overload exists only from Lollipop on, hence the version
            // split repeated throughout this class.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                debugIcon = res.getDrawable(R.drawable.ic_bug_report_white_24dp);
            } else {
                debugIcon = res.getDrawable(R.drawable.ic_bug_report_white_24dp, activity.getTheme());
            }
            DrawableCompat.setTint(debugIcon, vibrantColorFromBackground);
            debug.setIcon(debugIcon);
            debug.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    /**
     * This method will create a Menu Item with a drawable that will be tinted dynamically based on vibrantColorFromBackground
     */
    private void createMenuItemWithDrawable(final ReaderActivity activity, final Resources res,
            final int vibrantColorFromBackground, final MenuBarItemDescription item, final MenuItem added) {

        // A resource ID of -1 means no built-in icon, and an image file path takes precedence over
        // the resource.
        int defaultResID = item.getMaterialResID();
        final boolean isCurrentPageBookmarked = isCurrentPageBookmarked();
        if (!TextUtils.isEmpty(item.getImageFilePath())) { //Can be an image file
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding treats the file as 160 dpi and scales it to the device density; for
                // example, a 24 px image becomes 72 px on a 480 dpi screen.
                options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
                options.inScaled = true;
                String imageFilePath = item.getImageFilePath();
                // The bookmark item switches to its selected image when the current page is
                // bookmarked and that image path is set; file images are not tinted.
                if (item.getType() == ReaderActivity.ACTION_BOOKMARK && isCurrentPageBookmarked
                        && !TextUtils.isEmpty(item.getSelectImageFilePath())) {
                    imageFilePath = item.getSelectImageFilePath();
                }
                final BitmapDrawable toolbarIconDrawable = new BitmapDrawable(res,
                        BitmapFactory.decodeFile(imageFilePath, options));
                added.setIcon(toolbarIconDrawable);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else if (defaultResID != -1) { //Can be a resource ID
            Drawable materialIcon = null;

            if (item.getType() == ReaderActivity.ACTION_BOOKMARK) {
                // Filled bookmark icon when the current page is bookmarked, outline icon
                // otherwise.
                final int bookmarkDrawableID = isCurrentPageBookmarked ? R.drawable.ic_bookmark_white_24dp
                        : R.drawable.ic_bookmark_border_white_24dp;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    materialIcon = res.getDrawable(bookmarkDrawableID);
                } else {
                    materialIcon = res.getDrawable(bookmarkDrawableID, activity.getTheme());
                }
            } else if (item.getType() == 7 && _doc.get().isRightToLeftMode()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    materialIcon = res.getDrawable(defaultResID);
                } else {
                    materialIcon = res.getDrawable(defaultResID, activity.getTheme());
                }
                materialIcon = new RotateDrawableCompat(materialIcon, 180.0f);
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    materialIcon = res.getDrawable(defaultResID);
                } else {
                    materialIcon = res.getDrawable(defaultResID, activity.getTheme());
                }
            }

            // Before Lollipop the drawable is wrapped by DrawableCompat so tinting works; from
            // Lollipop on, Drawable.setTint is available directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                materialIcon = DrawableCompat.wrap(materialIcon);
                DrawableCompat.setTint(materialIcon, vibrantColorFromBackground);
            } else {
                materialIcon.setTint(vibrantColorFromBackground);
            }

            added.setIcon(materialIcon);
        }
    }

    /**
     * This method will customise the Menu item to display the a custom view for reflow nextgen counting article
     */
    private void createMenuItemReflowNextgen(MenuItem added) {
        // An action view takes over the item's display, so a click listener forwards taps to
        // onOptionsItemSelected with this same item to keep the normal dispatch path.
        added.setActionView(R.layout.afdpreader_reflow_nextgen_menu_item_layout);
        FrameLayout reflowNextgenMenuItemLayout = (FrameLayout) added.getActionView();
        reflowNextgenMenuItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderActivity activity = (ReaderActivity) _ctx.get();
                activity.onOptionsItemSelected(added);
            }
        });
        ReaderView readerView = _readerView.get();
        if (readerView != null) {
            TextView reflowNextgenMenuItemTv = (TextView) reflowNextgenMenuItemLayout
                    .findViewById(R.id.reflownextgen_menu_item_tv);
            PagePositionLocation pagePositionLocation = readerView.getProbableCurrentLocation();
            // The count stays 0 when there is no current page or no readers list.
            int articleNumberCount = 0;
            Page currentPage = readerView.getCurrentPage();
            final List<Reader> readers = _readers != null ? _readers.get() : null;

            if (currentPage != null && readers != null) {
                // For a spread, the location's page number is set to each page's index in the
                // spread and the counts are summed; for example, pages with 3 and 2 articles show
                // "5".
                if (currentPage instanceof Spread) {
                    Spread spread = (Spread) currentPage;
                    for (Page page : spread.getPages()) {
                        pagePositionLocation.setNumPage(page.getIndexInSpread());
                        articleNumberCount += ReflowNextgenUtil.getArticleNumbersCount(readers,
                                pagePositionLocation.getPath());
                    }
                } else {
                    articleNumberCount = ReflowNextgenUtil.getArticleNumbersCount(readers,
                            pagePositionLocation.getPath());
                }
            }
            reflowNextgenMenuItemTv.setText(String.valueOf(articleNumberCount));
        }
    }

    /**
     * Hook for callers that want a filtered or replacement menu bar; this class supplies none.
     */
    protected MenuBarDescription getMenuBarWanted() {
        return null;
    }

    @Override
    public boolean onActivityOptionsItemSelected(@NonNull final MenuItem item) {
        final ReaderActivity activity = (ReaderActivity) _ctx.get();
        // The home-as-up arrow finishes the activity, and ID -1 is the debug item; any other ID is
        // an index into the menu bar description's items.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        } else if (item.getItemId() == -1) { //Debug item
            activity.onMenuAction(_view._toolbar, -1337, null);
            return true;
        }

        //Get Item from _menuBarDescription
        final MenuBarItemDescription afItem = (MenuBarItemDescription) getGlasspane()._menuBarDescription.getItems()
                .get(item.getItemId());
        // A missing description is logged and reported as unhandled by returning false.
        if (afItem == null) {
            Log.e("ToolbarBar", "Can't get MenuBarItemDescription for id " + item.getItemId());
            return false;
        }

        activity.onMenuAction(_view._toolbar, afItem.getType(), afItem.getAveActions());
        return true;
    }

    /**
     * Vertical layout holding the toolbar and, when the toolbar sits at the top above a bottom
     * browse bar, a thin shadow strip below it.
     */
    class ToolbarView extends LinearLayout {
        Toolbar _toolbar;

        @SuppressWarnings("ConstantConditions")
        public ToolbarView(final Context context, final String title, final MenuBarDescription mMenuBarDescription,
                final boolean attachedTo_aquaBrowlet) {
            super(context);
            setOrientation(VERTICAL);
            // The anonymous Toolbar's initializer installs it as the support action bar with
            // home-as-up enabled, which produces the android.R.id.home selections handled above; a
            // context that is not an AppCompatActivity throws.
            addView(_toolbar = new Toolbar(context) {
                {
                    if (!(context instanceof AppCompatActivity)) {
                        throw new RuntimeException(
                                "Glasspane weren't initialized for a AppCompatActivity, you need some new mechanics to setSupportActionBar somewhere else.");
                    }
                    ((AppCompatActivity) context).setSupportActionBar(this);
                    ((AppCompatActivity) context).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    setTitle(title);
                }
            });

            // true when the menu bar sits on the same side as the browse bar
            boolean dockedTo_aquaBrowlet = (mMenuBarDescription.getPosition() == 0 && attachedTo_aquaBrowlet)
                    || (mMenuBarDescription.getPosition() == 1 && !attachedTo_aquaBrowlet);
            // The alpha of getColor is stripped so fixed alphas can be OR-ed in; for example,
            // 0xFF336699 becomes 0x00336699 and starts the gradient at 0x6C336699.
            final int rgb = mMenuBarDescription.getColor() & 0x00FFFFFF;
            if (mMenuBarDescription.isTranslucent() && !dockedTo_aquaBrowlet) {
                int startColor = rgb | 0x6C000000; // ~42% opacity
                int endColor = rgb | 0xB4000000; // ~71% opacity

                boolean isAtTop = mMenuBarDescription.getPosition() == 1;

                // At the top the gradient runs bottom to top, so the more opaque end sits on the
                // screen edge; at the bottom it runs top to bottom.
                final GradientDrawable grad = new GradientDrawable(
                        isAtTop ? GradientDrawable.Orientation.BOTTOM_TOP : GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] { startColor, endColor });
                AQViewUtils.setBackgroundDrawable(_toolbar, grad);
            } else if (mMenuBarDescription.isTranslucent()) {
                final int controllerViewColor = rgb | 0xB4000000;
                _toolbar.setBackgroundColor(controllerViewColor);
            } else {
                // Opaque bars use getBackgroundColor rather than the getColor value used by the
                // translucent branches.
                _toolbar.setBackgroundColor(mMenuBarDescription.getBackgroundColor());
            }

            //Add shadow if wanted
            if (mMenuBarDescription.getPosition() == 1 && attachedTo_aquaBrowlet) {
                // A 5 dp strip fading from black at alpha 0x44 for translucent bars, or 0xAA for
                // opaque ones, to transparent.
                final int px = Pixels.convertDipsToPixels(5);
                addView(new ImageView(context) {
                    {
                        setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                                mMenuBarDescription.isTranslucent() ? 0x44000000 : 0xAA000000, 0x00000000 }));
                        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, px));
                    }
                });
            }

            final int vibrantColorFromBackground = AQColorUtils
                    .getVibrantColorFromBackground(mMenuBarDescription.getBackgroundColor());

            _toolbar.setTitleTextColor(vibrantColorFromBackground);
            // The subtitle uses the title's vibrant color with its luminosity scaled by 0.6.
            _toolbar.setSubtitleTextColor(AQColorUtils.scaleLuminosity(vibrantColorFromBackground, 0.6f));
        }

        @Override
        public void setVisibility(final int visibility) {
            final AVEDocument doc = _doc.get();
            // When the document's menu bar is disabled, any requested visibility becomes GONE; if
            // the document has been collected, the request passes through unchanged.
            if (null == doc || doc.getMenuBar().isEnable()) {
                super.setVisibility(visibility);
            } else {
                super.setVisibility(GONE);
            }
        }
    }
}
