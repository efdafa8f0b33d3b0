/*
 * One row of push settings, with a label and a switch. updateModel shows a PushSettingsTitleData
 * in them. A user toggle writes the new state back into that data and asks a controller from the
 * application's factory to subscribe or unsubscribe the title by its id. The event then goes on to
 * an optional outside listener. The list view uses this class both for each title row and for its
 * general switch.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public class NextGenPushSettingsItemView extends FrameLayout implements StoreKitGenericItemInterface<NextGenPushSettingsItemView.PushSettingsTitleData>, CompoundButton.OnCheckedChangeListener {

    private TextView _titleLabel;
    private Switch _titlePushSwitch;
    private PushSettingsTitleControllerInterface _controller;

    private PushSettingsTitleData _data;

    /**
     * Second listener set from outside. It is called after the controller call on every toggle,
     * with or without bound data, and is cleared when the view is detached.
     */
    private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener;

    public void setCustomOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this._onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Mutable model of one row: the id sent to the controller, the label shown, whether the switch
     * is on and whether it can be used. The row writes the subscribed flag back on toggle, and the
     * list view rewrites both flags when the general switch changes.
     */
    public static class PushSettingsTitleData {
        private String _id;
        private String _label;
        private boolean _isSubscribed;
        private boolean _isEnabled;

        public boolean isEnabled() {
            return _isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this._isEnabled = isEnabled;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            this._id = id;
        }

        public String getLabel() {
            return _label;
        }

        public void setLabel(String label) {
            this._label = label;
        }

        public boolean isSubscribed() {
            return _isSubscribed;
        }

        public void setIsSubscribed(boolean isSubscribed) {
            this._isSubscribed = isSubscribed;
        }

        public PushSettingsTitleData(String id, String label, boolean isSubscribed, boolean isEnabled) {
            _id = id;
            _label = label;
            _isSubscribed = isSubscribed;
            _isEnabled = isEnabled;
        }
    }

    public TextView getTitleLabel() {
        return _titleLabel;
    }

    public NextGenPushSettingsItemView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(21)
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * A null item only clears _data and leaves the label and switch as they were. Later toggles
     * then skip the controller but still reach the outside listener.
     */
    @Override
    public void updateModel(PushSettingsTitleData item) {
        _data = item;
        if (_data != null) {
            // The listener is removed while the switch is set from the model, so binding or
            // rebinding a row does not count as a user toggle and sends no subscribe or
            // unsubscribe call. It is restored once the fields are set.
            _titlePushSwitch.setOnCheckedChangeListener(null);

            _titleLabel.setText(_data.getLabel());
            _titlePushSwitch.setEnabled(_data.isEnabled());
            _titlePushSwitch.setChecked(_data.isSubscribed());

            _titlePushSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Must run before any binding, because it fetches the controller and looks up the label and
     * switch that updateModel and onCheckedChanged use without null checks.
     */
    protected void buildUI() {
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitleItemController(getContext());

        final LayoutInflater from = LayoutInflater.from(getContext());
        from.inflate(R.layout.push_settings_item_view, this, true);

        _titleLabel = (TextView) findViewById(R.id.title_label);
        _titlePushSwitch = (Switch) findViewById(R.id.title_push_control);
        // Registered already here, but until updateModel supplies data, a toggle only reaches the
        // outside listener.
        _titlePushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (_data != null) {
            // The new state goes into the data first, so a later rebind of the same data shows the
            // switch as the user left it. For example, switching off a row bound to id "a" sets
            // its subscribed flag to false and calls unsubscribeToNotificationByTitle("a").
            _data.setIsSubscribed(isChecked);
            if (isChecked) {
                _controller.subscribeToNotificationByTitle(_data.getId());
            }
            else {
                _controller.unsubscribeToNotificationByTitle(_data.getId());
            }
        }

        if (_onCheckedChangeListener != null) {
            _onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        _onCheckedChangeListener = null;
    }
}
