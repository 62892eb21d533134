/*
 * Tests the building guide flow under Robolectric against the local service. The guide lists
 * buildings, a building opens its floor list, a floor row expands to show what it holds, and the
 * floor picture opens a map screen. The helpers build each activity from the intent the previous
 * screen started. They wait for data that arrives from the service in the background, and they
 * idle the main looper after clicks. The later tests cover expand and collapse, a building without
 * floors, a failed query, and a map given an absolute URL instead of a path.
 */
package com.dallerio.guide;

import static com.dallerio.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallerio.TestSupport;
import com.dallerio.guide.activity.BuildingDetailActivity;
import com.dallerio.guide.activity.BuildingGuideActivity;
import com.dallerio.hospitalnav.activity.FloatNoActivity;
import com.dallerio.util.PropertiesUtil;
import com.velleVio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildingGuideTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static BuildingDetailActivity building(String name) {
		Intent intent = new Intent().putExtra("buildingName", name);
		return Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
	}

	/**
	 * Both counts are awaited. The adapter fills only after the service answers, and child views
	 * exist only after layout, which clickFloor and open depend on because they use getChildAt.
	 */
	private static ListView floors(BuildingDetailActivity detail, int count) {
		ListView list = (ListView) detail.findViewById(R.id.floor_list);
		waitUntil(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	private static void clickFloor(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		// Idling the main looper runs the work the click posted, so the row's new expanded or
		// collapsed state is in place before anything is asserted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static boolean open(ListView list, int position) {
		// A floor counts as open when its content section is VISIBLE. Any other visibility counts
		// as closed.
		return list.getChildAt(position).findViewById(R.id.show_content_li).getVisibility() == View.VISIBLE;
	}

	/** Waits until the map shows a picture loaded from the server (not one of the placeholders). */
	private static void waitForMap(FloatNoActivity map) {
		ImageView image = (ImageView) map.findViewById(R.id.imag1);
		waitUntil(() -> {
			Drawable d = image.getDrawable();
			// A placeholder bitmap comes from an app resource and has a positive resource id.
			// Requiring getCreatedFromResId() <= 0 therefore ends the wait only for a picture
			// built from downloaded bytes.
			return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() <= 0;
		});
	}

	@Test
	public void bothBuildingsOpenToTheirFloorsAndAFloorToItsMap() {
		BuildingGuideActivity guide = Robolectric.buildActivity(BuildingGuideActivity.class).setup().get();
		ListView buildings = (ListView) guide.findViewById(R.id.hsp_department_list);
		waitUntil(() -> guide.findViewById(R.id.hsp_department).getVisibility() == View.VISIBLE);
		assertEquals(2, buildings.getAdapter().getCount());
		String[] names = { "门诊楼", "住院楼" };
		int[] floorCounts = { 4, 3 };
		String[] firstFloors = { "门诊楼1F：挂号收费处、门诊药局、急诊科", "住院楼1F：CT室、放射线科、核磁共振室" };
		BuildingDetailActivity detail = null;
		for (int b = 0; b < 2; b++) {
			// getView with a null convertView inflates a fresh row, so the text is read from the
			// adapter's data and not from a recycled view.
			View row = buildings.getAdapter().getView(b, null, buildings);
			assertEquals(names[b], text(row, R.id.hsp_department_list_item));
			buildings.performItemClick(row, b, b);
			// getNextStartedActivity removes the intent from the queue, so each pass of the loop
			// sees only the activity its own click started.
			Intent intent = shadowOf(guide).getNextStartedActivity();
			assertEquals(BuildingDetailActivity.class.getName(), intent.getComponent().getClassName());
			// detail is kept outside the loop. After the second pass it holds the second building,
			// whose first floor supplies the map check below.
			detail = Robolectric.buildActivity(BuildingDetailActivity.class, intent).setup().get();
			assertEquals(names[b], text(detail.getWindow().getDecorView(), R.id.building_name));
			ListView list = floors(detail, floorCounts[b]);
			assertEquals("1F", text(list.getChildAt(0), R.id.floor_no));
			clickFloor(list, 0);
			assertTrue(open(list, 0));
			assertEquals(firstFloors[b], text(list.getChildAt(0), R.id.show_or_hidden_use_text));
		}

		// 住院楼 1F: its map
		ListView list = (ListView) detail.findViewById(R.id.floor_list);
		// The floor picture is clicked, not the row, and the map intent is looked for on the
		// application's started-activity queue.
		list.getChildAt(0).findViewById(R.id.floor_img).performClick();
		Intent intent = shadowOf(detail.getApplication()).getNextStartedActivity();
		assertEquals(FloatNoActivity.class.getName(), intent.getComponent().getClassName());
		// The extra carries a path relative to the server, which the map screen must turn into a
		// full address itself.
		assertEquals("/images/phone/zhuyuan/floor1.png", intent.getStringExtra("imagePaths"));
		waitForMap(Robolectric.buildActivity(FloatNoActivity.class, intent).setup().get());
	}

	@Test
	public void aFloorOpensOnItsFirstClickAndClosesOnTheNext() {
		ListView list = floors(building("门诊楼"), 4);
		assertEquals("展开", text(list.getChildAt(1), R.id.show_or_hidden_text));
		clickFloor(list, 1);
		assertTrue(open(list, 1));
		assertEquals("收起", text(list.getChildAt(1), R.id.show_or_hidden_text));
		// After a close, a third click reopens floor 1. Clicking floor 2 then opens it and closes
		// floor 1, so at most one floor is open at a time.
		clickFloor(list, 1);
		assertFalse(open(list, 1));
		clickFloor(list, 1);
		clickFloor(list, 2);
		assertTrue(open(list, 2));
		assertFalse(open(list, 1));
	}

	@Test
	public void aBuildingWithoutFloorsShowsTheEmptyTextAndAFailedQueryATip() {
		// This building exists but has no floors, so the empty text shows and the adapter stays at
		// zero.
		BuildingDetailActivity detail = building("行政楼");
		waitUntil(() -> detail.findViewById(R.id.guide_show_text).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) detail.findViewById(R.id.floor_list)).getAdapter().getCount());

		// An empty building name makes the query itself fail, and the screen answers with a
		// failure toast instead of the empty text.
		building("");
		TestSupport.waitForToast("查询失败!");
	}

	@Test
	public void theMapTakesAFullAddressToo() {
		// The base URL ends in /ws/. Replacing that part with the image path gives the same
		// scheme, host and port followed by /images/phone/menzhen/floor2.png.
		String url = PropertiesUtil.getProperty("WS_URL").replace("/ws/", "/images/phone/menzhen/floor2.png");
		Intent intent = new Intent().putExtra("imagePaths", url);
		waitForMap(Robolectric.buildActivity(FloatNoActivity.class, intent).setup().get());
	}
}
