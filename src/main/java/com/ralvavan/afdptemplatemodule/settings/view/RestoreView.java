/*
 * Supplies a settings row with a restore control that asks the shared global controller to restore
 * in-app purchases. Each constructor applies a vertical layout and padding. init then inflates the
 * row, fetches the controller from the application's factory, and colors and wires the restore
 * text. Clicks on that control reach onClick, which passes the current context to
 * restoreInAppPurchase.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.KioskGenericGlobalController;
import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.R;

public class RestoreView extends LinearLayout implements View.OnClickListener {


    /**
     * KioskGenericGlobalController
     */
    KioskGenericGlobalController _kioskGenericGlobalController;

    /**
     * Constructor
     *
     * @param context the context
     */
    public RestoreView(Context context) {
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
    public RestoreView(Context context, AttributeSet attrs) {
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
    public RestoreView(Context context, AttributeSet attrs, int defStyle) {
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

        // getDimension gives pixels for the current density, and the int cast drops any fraction
        // before the value is used as uniform padding.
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
    private void init(){

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View inflatedview = inflater.inflate(
            R.layout.restore_view, this, true);

        _kioskGenericGlobalController = ModuleKioskApplication
                .getInstance().getKioskControllerFactory().getGenericGlobalController();

        // Restore view
        final TextView restore = (TextView) inflatedview.findViewById(R.id.restore_control);
        // The background color is applied in code from the app_solid_primary_color resource,
        // resolved with ContextCompat.
        restore.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_solid_primary_color));
        restore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the restore control act, because this view is the listener and the id is
        // checked before the controller is called.
        if (v.getId() == R.id.restore_control) {

            // restoreInAppPurchase is given this view's context, and the restore itself is left
            // entirely to the controller.
            _kioskGenericGlobalController.restoreInAppPurchase(getContext());

        }
    }
}
