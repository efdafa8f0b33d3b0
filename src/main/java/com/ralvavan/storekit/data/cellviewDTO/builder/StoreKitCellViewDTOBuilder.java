/*
 * Turns kiosk models (issues, titles, categories and store models) into cell view DTOs. Each build
 * method creates the typed DTO from the model and then calls a fill method that sets the item
 * class, the matching StoreKitItem type constant, the ratio, the title or subtitle and the cover
 * params. For issues the description types come from integer resources and are cached in static
 * fields that every builder instance shares. The ratio is 0 unless it is given to the constructor
 * or to setRatio.
 */
package com.ralvavan.storekit.data.cellviewDTO.builder;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverParams;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreModelCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;

import java.util.List;

public class StoreKitCellViewDTOBuilder {

    /**
     * Null until the first issue is filled; later builders reuse the cached values even when they
     * have a different context.
     */
    protected static StoreKitCellView.DescriptionType _titleType;
    protected static StoreKitCellView.DescriptionType _subscriptionType;

    /**
     * Copied into each issue, title and category DTO at fill time, but not into store model DTOs.
     */
    private float _ratio;
    private Context _context;

    public StoreKitCellViewDTOBuilder(Context context) {
        _context = context;
    }

    public StoreKitCellViewDTOBuilder(Context context, float ratio) {
        _context = context;
        _ratio = ratio;
    }

    //GENERIC BUILD METHOD
    public StoreKitCellViewDTO builStoreKitCellViewDTO(Object object) {
        // Types are matched in the order Issue, Title, Category, StoreModel, and a null argument
        // matches none.
        if (object instanceof Issue) {
            return buildIssueDTO((Issue) object);
        }
        if (object instanceof Title) {
            return buildTitleDTO((Title) object);
        }
        if (object instanceof Category) {
            return buildCategoryDTO((Category) object);
        }
        if (object instanceof StoreModel) {
            return buildStoreModelDTO((StoreModel) object);
        }
        // Fallback for any other object: empty id, no item class, type 0, null title and null
        // cover params.
        return new StoreKitCellViewDTO("");
    }

    /**
     * Generate a DTO for an issue
     */
    public IssueCellViewDTO buildIssueDTO(Issue pIssue) {
        // An issue that is already an IssueKiosk is used as it is; otherwise it is wrapped in a
        // new IssueKiosk.
        IssueCellViewDTO issueCellViewDTO = new IssueCellViewDTO(pIssue instanceof IssueKiosk ? (IssueKiosk) pIssue : new IssueKiosk(pIssue));
        fillIssueDTO(pIssue, issueCellViewDTO);
        return issueCellViewDTO;
    }

    /**
     * Generate a DTO for a title
     */
    public TitleCellViewDTO buildTitleDTO(Title title) {
        TitleCellViewDTO titleCellViewDTO = new TitleCellViewDTO(title);
        fillTitleDTO(title, titleCellViewDTO);
        return titleCellViewDTO;
    }

    /**
     * Generate a DTO for a kiosk category
     */
    public CategoryCellViewDTO buildCategoryDTO(Category category) {
        CategoryCellViewDTO categoryCellViewDTO = new CategoryCellViewDTO(category);
        fillCategoryDTO(category, categoryCellViewDTO);
        return categoryCellViewDTO;
    }

    /**
     * Generate a DTO for a storemodel
     */
    public StoreModelCellViewDTO buildStoreModelDTO(StoreModel storeModel) {

        StoreModelCellViewDTO storeModelCellViewDTO = new StoreModelCellViewDTO(storeModel);

        fillStoreModelDTO(storeModel, storeModelCellViewDTO);

        return storeModelCellViewDTO;

    }

    /**
     * Return associate ratio of StoreKitItem
     *
     * @return _ratio
     */
    public float getRatio() {
        return _ratio;
    }

    /**
     * Specify associate ratio of StoreKitItem
     */
    public void setRatio(float _ratio) {
        // Affects only DTOs filled after the call, not DTOs already built.
        this._ratio = _ratio;
    }

    /**
     * Fill data into the cell view of an issue
     */
    protected void fillIssueDTO(Issue pIssue, StoreKitCellViewDTO pCellView) {

        pCellView.setItemClass(Issue.class);
        pCellView.setType(StoreKitItem.ITEM_ISSUE_TYPE);
        pCellView.setRatio(_ratio);

        // Description types are read once from resources and shared by all builders
        if (_titleType == null || _subscriptionType == null) {
            // If a resource value maps to no description type, the title falls back to name and
            // the subtitle to date. If either cache field is null, both are read again.
            StoreKitCellView.DescriptionType typeTitle = StoreKitCellView.DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_title_type));
            _titleType = typeTitle == null ? StoreKitCellView.DescriptionType.name : typeTitle;

            StoreKitCellView.DescriptionType typeText = StoreKitCellView.DescriptionType.fromId(_context.getResources().getInteger(R.integer.afsmt_issue_cellview_subtitle_type));
            _subscriptionType = typeText == null ? StoreKitCellView.DescriptionType.date : typeText;
        }

        // The text is worked out for each issue by the cached description type, so every issue
        // cell uses the same pair of description kinds.
        pCellView.setTitle(_titleType.getDescriptionText(_context, pIssue));
        pCellView.setSubtitle(_subscriptionType.getDescriptionText(_context, pIssue));

        // A second IssueKiosk wrapper is made here for plain issues, apart from the one made in
        // buildIssueDTO.
        List<String> coverIdentifiersBestSource = IssueKioskUtils.getCoverIdentifierFromBestSource(_context, pIssue instanceof IssueKiosk ? (IssueKiosk) pIssue : new IssueKiosk(pIssue));
        // The issue version is paired with the cover identifiers in the cover params.
        CoverParams coverParam = new CoverParams(coverIdentifiersBestSource, pIssue.getVersion());
        pCellView.setCoverParams(coverParam);

    }

    protected void fillTitleDTO(Title pTitle, StoreKitCellViewDTO pCellView) {
        pCellView.setItemClass(Title.class);
        pCellView.setType(StoreKitItem.ITEM_TITLE_TYPE);
        pCellView.setRatio(_ratio);
        pCellView.setTitle(pTitle.getName());
        // Title covers are keyed by the title id alone, while categories pass their image ID list.
        pCellView.setCoverParams(new CoverParams(pTitle.getId()));

    }

    protected void fillCategoryDTO(Category pCategory, StoreKitCellViewDTO pCellView) {
        pCellView.setItemClass(Category.class);
        pCellView.setType(StoreKitItem.ITEM_CATEGORY_TYPE);
        pCellView.setRatio(_ratio);
        pCellView.setTitle(pCategory.getName());
        pCellView.setCoverParams(new CoverParams(pCategory.getImagesIds()));

    }

    /**
     * Sets no ratio and no cover params, so a store model cell keeps ratio 0 and null cover params
     * from its id-only base constructor.
     */
    protected void fillStoreModelDTO(StoreModel storeModel, StoreKitCellViewDTO pCellView) {
        pCellView.setItemClass(StoreModel.class);
        pCellView.setType(StoreKitItem.ITEM_STOREMODEL_TYPE);
        pCellView.setTitle(storeModel.getDisplayName());
    }

    /**
     * @param itemId    the item id
     * @param listToReuse the list of item to reuse
     * @return a {@link StoreKitCellViewDTO}
     */
    protected StoreKitCellViewDTO getBaseItemDTO(String itemId, List<StoreKitCellViewDTO> listToReuse) {
        // Takes the first DTO from the list and removes it, so repeated calls use up the list in
        // order: with [a, b], the first call returns a and leaves [b]. It returns null when the
        // list is null or empty.
        StoreKitCellViewDTO itemToReuse = null;
        if (listToReuse != null && listToReuse.size() > 0) {
            itemToReuse = listToReuse.get(0);
            listToReuse.remove(0);
        }
        return itemToReuse;
    }

}
