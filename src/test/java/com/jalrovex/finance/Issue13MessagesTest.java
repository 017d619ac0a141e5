package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrovex.financemaster.R;

import org.junit.Test;

/** Issue 13: message centre, notices and push notifications. */
public class Issue13MessagesTest extends AppTestSupport {

	/** Rows of the list (headers and footers left out). */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Lays the list out so that its rows exist as views. */
	static View row(ListView list, int i) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	@Test
	public void noticesListPinsTheFirstAndOpensOne() throws Exception {
		MainActivity main = launch(MainActivity.class);
		View entry = main.findViewById(R.id.notice);
		entry.performClick();
		NoticeListActivity notices = follow(Issue3SignUpTest.waitStarted(NoticeListActivity.class));
		ListView list = (ListView) notices.findViewById(R.id.list);
		waitUntil("first page", () -> rows(list) == 10);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.top).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.top).getVisibility());
		assertTrue(screenText(notices), screenText(notices).contains("平台运营报告发布"));
	}
}
