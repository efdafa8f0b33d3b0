package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A picture cell: a background picture with an element picture drawn over it (parallax).
 */
public class ImageCellViewModel extends CellViewModel {

    private final List<String> _parallaxedElementIdList;

    public ImageCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, List<String> parallaxedElementIdList,
                              boolean userInteractionEnabled, String parallaxedElementHtml, List<String> backgroundImageList,
                              List<String> parallaxedBackgroundIdList) {
        // The parallaxed background replaces the plain one when there is one.
        super(mediaLinkType, mediaLinkSrc, userInteractionEnabled,
                parallaxedBackgroundIdList != null && !parallaxedBackgroundIdList.isEmpty() ? parallaxedBackgroundIdList : backgroundImageList);
        _parallaxedElementIdList = parallaxedElementIdList;
    }

    public List<String> getParallaxedElementIdList() {
        return _parallaxedElementIdList;
    }
}
