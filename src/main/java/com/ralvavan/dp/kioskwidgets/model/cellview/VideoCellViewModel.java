package com.ralvavan.dp.kioskwidgets.model.cellview;

import com.ralvavan.dp.connection.model.FeaturedItemInfo;

import java.util.List;

/**
 * A cell playing the video at mediaSrc, the background pictures shown until it plays. By default it
 * plays when shown, once, and is streamed.
 */
public class VideoCellViewModel extends CellViewModel {

    private final String _mediaSrc;
    private final boolean _autoPlay;
    private final boolean _loop;
    private final boolean _cacheEnable;

    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, String mediaSrc, boolean userInteractionEnabled, List<String> backgroundImageList) {
        this(mediaLinkType, mediaLinkSrc, mediaSrc, userInteractionEnabled, backgroundImageList, true, false, false);
    }

    /**
     * With cacheEnable the video is also downloaded, and played from the file once it is there.
     */
    public VideoCellViewModel(FeaturedItemInfo.FeaturedItemLinkType mediaLinkType, String mediaLinkSrc, String mediaSrc, boolean userInteractionEnabled, List<String> backgroundImageList,
                              boolean autoPlay, boolean loop, boolean cacheEnable) {
        super(mediaLinkType, mediaLinkSrc, userInteractionEnabled, backgroundImageList);
        _mediaSrc = mediaSrc;
        _autoPlay = autoPlay;
        _loop = loop;
        _cacheEnable = cacheEnable;
    }

    public String getMediaSrc() {
        return _mediaSrc;
    }

    public boolean isAutoPlay() {
        return _autoPlay;
    }

    public boolean isLoop() {
        return _loop;
    }

    public boolean isCacheEnable() {
        return _cacheEnable;
    }
}
