/*
 * Shows a radio group in the settings screen that lets the user pick between two issue source
 * formats and saves the choice. Each constructor runs setLayoutParams and then init. init inflates
 * the layout, fetches the shared global controller from the application, and checks the button
 * that matches the controller's current format. Later selections reach onCheckedChanged, which
 * writes AVEMAG or AVEPDF back through the same controller.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.dp.connection.model.SourceInfo;

public class DownloadSettingsView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    /**
     * KioskGenericGlobalController
     */
    protected KioskGenericGlobalController _kioskGenericGlobalController;

    /**
     * RadioGroup view
     */
    protected RadioGroup _radioGroup;

    /**
     * Constructor
     *
     * @param context the context
     */
    public DownloadSettingsView(Context context) {
        super(context);
        setLayoutParams();
        init();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     */
    public DownloadSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the deStyle
     */
    public DownloadSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams();
        init();
    }

    /**
     * Set the layout params for the view
     */
    private void setLayoutParams(){
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // getDimension already returns pixels for the current density, and the cast truncates the
        // fraction. For example, a 16dp value at density 1.5 gives 24.0, so the padding is 24
        // pixels on every side.
        int paddingInDP = (int) getResources().
                getDimension(R.dimen.settings_layout_padding);

        setPadding(paddingInDP,paddingInDP,paddingInDP,paddingInDP);

        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    // TODO: We should see to decouple the view from the data logic !
    private void init(){

        LayoutInflater inflater = (LayoutInflater) getContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View inflatedView = inflater.inflate(
            R.layout.settings_download_view, this, true);

        // The shared controller from the application's factory is read here to pick the initial
        // button and is written on every later selection change.
        _kioskGenericGlobalController = ModuleKioskApplication
                .getInstance().getKioskControllerFactory().getGenericGlobalController();

        _radioGroup = (RadioGroup) inflatedView.findViewById(R.id.radioIssueType);
        // The listener is attached before check(id). So if check changes the selection,
        // onCheckedChanged runs and saves the same format back to the controller.
        _radioGroup.setOnCheckedChangeListener(this);
        // Only AVEMAG selects the mag button; any other current format is shown as the PDF button.
        int id = _kioskGenericGlobalController.getCurrentSourceFormat() ==
                SourceInfo.SourceFormatType.AVEMAG ? R.id.radioButtonIssueMag : R.id.radioButtonIssuePdf;
        _radioGroup.check(id);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the mag button saves AVEPDF, including -1 when the group is cleared.
        if (checkedId == R.id.radioButtonIssueMag){
            _kioskGenericGlobalController.
                    saveSourceFormat(SourceInfo.SourceFormatType.AVEMAG);
        }else{
            _kioskGenericGlobalController.
                    saveSourceFormat(SourceInfo.SourceFormatType.AVEPDF);
        }
    }
}
