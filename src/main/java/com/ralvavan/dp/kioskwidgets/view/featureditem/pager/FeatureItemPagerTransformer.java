package com.ralvavan.dp.kioskwidgets.view.featureditem.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.cellview.ImageCellView;

/**
 * Parallax: the element picture of a picture page moves at half the pace of its page.
 */
public class FeatureItemPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (page instanceof ImageCellView) {
            float offset = Math.max(-1, Math.min(1, position));
            ((ImageCellView) page).getParallaxView().setTranslationX(-offset * page.getWidth() / 2);
        }
    }
}
