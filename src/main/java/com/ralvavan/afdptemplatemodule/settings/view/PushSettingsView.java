/*
 * Provides the settings block with a push notification checkbox and an optional automatic download
 * checkbox, kept in sync with the shared global controller. The constructors only apply layout
 * settings; the content is inflated when setIsAutomaticDownloadEnabled stores the feature flag and
 * runs init. init wires the checkboxes and labels, hides the download row when the flag is off,
 * and calls initCheckedView to load the stored states without triggering writes. User changes then
 * go through onCheckedChanged, which keeps the download option off and disabled whenever push is
 * turned off.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;

public class PushSettingsView extends LinearLayout implements CheckBox.OnCheckedChangeListener,
        View.OnClickListener{


    /**
     * KioskGenericGlobalController
     */
    protected KioskGenericGlobalController _kioskGenericGlobalController;

    /**
     * "push notification" label
     */
    protected TextView _pushText;

    /**
     * "push notification" on / off
     */
    protected CheckBox _pushCheckView;

    /**
     * "download issue" label
     */
    protected TextView _downloadText;

    /**
     * "download issue" on / off
     */
    protected CheckBox _downloadCheckView;

    /**
     * separator
     */
    protected View _separator;

    /**
     * is automatic download enabled
     */
    protected boolean _isAutomaticDownloadEnabled;

    /**
     * Constructor
     *
     * @param context the context
     */
    public PushSettingsView(Context context) {
        super(context);
        setLayoutParams();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     */
    public PushSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
    }

    /**
     * Constructor
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the deStyle
     */
    public PushSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams();
    }

    /**
     * Define if automatic download is enabled
     * @param isAutomaticDownloadEnabled the status
     */
    public void setIsAutomaticDownloadEnabled(boolean isAutomaticDownloadEnabled){
        // This must be called before the view is shown or initCheckedView is used, because the
        // child views and the controller field are only assigned inside init.
        _isAutomaticDownloadEnabled = isAutomaticDownloadEnabled;
        this.init();
    }

    /**
     * Set the layout params for the view
     */
    private void setLayoutParams(){
        setOrientation(VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Padding comes from a dimension resource in pixels, is truncated to an int and is applied
        // on all sides.
        int paddingInDP = (int) getResources().
                getDimension(R.dimen.settings_layout_padding);

        setPadding(paddingInDP,paddingInDP,paddingInDP,paddingInDP);

        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    // TODO: We should see to decouple the view from the data logic !

    /**
     * Init view
     */
    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(
                R.layout.settings_push_view, this, true);

        _kioskGenericGlobalController = ModuleKioskApplication
                .getInstance().getKioskControllerFactory()
                .getGenericGlobalController();

        _pushCheckView = (CheckBox) findViewById(R.id.checkBoxPush);
        _pushText = (TextView) findViewById(R.id.checkBoxTextPush);
        _downloadText = (TextView) findViewById(R.id.checkBoxTextAutoDownload);
        _downloadCheckView = (CheckBox) findViewById(R.id.checkBoxAutoDownload);
        _separator = findViewById(R.id.separator);
        // Tapping a label toggles its checkbox, which fires onCheckedChanged just as a direct tap
        // on the box would.
        _pushText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _pushCheckView.toggle();
            }
        });

        // With the feature off, the download checkbox, its label and the separator are removed
        // from the layout, and onCheckedChanged ignores the download box.
        if (!_isAutomaticDownloadEnabled) {
            _downloadCheckView.setVisibility(View.GONE);
            _downloadText.setVisibility(View.GONE);
            _separator.setVisibility(View.GONE);
        } else {
            _downloadText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    _downloadCheckView.toggle();
                }
            });
        }

        initCheckedView();
        setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For example, push and auto download are both stored as on and the user unchecks push.
        // The stored download setting is turned off, its box is unchecked and disabled, and then
        // activateTextualPush(false) is sent.
        if (buttonView == _pushCheckView) {
            // Changes that already match the stored push state are ignored, so no redundant
            // activation call is made.
            if (isChecked != _kioskGenericGlobalController.isPushNotificationEnabled()) {
                if (!isChecked) {
                    if (_isAutomaticDownloadEnabled) {
                        if (_kioskGenericGlobalController.isAutomaticDownloadEnabled()) {
                            _kioskGenericGlobalController.setAutomaticDownloadEnabled(false);
                            _downloadCheckView.setChecked(false);
                        }
                        _downloadCheckView.setEnabled(false);
                    }
                } else {
                    if (_isAutomaticDownloadEnabled) {
                        // Turning push back on only re-enables the download box; it does not
                        // restore the earlier download choice.
                        _downloadCheckView.setEnabled(true);
                    }
                }
                _kioskGenericGlobalController.activateTextualPush(isChecked);
            }
        } else if (_isAutomaticDownloadEnabled && buttonView == _downloadCheckView) {
            // With the feature on, the download box writes its state straight to the controller.
            _kioskGenericGlobalController.setAutomaticDownloadEnabled(isChecked);
        }
    }

    /**
     * Init the checked view
     */
    public void initCheckedView() {
        boolean isSubscribeToPushNotification = _kioskGenericGlobalController.isPushNotificationEnabled();
        // The listener is detached while the stored value is applied, so setting the box from code
        // does not call back into onCheckedChanged and write to the controller.
        _pushCheckView.setOnCheckedChangeListener(null);
        _pushCheckView.setChecked(isSubscribeToPushNotification);
        _pushCheckView.setOnCheckedChangeListener(this);

        if (_isAutomaticDownloadEnabled) {
            boolean isSubscribeToAutomaticDownload = _kioskGenericGlobalController.isAutomaticDownloadEnabled();
            _downloadCheckView.setOnCheckedChangeListener(null);
            _downloadCheckView.setChecked(isSubscribeToAutomaticDownload);
            // The download box is enabled only while push is subscribed, which matches the rule
            // onCheckedChanged applies.
            _downloadCheckView.setEnabled(isSubscribeToPushNotification);
            _downloadCheckView.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
