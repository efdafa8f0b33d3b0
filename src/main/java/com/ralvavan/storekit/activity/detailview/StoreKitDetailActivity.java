package com.ralvavan.storekit.activity.detailview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.MenuItem;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitFragmentFactoryInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.fragment.StoreModelFragment;
import com.ralvavan.storekit.view.R;

import java.io.Serializable;

/**
 * Detail of an issue, a title, a category or a store model. The item comes either whole in
 * EXTRA_ITEM (an Issue, Title or Category) or as EXTRA_ITEM_ID with its class in EXTRA_ITEM_CLASS;
 * the fragment comes from the application's fragment factory.
 */
public class StoreKitDetailActivity extends BaseStoreKitDetailActivity {

    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    public static final String EXTRA_ITEM_ID = "EXTRA_ITEM_ID";
    public static final String EXTRA_ITEM_CLASS = "EXTRA_ITEM_CLASS";

    protected String _itemId;
    protected Class _itemClass;
    protected Serializable _item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        _itemId = intent.getStringExtra(EXTRA_ITEM_ID);
        _itemClass = (Class) intent.getSerializableExtra(EXTRA_ITEM_CLASS);
        _item = intent.getSerializableExtra(EXTRA_ITEM);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = createDetailFragment();
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.storekit_activity_content_view, fragment, _itemId).commit();
        }
    }

    /**
     * @return the detail fragment of the item, null when the extras name none
     */
    protected Fragment createDetailFragment() {
        StoreKitFragmentFactoryInterface factory = StoreKitApplication.getInstance().getFragmentFactory();
        if (_item instanceof Issue) {
            return factory.createDetailIssueFragment((Issue) _item);
        } else if (_item instanceof Title) {
            return factory.createDetailTitleFragment((Title) _item);
        } else if (_item instanceof Category) {
            return factory.createDetailCategoryFragment((Category) _item);
        } else if (TextUtils.isEmpty(_itemId)) {
            return null;
        } else if (_itemClass == Issue.class) {
            return factory.createDetailIssueFragment(_itemId);
        } else if (_itemClass == Title.class) {
            return factory.createDetailTitleFragment(_itemId);
        } else if (_itemClass == Category.class) {
            return factory.createDetailCategoryFragment(_itemId);
        } else if (_itemClass == StoreModel.class) {
            return StoreModelFragment.newInstance(_itemId);
        }
        return null;
    }

    /**
     * Up goes back through the details opened in this screen, then to the parent screen: the one
     * below in the task, or, when this screen was opened from outside (deep link, notification),
     * the parent activity given by getParentActivityIntentImpl.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Intent upIntent = getParentActivityIntentImpl();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else if (isTaskRoot() && upIntent != null) {
            navigateUpFromExternalIntent(upIntent);
        } else {
            finish();
        }
        return true;
    }

    /**
     * @return the parent screen, by default the one declared in the manifest
     */
    protected Intent getParentActivityIntentImpl() {
        return NavUtils.getParentActivityIntent(this);
    }

    /**
     * Starts the parent with its own parents as a new task, and leaves this screen.
     */
    protected void navigateUpFromExternalIntent(Intent upIntent) {
        TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
        finish();
    }
}
