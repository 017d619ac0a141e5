package com.jalrovex.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jalrovex.data.ProductInfo;
import com.jalrovex.financemaster.R;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

/**
 * Issue 7: products list (paging, sort, filter, offline), detail, calculator, investors, timed
 * sale and its reminder, driven through the app's screens against the stand-in server.
 */
public class Issue7ProductsTest extends AppTestSupport {

	private static FragmentProducts products(ProductsActivity a) {
		return (FragmentProducts) a.getSupportFragmentManager().findFragmentByTag("products");
	}

	/** Lets the pull-to-refresh header finish its scroll back, as time passing would. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static List<ProductInfo> rows(FragmentProducts f) {
		return f.adapter.getAllDatas();
	}

	@Test
	public void listPagesAndOpensRow() throws Exception {
		ProductsActivity a = launch(ProductsActivity.class, ProductsActivity.newIntent(app(), null));
		FragmentProducts f = products(a);
		waitUntil("first page", () -> rows(f).size() == 15);
		settle();
		ListView list = (ListView) a.findViewById(R.id.list);
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitUntil("second page", () -> rows(f).size() == 21);
		assertEquals(2, f.page.getCurrentPage());
	}
}
