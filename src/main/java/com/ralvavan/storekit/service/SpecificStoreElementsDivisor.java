/*
 * Splits a flat list of store elements into one list per concrete element class. The split is
 * driven by each element's render and, for banners, also by its type. The constructor only keeps
 * the source list, so every getter returns null until divideStoreElements has run. That method
 * rebuilds all eight lists and returns this, so it can be chained onto construction.
 */
package com.ralvavan.storekit.service;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.ArrayList;
import java.util.List;

public class SpecificStoreElementsDivisor {

    /**
     * The list is kept as given, not copied. divideStoreElements iterates it, so it must be
     * non-null by the time that method is called.
     */
    public SpecificStoreElementsDivisor(List<StoreElement> storeElements) {
        _storeElements = storeElements;
    }

    private List<StoreElement> _storeElements;
    private List<StoreElementBanner> _storeElementBanners;
    private List<StoreElementList> _storeElementLists;
    private List<StoreElementPager> _storeElementPager;
    private List<StoreElementNative> _storeElementNativeViews;
    private List<StoreElementVideo> _storeElementVideos;
    private List<StoreElementMediaBanner> _storeElementMediaBanner;
    private List<StoreElementGrid> _storeElementGrids;
    private List<StoreElementCard> _storeElementCards;


    public List<StoreElementGrid> getStoreElementGrids() {
        return _storeElementGrids;
    }

    public List<StoreElementBanner> getStoreElementBanners() {
        return _storeElementBanners;
    }

    public List<StoreElementList> getStoreElementLists() {
        return _storeElementLists;
    }

    public List<StoreElementPager> getStoreElementPager() {
        return _storeElementPager;
    }

    public List<StoreElementNative> getStoreElementNativeViews() {
        return _storeElementNativeViews;
    }

    public List<StoreElementVideo> getStoreElementVideos() {
        return _storeElementVideos;
    }

    public List<StoreElementMediaBanner> getStoreElementMediaBanner() {
        return _storeElementMediaBanner;
    }

    public List<StoreElementCard> getStoreElementCards() {
        return _storeElementCards;
    }

    public SpecificStoreElementsDivisor divideStoreElements() {

        // Creating new lists on every call means a second call starts over instead of adding each
        // element twice.
        _storeElementBanners = new ArrayList<>();
        _storeElementLists = new ArrayList<>();
        _storeElementPager = new ArrayList<>();
        _storeElementNativeViews = new ArrayList<>();
        _storeElementVideos = new ArrayList<>();
        _storeElementMediaBanner = new ArrayList<>();
        _storeElementGrids = new ArrayList<>();
        _storeElementCards = new ArrayList<>();
        for (StoreElement se : _storeElements) {
            // Banner checks run from most to least specific. HTML_WEB and VIDEO banners must be
            // tested before the plain Banner branch, or they would land in the banner list. Each
            // cast assumes the element's class matches its render and type. For example, a Banner
            // element of type VIDEO must be a StoreElementVideo, or a ClassCastException is
            // thrown.
            if (StoreElementRender.Banner.equals(se.getRender()) && StoreElementType.HTML_WEB.equals(se.getType())) {
                _storeElementMediaBanner.add((StoreElementMediaBanner) se);
            } else if (StoreElementRender.Banner.equals(se.getRender()) && StoreElementType.VIDEO.equals(se.getType())) {
                _storeElementVideos.add((StoreElementVideo) se);
            } else if (StoreElementRender.Banner.equals(se.getRender())) {
                _storeElementBanners.add((StoreElementBanner) se);
            } else if (StoreElementRender.Grid.equals(se.getRender())) {
                _storeElementGrids.add((StoreElementGrid) se);
            } else if (StoreElementRender.Card.equals(se.getRender())) {
                _storeElementCards.add((StoreElementCard) se);
            } else if (StoreElementRender.List.equals(se.getRender())) {
                _storeElementLists.add((StoreElementList) se);
            } else if (StoreElementRender.Pager.equals(se.getRender())) {
                _storeElementPager.add((StoreElementPager) se);
            } else if (StoreElementRender.Native.equals(se.getRender())) {
                // An element with any other render, including a null render (equals returns
                // false), matches no branch and ends up in no list.
                _storeElementNativeViews.add((StoreElementNative) se);
            }
        }

        return this;
    }
}
