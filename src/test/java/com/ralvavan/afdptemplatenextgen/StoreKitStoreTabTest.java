/*
 * Checks the home screen's store tabs: the tab titles, the store element list and the view types
 * of its first two children, the store model cached in the local DAOs, and the category
 * navigation. texts() is the helper the other tests also use to read a view tree as the list of
 * its visible, non-empty texts.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.dao.StoreKitDaoFactory;
import com.ralvavan.storekit.dao.interfaces.StoreElementDaoInterface;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.view.featureditem.StoreElementFeaturedItemView;
import com.ralvavan.storekit.view.listview.StoreElementListView;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen's store tabs on the back-end stand-in's catalog: the store model and the categories. */
@RunWith(RobolectricTestRunner.class)
public class StoreKitStoreTabTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** The texts shown under a view, in order. */
	static List<String> texts(View view, List<String> out)
	{
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	@Test
	public void theStoreTabShowsTheCachedStoreModelAndTheCategoriesTabOpensACategory() throws Exception
	{
		Activity home = StartTest.start(null);
		assertEquals(Arrays.asList("Categories", "Home"), texts(home.findViewById(R.id.sliding_tabs), new ArrayList<String>()));
		RecyclerView elements = (RecyclerView) home.findViewById(R.id.store_element_recycler_view);
		// The adapter holds six store elements, but only laid-out children can be checked, here
		// the first two.
		assertEquals(6, elements.getAdapter().getItemCount());
		assertTrue(elements.getChildAt(0) instanceof StoreElementFeaturedItemView);
		assertTrue(elements.getChildAt(1) instanceof StoreElementListView);

		StoreKitDaoFactory daos = new StoreKitDaoFactory(home);
		List<StoreModel> cached = daos.getStoreModelDao().queryEqual("key", "home");
		// the language switch loads the model in each of its languages
		assertEquals(2, cached.size());
		// The code doesn't rely on the order of the two cached models: it picks the English one by
		// its locale. The element counts summed over every element DAO must then equal the six
		// shown.
		StoreModel english = "en".equals(cached.get(0).getLocal()) ? cached.get(0) : cached.get(1);
		assertEquals("en", english.getLocal());
		int count = 0;
		for (StoreElementDaoInterface dao : daos.getStoreElementDaoList())
		{
			count += dao.queryStoreElements(english.getId()).size();
		}
		assertEquals(6, count);

		RecyclerView categories = (RecyclerView) home.findViewById(R.id.category_navigation_recyclerview);
		assertEquals(Arrays.asList("News", "Magazines"), texts(categories, new ArrayList<String>()));
		categories.getChildAt(1).performClick();
		Activity magazines = AccountTest.next(home);
		assertEquals(NextGenDetailActivity.class, magazines.getClass());
		assertEquals("c-magazines", ((Category) magazines.getIntent().getSerializableExtra("EXTRA_ITEM")).getId());
		List<String> shown = texts(magazines.findViewById(R.id.recycler_view), new ArrayList<String>());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Nature Walks", "Kitchen Notes")));

		// Clicking the first category, News, stays on the home screen and leaves Daily as the
		// list's only text.
		categories.getChildAt(0).performClick();
		AccountTest.idle();
		assertEquals(Arrays.asList("Daily"), texts(categories, new ArrayList<String>()));
	}
}
