/*
 * Shows several search result sections in one grid, one after another, each occupying a block of
 * the shared dataset made of a header row, its content rows and a footer row. createEmptyCategory
 * must run once per section first, since it creates the bookkeeping and appends the empty block.
 * setDataset then finds a section by summing the row counts of the sections before it and replaces
 * its content rows, and resetDataset empties every block back to header and footer.
 * _categoriesAndItems and _sectionsToDisplay describe the layout of _dataset and are updated with
 * each change to it.
 */
package com.ralvavan.dp.kiosksearch.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kiosksearch.R;
import com.ralvavan.dp.kiosksearch.view.item.CategoryItemView;
import com.ralvavan.dp.kiosksearch.view.item.GlobalSearchItem;
import com.ralvavan.dp.kiosksearch.view.item.IssueItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionFooterItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionHeaderItemView;
import com.ralvavan.dp.kiosksearch.view.item.SectionSubHeaderItemView;
import com.ralvavan.dp.kiosksearch.view.item.TitleItemView;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSectionView extends FrameLayout implements StoreKitGenericItemInterface<Object> {
    /**
     * Row view types for the section header, footer and issue sub-header, kept apart from the
     * content types 2, 50, 51 and the no-content type 4.
     */
    public static final int SEARCH_CATEGORY_HEADER = 10;
    public static final int SEARCH_CATEGORY_FOOTER = 11;
    public static final int SEARCH_SUB_HEADER = 12;

    /**
     * Static, so every instance shares it; it stays 0 until some instance's first
     * createEmptyCategory computes it.
     */
    public static int COVER_HEIGHT = 0;

    protected StoreKitListBuilder<StoreKitItem> _builder;
    protected RecyclerView _recyclerView;
    protected List<StoreKitItem> _tmpDataset;
    protected List<StoreKitItem> _dataset;

    /**
     * Row count per section name including header and footer, so a Titles section with three
     * results holds 5.
     */
    private HashMap<String, Integer> _categoriesAndItems;
    /**
     * Section names in the order their blocks appear in _dataset; the position calculations walk
     * this list.
     */
    private List<String> _sectionsToDisplay;

    protected RecyclerView.Adapter _adapter;

    private String _query;

    public MultiSectionView(Context context) {
        super(context);
    }

    public MultiSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The list is built here, not in a constructor, so the adapter and dataset fields stay
        // null until the view has been inflated.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                return inflater.inflate(R.layout.view_generic_list, MultiSectionView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder viewHolder;

                        // These rows get views holding a reference back to this view; the numbers
                        // match the types set in transformToStoreKitItems.
                        if (viewType == 2) {
                            IssueItemView issueItem = new IssueItemView(getContext());
                            issueItem.setMultiSectionView(MultiSectionView.this);
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(issueItem);
                        } else if (viewType == 50) {
                            TitleItemView titleItem = new TitleItemView(getContext());
                            titleItem.setMultiSectionView(MultiSectionView.this);
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(titleItem);
                        } else if (viewType == 51) {
                            CategoryItemView categoryItem = new CategoryItemView(getContext());
                            categoryItem.setMultiSectionView(MultiSectionView.this);
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(categoryItem);
                        } else if (viewType == MultiSectionView.SEARCH_CATEGORY_HEADER) {
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionHeaderItemView(getContext()));
                        } else if (viewType == MultiSectionView.SEARCH_SUB_HEADER) {
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionSubHeaderItemView(getContext()));
                        } else if (viewType == MultiSectionView.SEARCH_CATEGORY_FOOTER) {
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new SectionFooterItemView(getContext()));
                        } else {
                            viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(new BaseListNoContentItemView(getContext()));
                        }

                        return viewHolder;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.search_grid_span));

                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Rows other than issues, titles and categories keep the full span count
                        // and fill a whole line; with a span count of 6 and an issue span of 2,
                        // three issues share a line.
                        int nbSpan = layoutManager.getSpanCount();
                        int viewType = _builder.getAdapter().getItemViewType(position);

                        boolean isIssue = viewType == 2;
                        boolean isTitle = viewType == 50;
                        boolean isCategory = viewType == 51;

                        if (isIssue) {
                            nbSpan = getResources().getInteger(R.integer.issue_grid_span);
                        } else if(isTitle) {
                            nbSpan = getResources().getInteger(R.integer.title_grid_span);
                        } else if(isCategory) {
                            nbSpan = getResources().getInteger(R.integer.category_grid_span);
                        }

                        return nbSpan;
                    }
                });

                return layoutManager;
            }
        });

        _adapter = _builder.getAdapter();
        _dataset = _builder.getDataset();

    }

    public void createEmptyCategory(String wantedSection) {

        // The first call creates the bookkeeping, so setDataset, resetDataset and
        // getNumberOfSection must not run before it.
        if (_categoriesAndItems == null) {
            _categoriesAndItems = new HashMap<>();
            _sectionsToDisplay = new ArrayList<>();
            // Both are integer divisions: a search span of 6 and a title span of 2 give nbSpan 3,
            // percent 33 then 13.2, and 13 is passed on; a title span above the search span makes
            // nbSpan 0 and the next division throws ArithmeticException.
            int nbSpan = getResources().getInteger(R.integer.search_grid_span) / getResources().getInteger(R.integer.title_grid_span);
            double percent = 100 / nbSpan;
            percent *= 0.4;
            COVER_HEIGHT = StoreKitViewUtil.getPercentScreen(getContext(), 10, (int) percent, 0);
        }

        // Blocks are appended in call order, so they follow _sectionsToDisplay while nothing else
        // is in the dataset; a name passed twice is listed twice but keeps one map entry.
        _sectionsToDisplay.add(wantedSection);

        // The header data starts as (-1, "") until updateHeader sets the count and name.
        _dataset.add(new StoreKitItem(null, new Pair(-1, ""), SEARCH_CATEGORY_HEADER));
        _dataset.add(new StoreKitItem(null, null, SEARCH_CATEGORY_FOOTER));

        int nbItems = 2; //header + footer

        _categoriesAndItems.put(wantedSection, nbItems);
    }

    public void resetDataset(){
        int minRange = 0;
        // minRange is each section's first content row: 1 for the first, then plus 2 to pass the
        // previous footer and this header, which holds because the previous block has just been
        // emptied. With blocks of 5 and 4 rows, three rows go from position 1, then two from
        // position 3.
        for (int i = 0; i < _sectionsToDisplay.size(); i++){
            if(i == 0){
                minRange = minRange + 1;
            } else {
                minRange = minRange + 2;
            }

            int lastNbOfItems = _categoriesAndItems.get(_sectionsToDisplay.get(i)) - 2;

            // Removed by position: rows of other sections may be equal to these (no-content rows).
            _dataset.subList(minRange, minRange + lastNbOfItems).clear();
            _adapter.notifyItemRangeRemoved(minRange, lastNbOfItems);

            _categoriesAndItems.put(_sectionsToDisplay.get(i), 2);
        }
    }

    public void setDataset(List<?> searchList, String sectionType, Map<String, String> titlesInfo, ConnectionError error) {
        int headerPosition = 0;
        int lastNbOfItems = 2;

        // Sums the row counts of earlier sections to reach this header: Categories at 2 rows and
        // Titles at 5 put the Issues header at 7. An unregistered sectionType leaves
        // headerPosition at the dataset's size, and the get in updateHeader throws
        // IndexOutOfBoundsException.
        for (String section : _sectionsToDisplay) {
            if (section.equals(sectionType)) {
                lastNbOfItems = _categoriesAndItems.get(section) - 2;
                break;
            }
            headerPosition += _categoriesAndItems.get(section);
        }

        if (searchList != null && searchList.size() > 0) {
            // The header shows the number of results; issue sections also get sub-header rows, so
            // their row count can be larger.
            updateHeader(headerPosition, searchList.size(), sectionType);

            List<StoreKitItem> storeKitItems = transformToStoreKitItems(sectionType, searchList, titlesInfo);

            simpleUpdateItems(storeKitItems, headerPosition + 1, lastNbOfItems, sectionType, error);

        } else {
            // Null and empty lists both give a header count of 0 and a single no-content row.
            updateHeader(headerPosition, 0, sectionType);
            simpleUpdateItems(null, headerPosition + 1, lastNbOfItems, sectionType, error);
        }
    }

    private List<StoreKitItem> transformToStoreKitItems(String sectionType, List<?> searchList, Map<String, String> titlesInfo) {
        List<StoreKitItem> storeKitItems = new ArrayList<>();

        // sectionType picks the cast and the view type; any other name yields an empty list.
        String categoryCard = "Categories";
        String titleCard = "Titles";
        String issueCard = "Issues";

        if (sectionType.equals(categoryCard)) {// list of categories
            // The cast needs an ArrayList at runtime; element types are only checked as the loop
            // reads them.
            List<Category> categoriesRetrieved = (ArrayList<Category>) searchList;
            for (Category categorie : categoriesRetrieved) {
                storeKitItems.add(new GlobalSearchItem(categorie.getId(), categorie, 51));
            }
        } else if (sectionType.equals(titleCard)) { // list of titles
            List<Title> titleList = (ArrayList<Title>) searchList;
            for (Title title : titleList) {
                storeKitItems.add(new GlobalSearchItem(title.getId(), title, 50));
            }
        } else if (sectionType.equals(issueCard)) { // list of issues
            String titleName = "Undefined";
            String lastTitleBundleId = "";
            List<IssueKiosk> issuesRetrieved = (ArrayList<IssueKiosk>) searchList;
            List<StoreKitItem> issuesTmp = new ArrayList<>();

            // Consecutive issues sharing a bundle id form one group behind a sub-header of (title
            // name, group size): ids A, A, B give sub-header(A, 2), issue, issue, sub-header(B,
            // 1), issue, and a title that reappears later starts a new group. Issues with an empty
            // id join the current group, leading ones included, so "Undefined" stays only when no
            // issue has an id; an id missing from titlesInfo gives a null name.
            for (IssueKiosk issue : issuesRetrieved) {
                String currentTitleBundleId = issue.getTitleBundleId();
                if (!TextUtils.isEmpty(currentTitleBundleId)) {
                    if (TextUtils.isEmpty(lastTitleBundleId)) {
                        titleName = titlesInfo.get(currentTitleBundleId);
                        lastTitleBundleId = currentTitleBundleId;
                    } else if (!lastTitleBundleId.equals(currentTitleBundleId)) {
                        storeKitItems.add(new StoreKitItem(null, new Pair(titleName, issuesTmp.size()), MultiSectionView.SEARCH_SUB_HEADER));
                        // addAll copies the references, so clearing the buffer keeps the rows
                        // already added.
                        storeKitItems.addAll(issuesTmp);
                        titleName = titlesInfo.get(currentTitleBundleId);
                        lastTitleBundleId = currentTitleBundleId;
                        issuesTmp.clear();
                    }
                }
                issuesTmp.add(new GlobalSearchItem(issue.getId(), issue, 2));
            }
            // The loop only emits a group when the next id differs, so the last group is still
            // buffered here.
            if (issuesTmp != null) {
                storeKitItems.add(new StoreKitItem(null, new Pair(titleName, issuesTmp.size()), MultiSectionView.SEARCH_SUB_HEADER));
                storeKitItems.addAll(issuesTmp);
                issuesTmp.clear();
            }
        }
        return storeKitItems;
    }

    private void updateHeader(int headerPosition, int numberOfResults, String sectionType) {
        // Only a header row gets new data, as (result count, section name); the row is redrawn
        // either way.
        StoreKitItem header = _dataset.get(headerPosition);

        if (MultiSectionView.SEARCH_CATEGORY_HEADER == header.getType()) {
            Pair<Integer, String> headerData = new Pair<Integer, String>(numberOfResults, sectionType);
            header.setData(headerData);
        }

        _adapter.notifyItemChanged(headerPosition);
    }

    /**
     * Replaces the currentNumberOfItem rows from minRange with newList and records the section's
     * new size including header and footer.
     */
    private void simpleUpdateItems(@Nullable List<StoreKitItem> newList, int minRange, int currentNumberOfItem, @NonNull String sectionType, ConnectionError error){
        // Removed by position, as in resetDataset.
        _dataset.subList(minRange, minRange + currentNumberOfItem).clear();
        _adapter.notifyItemRangeRemoved(minRange, currentNumberOfItem);

        if(newList != null) {
            if (newList.size() > 0) {
                _dataset.addAll(minRange, newList);
                _adapter.notifyItemRangeInserted(minRange, newList.size());
                _categoriesAndItems.put(sectionType, newList.size() + 2);
            }
        } else {
            // A null list becomes one no-content row with the error type, or null without an
            // error, giving the section 3 rows.
            _dataset.add(minRange, new StoreKitItem(null, new Pair(error != null ? error.getType() : null, ""), 4));
            _adapter.notifyItemInserted(minRange);
            _categoriesAndItems.put(sectionType, 3);
        }
    }

    /**
     * Merges newList into the section rather than replacing it, checking whether the row at
     * minRange is a no-content row; with no content rows, that row is the footer.
     */
    private void updateItems(@Nullable List<StoreKitItem> newList, int minRange, int currentNumberOfItem, @NonNull String sectionType, ConnectionError error) {
        StoreKitItem testFirstItem = _dataset.get(minRange);
        boolean noContentType = false;

        if(testFirstItem.getType() == 4) {
            noContentType = true;
        }

        if (newList == null) {
            // need to delete currentNumberOfItems items + insert no content

            boolean lastSearchWasNull = false;

            if (currentNumberOfItem > 0) { // need to delete

                // Content rows are removed one by one from the same position; an existing
                // no-content row is kept and no second one is added.
                if(!noContentType) {
                    for (int i = 0; i < currentNumberOfItem; i++) {
                        _dataset.remove(minRange);
                        _adapter.notifyItemRemoved(minRange);
                    }
                } else {
                    lastSearchWasNull = true;
                }
            }

            if(!lastSearchWasNull) {
                Pair<ConnectionError.ConnectionErrorType, String> noContentData;
                if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                    noContentData = new Pair<>(error.getType(), error.getMessage());
                } else {
                    noContentData = new Pair<>(null, "");
                }
                _dataset.add(minRange, new StoreKitItem(null, noContentData, 4));
                _categoriesAndItems.put(sectionType, 3);
            }
        } else { // update
            // Reduces to: the section has content rows and they are not a no-content row.
            if (currentNumberOfItem > 0 && (currentNumberOfItem <= 0 || !noContentType)) {
                List<StoreKitItem> sectionItems = new ArrayList<>(_dataset.subList(minRange, minRange + currentNumberOfItem));

                // itemsToRemove becomes the old rows absent from newList, and newList is cut to
                // rows not already shown, so shared rows stay put; removeAll uses equals and
                // alters the caller's list.
                List<StoreKitItem> itemsToRemove = new ArrayList<>(sectionItems); // cp obligatoire
                itemsToRemove.removeAll(newList);
                newList.removeAll(sectionItems);

                for (StoreKitItem item : itemsToRemove) {
                    int indexToRemove = _dataset.indexOf(item);
                    _dataset.remove(indexToRemove);
                    _adapter.notifyItemRemoved(indexToRemove);
                }
                _dataset.addAll(minRange, newList);
                _adapter.notifyItemRangeInserted(minRange, newList.size());
                // Example: 4 old rows, 1 dropped and 2 new give 4 + 2 + (2 - 1) = 7.
                _categoriesAndItems.put(sectionType, currentNumberOfItem + 2 + (newList.size() - itemsToRemove.size()));
            } else { // just need to add
                // A no-content row is replaced outright, so the count then comes from newList
                // alone.
                if (noContentType) {
                    _dataset.remove(minRange);
                    _adapter.notifyItemRemoved(minRange);
                }
                _dataset.addAll(minRange, newList);
                _adapter.notifyItemRangeInserted(minRange, newList.size());

                if (noContentType)
                    _categoriesAndItems.put(sectionType, newList.size() + 2);
                else
                    _categoriesAndItems.put(sectionType, currentNumberOfItem + 2 + newList.size());
            }
        }
    }

    /**
     * Distinct section names, so a name registered twice counts once.
     */
    public int getNumberOfSection() {
        return _categoriesAndItems.size();
    }

    public void setQuery(String query) {
        _query = query;
    }

    public String getQuery() {
        return _query;
    }

    /**
     * Required by StoreKitGenericItemInterface; data arrives through setDataset, so this does
     * nothing.
     */
    @Override
    public void updateModel(Object data) {}
}
