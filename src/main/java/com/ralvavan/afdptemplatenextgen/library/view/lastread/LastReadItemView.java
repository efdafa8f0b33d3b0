/*
 * Shows one recently read issue as a cover image with a label saying how long ago it was read, and
 * opens the issue when tapped. updateModel stores the issue, then builds the label from the read
 * date kept in shared preferences. It then loads the cover through Fresco, first laying out the
 * container for the current screen orientation. A tap registers this view as the read-dialog
 * listener and asks the last-read controller to open the issue; question dialogs reach the user
 * through showInfoDialog.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskDateUtils;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.utils.DialogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.ParseException;
import java.util.Date;

public class LastReadItemView extends FrameLayout implements StoreKitGenericItemInterface<IssueKiosk>, View.OnClickListener, KioskDialogListener {

    /**
     * Requested cover width in dp; the height sent with it is 0.
     */
    private static final int DEFAULT_SIZE = 200;
    /**
     * Gap in dp between neighbouring items, applied on the right in portrait and at the bottom in
     * landscape.
     */
    private static final int DEFAULT_MARGIN = 20;

    private BorderRoundedDraweeView _cover;
    private TextView _title;
    private LinearLayout _container;
    private IssueKiosk _data;

    public LastReadItemView(Context context) {
        super(context);
        buildUI();
    }

    public LastReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public LastReadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateModel(IssueKiosk data) {
        _data = data;
        setDateLabel();
        loadCover();
    }

    /**
     * Preferences are scoped to the user when getCryptedMail returns a non-empty value; otherwise
     * the default store is used. A new manager is created on each call, so each bind does this
     * lookup again.
     */
    private ModuleSharedPrefManager getModuleSharedPref() {
        String userId = KioskKitController.getInstance(getContext()).getUserData().getCryptedMail();
        ModuleSharedPrefManager moduleSharedPrefManager;
        if (!TextUtils.isEmpty(userId)) {
            moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userId);
        } else {
            moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }

        return moduleSharedPrefManager;

    }

    private void setDateLabel() {
        ModuleSharedPrefManager moduleSharedPrefManager = getModuleSharedPref();
        // Starts as the current time, so a stored date that fails to parse makes the label read as
        // just now.
        Date date = new Date();
        try {
            date = KioskDateUtils.getDatefromString(moduleSharedPrefManager.getDateByIssueId(_data.getId()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentDate = new Date();
        long diffTime = currentDate.getTime() - date.getTime();
        CharSequence refactoredDate;
        // A date less than one minute in the past shows the fixed now string. Anything else is
        // formatted by DateUtils with minute resolution; for example, a read 5 minutes ago (diff
        // 300000 ms) gives a text such as 5 minutes ago. A date in the future also takes the
        // DateUtils branch.
        if (diffTime >= 0 && diffTime < DateUtils.MINUTE_IN_MILLIS) {
            refactoredDate = getResources().getString(R.string.library_last_read_now );
        } else {
            refactoredDate = DateUtils.getRelativeTimeSpanString(date.getTime(),
                    currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS);
        }
        _title.setText(refactoredDate);
    }

    protected void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.last_read_item_view, this, true);
        setOnClickListener(this);

        _container = (LinearLayout) findViewById(R.id.container);
        _cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // The center-cropped placeholder is shown until a cover image arrives.
        _cover.getHierarchy()
                .setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.last_reading_title);
    }

    private void loadCover() {
        // Layout params are set again on every bind, so each bound item follows the orientation
        // current at that time.
        setUIParams();
        Point point = new Point(Pixels.convertDipsToPixels(DEFAULT_SIZE), 0);
        CoverURL coverURL = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _data, point);
        // The cached URL is shown as a low-resolution image while the requested URL loads; passing
        // the old controller lets Fresco reuse it when this view is rebound.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(coverURL.getCachedURL()))
                .setImageRequest(ImageRequest.fromUri(coverURL.getRequestedURL()))
                .setOldController(_cover.getController()).build();

        _cover.setController(draweeController);
    }

    private void setUIParams() {
        LayoutParams gnlParams;
        int margins = Pixels.convertDipsToPixels(DEFAULT_MARGIN);
        // In portrait the item wraps its width, fills the height, has the margin on its right and
        // stacks its children vertically. Landscape is the reverse: full width, wrapped height, a
        // bottom margin and side-by-side children. This matches LastReadListView, which scrolls
        // horizontally in portrait and vertically in landscape.
        if (!KioskParams.isLandscape(getContext())) {
            gnlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            gnlParams.setMargins(0,0, margins, 0);
            _container.setOrientation(LinearLayout.VERTICAL);
        } else {
            gnlParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            gnlParams.setMargins(0, 0, 0, margins);
            _container.setOrientation(LinearLayout.HORIZONTAL);

        }
        _container.setLayoutParams(gnlParams);
    }

    @Override
    public void onClick(View view) {
        // The dialog listener is set before read is called.
        NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager().setReadDialogListener(this);
        // The context is cast to NextGenKioskMainActivity, so this view must be created inside
        // that activity or a tap throws ClassCastException.
        NextGenApplication.getInstance().getKioskControllerFactory().getLastReadController().read((NextGenKioskMainActivity) getContext(), _data.getId(), this);
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // Shows a yes/no question with the given title and text, and the answer goes to
        // dialogListener; resourceIconID is not passed on.
        DialogUtils.showSimpleQuestionDial(getContext(), R.style.ThemeLightAlertDialog,
                0, title, content, getContext().getString(R.string.afdpkw_dialog_yes), getContext().getString(R.string.afdpkw_dialog_no), dialogListener, null);
    }
}
