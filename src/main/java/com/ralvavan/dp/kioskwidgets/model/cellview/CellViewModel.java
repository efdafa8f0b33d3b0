package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * What a cell shows and where a tap on it leads: the link (type and source), whether the user may
 * interact with it, and the background pictures (image ids).
 */
public abstract class CellViewModel {

    private final FeaturedItemInfo.FeaturedItemLinkType _mediaLinkType;
    private final String _mediaLinkSrc;
    private final boolean _userInteractionEnabled;
    private final List<String> _backgroundImageList;

    protected CellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, boolean userInteractionEnabled, List<String> backgroundImageList) {
        _mediaLinkType = mediaLinkType;
        _mediaLinkSrc = mediaLinkSrc;
        _userInteractionEnabled = userInteractionEnabled;
        _backgroundImageList = backgroundImageList;
    }

    public FeaturedItemInfo.FeaturedItemLinkType getMediaLinkType() {
        return _mediaLinkType;
    }

    public String getMediaLinkSrc() {
        return _mediaLinkSrc;
    }

    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public List<String> getBackgroundImageList() {
        return _backgroundImageList;
    }
}
