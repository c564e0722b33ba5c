/*
 * Covers two flows: product search, from the search task through the list and product screens down
 * to the travel-date calendar; and the food host activity, whose buttons swap four fragments in
 * one content area. Products, places and image packs come from the stub server, and its recorded
 * requests show which ids and packs were fetched.
 */
package cn.lordatix.jtgb.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.lordatix.jtgb.AppTest;
import cn.lordatix.jtgb.R;
import cn.lordatix.jtgb.activity.ProductAct;
import cn.lordatix.jtgb.activity.ProductSearchListAct;
import cn.lordatix.jtgb.asynctask.SearchProductTask;
import cn.lordatix.jtgb.fm927.component.FM927CateDetailAct;
import cn.lordatix.jtgb.fm927.component.FM927CateMainAct;
import cn.lordatix.jtgb.fm927.fragment.ChenRecommendFgt;
import cn.lordatix.jtgb.fm927.fragment.FoodTypeFgt;
import cn.lordatix.jtgb.fm927.fragment.ShoppingAreaFgt;
import cn.lordatix.jtgb.fm927.fragment.SurroundFoodFgt;
import cn.lordatix.jtgb.util.SimpleCalendar;

public class ProductFoodTest extends AppTest {

	/** J42: a product search lists the found products; one opens the product with its travel dates on the calendar. */
	@Test
	public void productSearchOpensProductWithCalendar() throws Exception {
		// A bare activity is built only to run the search task, which starts the list screen from
		// it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("keyword", "美食");
		// The keyword map is the first argument and the condition text 美食 the fifth; tvCondition
		// on the list screen shows that text.
		new SearchProductTask(host).execute(query, null, null, null, "美食", null);
		ProductSearchListAct list = start(ProductSearchListAct.class, waitStarted(host));
		assertEquals("美食", text(list, R.id.tvCondition));
		ListView lv = (ListView) list.findViewById(R.id.lvProducts);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("江城美食一日游", text(lv.getChildAt(0), R.id.tvProductName));

		// Clicking the row fetches the product by id. The request's id of 1 and the canBeBooked
		// flag are then read from what it started.
		lv.performItemClick(lv.getChildAt(0), 0, 1);
		Intent open = waitStarted(list);
		assertEquals("1", server.received("getProductJson").get(0).fields.get("id"));
		assertTrue(open.getBooleanExtra("canBeBooked", false));
		ProductAct product = start(ProductAct.class, open);
		ViewGroup page = (ViewGroup) ((ViewPager) product.findViewById(R.id.vpLocations)).getChildAt(0);
		assertEquals("户部巷", text(page, R.id.tvLocationName));
		assertEquals("江城美食一日游", text(page, R.id.tvProductName));

		// 出发日期（三天后）在日历上标出，点它弹出价格提示（未登录时是登录提示）
		ViewPager details = (ViewPager) product.findViewById(R.id.vpDetails);
		// Searches the details pager's pages for one whose third child is a SimpleCalendar; the
		// last such page wins.
		SimpleCalendar calendar = null;
		for (int i = 0; i < details.getChildCount(); i++) {
			ViewGroup p = details.getChildAt(i) instanceof ViewGroup ? (ViewGroup) details.getChildAt(i) : null;
			if (p != null && p.getChildCount() > 2 && p.getChildAt(2) instanceof SimpleCalendar) {
				calendar = (SimpleCalendar) p.getChildAt(2);
			}
		}
		// The departure date is three days from today.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		assertTrue(calendar.isHighlight(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)));
		// When three days ahead falls in the next month, the header's third child is clicked to
		// show that month before the cell is picked.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
		}
		GridView grid = (GridView) calendar.getChildAt(1);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The position is 7 header cells, plus the weekday offset of the month's first day, plus
		// the day's index. Example: if the 1st is a Wednesday (DAY_OF_WEEK 4, SUNDAY 1), the
		// offset is 3, so day 10 sits at 7 + 3 + 9 = 19.
		int position = 7 + first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		// Scrolling to the cell and idling lays it out. The child index then subtracts the first
		// visible position, because only visible cells are children.
		grid.setSelection(position);
		idle();
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		// With no user signed in, the popup shows the login hint instead of a price.
		TextView popup = (TextView) shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals(product.getString(R.string.login_hint2), popup.getText().toString());
	}

	/** J43: the food host shows the surround list first, its rows with the place pack's picture; the food pages swap each other in its content area, each listing the recommended places; the food detail screen runs. */
	@Test
	public void foodFragmentsSwapAndList() throws Exception {
		FM927CateMainAct host = start(FM927CateMainAct.class, null);
		View content = host.findViewById(R.id.group_content);
		// Five expected pages for four clicks: the last entry checks the return to the surround
		// page, and buttons is one shorter, so nothing is clicked after the final check.
		Class<?>[] pages = { SurroundFoodFgt.class, FoodTypeFgt.class, ChenRecommendFgt.class, ShoppingAreaFgt.class, SurroundFoodFgt.class };
		int[] buttons = { R.id.btn_food_type, R.id.btn_chen_recommend, R.id.btn_shopping_area, R.id.btn_surround };
		for (int i = 0; i < pages.length; i++) {
			Fragment shown = host.getSupportFragmentManager().findFragmentById(R.id.group_content);
			assertEquals(pages[i], shown.getClass());
			ListView lv = (ListView) shown.getView().findViewById(R.id.lv_content);
			assertTrue(lv.getAdapter().getCount() > 0);
			// Food-type rows are plain text views, so the first name is read directly. The other
			// pages' rows load an image later, so the test waits for it.
			if (shown instanceof FoodTypeFgt) {
				// 菜系、陈哥推荐：只列名字
				assertEquals("老通城豆皮", ((TextView) lv.getChildAt(0)).getText().toString());
			} else {
				// 周边、商圈：每行的图片来自地点的图片包
				waitFor(() -> ((ImageView) lv.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);
			}
			// After the fourth page is checked, the cache folder is deleted, so going back to the
			// surround page must fetch the place's image pack again. That is why the pack is
			// requested twice.
			if (i == 3) {
				// 图片包被清掉了：再回周边时重新下载
				org.apache.commons.io.FileUtils.deleteDirectory(cn.lordatix.jtgb.fm927.utils.StorageUtils.getDataDir(host, "cache"));
			}
			if (i < buttons.length) {
				content.findViewById(buttons[i]).performClick();
				idle();
			}
		}

		assertEquals(2, server.received("GiraImage/zip/location_1001.zip").size());
		Intent intent = new Intent();
		intent.putExtra("location_id", 1001L);
		// The detail screen is started with a long location_id and must not finish itself.
		assertTrue(!start(FM927CateDetailAct.class, intent).isFinishing());
	}
}
