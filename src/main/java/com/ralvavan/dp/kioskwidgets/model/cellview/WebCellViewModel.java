/*
 * Cell model for a web page: it adds the page address to the link, interaction flag and background
 * pictures kept by CellViewModel.
 */
package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A cell showing the page at mediaSrc.
 */
public class WebCellViewModel extends CellViewModel {

    /**
     * Address of the shown page, distinct from the media link a tap follows.
     */
    private final String _mediaSrc;

    public WebCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, String mediaSrc, boolean userInteractionEnabled, List<String> backgroundImageList) {
        super(mediaLinkType, mediaLinkSrc, userInteractionEnabled, backgroundImageList);
        _mediaSrc = mediaSrc;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }
}
