/*
 * Maps each navigation target of the module's intent factory to a next-gen activity. Settings and
 * profile both open the nested settings activity. Library, store, voucher and account all open the
 * main kiosk activity, and the detail target opens the detail activity. The intents made here only
 * name the target class and carry no extras or flags.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

public class NextGenIntentFactory extends ModuleIntentFactory {
    @Override
    public Intent getSettingsActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getProfileActivityIntent(Context context) {
        // Profile has no screen of its own here and opens the same settings activity as
        // getSettingsActivityIntent.
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getLibraryActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getStoreActivityIntent(Context context) {
        // The library, store, voucher and account intents are identical, each only naming
        // NextGenKioskMainActivity.
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getVoucherActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getAccountActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getDetailActivityIntent(Context context) {
        // The detail activity is the only target here that is not part of
        // NextGenKioskMainActivity.
        return new Intent(context, NextGenDetailActivity.class);
    }
}
