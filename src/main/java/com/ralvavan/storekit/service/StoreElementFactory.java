/*
 * Turns connection-layer StoreElementInfo records into store entity elements attached to a
 * StoreModel. createStoreElementFromInfo picks the entity subclass from the info's render and, for
 * banners, from the info's runtime class, then calls a matching copier. Every copier runs the
 * shared addAttributesFromSEInfoToSE first and then sets its own fields. The media and video
 * copiers chain through the banner copier, so a video element receives base, banner, media and
 * video fields in that order.
 */
package com.ralvavan.storekit.service;

import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;

public class StoreElementFactory {
	
	public StoreElementFactory() {
		
	}
	
	/**
	 * seInfo must be non-null, because getRender is called on it first. The method returns null
	 * when the render is none of the six handled values.
	 */
	public StoreElement createStoreElementFromInfo(StoreModel storeModel, StoreElementInfo seInfo) {
		StoreElement result = null;
		
		if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Banner) {
			// Video is tested before media because video info is a kind of media info: the video
			// copier passes its StoreElementVideoInfo into the media copier. Swapping the two
			// tests would turn every video into a plain media banner.
			if (seInfo instanceof StoreElementVideoInfo) {
				// SEVideo
				result = new StoreElementVideo();
				addAttributesFromSEVideoInfoToSEVideo(storeModel, (StoreElementVideoInfo) seInfo, (StoreElementVideo) result);
        } else if (seInfo instanceof StoreElementMediaInfo) {
            result = new StoreElementMediaBanner();
            addAttributesFromSEMediaInfoToSEMedia(storeModel, (StoreElementMediaInfo) seInfo, (StoreElementMediaBanner) result);
			} else {
				// SEBanner
				result = new StoreElementBanner();
				// Any banner info that is neither video nor media is cast to
				// StoreElementBannerInfo, so info of an unrelated class throws ClassCastException
				// here.
				addAttributesFromSEBannerInfoToSEBanner(storeModel, (StoreElementBannerInfo) seInfo, (StoreElementBanner) result);
			}
		} else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.List) {
			result = new StoreElementList();
			// The non-banner branches make the same assumption: the info's runtime class must
			// match its render, or the cast fails.
			addAttributesFromSEListInfoToSEList(storeModel, (StoreElementListInfo) seInfo, (StoreElementList) result);
		} else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Card) {
			result = new StoreElementCard();
			addAttributesFromSECardInfoToSECard(storeModel, (StoreElementCardInfo) seInfo, (StoreElementCard) result);
		} else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Grid) {
			result = new StoreElementGrid();
			addAttributesFromSEGridInfoToSEGrid(storeModel, (StoreElementGridInfo) seInfo, (StoreElementGrid) result);
		} else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Native) {
			result = new StoreElementNative();
			addAttributesFromSENativeInfoToSENative(storeModel, (StoreElementNativeInfo) seInfo, (StoreElementNative) result);
		} else if (seInfo.getRender() == StoreElementInfo.StoreElementRender.Pager) {
			result = new StoreElementPager();
			addAttributesFromSEPagerInfoToSEPager(storeModel, (StoreElementPagerInfo) seInfo, (StoreElementPager) result);
		}
		
		return result;
	}

	/**
	 * The null checks make every copier a no-op on null arguments. On the
	 * createStoreElementFromInfo path the element was just created, so only a null info could skip
	 * the copy.
	 */
	private void addAttributesFromSEListInfoToSEList(StoreModel storeModel, StoreElementListInfo storeElementInfo, StoreElementList storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
			
			// The list-only fields are the limit settings, the see-all button flag and the label,
			// set after the shared attributes.
			storeElement.setHasLimit(storeElementInfo.hasLimit());
			storeElement.setLimit(storeElementInfo.getLimit());
			storeElement.setHasSeeAllButton(storeElementInfo.hasSeeAllButton());
			storeElement.setLabel(storeElementInfo.getLabel());
		}
	}

	private void addAttributesFromSECardInfoToSECard(StoreModel storeModel, StoreElementCardInfo storeElementInfo, StoreElementCard storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
			
			// Cards add only a label to the shared attributes.
			storeElement.setLabel(storeElementInfo.getLabel());
		}
	}

	private void addAttributesFromSEGridInfoToSEGrid(StoreModel storeModel, StoreElementGridInfo storeElementInfo, StoreElementGrid storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
			
			// Grids add a label, an autofill flag, a minimum element count and the see-all flag.
			storeElement.setLabel(storeElementInfo.getLabel());
			storeElement.setAutoFill(storeElementInfo.isAutofill());
			storeElement.setMinNumberOfElements(storeElementInfo.getMinNumberOfElements());
			storeElement.setHasSeeAllButton(storeElementInfo.hasSeeAllButton());
		}
	}

	/**
	 * Pager and native elements carry nothing beyond the shared attributes.
	 */
	private void addAttributesFromSEPagerInfoToSEPager(StoreModel storeModel, StoreElementPagerInfo storeElementInfo, StoreElementPager storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
		}
	}

	private void addAttributesFromSENativeInfoToSENative(StoreModel storeModel, StoreElementNativeInfo storeElementInfo, StoreElementNative storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
		}
	}

	private void addAttributesFromSEBannerInfoToSEBanner(StoreModel storeModel, StoreElementBannerInfo storeElementInfo, StoreElementBanner storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEInfoToSE(storeModel, storeElementInfo, storeElement);
			
			// The parallax element ids are copied twice, as the raw string and as a parsed list,
			// so both forms are on the element.
			storeElement.setHasParallax(storeElementInfo.hasParallax());
			storeElement.setParallaxElementIdsString(storeElementInfo.getParallaxedElementIdsString());
			storeElement.setParallaxElementIdList(storeElementInfo.getParallaxedElementIds());
			storeElement.setParallaxElementHtml(storeElementInfo.getParallaxedElementHtml());
		}
	}

	/**
	 * Public so callers can fill a media banner directly. Because media info is also banner info,
	 * the banner copier first fills the base and parallax fields, and then the cache and
	 * interaction flags are added.
	 */
	public void addAttributesFromSEMediaInfoToSEMedia(StoreModel storeModel, StoreElementMediaInfo storeElementInfo, StoreElementMediaBanner storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			addAttributesFromSEBannerInfoToSEBanner(storeModel, storeElementInfo, storeElement);
			
			storeElement.setCacheEnable(storeElementInfo.isCache());
			// The info's active flag becomes the element's user-interaction setting.
			storeElement.setUserInteractionEnable(storeElementInfo.isActive());
		}
	}
	
	public void addAttributesFromSEVideoInfoToSEVideo(StoreModel storeModel, StoreElementVideoInfo storeElementInfo, StoreElementVideo storeElement) {
		if (storeElement != null && storeElementInfo != null) {
            // Going through the media copier, which in turn goes through the banner copier, gives
            // a video every banner and media field before the four playback flags below.
            addAttributesFromSEMediaInfoToSEMedia(storeModel, storeElementInfo, storeElement);

			storeElement.setProviderPublic(storeElementInfo.isProviderPublic());
			storeElement.setAutoPlay(storeElementInfo.isAutoplay());
			storeElement.setLoop(storeElementInfo.isLoop());
			storeElement.setResizable(storeElementInfo.isResizable());
		}
	}
	
	private void addAttributesFromSEInfoToSE(StoreModel storeModel, StoreElementInfo storeElementInfo, StoreElement storeElement) {
		if (storeElement != null && storeElementInfo != null) {
			storeElement.setStoreModel(storeModel);
			storeElement.setId(storeElementInfo.getId());
			// Type, target and render are mapped from the info enums to the entity enums by
			// constant name. valueOf throws IllegalArgumentException if a name has no entity
			// counterpart. A null type, target or render throws NullPointerException at name().
			storeElement.setType(StoreElementType.valueOf(storeElementInfo.getType().name()));
			storeElement.setReference(storeElementInfo.getReference());
			storeElement.setTarget(StoreElementTarget.valueOf(storeElementInfo.getTarget().name()));
			storeElement.setHeight(storeElementInfo.getHeight());
			storeElement.setHasBackgroundColor(storeElementInfo.hasBackgroundColor());
			storeElement.setBackgroundColor(storeElementInfo.getBackgroundColor());
			storeElement.setSticky(storeElementInfo.isSticky());
			storeElement.setHidden(storeElementInfo.isHidden());
			storeElement.setOrder(storeElementInfo.getOrder());
			storeElement.setRender(StoreElementRender.valueOf(storeElementInfo.getRender().name()));
			// Content is rebuilt from width and height only, and getContent() must not return
			// null.
			storeElement.setContent(new StoreElement.Content(storeElementInfo.getContent().getWidth(), storeElementInfo.getContent().getHeight()));
			storeElement.setExtraFieldsString(storeElementInfo.getExtraFieldsString());
			storeElement.setExtraFields(storeElementInfo.getExtraFields());
			// Image ids are copied both as a list and as the raw string, as with the extra fields
			// above.
			storeElement.setImageIdList(storeElementInfo.getImages());
			storeElement.setImageIdsString(storeElementInfo.getImagesString());
			// storeModel must be non-null here because its id is read, while the setStoreModel
			// call above just passes along whatever the caller gave.
			storeElement.setStoreModelId(storeModel.getId());
		}
	}
}
