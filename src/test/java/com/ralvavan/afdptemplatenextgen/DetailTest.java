package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.stubs.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The detail screens of a title (its issues) and of a category. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest
{
	@Before
	public void setUp() throws Exception
	{
		BackendStandIn.start();
	}

	/** The shown views of the given type under the screen's content. */
	static <T> List<T> find(View view, Class<T> type, List<T> found)
	{
		// isShown is false when the view or any of its ancestors is not visible, so the contents
		// of hidden pages drop out.
		if (type.isInstance(view) && view.isShown())
		{
			found.add(type.cast(view));
		}
		// The walk is depth-first, adding a parent before its children from left to right, and
		// callers rely on that order when they take get(0).
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			find(((ViewGroup) view).getChildAt(i), type, found);
		}
		return found;
	}

	static <T> List<T> find(Activity screen, Class<T> type)
	{
		// The search starts at the window's decor view, so it covers the whole activity window,
		// toolbar included.
		return find(screen.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	@Test
	public void aTitleAndACategoryShowTheirItems() throws Exception
	{
		Activity title = StartTest.start("kiosk://title?title_id=t-daily");
		assertEquals("The Daily Courier", title.getTitle().toString());
		List<StoreKitCellView> issues = find(title, StoreKitCellView.class);
		// t-daily shows two issue cells, and tapping the first one starts the detail activity.
		assertEquals(2, issues.size());
		issues.get(0).performClick();
		assertEquals(NextGenDetailActivity.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		Activity category = StartTest.start("kiosk://category?category_id=c-news");
		assertEquals("News", category.getTitle().toString());
		// c-news shows a single cell.
		assertEquals(1, find(category, StoreKitCellView.class).size());
	}
}
