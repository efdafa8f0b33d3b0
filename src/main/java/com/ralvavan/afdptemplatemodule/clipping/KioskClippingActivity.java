/*
 * A clipping tool screen. After the parent saves the edited image, it records a clip entry for the
 * save-to-file action and then closes itself.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.graphics.Bitmap;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import java.io.File;

public class KioskClippingActivity extends ClippingToolActivity {

    /**
     * Sauvegarde l'image générée par la partie édition d'image
     */
    @Override
    protected File saveBitmap(File file, Bitmap bitmap, ClippingMenuBarLayout.DefaultButtonType service) {
        File saveBitmap = super.saveBitmap(file, bitmap, service);

        ClippingBrowserController browserControler = ClippingBrowserController.getControlerFormPath(this, getOutputClippingMediaDirectory(this).getAbsolutePath());

        // Only the save-to-file button adds an entry; other services still save and close but are
        // not recorded. The entry is keyed by the target's title, issue, article, page and page
        // position within its spread.
        if (service == ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE) {
            browserControler.createClip(file, bitmap, // bitmap brut
                    this._target.getAVEDocument().getTitleId(),
                    this._target.getAVEDocument().getIssueId(),
                    this._target.getCurrentArticleIndex(),
                    this._target.getCurrentPageIndex(),
                    this._target.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        }

        // Closes the activity for every service type once the save is done, and still returns the
        // saved file.
        finish();

        return saveBitmap;
    }
}
